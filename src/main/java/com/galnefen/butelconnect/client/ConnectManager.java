/*
 * Talks to a user-centre service, a parameter (NPS) service and an ACD routing service over
 * synchronous HTTP POST calls. It also keeps login state in a preference store held in static
 * fields. initialize must run first, because every other method reads the Context and
 * DaoPreference that it saves. Register or login writes the app key, uid, nube number and access
 * token into preferences, and getAccessTokenID and unregister later read them back. Every request
 * blocks the calling thread and returns a RockEventArgs of (status, message or data), or null, or
 * a local error code.
 */
package com.galnefen.butelconnect.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.support.v7.appcompat.R;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galnefen.butelconnect.bean.EntInfoBean;
import com.galnefen.butelconnect.bean.RockEventArgs;
import com.galnefen.butelconnect.bean.UserInfoBean;
import com.galnefen.butelconnect.constant.CommonConstant;
import com.galnefen.butelconnect.httpparams.GetInterfaceParamForConnect;
import com.galnefen.butelconnect.httpparams.SaveResult;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelconnect.utils.ConfUtil;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.common.xutils.http.HttpUtils;
import com.galnefen.common.xutils.http.SyncResult;
import com.galnefen.common.xutils.http.client.HttpRequest.HttpMethod;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户在调用注册登录功能的时候，初始化各服务器地址
 */

public class ConnectManager {

	/**
	 * Static, so every instance and every static helper shares the Context passed to the most
	 * recent initialize call.
	 */
	private static Context myContext = null;// context对象
	private static DaoPreference mDaoPreference = null;// 用户本地数据操作对象

	public final static String ARMEABI_CPU = "armeabi";

	/**
	 * Created lazily by getConManager; the constructor is private, so initialize is the only
	 * public way to get the instance.
	 */
	private static ConnectManager instance = null;

	private ConnectManager() {

	}

	/**
	 * Creates the instance on its first call and reuses it afterwards. On every call it also
	 * installs a StrictMode thread policy on the calling thread that detects disk reads, disk
	 * writes and network access, so a later network call on that same thread is flagged.
	 */
	private static ConnectManager getConManager() {
		if (instance == null) {
			instance = new ConnectManager();
		}
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.build();
		StrictMode.setThreadPolicy(policy);
		return instance;
	}

	/**
	 * Must run before any other method: it sets the shared Context and preference store and
	 * returns the singleton. Calling it again replaces both for all users.
	 */
	public static ConnectManager initialize(Context mcontext) {

		myContext = mcontext;
		mDaoPreference = DaoPreference.getInstance(myContext);
		return getConManager();
	}

	public static Context getContext() {
		if (myContext == null)
			return myContext;
		else
			return myContext;
	}

