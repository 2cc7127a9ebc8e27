/*
 * Holds one cash discount rule for Jackson mapping: id, name, status, member-only flag, role lists
 * and the whole-bill discount. getMainDiscountPercent builds its text from mainDiscount on each
 * call, and dinerBills is kept out of JSON entirely.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CashDiscount {
    private String ccdId;//ID
    private String discountName;//名称
    private String enableStatus;//状态
    private String enableStatusName;//状态名称
    private String isOnlyMember;//是否只适用于会员点餐
    /**
     * A whole number used to build the percent text; for example, 85 makes getMainDiscountPercent
     * return "85%".
     */
    private Integer mainDiscount;//整单优惠折扣
    private String mainDiscountPercent;//整单优惠折扣率
    private String rolesArray;//体验角色ID串
    private String rolesName;//体验角色名称
    private String dishesTypeDiscount;//指定餐品类别优惠
    @JsonIgnore
    private List<DinerBill> dinerBills;


    public String getCcdId() {
        return ccdId;
    }

    public void setCcdId(String ccdId) {
        this.ccdId = ccdId;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getEnableStatus() {
        return enableStatus;
    }

    public void setEnableStatus(String enableStatus) {
        this.enableStatus = enableStatus;
    }

    public String getIsOnlyMember() {
        return isOnlyMember;
    }

    public void setIsOnlyMember(String isOnlyMember) {
        this.isOnlyMember = isOnlyMember;
    }

    public Integer getMainDiscount() {
        return mainDiscount;
    }

    public void setMainDiscount(Integer mainDiscount) {
        this.mainDiscount = mainDiscount;
    }

    public String getRolesArray() {
        return rolesArray;
    }

    public void setRolesArray(String rolesArray) {
        this.rolesArray = rolesArray;
    }

    public List<DinerBill> getDinerBills() {
        return dinerBills;
    }

    public void setDinerBills(List<DinerBill> dinerBills) {
        this.dinerBills = dinerBills;
    }

    /**
     * enableStatusName has a setter but no getter, so it can be set from JSON, but nothing in this
     * class reads it back.
     */
    public void setEnableStatusName(String enableStatusName) {
        this.enableStatusName = enableStatusName;
    }

    public String getRolesName() {
        return rolesName;
    }

    public void setRolesName(String rolesName) {
        this.rolesName = rolesName;
    }

    public String getDishesTypeDiscount() {
        return dishesTypeDiscount;
    }

    public void setDishesTypeDiscount(String dishesTypeDiscount) {
        this.dishesTypeDiscount = dishesTypeDiscount;
    }
    public String getMainDiscountPercent() {
        // Rebuilds the field from mainDiscount on every call, so a value from
        // setMainDiscountPercent or JSON is lost on the next read; while mainDiscount is null the
        // field is returned as it is.
        if (mainDiscount != null) {
            mainDiscountPercent = mainDiscount + "%";
        }
        return mainDiscountPercent;
    }

    public void setMainDiscountPercent(String mainDiscountPercent) {
        this.mainDiscountPercent = mainDiscountPercent;
    }
}
