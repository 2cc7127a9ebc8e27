package com.velvoza.core.enums;

public enum BillStatusEnum {
	NO_ORDER("1", "未下单"), //未下单
	PLACE_ORDER("2", "已下单"), //已下单
	SETTLED("3", "结账"), //结账
	REVERSE_SETTLED("4", "反结账"), //反结账
	CANCEL("8", "撤单"), //撤单
	PART_ORDER("9", "部分下单"), //部分下单
	COMBINED("10", "已并台"); //已并台

	public static final String enumCode = "BillStatus";
	public static final String enumName = "账单状态";
	private String code;
	private String desc;

	private BillStatusEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (BillStatusEnum ste : BillStatusEnum.values()) {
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
