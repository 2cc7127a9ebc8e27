/*
 * Describes one dish that may be swapped into a set meal, holding its id, name, code, unit name
 * and quantity. Jackson skips unknown JSON properties when filling it.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 套餐可替换的小项
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DishesSetDishesReplace implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	private String dishesId;
	private String dishesName;
	private String dishesCode;
	private String dishesUnitName;
	/**
	 * Quantity is a BigDecimal, so decimal amounts stay exact; it is null until set, unlike the
	 * string quantities in DishCp.
	 */
	private BigDecimal dsUnitNum;
	
	public String getDishesId() {
		return dishesId;
	}
	public void setDishesId(String dishesId) {
		this.dishesId = dishesId;
	}
	public String getDishesName() {
		return dishesName;
	}
	public void setDishesName(String dishesName) {
		this.dishesName = dishesName;
	}
	public String getDishesCode() {
		return dishesCode;
	}
	public void setDishesCode(String dishesCode) {
		this.dishesCode = dishesCode;
	}
	public String getDishesUnitName() {
		return dishesUnitName;
	}
	public void setDishesUnitName(String dishesUnitName) {
		this.dishesUnitName = dishesUnitName;
	}
	public BigDecimal getDsUnitNum() {
		return dsUnitNum;
	}
	public void setDsUnitNum(BigDecimal dsUnitNum) {
		this.dsUnitNum = dsUnitNum;
	}

	
	 
}
