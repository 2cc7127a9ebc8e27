/*
 * Keeps the menu's dishes in a local SQLite table named dish and turns its rows back into Dish
 * objects. Writers take Constants.objectLock, open the database through the shared DBHelper, write
 * rows with replace-on-conflict keyed by id, and close the database again. Readers use the
 * helper's readable database without that lock. initInsert and clearDish drop and recreate the
 * table, so a full reload calls one of them before further inserts. buildSearchCode fills each
 * dish's search code from DishService.codeMap, and searchBySearchCodes later matches text against
 * that stored column.
 */
package com.velvoza.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.service.DishService;
import com.velvoza.core.utils.DBHelper;
import com.velvoza.core.vo.Dish;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DishDao {
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static DishDao instance;
    private DBHelper dbHelper;
    /**
     * Every method overwrites this field with the database it opens, so it always holds the handle
     * from the most recent call on this shared instance.
     */
    private SQLiteDatabase db;
    /**
     * Rebuilt by getDishesByParams, and only when its params map is non-null.
     */
    private String [] selectionArgs;
    private Cursor cursor;
    private String TABLE_NAME = "dish";


    public DishDao(Context context) {
        dbHelper = DBHelper.getInstance(context);
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances; only the first
     * caller's context ever reaches DBHelper.getInstance.
     */
    public synchronized static DishDao getInstance(Context context) {
        if (instance == null) {
            instance = new DishDao(context);
        }
        return instance;
    }

    public void insert(Dish dish) {
        synchronized (Constants.objectLock) {
            db = dbHelper.openDatabase();
            ContentValues values = new ContentValues();
            values.put("id", dish.getDishesId());
            values.put("categoryId", dish.getCategoryId());
            // The price is written as the text of getPrice(), and both readers parse the stored
            // value back with new BigDecimal.
            values.put("price", dish.getPrice() + "");
            values.put("name", dish.getDishesName());
            values.put("dishescode", dish.getDishesCode());
            values.put("salenum", dish.getSaleNum());
            values.put("searchcode", dish.getSearchCode());
            values.put("unitname", dish.getUnitName());
            values.put("isset", dish.getIsSet());
            // CONFLICT_REPLACE makes a row with an existing id replace the old row instead of
            // failing, so inserting a dish again updates it.
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            dbHelper.closeDatabase();
        }
    }

    /**
     * Builds the search code one character at a time: each character of the dish code is
     * upper-cased and its codeMap value is appended, so code "ab" becomes codeMap("A") followed by
     * codeMap("B"). A character missing from the map appends the text null. The same Dish object
     * is changed and returned.
     */
    public static Dish buildSearchCode(Dish dish) {
        StringBuffer stringBuffer = new StringBuffer();
        char [] code = dish.getDishesCode().toCharArray();
        for(int i = 0; i < code.length; i++) {

            String s = String.valueOf(code[i]).toUpperCase();
            stringBuffer.append(DishService.codeMap.get(s));
        }
        dish.setSearchCode(stringBuffer.toString());
        return  dish;
    }

    /**
     * 初始化
     * @param dishes
     */
    public void initInsert(List<Dish> dishes) {
        synchronized (Constants.objectLock) {
            db = this.dbHelper.openDatabase();
            // The table is looked up in sqlite_master so the drop runs only when the table exists;
            // both branches end with the same fresh, empty schema.
            String sql ="SELECT name FROM sqlite_master WHERE type='table' and name='"+TABLE_NAME+"'";
            Cursor c = db.rawQuery(sql, null);
            if(c.getCount()>0) {
                db.execSQL("drop table IF EXISTS "+TABLE_NAME);
                db.execSQL("CREATE TABLE dish (id varchar(36) PRIMARY KEY,categoryId varchar(36),price integer,name varchar(32) NOT NULL,dishescode varchar(64),salenum integer,searchcode varchar(32),unitname varchar(32),isset varchar(32));");
            }else {
                db.execSQL("CREATE TABLE dish (id varchar(36) PRIMARY KEY,categoryId varchar(36),price integer,name varchar(32) NOT NULL,dishescode varchar(64),salenum integer,searchcode varchar(32),unitname varchar(32),isset varchar(32));");
            }
            // Each dish passes through buildSearchCode first, so any search code the caller set is
            // replaced. All rows are written while the lock is still held, so no other writer can
            // run between the recreate and the inserts.
            for (Dish dish : dishes) {
                ContentValues values = new ContentValues();
                dish = buildSearchCode(dish);
                values.put("id", dish.getDishesId());
                values.put("categoryId", dish.getCategoryId());
                values.put("price", dish.getPrice() + "");
                values.put("name", dish.getDishesName());
                values.put("dishescode", dish.getDishesCode());
                values.put("salenum", dish.getSaleNum());
                values.put("searchcode", dish.getSearchCode());
                values.put("unitname", dish.getUnitName());
                values.put("isset", dish.getIsSet());
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            dbHelper.closeDatabase();
        }
    }

    /**
     * Adds or replaces rows without dropping the table, with the same per-row steps as initInsert.
     */
    public void batchInsert(List<Dish> dishes) {
        synchronized (Constants.objectLock) {
            db = dbHelper.openDatabase();
            for (Dish dish : dishes) {
                ContentValues values = new ContentValues();
                dish = buildSearchCode(dish);
                values.put("id", dish.getDishesId());
                values.put("categoryId", dish.getCategoryId());
                values.put("price", dish.getPrice() + "");
                values.put("name", dish.getDishesName());
                values.put("dishescode", dish.getDishesCode());
                values.put("salenum", dish.getSaleNum());
                values.put("searchcode", dish.getSearchCode());
                values.put("unitname", dish.getUnitName());
                values.put("isset", dish.getIsSet());
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            dbHelper.closeDatabase();
        }
    }

    /**
     * Counts rows by running a full select and reading the cursor's row count. This method does
     * not take the lock.
     */
    public int getCount() {
        int count=0;
        db = dbHelper.openDatabase();
        Cursor cursor1 = db.rawQuery("select * from dish",null);
        count=cursor1.getCount();
        return count;
    }

    /**
     * Performs the same drop-and-recreate as initInsert, but without the lock and without
     * inserting rows. A SQLException is printed, and the finally block still closes the database.
     */
    public void clearDish() {
        try {
            db = this.dbHelper.openDatabase();
            String sql = "SELECT name FROM sqlite_master WHERE type='table' and name='" + TABLE_NAME + "'";
            Cursor c = db.rawQuery(sql, null);
            if (c.getCount() > 0) {
                db.execSQL("drop table IF EXISTS " + TABLE_NAME);
                db.execSQL("CREATE TABLE dish (id varchar(36) PRIMARY KEY,categoryId varchar(36),price integer,name varchar(32) NOT NULL,dishescode varchar(64),salenum integer,searchcode varchar(32),unitname varchar(32),isset varchar(32));");
            } else {
                db.execSQL("CREATE TABLE dish (id varchar(36) PRIMARY KEY,categoryId varchar(36),price integer,name varchar(32) NOT NULL,dishescode varchar(64),salenum integer,searchcode varchar(32),unitname varchar(32),isset varchar(32));");
            }
        } catch (SQLException s) {
            s.printStackTrace();
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * Wraps the condition in % so that it matches anywhere in searchcode; for example, "12"
     * matches "3124". An empty condition becomes "%%", which matches every non-null search code.
     * Results are ordered by salenum, highest first.
     */
    public List<Dish> searchBySearchCodes(String condition) {
        StringBuffer sql = new StringBuffer();
        sql .append("select * from dish")
        .append(" where 1=1");
        sql.append(" and searchcode like ?").append(" order by salenum desc");
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql.toString(), new String[]{"%" + condition + "%"});
        List<Dish> dishes = null;
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        if(cursor.getCount() > 0) {
            dishes = new ArrayList<Dish>();
        }else {
            cursor.close();
            return dishes;
        }
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String code = cursor.getString(cursor.getColumnIndex("dishescode"));
            String searchCode = cursor.getString(cursor.getColumnIndex("searchcode"));
            String unitname = cursor.getString(cursor.getColumnIndex("unitname"));
            String isset = cursor.getString(cursor.getColumnIndex("isset"));
            Dish dish = new Dish();
            dish.setDishesId(id);
            dish.setDishesName(name);
            dish.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
            dish.setDishesCode(code);
            dish.setSearchCode(searchCode);
            dish.setUnitName(unitname);
            dish.setSaleNum(1);
            dish.setIsSet(isset);
            dishes.add(dish);
        }
        cursor.close();
        return dishes;
    }

    /**
     * Each map key becomes a column name. Each value is either a bare value compared with "=" or
     * "operator_value". For example, {categoryId:"c1", salenum:">_5"} gives " 1 = 1  and
     * categoryId  =? and salenum  >? " with args ["c1","5"].
     */
    public ArrayList<Dish> getDishesByParams(Map<String,String> params) {
        ArrayList<Dish> dishes = new ArrayList<Dish>();
        String selection = " 1 = 1 ";
        if(params != null) {
            Set<String> keys = params.keySet();
            List<String> list = new ArrayList<>();
            for (String key : keys) {
                Object value = params.get(key);
                String operator = "=";
                if(value!=null){
                    // The value is split on underscores. Two parts become the operator and the
                    // argument; any other count uses the whole value as the argument.
                    String[] valueAndOperator = value.toString().split("_");
                    if (valueAndOperator.length!=2){
                        list.add(value.toString());
                    }else if (valueAndOperator.length==2){
                        operator = valueAndOperator[0];
                        list.add(""+valueAndOperator[1]);
                    }
                }
                // Placeholders are appended in the same key order in which arguments are added to
                // the list, so the ? marks and the args line up; a null value gets no placeholder
                // and matches NULL.
                selection += " and "+ key + (value == null ? " is null " : "  "+operator+"? ");
            }
            selectionArgs = list.toArray(new String[0]);
        }
        try {
            db = dbHelper.getReadableDatabase();
            // A null map skips the filter and returns every row in the table.
            if(params != null) {
                cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null,null,null);
            }else {
                cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            }
            while (cursor.moveToNext()) {
                Dish dish = new Dish();
                String id = cursor.getString(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String dishescode = cursor.getString(cursor.getColumnIndex("dishescode"));
                String searchCode = cursor.getString(cursor.getColumnIndex("searchcode"));
                String unitname = cursor.getString(cursor.getColumnIndex("unitname"));
                String isset = cursor.getString(cursor.getColumnIndex("isset"));
                dish.setDishesId(id);
                dish.setDishesName(name);
                dish.setDishesCode(dishescode);
                dish.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
                dish.setSearchCode(searchCode);
                dish.setUnitName(unitname);
                dish.setSaleNum(1);
                dish.setIsSet(isset);
                dishes.add(dish);
            }
            cursor.close();
        }catch (Exception e) {
            Log.e(this.toString(),e.getMessage());
        }
        return dishes;
    }
}
