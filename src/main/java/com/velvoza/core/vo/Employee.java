package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 员工
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Employee {
    private String empId;//员工id
    private String name;//姓名
    private String restaurantId;//所属餐厅id
    private String loginUsername;//登录用户名

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public void setRestaurantId(String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public String getLoginUsername() {
        return loginUsername;
    }

    public void setLoginUsername(String loginUsername) {
        this.loginUsername = loginUsername;
    }

    //下拉框显示员工姓名
    @Override
    public String toString() {
        return name;
    }
}
