/*
 * Polls the message relay server for new push messages using an access token, stores the unseen
 * ones locally and hands them to a listener. doInBackground fetches the list, and
 * parseDetailMsgList turns the JSON into ImPrivateMessage items. Each msgId is checked against
 * ImcReceivedDao, so only new messages are saved and converted to ImMessage, and then every
 * fetched id is reported back to the server as read. Failed HTTP results travel through
 * publishProgress to onProgressUpdate, which only logs them.
 */
package com.cyleTro.task;

import android.content.Context;
import android.text.TextUtils;

import com.galnefen.butelconnect.constant.UrlConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.common.bitmapUtil.AsyncTask;
import com.galnefen.common.xutils.http.HttpUtils;
import com.galnefen.common.xutils.http.SyncResult;
import com.galnefen.common.xutils.http.client.HttpRequest;
import com.galnefen.common.xutils.http.client.RequestParams;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.dao.ImcReceivedDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	轮询im中转服务器，通过listener回调给外界新收到的推送消息[msgdetaillist]
 */
public class ImCheckAsyncTask extends AsyncTask<String, SyncResult, Void> {
	/**
	 * This flag is static and shared by every instance: it is set true by whichever task enters
	 * doInBackground and false by whichever task reaches onPostExecute.
	 */
	private static boolean isRunning = false;
	private String accessToken = null;  //应用调用接口需要用户授权的凭证

	private ImReceiverListener listener = null;
	private List<ImMessage> msgdetaillist = null;
	private ImcReceivedDao receivedDao;
	private String[] versionNotCompatibleList; //版本不兼容列表(要过滤的列表)
	
	//回调接口
	public interface ImReceiverListener {
		public void onStarted();
		public void onFinished(List<ImMessage> list);
	}
	
