/*
 * Opens the app's SQLite database through ORMLite and keeps its schema at DATABASE_VERSION. A new
 * database gets the park and push message tables. Any version change drops both tables and then
 * rebuilds them through onCreate, so their stored rows are lost. SQL errors in either step are
 * only printed.
 */
package com.obdelia.aps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obdelia.aps.main.entity.PushMessageEntity;
import com.obdelia.aps.park.entity.ParkEntity;

import java.sql.SQLException;

public class MyDbHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = MyDbHelper.class.getName();
	/**
	 * Raising this number makes onUpgrade run on existing installs, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 11;

	public MyDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ParkEntity.class);
			TableUtils.createTable(connectionSource, PushMessageEntity.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag makes ORMLite ignore errors, such as the table not existing.
			TableUtils.dropTable(connectionSource, ParkEntity.class, true);
			TableUtils
					.dropTable(connectionSource, PushMessageEntity.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		onCreate(database, connectionSource);
	}

}
