/*
 * Stores dish categories in the SQLite table dish_category and reads them back, through one shared
 * instance from getInstance. clearDishCategory recreates the table empty and buildInsert fills it.
 * The getters turn rows back into DishesCategory objects: all rows, top-level rows, or the level-2
 * children of one parent. Dish counts live in the dishNum column: clearDishNum or initDcdishesNum
 * set every row to 0, and updateDcdishesNum adds one to a category and to its parent on a handle
 * the caller supplies. The db field is reassigned by every method that opens the database, so
 * calls share it.
 */
package com.velvoza.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.MenuDBHelper;
import com.velvoza.core.vo.DishesCategory;

import java.util.ArrayList;
import java.util.List;

public class MenuDishCategoryDAO {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static MenuDishCategoryDAO instance;
    private MenuDBHelper dbHelper;
    /**
     * Holds the handle from the latest openDatabase call; each method overwrites it before use.
     */
    private SQLiteDatabase db;
    private String TABLE_NAME = "dish_category";

    /**
     * Leaves dbHelper null, so only instances built with a Context can reach the database.
     */
    public MenuDishCategoryDAO() {
    }

    public MenuDishCategoryDAO(Context context) {
        this.dbHelper = MenuDBHelper.getInstance(context);
    }

    /**
     * Synchronized so two threads racing on the first call cannot each create an instance.
     */
    public synchronized static MenuDishCategoryDAO getInstance(Context context) {
        if (instance == null) {
            instance = new MenuDishCategoryDAO(context);
        }
        return instance;
    }

