/*
 * Owns the SQLite database. It holds a record table and a category table, linked by Budget.CAT_ID
 * to Catagory._ID. It creates and seeds both tables, runs raw and record-table queries, and
 * inserts, updates and deletes rows in each table. It also answers the category screens' checks:
 * whether a category is still referenced and whether a name is taken. getBudgetTotal sums the
 * amounts of one category type over an optional date range. Each activity creates its own instance
 * and closes it in onDestroy.
 */
package org.norravel.goodbudgetfree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "goodbudget.db";
	/**
	 * A higher value makes SQLiteOpenHelper call onUpgrade on an existing database, and that drops
	 * all data.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public static final String REC_TABLE_NAME = "goodbudget";
	public static final String CAT_TABLE_NAME = "catagory";
	
	/**
	 * Column names for the record table; CAT_ID holds a category _ID.
	 */
	public static final class Budget {
		public static final String _ID = "_id";
		public static final String NAME = "name";
		public static final String CAT_ID = "cat_id";
		public static final String AMOUNT = "amount";
		public static final String REMARK = "remark";
		public static final String DATE = "date";
	}
	
	/**
	 * Column names for the category table; TYPE holds text such as "收入" or "支出", which
	 * getBudgetTotal and the stats screen match exactly.
	 */
	public static final class Catagory {
		public static final String _ID = "_id";
		public static final String NAME = "name";
		public static final String TYPE = "type";
	}
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sbSql = new StringBuffer();
		
		// 创建记账表
		sbSql.append("CREATE TABLE ").append(REC_TABLE_NAME).append(" (");
		sbSql.append(Budget._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		sbSql.append(",").append(Budget.NAME).append(" TEXT");
		sbSql.append(",").append(Budget.CAT_ID).append(" INTEGER");
		// Amounts are stored as text and parsed with Double.parseDouble when totals are computed,
		// so a non-numeric value makes that parse throw NumberFormatException.
		sbSql.append(",").append(Budget.AMOUNT).append(" TEXT");
		sbSql.append(",").append(Budget.REMARK).append(" TEXT");
		// Dates are text, and range filters compare them as strings, so the stored format has to
		// sort in date order, such as zero-padded year-month-day.
		sbSql.append(",").append(Budget.DATE).append(" TEXT");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		// Clears the buffer so the next statement starts empty; otherwise statements would run
		// together into one invalid SQL string.
		sbSql.delete(0, sbSql.length());
		
		// 创建分类表
		sbSql.append("CREATE TABLE ").append(CAT_TABLE_NAME).append(" (");
		sbSql.append(Catagory._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		sbSql.append(",").append(Catagory.NAME).append(" TEXT");
		sbSql.append(",").append(Catagory.TYPE).append(" TEXT");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		// 添加默认数据
		// 默认收入分类
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'工资','收入'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'奖金','收入'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		// 默认支出分类
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'购物','支出'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'生活费','支出'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'房租','支出'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'水费','支出'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'电费','支出'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());

		sbSql.delete(0, sbSql.length());
		
		sbSql.append("INSERT INTO ").append(CAT_TABLE_NAME).append("(");
		sbSql.append(Catagory.NAME).append(",").append(Catagory.TYPE);
		sbSql.append(")").append(" VALUES(");
		sbSql.append("'物业费','支出'");
		sbSql.append(");");
		db.execSQL(sbSql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + REC_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + CAT_TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Runs raw SQL with ? placeholders bound from selectionArgs; the caller owns the returned
	 * cursor and must close it.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Queries only the record table, with no grouping or having clause.
	 */
	public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(REC_TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
	}
	
	public int getRecordCount() {
		int count;
		Cursor c = query("select count(" + Budget._ID + ") from " + REC_TABLE_NAME, null);
		// An empty cursor yields 0.
		if (c != null && c.moveToFirst()) {
			count = c.getInt(0);
			c.close();
		} else {
			count = 0;
		}
		
		return count;
	}
	
	public long insert(String name, int catId, String amount, String remark, String date) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(Budget.NAME, name);
		cv.put(Budget.CAT_ID, catId);
		cv.put(Budget.AMOUNT, amount);
		cv.put(Budget.REMARK, remark);
		cv.put(Budget.DATE, date);
		
		// Returns the new row id, or -1 if the insert fails.
		return db.insert(REC_TABLE_NAME, null, cv);
	}
	
	public long update(int id, String name, int catId, String amount, String remark, String date) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(Budget.NAME, name);
		cv.put(Budget.CAT_ID, catId);
		cv.put(Budget.AMOUNT, amount);
		cv.put(Budget.REMARK, remark);
		cv.put(Budget.DATE, date);
		
		String whereClause = Budget._ID + "=?";
		String[] whereArgs = {String.valueOf(id)};

		// Returns the number of rows changed, which is 0 when the id does not exist.
		return db.update(REC_TABLE_NAME, cv, whereClause, whereArgs);
	}
	
	public void delete(int id) {
		SQLiteDatabase db = getWritableDatabase();
		
		String whereClause = Budget._ID + "=?";
		String[] whereArgs = {String.valueOf(id)};

		db.delete(REC_TABLE_NAME, whereClause, whereArgs);
	}
	
	public long insertCat(String name, String type) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(Catagory.NAME, name);
		cv.put(Catagory.TYPE, type);
		
		return db.insert(CAT_TABLE_NAME, null, cv);
	}
	
	public long updateCat(int id, String name, String type) {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put(Catagory.NAME, name);
		cv.put(Catagory.TYPE, type);
		
		String whereClause = Catagory._ID + "=?";
		String[] whereArgs = {String.valueOf(id)};

		return db.update(CAT_TABLE_NAME, cv, whereClause, whereArgs);
	}
	
	public void deleteCat(int id) {
		SQLiteDatabase db = getWritableDatabase();
		
		String whereClause = Catagory._ID + "=?";
		String[] whereArgs = {String.valueOf(id)};

		db.delete(CAT_TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * Returns false when any record refers to catId, so a category can be deleted only while
	 * unused; count(*) always returns one row.
	 */
	public boolean catCanDelete(int catId) {
		boolean bSuccess = true;
		
		Cursor c = query("SELECT count(*) FROM " + REC_TABLE_NAME + " WHERE " + Budget.CAT_ID + "=?"
				, new String[] {String.valueOf(catId)});
		c.moveToFirst();
		if (c.getInt(0) > 0) {
			// 该分类有子记录存在，不能被删除
			bSuccess = false;
		} else {
			bSuccess = true;
		}
		
		c.close();
		
		return bSuccess;
	}
	
	/**
	 * Returns true when catName is already taken. In mode 1, renaming a category to its current
	 * name is allowed. Otherwise any existing row with that exact name counts as a clash.
	 */
	public boolean catNameCheck(String catName, int mode, int recId) {
		boolean bDuplicate = false;		
		if (mode == 1) {
			// 修改模式
			Cursor c = query("SELECT " + Catagory.NAME + " FROM " + CAT_TABLE_NAME 
					+ " WHERE " + Catagory._ID + "=?"
					, new String[] {String.valueOf(recId)});
			c.moveToFirst();
			String oldName = c.getString(0);
			c.close();
			
			if (catName.equals(oldName)) {
				// 与自己之前的类别名一样，返回false
				return false;
			}
		}
		
		Cursor c = query("SELECT " + Catagory.TYPE + " FROM " + CAT_TABLE_NAME 
				+ " WHERE " + Catagory.NAME + "=?"
				, new String[] {catName});
		if (c != null && c.getCount() > 0) {
			// 存在同名记录，名称重复
			bDuplicate = true;
		}
		
		c.close();
		
		return bDuplicate;
	}
	
	/**
	 * Adds up every matching amount and returns it with two decimals. For example, "12.5" and "7"
	 * give "19.50", and no matching rows give "0.00".
	 */
	public String getBudgetTotal(String type, String startDate, String endDate) {
		StringBuffer sbSql = new StringBuffer();
		
		sbSql.append("SELECT a.").append(Budget.AMOUNT);
		sbSql.append(" FROM ").append(REC_TABLE_NAME).append(" a");
		sbSql.append(",").append(CAT_TABLE_NAME).append(" b");
		sbSql.append(" WHERE a.").append(Budget.CAT_ID).append("=");
		sbSql.append("b.").append(Catagory._ID);
		sbSql.append(" and b.").append(Catagory.TYPE).append("=?");
		ArrayList<String> paramList = new ArrayList<String>();
		paramList.add(type);
		// Both bounds are inclusive, and a null or empty date leaves its side open.
		if (startDate != null && !startDate.equals("") ) {
			sbSql.append(" and a.").append(DBHelper.Budget.DATE).append(">=?");
			paramList.add(startDate);
		}
		if (endDate != null && !endDate.equals("")) {
			sbSql.append(" and a.").append(DBHelper.Budget.DATE).append("<=?");
			paramList.add(endDate);
		}
		
		String[] args = paramList.toArray(new String[0]);
		
		Cursor c = query(sbSql.toString(), args);
		
		double sum = 0;
		while(c.moveToNext()) {
			sum += Double.parseDouble(c.getString(0));
		}
		
	    DecimalFormat df = new DecimalFormat();   
	    					  
        df.setMinimumFractionDigits(2);   
        df.setMaximumFractionDigits(2);
        // The "#0.00" pattern keeps at least one integer digit and exactly two decimals, so 0.5
        // prints as "0.50".
        df.applyPattern("#0.00");
        String sResult = df.format(sum);
        c.close();
		return sResult;
	}
}
