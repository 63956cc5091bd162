/*
 * Opens the app's SQLite database and defines its single table t_userParm, keyed by a text _id and
 * holding userId, CommonKey, CommonValue and a Reserve column. Callers share one cached writable
 * handle through getdatabase.
 */
package com.galnefen.butelconnect.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnefen.butelconnect.utils.LogUtil;

public class SettingHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "galnefen_connect.sqlite";
	/**
	 * Raising this makes the platform call onUpgrade, which drops and recreates t_userParm, so
	 * every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private SQLiteDatabase myDataBase;

	public SettingHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public SQLiteDatabase getdatabase() {
		// Reuses the cached handle and reopens only when none exists yet or the cached one was
		// closed.
		if ((myDataBase == null) || (!myDataBase.isOpen())) {
			myDataBase = getWritableDatabase();
		}
		return (myDataBase);
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.d("SettingHelper onCreate start");
		createAllTable(db);
		LogUtil.d("SettingHelper onCreate end");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d("SettingHelper.onUpgrade start");
		if (newVersion != oldVersion) {
			dropAllTable(db);
			createAllTable(db);
			LogUtil.d("SettingHelper.onUpgrade end");
		}
	}

	/**
	 * 创建所有表
	 */
	private void createAllTable(SQLiteDatabase db) {
		// A failing statement is only logged, so the database can still open without the table.
		try {

			db.execSQL("CREATE TABLE IF NOT EXISTS t_userParm (" +
					"_id text(32) PRIMARY KEY," +
					"userId text,"+
					"CommonKey TEXT(64)," +
					"CommonValue TEXT(64)," +
					"Reserve VARCHAR(32))");

		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
	}

	/**
	 * 删除所有表
	 */
	private void dropAllTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS t_userParm");
		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
	}
}
