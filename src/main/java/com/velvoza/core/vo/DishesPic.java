/*
 * Carries one dish picture record: an id, a type, the owning restId, a main URL and a separate
 * piclowUrl, plus an integer showSeq used for ordering.
 */
package com.velvoza.core.vo;

import java.io.Serializable;

/**
 * 菜品图片
 */

public class DishesPic  implements Serializable {
	private static final long serialVersionUID = 1L;
	
    /**
     * Stored separately from picUrl, so setting one never changes the other.
     */
    private String piclowUrl;

	private String picId;
	private String picType;
	private String picUrl;
	private String restId;
	/**
	 * Declared as an int, so an unset display sequence reads as 0 rather than null.
	 */
	private int showSeq;
	
	
	public String getPicId() {
		return picId;
	}
	public void setPicId(String picId) {
		this.picId = picId;
	}
	public String getPicType() {
		return picType;
	}
	public void setPicType(String picType) {
		this.picType = picType;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getRestId() {
		return restId;
	}
	public void setRestId(String restId) {
		this.restId = restId;
	}
	public int getShowSeq() {
		return showSeq;
	}
	public void setShowSeq(int showSeq) {
		this.showSeq = showSeq;
	}
	public String getPiclowUrl() {
		return piclowUrl;
	}
	public void setPiclowUrl(String piclowUrl) {
		this.piclowUrl = piclowUrl;
	}
	

	
}
