/*
 * Opens a per-user SQLite database and owns the schema of the phone book table. The constructor
 * builds a DatabaseHelper and opens a writable handle at once. Subclasses reach the shared handle
 * through sqliteDB(), which reopens it only when the field is null. SQLiteOpenHelper calls
 * onCreate to build the table on first open and onUpgrade when VERSION rises; the upgrade path
 * ends by dropping and recreating every user table.
 */
package com.dravetec.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.dravetec.bean.PhoneBookInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public abstract class AbstractSQLManager extends Observable {

	/**
	 * getDBName prefixes this with the stored user id, so each signed-in user gets a separate
	 * database file.
	 */
	private static final String DATEBASE_NAME = "_qdbsjb.db";
	public static final int VERSION = 7;
	private static String LOGTAG = "AbstractSQLManager";

	private DatabaseHelper databaseHelper;
	public SQLiteDatabase sqliteDB;

	public AbstractSQLManager(Context context) {
		openEPDatabase(context, VERSION);
	}

	private void openEPDatabase(Context context, int version) {
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context, version);
		}
		if (sqliteDB == null) {
			sqliteDB = databaseHelper.getWritableDatabase();
		}
	}

	/**
	 * Any exception from either close is printed and not rethrown.
	 */
	public void destroy() {
		try {
			if (databaseHelper != null) {
				databaseHelper.close();
			}
			if (sqliteDB != null) {
				sqliteDB.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only acts when no handle is cached; once a writable handle exists, the isReadonly flag has
	 * no effect.
	 */
	private void openDB(boolean isReadonly) {
		if (sqliteDB == null) {
			if (isReadonly) {
				sqliteDB = databaseHelper.getReadableDatabase();
			} else {
				sqliteDB = databaseHelper.getWritableDatabase();
			}
		}
	}

	protected final SQLiteDatabase sqliteDB() {
		openDB(false);
		return sqliteDB;
	}

	/**
	 * Reads the user id when the helper is built, so the file depends on who is signed in at that
	 * moment; for user id 42 the file is 42_qdbsjb.db.
	 */
	private static String getDBName(Context context) {
		String userid = SharedPreferencesUtil.readUserid(context);
		Logger.e(LOGTAG, "DatabaseHelper userid:" + userid);
		return userid + DATEBASE_NAME;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, int version) {
			super(context, getDBName(context), null, version);
		}

		/**
		 * 只有第一次 被调用
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		/**
		 * 软件升级时先执行 updateTables 里的更新, 然后删除所有表并重新创建
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.e(LOGTAG, "onUpgrade oldversion:" + oldVersion + "newVersion:"
					+ newVersion);
			// For example, going from 5 to 7 takes the first branch and runs only the version 5
			// migration, since updateTables switches on oldVersion alone.
			if (oldVersion != newVersion) {
				if (oldVersion < VERSION) {
					updateTables(oldVersion, newVersion, db);
				} else {
					createTables(db);
				}
			}
			// Runs on every upgrade whichever branch ran above, so all user tables and their rows
			// are removed and the current schema is built fresh.
			dropTableByTableName(db);
			createTables(db);
		}
	};

	/**
	 * 版本升级 升级数据库表结构
	 * 
	 * @param oldVersion
	 * @param newVersion
	 * @param db
	 */
	private void updateTables(int oldVersion, int newVersion,
			SQLiteDatabase db) {
		// Each case handles one starting version and breaks without falling through; any other
		// version changes nothing here.
		switch (oldVersion) {
		case 5:
			try {
				String sql = "ALTER TABLE  " + PhoneBookInfo.TABLE_NAME
						+ "  ADD  " + PhoneBookInfo.col_myrights + "  TEXT ";
				db.execSQL(sql.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				String sql = "ALTER TABLE  " + PhoneBookInfo.TABLE_NAME
						+ "  ADD  " + PhoneBookInfo.col_status + "  TEXT ";
				db.execSQL(sql.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	protected void createTables(SQLiteDatabase db) {
		createTablePhoneBook(db);
	}

	private void createTablePhoneBook(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		// IF NOT EXISTS lets this run on both the create and upgrade paths without failing when
		// the table already exists.
		sql.append("CREATE TABLE IF NOT EXISTS ")
				.append(PhoneBookInfo.TABLE_NAME).append(" (");
		sql.append(PhoneBookInfo.col_id)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		// UNIQUE makes the database reject a second row with the same user id under the default
		// conflict behaviour.
		sql.append(PhoneBookInfo.col_userid).append(" VARCHAR UNIQUE,");
		sql.append(PhoneBookInfo.col_username).append(" VARCHAR,");
		sql.append(PhoneBookInfo.clo_faceurl).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_departmentid).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_departmentname).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_py_first_username).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_py_first_departname).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_py_all_username).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_py_all_departmentname)
				.append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_mobile).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_mobile_ex1).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_email).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_rank).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_sex).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_jobno).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_role).append(" VARCHAR,");
		sql.append(PhoneBookInfo.col_desc).append(" VARCHAR,");
		// Fresh tables get myrights and status directly, matching what the version 5 and 6
		// migrations add with ALTER TABLE.
		sql.append(PhoneBookInfo.col_myrights).append(" TEXT,");//数据库版本升级
		sql.append(PhoneBookInfo.col_status).append(" TEXT");//数据库版本升级
		sql.append(")");
		db.execSQL(sql.toString());
	}

	/**
	 * 根据表名,删除所有表
	 * 
	 * @param db
	 */
	private void dropTableByTableName(SQLiteDatabase db) {
		List<String> list = getAllTables(db);
		if (list != null) {
			StringBuffer sql = new StringBuffer("DROP TABLE IF EXISTS ");
			// The prefix length lets the finally block cut the buffer back after each statement; a
			// failed drop is printed and the loop moves on to the next table.
			int len = sql.length();
			for (String tableName : list) {
				try {
					sql.append(tableName);
					db.execSQL(sql.toString());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					sql.delete(len, sql.length());
				}
			}
		}
	}

	/**
	 * 获取数据库中的所有表
	 * 
	 * @param db
	 * @return
	 */
	private List<String> getAllTables(final SQLiteDatabase db) {
		List<String> list = new ArrayList<String>();
		String sql = "select name from sqlite_master " + "where type='table' "
				+ "order by name";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				// sqlite_sequence is SQLite's internal table for AUTOINCREMENT counters, so it is
				// skipped rather than dropped.
				if (!(name.equals("sqlite_sequence"))) {
					list.add(name);
				}
			}
			cursor.close();
			return list;
		}

		return list;
	}

	/**
	 * 判断表是否存在
	 * 
	 * @return
	 */
	public boolean tabIsExist(String tabName) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master "
					+ "where type ='table' and name = ? ";
			// Binds the trimmed name as a parameter; any exception, including a failure to open,
			// leaves the result false.
			Cursor cursor = sqliteDB().rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
		}
		return result;
	}
}
