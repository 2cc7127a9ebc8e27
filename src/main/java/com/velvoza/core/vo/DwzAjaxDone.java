package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * DWZ ajax 操作返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DwzAjaxDone {
    private String statusCode;//状态码 300为失败
    private String message;//提示信息
    private String rel;//附加标识

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }
}
