/*
 * Stores and queries received IM notices through the ContentResolver at
 * IMNoticesDBHelper.IM_RECEIVED_URI, using IMReceivedTable to convert between beans and rows.
 * createIMReceivedNotice fills a bean with a fresh 32-character id and the current local time,
 * then passes it to insertNotice. isRepeatDate checks whether a msgId is already stored.
 * deleteNoticesMoreThanHours prunes old rows by computing a cutoff in the same yyyyMMddHHmmss form
 * and calling deleteNoticesByTime. The methods that touch the database catch their own exceptions
 * and report failure through their return values (null, false or 0) instead of throwing.
 */
package com.cyleTro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galnefen.butelconnect.utils.LogUtil;
import com.cyleTro.bean.IMReceivedBean;
import com.cyleTro.bean.IMReceivedTable;
import com.cyleTro.db.IMNoticesDBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ImcReceivedDao {
    /**
     * The Context whose ContentResolver serves every insert, query and delete in this class.
     */
    private Context mcontext = null;
    /**
     * Projection used by isRepeatDate, which looks only at the row count, so the listed columns do
     * not affect its result.
     */
    private static String[] select_columns = {IMReceivedTable.RECEIVED_COLUMN_ID,
            IMReceivedTable.RECEIVED_COLUMN_MSGID,
            IMReceivedTable.RECEIVED_COLUMN_RECEIVEDTIME,
            IMReceivedTable.RECEIVED_COLUMN_RECEIVER,
            IMReceivedTable.RECEIVED_COLUMN_SENDTIME,
            IMReceivedTable.RECEIVED_COLUMN_SENDER,
            IMReceivedTable.RECEIVED_COLUMN_TITLE,
            IMReceivedTable.RECEIVED_COLUMN_TYPE,
            IMReceivedTable.RECEIVED_COLUMN_BODY,
            IMReceivedTable.RECEIVED_COLUMN_STATUS,
            IMReceivedTable.RECEIVED_COLUMN_ISNEW,
            IMReceivedTable.RECEIVED_COLUMN_ISREAD,
            IMReceivedTable.RECEIVED_COLUMN_FAIL_REPLYID,
            IMReceivedTable.RECEIVED_COLUMN_THREADSID,
            IMReceivedTable.RECEIVED_COLUMN_EXTINFO};

    public ImcReceivedDao(Context _cxt) {
        this.mcontext = _cxt;
    }

    /**
     * Returns the new row's Uri, or null when the bean is null or the insert throws. The exception
     * is logged and not rethrown.
     */
    public Uri insertNotice(IMReceivedBean receivedBean) {
        Uri _msguri = null;
        if (receivedBean != null) {
            ContentValues values = IMReceivedTable
                    .makeContentValue(receivedBean);
            if (values != null) {
                try {
                    _msguri = mcontext.getContentResolver().insert(
                            IMNoticesDBHelper.IM_RECEIVED_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("Exception", e);
                }
            }
        }
        return _msguri;
    }


    /**
     * Returns true only if at least one row has this exact msgId. A null or empty id, a null
     * cursor or a query error all give false, so an error reads as "not a duplicate".
     */
    public boolean isRepeatDate(String msgId) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(msgId)) {
            return false;
        }
        try {
            StringBuilder sNoticesByMsgId = new StringBuilder(IMReceivedTable.RECEIVED_COLUMN_MSGID).append(" = ?");
            String[] selectionArgsUuid = new String[]{msgId};

            cursor = mcontext.getContentResolver().query(IMNoticesDBHelper.IM_RECEIVED_URI, select_columns, sNoticesByMsgId.toString(), selectionArgsUuid, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.e("Exception", e);
            return false;
        } finally {
            // The finally block runs even after the returns inside the try, so the cursor is
            // closed whichever branch returns.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * The cutoff is now minus hoursmore hours, formatted the same way createIMReceivedNotice
     * stamps receivedTime so that the two numbers compare in time order. For hoursmore = 24, the
     * offset is 24 × 3,600,000 = 86,400,000 ms.
     */
    public int deleteNoticesMoreThanHours(int hoursmore) {
        LogUtil.begin("");
        int count = -1;
        long deletetimekey = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date deldate = new Date();
        // The 60L makes the product a long, so large values do not overflow int: 1000 hours is
        // 3,600,000,000 ms, which is above Integer.MAX_VALUE.
        deletetimekey = deldate.getTime() - (hoursmore * 60L * 60 * 1000);
        deldate.setTime(deletetimekey);
        // SimpleDateFormat uses the default time zone here, as it does in createIMReceivedNotice.
        // The 14-digit result fits in a long.
        deletetimekey = Long.parseLong(sdf.format(deldate));


        // The initial -1 is always overwritten, so the result is whatever deleteNoticesByTime
        // returns.
        count = deleteNoticesByTime(Long.toString(deletetimekey));

        return count;

    }

    /**
     * Deletes the rows whose receivedTime is less than thistime and returns the deleted count, or
     * 0 if the delete throws. thistime should be a yyyyMMddHHmmss value so that it matches the
     * stored times.
     */
    public int deleteNoticesByTime(String thistime) {
        LogUtil.begin("");
        int count = 0;
        try {
            count = mcontext.getContentResolver().delete(IMNoticesDBHelper.IM_RECEIVED_URI, (new StringBuilder(IMReceivedTable.RECEIVED_COLUMN_RECEIVEDTIME)
                            .append(" < ? ")).toString(),
                    new String[]{thistime});
        } catch (Exception e) {
            LogUtil.e("Exception", e);
        }

        LogUtil.end("");
        return count;
    }

    /**
     * 将消息通知保存到表
     *
     * @return 新记录的 id，msgId 为空时返回 null
     */
    public String createIMReceivedNotice(String _msgId, String _receiver, String _app, long _sendTime,
                                         String _sender, String _title, String _type, int _status, String _body,
                                         int _isNew, int _isRead, String _failReplyId, String _threadsId, String _extInfo) {

        String _id = null;
        if (TextUtils.isEmpty(_msgId)) {
            LogUtil.d("createReceivedMsgNotice msgId ==null");
            return _id;
        }

        // UUID without the dashes
        String tmpuuId = UUID.randomUUID().toString();
        // A UUID string is 36 characters long, with dashes at positions 8, 13, 18 and 23. These
        // five substrings skip the dashes and give 32 hex characters, which fits the VARCHAR(32)
        // _id column.
        _id = tmpuuId.substring(0, 8) + tmpuuId.substring(9, 13) + tmpuuId.substring(14, 18)
                + tmpuuId.substring(19, 23) + tmpuuId.substring(24);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // Local time as a yyyyMMddHHmmss number, the same form that deleteNoticesMoreThanHours
        // compares against.
        long _receivedTime = Long.parseLong(sdf.format(new Date()));


        IMReceivedBean receivedBean = new IMReceivedBean();

        receivedBean.setId(_id);
        receivedBean.setMsgId(_msgId);
        receivedBean.setReceivedTime(_receivedTime);
        receivedBean.setApp(_app);
        receivedBean.setReceiver(_receiver);
        receivedBean.setSendTime(_sendTime);
        receivedBean.setSender(_sender);
        receivedBean.setTitle(_title);

        receivedBean.setType(_type);
        receivedBean.setBody(_body);
        receivedBean.setStatus(_status);
        receivedBean.setIsNew(_isNew);
        receivedBean.setIsRead(_isRead);
        receivedBean.setFailReplyId(_failReplyId);

        receivedBean.setThreadsId(_threadsId);
        receivedBean.setExtInfo(_extInfo);

        // The Uri returned by insertNotice is not checked, so the id is returned whenever msgId is
        // non-empty, even if the row was not stored.
        insertNotice(receivedBean);
        LogUtil.d("createReceivedMsgNotice Id=" + _id + "|msgId=" + _msgId
                + "|receivedTime=" + _receivedTime + "|receiver=" + _receiver + "|app=" + _app + "|sendTime=" + _sendTime + "|sender=" + _sender
                + "|title=" + _title + "|type=" + _type + "|status=" + _status + "|body=" + _body + "|isNew=" + _isNew
                + "|isRead=" + _isRead + "|failReplyId=" + _failReplyId + "|threadsId=" + _threadsId + "|extInfo=" + _extInfo);
        return _id;

    }


}
