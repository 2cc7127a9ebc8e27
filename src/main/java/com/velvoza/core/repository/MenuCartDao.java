/*
 * Keeps the local dish cart in the SQLite table menu_cart, with one row per dish added and rows
 * addressed either by the autoincrement _id or by the dish id column. insert turns a Dish into a
 * row, storing prices as text and the set dishes and pictures as JSON strings. getCursorDishes
 * rebuilds Dish objects from those rows, and the other methods read or patch single columns such
 * as ordersalenum, dishesStatus, rulingPrice and dinerBillDisheId. Every public method opens the
 * database through MenuDBHelper, runs its statement and calls closeDatabase before returning; new
 * methods should keep that pairing. dishesStatus is '0' on insert; the count and existence queries
 * treat '0', '1' and '2' differently.
 */
package com.velvoza.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.utils.DishUtil;
import com.velvoza.core.utils.MenuDBHelper;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesSetDishes;
import com.velvoza.core.vo.DishesSetDishesReplace;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库管理
 *
 */
public class MenuCartDao {
    /**
     * Used by most queries, but insert writes to the table name its caller passes, and several
     * queries name menu_cart directly, so renaming the table means changing all of these.
     */
    private String TABLE_NAME = "menu_cart";

    private MenuDBHelper dbHelper;
    /**
     * Reassigned at the start of every method and only used within that call, so it holds no state
     * from one call to the next.
     */
    private SQLiteDatabase db;
    /**
     * Holds the instance created by the first getInstance call; later calls ignore their context.
     */
    private static MenuCartDao instance;

    public MenuCartDao(Context context) {
        dbHelper = MenuDBHelper.getInstance(context);
    }

    /**
     * 单例模式
     *
     * @param context
     * @return
     */
    public synchronized static MenuCartDao getInstance(Context context) {
        // The method is synchronized, so two threads calling it at the same time still get one
        // shared instance.
        if (instance == null) {
            instance = new MenuCartDao(context);
        }
        return instance;
    }

    /**
     * 添加到菜单
     *
     * @param dish
     * @param dishUtil
     * @param TableName 要插入的表名
     */

    public void insert(Dish dish, DishUtil dishUtil, String TableName, Context context) {
        // The row's _id is not set here; SQLite assigns it, and the update, delete and status
        // methods later address the row by that value.
        db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", dish.getDishesId());
        values.put("categoryId", dish.getCategoryId());
        // The price is stored as text, built with + "", so getCursorDishes reads it back with new
        // BigDecimal.
        values.put("price", dish.getPrice() + "");
        values.put("name", dish.getDishesName());
        values.put("dishescode", dish.getDishesCode());
        values.put("salenum", dish.getSaleNum());
        values.put("unitname", dish.getUnitName());
        values.put("isset", dish.getIsSet());
        values.put("isRecommend", dish.getIsRecommend());
        values.put("recommendDesc", dish.getRecommendDesc());
        values.put("isSpecialty", dish.getIsSpecialty());
        values.put("specialtyDesc", dish.getSpecialtyDesc());
        // A null member or special price becomes the text "null" here, which is why
        // getCursorDishes compares against the string "null" before parsing.
        values.put("memberPrice", dish.getMemberPrice() + "");
        values.put("specialPrice", dish.getSpecialPrice() + "");
        // DishUtil writes these as JSON text; getCursorDishes expects the picture array to hold
        // objects with picUrl and each set dish to carry its replacements as a JSON string.
        values.put("dsDishes", dishUtil.dsDishes2JsonStr(dish.getDsDishes()));
        values.put("url", dishUtil.pics2JsonStr(dish.getDisImgs()));
        values.put("dishesTasteStr", dish.getDishesTasteStr());
        values.put("pungentLevel", dish.getPungentLevel());
        values.put("isStopSell", dish.getIsStopSell());
        values.put("isRulingPrice", dish.getIsRulingPrice());
        // rulingPrice is only filled when isRulingPrice is exactly "1", and then it copies the
        // list price; otherwise the column is left empty until updaterulingPrice sets it.
        if (dish.getIsRulingPrice() != null) {
            if (dish.getIsRulingPrice().equals("1")) {
                values.put("rulingPrice", dish.getPrice() + "");
            }
        }
        values.put("dishesStyleStr", dish.getDishesStyleStr());
        values.put("dishesMaterialStr", dish.getDishesMaterialStr());
        values.put("estimate", dish.getEstimate());
        values.put("ordersalenum", Float.valueOf(dish.getOrdersalenum()));
        // New rows always start with status '0', so they count as not yet ordered in
        // isExistunOrderedDish and in getAll("unorder").
        values.put("dishesStatus", "0");
        values.put("ladu_value", 0);
        if (dbHelper == null) {
            dbHelper = MenuDBHelper.getInstance(context);
        }
        db.insert(TableName, null, values);
        dbHelper.closeDatabase();


    }

