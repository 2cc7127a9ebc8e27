package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 餐台区域(调用方未使用任何属性)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableArea {
}
