package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 菜品忌口
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DishesAvoidfood {
    private String cdaId;//忌口id
    private String name;//忌口名称

    public String getCdaId() {
        return cdaId;
    }

    public void setCdaId(String cdaId) {
        this.cdaId = cdaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
