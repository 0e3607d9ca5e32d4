/*
 * Opens a prebuilt airport database bundled under the assets "db/" folder. On first use it copies
 * the file into the app's databases directory, then caches the open handle in a static field that
 * later calls return directly.
 */
package com.obdelia.aps.flt.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AirportDbUtils {

	public final static String AIRPORT_DB_NAME = "airport_4.db";
	public final static String AIRPORT_TBL_NAME = "tbl_airport";

	public final static String AIRPORT_COL_ID = "airport_id";
	public final static String AIRPORT_COL_NAME = "name";
	public final static String AIRPORT_COL_CODE = "code";
	public final static String AIRPORT_COL_AORD = "aord";
	public final static String AIRPORT_COL_NAME_PINYIN = "name_pinyin";
	public final static String AIRPORT_COL_NAME_PY = "name_py";

	/**
	 * Stays null after a failed copy or open, so the next open call tries again.
	 */
	private static SQLiteDatabase mSQLiteDatabase;

	/**
	 * 如果数据库不存在则从asset目录拷贝一份到项目的databases目录，并打开
	 */
	public static SQLiteDatabase open(Context context) {

		if (mSQLiteDatabase == null) {
			try {
				// 获取databases目录下数据库路径
				File dbDir = context.getDatabasePath(AIRPORT_DB_NAME);
				// Copies only when the file is absent; an existing file is opened as it is.
				if (!dbDir.exists()) {
					File dir = dbDir.getParentFile();
					if (!dir.exists()) {
						dir.mkdirs();
					}
					InputStream is = context.getAssets().open("db/"
							+ AIRPORT_DB_NAME);
					OutputStream os = new FileOutputStream(dbDir.getPath());
					byte[] buffer = new byte[1024];
					int length;
					// The loop ends when read returns -1, and each pass writes only the bytes it
					// actually read.
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
					os.flush();
					os.close();
					is.close();
				}

				mSQLiteDatabase = SQLiteDatabase.openDatabase(dbDir.getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				// Errors are only printed, so open then returns null.
				e.printStackTrace();
			}
		}

		return mSQLiteDatabase;
	}
}
