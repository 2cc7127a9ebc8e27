/*
 * Holds one specification dish entry as plain data: the dish currently chosen, plus a parallel set
 * of mr_ fields for the default dish, linked to its parent dish through dsDishesId. Jackson skips
 * unknown JSON properties when reading it, and the fixed serialVersionUID lets Java serialization
 * keep reading older streams after fields change.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 规格菜品
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DishCp implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields are protected, so subclasses and classes in this package can use them directly
	 * without going through the accessors.
	 */
	protected String dishesId;//菜品id
	protected String dishesName;//菜品名称
	/**
	 * Quantity is kept as text, unlike the BigDecimal dsUnitNum in DishesSetDishesReplace, so any
	 * arithmetic on it must parse it first.
	 */
	protected String unitNum;//数量
	protected String unitName;//单位名称
	protected String dsDishesId;//规格父菜品id
	protected String dishesCode;//菜品属性
	
	protected String mr_dishesId;//默认菜品id
	protected String mr_dishesName;//默认菜品名称
	protected String mr_unitNum;//默认数量
	protected String mr_unitName;//默认单位名称
	protected String mr_dishesCode;//默认菜品属性
	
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
	public String getUnitNum() {
		return unitNum;
	}
	public void setUnitNum(String unitNum) {
		this.unitNum = unitNum;
	}
	public String getUnitName() {
		return unitName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public String getDsDishesId() {
		return dsDishesId;
	}
	public void setDsDishesId(String dsDishesId) {
		this.dsDishesId = dsDishesId;
	}
	public String getDishesCode() {
		return dishesCode;
	}
	public void setDishesCode(String dishesCode) {
		this.dishesCode = dishesCode;
	}
	/**
	 * The getter names keep the underscore, so Jackson maps these to JSON properties such as
	 * mr_dishesId, matching the field names.
	 */
	public String getMr_dishesId() {
		return mr_dishesId;
	}
	public void setMr_dishesId(String mr_dishesId) {
		this.mr_dishesId = mr_dishesId;
	}
	public String getMr_dishesName() {
		return mr_dishesName;
	}
	public void setMr_dishesName(String mr_dishesName) {
		this.mr_dishesName = mr_dishesName;
	}
	public String getMr_unitNum() {
		return mr_unitNum;
	}
	public void setMr_unitNum(String mr_unitNum) {
		this.mr_unitNum = mr_unitNum;
	}
	public String getMr_unitName() {
		return mr_unitName;
	}
	public void setMr_unitName(String mr_unitName) {
		this.mr_unitName = mr_unitName;
	}
	public String getMr_dishesCode() {
		return mr_dishesCode;
	}
	public void setMr_dishesCode(String mr_dishesCode) {
		this.mr_dishesCode = mr_dishesCode;
	}

	
}