    public void clearDishCategory() {
        try {
            db = dbHelper.openDatabase();
            // sqlite_master has a row for this name only when the table already exists, so a
            // non-zero count selects the drop-and-recreate branch.
            String sql = "SELECT name FROM sqlite_master WHERE type='table' and name='dish_category'";
            Cursor cursor = db.rawQuery(sql, null);
            // Both branches end with a new table using the current schema, so old rows and old
            // column layouts are discarded.
            if (cursor.getCount() > 0) {
                db.execSQL("drop table dish_category");
                db.execSQL("CREATE TABLE dish_category(id VARCHAR(36) PRIMARY KEY,name VARCHAR(32) NOT NULL,code VARCHAR(64), categoryLevel VARCHAR(64)," +
                        "parentCategoryId VARCHAR(64),dishNum INTEGER);");
            } else {
                db.execSQL("CREATE TABLE dish_category(id VARCHAR(36) PRIMARY KEY,name VARCHAR(32) NOT NULL,code VARCHAR(64), categoryLevel VARCHAR(64)," +
                        "parentCategoryId VARCHAR(64),dishNum INTEGER);");
            }
            db.execSQL("delete from dish_category;");
            dbHelper.closeDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only id, name and code, so categoryLevel, parentCategoryId and dishNum stay NULL for
     * this row.
     */
    public void insert(DishesCategory category) {
        db = dbHelper.openDatabase();
        ContentValues values = new ContentValues();
        values.put("id", category.getCategoryId());
        values.put("name", category.getCategoryName());
        values.put("code", category.getCategoryCode());
        db.insert(TABLE_NAME, null, values);
        dbHelper.closeDatabase();
    }

    public ArrayList<DishesCategory> getAll() {
        ArrayList<DishesCategory> dishCategories = new ArrayList<>();
        synchronized (dishCategories) {
            try {
                db = dbHelper.openDatabase();
                Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
                while (cursor.moveToNext()) {
                    DishesCategory dishesCategory = new DishesCategory();
                    dishesCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
                    dishesCategory.setCategoryCode(cursor.getString(cursor.getColumnIndex("code")));
                    dishesCategory.setCategoryId(cursor.getString(cursor.getColumnIndex("id")));

                    // A NULL count, as insert leaves it, is read as 0.
                    dishesCategory.setDishNum(cursor.getInt(cursor.getColumnIndex("dishNum")));
                    dishesCategory.setCategoryLevel(cursor.getString(cursor.getColumnIndex("categoryLevel")));
                    dishesCategory.setParentCategoryId(cursor.getString(cursor.getColumnIndex("parentCategoryId")));

                    dishCategories.add(dishesCategory);
                }
                cursor.close();
            } catch (Exception e) {
                Log.e(this.toString(), e.getMessage());
            }
            dbHelper.closeDatabase();
        }

        return dishCategories;
    }


    public void buildInsert(List<DishesCategory> dishesCategoryList) {
        // Holds the lock shared through Constants.objectLock for the whole batch, so other code
        // locking on it cannot run between these inserts.
        synchronized (Constants.objectLock) {
            db = dbHelper.openDatabase();
            for (DishesCategory category : dishesCategoryList) {
                ContentValues values = new ContentValues();
                values.put("id", category.getCategoryId());
                values.put("name", category.getCategoryName());
                values.put("code", category.getCategoryCode());
                values.put("categoryLevel", category.getCategoryLevel());
                values.put("parentCategoryId", category.getParentCategoryId());
                // Every category starts at zero; updateDcdishesNum raises the counts later.
                values.put("dishNum", 0);
                db.insert(TABLE_NAME, null, values);
            }
            dbHelper.closeDatabase();
        }
    }

    /**
     * Returns "" when the id is null or no row matches; id is the primary key, so at most one row
     * is read.
     */
    public String getDishCategoryName(String categoryId) {
        String dishcategoryName = "";
        db = dbHelper.openDatabase();
        Cursor cursor;
        if (categoryId != null) {

            cursor = db.rawQuery("select * from " + TABLE_NAME + " where id=?", new String[]{categoryId});
            while (cursor.moveToNext()) {
                dishcategoryName = cursor.getString(cursor.getColumnIndex("name"));
            }
            cursor.close();

        }
        dbHelper.closeDatabase();
        return dishcategoryName;
    }

    /**
     * Works on the caller's open database and neither opens nor closes it. For example, if B has
     * parent A with counts 2 and 5, one call for B leaves them at 3 and 6.
     */
    public void updateDcdishesNum(String categoryId, Context context, SQLiteDatabase db) {
        String parentCategoryId = null;
        if (categoryId != null) {
            Cursor cursor = db.rawQuery("select parentCategoryId from " + TABLE_NAME + " where id=?", new String[]{categoryId});
            if (cursor.moveToNext()) {
                parentCategoryId = cursor.getString(cursor.getColumnIndex("parentCategoryId"));
            }
            Cursor cursor1;
            // parentCategoryId stays null when no row matches or the column is NULL, and then only
            // the category itself is incremented.
            if (parentCategoryId != null) {
                cursor1 = db.rawQuery("select * from " + TABLE_NAME + " where id=? or id=?", new String[]{categoryId, parentCategoryId});
            } else {
                cursor.close();
                cursor1 = db.rawQuery("select * from " + TABLE_NAME + " where id=?", new String[]{categoryId});
            }

            while (cursor1.moveToNext()) {
                String id = cursor1.getString(cursor1.getColumnIndex("id"));
                // A NULL dishNum is read as 0 here, so it becomes 1 after the first increment.
                int dishesNum = cursor1.getInt(cursor1.getColumnIndex("dishNum")) + 1;
                ContentValues cValues = new ContentValues();
                cValues.put("dishNum", dishesNum);
                db.update(TABLE_NAME, cValues, "id=?", new String[]{id});
            }
            cursor1.close();
        }
    }

    /**
     * Gives every row a count of 0, the same update that clearDishNum runs.
     */
    public void initDcdishesNum(Context context) {
        db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("dishNum", 0);
        db.update(TABLE_NAME, cValues, null, null);
    }

    public ArrayList<DishesCategory> getDishesCategory() {
        ArrayList<DishesCategory> dishCategories = new ArrayList<>();
        try {
            db = dbHelper.openDatabase();

            // Top-level categories are those with level '1' or an empty level; rows whose level is
            // NULL, such as those written by insert, do not match IN and are left out.
            String sql = "select * from " + TABLE_NAME + " where categoryLevel in('1','')";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                DishesCategory dishesCategory = new DishesCategory();
                dishesCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
                dishesCategory.setCategoryCode(cursor.getString(cursor.getColumnIndex("code")));
                dishesCategory.setCategoryId(cursor.getString(cursor.getColumnIndex("id")));

                dishesCategory.setDishNum(Integer.valueOf(cursor.getString(cursor.getColumnIndex("dishNum"))));
                dishesCategory.setCategoryLevel(cursor.getString(cursor.getColumnIndex("categoryLevel")));
                dishesCategory.setParentCategoryId(cursor.getString(cursor.getColumnIndex("parentCategoryId")));

                dishCategories.add(dishesCategory);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(this.toString(), e.getMessage());
        }
        dbHelper.closeDatabase();
        return dishCategories;
    }

    public List<DishesCategory> getsubDishesCategory(String parentCategoryId) {
        List<DishesCategory> dishCategories = new ArrayList<>();
        db = dbHelper.openDatabase();
        Cursor cursor;

        // With a null parent the filter is dropped and every row is returned, whatever its level.
        if (parentCategoryId != null) {
            String sql = "select * from " + TABLE_NAME + " where categoryLevel ='2' and parentCategoryId = ?";
            cursor = db.rawQuery(sql, new String[]{parentCategoryId});
        } else {
            cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        }

        while (cursor.moveToNext()) {
            DishesCategory dishesCategory = new DishesCategory();
            dishesCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
            dishesCategory.setCategoryCode(cursor.getString(cursor.getColumnIndex("code")));
            dishesCategory.setCategoryId(cursor.getString(cursor.getColumnIndex("id")));

            dishesCategory.setDishNum(cursor.getInt(cursor.getColumnIndex("dishNum")));
            dishesCategory.setCategoryLevel(cursor.getString(cursor.getColumnIndex("categoryLevel")));
            dishesCategory.setParentCategoryId(cursor.getString(cursor.getColumnIndex("parentCategoryId")));
            dishCategories.add(dishesCategory);
        }
        cursor.close();
        dbHelper.closeDatabase();
        return dishCategories;
    }

    public String getCategoryLevel(Context context, String categoryId) {
        Cursor cursor = null;
        String level = "";
        db = dbHelper.openDatabase();
        if (categoryId != null) {
            cursor = db.rawQuery("select * from dish_category where id = ?", new String[]{categoryId});
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String categoryLevel = cursor.getString(cursor.getColumnIndex("categoryLevel"));
                // Any level other than "2", NULL included, is reported as "1"; the result stays ""
                // when the id is null or matches no row.
                level = "2".equals(categoryLevel) ? "2" : "1";
            }
            cursor.close();
        }
        dbHelper.closeDatabase();
        return level;
    }

    /**
     * Returns "" when no row matches, and null when the matching row's parentCategoryId is NULL.
     */
    public String getparentCategoryId(String categoryId) {
        String parentCategoryId = "";
        db = dbHelper.openDatabase();
        Cursor cursor = db.rawQuery("select parentCategoryId from dish_category where id = ?", new String[]{categoryId});
        while (cursor.moveToNext()) {
            parentCategoryId = cursor.getString(cursor.getColumnIndex("parentCategoryId"));
        }
        cursor.close();
        dbHelper.closeDatabase();
        return parentCategoryId;
    }

    /**
     * Sets every row's count back to 0 so that counting can start again.
     */
    public void clearDishNum() {
        db = dbHelper.openDatabase();
        ContentValues cValues = new ContentValues();
        cValues.put("dishNum", 0);
        db.update(TABLE_NAME, cValues, null, null);
        dbHelper.closeDatabase();
    }
}
