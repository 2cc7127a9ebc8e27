package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * 开台/转台/并台时提交的账单
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DinerBill {
    private String billId;//账单id
    private String billNo;//账单号
    private Date billTime;//开单时间
    private int peopleNum;//人数
    private Table table;//餐台
    private String tabNo;//餐台号
    private String oldTabId;//原餐台id
    private String salesmanId;//销售员id
    private String salesmanName;//销售员姓名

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

    public Date getBillTime() {
        return billTime;
    }

    public void setBillTime(Date billTime) {
        this.billTime = billTime;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public String getTabNo() {
        return tabNo;
    }

    public void setTabNo(String tabNo) {
        this.tabNo = tabNo;
    }

    public String getOldTabId() {
        return oldTabId;
    }

    public void setOldTabId(String oldTabId) {
        this.oldTabId = oldTabId;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public void setSalesmanId(String salesmanId) {
        this.salesmanId = salesmanId;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public void setSalesmanName(String salesmanName) {
        this.salesmanName = salesmanName;
    }
}
