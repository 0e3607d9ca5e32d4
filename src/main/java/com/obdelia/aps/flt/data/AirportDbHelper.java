/*
 * Keeps a local SQLite table of airport records that arrive as FlightCityDto.AirportInfo arrays.
 * The constructor binds to the application-wide context. onCreate builds the table from the
 * column-name constants, and onUpgrade drops and rebuilds it. insert writes each record with
 * replace semantics, so a repeated airportId overwrites the earlier row. Both the create and the
 * insert statements are built from the same constants.
 */
package com.obdelia.aps.flt.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdelia.aps.MyApplication;
import com.obdelia.aps.flt.dto.FlightCityDto;

public class AirportDbHelper extends SQLiteOpenHelper {

	public final static String AIRPORT_DB_NAME = "airport.db";
	public final static String AIRPORT_TBL_NAME = "tbl_airport";
	/**
	 * Raising VERSION makes SQLiteOpenHelper call onUpgrade on an existing database, which
	 * discards every stored row.
	 */
	public final static int VERSION = 1;

	public final static String AIRPORT_COL_ID = "_id"; 
	public final static String AIRPORT_COL_AIEPORT_ID = "airportId"; 
	public final static String AIRPORT_COL_AIRPORT_NAME = "airportName";
	public final static String AIRPORT_COL_AIRPORT_CODE = "airportCode";
	public final static String AIRPORT_COL_CITY_CODE = "cityCode";
	public final static String AIRPORT_COL_CITY_NAME = "cityName";
	public final static String AIRPORT_COL_AORD = "aord";
	public final static String AIRPORT_COL_NAME_PINYIN = "namePinyin";
	public final static String AIRPORT_COL_NAME_PY = "namePY";
	public final static String AIRPORT_COL_CITY_NAME_PINYIN = "cityNamePinyin";
	public final static String AIRPORT_COL_CITY_NAME_PY = "cityNamePY";
	

	public AirportDbHelper() {
		super(MyApplication.getInstance(), AIRPORT_DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// airportId, not _id, is the primary key, so "replace into" in insert overwrites the row
		// with the same airportId instead of adding a second one.
		String sql = "create table " + AIRPORT_TBL_NAME + "("
				+ AIRPORT_COL_ID + " long,"
				+ AIRPORT_COL_AIEPORT_ID + " long primary key,"
				+ AIRPORT_COL_AIRPORT_NAME + " text,"
				+ AIRPORT_COL_AIRPORT_CODE + " text,"
				+ AIRPORT_COL_CITY_CODE + " text,"
				+ AIRPORT_COL_CITY_NAME + " text,"
				+ AIRPORT_COL_AORD + " text,"
				+ AIRPORT_COL_NAME_PINYIN + " text,"
				+ AIRPORT_COL_NAME_PY + " text,"
				+ AIRPORT_COL_CITY_NAME_PINYIN + " text,"
				+ AIRPORT_COL_CITY_NAME_PY + ")";
		db.execSQL(sql);
	}	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table " + AIRPORT_TBL_NAME;
		db.execSQL(sql);
		// After the drop, this leaves an empty table in the current schema, so rows must be loaded
		// again through insert.
		onCreate(db);
	}
	
	/**
	 * Runs one statement per element with no transaction in this method, so a failure partway
	 * leaves the earlier rows written. An empty array writes nothing.
	 */
	public void insert(FlightCityDto.AirportInfo[] airportInfos){
		SQLiteDatabase db = getWritableDatabase();
		String sql = "replace into " + AIRPORT_TBL_NAME 
				+ "(" + AIRPORT_COL_ID
				+ "," + AIRPORT_COL_AIEPORT_ID
				+ "," + AIRPORT_COL_AIRPORT_NAME
				+ "," + AIRPORT_COL_AIRPORT_CODE
				+ "," + AIRPORT_COL_CITY_CODE
				+ "," + AIRPORT_COL_CITY_NAME
				+ "," + AIRPORT_COL_AORD
				+ "," + AIRPORT_COL_NAME_PINYIN
				+ "," + AIRPORT_COL_NAME_PY
				+ "," + AIRPORT_COL_CITY_NAME_PINYIN
				+ "," + AIRPORT_COL_CITY_NAME_PY
				+ ") "
				+ "values(?,?,?,?,?,?,?,?,?,?,?)";
		
		for(FlightCityDto.AirportInfo info : airportInfos){
			// The bind array is String[], so the long fields are turned into text with + ""
			// (airportId 1001 binds as "1001"). The eleven values follow the column order above.
			db.execSQL(sql, new String[]{
					info.id + "",
					info.airportId + "",
					info.airportName,
					info.airportCode,
					info.cityCode,
					info.cityName,
					info.aord,
					info.namePinyin,
					info.namePY,
					info.cityNamePinyin,
					info.cityNamePY
			});
		}
	}
}
