package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 菜品口味
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DishesTaste {
    private String tasteId;//口味id
    private String name;//口味名称

    public String getTasteId() {
        return tasteId;
    }

    public void setTasteId(String tasteId) {
        this.tasteId = tasteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
