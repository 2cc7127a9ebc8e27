/*
 * Holds one restaurant bill as mapped by Jackson: identifiers, status and free-text fields as
 * strings, money amounts as BigDecimal, and the ordered dishes as a list. Every property is a
 * plain field with a getter and setter pair, so Jackson reads and writes them through those
 * accessors. Only getTotalDishesCount adds logic, turning a missing count into "0". Nothing here
 * computes the amounts or checks them against each other.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so the input may carry
 * fields this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Bill {

    /**
     * Identifiers, times, payments and oddChange are kept as strings, so any parsing or arithmetic
     * on them happens outside this class. A field absent from the JSON stays null.
     */
    private String billId, billNo, tabNo, billStatus, createTime, cardNo, discountName, dishesTypeDiscountDesc, payments, oddChange;
    /**
     * Flag-like values such as isSpecialPrice and isOnlinePayment are strings rather than
     * booleans. They are compared as text, and null means the field was not supplied.
     */
    private String isSpecialPrice, isOnSaleStr,pungentLevel,notes,isOnlinePayment;
    /**
     * Each of these four holds a single joined string, not a Java array, so splitting it into
     * separate ids or names is left to the caller.
     */
    private String avoidfoodNameArray,avoidfoodIdArray,tasteNameArray,tasteIdArray;//忌口名称串,忌口id串
    /**
     * dishesStr is separate from the dishes list, and nothing here keeps the two in step.
     */
    private String billType,dishesStr,tableInfo;//账单类型
    /**
     * totalDishesCount is text as well; its getter handles the null case.
     */
    private String updateEmployee, lastUrgeTime, totalDishesCount,serviceStr,serviceChargeType;//最后修改服务员
    /**
     * The amounts start as null, not zero, so code that sums them must handle a bill where a cost
     * was never set. BigDecimal keeps the decimal scale exact: 12.50 stays 12.50 rather than
     * becoming a binary float approximation.
     */
    private BigDecimal consumeCost, saveCost, molingModeCost, rateCost, payableCost, realCost, oriCost,serviceChargeMoney;
    /**
     * The setter stores the given list itself, and the getter returns that same list, so a change
     * made through either reference is seen by the bill.
     */
    private List<Dish> dishes;


    public String getLastUrgeTime() {
        return lastUrgeTime;
    }

    public void setLastUrgeTime(String lastUrgeTime) {
        this.lastUrgeTime = lastUrgeTime;
    }

    public BigDecimal getOriCost() {
        return oriCost;
    }

    public void setOriCost(BigDecimal oriCost) {
        this.oriCost = oriCost;
    }

    public String getPungentLevel() {
        return pungentLevel;
    }

    public void setPungentLevel(String pungentLevel) {
        this.pungentLevel = pungentLevel;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getAvoidfoodNameArray() {
        return avoidfoodNameArray;
    }

    public void setAvoidfoodNameArray(String avoidfoodNameArray) {
        this.avoidfoodNameArray = avoidfoodNameArray;
    }

    public String getAvoidfoodIdArray() {
        return avoidfoodIdArray;
    }

    public void setAvoidfoodIdArray(String avoidfoodIdArray) {
        this.avoidfoodIdArray = avoidfoodIdArray;
    }

    public String getTasteNameArray() {
        return tasteNameArray;
    }

    public void setTasteNameArray(String tasteNameArray) {
        this.tasteNameArray = tasteNameArray;
    }

    public String getTasteIdArray() {
        return tasteIdArray;
    }

    public void setTasteIdArray(String tasteIdArray) {
        this.tasteIdArray = tasteIdArray;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getDishesStr() {
        return dishesStr;
    }

    public void setDishesStr(String dishesStr) {
        this.dishesStr = dishesStr;
    }

    public String getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(String tableInfo) {
        this.tableInfo = tableInfo;
    }

    public List<Dish> getDishes() {
        return dishes;
    }

    public void setDishes(List<Dish> dishes) {
        this.dishes = dishes;
    }

    public String getServiceStr() {
        return serviceStr;
    }

    public void setServiceStr(String serviceStr) {
        this.serviceStr = serviceStr;
    }

    public String getUpdateEmployee() {
        return updateEmployee;
    }

    public void setUpdateEmployee(String updateEmployee) {
        this.updateEmployee = updateEmployee;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getTabNo() {
        return tabNo;
    }

    public void setTabNo(String tabNo) {
        this.tabNo = tabNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public BigDecimal getServiceChargeMoney() {
        return serviceChargeMoney;
    }

    public void setServiceChargeMoney(BigDecimal serviceChargeMoney) {
        this.serviceChargeMoney = serviceChargeMoney;
    }

    public String getServiceChargeType() {
        return serviceChargeType;
    }

    public void setServiceChargeType(String serviceChargeType) {
        this.serviceChargeType = serviceChargeType;
    }

    public BigDecimal getConsumeCost() {
        return consumeCost;
    }

    public void setConsumeCost(BigDecimal consumeCost) {
        this.consumeCost = consumeCost;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    //指定餐品优惠字符串
    public String getDishesTypeDiscountDesc() {
        return dishesTypeDiscountDesc;
    }

    public void setDishesTypeDiscountDesc(String dishesTypeDiscountDesc) {
        this.dishesTypeDiscountDesc = dishesTypeDiscountDesc;
    }

    public BigDecimal getSaveCost() {
        return saveCost;
    }

    public void setSaveCost(BigDecimal saveCost) {
        this.saveCost = saveCost;
    }

    public BigDecimal getMolingModeCost() {
        return molingModeCost;
    }

    public void setMolingModeCost(BigDecimal molingModeCost) {
        this.molingModeCost = molingModeCost;
    }

    public BigDecimal getRateCost() {
        return rateCost;
    }

    public void setRateCost(BigDecimal rateCost) {
        this.rateCost = rateCost;
    }

    public BigDecimal getPayableCost() {
        return payableCost;
    }

    public void setPayableCost(BigDecimal payableCost) {
        this.payableCost = payableCost;
    }

    public BigDecimal getRealCost() {
        return realCost;
    }

    public void setRealCost(BigDecimal realCost) {
        this.realCost = realCost;
    }

    public String getPayments() {
        return payments;
    }

    public void setPayments(String payments) {
        this.payments = payments;
    }

    public String getOddChange() {
        return oddChange;
    }

    public void setOddChange(String oddChange) {
        this.oddChange = oddChange;
    }

    public String getIsSpecialPrice() {
        return isSpecialPrice;
    }

    public void setIsSpecialPrice(String isSpecialPrice) {
        this.isSpecialPrice = isSpecialPrice;
    }

    public String getIsOnSaleStr() {
        return isOnSaleStr;
    }

    public void setIsOnSaleStr(String isOnSaleStr) {
        this.isOnSaleStr = isOnSaleStr;
    }
    //总点菜次数
    public String getTotalDishesCount() {
        // Null is replaced by "0" on read only; the field itself stays null. Since Jackson
        // serializes through this getter, a bill with no count is written out with "0".
        return totalDishesCount==null ? "0" : totalDishesCount;
    }

    /**
     * Stores the value unchanged, including null, which the getter then reports as "0".
     */
    public void setTotalDishesCount(String totalDishesCount) {
        this.totalDishesCount = totalDishesCount;
    }

    public String getIsOnlinePayment() {
        return isOnlinePayment;
    }

    public void setIsOnlinePayment(String isOnlinePayment) {
        this.isOnlinePayment = isOnlinePayment;
    }
}
