/*
 * Maps received notices between IMReceivedBean objects and rows of the r_notices table.
 * CREATE_TABLE holds the schema, and the RECEIVED_COLUMN_* strings name its columns.
 * makeContentValue turns a bean into ContentValues for an insert, and pureCursor rebuilds a bean
 * from the current row of a query cursor. ImcReceivedDao stores receivedTime as a yyyyMMddHHmmss
 * number, so that TIMESTAMP column holds plain integers that sort in time order.
 */
package com.cyleTro.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnefen.butelconnect.utils.LogUtil;

/**
 * 类说明：信息提醒表
 */
public class IMReceivedTable {
    /**
     * TABLENAME is not final, but CREATE_TABLE below is built from it once when the class
     * initialises, so reassigning it later does not change CREATE_TABLE.
     */
    public static String TABLENAME = "r_notices";//接受消息表名

    /**
     * IF NOT EXISTS lets this statement run on every open without failing when the table already
     * exists. Because _id is the primary key, inserting a bean whose id is already stored
     * conflicts with the existing row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLENAME
            + " (_id VARCHAR(32) PRIMARY KEY,msgId VARCHAR(32),receivedTime TIMESTAMP,app VARCHAR(32),receiver VARCHAR(32),sender VARCHAR(32),sendTime TIMESTAMP,title TEXT,"
            + "type VARCHAR(32),status INT(11),body TEXT,isNews INT(4),isRead INT(4),failReplyId VARCHAR(32),threadsId VARCHAR(32),extInfo TEXT)";

    /**
     * Each constant must match a column name in CREATE_TABLE exactly, because makeContentValue
     * uses them as keys and pureCursor looks columns up by them.
     */
    public static String RECEIVED_COLUMN_ID = "_id";
    public static String RECEIVED_COLUMN_MSGID = "msgId";
    public static String RECEIVED_COLUMN_RECEIVEDTIME = "receivedTime";
    public static String RECEIVED_COLUMN_APP = "app";
    public static String RECEIVED_COLUMN_RECEIVER = "receiver";
    public static String RECEIVED_COLUMN_SENDTIME = "sendTime";
    public static String RECEIVED_COLUMN_SENDER = "sender";
    public static String RECEIVED_COLUMN_TITLE = "title";
    public static String RECEIVED_COLUMN_TYPE = "type";
    public static String RECEIVED_COLUMN_BODY = "body";
    public static String RECEIVED_COLUMN_STATUS = "status";
    public static String RECEIVED_COLUMN_ISNEW = "isNews";
    public static String RECEIVED_COLUMN_ISREAD = "isRead";
    public static String RECEIVED_COLUMN_FAIL_REPLYID = "failReplyId";
    public static String RECEIVED_COLUMN_THREADSID = "threadsId";
    public static String RECEIVED_COLUMN_EXTINFO = "extInfo";


    /**
     * Returns null for a null bean. Otherwise it copies all sixteen fields under their column
     * names, ready to pass to a ContentResolver insert.
     */
    public static ContentValues makeContentValue(IMReceivedBean moNoticeBean) {
        ContentValues values = null;
        if (moNoticeBean == null) {
            values = null;
        } else {
            values = new ContentValues();
            values.put(RECEIVED_COLUMN_ID, moNoticeBean.getId());
            values.put(RECEIVED_COLUMN_MSGID, moNoticeBean.getMsgId());
            values.put(RECEIVED_COLUMN_RECEIVEDTIME, moNoticeBean.getReceivedTime());
            values.put(RECEIVED_COLUMN_APP, moNoticeBean.getApp());
            values.put(RECEIVED_COLUMN_RECEIVER, moNoticeBean.getReceiver());
            values.put(RECEIVED_COLUMN_SENDTIME, moNoticeBean.getSendTime());
            values.put(RECEIVED_COLUMN_SENDER, moNoticeBean.getSender());
            values.put(RECEIVED_COLUMN_TITLE, moNoticeBean.getTitle());
            values.put(RECEIVED_COLUMN_TYPE, moNoticeBean.getType());
            values.put(RECEIVED_COLUMN_BODY, moNoticeBean.getBody());
            values.put(RECEIVED_COLUMN_STATUS, moNoticeBean.getStatus());
            values.put(RECEIVED_COLUMN_ISNEW, moNoticeBean.getIsNew());
            values.put(RECEIVED_COLUMN_ISREAD, moNoticeBean.getIsRead());
            values.put(RECEIVED_COLUMN_FAIL_REPLYID, moNoticeBean.getFailReplyId());
            values.put(RECEIVED_COLUMN_THREADSID, moNoticeBean.getThreadsId());
            values.put(RECEIVED_COLUMN_EXTINFO, moNoticeBean.getExtInfo());

        }
        return values;
    }

    /**
     * Reads only the row the cursor is already positioned on, so the caller must move the cursor
     * first and keep it open. A null or closed cursor returns null without being read.
     */
    public static IMReceivedBean pureCursor(Cursor cursor) {
        IMReceivedBean moNoticeBean = null;
        if (cursor == null || cursor.isClosed()) {
            moNoticeBean = null;
        } else {
            try {
                moNoticeBean = new IMReceivedBean();
                // Columns are found by name, so the order of the projection does not matter, but
                // all sixteen columns must be in it. getColumnIndexOrThrow throws for a missing
                // name, and the catch then returns null for the whole row rather than a partly
                // filled bean.
                moNoticeBean.setId(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_ID)));
                moNoticeBean.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_MSGID)));
                moNoticeBean.setReceivedTime(cursor.getLong(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_RECEIVEDTIME)));
                moNoticeBean.setApp(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_APP)));
                moNoticeBean.setReceiver(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_RECEIVER)));
                moNoticeBean.setSendTime(cursor.getLong(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_SENDTIME)));
                moNoticeBean.setSender(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_SENDER)));
                moNoticeBean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_TITLE)));
                moNoticeBean.setType(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_TYPE)));
                moNoticeBean.setBody(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_BODY)));
                moNoticeBean.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_STATUS)));
                moNoticeBean.setIsNew(cursor.getInt(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_ISNEW)));
                moNoticeBean.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_ISREAD)));
                moNoticeBean.setFailReplyId(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_FAIL_REPLYID)));
                moNoticeBean.setThreadsId(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_THREADSID)));
                moNoticeBean.setExtInfo(cursor.getString(cursor.getColumnIndexOrThrow(IMReceivedTable.RECEIVED_COLUMN_EXTINFO)));

            } catch (Exception e) {
                // Any failure, including a cursor that is not on a valid row, is logged and yields
                // null, so callers must check the result for null.
                LogUtil.e("Exception", e);
                moNoticeBean = null;
            }

        }

        return moNoticeBean;

    }

}
