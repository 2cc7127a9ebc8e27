/*
 * Caches menu dishes in a local SQLite table and rebuilds them as Dish objects. A write flattens
 * each Dish into one row, and DishUtil turns its nested lists (special-price periods, set-menu
 * parts, pictures) into JSON text. getCursorDishes does the reverse: it reads each row and parses
 * those JSON columns back into lists. Every method opens the database through the shared
 * MenuDBHelper, does its work, then calls closeDatabase. The dishorderNum column is a per-dish
 * order counter; the update, add and minus methods change it and the clear methods reset it.
 * clearDish leaves the table empty with the current schema, so it belongs before a full reload of
 * inserts.
 */
package com.velvoza.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velvoza.core.utils.DishUtil;
import com.velvoza.core.utils.MenuDBHelper;
import com.velvoza.core.vo.Dish;
import com.velvoza.core.vo.DishesPic;
import com.velvoza.core.vo.DishesSetDishes;
import com.velvoza.core.vo.DishesSetDishesReplace;
import com.velvoza.core.vo.SpecialDishe;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuDishDao{
	/**
	 * Reassigned from openDatabase at the start of each method, so it only holds the connection
	 * for the current call; all callers of the singleton share this field.
	 */
	private SQLiteDatabase db;
	private MenuDBHelper dbHelper;
	private static MenuDishDao instance;
	/**
	 * Table used by every query here except getsubCategoryId, which reads dish_category; insert
	 * ignores this field and writes to the table named by its tableName parameter.
	 */
	private String TABLE_NAME = "dish";
	private String ORDER_TABLE_NAME = "order_dish";
	/**
	 * Filled by getDishesByParams and kept between calls; a later call with null params leaves the
	 * old array here but queries without it.
	 */
	private String[] selectionArgs;
	public MenuDishDao(Context context){
		dbHelper = MenuDBHelper.getInstance(context);
	}
	/**
	 * Lazily creates one shared instance, synchronized so two first callers cannot create two;
	 * only the first caller's Context reaches MenuDBHelper.getInstance.
	 */
	public synchronized static MenuDishDao getInstance(Context context) {
		 if(instance ==null){
			 instance = new MenuDishDao(context);
		 }
		 return instance;
	}

	
	/**
	 * Writes one row for the dish into the given table with CONFLICT_REPLACE, so a dish whose id
	 * already exists is overwritten instead of raising a constraint error. Any exception is
	 * printed and swallowed.
	 */
	public void insert(Dish dish,DishUtil dUtil,String tableName){
		try {
			ContentValues cv = null;
			db = dbHelper.openDatabase();
			cv = new ContentValues();
			cv.put("id", dish.getDishesId());
			cv.put("categoryId", dish.getCategoryId());
			// Prices are stored as the text of string concatenation, so a null BigDecimal becomes
			// the text "null"; getCursorDishes treats that text as no price for memberPrice and
			// specialPrice.
			cv.put("price", dish.getPrice()+"");
			cv.put("name", dish.getDishesName());
			cv.put("dishescode", dish.getDishesCode());
			cv.put("salenum", dish.getSaleNum());
			cv.put("unitname", dish.getUnitName());
			cv.put("isset", dish.getIsSet());
			cv.put("isRecommend", dish.getIsRecommend());
			cv.put("recommendDesc", dish.getRecommendDesc());
			cv.put("isSpecialty", dish.getIsSpecialty());
			cv.put("specialtyDesc", dish.getSpecialtyDesc());
			cv.put("memberPrice", dish.getMemberPrice()+"");
			cv.put("specialPrice", dish.getSpecialPrice()+"");	
			// The nested lists go in as JSON text; getCursorDishes expects JSON arrays of objects
			// in spiStr, dsDishes, url and lowurl.
			cv.put("spiStr", dUtil.spDishes2Str(dish.getSpecialDishes()));
			cv.put("dsDishes", dUtil.dsDishes2JsonStr(dish.getDsDishes()));
			List<DishesPic> disImgs = dish.getDisImgs();

			cv.put("url",dUtil.pics2JsonStr(disImgs));
			// Both picture columns come from the same disImgs list through different helpers; on
			// read, url entries use the key picUrl and lowurl entries use piclowUrl.
			cv.put("lowurl",dUtil.lowPics2JsonStr(disImgs));
			cv.put("dishesTasteStr", dish.getDishesTasteStr());
			cv.put("pungentLevel", dish.getPungentLevel());
			cv.put("isStopSell", dish.getIsStopSell());
			cv.put("isRulingPrice", dish.getIsRulingPrice());
			// rulingPrice is only written for dishes flagged "1"; for others the column is absent
			// from the values, and because REPLACE writes a whole new row it ends up NULL.
			if(dish.getIsRulingPrice()!=null&& dish.getIsRulingPrice().equals("1")){
				cv.put("rulingPrice", dish.getPrice()+"");
			}
			cv.put("dishesStyleStr", dish.getDishesStyleStr());
			cv.put("dishesMaterialStr", dish.getDishesMaterialStr());	
			cv.put("notes", dish.getNotes());
			cv.put("estimate", dish.getEstimate());
			// The order counter always starts at 0 here, so re-inserting a dish drops any count
			// the replaced row held.
			cv.put("dishorderNum",0);
			cv.put("showSeq",dish.getShowSeq());          //显示顺序
			cv.put("showSeqRecommend",dish.getShowSeqRecommend());
			db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			dbHelper.closeDatabase();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 清除菜单缓存
	 */
	public void clearDish(){
		// Looks the table up in sqlite_master. If it exists it is dropped and recreated, otherwise
		// it is just created, so afterwards the table always exists, empty, with this schema.
		try{
			db = dbHelper.openDatabase();
			Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' and name='"+TABLE_NAME+"'", null);
			if(cursor.getCount()>0){
				db.execSQL("drop table "+TABLE_NAME);
				// This column list must match what insert writes and what getCursorDishes reads by
				// name; the else branch repeats the same statement, so a schema change has to be
				// made in both places.
				String sql_dish = "CREATE TABLE "+TABLE_NAME+" ("
						+"id VARCHAR(36) PRIMARY KEY,"
						+"categoryId VARCHAR(36),"
						+"price INTEGER,"
						+"name VARCHAR(32),"
						+"dishescode VARCHAR(64),"
						+"salenum INTEGER,"
						+"unitname VARCHAR(32),"
						+"isset VARCHAR(32),"
						+"isRecommend VARCHAR(32),"
						+"recommendDesc VARCHAR(128),"
						+"isSpecialty VARCHAR(32),"
						+"specialtyDesc VARCHAR(128),"
						+"memberPrice VARCHAR(32),"
						+ "specialPrice VARCHAR(32),"
						+ "spiStr VARCHAR(256),"
						+ "url VARCHAR(256),"
						+"lowurl VARCHAR(256),"
						+"dsDishes VARCHAR(1024),"
						+ "dishesTasteStr VARCHAR(128),"
						+ "pungentLevel VARCHAR(32),"
						+ "isStopSell VARCHAR(32),"
						+ "isRulingPrice VARCHAR(32),"
						+ "dishesStyleStr VARCHAR(64),"
						+ "dishesMaterialStr VARCHAR(64),"
						+ "notes VARCHAR(256),"
						+ "estimate INTEGER,"
						+ "dishorderNum INTEGER,"
						+"rulingPrice VARCHAR(36),"
						+"showSeq INTEGER, "
						+"showSeqRecommend INTEGER"
						+ ");";
				db.execSQL(sql_dish);
			}else{
				String sql_dish = "CREATE TABLE "+TABLE_NAME+" ("
						+"id VARCHAR(36) PRIMARY KEY,"
						+"categoryId VARCHAR(36),"
						+"price INTEGER,"
						+"name VARCHAR(32),"
						+"dishescode VARCHAR(64),"
						+"salenum INTEGER,"
						+"unitname VARCHAR(32),"
						+"isset VARCHAR(32),"
						+"isRecommend VARCHAR(32),"
						+"recommendDesc VARCHAR(128),"
						+"isSpecialty VARCHAR(32),"
						+"specialtyDesc VARCHAR(128),"
						+"memberPrice VARCHAR(32),"
						+ "specialPrice VARCHAR(32),"
						+ "spiStr VARCHAR(256),"
						+ "url VARCHAR(256),"
						+"lowurl VARCHAR(256),"
						+"dsDishes VARCHAR(1024),"
						+ "dishesTasteStr VARCHAR(128),"
						+ "pungentLevel VARCHAR(32),"
						+ "isStopSell VARCHAR(32),"
						+ "isRulingPrice VARCHAR(32),"
						+ "dishesStyleStr VARCHAR(64),"
						+ "dishesMaterialStr VARCHAR(64),"
						+ "notes VARCHAR(256),"
						+ "estimate INTEGER,"
						+ "dishorderNum INTEGER,"
						+"rulingPrice VARCHAR(36),"
						+"showSeq INTEGER, "
						+"showSeqRecommend INTEGER"
						+ ");";
				db.execSQL(sql_dish);
			}
			db.execSQL("delete from "+TABLE_NAME+";");
			dbHelper.closeDatabase();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	public static Dish buildSearchCode(Dish dish){
		StringBuffer strSearchCode = new StringBuffer();
		char[] dishesCode = dish.getDishesCode().toCharArray();
		for (int i = 0; i < dishesCode.length; i++) {
			char item = dishesCode[i];
			String upperCase = String.valueOf(item).toUpperCase();
		}
		return dish;
	}
	
	/**
	 * search by dish code; this table keeps no separate search code
	 * @param searchDishes
	 * @return list of dishes, or null if none match
	 */
	public List<Dish> searchBySearchCodes(String searchDishes) {
		StringBuffer querySql = new StringBuffer
				("select * from "+TABLE_NAME+" where 1=1");
		querySql.append(" and ").append("dishescode").
		append(" like ?");
		querySql.append(" order by salenum desc");
		db = dbHelper.openDatabase();
		// The text is bound as a parameter, so quotes in it are harmless, but % and _ typed by the
		// user still act as LIKE wildcards.
		Cursor cursor = db.rawQuery(querySql.toString(), new String[]{"%" + searchDishes + "%"});
		if(cursor.getCount()>0){
			List<Dish> listDish = new ArrayList<Dish>();
			while (cursor.moveToNext()) {  
				String dishesId = cursor.getString(cursor.getColumnIndex("id"));
				String dishesName = cursor.getString(cursor.getColumnIndex("name"));
				String dishesCode = cursor.getString(cursor.getColumnIndex("dishescode"));
				String saleNum = cursor.getString(cursor.getColumnIndex("salenum"));
				String unitName = cursor.getString(cursor.getColumnIndex("unitname"));
				Dish dish = new Dish();
				dish.setDishesId(dishesId);
				dish.setDishesName(dishesName);
				dish.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndex("price"))));
				dish.setDishesCode(dishesCode);
				// A missing or empty sale count becomes 0 rather than failing in Integer.valueOf.
				if(saleNum!=null&&!saleNum.equals("")){
					   dish.setSaleNum(Integer.valueOf(saleNum));
				  }else{
					   dish.setSaleNum(0);
				 }
				dish.setUnitName(unitName);
				dish.setSaleNum(1);
				
				listDish.add(dish);
			}
			cursor.close();
			dbHelper.closeDatabase();
			return listDish;
		} else {
			cursor.close();
			dbHelper.closeDatabase();
			return null;
		}
	}
	
	 /**
   * 
   * @param params
   */
  public List<Dish> getDishesByParams(Map<String, String> params) {
  	// Builds one "and key op ?" clause per map entry. A value not of the form op_value compares
  	// with "=", so {"categoryId": "12"} gives categoryId = ? with argument 12. A value of the form
  	// op_value, such as ">_5", gives key > ? with argument 5.
  	List<Dish> listDish = new ArrayList<Dish>();
  	String selection = " 1 = 1 ";
  	if(params!=null){
  		List<String> selectionArgsList = new ArrayList<String>();
  		Set<String> keys = params.keySet();
  		Iterator<String> iterator  = keys.iterator();
  		while(iterator.hasNext()){
  			String key = iterator.next();
  			Object object = params.get(key);
  			String sign = "=";
  			if(object!=null){
  				String[] split = object.toString().split("_");
  				if(split.length!=2){
  					selectionArgsList.add(object.toString());
  				}else if(split.length==2){
  					sign = split[0];
  					selectionArgsList.add(split[1]+"");
  				}
  			}
  			// The key is spliced into the SQL text unescaped, so every key must be a column name
  			// of the dish table. A null value gets no placeholder and matches NULL.
  			selection += " and "+key+(object==null ? " is null " : "  "+ sign + "? ");
  		}
  		// The arguments are kept in the shared field and passed to the query below in the same
  		// order as the placeholders.
  		selectionArgs = selectionArgsList.toArray(new String[0]);
  	}
		try {
			db = dbHelper.openDatabase();
			Cursor cursor = null;
			String orderBy = "";
			// The ordering depends only on whether params were given: the full list sorts by
			// showSeq, a filtered list by showSeqRecommend.
			if(params==null){
			 orderBy = "showSeq" ;
			}else{
			 orderBy = "showSeqRecommend" ;
			}
			if(params!=null){
				cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null,orderBy, null);  
			}else{
				cursor = db.query(TABLE_NAME, null, null, null, null, null,orderBy);  
			}
			listDish = getCursorDishes(cursor);
		} catch (Exception e) {
			// If the query or parsing fails, the error is logged and the initial empty list is
			// returned, never null.
			Log.e(this.toString(), e.getMessage());
		}
		dbHelper.closeDatabase();
		return listDish;
	}
  
	/**
	 * 从本地根据条件获取缓存中的菜品信息
	 * @param obj
	 * @return list
	 */
	public List<Dish> get4Dishes(String obj) {
		// Returns rows whose named column differs from the text 'null', which is how insert stores
		// a missing price. SQL NULL values are excluded too, because NULL != 'null' is not true.
		// obj is spliced into the SQL, so it must be a column name.
		List<Dish> dishesList = null;
		try {
			db = dbHelper.openDatabase();
			db=dbHelper.getReadableDatabase();
			Cursor cursor=db.rawQuery("select * from "+TABLE_NAME+" where "+obj+" !='"+ "null" +"'", null);
			dishesList = getCursorDishes(cursor);
			cursor.close();
		} catch (Exception e) {
			// Any failure yields an empty list, so callers never get null from this method.
			dishesList = new ArrayList<Dish>();
		}
		dbHelper.closeDatabase();
		return dishesList;
	}
	
	/**
	 * Returns the categoryId of the first row whose name is dishesName, or an empty string when
	 * the argument is null or no row matches.
	 */
	public String getdcId(String dishesName){
		String dcid="";
		db = dbHelper.openDatabase();
		if(dishesName!=null){
			Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where name = ?",new String[]{dishesName});
			if (cursor.moveToNext()) {
				dcid = cursor.getString(cursor.getColumnIndex("categoryId"));
			}
			cursor.close();
		}
		dbHelper.closeDatabase();
		return dcid;
	}
	
	/**
	 * Reads the cursor from its current position to the end, one full Dish per row, and leaves
	 * closing the cursor to the caller. Each row needs non-null numeric text in price and salenum
	 * and non-null memberPrice and specialPrice, or the parsing calls throw.
	 */
	public static List<Dish> getCursorDishes(Cursor cursor){
		List<Dish> listDish = new ArrayList<Dish>();
	    while (cursor.moveToNext()) { 
	    	Dish dish = new Dish();
	    	String dishesId = cursor .getString(cursor.getColumnIndex("id"));
			String categoryId = cursor.getString(cursor.getColumnIndex("categoryId"));
			BigDecimal price = new BigDecimal(cursor.getString(cursor.getColumnIndex("price")));
			String dishesName =cursor.getString(cursor.getColumnIndex("name"));
			String dishesCode =cursor.getString(cursor.getColumnIndex("dishescode"));
			// salenum is read as text and parsed to float, e.g. "3" becomes 3.0.
			float saleNum = Float.valueOf(cursor.getString(cursor.getColumnIndex("salenum")));
			String unitName = cursor.getString(cursor.getColumnIndex("unitname"));
			String  isSet = cursor.getString(cursor.getColumnIndex("isset"));
			String isRecommend = cursor.getString(cursor.getColumnIndex("isRecommend"));
			String recommendDesc = cursor.getString(cursor.getColumnIndex("recommendDesc"));
			String isSpecialty = cursor.getString(cursor.getColumnIndex("isSpecialty"));
			String specialtyDesc =cursor.getString(cursor.getColumnIndex("specialtyDesc"));
			BigDecimal memberPrice = null;
			String memberpricest =cursor.getString(cursor.getColumnIndex("memberPrice"));
			// The text "null" written by insert for a missing price maps back to a null
			// BigDecimal; any other text must parse as a number.
			if(!memberpricest.equals("null")){
				memberPrice = new BigDecimal(memberpricest);
			}
			BigDecimal specialPrice = null;
			String specialPriceStr =cursor.getString(cursor.getColumnIndex("specialPrice"));
			if(!specialPriceStr.equals("null")){
				specialPrice = new BigDecimal(specialPriceStr);
			}
			
			String spiStr = cursor.getString(cursor.getColumnIndex("spiStr"));
			List<SpecialDishe> specialDishes = new ArrayList<>();
			// Each JSON column is parsed on its own. A parse error is printed and leaves that list
			// empty or holding the items read before the error, and the dish is still returned.
			try {
				JSONArray specialDishesJa = new JSONArray(spiStr);
				for (int j = 0; j < specialDishesJa.length(); j++) {
					JSONObject spiJson = specialDishesJa.getJSONObject(j);
					SpecialDishe spi = new SpecialDishe();
					spi.setSpDateStr(spiJson.getString("spDateStr"));
					spi.setSpTime(spiJson.getString("spTime"));
					BigDecimal spPrice = null;
					// Inside the JSON the same "null" text marks a missing special price.
					String spPricest = spiJson.getString("specialPrice");
					if(!spPricest.equals("null")){
						spPrice = new BigDecimal(spPricest);
					}
					spi.setSpecialPrice(spPrice);
					spi.setSpiName(spiJson.getString("spiName"));
					specialDishes.add(spi);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String picUrls = cursor.getString(cursor.getColumnIndex("url"));
			List<String> urls = new ArrayList<>();
			try {
				JSONArray picUrlJA = new JSONArray(picUrls);
				for (int i = 0; i < picUrlJA.length(); i++) {
					JSONObject picUrlJson = picUrlJA.getJSONObject(i);
					// Only the picUrl field of each picture object is kept, as a plain string
					// list.
					urls.add(picUrlJson.getString("picUrl"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			String lowpicUrls = cursor.getString(cursor.getColumnIndex("lowurl"));
			List<String> lowUrls = new ArrayList<>();
			try {
				JSONArray picUrlJA = new JSONArray(lowpicUrls);
				for (int i = 0; i < picUrlJA.length(); i++) {
					JSONObject picUrlJson = picUrlJA.getJSONObject(i);
					lowUrls.add(picUrlJson.getString("piclowUrl"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
            String dsDishesStr = cursor.getString(cursor.getColumnIndex("dsDishes"));
			List<DishesSetDishes> dsDishes = new ArrayList<>();
			try {
				JSONArray dsDishesJA = new JSONArray(dsDishesStr);
				for (int i = 0; i < dsDishesJA.length(); i++) {
					DishesSetDishes dsDishe = new DishesSetDishes();
					JSONObject dsDishesJo = dsDishesJA.getJSONObject(i);
					dsDishe.setDsDishesId(dsDishesJo.getString("dsDishesId"));
					dsDishe.setMr_dishesId(dsDishesJo.getString("mr_dishesId"));
					dsDishe.setMr_dishesName(dsDishesJo.getString("mr_dishesName"));
					dsDishe.setMr_dishesCode(dsDishesJo.getString("mr_dishesCode"));
					dsDishe.setMr_unitNum(dsDishesJo.getString("mr_unitNum"));
					dsDishe.setMr_unitName(dsDishesJo.getString("mr_unitName"));
					dsDishe.setDishesId(dsDishesJo.getString("dishesId"));
					dsDishe.setDishesName(dsDishesJo.getString("dishesName"));
					dsDishe.setDishesCode(dsDishesJo.getString("dishesCode"));
					dsDishe.setUnitNum(dsDishesJo.getString("unitNum"));
					dsDishe.setUnitName(dsDishesJo.getString("unitName"));
					List<DishesSetDishesReplace> dishesSetDishesReplaces = new ArrayList<>();
					// The replacement list is itself a JSON string inside the object and is mapped
					// with Jackson; Arrays.asList wraps the array in a fixed-size list, so adding
					// to it later throws.
					String strJson = dsDishesJo.getString("dishesSetDishesReplaces");
					ObjectMapper objectMapper = new ObjectMapper();
					DishesSetDishesReplace[] dishesSetDishesReplacesS = objectMapper
							.readValue(strJson, DishesSetDishesReplace[].class);
					dishesSetDishesReplaces = Arrays.asList(dishesSetDishesReplacesS);
					dsDishe.setDishesSetDishesReplaces(dishesSetDishesReplaces);
					dsDishes.add(dsDishe);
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
			
			String dishesTasteStr = cursor.getString(cursor .getColumnIndex("dishesTasteStr"));
			String pungentLevel = cursor.getString(cursor.getColumnIndex("pungentLevel"));
			String isStopSell = cursor.getString(cursor.getColumnIndex("isStopSell"));
			String isRulingPrice = cursor.getString(cursor.getColumnIndex("isRulingPrice"));
			String rulingPrice = cursor.getString(cursor.getColumnIndex("rulingPrice"));
			String dishesStyleStr = cursor.getString(cursor.getColumnIndex("dishesStyleStr"));
			String dishesMaterialStr = cursor.getString(cursor.getColumnIndex("dishesMaterialStr"));
			String notes = cursor.getString(cursor.getColumnIndex("notes"));
			// estimate is read as text so that a NULL column can be told apart and leaves the
			// Dish's own default untouched.
			String estimate = cursor.getString(cursor.getColumnIndex("estimate"));
			
			int dishorderNum = cursor.getInt(cursor.getColumnIndex("dishorderNum"));
			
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
			dish.setPicUrls(urls);
			dish.setLowpicUrls(lowUrls);
			dish.setDsDishes(dsDishes);
			dish.setDishesTasteStr(dishesTasteStr);
			dish.setPungentLevel(pungentLevel);
			dish.setIsStopSell(isStopSell);
			dish.setIsRulingPrice(isRulingPrice);
			dish.setDishesStyleStr(dishesStyleStr);
			dish.setDishesMaterialStr(dishesMaterialStr);
			dish.setRulingPrice(rulingPrice);
			dish.setNotes(notes);
			if(estimate!=null){
				dish.setEstimate(Float.valueOf(estimate));
			}
			dish.setDishorderNum(dishorderNum);
			dish.setSpecialDishes(specialDishes);
			listDish.add(dish);
		}
		return listDish;
	}
	
	/**
	 * Like searchBySearchCodes but returns only names, best sellers first.
	 * SQLite LIKE ignores ASCII case, so "ab" matches both "XABY" and "xaby". Returns null when
	 * nothing matches.
	 */
	public List<String> searchBySearchCodes2(String searchDishes) {
		StringBuffer querySql = new StringBuffer
				("select * from "+TABLE_NAME+" where 1=1");
		querySql.append(" and ").append("dishescode").
		append(" like ?");
		querySql.append(" order by salenum desc");
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery(querySql.toString(), new String[]{"%" + searchDishes + "%"});
		if(cursor.getCount()>0){
			List<String> listDish = new ArrayList<String>();
			
			while (cursor.moveToNext()) {  
				String dishesName = cursor.getString(cursor.getColumnIndex("name"));
				listDish.add(dishesName);
			}
			cursor.close();
			dbHelper.closeDatabase();
			return listDish;
		} else {
			cursor.close();
			dbHelper.closeDatabase();
			return null;
		}
	}
	/**根据菜品ID更新菜品已经点击数
	 * @param dishesId
	 * @param num
	 */
	public void updateNum(String dishesId,int num){
		db = dbHelper.openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("dishorderNum", num);
		db.update(TABLE_NAME, cv, "id =?", new String[]{dishesId});
		dbHelper.closeDatabase();
	}
	/**根据菜品ID更新菜品已经点击数
	 * @param dishesId
	 * @param num
	 */
	public void updateAddNum(String dishesId,int num){
		// Reads the current count, then writes count plus num in a separate update. If the id is
		// missing, the read leaves 0 and the update matches no row.
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where id=?", new String[]{dishesId});
		int dishorderNum =0 ;
		while (cursor.moveToNext()) {
			dishorderNum = cursor.getInt(cursor.getColumnIndex("dishorderNum"));
		}
		ContentValues cv = new ContentValues();
		cv.put("dishorderNum", dishorderNum+num);
		db.update(TABLE_NAME, cv, "id =?", new String[]{dishesId});
		cursor.close();
		dbHelper.closeDatabase();
	}
	/**根据菜品ID更新菜品已经点击数
	 * @param dishesId
	 * @param num
	 */
	public void updateMinusNum(String dishesId,float num){
		// num is a float, so the stored value can become fractional, e.g. 3 minus 0.5 stores 2.5.
		// The current value is read with getInt, as a whole number.
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where id=?", new String[]{dishesId});
		float dishorderNum =0 ;
		while (cursor.moveToNext()) {
			dishorderNum = cursor.getInt(cursor.getColumnIndex("dishorderNum"));
		}
		ContentValues cv = new ContentValues();
		cv.put("dishorderNum", dishorderNum-num);
		db.update(TABLE_NAME, cv, "id =?", new String[]{dishesId});
		cursor.close();
		dbHelper.closeDatabase();
	}
	/**
	 * Sets dishorderNum to 0 on every row, the same effect as cleardishorderNum.
	 */
	public void clearDishOrderNum(){
		db = dbHelper.openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("dishorderNum", 0);
		db.update(TABLE_NAME, cv, null, null);
		dbHelper.closeDatabase();
	}
	

	/**
	 * Adds one to the counter, the same as updateAddNum with num 1.
	 */
	public void addNum(String dishId){
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where id=?", new String[]{dishId});
		int num = 0;
		while(cursor.moveToNext()){
			num = cursor.getInt(cursor.getColumnIndex("dishorderNum"));
		}
		ContentValues cValues = new ContentValues();
		cValues.put("dishorderNum", num+1);
		db.update(TABLE_NAME, cValues, "id =?", new String[]{dishId});
		cursor.close();
		dbHelper.closeDatabase();
	}
	
	public void minusNum(String dishId){
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery("select * from "+TABLE_NAME+" where id=?", new String[]{dishId});
		int num = 0;
		while(cursor.moveToNext()){
			num = cursor.getInt(cursor.getColumnIndex("dishorderNum"));
		}
		// The count is not clamped, so a dish at 0 goes to -1.
		num--;
		ContentValues cValues = new ContentValues();
		cValues.put("dishorderNum", num);
		db.update(TABLE_NAME, cValues, "id =?", new String[]{dishId});
		cursor.close();
		dbHelper.closeDatabase();
	}
	
	public void cleardishorderNum(){
		db = dbHelper.openDatabase();
		ContentValues cValues = new ContentValues();
		cValues.put("dishorderNum", 0);
		db.update(TABLE_NAME, cValues, null, null);
		dbHelper.closeDatabase();
	}

	/**
	 * Reads the dish_category table, not dish. Returns the ids of the direct children of the given
	 * category only, one level deep, and an empty list when it has none.
	 */
	public List<String> getsubCategoryId(String CategoryId) {
		List<String> subIds = new ArrayList<>();
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery("select id from dish_category where parentCategoryId=?", new String[]{CategoryId});
		while(cursor.moveToNext()){
			subIds.add(cursor.getString(cursor.getColumnIndex("id")));
		}
		return subIds;
	}
}
