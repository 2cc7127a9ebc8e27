/*
 * Owns the app's SQLite database file, which holds the message, dish, dish category and order-dish
 * category tables, and keeps one shared connection to it. getInstance hands out a single helper
 * whose constructor already opens the database. openDatabase and closeDatabase count their
 * callers, so the connection opens on the first open and closes only when every open has been
 * matched by a close.
 */
package com.velvoza.core.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Filename : DBHelper.java
 * @description : 数据库创建相应表
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "canyin-order-db.db";

	// 菜品分类表
	public final static String DISH_CATEGORY_TABLE_CREATE = "CREATE TABLE dish_category("
			+ "id"
			+ " varchar(36) PRIMARY KEY"
			+ ","
			+ "name"
			+ " varchar(32) NOT NULL"
			+ ","
			+ "code" + " varchar(64), categoryLevel" + " varchar(64),parentCategoryId" + " varchar(64)"
			+ ");";

	// 菜品表
	public final static String DISH_TABLE_CREATE = "CREATE TABLE dish ("
			+ "id" + " varchar(36) PRIMARY KEY" + "," + "categoryId"
			+ " varchar(36)" + "," + "price" + " integer" + ","
			+ "name" + " varchar(32) NOT NULL" + "," + "dishescode"
			+ " varchar(64)" + "," + "salenum" + " integer" + "," + "searchcode"
			+ " varchar(32)" + ","+ "unitname"
			+ " varchar(32)" + ","+ "isset"
			+ " varchar(32)" + ");";

	// 订单分类表
	public final static String ORDERDISH_CATEGORY_TABLE_CREATE = "CREATE TABLE orderdish_category("
			+ "id" + " varchar(36) PRIMARY KEY" + "," + "count" + " INTEGER" + ");";

    // 消息表
    public final static String MESSAGE_TABLE_CREATE = "CREATE TABLE message ( id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name    VARCHAR( 60 )   DEFAULT ( '' ), "
			+ "[from]  VARCHAR( 60 )   DEFAULT ( '' ),"
			+ "type    INT             DEFAULT ( 0 ),"
			+ "call_type  INT DEFAULT ( 0 ), "
			+ "content BLOB DEFAULT ( 1 ), "
			+ "status  VARCHAR( 100 )  DEFAULT ( '' ),   "
			+ "[desc]  VARCHAR( 100 )  DEFAULT ( '' ), "
            + "   mes_time  VARCHAR( 100 )  DEFAULT ( '' ), "
            + "tabbleNo  VARCHAR( 100 )  DEFAULT ( '' ),"
            + "serial_no  VARCHAR( 100 )  DEFAULT ( '' ),"
            + "notificationId INT DEFAULT ( 0 ));";

	public static DBHelper instance;

	/**
	 * The Context matters only on the first call; later calls return the existing helper whatever
	 * context they pass.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (context) {
				instance = new DBHelper(context.getApplicationContext());
			}
		}

		return instance;
	}

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		synchronized (context) {
			// Field initializers such as db = null run before this body, so this assignment
			// stands. This open leaves the counter at 1, so the connection stays open until one
			// extra closeDatabase balances it.
			db = openDatabase();
			this.context = context;
		}
	}

	// 打开数据库
	SQLiteDatabase db = null;
	Context context = null;
	/**
	 * Counts openDatabase calls not yet matched by closeDatabase; for example, open, open, close
	 * leaves 1 and keeps db open.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();

	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			db = getWritableDatabase();
		}
		return db;
	}

	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			db.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls onCreate only when the database file is new, so this drop
        // normally finds nothing; the other tables get no such drop.
        String drop_mes_table="DROP TABLE IF EXISTS message;";
        db.execSQL(drop_mes_table);

		// In MESSAGE_TABLE_CREATE, from and desc are bracket-quoted because both are SQL keywords.
		db.execSQL(MESSAGE_TABLE_CREATE);// 消息表

		db.execSQL(DISH_TABLE_CREATE);// 菜品表
		db.execSQL(DISH_CATEGORY_TABLE_CREATE);// 菜品分类表
		db.execSQL(ORDERDISH_CATEGORY_TABLE_CREATE);// 订单菜品分类表
	}

	/**
	 * With DATABASE_VERSION at 1 this is never called; raising the version leaves the existing
	 * tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
}