    /**
     * 获得所有ids
     *
     * @return
     */
    public ArrayList<String> getOrderedIds() {
        // Returns the dish id of every row in table order, with duplicates if a dish was added
        // more than once; any exception is swallowed and the ids read so far are returned.
        ArrayList<String> idList = new ArrayList<String>();
        try {
            db = dbHelper.openDatabase();
            String sql = "select id from " + TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                idList.add(id);
            }
            cursor.close();
            dbHelper.closeDatabase();
        } catch (Exception e) {
        }

        return idList;
    }

    /***
     * 查询表的所有数据
     *
     * @return
     */
    public List<Dish> getAll(String opration) {
        // Only "all" and "unorder" are handled, so callers must pass one of these two values;
        // "unorder" keeps rows whose dishesStatus is '0'.
        List<Dish> dishList = new ArrayList<Dish>();
        Cursor cursor = null;
        db = dbHelper.openDatabase();
        if (opration.equals("all")) {
            String sql = "select * from " + TABLE_NAME;
            cursor = db.rawQuery(sql, null);
            dishList = getCursorDishes(cursor);
        }
        if (opration.equals("unorder")) {
            String sql = "select * from " + TABLE_NAME + " where dishesStatus='0'";
            cursor = db.rawQuery(sql, null);
            dishList = getCursorDishes(cursor);
        }
        cursor.close();
        dbHelper.closeDatabase();
        return dishList;
    }

    /**
     * 查询有效已点菜数量，dishesStatus 为 2 的不计数
     *
     * @return
     */

    public int getEffectiveCount() {
        // Adds up the ordered quantities rather than counting rows: rows with counts 2 and 3 and a
        // third row with status '2' and count 4 give 5.
        db = dbHelper.openDatabase();
        String sql = "select * from menu_cart where dishesStatus!='2'";
        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count += cursor.getInt(cursor.getColumnIndex("ordersalenum"));
        }
        cursor.close();
        dbHelper.closeDatabase();
        return count;
    }
    /**
     * 查询表的数据条数
     *
     * @return
     */

    public String getCount() {
        // Counts every row, status '2' included, and returns the number as a string; for the sum
        // of quantities use getEffectiveCount.
        db = dbHelper.openDatabase();
        String sql = "select * from menu_cart";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        dbHelper.closeDatabase();
        return String.valueOf(count);
    }


    /**
     * Matches on the row id _id, not the dish id, so only the one cart line is changed even if the
     * same dish appears in several rows.
     */
    public void update(String rowId, String tasteIdArray, String tasteNameArray, String avoidfoodIdArray, String avoidfoodNameArray,
                       int laduValue, String billnotes) {
        db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        String sql = "_id =?";
        String[] args = {rowId};
        values.put("tasteIdArray", tasteIdArray);
        values.put("tasteNameArray", tasteNameArray);
        values.put("avoidfoodIdArray", avoidfoodIdArray);
        values.put("avoidfoodNameArray", avoidfoodNameArray);
        values.put("ladu_value", laduValue);
        values.put("billnotes", billnotes);
        db.update(TABLE_NAME, values, sql, args);
        dbHelper.closeDatabase();
    }

    /***
     * 解析數據库數據cursor ,赋值dish
     * @param cursor
     * @return
     */
    public static List<Dish> getCursorDishes(Cursor cursor) {
        // Reads from the cursor's current position to the end and does not close it; closing stays
        // with the caller, as getAll does.
        List<Dish> dishList = new ArrayList<Dish>();

        while (cursor.moveToNext()) {
            Dish dish = new Dish();
            int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            String dishesId = cursor.getString(cursor.getColumnIndex("id"));
            String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
            // A null or non-numeric price column throws here and stops the whole list; insert
            // always writes a value for it.
            BigDecimal price = new BigDecimal(cursor.getString(cursor.getColumnIndex("price")));
            String dishesName = cursor.getString(cursor.getColumnIndex("name"));
            String dishesCode = cursor.getString(cursor.getColumnIndex("dishescode"));
            // salenum is read as text and parsed as a float, so the column must hold a number.
            float saleNum = Float.valueOf(cursor.getString(cursor.getColumnIndex("salenum")));
            String unitName = cursor.getString(cursor.getColumnIndex("unitname"));
            String isSet = cursor.getString(cursor.getColumnIndex("isset"));
            String isRecommend = cursor.getString(cursor.getColumnIndex("isRecommend"));
            String recommendDesc = cursor.getString(cursor.getColumnIndex("recommendDesc"));
            String isSpecialty = cursor.getString(cursor.getColumnIndex("isSpecialty"));
            String specialtyDesc = cursor.getString(cursor.getColumnIndex("specialtyDesc"));
            String memberPriceStr = cursor.getString(cursor.getColumnIndex("memberPrice"));
            BigDecimal memberPrice = null;
            // The literal "null" comes from insert concatenating a null price; in that case the
            // Dish gets a null member price.
            if (!memberPriceStr.equals("null")) {
                memberPrice = new BigDecimal(memberPriceStr);
            }
            String specialPriceStr = cursor.getString(cursor.getColumnIndex("specialPrice"));
            BigDecimal specialPrice = null;
            if (!specialPriceStr.equals("null")) {
                specialPrice = new BigDecimal(specialPriceStr);
            }
            String url = cursor.getString(cursor.getColumnIndex("url"));
            List<String> picUrls = new ArrayList<String>();
            // If the picture JSON cannot be parsed, the exception is only printed and the Dish
            // keeps the URLs collected before the failure, possibly none.
            try {
                JSONArray jsonArray = new JSONArray(url);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String picUrl = jsonArray.getJSONObject(i).getString("picUrl");
                    picUrls.add(picUrl);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            String dsDishesStr = cursor.getString(cursor.getColumnIndex("dsDishes"));
            List<DishesSetDishes> dsDishes = new ArrayList<DishesSetDishes>();
            // Each set dish entry is read with getString, so a missing key throws JSONException,
            // and the parsing stops with only the entries before it kept.
            try {
                JSONArray jsonArray = new JSONArray(dsDishesStr);
                for (int j = 0; j < jsonArray.length(); j++) {
                    DishesSetDishes dishesSetDishes = new DishesSetDishes();
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    dishesSetDishes.setDsDishesId(jsonObject.getString("dsDishesId"));
                    dishesSetDishes.setMr_dishesId(jsonObject.getString("mr_dishesId"));
                    dishesSetDishes.setMr_dishesName(jsonObject.getString("mr_dishesName"));
                    dishesSetDishes.setMr_dishesCode(jsonObject.getString("mr_dishesCode"));
                    dishesSetDishes.setMr_unitNum(jsonObject.getString("mr_unitNum"));
                    dishesSetDishes.setMr_unitName(jsonObject.getString("mr_unitName"));
                    dishesSetDishes.setDishesId(jsonObject.getString("dishesId"));
                    dishesSetDishes.setDishesName(jsonObject.getString("dishesName"));
                    dishesSetDishes.setDishesCode(jsonObject.getString("dishesCode"));
                    dishesSetDishes.setUnitNum(jsonObject.getString("unitNum"));
                    dishesSetDishes.setUnitName(jsonObject.getString("unitName"));
                    List<DishesSetDishesReplace> replaces = new ArrayList<DishesSetDishesReplace>();
                    // The replacements are stored as a JSON string inside the JSON object and are
                    // parsed a second time with Jackson into an array.
                    String replaceJsonStr = jsonObject.getString("dishesSetDishesReplaces");
                    ObjectMapper mapper = new ObjectMapper();
                    // Arrays.asList returns a fixed-size list, so code that later adds to or
                    // removes from the replacements of this set dish cannot change its size.
                    replaces = Arrays.asList(mapper.readValue(
                            replaceJsonStr, DishesSetDishesReplace[].class));
                    dishesSetDishes.setDishesSetDishesReplaces(replaces);
                    dsDishes.add(dishesSetDishes);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            String dishesTasteStr = cursor.getString(cursor.getColumnIndex("dishesTasteStr"));
            String pungentLevel = cursor.getString(cursor.getColumnIndex("pungentLevel"));
            String isStopSell = cursor.getString(cursor.getColumnIndex("isStopSell"));
            String isRulingPrice = cursor.getString(cursor.getColumnIndex("isRulingPrice"));
            String dishesStyleStr = cursor.getString(cursor.getColumnIndex("dishesStyleStr"));
            String dishesMaterialStr = cursor.getString(cursor.getColumnIndex("dishesMaterialStr"));

            String tasteIdArray = cursor.getString(cursor.getColumnIndex("tasteIdArray"));
            String tasteNameArray = cursor.getString(cursor.getColumnIndex("tasteNameArray"));
            String avoidfoodIdArray = cursor.getString(cursor.getColumnIndex("avoidfoodIdArray"));
            String avoidfoodNameArray = cursor.getString(cursor.getColumnIndex("avoidfoodNameArray"));
            // ladu_value is declared as VARCHAR in the schema, but insert and update write
            // integers into it, so it is read back with getInt.
            int laduValue = cursor.getInt(cursor.getColumnIndex("ladu_value"));
            String billnotes = cursor.getString(cursor.getColumnIndex("billnotes"));
            // Read as an int; updateOrdishesNum stores a float, and only whole numbers keep their
            // value here.
            int ordersalenum = cursor.getInt(cursor.getColumnIndex("ordersalenum"));
            String dishesStatus = cursor.getString(cursor.getColumnIndex("dishesStatus"));
            String dinerBillDisheId = cursor.getString(cursor.getColumnIndex("dinerBillDisheId"));
            String rulingPrice = cursor.getString(cursor.getColumnIndex("rulingPrice"));

            dish.set_id(rowId);
            dish.setDishesId(dishesId);
            dish.setCategoryId(categoryId);
            dish.setPrice(price);
            dish.setDishesName(dishesName);
            dish.setDishesCode(dishesCode);
            dish.setSaleNum(saleNum);
            dish.setUnitName(unitName);
            dish.setIsSet(isSet);
            dish.setIsRecommend(isRecommend);
            dish.setRecommendDesc(recommendDesc);
            dish.setIsSpecialty(isSpecialty);
            dish.setSpecialtyDesc(specialtyDesc);
            dish.setMemberPrice(memberPrice);
            dish.setSpecialPrice(specialPrice);
            dish.setPicUrls(picUrls);
            dish.setDsDishes(dsDishes);
            dish.setDishesTasteStr(dishesTasteStr);
            dish.setPungentLevel(pungentLevel);
            dish.setIsStopSell(isStopSell);
            dish.setIsRulingPrice(isRulingPrice);
            dish.setDishesStyleStr(dishesStyleStr);
            dish.setDishesMaterialStr(dishesMaterialStr);
            dish.setTasteIdArray(tasteIdArray);
            dish.setTasteNameArray(tasteNameArray);
            dish.setAvoidfoodIdArray(avoidfoodIdArray);
            dish.setAvoidfoodNameArray(avoidfoodNameArray);
            dish.setLadu_value(laduValue);
            dish.setBillnotes(billnotes);
            dish.setOrdersalenum(ordersalenum);
            dish.setDishesStatus(dishesStatus);
            dish.setDinerBillDisheId(dinerBillDisheId);
            dish.setRulingPrice(rulingPrice);

            dishList.add(dish);
        }
        return dishList;
    }

    /**
     * 清空表数据
     */
    public void clearOrderDish() {
        // Drops and recreates menu_cart instead of only deleting rows, so the table ends up with
        // exactly the schema below even if it was missing or had other columns.
        try {
            db = dbHelper.openDatabase();
            // Looks for the table in sqlite_master first because drop table would fail if the
            // table did not exist.
            String sql = "SELECT name FROM sqlite_master WHERE type='table' and name='menu_cart'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                db.execSQL("drop table menu_cart");
                // Both branches build the same schema; a change to the columns has to be made in
                // both, and the column names must match those used by insert and getCursorDishes.
                db.execSQL("CREATE TABLE menu_cart(_id INTEGER PRIMARY KEY,id VARCHAR(36),categoryId VARCHAR(36),price INTEGER,name VARCHAR(32)," +
                        "dishescode VARCHAR(64),salenum INTEGER,unitname VARCHAR(32),isset VARCHAR(32),isRecommend VARCHAR(32),recommendDesc VARCHAR(128)," +
                        "isSpecialty VARCHAR(32),specialtyDesc VARCHAR(128),memberPrice VARCHAR(32),specialPrice VARCHAR(32),spiStr VARCHAR(256)," +
                        "url VARCHAR(256),dsDishes VARCHAR(1024),dishesTasteStr VARCHAR(128),pungentLevel VARCHAR(32),isStopSell VARCHAR(32)," +
                        "isRulingPrice VARCHAR(32),dishesStyleStr VARCHAR(64),dishesMaterialStr VARCHAR(64),tasteIdArray VARCHAR(64),tasteNameArray VARCHAR(64)," +
                        "avoidfoodIdArray VARCHAR(64),avoidfoodNameArray VARCHAR(64),ladu_value VARCHAR(32),billnotes VARCHAR(128),estimate INTEGER,ordersalenum INTEGER," +
                        "dishesStatus VARCHAR(18),dinerBillDisheId VARCHAR(36),rulingPrice VARCHAR(36)," + "isDinerDish VARCHAR(4) default ('0')" +
                        ");");
            } else {
                db.execSQL("CREATE TABLE menu_cart(_id INTEGER PRIMARY KEY,id VARCHAR(36),categoryId VARCHAR(36),price INTEGER,name VARCHAR(32)," +
                        "dishescode VARCHAR(64),salenum INTEGER,unitname VARCHAR(32),isset VARCHAR(32),isRecommend VARCHAR(32),recommendDesc VARCHAR(128)," +
                        "isSpecialty VARCHAR(32),specialtyDesc VARCHAR(128),memberPrice VARCHAR(32),specialPrice VARCHAR(32),spiStr VARCHAR(256)," +
                        "url VARCHAR(256),dsDishes VARCHAR(1024),dishesTasteStr VARCHAR(128),pungentLevel VARCHAR(32),isStopSell VARCHAR(32)," +
                        "isRulingPrice VARCHAR(32),dishesStyleStr VARCHAR(64),dishesMaterialStr VARCHAR(64),tasteIdArray VARCHAR(64),tasteNameArray VARCHAR(64)," +
                        "avoidfoodIdArray VARCHAR(64),avoidfoodNameArray VARCHAR(64),ladu_value VARCHAR(32),billnotes VARCHAR(128),estimate INTEGER,ordersalenum INTEGER," +
                        "dishesStatus VARCHAR(18),dinerBillDisheId VARCHAR(36),rulingPrice VARCHAR(36)," + "isDinerDish VARCHAR(4) default ('0')" +
                        ");");
            }

            // Runs on the table just created, so it finds nothing to delete.
            db.execSQL("delete from menu_cart;");
            dbHelper.closeDatabase();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新指定菜品的点菜数量
     */
    public void updateNum(String id, int num) {
        // Matches on the dish id, so every row holding this dish gets the same quantity.
        db = dbHelper.openDatabase();
        String sql = "id =?";
        String[] args = {id};

        ContentValues values = new ContentValues();
        values.put("ordersalenum", num);
        db.update(TABLE_NAME, values, sql, args);
        dbHelper.closeDatabase();
    }

    /**
     * 获得指定菜品的点菜数量
     */
    public int getNum(String id) {
        // Returns the quantity of the first row with this dish id, or 0 when the dish is not in
        // the cart.
        db = dbHelper.openDatabase();
        Cursor cursor = db.rawQuery("select * from menu_cart where id=?", new String[]{id});
        int num = 0;
        if (cursor.moveToNext()) {
            num = cursor.getInt(cursor.getColumnIndex("ordersalenum"));
        }
        cursor.close();
        dbHelper.closeDatabase();
        return num;
    }

    /**
     * Adds one to the quantity of the first row with this dish id and writes the result to every
     * row with that id; with no matching row the update changes nothing.
     */
    public void jiaorerdishesNum(String id) {
        db = dbHelper.openDatabase();
        Cursor cursor;
        int tempNum = 0;
        if (id != null) {
            String sql = "select * from " + TABLE_NAME + " where id=?";
            String[] args = {id};
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToNext()) {
                tempNum = cursor.getInt(cursor.getColumnIndex("ordersalenum"));
            }
            cursor.close();
        }
        // tempNum starts at 0 when no row is found, so it becomes 1 here, but the update below
        // still only touches existing rows.
        tempNum++;


        ContentValues values = new ContentValues();
        values.put("ordersalenum", tempNum);
        String sql = "id =?";
        String[] args = {id};
        db.update(TABLE_NAME, values, sql, args);
        dbHelper.closeDatabase();
    }

    /**
     * 删除指定的菜
     *
     * @param rowId
     */
    public void deleteOrderDish(int rowId) {
        // The value is compared with the row id _id, so only that one cart line is removed.
        db = dbHelper.openDatabase();
        db.delete(TABLE_NAME, "_id=?", new String[]{String.valueOf(rowId)});
        dbHelper.closeDatabase();
    }

    /**
     * Repeats each row's categoryId once per ordered unit: a row in category C with quantity 3
     * adds C three times, and a row with quantity 0 adds nothing. Exceptions are swallowed and the
     * list read so far is returned.
     */
    public ArrayList<String> getdcIds() {
        ArrayList<String> dcIdList = new ArrayList<String>();
        try {
            db = dbHelper.openDatabase();
            String sql = "select * from " + TABLE_NAME;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String dcId = cursor.getString(cursor.getColumnIndex("categoryId"));
                int salenum = cursor.getInt(cursor.getColumnIndex("ordersalenum"));
                for (int i = 0; i < salenum; i++) {
                    dcIdList.add(dcId);
                }

            }
            cursor.close();
            dbHelper.closeDatabase();
        } catch (Exception e) {
        }

        return dcIdList;
    }

    /**
     * The first argument is the row id _id; num must be numeric text, since Float.valueOf throws
     * NumberFormatException otherwise, and "2" is stored as 2.0.
     */
    public void updateOrdishesNum(String rowId, String num) {
        db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("ordersalenum", Float.valueOf(num));
        db.update(TABLE_NAME, values, "_id=?", new String[]{rowId});
        dbHelper.closeDatabase();
    }

    /**
     * The new text replaces the whole dsDishes column and must follow the JSON layout
     * getCursorDishes parses, or that row's set dishes are lost on the next read.
     */
    public void updateOrdishesdsDishes(String rowId, String dsDishesStr) {
        db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("dsDishes", dsDishesStr);
        db.update(TABLE_NAME, values, "_id=?", new String[]{rowId});
        dbHelper.closeDatabase();
    }

    /**
     * 设置账单菜品id
     *
     * @param rowId
     * @param billDisheId
     */
    public void addBillDisheId(String rowId, String billDisheId) {
        // Records the bill dish id for the row with the given _id; getCursorDishes returns it as
        // dinerBillDisheId.
        db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("dinerBillDisheId", billDisheId);
        db.update(TABLE_NAME, values, "_id =?", new String[]{rowId});
        dbHelper.closeDatabase();
    }

    /**
     * Only dishesStatus changes; which rows the queries pick depends on this value: '0' for not
     * yet ordered, and '2' excluded from getEffectiveCount.
     */
    public void updateDishStatus(String rowId, String status) {
        db = dbHelper.openDatabase();

        ContentValues values = new ContentValues();

        values.put("dishesStatus", status);
        db.update(TABLE_NAME, values, "_id =?", new String[]{rowId});
        dbHelper.closeDatabase();
    }

    /**
     * Overwrites the ruling price text of one row by _id, including rows whose isRulingPrice is
     * not "1".
     */
    public void updaterulingPrice(String rowId, String rulingPrice) {
        db = dbHelper.openDatabase();

        ContentValues values = new ContentValues();

        values.put("rulingPrice", rulingPrice);
        db.update(TABLE_NAME, values, "_id =?", new String[]{rowId});
        dbHelper.closeDatabase();
    }

    /**
     * 判断是否存在没下单的菜
     *
     * @return
     */
    public boolean isExistunOrderedDish() {
        // True as soon as one row has status '0'; only the first cursor step is needed, so the
        // whole table is not read.
        db = dbHelper.openDatabase();
        String sql = "select _id from " + TABLE_NAME + " where dishesStatus='0'";
        Cursor cursor = db.rawQuery(sql, null);
        boolean exists = cursor.moveToNext();
        cursor.close();
        dbHelper.closeDatabase();
        return (exists);
    }

    /**
     * True when at least one row has status '1' or '2'; an empty cart or a cart holding only
     * status '0' rows gives false.
     */
    public boolean isunAllunOrderedDish() {
        db = dbHelper.openDatabase();
        String sql = "select _id from " + TABLE_NAME + " where dishesStatus in('1','2')";
        Cursor cursor = db.rawQuery(sql, null);
        boolean exists = cursor.moveToNext();
        cursor.close();
        dbHelper.closeDatabase();
        return (exists);
    }

}