	/**
	 * 
	 * @param _context
	 * @param _accessToken	应用调用接口需要用户授权的凭证
	 * @param _versionNotCompatibleList	版本不兼容列表
	 * @param _listener
	 */
	public ImCheckAsyncTask(Context _context,String _accessToken,String[] _versionNotCompatibleList,ImReceiverListener _listener) {
		// Each check logs and returns before any field is assigned, so the fields are set only
		// when all four arguments pass.
		if (_context == null) {
			LogUtil.d("_context==null");
			return;
		}
		if (TextUtils.isEmpty(_accessToken)) {
			LogUtil.d("_accessToken为空");
			return;
		}
		if (_listener == null) {
			LogUtil.d("_listener==null");
			return;
		}
		if (_versionNotCompatibleList == null) {
			LogUtil.d("_versionNotCompatibleList==null");
			return;
		}
		receivedDao = new ImcReceivedDao(_context);
		versionNotCompatibleList = _versionNotCompatibleList;
		listener = _listener;
		accessToken = _accessToken;
	}
	public static boolean isRunning() {
		return isRunning;
	}
	public void setReceiverListener(ImReceiverListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStarted();
		}
	}
	
	@Override
	protected Void doInBackground(String... args) {
		isRunning = true;
		
		//轮询im中转服务器
		SyncResult obj = doHttpGetAllMsgsIndex();
		
		// A fresh list is created on every run, and onPostExecute reads it and then clears it.
		msgdetaillist = new ArrayList<ImMessage>();
		
		List<ImPrivateMessage> detaillist = parseDetailMsgList(obj, versionNotCompatibleList);
		if (detaillist!=null && detaillist.size()>0) {
			
			int indexLength = detaillist.size();
			
			// This list collects every fetched id, duplicates included, so the server is told
			// about all of them and not only the newly stored ones.
			List<String> msgidList = new ArrayList<String>();
			//循环解析服务器返回的消息
			for (int i = 0; i < indexLength; i++) {
				// For example, if ids A and B arrive and A was stored on an earlier poll, only B
				// is saved and added to msgdetaillist, while both A and B go into msgidList.
				ImPrivateMessage IMPM = detaillist.get(i);
				msgidList.add(IMPM.msgId);
				
				//消息排重
				if (!receivedDao.isRepeatDate(IMPM.msgId)) {
					///保存到本地数据库一份
					receivedDao.createIMReceivedNotice(IMPM.msgId,"",IMPM.app, IMPM.sendTime, IMPM.sender, IMPM.title, IMPM.type, -1, IMPM.body, -1, -1, "", "", IMPM.extendedInfo);
					msgdetaillist.add(ImPrivateMessageToImMessage(IMPM));
				}
			}
			
			//反馈已接收消息(声明已处理此消息)
			doHttpSetStatus(msgidList);
			detaillist.clear();
			
		}
		
		return null;
	}
	@Override
	protected void onProgressUpdate(SyncResult... values) {
		super.onProgressUpdate(values);
		
		// parseDetailMsgList publishes even a null result when the request threw, so a null entry
		// is ignored here.
		if (values == null || values.length == 0 || values[0] == null) return;
		SyncResult ret = values[0];
		if (!ret.isOK()) {
			LogUtil.d(ret.getErrorMsg());
		}
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		isRunning = false;
		
		if (listener != null) {
			// The listener receives the same list object that is cleared right after this call, so
			// it must copy any items it wants to keep.
			listener.onFinished(msgdetaillist);
		}
		msgdetaillist.clear();
		msgdetaillist = null;
	} 
	
	/**
     *  轮询消息服务器
     * @return
     */
    private SyncResult doHttpGetAllMsgsIndex() {
    	// This stays null when building or sending the request throws, and parseDetailMsgList then
    	// treats null as a failure.
    	SyncResult ret = null;
    	try {
    		HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParam = new RequestParams();
            //URL parameter: service
            requestParam.addQueryStringParameter("service", "getNewDetailMsgs");
            //URL parameter: accessToken
            requestParam.addQueryStringParameter("accessToken", accessToken);
            
            ret = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
            		UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), requestParam, "-15");
		} catch (Exception e) {
			LogUtil.e("Exception", e);
		}
		return ret;
    }
	
    /**
     * 设置消息状态为已读 ------ setMsgStatus
     * @param idlist 消息ID集合
     * @return 请求结果或null
     */
    private SyncResult doHttpSetStatus(List<String> idlist) {
    	
    	// With nothing to acknowledge, no request is made.
    	if (idlist == null || idlist.size() == 0)  return null;
    	
    	// Builds params such as {"msgIds":["A","B"],"readStatus":"true"}, which is sent as a query
    	// parameter next to the service name and the token.
    	JSONArray id = new JSONArray(idlist);
    	JSONObject object = new JSONObject();
    	try {
    		object.put("msgIds", id);
    		object.put("readStatus", "true");
    	} catch (JSONException e) {
    		LogUtil.e("JSONException", e);
    		return null;
    	}
    	
    	SyncResult ret = null;
    	try {
    		HttpUtils httpUtils = new HttpUtils();
    		RequestParams requestParam = new RequestParams();
    		//URL parameter: service
    		requestParam.addQueryStringParameter("service", "setMsgStatus");
    		//URL parameter: accessToken
    		requestParam.addQueryStringParameter("accessToken", accessToken);
    		//URL parameter: params
    		requestParam.addQueryStringParameter("params", object.toString());
    		
    		ret = httpUtils.sendSync(HttpRequest.HttpMethod.POST,
    				UrlConstant.getCommUrl(DaoPreference.PrefType.KEY_MESSAGE_SHARE_URL), requestParam, "-15");
    		
    		// Only a response that came back but is not OK goes to onProgressUpdate for logging; a
    		// null result caused by an exception is only logged in the catch.
    		if (ret != null && !ret.isOK()) {
    			publishProgress(ret);
    		}
    	} catch (Exception e) {
    		LogUtil.e("Exception", e);
    	}
    	return ret;
    }
	
    /**
     * 提取IM服务器返回json数据中的消息内容  msgs
     * @param obj 结果对象
     * @return List<ImPrivateMessage>或null
     */
    private List<ImPrivateMessage> parseDetailMsgList(SyncResult obj, String[] list) {
    	// Returns null for a missing or failed response, an empty body, a status other than 0, an
    	// absent or empty msgs array, or malformed JSON. Only the first case is published as
    	// progress.
    	if (obj == null || !obj.isOK()) {
    		publishProgress(obj);
    		return null;
    	}
    	LogUtil.d("object string = " + obj.getResult());
    	if (TextUtils.isEmpty(obj.getResult()))	return null;
    	
    	JSONObject object = null;
    	String message = "";
    	try {
    		object = new JSONObject(obj.getResult());
    		// optInt yields 0 when status is absent, so a body without a status field is handled
    		// like a success.
    		int status = object.optInt("status");
    		message = object.optString("message");
    		if (status == 0) {
    			JSONArray msgs = object.optJSONArray("msgs");
    			if (msgs != null) {//有消息的话
    				if (msgs.length() > 0) {
    					List<ImPrivateMessage> ret = new ArrayList<ImPrivateMessage>();
    					
    					int length = msgs.length();
    					for (int i = 0; i < length; i++) {
    						JSONObject msgbody = msgs.getJSONObject(i);
    						
    						//版本兼容处理
    						boolean isVersionCompatible = true;
    						if (isVersionCompatible) {
        						LogUtil.d("IMClient 版本兼容");
        						ImPrivateMessage item = new ImPrivateMessage();
        						
        						// optString gives an empty string for any missing field.
        						item.msgId = msgbody.optString("msgId");//消息ID
        						item.app = msgbody.optString("app");	//APPkey
        						item.sender = msgbody.optString("sender");//发送方uuid
        						item.type = msgbody.optString("type");//消息主题
        						item.title = msgbody.optString("title");//消息标题
        						item.body = msgbody.optString("body");//消息内容
        						// Keeps only the digits of the time string, e.g. "12:34:56"
        						// becomes 123456; with no digits sendTime stays 0.
        						String st = msgbody.optString("time");
        						String sendtime = "";
        						for (int j = 0; j < st.length(); j++) {
        							if (st.charAt(j)>='0' && st.charAt(j)<='9') {
        								sendtime += st.charAt(j);
									}
								}
        						if (!TextUtils.isEmpty(sendtime)) {
        							item.sendTime = Long.parseLong(sendtime);//发送时间
        						}
        						item.extendedInfo = msgbody.optString("extendedInfo");
        						
        						ret.add(item);
        					}else {
        						LogUtil.d("IMClient 版本不兼容");
        					}
    					}
    					
    					LogUtil.d("message size= "+ret.size());
    					return ret;
    				}
    			}
    		}
    	} catch (JSONException e) {
    		LogUtil.e("解析消息索引失败", e);
    	}
    	LogUtil.d("http message = "+message);
		return null;
	}
	
    /**
     * ImPrivateMessage转ImMessage
     * @param IMPM ImPrivateMessage对象
     * @return ImMessage对象
     */
	private ImMessage ImPrivateMessageToImMessage(ImPrivateMessage IMPM){
    	ImMessage imm = new ImMessage();
    	// Fields that the server does not return get fixed values: the message is marked as not
    	// short, with an empty head and a single empty receiver.
    	imm.setIsShortMsg("false");//是否是短消息
    	imm.setMsgHead("");
    	imm.setReceivers(new String[]{""});//接受者
    	imm.setSender(IMPM.sender);
    	imm.setMsgId(IMPM.msgId);
    	imm.setTitle(IMPM.title);
    	imm.setApp(IMPM.app);//app key
    	imm.setType(IMPM.type);
    	imm.setBody(IMPM.body);
    	imm.setExtendedInfo(IMPM.extendedInfo);
    	return imm;
    }
    
    /**
     * IM消息
     */
    private static class ImPrivateMessage {
		/**
		 * Carries one parsed server message from parseDetailMsgList to the local save and to the
		 * ImMessage conversion. sendTime is the digits-only number taken from the time field.
		 */
		public String msgId = "";
		public String app = "";
		public String sender = "";
		public String type = "";
		public String body = "";
		public String title = "";
		public long sendTime = 0;
		public String extendedInfo = "";
	}
}
