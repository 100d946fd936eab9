/*
 * Provides one shared handle to an SQLite database file kept under the path from
 * FileUtil.getDbPath. When FileUtil.isValidAttach rejects that file, it is filled from the app's
 * bundled asset of the same name. getInstance builds the single manager, openDatabase copies the
 * file if needed, opens it and remembers the handle, and closeDatabase closes that remembered
 * handle, so each close must follow an open.
 */
package com.zalrador.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalrador.utils.FileUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataDBManager {
	public static final String DB_NAME = "dywl.db";
	/**
	 * Static, but rewritten by every constructor run. It is joined to DB_NAME by plain
	 * concatenation, so any path separator must already end this string.
	 */
	public static String DB_PATH;
	private Context context;
	private SQLiteDatabase database;
	/**
	 * Bytes read per chunk while copying the asset into the database file.
	 */
	private final int BUFFER_SIZE = 400000;

	private static DataDBManager dBManager = null;

	public DataDBManager(Context context) {
		this.context = context;
		DB_PATH = FileUtil.getDbPath(context);

	}

	public static synchronized DataDBManager getInstance(Context mContext) {
		if (dBManager == null) {
			dBManager = new DataDBManager(mContext);
		}
		return dBManager;
	}

	/**
	 * Returns null when the copy or the open fails with an IOException, because the private
	 * overload catches the exception and keeps the initial null.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		this.database = this.openDatabase(DB_PATH + DB_NAME);
		return this.database;
	}

	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			// copy the bundled database out of the assets on first use
			if (!FileUtil.isValidAttach(dbfile, false)) {
				InputStream is = this.context.getAssets().open(DB_NAME);
				FileOutputStream fos = new FileOutputStream(dbfile);

				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		return database;
	}

	/**
	 * Needs an earlier openDatabase call, and closes whichever handle that call stored last.
	 */
	public void closeDatabase() {
		this.database.close();
	}
}
