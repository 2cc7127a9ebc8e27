/*
 * Wraps the server's table, bill, self-order and call endpoints as static calls built on the
 * inherited get, post, postEntity and parseObjectToT helpers. Queries pass a map of search_
 * filters. Most of them unwrap a MobileRspResult: they check its status code and convert its
 * object payload into typed arrays. Command methods post an entity or form. They return the
 * server's MobileRspResult, or a locally built ERROR result when no response entity comes back.
 * getOrderDish and callService skip those helpers: they call CommunicationUtil directly with a
 * full URL from Constants.BASE_SERVIER_URL.
 */
package com.velvoza.core.service;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.common.Constants;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.enums.TrueFalseEnum;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.core.vo.DinerBill;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DwzAjaxDone;
import com.velvoza.core.vo.Employee;
import com.velvoza.core.vo.MessageVO;
import com.velvoza.core.vo.MobileRspResult;
import com.velvoza.core.vo.Payment;
import com.velvoza.core.vo.SelfOrder;
import com.velvoza.core.vo.Table;
import com.velvoza.core.vo.TableArea;
import com.velvoza.core.vo.TableOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 类名: TableService <br/>
 * 功能: 开台设置餐台<br/>
 *
 */
public class TableService extends BaseService {
    /**
     * 功能： 得到餐台列表 <br/>
     *
     * @return 餐台列表
     */
    public static List<Table> getRestTableList(Map<String, Object> map) {
        // Map keys such as search_EQ_tabId are passed to get as query filters. On a success
        // status, the object payload is converted to Table[]. Without a response, or on any other
        // status, a new empty ArrayList is returned instead.
        ResponseEntity<MobileRspResult> re = get("mobile/table/list", MobileRspResult.class, map);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
                // to or remove from it, unlike the empty ArrayList fallback.
                return Arrays.asList(parseObjectToT(result.getObject(), Table[].class));
            }
        }
        return new ArrayList<Table>();
    }

    public static List<Table> getAllTables() {
        // An empty map sends no filter, so the list holds every table the server returns.
        return getRestTableList(new WeakHashMap<String, Object>());
    }

    public static List<Table> getTableById(String id) {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        // The result is still a list, empty when no table matches or the request fails.
        map.put("search_EQ_tabId", id);
        return getRestTableList(map);
    }

    public static List<Table> getFreeTable() {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        // The dinnerStatus value is passed unchanged as an equality filter.
        map.put("search_EQ_dinnerStatus", 1);
        return getRestTableList(map);
    }

    public static List<Table> getInUsedTable(String currId) {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("search_EQ_dinnerStatus", 2);
        // The NEQ filter drops currId from the matches, so the calling table never appears in its
        // own list.
        map.put("search_NEQ_tabId", currId);
        return getRestTableList(map);
    }

    /**
     * 功能： 加载餐台订单列表<br/>
     *
     * @param params
     * @return 餐台订单列表
     */
    public static List<TableOrder> getTableOrderList(Map<String, ?> params) {
        // This body is a bare TableOrder array rather than a MobileRspResult. Without a response
        // the method returns null, not an empty list, so callers must check for null.
        ResponseEntity<TableOrder[]> re = get("mobile/bill/" + "getTableOrderList", TableOrder[].class, params);
        if (re != null) {
            TableOrder[] entities = re.getBody();
            return Arrays.asList(entities);
        }
        return null;
    }

    /**
     * 功能： 开台<br/>
     *
     * @param o 账单
     * @param softType
     * @return 开台结果
     */
    public static MobileRspResult openTable(DinerBill o, String softType) {
        // The caller's DinerBill is modified in place: its bill time is gone after this call
        // whatever the outcome.
        o.setBillTime(null);
        // softType is concatenated into the URL as a query parameter without encoding.
        ResponseEntity<MobileRspResult> re = postEntity("mobile/table/openTable?softType=" + softType,
            o.getClass(), o, MobileRspResult.class);
        if (re != null) {
            return re.getBody();
        }
        // Without a response entity, a local ERROR result with the message 失败 stands in, so
        // callers always read a status code the same way.
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }

    /**
     * 更新开台信息
     */
    public static MobileRspResult openTableUpdate(Object o) {
        // o.getClass() supplies the request type, so o must not be null.
        ResponseEntity<MobileRspResult> re = postEntity("mobile/table/openTableUpdate", o.getClass(), o,
            MobileRspResult.class);
        if (re != null) {
            return re.getBody();
        }
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }

    /**
     * 功能： 获取销售人员信息 <br/>
     *
     * @return 销售人员列表
     */
    public static List<Employee> getSalesMan() {
        // A null parameter map sends the request with no filters.
        ResponseEntity<MobileRspResult> re = BaseService.get("mobile/table/getSalesMan", MobileRspResult.class, null);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                Employee[] tb = parseObjectToT(result.getObject(), Employee[].class);
                // parseObjectToT can yield null, which becomes an empty list here rather than
                // reaching Arrays.asList.
                if (tb == null) {
                    return new ArrayList<Employee>();
                }
                return Arrays.asList(tb);
            }
        }
        return new ArrayList<Employee>();
    }

    /**
     * *transmit* 转台的接口
     *
     * @param o
     * @return 转台结果
     */
    public static MobileRspResult transmitTable(Object o) {
        ResponseEntity<MobileRspResult> re = BaseService.postEntity("mobile/table/transmitTable", o.getClass(), o,
            MobileRspResult.class);
        if (re != null) {
            return re.getBody();
        }
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }

    /**
     * 并台的接口
     *
     * @param o
     * @return 并台结果
     */
    public static MobileRspResult combineTable(Object o) {
        ResponseEntity<MobileRspResult> re = BaseService.postEntity("mobile/table/combineTable", o.getClass(), o,
            MobileRspResult.class);
        if (re != null) {
            return re.getBody();
        }
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }

    /**
     * 清台的接口
     *
     * @param id
     * @return 清台结果
     */
    public static MobileRspResult cleanTable(String id) {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
        map.add("id", id);
        // The id goes both into the form body and into the URL query string.
        ResponseEntity<MobileRspResult> re = BaseService.post("mobile/table/cleanTable?id=" + id, map,
            MobileRspResult.class);
        if (re != null) {
            return re.getBody();
        }
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }

    public static String[] openSelfTable(String tabNo, String num) {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
        map.add("tabNo", tabNo);
        map.add("id", num);
        System.out.println("tabNo:" + tabNo);
        // The body is a plain String array. The fallback is a one-element array holding the ERROR
        // code, so index 0 can be read on every path.
        ResponseEntity<String[]> re = post("mobile/table/handleSelfTable", map, String[].class);
        if (re != null && re.getBody() != null) {
            return re.getBody();
        }
        return new String[] { StatusCodeEnum.ERROR.getCode() };
    }

    public static boolean handleSelfCall(String tabNo, String type, String num) {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
        map.add("tabNo", tabNo);
        map.add("callType", type);
        map.add("id", num);
        ResponseEntity<Boolean> re = post("mobile/table/handleSelfCall", map, Boolean.class);
        // The result is true only when a response exists and its body is Boolean.TRUE. A missing
        // response or a null or false body gives false.
        return re != null && Boolean.TRUE.equals(re.getBody());
    }

    /**
     * 自助点菜查询菜品
     *
     * @param params
     * @return
     */
    public static SelfOrder getOrderDish(Map<String, ?> params) {
        ObjectMapper objectMapper = new ObjectMapper();
        // Builds "?k1=v1&k2=v2&" with a trailing ampersand and values not URL-encoded. For
        // example, {page=1} becomes "?page=1&", and null params leave just "?".
        String url = "?";
        if (params != null) {
            for (String key : params.keySet()) {
                url += key + "=" + params.get(key) + "&";
            }
        }

        String source = CommunicationUtil.get(Constants.BASE_SERVIER_URL + "self/getDishList" + url);
        SelfOrder so = null;
        try {
            so = objectMapper.readValue(source, SelfOrder.class);
            // dishesStr holds a JSON array as a string inside the outer JSON. It is parsed a
            // second time into Dish[], and the items are copied into an ArrayList set as dishes.
            if (so.getDishesStr() != null && !so.getDishesStr().isEmpty()) {
                Dish[] dishes = objectMapper.readValue(so.getDishesStr(), Dish[].class);
                ArrayList<Dish> di = new ArrayList<Dish>();
                for (Dish d : dishes) {
                    di.add(d);
                }
                so.setDishes(di);
            }

        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return so;
    }

    /**
     * 功能： 获得在线呼叫历史 <br/>
     *
     * @return
     */
    public static List<MessageVO> getServiceHistory() {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        // RESTAURANT_ID is the global that UserService.initCurrentUser sets after login. Before
        // that, this filter carries whatever value the constant has.
        map.put("search_EQ_restId", Constants.RESTAURANT_ID);
        map.put("search_EQ_mesType", 0);
        map.put("search_EQ_status", 1);
        ResponseEntity<MessageVO[]> re = BaseService.get("self/getSelfCallList", MessageVO[].class, map);
        if (re != null) {
            MessageVO[] entity = re.getBody();
            return Arrays.asList(entity);
        }
        return null;
    }

    /**
     * 功能： 获得服务响应历史 <br/>
     *
     * @return
     */
    public static List<MessageVO> getCallHistory() {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("search_EQ_restId", Constants.RESTAURANT_ID);
        // Uses NEQ on mesType 0, so it selects exactly the messages getServiceHistory leaves out,
        // sorted newest update first.
        map.put("search_NEQ_mesType", 0);
        map.put("search_EQ_status", 1);
        map.put("sortType", "updateTime_desc");
        ResponseEntity<MessageVO[]> re = BaseService.get("self/getSelfCallList", MessageVO[].class, map);
        if (re != null) {
            MessageVO[] entity = re.getBody();
            return Arrays.asList(entity);
        }
        return null;
    }

    public static DwzAjaxDone checkBillDishInStock(String id, String tabNo) {
        MultiValueMap<String, Object> map = new LinkedMultiValueMap<String, Object>();
        map.add("tabNo", id);
        ResponseEntity<DwzAjaxDone> re = post("mobile/table/checkBillDishInStock/" + tabNo, map, DwzAjaxDone.class);
        if (re != null) {
            return re.getBody();
        }
        // Without a response, the method returns null rather than a DwzAjaxDone.
        return null;
    }

    /**
     * *getAllTableAreas* 获取所有餐台区域信息
     *
     * @return
     */
    public static List<TableArea> getAllTableAreas() {
        ResponseEntity<MobileRspResult> re = BaseService.get("mobile/table/getAllTableAreas",
            MobileRspResult.class, null);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                // This follows the same unwrap pattern as getSalesMan: a null conversion or a
                // failed request ends in the empty list below.
                TableArea[] tb = parseObjectToT(result.getObject(), TableArea[].class);
                if (tb != null) {
                    return Arrays.asList(tb);
                }
            }
        }
        return new ArrayList<TableArea>();
    }

    /**
     * *getAllPaymentTypes* 获取所有支付方式
     *
     * @return
     */
    public static List<Payment> getAllPaymentTypes() {
        ResponseEntity<MobileRspResult> re = BaseService.get("mobile/table/getAllPaymentTypes",
            MobileRspResult.class, null);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                Payment[] tb = parseObjectToT(result.getObject(), Payment[].class);
                if (tb != null) {
                    return Arrays.asList(tb);
                }
            }
        }
        return new ArrayList<Payment>();
    }

    /**
     * 获取餐台的就餐状态
     */
    public static String getDinnerStatus(String tableId) {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("tableId", tableId);
        ResponseEntity<MobileRspResult> re = BaseService.get("mobile/table/getDinnerStatus", MobileRspResult.class,
            map);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                // String.valueOf turns a null payload into the text "null". A failed request
                // instead returns the empty string below.
                return String.valueOf(result.getObject());
            }
        }
        return "";
    }

    /**
     * 功能： 呼叫服务 <br/>
     *
     * @param tabNO
     * @param type
     * @param content
     * @return
     */
    public static String callService(String tabNO, String type, String content) {
        Map<Object, Object> params = new WeakHashMap<Object, Object>();
        params.put("tabNO", tabNO);
        params.put("type", type);
        params.put("content", content);
        // The post goes through CommunicationUtil rather than BaseService. The raw response text
        // is returned, and a null response is replaced by the ERROR code string.
        String result = CommunicationUtil.post(Constants.BASE_SERVIER_URL + "mobile/table/open/callwaiterByMenu", params);
        if (result != null) {
            return result;
        } else {
            return StatusCodeEnum.ERROR.getCode();
        }
    }

    /**
     * *getDinerBillPayment* 根据账单获取支付情况
     *
     * @param billId 账单id
     * @return
     */
    public static Boolean getDinerBillPayment(String billId) {
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("billId", billId);
        ResponseEntity<MobileRspResult> re = BaseService.get("mobile/table/getDinerBillPayment", MobileRspResult.class,
            map);
        MobileRspResult result = null;
        if (re != null) {
            result = re.getBody();
            if (result.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                // Uses equals against TRUE's code, so a payload of any other value or type, like
                // every failed request, yields false.
                if (TrueFalseEnum.TRUE.getCode().equals(result.getObject())) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
