/*
 * Maps outgoing messages between IMSendBean objects and rows of the s_notices table, and defines
 * the status codes kept in its status column. makeContentValue flattens a bean into ContentValues
 * keyed by the SEND_COLUMN_* names. pureCursor reads the current cursor row back into a bean. The
 * two stay symmetric as long as both use the same fourteen columns.
 */
package com.cyleTro.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnefen.butelconnect.utils.LogUtil;

public class IMSendTable {
    public static String TABLENAME = "s_notices";
    /**
     * Built once from TABLENAME when the class loads. receivers, body and extInfo are declared
     * VARCHAR without a length, unlike the other text columns.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLENAME
            + " (_id VARCHAR(32) PRIMARY KEY,hostId VARCHAR(32),status INT(11),token VARCHAR(32),isshortmsg VARCHAR(32),msghead VARCHAR(32),sender VARCHAR(32),"
            + "msgId VARCHAR(32),receivers VARCHAR,title VARCHAR(32),app VARCHAR(32),type VARCHAR(32),body VARCHAR,extInfo VARCHAR)";

    /**
     * These values must match the column names in CREATE_TABLE. SEND_COLUMN_EXINFO is spelled
     * differently from its column name extInfo, so use the constant rather than retyping the
     * string.
     */
    public static String SEND_COLUMN_ID = "_id";
    public static String SEND_COLUMN_HOSTID = "hostId";
    public static String SEND_COLUMN_STATUS = "status";
    public static String SEND_COLUMN_TOKEN = "token";
    public static String SEND_COLUMN_ISSHORTMSG = "isshortmsg";
    public static String SEND_COLUMN_MSGHEAD = "msghead";
    public static String SEND_COLUMN_SENDER = "sender";
    public static String SEND_COLUMN_MSGID = "msgId";
    public static String SEND_COLUMN_RECEIVERS = "receivers";
    public static String SEND_COLUMN_TITLE = "title";
    public static String SEND_COLUMN_APP = "app";
    public static String SEND_COLUMN_TYPE = "type";
    public static String SEND_COLUMN_BODY = "body";
    public static String SEND_COLUMN_EXINFO = "extInfo";

    /**
     * Status values for the status column. Codes 0 and 1 record whether adding from the host
     * succeeded, codes 2 and 3 record whether the IM server sent the message, and code 4 marks a
     * recalled message. They are stored as plain ints, so their numeric values must not change
     * once rows exist.
     */
    public static final int STATUS_HOST_SUCCESS = 0;// added from host success
    public static final int STATUS_HOST_FAILED = 1;// added from host failed
    public static final int STATUS_IMSERVER_SUCCESS = 2;// send from im server success
    public static final int STATUS_IMSERVER_FAILED = 3;// send from im server failed
    public static final int STATUS_CANCEL = 4;// the status of recalled
    public static final int STATUS_READY = 5;

    /**
     * A null bean gives null. Otherwise all fourteen fields are copied under their column names,
     * and pureCursor reads status back as an int and every other field as a string.
     */
    public static ContentValues makeContentValue(IMSendBean imSendBean) {
        ContentValues values = null;
        if (imSendBean == null) {
            values = null;
        } else {
            values = new ContentValues();
            values.put(SEND_COLUMN_ID, imSendBean.getId());
            values.put(SEND_COLUMN_HOSTID, imSendBean.getHostId());
            values.put(SEND_COLUMN_STATUS, imSendBean.getStatus());
            values.put(SEND_COLUMN_TOKEN, imSendBean.getToken());
            values.put(SEND_COLUMN_ISSHORTMSG, imSendBean.getIsshortmsg());
            values.put(SEND_COLUMN_MSGHEAD, imSendBean.getMsghead());
            values.put(SEND_COLUMN_SENDER, imSendBean.getSender());
            values.put(SEND_COLUMN_MSGID, imSendBean.getMsgId());
            values.put(SEND_COLUMN_RECEIVERS, imSendBean.getReceivers());
            values.put(SEND_COLUMN_TITLE, imSendBean.getTitle());
            values.put(SEND_COLUMN_APP, imSendBean.getApp());
            values.put(SEND_COLUMN_TYPE, imSendBean.getType());
            values.put(SEND_COLUMN_BODY, imSendBean.getBody());
            values.put(SEND_COLUMN_EXINFO, imSendBean.getExinfo());
        }
        return values;
    }

    /**
     * Reads the row the caller has already moved to. A null or closed cursor returns null without
     * being read.
     */
    public static IMSendBean pureCursor(Cursor cursor) {
        IMSendBean imSendbean = null;
        if (cursor == null || cursor.isClosed()) {
            imSendbean = null;
        } else {
            try {

                imSendbean = new IMSendBean();
                // Lookup is by column name, so reading body before type is harmless. A missing
                // column or a cursor that is not on a row throws, and the catch discards the
                // partly built bean.
                imSendbean.setId(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_ID)));
                imSendbean.setHostId(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_HOSTID)));
                imSendbean.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_STATUS)));
                imSendbean.setToken(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_TOKEN)));
                imSendbean.setIsshortmsg(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_ISSHORTMSG)));
                imSendbean.setMsghead(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_MSGHEAD)));
                imSendbean.setSender(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_SENDER)));
                imSendbean.setMsgId(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_MSGID)));
                imSendbean.setReceivers(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_RECEIVERS)));
                imSendbean.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_TITLE)));
                imSendbean.setApp(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_APP)));
                imSendbean.setBody(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_BODY)));
                imSendbean.setType(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_TYPE)));
                imSendbean.setExinfo(cursor.getString(cursor.getColumnIndexOrThrow(IMSendTable.SEND_COLUMN_EXINFO)));

            } catch (Exception e) {
                // The exception is logged and the result becomes null, so callers must check for
                // null before using the bean.
                LogUtil.e("Exception", e);
                imSendbean = null;
            }

        }

        return imSendbean;

    }

}
