/*
 * Client calls for the server's bill endpoints: listing and searching bills, loading a bill with
 * its dishes, changing, urging or cancelling dishes, fetching reason, taste and food-restriction
 * lists, placing orders, and recording payments, cash discounts and notes. Every method is static
 * and keeps no state between calls. Each one builds a URL, sends it and maps the reply. Two routes
 * are used: CommunicationUtil.get/post return raw text that a fresh Jackson ObjectMapper parses,
 * while the inherited get, postUrl and postEntity return a ResponseEntity whose null value leads
 * to a fallback result. In the text-based methods, parse and IO errors are printed and become a
 * null or empty result instead of being thrown.
 */
package com.velvoza.core.service;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.common.Constants;
import com.velvoza.core.enums.DishesStatusEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.enums.TrueFalseEnum;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.core.utils.Page;
import com.velvoza.core.vo.Bill;
import com.velvoza.core.vo.CancelBillReason;
import com.velvoza.core.vo.CancelDishReason;
import com.velvoza.core.vo.CashDiscount;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesAvoidfood;
import com.velvoza.core.vo.DishesSetDishesReplace;
import com.velvoza.core.vo.DishesTaste;
import com.velvoza.core.vo.DwzAjaxDone;
import com.velvoza.core.vo.MobileRspResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;

public class BillService extends BaseService {

