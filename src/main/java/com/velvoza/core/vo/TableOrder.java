/*
 * Holds one table booking for Jackson mapping and Java serialization, with unknown JSON properties
 * skipped on read. Each field has a plain getter and setter; nothing is computed, checked or
 * defaulted, so every field starts null.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 餐台预订单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableOrder implements Serializable {
    /**
     * A fixed value keeps previously serialized orders readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String orderNo;//预订单号
    /**
     * Any string is accepted; nothing here limits the status to the listed codes.
     */
    private String orderStatus;//状态 1待确定 2预订中 4完结 5取消 7过期
    private Date orderTime;//就餐时间
    /**
     * Boxed, so it may be null; unboxing it into an int before a null check would throw
     * NullPointerException.
     */
    private Integer peopleNum;//人数
    private BigDecimal prepay;//预付款
    /**
     * Both amounts start null, so callers must check before adding or comparing them.
     */
    private BigDecimal oriCost;//点餐金额
    private String tabId, tabNo;//餐台
    private String tableStatus;//餐台状态
    private String orderPeopleName;//预订人
    private String telphone;//联系电话
    private String notes;//备注
    private String orderWayDesc;//预订方式
    /**
     * setTable, setTabId and setTabNo are independent, so nothing here keeps the id and number in
     * step with this object.
     */
    private Table table;//餐台

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Returns the stored Date itself, so changing the returned object changes this order's time
     * too.
     */
    public Date getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(Date orderTime) {
        this.orderTime = orderTime;
    }

    public Integer getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(Integer peopleNum) {
        this.peopleNum = peopleNum;
    }

    public BigDecimal getPrepay() {
        return prepay;
    }

    public void setPrepay(BigDecimal prepay) {
        this.prepay = prepay;
    }

    public BigDecimal getOriCost() {
        return oriCost;
    }

    public void setOriCost(BigDecimal oriCost) {
        this.oriCost = oriCost;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getTabNo() {
        return tabNo;
    }

    public void setTabNo(String tabNo) {
        this.tabNo = tabNo;
    }

    public String getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(String tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getOrderPeopleName() {
        return orderPeopleName;
    }

    public void setOrderPeopleName(String orderPeopleName) {
        this.orderPeopleName = orderPeopleName;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getOrderWayDesc() {
        return orderWayDesc;
    }

    public void setOrderWayDesc(String orderWayDesc) {
        this.orderWayDesc = orderWayDesc;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }
}
