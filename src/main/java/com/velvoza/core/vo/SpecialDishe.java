/*
 * Holds one current special-price dish entry: the dish name, spTime, a date range and the
 * discounted price.
 */
package com.velvoza.core.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 当前特价菜
 *
 */
public class SpecialDishe  implements Serializable {
	private static final long serialVersionUID = 1L;

	
	private String spiName;//菜品名称
	private String spTime;
	/**
	 * The date range is stored as text and is not parsed or checked here.
	 */
	private String spDateStr;//特价日期范围
	/**
	 * BigDecimal keeps the discounted price exact for decimal amounts; it is null until set.
	 */
	private BigDecimal specialPrice;//折后价
	public BigDecimal getSpecialPrice() {
		return specialPrice;
	}
	public void setSpecialPrice(BigDecimal specialPrice) {
		this.specialPrice = specialPrice;
	}
	public String getSpiName() {
		return spiName;
	}
	public void setSpiName(String spiName) {
		this.spiName = spiName;
	}
	public String getSpTime() {
		return spTime;
	}
	public void setSpTime(String spTime) {
		this.spTime = spTime;
	}
	public String getSpDateStr() {
		return spDateStr;
	}
	public void setSpDateStr(String spDateStr) {
		this.spDateStr = spDateStr;
	}
	
}
