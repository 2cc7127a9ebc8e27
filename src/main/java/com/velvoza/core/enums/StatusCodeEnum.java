package com.velvoza.core.enums;

public enum StatusCodeEnum {
	SUCCESS("200", "成功"), //成功
	LOGIC_ERROR("400", "逻辑错误"), //逻辑错误
	CHECK_ERROR("401", "原材料不足"), //原材料不足
	ERROR("500", "系统错误"), //系统错误
	CONNECT_ERROR("600", "网络异常"); //网络异常

	public static final String enumCode = "StatusCode";
	public static final String enumName = "状态码";
	private String code;
	private String desc;

	private StatusCodeEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (StatusCodeEnum ste : StatusCodeEnum.values()) {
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
