/*
 * Opens the local SQLite file that holds a sent-notice table and a received-notice table, and
 * publishes content URIs built from one authority plus each table name. The framework calls
 * onCreate on first open and onUpgrade when DATABASE_VERSION rises, and both go through
 * createAllTable. An upgrade first drops both tables, so any stored rows are lost.
 */
package com.cyleTro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galnefen.butelconnect.utils.LogUtil;
import com.cyleTro.bean.IMReceivedTable;
import com.cyleTro.bean.IMSendTable;

public class IMNoticesDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "imclient.sqlite";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which wipes and
	 * recreates both tables.
	 */
	private static final int DATABASE_VERSION = 1;
	public static final String AUTHORITY = "com.imclient.android.imnotices.provider";
	public static final Uri IM_URI = Uri.parse("content://"+AUTHORITY);
	/**
	 * Each URI is the authority URI with a table name appended as one path segment.
	 */
	public static final Uri IM_SEND_URI = Uri.withAppendedPath(IM_URI, IMSendTable.TABLENAME);
	public static final Uri IM_RECEIVED_URI = Uri.withAppendedPath(IM_URI, IMReceivedTable.TABLENAME);
	private SQLiteDatabase myDataBase;
	
	public IMNoticesDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 获取底层数据Object
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getdatabase() {
		// Reuses the cached handle and asks for a new writable one only when none exists yet or
		// the previous one was closed.
		if (myDataBase == null || !myDataBase.isOpen()) {
			this.myDataBase = getWritableDatabase();
		}
		return myDataBase;
	}

	/**
	 * 数据库第一次创建，创建所有表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.begin("");
		createAllTable(db);
		LogUtil.end("");
	}

	/**
	 * 升级数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.begin("");
		// The same version means there is nothing to migrate, so the tables are left intact.
		if (newVersion == oldVersion) {
			return;
		}
		dropAllTable(db);
		createAllTable(db);
		LogUtil.end("");
	}
	
	/**
	 * 创建所有表(未创建)
	 * @param db
	 */
	private void createAllTable(SQLiteDatabase db){
		// IF NOT EXISTS makes a repeat call harmless, and any SQL failure is logged and swallowed,
		// so onCreate still returns normally.
		try {
			//创建发送消息表
			db.execSQL("CREATE TABLE IF NOT EXISTS s_notices (" +
					"_id VARCHAR(32) PRIMARY KEY," +
					"hostId VARCHAR(32)," +
					"status INT(11)," +
					"token VARCHAR(32)," +
					"isshortmsg VARCHAR(32)," +
					"msghead VARCHAR(32)," +
					"sender VARCHAR(32)," +
					"msgId VARCHAR(32)," +
					"receivers VARCHAR," +
					"title VARCHAR(32)," +
					"app VARCHAR(32)," +
					"type VARCHAR(32)," +
					"body VARCHAR," +
					"extInfo VARCHAR)");
			//创建保存推送消息表
			db.execSQL("CREATE TABLE IF NOT EXISTS r_notices (" +
					"_id VARCHAR(32) PRIMARY KEY," +
					"msgId VARCHAR(32)," +
					"receivedTime TIMESTAMP," +
					"app VARCHAR(32)," +
					"receiver VARCHAR(32)," +
					"sender VARCHAR(32)," +
					"sendTime TIMESTAMP," +
					"title TEXT," +
					"type VARCHAR(32)," +
					"status INT(11)," +
					"body TEXT," +
					"isNews INT(4)," +
					"isRead INT(4)," +
					"failReplyId VARCHAR(32)," +
					"threadsId VARCHAR(32)," +
					"extInfo TEXT)");
		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
	}
	
	private void dropAllTable(SQLiteDatabase db){
    	//dont add a ';' at the end of sql.
    	try {
    		db.execSQL("DROP TABLE IF EXISTS " + IMSendTable.TABLENAME);
    		db.execSQL("DROP TABLE IF EXISTS " + IMReceivedTable.TABLENAME);
		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
    }
}
