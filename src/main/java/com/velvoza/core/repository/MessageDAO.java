/*
 * Reads, counts, inserts and deletes rows of the SQLite message table through a shared DBHelper,
 * mapping rows to MessageVO objects. Callers normally get the single instance from getInstance,
 * whose Context-based constructor supplies the helper. Read methods take the readable database and
 * close only their cursor. Write methods call openDatabase, run one statement and then call
 * closeDatabase, even when the statement failed. getMessagesByParams builds its WHERE clause from
 * a map in which each value may carry its own comparison operator, and checks column names and
 * operators against fixed patterns before putting them into the SQL.
 */
package com.velvoza.core.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvoza.core.common.Constants;
import com.velvoza.core.utils.DBHelper;
import com.velvoza.core.vo.MessageVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class MessageDAO{

    /**
     * Every method overwrites this with the database it has just obtained; nothing reads it
     * between calls.
     */
    private SQLiteDatabase db;
    /**
     * Created lazily, so the first Context passed to getInstance decides the helper that every
     * later caller shares.
     */
    private static MessageDAO instance;
    private DBHelper dbHelper;
	/**
	 * Leaves dbHelper null, so an instance built this way cannot reach the database; every method
	 * dereferences dbHelper.
	 */
	public MessageDAO() {
	}
	
	public MessageDAO(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Synchronized so two threads racing on the first call cannot create two instances; the
	 * Context arguments of later calls are ignored.
	 */
	public static synchronized MessageDAO getInstance(Context context) {
      if (instance == null) {
          instance = new MessageDAO(context);
      }
      return instance;
  }
	
	private String TABLE_NAME = "message";

	/**
	 * Accepts a bare identifier, or one wrapped in square brackets, backticks or double quotes,
	 * such as status, [from] or `desc`; a name with spaces, dots or operators fails.
	 */
	private static final Pattern COLUMN_PATTERN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_]*|\\[[A-Za-z_][A-Za-z0-9_]*\\]|`[A-Za-z_][A-Za-z0-9_]*`|\"[A-Za-z_][A-Za-z0-9_]*\"");

	/**
	 * Case-insensitive; accepts =, ==, !=, <>, <, <=, >, >=, LIKE, GLOB, NOT LIKE, NOT GLOB, IS
	 * and IS NOT, with optional whitespace around them.
	 */
	private static final Pattern OPERATOR_PATTERN = Pattern.compile(
			"(?i)\\s*(==?|!=|<>|<=?|>=?|(not\\s+)?(like|glob)|is(\\s+not)?)\\s*");

	/**
	 * Returns the name unchanged so it can be concatenated into the SQL, and throws
	 * IllegalArgumentException for null or non-matching names, which keeps map keys from adding
	 * arbitrary SQL.
	 */
	private static String checkColumn(String name) {
		if (name == null || !COLUMN_PATTERN.matcher(name).matches()) {
			throw new IllegalArgumentException("Invalid column: " + name);
		}
		return name;
	}

	/**
	 * Trims the matched operator before returning it, so " like " becomes "like".
	 */
	private static String checkOperator(String op) {
		if (op == null || !OPERATOR_PATTERN.matcher(op).matches()) {
			throw new IllegalArgumentException("Invalid operator: " + op);
		}
		return op.trim();
	}

	
	/**
	 * Fills only name, from, desc, type and content on each object; on any failure it logs and
	 * returns whatever rows were collected so far, possibly none.
	 */
	public ArrayList<MessageVO> getAllMessages() {

		ArrayList<MessageVO> list = new ArrayList<MessageVO>();
		try {
			db = dbHelper.getReadableDatabase();
			Cursor cr = db.rawQuery("select * from " + TABLE_NAME, null);
			while (cr.moveToNext()) {
				MessageVO mes = new MessageVO();
				mes.setName(cr.getString(cr.getColumnIndex("name")));
				mes.setFrom(cr.getString(cr.getColumnIndex("from")));
				mes.setDesc(cr.getString(cr.getColumnIndex("desc")));
				mes.setType(cr.getInt(cr.getColumnIndex("type")));
				mes.setContent(cr.getString(cr.getColumnIndex("content")));
				list.add(mes);
			}
			cr.close();
		} catch (Exception e) {
			Log.e(this.toString(),e.getMessage());
		}
		return list;
	}

	/* A value of the form "op_value" is compared with op instead of "=" */
	public ArrayList<MessageVO> getMessagesByParams(Map<String, String> paramMap) throws  Exception {
		// Each map entry appends " and <column> <op>?" and one bound argument, or " and <column> is
		// null " for a null value; {status: "!=_1"} yields " 1 = 1  and status  !=? " with
		// arguments ["1"]. The leading 1 = 1 lets every clause start with "and", and a null map
		// leaves it as the whole filter, so all rows are returned.
		ArrayList<MessageVO> list = new ArrayList<MessageVO>();
		String sql = " 1 = 1 " ;
		String[] params = null;

		if(paramMap != null){
			List<String> paramTmp = new ArrayList<String>();
			for (Iterator iterator = paramMap.keySet().iterator(); iterator.hasNext();) {
				String name = (String) iterator.next();
				Object valTemp = paramMap.get(name);
				String op = "=";
				if(valTemp != null) {
					// A value not of the form op_value, like "1", "SC_01" or "_1", is bound whole
					// with "="; "like_%a%" uses like and binds "%a%".
					String[] valTempSplited = valTemp.toString().split("_");
				if(valTempSplited.length != 2 || !OPERATOR_PATTERN.matcher(valTempSplited[0]).matches()){
					paramTmp.add(valTemp.toString());
				} else if(valTempSplited.length == 2 ){
					op = valTempSplited[0];
					paramTmp.add(valTempSplited[1] + "");
				}
				}

				// This validation sits outside the try block, so an invalid key or operator throws
				// IllegalArgumentException to the caller before any query runs. A null value, which
				// cannot be bound, matches NULL.
				sql += " and " + checkColumn(name) + (valTemp == null ? " is null " : "  "+checkOperator(op)+"? ");
			}
			 params = paramTmp.toArray(new String[]{});
		}

		try {
			db = dbHelper.getReadableDatabase();
			// Rows come back newest first by mes_time, and every column is mapped, including id,
			// which updateMessageStatus and deleteMessage match on.
			Cursor cr = db.query(TABLE_NAME, null, sql, params, null,
					null, " mes_time desc ", null);
			while (cr.moveToNext()) {
				MessageVO mes = new MessageVO();
				mes.setId(cr.getInt(cr.getColumnIndex("id")));
				mes.setName(cr.getString(cr.getColumnIndex("name")));
				mes.setFrom(cr.getString(cr.getColumnIndex("from")));
				mes.setDesc(cr.getString(cr.getColumnIndex("desc")));
				mes.setType(cr.getInt(cr.getColumnIndex("type")));
                mes.setCallType(cr.getString(cr.getColumnIndex("call_type")));
				mes.setContent(cr.getString(cr.getColumnIndex("content")));
				mes.setTime(cr.getString(cr.getColumnIndex("mes_time")));
				mes.setStatus(cr.getString(cr.getColumnIndex("status")));
				mes.setSerialNo(cr.getString(cr.getColumnIndex("serial_no")));
				mes.setNotificationId(cr.getInt(cr.getColumnIndex("notificationId")));
				list.add(mes);
			}
			cr.close();
		} catch (Exception e) {
			// Unlike getAllMessages, this logs the failure and rethrows it, so callers see query
			// errors.
			Log.e(this.toString(),e.getMessage());
            throw e;
		}
		return list;

	}

	
	/**
	 * Sets status to "1" on the row whose id matches mes; no other field of mes is used. Failures
	 * are only printed, and closeDatabase runs in either case.
	 */
	public void updateMessageStatus(MessageVO mes) {
		
		try {
		db=dbHelper.openDatabase();
		ContentValues cValue = new ContentValues();
        cValue.put("[status]" ,"1");
		db.update("message", cValue, "id=?", new String[]{mes.getId()+""});
		}catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.closeDatabase();
	}

	
	public void deleteMessage(MessageVO mes) {
		
		try {
		db=dbHelper.openDatabase();
		db.execSQL("delete from message  where id=?", new Object[]{
			mes.getId()});
		}catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.closeDatabase();
	}


	/**
	 * Removes every row that has the serial number of mes, which may be more than one row.
	 */
	public void deleteMessageBySerialNo(MessageVO mes) {

		try {
			db=dbHelper.openDatabase();
			db.execSQL("delete from message  where serial_no=?", new Object[]{
					mes.getSerialNo()});
		}catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.closeDatabase();
	}

	/*根据tabNo 删除消息*/
	public void deleteMessageByTabNo(MessageVO mes) {
		// Takes Constants.objectLock, the same lock countUnProcessMes holds, so this delete and
		// that count never run at the same time.
		synchronized (Constants.objectLock) {
			try {
				db=dbHelper.openDatabase();
				// The tabbleNo column is compared with the value of mes.getFrom().
				db.execSQL("delete from message  where tabbleNo=?", new Object[]{
						mes.getFrom()});
			}catch (Exception e) {
				e.printStackTrace();
			}
			dbHelper.closeDatabase();
		}
	}

	
	public void deleteAllMessage() {
		
		try {
		db=dbHelper.openDatabase();
		db.execSQL("delete from message  ");
		}catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.closeDatabase();
	}
	
	public void insertMessage(MessageVO mes) {
		
		try {
		db = dbHelper.openDatabase();
        ContentValues cValue = new ContentValues();         
        // The brackets quote from, which is an SQL keyword, as desc is on the line below.
        cValue.put("[from]" ,mes.getFrom());
        cValue.put("name" ,mes.getName());
        cValue.put("type" ,mes.getType());
        cValue.put("call_type" ,mes.getCallType());
        cValue.put("content" ,mes.getContent());
        cValue.put("mes_time" ,mes.getTime());
        cValue.put("[desc]" ,mes.getDesc());
        cValue.put("serial_no" ,mes.getSerialNo());
        cValue.put("notificationId" ,mes.getNotificationId());
        db.insert(TABLE_NAME, null, cValue);
		}catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.closeDatabase();
	}
	
	/**
	 * Pairs nameArray[i] with valArray[i], so valArray must be at least as long as nameArray.
	 * Nothing is caught here, so exceptions reach the caller.
	 */
	public void insert(String[] nameArray,String[] valArray){
		db = dbHelper.openDatabase();
        ContentValues cValue = new ContentValues(); 
        for (int i = 0; i < nameArray.length; i++) {
        	cValue.put(nameArray[i] ,valArray[i]);
		}                
        db.insert(TABLE_NAME, null, cValue);
        dbHelper.closeDatabase();
	}
	
	@Deprecated
	public void insertMes() {
		
		db = dbHelper.openDatabase();
        db.execSQL(
                  "insert into message ( `name`, `desc`) values (?,?)",
                  new Object[] { new Date().toLocaleString(),this });
        dbHelper.closeDatabase();
	}

	/**
	 * Counts every row in the table, with no status filter, and returns 0 if the query fails.
	 */
	public int countUnProcessMes() {

		synchronized (Constants.objectLock) {
			int count = 0;
			try {
				db = dbHelper.getReadableDatabase();
				Cursor cr = db.rawQuery("select count(*) count  from " + TABLE_NAME + " ", null);
				// count(*) returns exactly one row, so the loop assigns once; the alias count is
				// the name getColumnIndex looks up.
				while (cr.moveToNext()) {
					count = cr.getInt(cr.getColumnIndex("count"));
				}
				cr.close();
			} catch (Exception e) {
				Log.e(this.toString(), e.getMessage());
			}
			return count;
		}
	}
}
