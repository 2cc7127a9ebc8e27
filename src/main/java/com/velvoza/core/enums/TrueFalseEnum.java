/*
 * Maps a yes/no flag to the codes "0" and "1" and the descriptions "否" and "是", with a lookup in
 * each direction. Each direction has its own fallback.
 */
package com.velvoza.core.enums;

public enum TrueFalseEnum {
	FALSE("0", "否"),
	TRUE("1", "是");

	public static final String enumCode = "TrueFalse";
	public static final String enumName = "是否";
	private String code;
	private String desc;

	private TrueFalseEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	/**
	 * An unknown code gives "未知" rather than "".
	 */
	public static String getDesc(String code) {
		for (TrueFalseEnum tfe : TrueFalseEnum.values()) {
			if (tfe.getCode().equalsIgnoreCase(code)) {
				return tfe.getDesc();
			}
		}
		return "未知";
	}

	/**
	 * Reverse lookup by description. Any text that is not recognised, null included, falls back to
	 * FALSE's code; for example, getCode("是") returns "1" and getCode("yes") returns "0".
	 */
	public static String getCode(String desc) {
		for (TrueFalseEnum tfe : values()) {
			if (tfe.getDesc().equalsIgnoreCase(desc))
				return tfe.getCode();
		}
		return FALSE.getCode();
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
