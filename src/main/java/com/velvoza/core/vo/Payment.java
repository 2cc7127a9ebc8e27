package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 支付方式
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment {
    private String cptId;//支付方式id
    private String paymentName;//支付方式名称
    private String paymentType;//支付类型

    public String getCptId() {
        return cptId;
    }

    public void setCptId(String cptId) {
        this.cptId = cptId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }
}
