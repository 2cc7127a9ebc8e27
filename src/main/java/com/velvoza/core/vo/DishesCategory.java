package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * 菜品类别
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DishesCategory {
    private String categoryId;//类别id
    private String categoryName;//类别名称
    private String categoryCode;//类别编码
    private String categoryLevel;//类别级别
    private String parentCategoryId;//父类别id
    private int categoryCount = 0;//默认0
    private Integer dishNum;//菜品数量
    private List<DishesCategory> subDishCategory;//子类别

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(String categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }

    public int getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(int categoryCount) {
        this.categoryCount = categoryCount;
    }

    public Integer getDishNum() {
        return dishNum;
    }

    public void setDishNum(Integer dishNum) {
        this.dishNum = dishNum;
    }

    public List<DishesCategory> getSubDishCategory() {
        return subDishCategory;
    }

    public void setSubDishCategory(List<DishesCategory> subDishCategory) {
        this.subDishCategory = subDishCategory;
    }

    //列表显示类别名称
    @Override
    public String toString() {
        return categoryName;
    }
}
