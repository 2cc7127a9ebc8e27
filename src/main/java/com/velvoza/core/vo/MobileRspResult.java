package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/**
 * 移动端接口统一返回结果
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MobileRspResult {
    private String statusCode;//状态码
    private String message;//提示信息
    private Object object;//返回数据(多为json字符串)
    private Map<String, String> map;//由object解析出的键值对

    public MobileRspResult() {
    }

    public MobileRspResult(String statusCode, String message, Object object) {
        this.statusCode = statusCode;
        this.message = message;
        this.object = object;
    }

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

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
