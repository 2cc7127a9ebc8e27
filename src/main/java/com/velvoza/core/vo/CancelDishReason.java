package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 退菜原因
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelDishReason {
    private String reaId;//原因id
    private String name;//原因名称
    @JsonIgnore
    private boolean selected = false;//界面上是否选中(仅客户端使用)

    public String getReaId() {
        return reaId;
    }

    public void setReaId(String reaId) {
        this.reaId = reaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
