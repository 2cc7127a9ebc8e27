/*
 * Owns the local menu SQLite database: its schema and one shared helper with a reference-counted
 * connection. The first getInstance call builds the helper, and its constructor already opens the
 * database once. Every later openDatabase must be matched by closeDatabase. The connection is
 * closed only when the count returns to zero.
 */
package com.velvoza.core.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class MenuDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "canyin-menu-db.db";
	/**
	 * onCreate runs only when the database file does not yet exist at this version, so tables are
	 * created once.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Dish catalogue table keyed by a 36-character string id, holding prices, flags, descriptions,
	 * image URLs and display order.
	 */
	public static final String DISH_TABLE_CREATE = "CREATE TABLE dish (" 
			+ "id VARCHAR(36) PRIMARY KEY," 
			+ "categoryId VARCHAR(36)," 
			+ "price INTEGER," 
			+ "name VARCHAR(32)," 
			+ "dishescode VARCHAR(64)," 
			+ "salenum INTEGER," 
			+ "unitname VARCHAR(32)," 
			+ "isset VARCHAR(32)," 
			+ "isRecommend VARCHAR(32)," 
			+ "recommendDesc VARCHAR(128)," 
			+ "isSpecialty VARCHAR(32)," 
			+ "specialtyDesc VARCHAR(128)," 
			+ "memberPrice VARCHAR(32)," 
			+ "specialPrice VARCHAR(32)," 
			+ "spiStr VARCHAR(256)," 			
			+ "url VARCHAR(256)," 	
			+ "lowurl VARCHAR(256),"
			+ "dsDishes VARCHAR(1024)," 					
			+ "dishesTasteStr VARCHAR(128)," 
			+ "pungentLevel VARCHAR(32)," 
			+ "isStopSell VARCHAR(32)," 
			+ "isRulingPrice VARCHAR(32)," 
			+ "dishesStyleStr VARCHAR(64)," 
			+ "dishesMaterialStr VARCHAR(64)," 
			+ "notes VARCHAR(256)," 
			+ "estimate INTEGER," 
			+ "dishorderNum INTEGER," 
			+ "rulingPrice VARCHAR(36),"
			+ "showSeq INTEGER, "
			+ "showSeqRecommend INTEGER);";
	
	/**
	 * Category table; parentCategoryId links a category to its parent, and name is the only NOT
	 * NULL column.
	 */
	public static final String DISH_CATEGORY_TABLE_CREATE = "CREATE TABLE dish_category("
			+ "id VARCHAR(36) PRIMARY KEY,"
			+ "name VARCHAR(32) NOT NULL,"
			+ "code VARCHAR(64), "
			+ "categoryLevel VARCHAR(64),"
			+ "parentCategoryId VARCHAR(64),"
			+ "dishNum INTEGER);";
	
	/**
	 * Cart rows use _id INTEGER PRIMARY KEY, which SQLite assigns from the rowid. The same dish id
	 * can therefore appear in several rows, one per ordered line.
	 */
	public static final String MENU_CART_TABLE_CREATE = "CREATE TABLE menu_cart(" 
			+ "_id INTEGER PRIMARY KEY," 
			+ "id VARCHAR(36)," 
			+ "categoryId VARCHAR(36)," 
			+ "price INTEGER," 
			+ "name VARCHAR(32)," 
			+ "dishescode VARCHAR(64)," 
			+ "salenum INTEGER," 
			+ "unitname VARCHAR(32)," 
			+ "isset VARCHAR(32)," 
			+ "isRecommend VARCHAR(32)," 
			+ "recommendDesc VARCHAR(128)," 
			+ "isSpecialty VARCHAR(32)," 
			+ "specialtyDesc VARCHAR(128)," 
			+ "memberPrice VARCHAR(32)," 
			+ "specialPrice VARCHAR(32)," 
			+ "spiStr VARCHAR(256)," 			
			+ "url VARCHAR(256)," 		
			+ "dsDishes VARCHAR(1024)," 					
			+ "dishesTasteStr VARCHAR(128)," 
			+ "pungentLevel VARCHAR(32)," 
			+ "isStopSell VARCHAR(32)," 
			+ "isRulingPrice VARCHAR(32)," 
			+ "dishesStyleStr VARCHAR(64)," 
			+ "dishesMaterialStr VARCHAR(64)," 
			+ "tasteIdArray VARCHAR(64)," 
			+ "tasteNameArray VARCHAR(64)," 
			+ "avoidfoodIdArray VARCHAR(64)," 
			+ "avoidfoodNameArray VARCHAR(64)," 
			+ "ladu_value VARCHAR(32)," 
			+ "billnotes VARCHAR(128)," 
			+ "estimate INTEGER," 
			+ "ordersalenum INTEGER," 
			+ "dishesStatus VARCHAR(18)," 
			+ "dinerBillDisheId VARCHAR(36)," 
			+ "rulingPrice VARCHAR(36),"
			+ "isDinerDish VARCHAR(4) default ('0'));" ;
	
	/**
	 * Shared instance set by getInstance; it is public, so callers can read it directly.
	 */
	public static MenuDBHelper instance;
	/**
	 * Number of outstanding openDatabase calls; the connection is closed when it drops back to
	 * zero.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger(); 
	SQLiteDatabase db = null;
	Context context = null;
	public MenuDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		// 同步
		synchronized(context) {
			// Opening here makes the count 1 for the life of the singleton, so one reference stays
			// held unless some caller closes it.
			db = openDatabase();
			this.context = context;
		}
	}

    /**
     * 获取DBHelper对象实例
     * @return
     */
    public static synchronized MenuDBHelper getInstance(Context context) {
        // 如果单例对象为空，则初始化
    	if (instance == null) {
    		// The static method's lock already serialises callers; the extra lock on the context
    		// object also excludes code that locks that same context.
    		synchronized(context) {
    			instance = new MenuDBHelper(context.getApplicationContext());
    		}//end syncronized
        }//end if
        
        return instance;
    }//end getInstance
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		//Add table creation schemas here
		db.execSQL(DISH_TABLE_CREATE);
		db.execSQL(DISH_CATEGORY_TABLE_CREATE);
		db.execSQL(MENU_CART_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//increase the usage count of DBHelper, open DB on first use and return it
	public synchronized SQLiteDatabase openDatabase() {
		
		// Only the call that moves the count from 0 to 1 fetches the writable database; later
		// callers get the same db object back.
		if(mOpenCounter.incrementAndGet() == 1) {
			db = this.getWritableDatabase();
		}
		
		return db;
	}
	
	//decrease the usage count of DBHelper and close DB if counter = 0
	public synchronized void closeDatabase() {
		// Each call must pair with an earlier openDatabase, because the database closes when the
		// count reaches zero.
		if(mOpenCounter.decrementAndGet() == 0) {
			db.close();
		}//end if
	}//end closeDatabase
}// end class
