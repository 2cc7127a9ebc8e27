/*
 * Keeps dish categories in the SQLite table dish_category and reads them back as DishesCategory
 * objects. It also stores per-category counts in orderdish_category. One shared instance comes
 * from getInstance. Every method re-fetches the database from DBHelper into the shared db field.
 * Writers finish with dbHelper.closeDatabase. Bulk writers hold Constants.objectLock, so no other
 * writer holding that lock can run between a table rebuild and its refill. initInsert replaces the
 * table contents, while buildInsert and insert add to the existing table.
 */
package com.velvoza.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.DBHelper;
import com.velvoza.core.vo.DishesCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单点菜中的，定义份类Data Access Object
 */
public class DishCategoryDAO {
	/**
	 * getsubDishesCategory writes "dish_category" literally, so renaming the table here means
	 * changing that query as well.
	 */
	private String TABLE_NAME = "dish_category";
	private DBHelper dbHelper;
	/**
	 * Every method reassigns this field at its start, so it holds whatever database the most
	 * recent call opened.
	 */
	private SQLiteDatabase db;

	private static DishCategoryDAO instance = null;

	/**
	 * Leaves dbHelper null, so every data method on an instance built this way throws
	 * NullPointerException.
	 */
	public DishCategoryDAO(){
	}

	public DishCategoryDAO(Context context){
		this.dbHelper = DBHelper.getInstance(context);
	}
	/**
	 * Synchronized so that two concurrent first calls cannot create two instances. Only the first
	 * caller's context reaches DBHelper, and later contexts are ignored.
	 */
	public static synchronized DishCategoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new DishCategoryDAO(context);
		}
		return instance;
	}

	/**
	 * 清空删除数据库
	 */
	public void clearDishCategory() {
		// Both branches end with the same CREATE, so the result is always an empty five-column
		// table, whether or not the table existed. An SQLException is printed and swallowed, and
		// closeDatabase still runs afterward.
		try {
			db = dbHelper.openDatabase();
			String sql = "SELECT name FROM sqlite_master WHERE type='table' and name='" + TABLE_NAME + "'";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				// The DROP must come first because this CREATE TABLE has no IF NOT EXISTS and
				// would fail on an existing table.
				db.execSQL("drop table IF EXISTS " + TABLE_NAME);
				// 重新创建表
				String sql2 = "CREATE TABLE " + TABLE_NAME + "(" + "id varchar(36) PRIMARY KEY," + "name varchar(32) NOT NULL,"
						+ "code varchar(64), categoryLevel varchar(64),parentCategoryId varchar(64)" + ");";
				db.execSQL(sql2);
			} else {
				// 重新创建表
				String sql2 = "CREATE TABLE " + TABLE_NAME + "(" + "id varchar(36) PRIMARY KEY," + "name varchar(32) NOT NULL,"
						+ "code varchar(64), categoryLevel varchar(64),parentCategoryId varchar(64)" + ");";
				db.execSQL(sql2);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		dbHelper.closeDatabase();
	}


	/**
	 * 插入一个分类
	 * 
	 * @param cat
	 */
	public void insert(DishesCategory cat) {
		// Writes only id, name and code, so categoryLevel and parentCategoryId are NULL. Such a
		// row never matches getDishesCategory, since NULL IN ('1','') is not true, nor the
		// level-'2' query.
		synchronized (Constants.objectLock) {
			db = dbHelper.openDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", cat.getCategoryId());
			contentValues.put("name", cat.getCategoryName());
			contentValues.put("code", cat.getCategoryCode());
			db.insert(TABLE_NAME, null, contentValues);
			dbHelper.closeDatabase();
		}
	}
	/**
	 * 重新创建表并插入分类
	 * 
	 * @param dishesCategorys
	 */
	public void initInsert(List<DishesCategory> dishesCategorys) {
		synchronized (Constants.objectLock) {
			db = dbHelper.openDatabase();
			String sql = "SELECT name FROM sqlite_master WHERE type='table' and name='" + TABLE_NAME + "'";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.getCount() > 0) {
				db.execSQL("drop table IF EXISTS " + TABLE_NAME);
				// 重新创建表
				String sql2 = "CREATE TABLE " + TABLE_NAME + "(" + "id varchar(36) PRIMARY KEY," + "name varchar(32) NOT NULL,"
						+ "code varchar(64), categoryLevel varchar(64),parentCategoryId varchar(64)" + ");";
				db.execSQL(sql2);
			} else {
				// 重新创建表
				String sql2 = "CREATE TABLE " + TABLE_NAME + "(" + "id varchar(36) PRIMARY KEY," + "name varchar(32) NOT NULL,"
						+ "code varchar(64), categoryLevel varchar(64),parentCategoryId varchar(64)" + ");";
				db.execSQL(sql2);
			}
			// Each row gets all five columns. An empty list leaves the table empty. If an id
			// repeats, the first row stays, because insert returns -1 on the primary-key conflict
			// instead of throwing.
			for (DishesCategory cat : dishesCategorys) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", cat.getCategoryId());
				contentValues.put("name", cat.getCategoryName());
				contentValues.put("code", cat.getCategoryCode());
				contentValues.put("categoryLevel", cat.getCategoryLevel());
				contentValues.put("parentCategoryId", cat.getParentCategoryId());
				db.insert(TABLE_NAME, null, contentValues);
			}
			dbHelper.closeDatabase();
		}
	}
	/**
	 * 向现有表中插入分类
	 * 
	 * @param dishesCategorys
	 */
	public void buildInsert(List<DishesCategory> dishesCategorys) {
		// Does not check or create the table, so initInsert or clearDishCategory must have run
		// first. Otherwise each insert fails and returns -1 without throwing.
		synchronized (Constants.objectLock) {
			db = dbHelper.openDatabase();
			for (DishesCategory cat : dishesCategorys) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", cat.getCategoryId());
				contentValues.put("name", cat.getCategoryName());
				contentValues.put("code", cat.getCategoryCode());
				contentValues.put("categoryLevel", cat.getCategoryLevel());
				contentValues.put("parentCategoryId", cat.getParentCategoryId());
				db.insert(TABLE_NAME, null, contentValues);
			}
			dbHelper.closeDatabase();
		}
	}

	public void insertNew(DishesCategory dishesCategory) {
		db = dbHelper.openDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", dishesCategory.getCategoryId());
		// "count" is only the null-column hack for an empty value set. Because id is always put,
		// the row gets its other columns from the table defaults.
		db.insert("orderdish_category", "count", contentValues);
		dbHelper.closeDatabase();
	}

	public void updateCount(int num, String id) {
		db = dbHelper.openDatabase();
		ContentValues values = new ContentValues();
		values.put("count", num);
		// An id with no row changes nothing. A null id becomes the string "null" through id + "".
		db.update("orderdish_category", values, "id = ?", new String[] { id + "" });
		dbHelper.closeDatabase();
	}

	/**
	 * Always returns a new object with only the count set. If several rows match, the last one
	 * wins. With no match, or if any exception is silently swallowed, the count keeps
	 * DishesCategory's default.
	 */
	public DishesCategory getCategory(String id) {
		DishesCategory category = new DishesCategory();
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery("select count from orderdish_category where id = ?", new String[] { id + "" });
			while (cursor.moveToNext()) {
				category.setCategoryCount(cursor.getInt(cursor.getColumnIndex("count")));
			}
		} catch (Exception e) {

		}
		return category;
	}

	public ArrayList<DishesCategory> getAll() {
		ArrayList<DishesCategory> dishesList = new ArrayList<DishesCategory>();
		try {
			db = dbHelper.getReadableDatabase();
			// Returns every row regardless of level. On an exception it logs and returns whatever
			// rows were read up to that point.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cursor.moveToNext()) {
				DishesCategory dishesCategory = new DishesCategory();
				dishesCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
				dishesCategory.setCategoryCode(cursor.getString(cursor.getColumnIndex("code")));
				dishesCategory.setCategoryId(cursor.getString(cursor.getColumnIndex("id")));
				dishesCategory.setCategoryLevel(cursor.getString(cursor.getColumnIndex("categoryLevel")));
				dishesCategory.setParentCategoryId(cursor.getString(cursor.getColumnIndex("parentCategoryId")));
				dishesList.add(dishesCategory);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(this.toString(), e.getMessage());
		}
		return dishesList;
	}
	/**
	 * 获取2级分类，parentCategoryId为null时返回全部分类
	 * @param parentCategoryId
	 * @return
	 */
	public List<DishesCategory> getsubDishesCategory(String parentCategoryId) {
		List<DishesCategory> dishesCategories = new ArrayList<DishesCategory>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Example: with parent "A", a row with level '2' and parent 'A' is returned, but a
		// level-'1' row with parent 'A' is not. Unlike the other readers, this method lets
		// exceptions reach the caller.
		if (parentCategoryId != null) {
			cursor = db.rawQuery("select * from dish_category where categoryLevel =" + "'2'" + " and parentCategoryId = ?",
					new String[] { parentCategoryId + "" });
		} else {
			cursor = db.rawQuery("select * from dish_category", null);
		}
		while (cursor.moveToNext()) {
			DishesCategory category = new DishesCategory();
			category.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
			category.setCategoryCode(cursor.getString(cursor.getColumnIndex("code")));
			category.setCategoryId(cursor.getString(cursor.getColumnIndex("id")));
			category.setCategoryLevel(cursor.getString(cursor.getColumnIndex("categoryLevel")));
			category.setParentCategoryId(cursor.getString(cursor.getColumnIndex("parentCategoryId")));
			dishesCategories.add(category);
		}
		cursor.close();
		return dishesCategories;
	}
	/**
	 * 获取1级分类
	 * @return
	 */
	public ArrayList<DishesCategory> getDishesCategory() {
		   ArrayList<DishesCategory> list =new ArrayList<DishesCategory>();
		try {
			db = dbHelper.getReadableDatabase();
			// Matches level "1" or the empty string. Rows added by insert, whose level is NULL,
			// are left out.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where categoryLevel in('1','')" , null);
			while (cursor.moveToNext()) {
				DishesCategory dishesCategory = new DishesCategory();
				dishesCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("name")));
				dishesCategory.setCategoryCode(cursor.getString(cursor.getColumnIndex("code")));
				dishesCategory.setCategoryId(cursor.getString(cursor.getColumnIndex("id")));
				dishesCategory.setCategoryLevel(cursor.getString(cursor.getColumnIndex("categoryLevel")));
				dishesCategory.setParentCategoryId(cursor.getString(cursor.getColumnIndex("parentCategoryId")));
				list.add(dishesCategory);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(this.toString(), e.getMessage());
		}
		return list;
	} 

 

}
