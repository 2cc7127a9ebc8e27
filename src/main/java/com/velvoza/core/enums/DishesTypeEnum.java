package com.velvoza.core.enums;

public enum DishesTypeEnum {
	DISHES("1", "菜品"), //菜品
	DISHES_SET("2", "套菜"); //套菜

	public static final String enumCode = "DishesType";
	public static final String enumName = "菜品类型";
	private String code;
	private String desc;

	private DishesTypeEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (DishesTypeEnum ste : DishesTypeEnum.values()) {
			if (ste.getCode().equalsIgnoreCase(code)) {
				return ste.getDesc();
			}
		}
		return "";
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
