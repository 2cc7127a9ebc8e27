/*
 * Maps each software product type to a string code and description. getDesc returns "" for an
 * unknown code, while getByCode never returns null and falls back to SHOUYIN. Both lookups compare
 * codes case-insensitively in declaration order.
 */
package com.velvoza.core.enums;

public enum SoftTypeEnum {
	SHOUYIN("1", "收银系统"), //收银系统
	KITCHEN("2", "智慧后厨"), //智慧后厨
	WX("3", "微信餐厅"),//微信餐厅
	EMENU("4", "电子菜谱"),//电子菜谱
	ORDER("5", "智能手机收银"),//手机点菜
	DIANCAIBAO("6", "传统点菜宝"),//点菜宝
	MEMBER("7", "连锁会员");//连锁会员



	public static final String enumCode = "SoftType";
	public static final String enumName = "软件类型";
	private String code;
	private String desc;

	private SoftTypeEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (SoftTypeEnum ste : SoftTypeEnum.values()) {
			if (ste.getCode().equalsIgnoreCase(code)) {
				return ste.getDesc();
			}
		}
		return "";
	}


	public String getDesc() {
		return desc;
	}
	
	/**
	 * An unknown or null code yields SHOUYIN; for example, getByCode("9") returns SHOUYIN, the
	 * same result as getByCode("1").
	 */
	public static SoftTypeEnum getByCode(String code){
		for (SoftTypeEnum ste : SoftTypeEnum.values()) {
			if (ste.getCode().equalsIgnoreCase(code)) {
				return ste;
			}
		}
		return SHOUYIN;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Changing a code here changes which input getByCode and getDesc match from then on.
	 */
	public void setCode(String code) {
		this.code = code;
	}
}
