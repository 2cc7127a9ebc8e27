/*
 * Holds one dining area's settings for Jackson mapping and Java serialization: ids and text flags
 * as strings, and the minimum spend and service charge amount as BigDecimal. Nothing is computed
 * here; every property is a plain getter and setter pair.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TableArea implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String restId, areaId, name, isOnSale, seviceChargeType, isSpecialPrice, notes;

    /**
     * The initializer binds only to seviceChargeNum, which starts at zero; consumeLow starts null.
     */
    private BigDecimal consumeLow, seviceChargeNum = new BigDecimal(0);

    private Integer branchRestId;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public BigDecimal getConsumeLow() {
        return consumeLow;
    }

    public void setConsumeLow(BigDecimal consumeLow) {
        this.consumeLow = consumeLow;
    }

    public String getIsOnSale() {
        return isOnSale;
    }

    public void setIsOnSale(String isOnSale) {
        this.isOnSale = isOnSale;
    }

    public String getIsSpecialPrice() {
        return isSpecialPrice;
    }

    public void setIsSpecialPrice(String isSpecialPrice) {
        this.isSpecialPrice = isSpecialPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public BigDecimal getSeviceChargeNum() {
        return seviceChargeNum;
    }

    /**
     * A null argument replaces the zero default, so once this has been called, readers cannot rely
     * on a non-null charge.
     */
    public void setSeviceChargeNum(BigDecimal seviceChargeNum) {
        this.seviceChargeNum = seviceChargeNum;
    }

    public String getSeviceChargeType() {
        return seviceChargeType;
    }

    public void setSeviceChargeType(String seviceChargeType) {
        this.seviceChargeType = seviceChargeType;
    }

    public String getRestId() {
        return restId;
    }

    public void setRestId(String restId) {
        this.restId = restId;
    }

    public Integer getBranchRestId() {
        return branchRestId;
    }

    public void setBranchRestId(Integer branchRestId) {
        this.branchRestId = branchRestId;
    }
}
