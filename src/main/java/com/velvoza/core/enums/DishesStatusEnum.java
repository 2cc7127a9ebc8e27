package com.velvoza.core.enums;

public enum DishesStatusEnum {
	UNSERVE_CANCEL("3", "已退"), //已退
	SERVED_CANCEL("4", "已退叫起"); //已退叫起

	public static final String enumCode = "DishesStatus";
	public static final String enumName = "菜品状态";
	private String code;
	private String desc;

	private DishesStatusEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (DishesStatusEnum ste : DishesStatusEnum.values()) {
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
