/*
 * Describes one dining table for Jackson mapping, carrying its ids, layout numbers, booking flags
 * and current order details. Several fields start with preset values, so a table built by Jackson
 * or the default constructor reports those values until JSON or a setter replaces them. The flag
 * fields hold TrueFalseEnum codes as strings rather than booleans.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.velvoza.core.enums.TrueFalseEnum;

import java.io.Serializable;

/**
 * Unknown properties in the input are ignored instead of raising an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Table implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * All identifiers are strings, and isEnable is text. Values absent from the input stay null.
     */
    private String tabId, tabNo, tabName, restId, comment, isEnable, areaId;
    /**
     * As primitives, these read 0 when missing from the input. branchRestId differs: it stays
     * null.
     */
    private int seat, showSeq, picSize;
    /**
     * orderStatus starts with the preset string shown and changes only when the input or
     * setOrderStatus supplies another value. The other fields declared here start null.
     */
    private String orderStatus = "\u7a7a\u95f2", dinnerStatus,tableOrderNo,openTableTime,billId;//餐台默认为空闲
    /**
     * These start as TrueFalseEnum codes: FALSE for the first three and TRUE for
     * isAtOrderExpireTime, so a table with no booking data carries those values. Compare them
     * against getCode() results, not against Java booleans.
     */
    private String isHasTableOrder = TrueFalseEnum.FALSE.getCode(), isAtOrderWarnTime = TrueFalseEnum.FALSE.getCode(), isAtOrderLockTime = TrueFalseEnum.FALSE.getCode(), isAtOrderExpireTime = TrueFalseEnum.TRUE.getCode();//是否有预订
    /**
     * Stays 0 when the input omits it, since a primitive cannot hold null.
     */
    private int peopleCount = 0;//默认0
    /**
     * Boxed Integer, so an absent value is null, and unboxing it into an int throws
     * NullPointerException.
     */
    private Integer branchRestId;
    private String waiterId;
    private String saleManId;//渠道账号信息

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(String isEnable) {
        this.isEnable = isEnable;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public int getSeat() {
        return seat;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public int getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(int showSeq) {
        this.showSeq = showSeq;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTabNo() {
        return tabNo;
    }

    public void setTabNo(String tabNo) {
        this.tabNo = tabNo;
    }

    public String getWaiterId() {
        return waiterId;
    }

    public void setWaiterId(String waiterId) {
        this.waiterId = waiterId;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public Integer getBranchRestId() {
        return branchRestId;
    }

    public void setBranchRestId(Integer branchRestId) {
        this.branchRestId = branchRestId;
    }

    public String getDinnerStatus() {
        return dinnerStatus;
    }

    public void setDinnerStatus(String dinnerStatus) {
        this.dinnerStatus = dinnerStatus;
    }

    public String getIsHasTableOrder() {
        return isHasTableOrder;
    }

    public void setIsHasTableOrder(String isHasTableOrder) {
        this.isHasTableOrder = isHasTableOrder;
    }

    public String getIsAtOrderWarnTime() {
        return isAtOrderWarnTime;
    }

    public void setIsAtOrderWarnTime(String isAtOrderWarnTime) {
        this.isAtOrderWarnTime = isAtOrderWarnTime;
    }

    public String getIsAtOrderLockTime() {
        return isAtOrderLockTime;
    }

    public void setIsAtOrderLockTime(String isAtOrderLockTime) {
        this.isAtOrderLockTime = isAtOrderLockTime;
    }

    public String getIsAtOrderExpireTime() {
        return isAtOrderExpireTime;
    }

    public void setIsAtOrderExpireTime(String isAtOrderExpireTime) {
        this.isAtOrderExpireTime = isAtOrderExpireTime;
    }

    public int getPicSize() {
        return picSize;
    }

    public void setPicSize(int picSize) {
        this.picSize = picSize;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts null, which replaces the preset default.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getTableOrderNo() {
        return tableOrderNo;
    }

    public void setTableOrderNo(String tableOrderNo) {
        this.tableOrderNo = tableOrderNo;
    }

    public String getOpenTableTime() {
        return openTableTime;
    }

    public void setOpenTableTime(String openTableTime) {
        this.openTableTime = openTableTime;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getSaleManId() {
        return saleManId;
    }

    public void setSaleManId(String saleManId) {
        this.saleManId = saleManId;
    }

    //下拉框显示餐台名称
    @Override
    public String toString() {
        return tabName;
    }
}
