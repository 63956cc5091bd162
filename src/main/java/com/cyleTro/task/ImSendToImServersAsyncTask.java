/*
 * Sends one stored outgoing message to the push server and reports the outcome to a listener.
 * doInBackground loads the record by msgId through ImcSendDao, and doHttpSendtoImServers builds
 * and posts the request. The status in the JSON reply sets reasion, which onPostExecute passes to
 * onFinished together with the msgId. The static isRunning flag is shared by all instances: it is
 * set when doInBackground starts and cleared in onPostExecute.
 */
package com.cyleTro.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galnefen.butelconnect.constant.UrlConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.common.xutils.http.HttpUtils;
import com.galnefen.common.xutils.http.SyncResult;
import com.galnefen.common.xutils.http.client.HttpRequest;
import com.galnefen.common.xutils.http.client.RequestParams;
import com.cyleTro.bean.IMSendBean;
import com.cyleTro.dao.ImcSendDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发送到推送服务器类
public class ImSendToImServersAsyncTask extends AsyncTask<String, SyncResult, Void> {

	private ImSendToImServersListener listener = null;

	private static boolean isRunning = false;
	private ImcSendDao sendDao;
	private String msgid;
	/**
	 * This outcome code is 0 only when the record exists, a reply arrives and the reply's status
	 * is 0, and -1 in every other case.
	 */
	private int reasion;

	// 回调接口
	public interface ImSendToImServersListener {
		public void onStarted(String msgId);
		public void onFinished(int reason, String msgId);
	}

	public ImSendToImServersAsyncTask(Context _context, String _msgid, ImSendToImServersListener _listener) {
		sendDao = new ImcSendDao(_context);
		msgid = _msgid;
		listener = _listener;
	}

	public static boolean isRunning() {
		return isRunning;
	}

	public void setReceiverListener(ImSendToImServersListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStarted(msgid);
		}
	}

	@Override
	protected Void doInBackground(String... args) {
		isRunning = true;

		// This only reads the stored record; nothing in this task writes the send result back.
		IMSendBean imsb = sendDao.getNoticesByMsgId(msgid);

		if (imsb == null) {
			reasion = -1;
			LogUtil.d("reasion=-1");
		} else {
			SyncResult obj = doHttpSendtoImServers(imsb);
			if (obj == null) {
				reasion = -1;
				LogUtil.d("reasion=-1");
			} else {
				LogUtil.d("result" + obj.getResult());
				JSONObject object;
				try {
					object = new JSONObject(obj.getResult());
					// optInt returns 0 when status is missing, so a reply without that field still
					// counts as sent.
					int status = object.optInt("status");
					if (status == 0) {
						reasion = 0;
						LogUtil.d("reasion=0");
					} else {
						reasion = -1;
						LogUtil.d("reasion=-1");
					}
				} catch (JSONException e) {
					reasion = -1;
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		isRunning = false;

		if (listener != null) { 
			listener.onFinished(reasion, msgid);
		}
	}

	// 发送消息到推送服务器
	private SyncResult doHttpSendtoImServers(IMSendBean ims) {
		SyncResult ret = null;
		try {
			LogUtil.begin("'");
			if (ims == null) {
				LogUtil.d("IMSendBean ims==null");
			} else {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams requestParam = new RequestParams();
				// URL parameter: service
				requestParam.addQueryStringParameter("service", "sendMessage");
				JSONObject request = new JSONObject();
				JSONObject msgparam = new JSONObject();
				request.put("sender", ims.getSender());
				JSONArray j_recievers = new JSONArray();
				// With no receivers nothing is sent and ret stays null, which doInBackground turns
				// into -1.
				if (!TextUtils.isEmpty(ims.getReceivers())) {
					// Receivers are stored as one string split on ';', so "u1;u2" becomes
					// ["u1","u2"].
					String[] reciever_list = ims.getReceivers().split(";");
					int count = reciever_list.length;
					for (int i = 0; i < count; i++) {
						j_recievers.put(reciever_list[i]);
					}
					request.put("receivers", j_recievers);
					request.put("body", ims.getBody());
					request.put("title", ims.getTitle());
					request.put("msgId", ims.getMsgId());
					request.put("extendedInfo", ims.getExinfo());
					// The message fields go under a msg key in the params body parameter, as in
					// {"msg":{"sender":...,"receivers":[...],...}}, while type, app and the stored
					// token travel as query parameters.
					msgparam.put("msg", request);
					LogUtil.d("msgparam tostring=" + msgparam.toString());
					requestParam.addBodyParameter("params", msgparam.toString());
					requestParam.addQueryStringParameter("type", ims.getType());
					requestParam.addQueryStringParameter("app", ims.getApp());
					// URL parameter: accessToken
					requestParam.addQueryStringParameter("accessToken",
							ims.getToken());

					ret = httpUtils
							.sendSync(
									HttpRequest.HttpMethod.POST,
									UrlConstant
											.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL),
									requestParam, "-15");
					LogUtil.d("result=" + ret.getResult());
				} else {
					LogUtil.d("发送对象为空");
				}
			}
		} catch (Exception e) {
			// Failures while building or sending the request are logged here instead of being
			// passed up to the caller.
			LogUtil.e("Exception", e);
		}
		return ret;
	}
}
