/*
 * Holds one dish as a mutable bean: identifiers, prices, yes/no flags kept as strings, display
 * order, taste and material data, set-meal parts, picture lists and the quantity and notes of one
 * order line. Values reach it through setters, either called directly or by Jackson binding, and
 * leave through getters; no accessor validates, converts or copies, so lists go out as the same
 * reference that was stored. The only computed value is the search-code ranking in
 * getStrIndexOfSearchCode. The class is Serializable, so field changes also affect any stored
 * serialized form.
 */
package com.velvoza.core.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * Properties in incoming JSON that have no matching member here are skipped instead of making the
 * whole bind fail, so extra fields from the sender are harmless.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dish implements Serializable {

	/**
	 * Fixed serial version, so serialized instances stay readable only while the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it stays null until set; kept apart from the string dishesId.
	 */
	private Integer _id;

	protected String dishesId;

	/**
	 * Stored and returned by reference, so a caller that changes the list also changes this dish's
	 * copy.
	 */
	protected List<String> highlightCode;

	protected String dishesCode;

	protected String dishesName;

	protected String categoryId;

	protected String foreignName;

	/**
	 * Like the other "is" flags, this is a String rather than a boolean, so callers must compare
	 * text values and must allow for null when nothing was bound.
	 */
	protected String isAddMinCharge;// 是否添加最低消费

	protected String isOnsale;

	protected String isRecommend;

	/**
	 * Only a flag; the ruling-price text itself lives in rulingPrice below and is not tied to this
	 * field by any code here.
	 */
	protected String isRulingPrice;// 是否是时价

	protected String isSpecialty;// 是否 特色推荐

	protected String isTakeout;

	protected String materialIdArray;

	protected BigDecimal memberPrice;

	protected String notes;

	protected BigDecimal price;

	protected String pungentLevel;

	protected String restId;

	private String fixedTime;

	/**
	 * Boxed here, but getSaleNum and setSaleNum use a primitive float, so the getter unboxes and
	 * throws NullPointerException if no value was ever set.
	 */
	protected Float saleNum;// 销售份数
	// 份数*规格单位=真实量
	private float unitNum;
	// 规格单位
	private String unitName;

	/**
	 * The three display-order fields are boxed, but their accessors take and return int, so each
	 * must be set before its getter is called or unboxing fails.
	 */
	protected Integer showSeq;

	protected Integer showSeqTakeout;

	protected Integer showSeqRecommend;

	private String recommendDesc;

	private String specialtyDesc;

	private String tasteIdArray;

	/**
	 * Primitive int, so it defaults to 0 with no way to tell "unset" from a real zero.
	 */
	protected int totalScore;

	private String dishesStatus;

	// 规格名称
	protected String dishesUnitName;

	// 规格号
	protected String dashesStyleIdArray;

	// 真实价格
	protected BigDecimal realUnitPrice;

	// 是否自定义菜品
	protected String isUserDefined;

	private String tasteNameArray;

	private String avoidfoodIdArray;
	
	private String avoidfoodNameArray;

	protected String searchCode;

	private String lastUrgeTime;

	protected String discountType;

	// 是否套餐
	protected String isSet;

	// 套菜菜品组合code
	protected String dishSetDishes;

	protected String dishSetId;

	protected String dsDishesId;

	private BigDecimal dsUnitNum;

	// 是否停售
	protected String isStopSell;

	/**
	 * Unlike saleNum, both accessors keep the Float boxed, so a missing value passes through as
	 * null.
	 */
	protected Float estimate;

	private List<SpecialDishe> specialDishes;

	private List<DishesSetDishes> dsDishes;

	// 菜品图片
	private List<DishesPic> disImgs;

	private List<String> picUrls;

	private List<String> lowpicUrls;

	private BigDecimal specialPrice;

	private String dishesTasteStr;
	private String dishesStyleStr;
	private String dishesMaterialStr;

	private int ladu_value; // 辣度

	// 下单份数
	private float ordersalenum = 1;
	// 订单备注
	private String billnotes;

	// 时价
	private String rulingPrice;
	
	//是否是堂食点的外卖菜
	private String isDinerDish = "0";
	
	private String dinerBillDisheId;
	
	/**
	 * Defaults to 0 and is only read and written through its accessors; nothing in this class
	 * changes it.
	 */
	private int dishorderNum=0;

	// 本地菜品id
	private String localDishesId;
	
	public String getLocalDishesId() {
		return localDishesId;
	}

	public void setLocalDishesId(String localDishesId) {
		this.localDishesId = localDishesId;
	}
	
	/**
	 * The no-argument constructor lets a binder create an empty instance and then fill it; field
	 * initializers such as ordersalenum = 1 still apply.
	 */
	public Dish() {
		super();
	}

	/**
	 * Sets only the name; every other field keeps its default, including null prices and null
	 * boxed counters.
	 */
	public Dish(String dishesName) {
		super();
		this.dishesName = dishesName;
	}

	public String getDiscountType() {
		return discountType;
	}

	public void setDiscountType(String discountType) {
		this.discountType = discountType;
	}

	public BigDecimal getRealUnitPrice() {
		return realUnitPrice;
	}

	public void setRealUnitPrice(BigDecimal realUnitPrice) {
		this.realUnitPrice = realUnitPrice;
	}

	public String getIsUserDefined() {
		return isUserDefined;
	}

	public void setIsUserDefined(String isUserDefined) {
		this.isUserDefined = isUserDefined;
	}

	public String getDishesId() {
		return dishesId;
	}

	public void setDishesId(String dishesId) {
		this.dishesId = dishesId;
	}

	public String getDashesStyleIdArray() {
		return dashesStyleIdArray;
	}

	public void setDashesStyleIdArray(String dashesStyleIdArray) {
		this.dashesStyleIdArray = dashesStyleIdArray;
	}

	public String getDishesCode() {
		return dishesCode;
	}

	public void setDishesCode(String dishesCode) {
		this.dishesCode = dishesCode;
	}

	public String getDishesName() {
		return dishesName;
	}

	public void setDishesName(String dishesName) {
		this.dishesName = dishesName;
	}

	public String getForeignName() {
		return foreignName;
	}

	public void setForeignName(String foreignName) {
		this.foreignName = foreignName;
	}

	public String getIsAddMinCharge() {
		return isAddMinCharge;
	}

	public void setIsAddMinCharge(String isAddMinCharge) {
		this.isAddMinCharge = isAddMinCharge;
	}

	public String getIsOnsale() {
		return isOnsale;
	}

	public void setIsOnsale(String isOnsale) {
		this.isOnsale = isOnsale;
	}

	public String getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(String isRecommend) {
		this.isRecommend = isRecommend;
	}

	public String getIsRulingPrice() {
		return isRulingPrice;
	}

	public void setIsRulingPrice(String isRulingPrice) {
		this.isRulingPrice = isRulingPrice;
	}

	public String getIsSpecialty() {
		return isSpecialty;
	}

	public void setIsSpecialty(String isSpecialty) {
		this.isSpecialty = isSpecialty;
	}

	public String getIsStopSell() {
		return isStopSell;
	}

	public void setIsStopSell(String isStopSell) {
		this.isStopSell = isStopSell;
	}


	public String getIsTakeout() {
		return isTakeout;
	}

	public void setIsTakeout(String isTakeout) {
		this.isTakeout = isTakeout;
	}

	public String getMaterialIdArray() {
		return materialIdArray;
	}

	public void setMaterialIdArray(String materialIdArray) {
		this.materialIdArray = materialIdArray;
	}

	public BigDecimal getMemberPrice() {
		return memberPrice;
	}

	public void setMemberPrice(BigDecimal memberPrice) {
		this.memberPrice = memberPrice;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getPungentLevel() {
		return pungentLevel;
	}

	public void setPungentLevel(String pungentLevel) {
		this.pungentLevel = pungentLevel;
	}

	public String getRestId() {
		return restId;
	}

	public void setRestId(String restId) {
		this.restId = restId;
	}

	/**
	 * Unboxes saleNum, so the field must be set first.
	 */
	public float getSaleNum() {
		return saleNum;
	}

	/**
	 * Autoboxes the primitive into the Float field, so after this call getSaleNum is safe.
	 */
	public void setSaleNum(float saleNum) {
		this.saleNum = saleNum;
	}

	/**
	 * Unboxes showSeq; the same unset rule holds for getShowSeqTakeout and getShowSeqRecommend.
	 */
	public int getShowSeq() {
		return showSeq;
	}

	public void setShowSeq(int showSeq) {
		this.showSeq = showSeq;
	}

	public int getShowSeqTakeout() {
		return showSeqTakeout;
	}

	public void setShowSeqTakeout(int showSeqTakeout) {
		this.showSeqTakeout = showSeqTakeout;
	}

	public int getShowSeqRecommend() {
		return showSeqRecommend;
	}

	public void setShowSeqRecommend(int showSeqRecommend) {
		this.showSeqRecommend = showSeqRecommend;
	}

	public String getTasteIdArray() {
		return tasteIdArray;
	}

	public void setTasteIdArray(String tasteIdArray) {
		this.tasteIdArray = tasteIdArray;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public String getDishesStatus() {
		return dishesStatus;
	}

	public void setDishesStatus(String dishesStatus) {
		this.dishesStatus = dishesStatus;
	}

	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}

	public String getFixedTime() {
		return fixedTime;
	}

	public void setFixedTime(String fixedTime) {
		this.fixedTime = fixedTime;
	}

	public float getUnitNum() {
		return unitNum;
	}

	public void setUnitNum(float unitNum) {
		this.unitNum = unitNum;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getAvoidfoodIdArray() {
		return avoidfoodIdArray;
	}

	public void setAvoidfoodIdArray(String avoidfoodIdArray) {
		this.avoidfoodIdArray = avoidfoodIdArray;
	}

	public String getAvoidfoodNameArray() {
		return avoidfoodNameArray;
	}

	public void setAvoidfoodNameArray(String avoidfoodNameArray) {
		this.avoidfoodNameArray = avoidfoodNameArray;
	}

	public String getTasteNameArray() {
		return tasteNameArray;
	}

	public void setTasteNameArray(String tasteNameArray) {
		this.tasteNameArray = tasteNameArray;
	}

	public String getLastUrgeTime() {
		return lastUrgeTime;
	}

	public void setLastUrgeTime(String lastUrgeTime) {
		this.lastUrgeTime = lastUrgeTime;
	}

	public String getDishesUnitName() {
		return dishesUnitName;
	}

	public void setDishesUnitName(String dishesUnitName) {
		this.dishesUnitName = dishesUnitName;
	}

	public List<String> getHighlightCode() {
		return highlightCode;
	}

	public void setHighlightCode(List<String> highlightCode) {
		this.highlightCode = highlightCode;
	}

	/**
	 * Ranks how well target matches searchCode: a smaller result means an earlier match. Returns 0
	 * when searchCode is null or empty, which ties with nothing a non-empty code can produce.
	 * target must be non-null, because String.indexOf(null) throws.
	 */
	public int getStrIndexOfSearchCode(String target) {
		if (searchCode == null || "".equals(searchCode)) {
			return 0;
		}
		// indexOf*2 + (length - indexOf) simplifies to indexOf + length. For searchCode "abcde"
		// and target "cd": 2*2 + (5-2) = 7; a match at 0 gives 5. With no match the result is
		// Integer.MAX_VALUE, so such a dish ranks after every match.
		return searchCode.indexOf(target) < 0 ? Integer.MAX_VALUE : (searchCode.indexOf(target) * 2)
				+ (searchCode.length() - searchCode.indexOf(target));
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * May return null, since estimate has no default.
	 */
	public Float getEstimate() {
		return estimate;
	}

	public void setEstimate(Float estimate) {
		this.estimate = estimate;
	}

	public String getIsSet() {
		return isSet;
	}

	public void setIsSet(String isSet) {
		this.isSet = isSet;
	}

	public String getDishSetDishes() {
		return dishSetDishes;
	}

	public void setDishSetDishes(String dishSetDishes) {
		this.dishSetDishes = dishSetDishes;
	}

	public String getDishSetId() {
		return dishSetId;
	}

	public void setDishSetId(String dishSetId) {
		this.dishSetId = dishSetId;
	}

	public String getDsDishesId() {
		return dsDishesId;
	}

	public void setDsDishesId(String dsDishesId) {
		this.dsDishesId = dsDishesId;
	}

	public BigDecimal getDsUnitNum() {
		return dsUnitNum;
	}

	public void setDsUnitNum(BigDecimal dsUnitNum) {
		this.dsUnitNum = dsUnitNum;
	}

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public String getRecommendDesc() {
		return recommendDesc;
	}

	public void setRecommendDesc(String recommendDesc) {
		this.recommendDesc = recommendDesc;
	}

	public String getSpecialtyDesc() {
		return specialtyDesc;
	}

	public void setSpecialtyDesc(String specialtyDesc) {
		this.specialtyDesc = specialtyDesc;
	}

	public BigDecimal getSpecialPrice() {
		return specialPrice;
	}

	public void setSpecialPrice(BigDecimal specialPrice) {
		this.specialPrice = specialPrice;
	}

	/**
	 * Hands back the stored list itself; callers that must not alter the dish should copy it
	 * first.
	 */
	public List<SpecialDishe> getSpecialDishes() {
		return specialDishes;
	}

	public void setSpecialDishes(List<SpecialDishe> specialDishes) {
		this.specialDishes = specialDishes;
	}

	/**
	 * Same reference rule as the other list getters.
	 */
	public List<DishesSetDishes> getDsDishes() {
		return dsDishes;
	}

	public void setDsDishes(List<DishesSetDishes> dsDishes) {
		this.dsDishes = dsDishes;
	}

	/**
	 * Same reference rule as the other list getters.
	 */
	public List<DishesPic> getDisImgs() {
		return disImgs;
	}

	public void setDisImgs(List<DishesPic> disImgs) {
		this.disImgs = disImgs;
	}

	/**
	 * picUrls and lowpicUrls are set independently; nothing keeps them the same length or in step
	 * with disImgs.
	 */
	public List<String> getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}

	public List<String> getLowpicUrls() {
		return lowpicUrls;
	}

	public void setLowpicUrls(List<String> lowpicUrls) {
		this.lowpicUrls = lowpicUrls;
	}

	public String getDishesTasteStr() {
		return dishesTasteStr;
	}

	public void setDishesTasteStr(String dishesTasteStr) {
		this.dishesTasteStr = dishesTasteStr;
	}

	public String getDishesStyleStr() {
		return dishesStyleStr;
	}

	public void setDishesStyleStr(String dishesStyleStr) {
		this.dishesStyleStr = dishesStyleStr;
	}

	public String getDishesMaterialStr() {
		return dishesMaterialStr;
	}

	public void setDishesMaterialStr(String dishesMaterialStr) {
		this.dishesMaterialStr = dishesMaterialStr;
	}

	/**
	 * Plain int, 0 until set; it is separate from the String pungentLevel and neither is derived
	 * from the other.
	 */
	public int getLadu_value() {
		return ladu_value;
	}

	public void setLadu_value(int ladu_value) {
		this.ladu_value = ladu_value;
	}

	public String getBillnotes() {
		return billnotes;
	}

	public void setBillnotes(String billnotes) {
		this.billnotes = billnotes;
	}

	public String getRulingPrice() {
		return rulingPrice;
	}

	public void setRulingPrice(String rulingPrice) {
		this.rulingPrice = rulingPrice;
	}

	/**
	 * Returns the order quantity, 1 unless changed; it is a float, so fractional portions can be
	 * stored.
	 */
	public float getOrdersalenum() {
		return ordersalenum;
	}

	public void setOrdersalenum(float ordersalenum) {
		this.ordersalenum = ordersalenum;
	}

	/**
	 * Returns "0" unless setIsDinerDish was called; that call may also store null.
	 */
	public String getIsDinerDish() {
		return isDinerDish;
	}

	public void setIsDinerDish(String isDinerDish) {
		this.isDinerDish = isDinerDish;
	}

	public String getDinerBillDisheId() {
		return dinerBillDisheId;
	}

	public void setDinerBillDisheId(String dinerBillDisheId) {
		this.dinerBillDisheId = dinerBillDisheId;
	}

	/**
	 * Returns 0 unless setDishorderNum was called.
	 */
	public int getDishorderNum() {
		return dishorderNum;
	}

	public void setDishorderNum(int dishorderNum) {
		this.dishorderNum = dishorderNum;
	}

	
}
