/*
 * Stores and reads outgoing instant-message records through the Android ContentResolver at
 * IMNoticesDBHelper.IM_SEND_URI. Every read, write and delete goes through that URI. Inserts turn
 * a bean into ContentValues with IMSendTable.makeContentValue, and reads rebuild beans from cursor
 * rows with IMSendTable.pureCursor. createIMSendNotice is the main write path: it makes a local
 * id, joins the receivers and replaces any row with the same msgId by deleting it and then
 * inserting. Resolver exceptions are logged and turned into null, -1 or 0 instead of being thrown.
 */
package com.cyleTro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galnefen.butelconnect.utils.LogUtil;
import com.cyleTro.bean.IMSendBean;
import com.cyleTro.bean.IMSendTable;
import com.cyleTro.db.IMNoticesDBHelper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImcSendDao {

	/**
	 * Every query here passes this same projection, so each bean that pureCursor builds comes from
	 * these columns only.
	 */
	private static String[] select_columns = { IMSendTable.SEND_COLUMN_ID,
			IMSendTable.SEND_COLUMN_HOSTID, IMSendTable.SEND_COLUMN_STATUS,
			IMSendTable.SEND_COLUMN_TOKEN,
			IMSendTable.SEND_COLUMN_ISSHORTMSG,
			IMSendTable.SEND_COLUMN_MSGHEAD, IMSendTable.SEND_COLUMN_SENDER,
			IMSendTable.SEND_COLUMN_MSGID, IMSendTable.SEND_COLUMN_RECEIVERS,
			IMSendTable.SEND_COLUMN_TITLE, IMSendTable.SEND_COLUMN_APP,
			IMSendTable.SEND_COLUMN_TYPE, IMSendTable.SEND_COLUMN_BODY,
			IMSendTable.SEND_COLUMN_EXINFO };
	/**
	 * Used only to reach the ContentResolver; set once by the constructor.
	 */
	private Context mcontext = null;

	public ImcSendDao(Context context) {
		this.mcontext = context;
	}

	/**
	 * 插入一条发送消息到本地数据库
	 * 
	 * @param dataInfo
	 */
	public Uri insertNotice(IMSendBean dataInfo) {
		LogUtil.begin("");
		// Null is returned for a null bean, for null ContentValues or for a failed insert, so
		// callers cannot tell these cases apart.
		if (dataInfo == null) {
			return null;
		}
		Uri uri = null;
		ContentValues contentvalues = IMSendTable
				.makeContentValue(dataInfo);

		// When makeContentValue gives null, nothing is inserted and the method returns null.
		if (contentvalues != null) {
			try {
				uri = mcontext.getContentResolver().insert(
						IMNoticesDBHelper.IM_SEND_URI, contentvalues);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e("Exception",e);
			}
		}
		LogUtil.end("");
		return uri;
	}

	/**
	 * 根据 ID 查找消息
	 * 
	 * @param id
	 *            消息 ID 号
	 * @return id 对应的消息
	 */
	public IMSendBean getNoticeById(String id) {
		LogUtil.begin("");
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		IMSendBean bean = null;
		Cursor cursor = null;
		try {
			String selection = IMSendTable.SEND_COLUMN_ID + " = ?";
			cursor = mcontext.getContentResolver().query(
					IMNoticesDBHelper.IM_SEND_URI, select_columns, selection,
					new String[] { id }, null);

			// Only the first matching row is turned into a bean; with no rows the method falls
			// through and returns null.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					bean = IMSendTable.pureCursor(cursor);
				}
				return bean;
			}

		} catch (Exception e) {
			LogUtil.e("Exception",e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		LogUtil.end("");
		return bean;
	}

	/**
	 * 根据ID号更新消息状态
	 * 
	 * @param id
	 *            消息 ID 号
	 * @param status
	 *            消息状态
	 */
	public int updateStatusById(String id, int status) {
		// Starts at -1 so a resolver failure can be told apart from an update that matched 0 rows.
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put(IMSendTable.SEND_COLUMN_STATUS, status);
		try {
			// Updates every row whose id column equals id and returns how many rows changed.
			ret = mcontext.getContentResolver().update(
					IMNoticesDBHelper.IM_SEND_URI,
					values,
					IMSendTable.SEND_COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			LogUtil.e("Exception",e);
		}
		return ret;
	}
	/**
	 * 根据 msgId 更新消息状态
	 * 
	 * @param msgid
	 *            消息 ID 号
	 * @param status
	 *            消息状态
	 */
	public int updateStatusByMsgId(String msgid, int status) {
		int ret = -1;
		ContentValues values = new ContentValues();
		values.put(IMSendTable.SEND_COLUMN_STATUS, status);
		try {
			// Matches on msgId rather than the local id, so every row sharing that msgId gets the
			// new status.
			ret = mcontext.getContentResolver().update(
					IMNoticesDBHelper.IM_SEND_URI,
					values,
					IMSendTable.SEND_COLUMN_MSGID + "=?",
					new String[] { msgid });
		} catch (Exception e) {
			LogUtil.e("Exception",e);
		}
		return ret;
	}    

	/**
	 * 删除指定消息
	 * 
	 * @param id
	 *            消息 ID 号
	 */
	public int deleteNoticeById(String id) {
		// Returns 0 both when no row matched and when the delete threw.
		int ret = 0;
		try {
			ret = mcontext.getContentResolver().delete(
					IMNoticesDBHelper.IM_SEND_URI,
					IMSendTable.SEND_COLUMN_ID + "=?",
					new String[] { id });
		} catch (Exception e) {
			LogUtil.e("Exception",e);
		}
		return ret;
	}
	/**
	 * 删除指定消息
	 * 
	 * @param msgid
	 *            消息 ID 号
	 */
	public int deleteNoticeByMsgId(String msgid) {
		int ret = 0;
		try {
			ret = mcontext.getContentResolver().delete(
					IMNoticesDBHelper.IM_SEND_URI,
					IMSendTable.SEND_COLUMN_MSGID + "=?",
					new String[] { msgid });
		} catch (Exception e) {
			LogUtil.e("Exception",e);
		}
		
		return ret;
	}

	/**
	 * 删除全部消息
	 */
	public int clearSqlite() {
		int ret = 0;
		try {
			// The condition is a literal with no bound arguments, and it deletes every row whose
			// id is not 0.
			ret = mcontext.getContentResolver().delete(
					IMNoticesDBHelper.IM_SEND_URI,
					IMSendTable.SEND_COLUMN_ID + "!=0", null);
		} catch (Exception e) {
			LogUtil.d(e.toString());
		}
		return ret;
	}

	/**
	 * 创建一条消息到数据库
	 * 
	 */
	public String createIMSendNotice(String hostId, int status, String token,
			String isshortmsg, String msghead, String sender, String msgId,
			String[] receivers, String title, String app, String type,
			String body, String extinfo) {
		LogUtil.begin("");
		String Id = "";
		// With an empty msgId nothing is stored and "" is returned, which callers can check for.
		if(TextUtils.isEmpty(msgId)){
			LogUtil.d("createSendMsgNotice msgId ==null" );
		}else{
			Id = UUID.randomUUID().toString();
			// Removes the four hyphens from the 36-character UUID, leaving 32 characters; for
			// example "0f8c2a1e-7b3d-4c5e-9a6f-112233445566" becomes
			// "0f8c2a1e7b3d4c5e9a6f112233445566".
			Id = Id.substring(0, 8) + Id.substring(9, 13) + Id.substring(14, 18)
					+ Id.substring(19, 23) + Id.substring(24);
			String joinedReceivers = "";
			// Joins receivers with ";", so {"a","b","c"} becomes "a;b;c"; an empty array gives "".
			if(receivers.length > 0){
				joinedReceivers = receivers[0];
				for(int i=1;i<receivers.length;i++){
					joinedReceivers = joinedReceivers +";"+ receivers[i];
				}
			}
			IMSendBean bean = new IMSendBean(Id, hostId, status, token,
					isshortmsg, msghead, sender, msgId, joinedReceivers, title, app, type, body,
					extinfo);
			// Both branches insert. When a row with this msgId exists, all rows with that msgId
			// are deleted first so only the new one remains. The insert result is not checked, so
			// Id is returned even when the insert failed.
			if(getNoticesByMsgId(msgId)!=null){
				deleteNoticeByMsgId(msgId);
				insertNotice(bean);
			}else{
				insertNotice(bean);
			}
			
			// The token is printed only when it is empty; any other token is logged as "***".
			LogUtil.d("createSendMsgNotice " + 
					"Id:" + Id +
					"|hostId:" + hostId + 
					"|status:" + status +
					"|token:" + (TextUtils.isEmpty(token) ? token : "***") +
					"|isshortmsg" + isshortmsg +
					"|msghead" + msghead +
					"|sender:" + sender + 
					"|msgId:" + msgId + 
					"|receivers:" + receivers + 
					"|title:" + title + 
					"|app:" + app + 
					"|type:" + type +
					"|body:" + body +
					"|extinfo:" + extinfo);
			LogUtil.end("");
		}
		return Id;
	}

	/**
	 * 根据主机 ID 查找消息
	 * 
	 * @param hostid
	 *            主机 ID 号
	 * @return hostid 对应的消息
	 */
	public IMSendBean getByHostId(String hostid) {
		if (TextUtils.isEmpty(hostid)) {
			return null;
		}
		IMSendBean bean = null;
		Cursor cursor = null;
		try {
			String selection = IMSendTable.SEND_COLUMN_HOSTID
					+ " = ?";
			cursor = mcontext.getContentResolver().query(
					IMNoticesDBHelper.IM_SEND_URI, select_columns, selection,
					new String[] { hostid }, null);
			// When several rows share the host id, only the first one the cursor returns is used.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					bean = IMSendTable.pureCursor(cursor);
				}
			}

		} catch (Exception e) {
			LogUtil.e("Exception",e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return bean;
	}

	/**
	 * 根据 msgId 查找消息状态
	 * 
	 * @param msgid
	 * @return 消息状态，未找到时为 -1
	 */
	public int getStatusByMsgId(String msgid) {
		if (TextUtils.isEmpty(msgid)) {
			return -1;
		}
		Cursor cursor = null;
		try {
			String selection = IMSendTable.SEND_COLUMN_MSGID
					+ " = ?";
			cursor = mcontext.getContentResolver().query(
					IMNoticesDBHelper.IM_SEND_URI, select_columns, selection,
					new String[] { msgid }, null);
			// A missing msgId, an empty result and a query error all give -1, so a stored status
			// of -1 cannot be told apart from "not found".
			if (cursor != null && cursor.getCount() > 0) {
				IMSendBean bean = null;
				if (cursor.moveToFirst()) {
					bean = IMSendTable.pureCursor(cursor);
				}
				return bean.getStatus();
			}
		} catch (Exception e) {
			LogUtil.e("Exception",e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return -1;
	}

	/**
	 * 根据消息状态查找对应记录
	 * 
	 * @param status
	 *            消息状态
	 * @return status 对应的消息列表
	 */
	public List<IMSendBean> getBeansByStatus(int status) {
		LogUtil.begin("");
		Cursor cursor = null;
		try {
			// The int status is bound as a string argument, for example 2 becomes "2".
			String selection = IMSendTable.SEND_COLUMN_STATUS + " = ?";
			cursor = mcontext.getContentResolver().query(
					IMNoticesDBHelper.IM_SEND_URI, select_columns, selection,
					new String[] { String.valueOf(status) }, null);
			// Collects every matching row and skips rows where pureCursor gives null. With no
			// match the list is empty; null is returned only when the cursor is null or the query
			// throws.
			if (cursor != null) {
				CopyOnWriteArrayList<IMSendBean> list = new CopyOnWriteArrayList<IMSendBean>();
				while (cursor.moveToNext()) {
					IMSendBean bean = IMSendTable.pureCursor(cursor);
					if (bean != null) {
						list.add(bean);
					}
				}
				// Closed and nulled here because of the early return, so the finally block does
				// not close it a second time.
				cursor.close();
				cursor = null;
				return list;
			}
		} catch (Exception e) {
			LogUtil.e("Exception",e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return null;
	}

	/**
	 * 根据 msgId 查找消息
	 * 
	 * @param msgid
	 *            消息 ID 号
	 * @return msgid 对应的消息
	 */
	public IMSendBean getNoticesByMsgId(String msgid) {
		LogUtil.begin("");
		if (TextUtils.isEmpty(msgid)) {
			return null;
		}
		IMSendBean bean = null;
		Cursor cursor = null;
		try {
			String selection = IMSendTable.SEND_COLUMN_MSGID
					+ " = ?";
			cursor = mcontext.getContentResolver().query(
					IMNoticesDBHelper.IM_SEND_URI, select_columns, selection,
					new String[] { msgid }, null);

			// createIMSendNotice calls this method to decide whether to replace a row; a non-null
			// result means at least one row has the msgId.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					bean = IMSendTable.pureCursor(cursor);
				}
				LogUtil.end("");
				return bean;
			}

		} catch (Exception e) {
			LogUtil.e("Exception",e);
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return bean;
	}
	
}
