/*
 * Keeps the device's dish, menu-dish and dish-category tables in step with the server, and sends
 * dish orders and price queries. The sync methods fetch a MobileRspResult through the inherited
 * get helper and check its status code against SUCCESS. They convert the payload with
 * parseObjectToT and rewrite a local DAO table. buildSearchCode turns a dish code into keypad
 * digits through codeMap, and findDishesByCode marks where a digit key occurs in the search codes
 * of dishes found locally. Order calls either post and return the parsed result, or return the raw
 * response text.
 */
package com.velvoza.core.service;

import android.content.Context;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.common.Constants;
import com.velvoza.core.enums.DishesTypeEnum;
import com.velvoza.core.enums.StatusCodeEnum;
import com.velvoza.core.repository.DishCategoryDAO;
import com.velvoza.core.repository.DishDao;
import com.velvoza.core.repository.MenuDishCategoryDAO;
import com.velvoza.core.repository.MenuDishDao;
import com.velvoza.core.utils.CommunicationUtil;
import com.velvoza.core.utils.SharedPreferencesUtils;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesCategory;
import com.velvoza.core.vo.MobileRspResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.springframework.http.ResponseEntity;

public class DishService extends BaseService {
    /**
     * Returns 1 only when the server answered SUCCESS and the dish table, after initInsert, holds
     * exactly as many rows as were received. A null response, another status or a count mismatch
     * gives 0. Locking on the passed Context serialises syncs that share that same object.
     */
    public static int synchronizeDish(Context context) {
        synchronized (context) {
            String urlSuffix = "mobile/bill/getalldish";//获得所有的菜品
            DishDao dishDao = DishDao.getInstance(context);
            List<Dish> dishs = new ArrayList<Dish>();
            ResponseEntity<MobileRspResult> result  = get(urlSuffix,MobileRspResult.class,null);
            if(result!=null) {
                MobileRspResult rspResult = result.getBody();
                if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                    dishs = Arrays.asList(parseObjectToT(rspResult.getObject(),Dish[].class));
                    //更新菜品数据库
                    dishDao.initInsert(dishs);
                    if (dishs != null && dishDao.getCount() == dishs.size()) {
                        return 1;
                    }
                }
            }
            return 0;
        }
    }
     /**
      * Fetches the dishes as raw JSON from the base URL, limited by onlyShownInRest=1, and returns
      * them. On any parse or I/O failure it prints the trace and returns null, and the menu dish
      * table is left untouched.
      */
     public static  List<Dish> synchronizeMenuDish(Context context) {
        List<Dish> dishs = null;//请求或解析失败时返回null
         ObjectMapper objMapper = new ObjectMapper();
        synchronized (context) {
            //更新菜单菜品数据
            MenuDishDao menuDishDao = MenuDishDao.getInstance(context);
            //向服务器请求所有菜品
            String url = Constants.BASE_SERVIER_URL + "mobile/dishe/getAllDishes?onlyShownInRest=1";
            String res = CommunicationUtil.get(url);
            try {
                dishs = Arrays.asList(objMapper.readValue( res, Dish[].class));
                // Clearing comes after readValue, so a failed download or parse never empties the
                // table.
                menuDishDao.clearDish();//取到菜品后再将所有菜品清空
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return dishs;
        }
    }
    /**
     * Clears the whole menu dish category table, then buildInsert adds the fresh list and the
     * server's own result is returned. A null response or a non-SUCCESS status leaves the table as
     * it was. It then yields CONNECT_ERROR, with the category failure text appended to its
     * description.
     */
    public static MobileRspResult synchronizeMenuDishCategary(Context context) {
        List<DishesCategory> dishes = null;
        String urlSuffix = "mobile/dishe/getAllDisheCategorys";
        ResponseEntity<MobileRspResult> result  = get(urlSuffix,MobileRspResult.class,null);
        if(result!=null) {
            MobileRspResult rspResult =  result.getBody();
            if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                    dishes =Arrays.asList(parseObjectToT(rspResult.getObject(),DishesCategory[].class));
                MenuDishCategoryDAO menuDishCategoryDAO = MenuDishCategoryDAO
                        .getInstance(context);
                //先将所有的菜品种类清空
                menuDishCategoryDAO.clearDishCategory();
                menuDishCategoryDAO.buildInsert(dishes);

                 return rspResult;
            }
        }
        return new MobileRspResult(StatusCodeEnum.CONNECT_ERROR.getCode(), StatusCodeEnum.CONNECT_ERROR.getDesc()+"获取菜类失败", null);

    }

    /**
     * Same request as synchronizeMenuDishCategary, but the categories go to the DishCategoryDAO
     * table through initInsert, with no explicit clear first. Failure handling and return values
     * are the same.
     */
    public static MobileRspResult synchronizeDishCategary(Context context) {
        List<DishesCategory> dishes = null;
        String urlSuffix = "mobile/dishe/getAllDisheCategorys";
        ResponseEntity<MobileRspResult> result  = get(urlSuffix,MobileRspResult.class,null);
        if(result!=null) {
            MobileRspResult rspResult =  result.getBody();
            if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                dishes =Arrays.asList(parseObjectToT(rspResult.getObject(),DishesCategory[].class));
                DishCategoryDAO dishCategoryDAO = DishCategoryDAO
                        .getInstance(context);
                dishCategoryDAO.initInsert(dishes);

                return rspResult;
            }
        }
        return new MobileRspResult(StatusCodeEnum.CONNECT_ERROR.getCode(), StatusCodeEnum.CONNECT_ERROR.getDesc()+"获取菜类失败", null);

    }

    /**
     * Returns true only when the reply map has isUpdateDish equal to "1". In that case the
     * server's new clientLastUpdateTimeStr is saved for the next call. Until one is saved, the
     * default is the epoch-millis string of 1970-01-01 00:00:00 in the device's time zone: "0"
     * under UTC, "-28800000" under UTC+8.
     */
    public static boolean isUpdateDish(Context context) {
        String url = "mobile/dishe/checkDishChange";
        String clientLastUpdateTimeStr = (String) SharedPreferencesUtils
                .getParam(context, "clientLastUpdateTimeStr",
                        String.valueOf(toDate("1970-01-01 00:00:00").getTime()));
        url += "?clientLastUpdateTimeStr=" + clientLastUpdateTimeStr;
        ResponseEntity<MobileRspResult> responseEntity = postUrl(url, MobileRspResult.class);
        if(responseEntity!=null) {
            MobileRspResult rspResult =  responseEntity.getBody();
            if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                Map<String, String> map = parseObjectToT(rspResult.getObject(), HashMap.class);
                rspResult.setMap(map);
                String isUpdateDish = map.get("isUpdateDish");
                String clientLastUpdateTimeStrNew = map.get("clientLastUpdateTimeStr");
                // Any other flag value, including a missing key, returns false and keeps the old
                // timestamp.
                if ("1".equals(isUpdateDish)) {
                    SharedPreferencesUtils.setParam(context,
                            "clientLastUpdateTimeStr", clientLastUpdateTimeStrNew);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Trims the source and parses it as "yyyy-MM-dd HH:mm:ss" with a new SimpleDateFormat on each
     * call. An unparseable string prints the error and returns null.
     */
    public static Date toDate(String source) {
        source = source.trim();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Posts an add-dish request for a bill. On SUCCESS the payload is copied into the result's
     * map, so callers read it as string pairs. A non-SUCCESS body is returned unchanged, and a
     * missing response becomes an ERROR result.
     */
    public static MobileRspResult orderDish(String billId, String dishId, String unitNum, String isJudgeRm) {
        String urlSuffix = "mobile/bill/jiacai?billId="
                + billId + "&dishId=" + dishId + "&unitNum=" + unitNum
                + "&isJudgeRm=" + isJudgeRm;
        ResponseEntity<MobileRspResult> responseEntity= postUrl(urlSuffix,MobileRspResult.class);
        if(responseEntity!=null) {
            MobileRspResult rspResult = responseEntity.getBody();
            if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
                Map<String, String> map = parseObjectToT(rspResult.getObject(), HashMap.class);
                rspResult.setMap(map);
                return rspResult;
            }
            return responseEntity.getBody();
        }
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }
    /**
     * Same endpoint, with the ruling-price flag and price appended, but sent as a plain GET from
     * the base URL; the response text is returned unparsed.
     */
    public static String orderDish(String billId, String dishId, String unitNum, String isJudgeRm,String isRulingPrice,String rulingPrice) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/jiacai?billId="
                + billId + "&dishId=" + dishId + "&unitNum=" + unitNum
                + "&isJudgeRm=" + isJudgeRm+"&isRulingPrice="+isRulingPrice+"&rulingPrice="+rulingPrice;
        String res = CommunicationUtil.get(url);
        return res;
    }

    /**
     * Set-meal form of the raw-string order call, sent with no set contents description.
     */
    public static String orderDishSet(String billId, String dishId, String unitNum, String isJudgeRm) {
        String url = Constants.BASE_SERVIER_URL + "mobile/bill/jiacaiSet?billId="
                + billId + "&dishId=" + dishId + "&unitNum=" + unitNum
               + "&isJudgeRm=" + isJudgeRm;
        String res = CommunicationUtil.get(url);
        return res;
    }

    /**
     * 套点菜
     * @param billId
     * @param dishId
     * @param unitNum
     * @param dsDishesDesc
     * @param rand
     * @return
     */
    public static MobileRspResult orderDishSet(String billId, String dishId, String unitNum, String dsDishesDesc, String rand) {
        // rand is sent under the isJudgeRm query name, and dsDishesDesc is appended as given.
        // Result handling matches the four-argument orderDish that returns MobileRspResult.
        String urlSuffix = "mobile/bill/jiacaiSet?billId="
                + billId + "&dishId=" + dishId + "&unitNum=" + unitNum
                + "&dsDishesDesc=" + dsDishesDesc + "&isJudgeRm=" + rand;
        ResponseEntity<MobileRspResult> responseEntity = postUrl(urlSuffix,MobileRspResult.class);
        if(responseEntity!=null) {
            MobileRspResult rspResult =  responseEntity.getBody();
            if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())) {
            Map<String, String> map = parseObjectToT(rspResult.getObject(), HashMap.class);
            rspResult.setMap(map);
            return rspResult;
            }
            return responseEntity.getBody();
        }
        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "失败", "");
    }
    /**
     * Each letter maps to the phone-keypad digit that carries it (A-C to 2, P-S to 7, W-Z to 9),
     * and each digit maps to itself. The static block fills the table once, and every
     * buildSearchCode call shares it.
     */
    public static Map codeMap = new HashMap();
    static {
        codeMap.put("A", "2");
        codeMap.put("B", "2");
        codeMap.put("C", "2");
        codeMap.put("D", "3");
        codeMap.put("E", "3");
        codeMap.put("F", "3");
        codeMap.put("G", "4");
        codeMap.put("H", "4");
        codeMap.put("I", "4");
        codeMap.put("J", "5");
        codeMap.put("K", "5");
        codeMap.put("L", "5");
        codeMap.put("M", "6");
        codeMap.put("N", "6");
        codeMap.put("O", "6");
        codeMap.put("P", "7");
        codeMap.put("Q", "7");
        codeMap.put("R", "7");
        codeMap.put("S", "7");
        codeMap.put("T", "8");
        codeMap.put("U", "8");
        codeMap.put("V", "8");
        codeMap.put("W", "9");
        codeMap.put("X", "9");
        codeMap.put("Y", "9");
        codeMap.put("Z", "9");
        codeMap.put("0", "0");
        codeMap.put("1", "1");
        codeMap.put("2", "2");
        codeMap.put("3", "3");
        codeMap.put("4", "4");
        codeMap.put("5", "5");
        codeMap.put("6", "6");
        codeMap.put("7", "7");
        codeMap.put("8", "8");
        codeMap.put("9", "9");
    }

    /**
     * 生成菜品搜索码，将菜品编码的每个字符按电话键盘映射为数字
     *
     * @param dish
     * @return 搜索码
     */
    public static Dish buildSearchCode(Dish dish) {
        StringBuffer serchCodeStr = new StringBuffer();

        // 生成搜索码
        char[] codes = dish.getDishesCode().toCharArray();
        for (int i = 0; i < codes.length; i++) {
            // Each character is upper-cased before lookup, so "ab3" gives "223". A character with
            // no entry, such as a space, makes get return null, and append then writes the text
            // "null".
            String charCode = String.valueOf(codes[i]).toUpperCase();
            serchCodeStr.append(codeMap.get(charCode));
        }

        // The dish is changed in place and the same instance is returned.
        dish.setSearchCode(serchCodeStr.toString());
        return dish;
    }
    /**
     * For each local hit whose search code contains the key, every non-overlapping match is stored
     * as an inclusive "start;end" pair in the highlight list. A null or empty key returns null. A
     * database exception returns an empty list.
     */
    public static List<Dish> findDishesByCode(Context context, String searchKey){
        DishDao dishDao = DishDao.getInstance(context);
        List<Dish> dishList = null;
        if (searchKey != null && !searchKey.equals("")) {
            try {
                // 搜索本地数据库
                dishList = dishDao.searchBySearchCodes(searchKey);
            } catch (Exception e) {
                e.printStackTrace();
                return new ArrayList<Dish>();
            }

            // 本地缓存有对应的菜品信息
            if (dishList != null && dishList.size() > 0) {
                // 对每个搜索后的结果计算匹配的位置
                for (Dish dish : dishList) {

                    String dishSearchCode = dish.getSearchCode();
                    if (dishSearchCode.indexOf(searchKey) != -1) {
                        List<String> positionList = new ArrayList<String>();
                        int currentIndex = 0;
                        // For code "6973699669" and key "69", the loop records "0;1" and cuts the
                        // code to "73699669" with currentIndex 2. It then finds the key at 2 and
                        // records "4;5". Next it cuts to "9669" with currentIndex 6 and records
                        // "8;9", and the empty rest ends the loop. currentIndex counts the
                        // characters cut off, which maps positions back to the full code.
                        while (dishSearchCode.indexOf(searchKey) != -1) {
                            // 获取匹配的首位置和尾位置
                            positionList.add((dishSearchCode.indexOf(searchKey) + currentIndex)
                                    + ";"
                                    + (dishSearchCode.indexOf(searchKey)
                                    + searchKey.length() + currentIndex - 1));
                            // 获取本次循环的最后匹配位置
                            currentIndex += dishSearchCode.indexOf(searchKey)
                                    + searchKey.length();
                            // 将已经匹配的内容替换为空，例如搜索数字为6973的菜品为 6973699669 69  把6973消耗掉
                            dishSearchCode = dishSearchCode
                                    .substring(
                                            dishSearchCode.indexOf(searchKey)
                                                    + searchKey.length(),
                                            dishSearchCode.length());
                        }
                        // 设置搜索码位置列表
                        dish.setHighlightCode(positionList);
                    }
                }
            }
        }
        return dishList;
    }

    /**
     * 获取菜品估计值
     *
     * @param disheId 菜品id
     * @param isSet 是否为套餐
     * @return 服务器返回的数值, 请求失败时返回 -3
     */
    public static Float getDishEstimate(String disheId, String isSet) {
        // A null response entity yields -3, while a null body is returned as null.
        Map<String, Object> params = new WeakHashMap<String, Object>();
        params.put("id", disheId);
        params.put("isSet", isSet);

        ResponseEntity<Float> responseEntity = get("mobile/bill/getDishEstimate", Float.class,params);
        if (responseEntity != null) {
            return responseEntity.getBody();
        }

        return -3.0F;

    }

    /**
     * 判断是否为特价/时价
     * @param dishId
     * @param isSet 是否为套餐 true套餐 false非套餐
     * @param currentTime
     * @return
     */
    public static  BigDecimal judgePrice(String dishId, String isSet, String currentTime) {
        // An isSet other than "true" or "false" sends no dishesType.
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("disheId", dishId);
        if (isSet.equals("false")) {
            map.put("dishesType", DishesTypeEnum.DISHES.getCode());
        } else if (isSet.equals("true")) {
            map.put("dishesType", DishesTypeEnum.DISHES_SET.getCode());
        }
        map.put("creatTimeStr", currentTime);
        ResponseEntity<MobileRspResult>  responseEntity = get("mobile/dishe/judgeSpecialPrice", MobileRspResult.class, map);
        if(responseEntity!=null){
            MobileRspResult rspResult = responseEntity.getBody();
            // The payload is read as a Double and turned into a BigDecimal through valueOf, so
            // 12.5 stays 12.5. A failure status, an empty payload or no response returns null.
            if(rspResult.getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())&&rspResult.getObject()!=null) {
                BigDecimal specialPrice =  BigDecimal.valueOf(((Double) rspResult.getObject()).doubleValue());
                return specialPrice;
            }
        }
        return null;
    }
    /**
     * Reports only success or failure, each with a fixed message. The server's own message and
     * payload are not passed on, and a null body counts as failure.
     */
    public static MobileRspResult updateRulingPrice(String dishId, BigDecimal rulingPridce){
        Map<String, Object> map = new WeakHashMap<String, Object>();
        map.put("dishId", dishId);
        map.put("rulingPrice", rulingPridce);
        String urlSuffix = "mobile/dishe/updateRulingPrice";
        ResponseEntity<MobileRspResult>  responseEntity = get(urlSuffix, MobileRspResult.class, map);
        if(responseEntity!=null&&responseEntity.getBody()!=null
                &&responseEntity.getBody().getStatusCode().equals(StatusCodeEnum.SUCCESS.getCode())){
             return new MobileRspResult(StatusCodeEnum.SUCCESS.getCode(), "更改时价价格成功", null);

    }

        return new MobileRspResult(StatusCodeEnum.ERROR.getCode(), "更改时价价格失败", null);
    }
}