    /**
     * 
     * 获取账单列表
     */
    public static Page<Bill> getBillList(Map<String, ?> params) {
        // A new mapper is created on every call, so no parser state is shared between requests.
        ObjectMapper objectMapper = new ObjectMapper();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/list";
        // Only entries whose value is neither null nor an empty string go into the query, each as
        // key=value followed by '&'. For example, {page=1, name=""} gives "?page=1&". With a null
        // or empty map the URL ends in a lone '?'.
        String p = "?";
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null && !"".equals(value)) {
                    p += key + "=" + value + "&";
                }
            }
        }
        url += p;
        String resultText = CommunicationUtil.get(url);

        try {
            // The reply is parsed twice. First it becomes a Page whose dataStr holds the records
            // as a JSON string. Then that string becomes a Bill array, which is copied into the
            // page's data list.
            Page<Bill> pages = objectMapper.readValue(resultText, Page.class);
            Bill[] bills = objectMapper.readValue(pages.getDataStr(), Bill[].class);
            List<Bill> list = new ArrayList<Bill>();
            for (Bill b : bills) {
                list.add(b);
            }
            pages.setDataList(list);
            return pages;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a parse or IO failure, so callers must handle a null page.
        return null;
    }

    /**
     * 获取账单头
     */
    public static Page<Bill> searchbill(Map<String, ?> params) {
        ObjectMapper objectMapper = new ObjectMapper();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/searchbill";
        // Unlike getBillList, every key is added whatever its value, so a null value is sent as
        // "key=null" and an empty one as "key=".
        String p = "?";
        if (params != null) {
            for (String key : params.keySet()) {
                p += key + "=" + params.get(key) + "&";
            }
        }
        url += p;
        String resultText = CommunicationUtil.get(url);

        try {
            Page<Bill> pages = objectMapper.readValue(resultText, Page.class);
            Bill[] bills = objectMapper.readValue(pages.getDataStr(), Bill[].class);
            List<Bill> list = new ArrayList<Bill>();
            for (Bill b : bills) {
                list.add(b);
            }
            pages.setDataList(list);
            return pages;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads one bill with its dishes. When isNotGetCancelDish is true, dishes whose status is "3"
     * or "4" are left out of the list. Otherwise every dish the server returned is kept.
     */
    public static Bill getBillDetail(Map<String, ?> params, boolean isNotGetCancelDish) {
        ObjectMapper objectMapper = new ObjectMapper();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/detail";
        String p = "?";
        if (params != null) {
            for (String key : params.keySet()) {
                p += key + "=" + params.get(key) + "&";
            }
        }
        url += p;
        String resultText = CommunicationUtil.get(url);
        Bill bill = null;
        try {
            // If this parse fails, bill stays null and the final return gives null.
            bill = objectMapper.readValue(resultText, Bill.class);
            // The dishes come as a JSON string inside the bill, so they need a second parse. When
            // that string is null, the bill is returned with its dish list never set.
            if (bill.getDishesStr() != null && bill.getDishesStr() != "") {
                Dish[] dishes = objectMapper.readValue(bill.getDishesStr(), Dish[].class);
                List<Dish> list = new ArrayList<Dish>();
                for (Dish d : dishes) {
                    if (isNotGetCancelDish) {
                        if (!d.getDishesStatus().equals(DishesStatusEnum.UNSERVE_CANCEL.getCode())
                                && !d.getDishesStatus().equals(DishesStatusEnum.SERVED_CANCEL.getCode())) {
                            list.add(d);
                        }
                    } else {
                        list.add(d);
                    }
                }
                bill.setDishes(list);
            }
            // If the nested dish parse throws instead, the catch falls through to the last return,
            // which gives the parsed bill header without a dish list.
            return bill;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * 
     * @title 获取总费用与菜总数
     * @return Map<String,String>
     */
    public static Map<String, String> getBillCostAndDishesCount(String billId) {
        // The path is relative and goes through the inherited postUrl, not CommunicationUtil.
        String url = "mobile/bill/getBillCostAndDishesCount" + "?id=" + billId;
        ResponseEntity<MobileRspResult> rspC = postUrl(url, MobileRspResult.class);
        if (null != rspC) {
            MobileRspResult rsp = rspC.getBody();
            // The response object is converted into a Map of totals by the inherited
            // parseObjectToT.
            return parseObjectToT(rsp.getObject(), Map.class);
        } else {
            // With no response, callers still get a map with both expected keys, each set to "0",
            // so reading totalDishesCount or oriCost needs no null check.
            Map<String, String> map = new HashMap<String, String>();
            map.put("totalDishesCount", "0");
            map.put("oriCost", "0");
            return map;
        }
    }

    /**
     * Sends only the billId. The method returns nothing, so callers cannot see the server's
     * answer.
     */
    public static void quXiaoXG(String billId) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/quxiaoxg";
        String p = "?";
        p += "billId=" + billId;
        url += p;
        String resultText = CommunicationUtil.get(url);
    }

    public static void shancai(String billId, String dishId, String isSet) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/deletedish";
        String p = "?";
        // isSet is sent exactly as given, so a null argument goes out as the text "null".
        p += "dishId=" + dishId + "&billId=" + billId + "&isSet=" + isSet;
        url += p;
        String resultText = CommunicationUtil.get(url);
    }

    public static void urgedish(String dishesId, String isSet) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/urgedish";
        String p = "?";
        // The time parameter is the current epoch milliseconds, so no two urge requests have the
        // same URL.
        p += "dishId=" + dishesId + "&time=" + Long.toString(new Date().getTime()) + "&isSet=" + isSet;
        url += p;
        String resultText = CommunicationUtil.get(url);
    }

    public static void urgebill(String billId) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/urgebill";
        String p = "?";
        p += "billId=" + billId + "&time=" + Long.toString(new Date().getTime());
        url += p;
        String resultText = CommunicationUtil.get(url);
    }

    /**
     * Cancels a quantity of a dish with a chosen reason. cancelDishBack is written into the query
     * as "true" or "false".
     */
    public static void cancelDish(String cancelDishId, String cancelDishReasonId, String cancelDishNum,
            boolean cancelDishBack, String isSet, String cancelDishContent) {
        System.out.println("cancelDish");
        // A null or empty free-text reason is replaced by "-1", so newAddReason is never sent
        // empty.
        if (cancelDishContent == null || "".equals(cancelDishContent)) {
            cancelDishContent = "-1";
        }
        try {
            cancelDishContent = URLEncoder.encode(cancelDishContent, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/canceldish";
        String p = "?";
        p += "dishId=" + cancelDishId + "&cancelReasonId=" + cancelDishReasonId + "&cancelNum="
                + cancelDishNum + "&backornot=" + cancelDishBack + "&isSet=" + isSet + "&newAddReason=" + cancelDishContent;
        url += p;
        String resultText = CommunicationUtil.get(url);
        System.out.println("cancelDish:" + resultText);
    }

    public static void huacai(String dishId, String isSet) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/huacai";
        String p = "?";
        p += "dishId=" + dishId + "&isSet=" + isSet;
        url += p;

        String resultText = CommunicationUtil.get(url);
    }

    /**
     * Fetches the list of dish cancel reasons. It gives a list only when the server returns a
     * non-empty array. An empty array, a null reply or a parse error all give null.
     */
    public static List<CancelDishReason> getTuiCaiYuanYin() {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/gettuicaiyuanyin";
        String resultText = CommunicationUtil.get(url);
        if (resultText != null && resultText != "") {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // The reply is expected to be a bare JSON array, not a Page wrapper.
                CancelDishReason[] cds = objectMapper.readValue(resultText, CancelDishReason[].class);
                if (cds.length > 0) {
                    List<CancelDishReason> list = new ArrayList<CancelDishReason>();
                    for (CancelDishReason cdsr : cds) {
                        list.add(cdsr);
                    }
                    return list;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same flow as getTuiCaiYuanYin for bill cancel reasons: a non-empty list, or null in every
     * other case.
     */
    public static List<CancelBillReason> getCheDanYuanYin() {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/getchedanyuanyin";
        String resultText = CommunicationUtil.get(url);
        if (resultText != null && resultText != "") {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                CancelBillReason[] cds = objectMapper.readValue(resultText, CancelBillReason[].class);
                if (cds.length > 0) {
                    List<CancelBillReason> list = new ArrayList<CancelBillReason>();
                    for (CancelBillReason cdsr : cds) {
                        list.add(cdsr);
                    }
                    return list;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static MobileRspResult xiadan(String billId, String softType) {
        // billId and softType go in the variables map, which the inherited get appends as the query.
        Map<String, String> map = new WeakHashMap<String, String>();
        map.put("billId", billId);
        map.put("softType", softType);

        String url = "mobile/bill/xiadan";
        ResponseEntity<MobileRspResult> re = get(url, MobileRspResult.class, map);
        if (null != re) {
            return re.getBody();
        } else {
            // A null response is turned into an ERROR result with a fixed message, so callers
            // always get a non-null result to check.
            return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "下单失败", "");
        }
    }

    /**
     * Changes a dish's quantity on a bill. On a SUCCESS status, the payload object is converted to
     * a HashMap and attached with setMap. Any other status returns the server's body unchanged.
     */
    public static MobileRspResult updateDish(String billId, String dishId, String unitNum, String isJudgeRm) {
        String url =
                "mobile/bill/updatejiacai" + "?billId=" + billId + "&dishId=" + dishId + "&unitNum=" +
                        unitNum + "&isJudgeRm=" + isJudgeRm;
        ResponseEntity<MobileRspResult> rsp = postUrl(url, MobileRspResult.class);
        if (null != rsp) {
            MobileRspResult mrr = rsp.getBody();
            if (mrr.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                Map m = parseObjectToT(mrr.getObject(), HashMap.class);
                mrr.setMap(m);
                return mrr;
            } else {
                return rsp.getBody();
            }
        } else {
            // A null response becomes an ERROR result with a fixed message, as in xiadan.
            return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
        }
    }

    /**
     * Same contract as updateDish, but it calls the endpoint for set dishes.
     */
    public static MobileRspResult updateDishSet(String billId, String dishId, String unitNum, String isJudgeRm) {

        String url =
                "mobile/bill/updatedishSetjiacai" + "?billId=" + billId + "&dishId=" + dishId + "&unitNum=" +
                        unitNum + "&isJudgeRm=" + isJudgeRm;
        ResponseEntity<MobileRspResult> rsp = postUrl(url, MobileRspResult.class);
        if (null != rsp) {
            MobileRspResult mrr = rsp.getBody();
            if (mrr.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                Map m = parseObjectToT(mrr.getObject(), HashMap.class);
                mrr.setMap(m);
                return mrr;
            } else {
                return rsp.getBody();
            }
        } else {
            return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
        }
    }

    public static void chedan(String billId, String reaId) {
        // Sends billId and reaId to the chedan endpoint and ignores the reply.
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/chedan" + "?billId=" + billId + "&reaId=" + reaId;
        CommunicationUtil.get(url);
    }

    /**
     * Has three outcomes: a non-empty list on success, null when the server returns an empty
     * array, and a new empty ArrayList after a null reply or a parse error. Callers must handle
     * both null and empty.
     */
    public static List<DishesTaste> getAllDishesTaste() {
        List<DishesTaste> dishesTastes = new ArrayList<DishesTaste>();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/getkouwei";
        String resultText = CommunicationUtil.get(url);
        if (resultText != null && resultText != "") {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add to or remove from the returned list.
                dishesTastes = Arrays.asList(objectMapper.readValue(resultText, DishesTaste[].class));
                if (dishesTastes.size() > 0) {
                    // Logs only the count, under an empty tag.
                    Log.d("", String.valueOf(dishesTastes.size()));
                    return dishesTastes;
                }
                return null;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<DishesTaste>();
    }

    /**
     * Unlike getAllDishesTaste, an empty array, a null reply and a parse error all give a new
     * empty ArrayList, never null. A non-empty result is fixed-size because it comes from
     * Arrays.asList.
     */
    public static List<DishesAvoidfood> getAllDishesAvoidfoods() {
        List<DishesAvoidfood> das = new ArrayList<DishesAvoidfood>();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/getjikou";
        String resultText = CommunicationUtil.get(url);
        if (resultText != null && resultText != "") {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                das = Arrays.asList(objectMapper.readValue(resultText, DishesAvoidfood[].class));
                if (das.size() > 0) {
                    return das;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<DishesAvoidfood>();
    }

    /**
     * Posts the taste, food-restriction and remark choices for a dish or set as a form map, using
     * fixed server field names.
     */
    public static String savePrbz(String type, String id, String ksIds, String ks, String sss_jicanwu, String aa,
            int reckonType, String beizhu, String isSet) {
        Map map = new HashMap<String, String>();
        map.put("type", type);
        map.put("id", id);
        // A null or whitespace-only value becomes "-1" before it is stored. For example, ks = "  "
        // is sent as dishesTastesNameArr=-1. The same rule applies to the other id/name arrays and
        // to beizhu.
        if (ksIds == null || "".equals(ksIds.trim())) {
            ksIds = "-1";
        }
        map.put("dishesTastesIdArr", ksIds);
        if (ks == null || "".equals(ks.trim())) {
            ks = "-1";
        }
        map.put("dishesTastesNameArr", ks);

        if (sss_jicanwu == null || "".equals(sss_jicanwu.trim())) {
            sss_jicanwu = "-1";
        }
        map.put("dishesAvoidfoodIdArr", sss_jicanwu);
        if (aa == null || "".equals(aa.trim())) {
            aa = "-1";
        }
        map.put("dishesAvoidfoodNameArr", aa);
        // reckonType goes out under the key ladu as its decimal string, for example 2 becomes "2".
        map.put("ladu", String.valueOf(reckonType));
        if (beizhu == null || "".equals(beizhu.trim())) {
            beizhu = "-1";
        }
        map.put("beizhu", beizhu);
        // Only null falls back to the FALSE code. An empty isSet is sent as it is.
        if (isSet == null) {
            isSet = TrueFalseEnum.FALSE.getCode();
        }
        map.put("isSet", isSet);
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/savePrbz";
        CommunicationUtil.post(url, map);
        return "success";
    }

    /**
     * Every exception is caught here, including network and parse errors, so the result is either
     * the parsed dish or null.
     */
    public static Dish getDishById(String dishId, String isSet) {
        Dish dish = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String url = Constants.BASE_SERVIER_URL + "mobile/bill/getDishById?" + "id=" + dishId + "&isSet=" + isSet;
            String resultText = CommunicationUtil.get(url);
            dish = objectMapper.readValue(resultText, Dish.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dish;
    }

    /**
     * Follows the same steps as getBillDetail against the showdetail endpoint, including the
     * "3"/"4" status filter. On a nested dish parse failure it also returns the bill header
     * without a dish list.
     */
    public static Bill showDetail(Map<String, ?> params, boolean isNotGetCancelDish) {
        ObjectMapper objectMapper = new ObjectMapper();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/showdetail";
        String p = "?";
        if (params != null) {
            for (String key : params.keySet()) {
                p += key + "=" + params.get(key) + "&";
            }
        }
        url += p;
        String resultText = CommunicationUtil.get(url);
        Bill bill = null;
        try {
            bill = objectMapper.readValue(resultText, Bill.class);
            if (bill.getDishesStr() != null && bill.getDishesStr() != "") {
                Dish[] dishes = objectMapper.readValue(bill.getDishesStr(), Dish[].class);
                List<Dish> list = new ArrayList<Dish>();
                for (Dish d : dishes) {
                    if (isNotGetCancelDish) {
                        if (!d.getDishesStatus().equals(DishesStatusEnum.UNSERVE_CANCEL.getCode())
                                && !d.getDishesStatus().equals(DishesStatusEnum.SERVED_CANCEL.getCode())) {
                            list.add(d);
                        }
                    } else {
                        list.add(d);
                    }
                }
                bill.setDishes(list);
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bill;
    }

    /**
     * The bill id is a path segment and money goes in the variables map. A null response gives
     * null.
     */
    public static DwzAjaxDone saveMoneyPayment(String id, String money) {
        String url = "/mobile/bill/saveMoneyPayment/" + id;
        Map map = new WeakHashMap();
        map.put("money", money);
        ResponseEntity<DwzAjaxDone> re =
                get(url, DwzAjaxDone.class, map);
        if (null != re) {
            return re.getBody();
        } else {
            return null;
        }
    }

    /**
     * Records one payment line on a bill. cptId, dbpId, mcId, mbId and membercardPayType are left
     * out of the form when they are null or empty. billId, money and paymentType are always put
     * in, whatever their value.
     */
    public static DwzAjaxDone savePaymentByType(String billId, String cptId, String dbpId, String mcId, String mbId,
            String money, String paymentType, String membercardPayType) {
        Map map = new WeakHashMap();
        map.put("billId", billId);// 账单Id
        if (cptId != null && !"".equals(cptId)) {
            map.put("cptId", cptId);// 支付方式Id
        }
        if (dbpId != null && !"".equals(dbpId)) {
            map.put("dbpId", dbpId); // 挂账单位Id
        }
        if (mcId != null && !"".equals(mcId)) {
            map.put("mcId", mcId); //会员卡余额的Id
        }
        if (mbId != null && !"".equals(mbId)) {
            map.put("mbId", mbId); //会员卡积分的Id
        }
        map.put("money", money); //支付金额
        map.put("paymentType", paymentType); //支付类别
        if (membercardPayType != null && !"".equals(membercardPayType)) {
            map.put("membercardPayType", membercardPayType);// 会员卡支付类别
        }

        String url = Constants.BASE_SERVIER_URL + "/mobile/bill/pop/paymentType/update";
        CommunicationUtil.post(url, map);
        return null;
    }

    /**
     * Same two-step Page parse as getBillList, with CashDiscount records. Every parameter is
     * included, as in searchbill, and any parse error gives null.
     */
    public static Page<CashDiscount> getCashDiscount(Map<String, ?> params) {
        ObjectMapper objectMapper = new ObjectMapper();
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/getCashDiscount";
        String p = "?";
        if (params != null) {
            for (String key : params.keySet()) {
                p += key + "=" + params.get(key) + "&";
            }
        }
        url += p;
        String resultText = CommunicationUtil.get(url);

        try {
            Page<CashDiscount> pages = objectMapper.readValue(resultText, Page.class);
            CashDiscount[] cashDiscounts = objectMapper.readValue(pages.getDataStr(), CashDiscount[].class);
            List<CashDiscount> list = new ArrayList<CashDiscount>();
            for (CashDiscount cd : cashDiscounts) {
                list.add(cd);
            }
            pages.setDataList(list);
            return pages;
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The caller's flags are sent under different names: isNeedPrintBill as isPrint and
     * isCompelPay as isForce. A null response gives null.
     */
    public static DwzAjaxDone pay(String billId, String isNeedPrintBill, String isCompelPay) {
        String url = "/mobile/bill/pay";
        Map map = new WeakHashMap();
        map.put("billId", billId);
        map.put("isPrint", isNeedPrintBill);
        map.put("isForce", isCompelPay);
        ResponseEntity<DwzAjaxDone> re =
                get(url, DwzAjaxDone.class, map);
        if (null != re) {
            return re.getBody();
        } else {
            return null;
        }
    }

    /**
     * The discount id is in the path and the bill id in the variables map. A null response gives
     * null.
     */
    public static DwzAjaxDone saveCashDiscount(String cdId, String billId) {
        String url = "mobile/bill/cashDiscount/" + cdId;
        Map map = new WeakHashMap();
        map.put("billId", billId);
        ResponseEntity<DwzAjaxDone> re =
                get(url, DwzAjaxDone.class, map);
        if (null != re) {
            return re.getBody();
        } else {
            return null;
        }
    }

    /**
     * Undoes saveCashDiscount with the same arguments: the discount id in the path and billId in
     * the map. A null response gives null.
     */
    public static DwzAjaxDone cancleCashDiscount(String cdId, String billId) {
        String url = "/mobile/bill/cancleCashDiscount/" + cdId;
        Map map = new WeakHashMap();
        map.put("billId", billId);
        ResponseEntity<DwzAjaxDone> re =
                get(url, DwzAjaxDone.class, map);
        if (null != re) {
            return re.getBody();
        } else {
            return null;
        }
    }

    /**
     * The bill id is in the path and the note text in the variables map. A null response gives
     * null.
     */
    public static DwzAjaxDone saveNotes(String billId, String notes) {
        String url = "mobile/bill/notes/" + billId;
        Map map = new WeakHashMap();
        map.put("notes", notes);
        ResponseEntity<DwzAjaxDone> re =
                get(url, DwzAjaxDone.class, map);
        if (null != re) {
            return re.getBody();
        } else {
            return null;
        }
    }

    public static DwzAjaxDone predict(String billId) {
        String url = "mobile/bill/predict/" + billId;
        ResponseEntity<DwzAjaxDone> re =
                get(url, DwzAjaxDone.class, null);
        if (null != re) {
            return re.getBody();
        } else {
            return null;
        }
    }

    /**
     * order must not be null, because its runtime class is read and used as the request type. The
     * reply body is read as a Boolean.
     */
    public static HttpEntity<Boolean> changeTableOrderStatus(Object order) {
        String url = "mobile/bill/changeTableOrderStatus";
        return postEntity(url, order.getClass(), order, Boolean.class);
    }

    public static ArrayList<Dish> findByRestIdAndDishesSet(String restId) {
        String url = "mobile/bill/findByRestIdAndDishesSet";
        Map map = new WeakHashMap();
        // The restId argument is sent under the key dsId.
        map.put("dsId", restId);
        // The list is mutable and stays empty when there is no response.
        ArrayList<Dish> dishes = new ArrayList<Dish>();
        ResponseEntity<Dish[]> re = get(url, Dish[].class, map);
        if (null != re) {
            dishes.addAll(Arrays.asList(re.getBody()));
        }
        return dishes;
    }

    /**
     * Calls the same endpoint as getMenuReplaceDishes but maps the reply to Dish objects in a
     * mutable list. A null response gives an empty list.
     */
    public static ArrayList<Dish> getReplaceDishes(String dsId, String dishesId) {
        String url = "/mobile/bill/replaceDishesContent";
        Map map = new WeakHashMap();
        map.put("dsId", dsId);
        map.put("dsDishesId", dishesId);
        ArrayList<Dish> dishes = new ArrayList<Dish>();
        ResponseEntity<Dish[]> re = get(url, Dish[].class, map);
        if (null != re) {
            dishes.addAll(Arrays.asList(re.getBody()));
        }
        return dishes;
    }

    /**
     * Posts the replacement description for a dish in a set and returns nothing.
     */
    public static void editDishesSetReplace(String dishesId, String replaceContent) {
        String url = "mobile/bill/editDishesSetReplace";
        Map map = new WeakHashMap();
        map.put("dishesId", dishesId);
        map.put("dsDishesDesc", replaceContent);
        CommunicationUtil.post(Constants.BASE_SERVIER_URL + url, map);
    }

    /**
     * On success, the fixed-size Arrays.asList view of the body is returned. With no response, the
     * method returns the mutable empty list made just above.
     */
    public static List<DishesSetDishesReplace> getMenuReplaceDishes(String dsId, String dishesId) {
        String url = "/mobile/bill/replaceDishesContent";
        Map map = new WeakHashMap();
        map.put("dsId", dsId);
        map.put("dsDishesId", dishesId);
        List<DishesSetDishesReplace> dsds = new ArrayList<DishesSetDishesReplace>();
        ResponseEntity<DishesSetDishesReplace[]> re = get(url, DishesSetDishesReplace[].class, map);
        if (null != re) {
            return Arrays.asList(re.getBody());
        } else {
            return dsds;
        }
    }

    /**
     * The raw reply text is returned without any parsing, so callers must read the status format
     * themselves.
     */
    public static String getBillStatus(String billId) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/getBillStatus?billId=" + billId;
        String resultText = CommunicationUtil.get(url);
        return resultText;
    }
}
