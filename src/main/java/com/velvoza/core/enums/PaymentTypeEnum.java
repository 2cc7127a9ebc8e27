/*
 * Maps each payment method to a string code and a display description, and offers a static lookup
 * from code to description. The codes are unique; "9" and 25 through 59 are unused, and OTHER
 * takes "0". getDesc(String) scans values() in declaration order, compares case-insensitively and
 * returns "" when no code matches.
 */
package com.velvoza.core.enums;

public enum PaymentTypeEnum {
	CASH("1", "现金"), //现金
	CARD("2", "银行卡"), //银行卡
	MEMBER_CARD("3", "会员卡"), //会员卡
	HOTEL_CREDIT("4", "酒店挂账"), //酒店挂账
	TEAM_CREDIT("5", "团队挂账"), //团队挂账
	RESTAURANT_CREDIT("6", "餐厅挂账"), //餐厅挂账
	COUPON("7", "优惠券"), //优惠券
	CHEQUE("8", "支票"), //支票
	PREPAY("10", "预订押金"), //预订押金
	WEB_PAY("11", "会员卡在线支付"), //会员卡在线支付
	E_COUPON("12", "电子优惠券支付"), //电子优惠券支付
	INTEGRAL("13", "积分抵现"), //积分抵现
	WECHAT_SWIPE("14", "微信"), //微信刷卡支付
	WX_PUBLIC_NUMBER("15", "微信公众号支付"), //微信公众号支付
	WX_QR_CODE("16", "微信扫码支付"), //微信扫码支付
	ALIPAY("17", "支付宝"), //支付宝
	CREDIT_CARD("18", "信用卡"), //信用卡
	MEITUAN_WM("19", "美团外卖"), //美团外卖
	MEITUAN_WM_FENCHENG("20", "美团外卖分成"), //美团外卖分成
	ELEME_WM("21", "饿了么外卖"), //饿了么外卖
	ELEME_WM_FENCHENG("22", "饿了么外卖分成"), //饿了么外卖分成
	BAIDU_WM("23", "百度外卖"), //百度外卖
	BAIDU_WM_FENCHENG("24", "百度分成"), //百度分成
	KUNTENG("60", "坤腾支付"), //坤腾支付

	/**
	 * Declared last, so the lookup reaches it only after every other constant fails to match.
	 */
	OTHER("0", "其他");



	public static final String enumCode = "PaymentType";
	public static final String enumName = "付款方式";
	private String code;
	private String desc;

	private PaymentTypeEnum(String code, String desc) {
		this.code = code;
		this.desc = desc;
	}

	public static String getDesc(String code) {
		for (PaymentTypeEnum ste : PaymentTypeEnum.values()) {
			// Calls equalsIgnoreCase on the constant's code, so a null argument matches nothing
			// and yields "" instead of throwing.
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
	 * Enum constants are single shared objects, so these setters change the text or code seen by
	 * every later lookup in the process.
	 */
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
