/*
 * Orders dishes by the index that Dish.getStrIndexOfSearchCode reports for the current code, so
 * setCode must be called before sorting.
 */
package com.velvoza.core.utils;

import com.velvoza.core.vo.Dish;

import java.util.Comparator;

/**
 * @Filename : DishComparator.java
 * @description : 菜品排序规则
 */
public class DishComparator implements Comparator<Dish>{

	private String code = "";
	
	public int compare(Dish lhs, Dish rhs) {
		if(lhs != null && rhs != null)
		{
			int indexL = lhs.getStrIndexOfSearchCode(getCode());
			int indexR = rhs.getStrIndexOfSearchCode(getCode());
			// A smaller index sorts first: indexes 0 and 3 give -1. If either dish is null the
			// result is also -1.
			if(indexL > indexR)
				return 1;
			else if(indexL < indexR)
				return -1;
			else 
				return 0;
		}
		return -1;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
