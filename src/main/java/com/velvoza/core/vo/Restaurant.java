/*
 * Holds the details shown for a restaurant: id, name, notes, per-person spend, two environment
 * description fields and a list of picture URLs, all set through plain accessors.
 */
package com.velvoza.core.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 餐厅
 */
public class Restaurant  implements Serializable {
	private static final long serialVersionUID = 1L;

	
	private String restId;
	private String restName;
	private String notes;
	private String consPerPerson;
	private String diningEnvSb;
	private String specialEnvSb;
	private List<String> restPicUrls;
	/**
	 * The accessor pair is named Rest_id, so bean-based tools see a property called rest_id rather
	 * than restId, even though the field is restId.
	 */
	public String getRest_id() {
		return restId;
	}
	public void setRest_id(String restId) {
		this.restId = restId;
	}
	public String getRestName() {
		return restName;
	}
	public void setRestName(String restName) {
		this.restName = restName;
	}
	public List<String> getRestPicUrls() {
		return restPicUrls;
	}
	/**
	 * Stores the caller's list reference as given, so later changes to that list show up here.
	 */
	public void setRestPicUrls(List<String> restPicUrls) {
		this.restPicUrls = restPicUrls;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}
	public String getConsPerPerson() {
		return consPerPerson;
	}
	public void setConsPerPerson(String consPerPerson) {
		this.consPerPerson = consPerPerson;
	}
	public String getDiningEnvSb() {
		return diningEnvSb;
	}
	public void setDiningEnvSb(String diningEnvSb) {
		this.diningEnvSb = diningEnvSb;
	}
	public String getSpecialEnvSb() {
		return specialEnvSb;
	}
	public void setSpecialEnvSb(String specialEnvSb) {
		this.specialEnvSb = specialEnvSb;
	}
	
}
