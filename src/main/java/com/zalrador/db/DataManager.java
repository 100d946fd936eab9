/*
 * Runs read-only lookups against the shared database from DataDBManager, opening it at the start
 * of each query and closing it again before returning.
 */
package com.zalrador.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataManager {
	private SQLiteDatabase db;
	private static DataManager dataManager;
	private static DataDBManager dbHelper;

	public DataManager(Context mContext) {
	}

	public static DataManager getInstance(Context mContext) {
		if (dataManager == null) {
			dataManager = new DataManager(mContext);
		}
		// Fetched again on every call, but DataDBManager.getInstance hands back the same manager
		// after the first one.
		dbHelper = DataDBManager.getInstance(mContext);
		return dataManager;
	}

	/**
	 * 根据name查询truck表的type，每项后接units
	 * 
	 * @param name
	 * @param units
	 * @return
	 */
	public String[] query(int name, String units) {
		db = dbHelper.openDatabase();

		// The int name is bound as its decimal string, and matches come back in ascending sort
		// order. For example, types "5" and "8" with units " t" give {"5 t", "8 t"}, and no match
		// gives an empty array.
		Cursor cursor = db.rawQuery("select type from  truck where name=? order by sort asc",
				new String[] { name + "" });
		String[] item = new String[cursor.getCount()];
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				item[i] = cursor.getString(cursor.getColumnIndex("type"))
						+ units;
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbHelper.closeDatabase();
		return item;
	}

	/**
	 * 得到所有省
	 * @return
	 */
	public String[] getProvince() {
		db = dbHelper.openDatabase();
		Cursor cur =  db.rawQuery(" SELECT titles FROM sys_area  where reid=0;",null);
		// Has 34 fixed slots, each filled at its row's cursor position; slots past the last row
		// stay null.
		String[] provinces = new String[34];
		while(cur.moveToNext()){
			provinces[cur.getPosition()] = cur.getString(0);
			
		}
		cur.close();
		dbHelper.closeDatabase();
		return provinces;
	}
}