	/**
	 * Returns null until initialize has run, so each method that reads settings depends on that
	 * call coming first.
	 */
	public static DaoPreference getPreference() {

		return mDaoPreference;
	}
	/**
	 * Logs in again with the stored app key, uid and nube number to get a fresh token, and saves
	 * that token under LOGIN_ACCESSTOKENID. It returns "" when any stored credential is empty,
	 * when the request fails, when status is not "0", or when parsing throws.
	 */
	public static String getAccessTokenID(){

		String url =  getPreference().getKeyValue(DaoPreference.PrefType.KEY_EPS_CENTER_URL, "")+ "/eucService";
		String strappkry = getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_APPKRY,"");
		String struid = getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_UID,"");
		String strNubenum = getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,"");
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(strappkry) ||  TextUtils.isEmpty(struid)|| TextUtils.isEmpty(strNubenum)){
			return "";
		}
		HttpUtils http = new HttpUtils();
		// Sends the same login parameters that galnefenConnectLogin builds, so the service treats
		// this as a normal login.
		SyncResult reslut  = http.sendSync(HttpMethod.POST, url,  GetInterfaceParamForConnect.getLoginParamForConnect(strappkry, struid, strNubenum));
		try {
			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){
						if(json.optString("userInfo")!=null){
							JSONObject userInfo = new JSONObject(json.optString("userInfo"));
							if(userInfo != null){
								if(userInfo.optString("accessToken")!=null){
									// Writes the token to preferences before returning it, so
									// readers of LOGIN_ACCESSTOKENID see the newest value.
									getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID,  userInfo.optString("accessToken"));
									return userInfo.optString("accessToken");
								}
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Only marks the database as initialised with the value "1"; it does nothing when initialize
	 * has not set the preference store.
	 */
	public void initDatabase() {
		if (null != mDaoPreference) {
			mDaoPreference.setKeyValue(PrefType.KEY_INIT_DATABASE, "1");
		}
	}

	// 初始化友盟（使用获取到的videoformat字段进行相关工作）
	public void initUmegParams() {
		// Fetches the analytics online parameter on a background thread, so the caller is not
		// blocked, and stores the result under VALUE_VIDEO_FORMAT_VGA.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String vgaList = MobclickAgent.getConfigParams(getContext(), "video_format_vga");
				getPreference().setKeyValue(PrefType.VALUE_VIDEO_FORMAT_VGA, vgaList);
			}
		}).start();
	}

	// 获取设备唯一标识
	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		// Tries three sources in order: the Wi-Fi MAC address, then Settings.Secure.ANDROID_ID,
		// then the telephony device id.
		String deviceid = "";
		WifiManager wm = (WifiManager) myContext
				.getSystemService(myContext.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		if (null != wi) {
			deviceid = wi.getMacAddress();
		}
		// Android 6 and later give every app the same placeholder MAC address.
		if (TextUtils.isEmpty(deviceid) || "02:00:00:00:00:00".equals(deviceid)) {
			deviceid = android.provider.Settings.Secure.getString(
					myContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			// The telephony lookup runs only when both the MAC address and ANDROID_ID came back
			// empty or unusable.
			if (TextUtils.isEmpty(deviceid)) {
				TelephonyManager tm = (TelephonyManager) myContext
						.getSystemService(myContext.TELEPHONY_SERVICE);
				deviceid = tm.getDeviceId();
			}
		}
		return deviceid;
	}

	// 注册
	public RockEventArgs galnefenConnectRegister(String strAppkry, String struId) {

		// Registers app key and uid with the service at KEY_EPS_CENTER_URL plus "/eucService". The
		// result is status 0 with the new nube number, or the server status with its message, or
		// the HTTP error code with "". It is null when parsing throws, for example when status is
		// not numeric.
		RockEventArgs reg = null;
		HttpUtils http = new HttpUtils();
		String url = getPreference().getKeyValue(DaoPreference.PrefType.KEY_EPS_CENTER_URL, "")+ "/eucService";
		SyncResult reslut  = http.sendSync(HttpMethod.POST, url,  GetInterfaceParamForConnect.getRegisterParamForConnect(strAppkry, struId));
		try {

			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){
							String   strnubenum = json.optString("nubeNumber");
							// Register stores the server-issued nube number together with the
							// caller's app key and uid; getAccessTokenID later needs all three.
							getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,  strnubenum);
							getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_APPKRY,strAppkry);
							getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_UID,struId);
							// Clears any token left from an earlier account, because the new
							// registration has not logged in yet.
							getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
							reg = new RockEventArgs(Integer.valueOf(json.optString("status")), strnubenum);
							LogUtil.d("注册成功："+ reg.data+","+reg.reason);
							return reg;

					}else{
						reg = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						LogUtil.d("注册失败："+ reg.data+","+reg.reason);
						return reg;
					}
				}

			} else {
				// A transport failure is returned as a RockEventArgs carrying the HTTP error code,
				// so callers can tell it apart from a server-side status.
				reg = new RockEventArgs(reslut.getErrorCode(), "");
				return reg;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("向用户中心注册网络请求失败");

		return null;
	}

	// 注销
	public RockEventArgs galnefenConnectUnregister() {
		// Sends the credentials stored by register or login. If nothing is stored, empty strings
		// are sent rather than failing locally.
		RockEventArgs  unreg = null;
		String strAppkry = getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_APPKRY, "");
		String stuId =    getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_UID, "");
		String strnubenum = getPreference().getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
		String url       = getPreference().getKeyValue(DaoPreference.PrefType.KEY_EPS_CENTER_URL, "")+ "/eucService";
		HttpUtils http = new HttpUtils();
		SyncResult reslut  = http.sendSync(HttpMethod.POST, url, GetInterfaceParamForConnect.getUnregisterParamForConnect(strAppkry, stuId, strnubenum));
		try {
			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){
						// Success always reports code 0 with an empty reason, whatever message the
						// server sent.
						unreg = new RockEventArgs(0, "");
						LogUtil.d("注销成功："+ unreg.data+","+unreg.reason);
						return unreg;
					}else{
						unreg = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						LogUtil.d("注销失败："+ unreg.data+","+unreg.reason);
						return unreg;
					}
				}

			} else {
				unreg = new RockEventArgs(reslut.getErrorCode() , "");
				return unreg;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("向用户中心注销网络请求失败");
		return null;
	}

	// 登陆
	public RockEventArgs galnefenConnectLogin(String strAppkry, String strnubenum,String stuId, String nickName) {
		// Logs in with the caller's app key, uid and nube number. These values and the nickname
		// are saved to preferences only when status is "0", so a failed login leaves the earlier
		// credentials in place.
		RockEventArgs roc = null;
		String url       = getPreference().getKeyValue(DaoPreference.PrefType.KEY_EPS_CENTER_URL, "")+ "/eucService";
		HttpUtils http = new HttpUtils();
		SyncResult reslut  = http.sendSync(HttpMethod.POST, url, GetInterfaceParamForConnect.getLoginParamForConnect(strAppkry, stuId, strnubenum));
		try {
			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){
						getPreference().setKeyValue(DaoPreference.PrefType.KEY_ORI_NICKNAME,    nickName);
						getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER,strnubenum);
						getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_APPKRY,strAppkry);
						getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_CONNECT_UID,stuId);
						// With status "0", a missing userInfo makes the JSONObject constructor
						// throw on "". The exception is caught and the method returns null, even
						// though the credentials were already saved.
						if(json.optString("userInfo")!=null){
							JSONObject userInfo = new JSONObject(json.optString("userInfo"));
							if(userInfo != null){
								if(userInfo.optString("accessToken")!=null){
									getPreference().setKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID,  userInfo.optString("accessToken"));
									LogUtil.d("登陆成功");
									roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
									return roc;
								}
							}
						}
					}else{
						// A non-zero server status returns (status, message) and writes no
						// preferences.
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						LogUtil.d("登陆失败：" + roc.data + "," + roc.reason);
						return roc;
					}
				}

			} else {
				roc = new RockEventArgs(reslut.getErrorCode(), "");
				return roc;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("向用户中心登陆网络请求失败");
		return null;
	}


	// NPS接口请求地址
	public RockEventArgs queryInterfaceAddress(){
		// Reads the NPS address from ConfUtil and asks for service parameters. SaveResult stores
		// the interface addresses, and then the ACD prefix is pulled out of
		// paramList.ACDPrefix.acd_prefix and stored under ACD_PRE.
		RockEventArgs roc  = null;
		HttpUtils http = new HttpUtils();
		String url = ConfUtil.getConf(getContext()).getNpsAddr();
		SyncResult reslut =  http.sendSync(HttpMethod.POST, url+ "/parameter/getServiceParameters", GetInterfaceParamForConnect.getInterfaceParams());
		try {
			if (reslut.isOK()) {


				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){
						// The addresses are saved before the ACD prefix is parsed. A response
						// without paramList or ACDPrefix therefore still stores the addresses,
						// then throws JSONException and returns null.
						SaveResult.saveInterfaceAddressResult(json);
						LogUtil.d(json.optString("status")  );
						JSONObject jsonlist = new JSONObject(json.optString("paramList"));
						JSONObject jsonlistSon = new JSONObject(jsonlist.optString("ACDPrefix"));
						String acdPreString =jsonlistSon.optString("acd_prefix");
						getPreference().setKeyValue(PrefType.ACD_PRE, acdPreString);
						LogUtil.d("the acd pre: " + getPreference().getKeyValue(PrefType.ACD_PRE, ""));
						// On success the status is "0", so the returned code is 0 with the server
						// message.
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						LogUtil.d("获取NPS成功"+ roc.data + "," + roc.reason);
						return roc;
					}else{
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						return roc;
					}
				}

			} else {
				LogUtil.d("获取NPS失败："+ reslut.getErrorCode());
				roc = new RockEventArgs(reslut.getErrorCode(), "");
				return roc;
			}

		}  catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("获取NPS地址网络请求失败");
		return null;
	}



	// 获取企业信息
	public EntInfoBean getEntInfo(String token) {
		// Sends the single-token form of the login parameters and maps the entInfo object into an
		// EntInfoBean field by field. The result is null on transport failure, on a non-zero
		// status, or when entInfo is missing and parsing throws.
		EntInfoBean entinfo = null;
		String url  = getPreference().getKeyValue(DaoPreference.PrefType.KEY_EPS_CENTER_URL, "")+ "/eucService";
		HttpUtils http = new HttpUtils();
		SyncResult reslut = http.sendSync(HttpMethod.POST, url, GetInterfaceParamForConnect.getLoginParamForConnect(token));
		try {
			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){

						if(json.optString("entInfo")!=null){
							JSONObject entInfo = new JSONObject(json.optString("entInfo"));
							if(entInfo != null){
								entinfo = new EntInfoBean();
								entinfo.setContactTel(entInfo.optString("contactTel"));
								entinfo.setEntContact(entInfo.optString("entContact"));
								entinfo.setEntId(entInfo.optString("entId"));
								entinfo.setEntName(entInfo.optString("entName"));
								entinfo.setEntTel(entInfo.optString("entTel"));
								entinfo.setOrgNo(entInfo.optString("orgNo"));
								entinfo.setEntJuridical(entInfo.optString("entJuridical"));
								entinfo.setAppKey(entInfo.optString("appkey"));
								entinfo.setAppkeyComment(entInfo.optString("appkeyComment"));
							}
						}

					}
				}

			} else {
				return entinfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entinfo;
	}

	// 获取用户信息
	public UserInfoBean getUserInfo(String token) {
		// Uses the same token request as getEntInfo but reads the userInfo object. The result is
		// null unless status is "0" and userInfo parses.
		UserInfoBean userInfo = null;
		String url  = getPreference().getKeyValue(DaoPreference.PrefType.KEY_EPS_CENTER_URL, "")+ "/eucService";
		HttpUtils http = new HttpUtils();
		SyncResult reslut = http.sendSync(HttpMethod.POST, url, GetInterfaceParamForConnect.getLoginParamForConnect(token));

		try {
			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if(json!= null){
					if("0".equals(json.optString("status"))){

						if(json.optString("userInfo")!=null){
							JSONObject userinfos = new JSONObject(json.optString("userInfo"));
							if(userinfos != null){
								userInfo = new UserInfoBean();
								userInfo.setAccessToken(userinfos.optString("accessToken"));
								userInfo.setCreateTime(userinfos.optString("createTime"));
								userInfo.setNubeNumber(userinfos.optString("nubeNumber"));
								userInfo.setUid(userinfos.optString("uid"));
							}
						}

					}
				}

			} else {
				return userInfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	// 通过用户中心获取nubenumber，tpye类型以及他的等等
    public void  loginForMobile(String account, String password){

		// Authenticates with account and password against a fixed user-centre address. The nube
		// number and mobile number are only logged, and only when appId matches one of the two
		// terminal types; nothing is returned or stored.
		HttpUtils http = new HttpUtils();
		SyncResult reslut = http.sendSync(HttpMethod.POST, "https://203.0.113.10/UserCenterV2/auth", GetInterfaceParamForConnect.loginParams(account, password));

		try {
			if (reslut.isOK()) {
				JSONObject json = new JSONObject(reslut.getResult());
				if (json != null) {
					if ("0".equals(json.optString("status"))) {
						if (json.optString("user") != null) {

							JSONObject userinfos = new JSONObject(json.optString("user"));
							String type =  userinfos.optString("appId");
                            if(CommonConstant.DEV_TERMINAL_TYPE.equals(type) || CommonConstant.DEV_TERMINAL_TYPE_PC.equals(type)) {
                                String strnubeNumber = userinfos.optString("nubeNumber");
								String mobileNumber =userinfos.optString("mobile");
								LogUtil.d("nubeNumber:"+ strnubeNumber +",mobileNumber:"+mobileNumber);
                            }
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// NotificationManager 启动通知
	@SuppressWarnings("deprecation")
	public static void sendNotifacation(String TitleString, String CotextSting, int notifyID, int time, Intent tentx) {
		// Cancels any notification already shown with this id first, so the new title and text
		// replace it rather than stacking.
		cancelNotifacationById(notifyID);
		NotificationManager mNotificationManager = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent pIntent = null;
		if (tentx != null) {
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code 0, so
			// the new Intent and its extras are the ones delivered. With a null Intent, tapping
			// the notification opens nothing.
			pIntent = PendingIntent.getActivity(getContext(), 0, tentx, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		Notification n = new Notification(R.drawable.abc_ic_go_search_api_holo_light, TitleString, System.currentTimeMillis());
		// FLAG_ONGOING_EVENT stops the user from swiping the notification away; only
		// cancelNotifacationById or another send with the same id removes it.
		n.flags = Notification.FLAG_ONGOING_EVENT;
		n.setLatestEventInfo(getContext(), TitleString, CotextSting, pIntent);
		mNotificationManager.notify(notifyID, n);

	}

	public static void cancelNotifacationById(int notifyID) {
		NotificationManager mNotificationManager = (NotificationManager) getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(notifyID);
	}


	/**
	 * Passing this id to sendNotifacation and cancelNotifacationById shows and removes one shared
	 * notification slot.
	 */
	public static int NOTIFY_AUDIOCALL_ID = 1002;


	// sdk接口，获取Acd地址信息组
	public void getACDGroup(){
		// Posts the ACD group query to URL_FOR_ACD plus "/ACDCenterService". The acdGroup value is
		// read, but nothing is stored or returned, and errors are only printed.
		HttpUtils http = new HttpUtils();
		String url = getPreference().getKeyValue(DaoPreference.PrefType.URL_FOR_ACD, "") + "/ACDCenterService";
		SyncResult result = http.sendSync(HttpMethod.POST, url,
				GetInterfaceParamForConnect.getACDGroupParams());
		try {
			if(result.isOK()){
				JSONObject json = new JSONObject(result.getResult());
				if (json != null) {
					if("0".equals(json.optString("status"))){
						json.optString("acdGroup");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 设置Acd参数组
	public void setACDGroupParams(String acdGroup,JSONArray nubeSNList,JSONArray nubeANList){
		HttpUtils http = new HttpUtils();
		// Posts the group name with the two JSONArray lists to the same ACD endpoint. The method
		// returns nothing, so callers cannot tell whether the update succeeded.
		String url = getPreference().getKeyValue(DaoPreference.PrefType.URL_FOR_ACD, "") + "/ACDCenterService";
		SyncResult result = http.sendSync(HttpMethod.POST, url,
				GetInterfaceParamForConnect.setACDGroupParams(acdGroup,nubeSNList,nubeANList));
		try {
			if(result.isOK()){
				JSONObject json = new JSONObject(result.getResult());
				if (json != null) {
					"0".equals(json.optString("status"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取ACD 路由
	public RockEventArgs getACDInfo(String nubeSN,String token,String uid,String repeat){
		// Asks the ACD service for an agent number. Status "0" returns (0, agentNumber) and "-1"
		// returns (-1, message). Status "1" with a positive repeat calls itself again and passes
		// the server's repeat value. Everything else, including a repeat of 0 or a non-numeric
		// repeat, falls through to (-200, "").
		RockEventArgs roc = null;
		HttpUtils http = new HttpUtils();
		String url = getPreference().getKeyValue(DaoPreference.PrefType.URL_FOR_ACD, "") + "/ACDCenterService";
		SyncResult result = http.sendSync(HttpMethod.POST, url,
				GetInterfaceParamForConnect.getACDInfoParams(nubeSN,token,uid,repeat));
		try {
			if(result.isOK()){
				JSONObject json = new JSONObject(result.getResult());
				if (json != null) {
					String getRepeatFromOptString= json.optString("repeat");
					LogUtil.d("---slk获取返回重试getRepeatFromOpt: " + getRepeatFromOptString);
					if("0".equals(json.optString("status"))){
						String getAgenfromOpt = json.optString("agentNumber");
						LogUtil.d("获取ACD路由号码成功："+json.optString("status") + "," + getAgenfromOpt);
						// For example, the response {"status":"0","agentNumber":"8001"} yields
						// code 0 with data "8001".
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), getAgenfromOpt);
						return  roc;
					}else if("-1".equals(json.optString("status"))){
						// 请求失败

						LogUtil.d("获取路由号码失败："+json.optString("message"));
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						return roc;
					}else if("1".equals(json.optString("status")) ){
						// 需要重试
						if (Integer.parseInt(json.optString("repeat").trim()) > 0){
							// try again
							return getACDInfo(nubeSN,token,uid,json.optString("repeat").trim());
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("获取路由号码网络请求失败");

		// -200 is the local code for no usable answer: transport failure, an unhandled status,
		// retries that ran out, or a parse exception.
		return new RockEventArgs(-200, "");
	}



	// 设定在线状态
	public RockEventArgs setACDStatusByAgent(String tokenId,String NubeAN,String onlinestatus){
		// Sets the agent's online status. Any parsed response returns the server's (status,
		// message), whether it succeeded or not. Only a transport failure or a parse exception
		// produces (-200, "").
		RockEventArgs roc = null;
		HttpUtils http = new HttpUtils();
		String url = getPreference().getKeyValue(DaoPreference.PrefType.URL_FOR_ACD, "") + "/ACDCenterService";
		SyncResult result = http.sendSync(HttpMethod.POST, url,
				GetInterfaceParamForConnect.setACDStatusByAgentParams(tokenId,NubeAN,onlinestatus));
		try {
			if(result.isOK()){
				JSONObject json = new JSONObject(result.getResult());
				if (json != null) {
					if("0".equals(json.optString("status"))){
						LogUtil.d("设置坐席状态成功："+json.optString("status") );
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						return  roc;
					}else{
						LogUtil.d("设置坐席状态失败："+json.optString("status") );
						roc = new RockEventArgs(Integer.valueOf(json.optString("status")), json.optString("message"));
						return  roc;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("坐席设置网络请求失败");
		return new RockEventArgs(-200, "");
	}
}
