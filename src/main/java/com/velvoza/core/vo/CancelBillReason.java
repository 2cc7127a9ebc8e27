package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 撤单原因
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CancelBillReason {
    private String reaId;//原因id
    private String name;//原因名称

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
}
