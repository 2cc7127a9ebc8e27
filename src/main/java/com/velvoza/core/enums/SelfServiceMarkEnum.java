package com.velvoza.core.enums;

public enum SelfServiceMarkEnum {
	CALLORDER("1", "呼叫未结账"), //呼叫未结账
	URGEDISH("2", "催菜呼叫"), //催菜呼叫
	ADDTABLEWARE("3", "补充餐具"); //补充餐具

	public static final String enumCode = "SelfServiceMark";
	public static final String enumName = "自助服务类型";
	private String code;
	private String desc;

	private SelfServiceMarkEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (SelfServiceMarkEnum ste : SelfServiceMarkEnum.values()) {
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
