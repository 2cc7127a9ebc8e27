/*
 * Groups a self-service order: a table number, notes, and the ordered dishes both as a single
 * string and as a list of Dish.
 */
package com.velvoza.core.vo;

import java.util.List;

public class SelfOrder  {
	private String tabNo;
	private String notes;
	/**
	 * dishesStr and dishes have separate setters, so setting one leaves the other unchanged.
	 */
	private String dishesStr;
	private List<Dish> dishes;
	public String getTabNo() {
		return tabNo;
	}
	public void setTabNo(String tabNo) {
		this.tabNo = tabNo;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getDishesStr() {
		return dishesStr;
	}
	public void setDishesStr(String dishesStr) {
		this.dishesStr = dishesStr;
	}
	public List<Dish> getDishes() {
		return dishes;
	}
	public void setDishes(List<Dish> dishes) {
		this.dishes = dishes;
	}
	
}
