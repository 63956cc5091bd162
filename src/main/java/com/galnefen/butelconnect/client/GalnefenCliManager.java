/*
 * Exposes the client as a single shared instance: getClient checks the context, initialises the
 * shared ConnectManager, refreshes Umeng online configuration and returns the inner
 * GalnefenConnect. That implementation reads configuration and saved login state from
 * ConnectManager preferences, makes network calls through ConnectManager, and drives
 * CallManageService by starting it or by sending broadcast actions. The interface-address query,
 * register, unregister and network login are serialised on one lock. Results are server reason
 * codes where a response exists, with local negative codes for a missing response or no network.
 */
package com.galnefen.butelconnect.client;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnefen.butelconnect.bean.Confbean;
import com.galnefen.butelconnect.bean.RockEventArgs;
import com.galnefen.butelconnect.constant.CallManageConstant;
import com.galnefen.butelconnect.httpparams.GetInterfaceParamForConnect;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelconnect.utils.ConfUtil;
import com.galnefen.butelconnect.utils.DateUtil;
import com.galnefen.butelconnect.utils.IpFeatureHelp;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.NetWorkUtil;
import com.galnefen.butelconnect.utils.OutCallUtil;
import com.galnefen.butelsip.service.CallManageService;
import com.umeng.analytics.MobclickAgent;

/**
 * The Class GalnefenCliManager.
 */
public final class GalnefenCliManager {
	/**
	 * Created on the first getClient call, when isFirst is cleared, and returned to every later
	 * caller.
	 */
	private static GalnefenClient instance = null;

	/**
	 * Held around the interface-address query, register, unregister and network login so these
	 * ConnectManager calls never overlap; makeCall and setAcdAgentBusy run outside it.
	 */
	private static final Object EpsLock = new Object();

	/** 注册对象 */
	private static ConnectManager connectManager = null;

	private static boolean isFirst = true;

	/**
	 * 获取实例
	 * 
	 * @return 返回实例
	 */
	public static GalnefenClient getClient(Context context) {
		// A null context fails fast here, before ConnectManager is touched.
		if (context == null) {
			throw new RuntimeException("context is null,please must context=getApplicationContext()");
		}
		// Runs on every getClient call, so connectManager is reassigned each time even though the
		// client instance is reused.
		connectManager = ConnectManager.initialize(context);
		MobclickAgent.updateOnlineConfig(context);
		return getGalnefenClient();
	}

	/**
	 * 保护构造方法.
	 */
	private GalnefenCliManager() {
	}

	private static  GalnefenClient getGalnefenClient() {
		// Both conditions hold only on the first call, since instance starts null and isFirst
		// starts true; GalnefenConnect is an inner class, so it needs an enclosing
		// GalnefenCliManager instance.
		if (instance == null || isFirst) {
			instance = new GalnefenCliManager().new GalnefenConnect();
			isFirst = false;
		}
		return instance;
	}

	/**
	 * The Class GalnefenConnect. 实现Robot客户端的接口
	 */
	private class GalnefenConnect implements GalnefenClient {
		/**
		 * 初始化Robot客户端
		 * 
		 * @return 状态码(0为成功其他为失败)
		 */
		public int init() {
			LogUtil.begin("");

			LogUtil.d("connect_version版本号：2.1.0.0");

			/** 读取配置文件 */
			Confbean config = ConfUtil.getConf(ConnectManager.getContext());
			// Returns -3 before any database or parameter setup when the configuration cannot be
			// read.
			if (config == null) {
				LogUtil.d("读取配置文件失败");
				return -3;
			}

			connectManager.initDatabase();

			connectManager.initUmegParams(); // 初始化参数

			IpFeatureHelp.initFeatureParams();

			RockEventArgs args = null;

			boolean isRollbackHttp = false;// 记录是否回归http接口

			synchronized (EpsLock) {

				// Holds the time of the last successful interface-address query in epoch
				// milliseconds; the empty default means none has succeeded yet and forces a query.
				String lasttime = ConnectManager.getPreference().getKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, "");

				if (!TextUtils.isEmpty(lasttime)) {

					// A stored value that is not numeric makes parseLong throw; otherwise the
					// elapsed time is compared with 259200000 ms, which is 3 × 24 × 3600 × 1000,
					// three days, so a query stored two days ago is skipped.
					long lastNpsTime = Long.parseLong(lasttime);
					long now = System.currentTimeMillis();

					LogUtil.d(
							"启动页面 nps接口调用时间间隔：上次时间：" + DateUtil.getDateTimeByFormatAndMs(lastNpsTime, "yyyy-MM-dd HH:mm:ss")
									+ " 当前时间" + DateUtil.getDateTimeByFormatAndMs(now, "yyyy-MM-dd HH:mm:ss"));

					// 3天
					if (now - lastNpsTime >= 259200000L) {
						LogUtil.d("启动页面 nps接口调用时间间隔：大于3天");
						args = connectManager.queryInterfaceAddress();
					} else {
						// A recent successful query is reused: no request is made and init reports
						// success below.
						isRollbackHttp = true;
					}

				} else {
					args = connectManager.queryInterfaceAddress();
				}
			}
			int ret;
			// args is non-null only when a query ran and returned a response; its reason becomes
			// init's result, and only reason 0 starts the service.
			if (args != null) {
				ret = args.reason;
				LogUtil.d("获取NPS请求返回值：" + ret);
				if (args.reason == 0) {

					// 初始化service,登录过有数据下service没有网络请求
					initPhoneService();

				}
			} else if (isRollbackHttp) {
				ret = 0;// nps有网络请求，当时不刷新了，直接初始化service
				// 登录过有数据下service没有网络请求
				initPhoneService();
			} else {
				// Reached when a query was due but returned null.
				ret = GetInterfaceParamForConnect.HTTP_ERROR;
				LogUtil.d("init 访问nps为空");
			}
			LogUtil.end("");
			return ret;
		}

		private void initPhoneService() {
			LogUtil.d("init agent ,obtain nps success");
			// The service is started only when an earlier login left both number and token in
			// preferences and the service is not already running, so a repeat init leaves a
			// running service alone.
			String lastNubeNumber = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
			String token = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
			if (!TextUtils.isEmpty(lastNubeNumber) && !TextUtils.isEmpty(token)) {
				LogUtil.d("init agent with nubeNumber and token is not null");
				if (!CommonUtil.isServiceRunning(ConnectManager.getContext(),
						"com.galnefen.butelsip.service.CallManageService")) {
					// 已登录过且service未运行时，重新启动service
					LogUtil.d("init agent ,after start service");
					startCms();
				}

			}
		}

		@Override
		public int unInit() {
			LogUtil.begin("");
			// 如果service和APP同生命周期，通知service退出，否则不管
			Confbean config = ConfUtil.getConf(ConnectManager.getContext());
			// Only when the configuration ties the service to the host app's lifetime is it told
			// by broadcast to stop; otherwise it keeps running, and 0 is returned either way.
			if (ConfUtil.LifeKey.smae_life_with_host.equals(config.getIsSameLife())) {
				LogUtil.d("init unInit ,after stop service");
				if (CommonUtil.isServiceRunning(ConnectManager.getContext(),
						"com.galnefen.butelsip.service.CallManageService")) {

					LogUtil.d("init agent ,after start service with kill action");
					Intent intent = new Intent();
					intent.setAction(CallManageConstant.SIP_SERVICE_UNINIT_ACTION);
					ConnectManager.getContext().sendBroadcast(intent);
				}
			}

			LogUtil.end("");
			return 0;
		}

		@Override
		public String getDeviceId() {
			LogUtil.begin("");
			String devId = connectManager.getDeviceId();
			LogUtil.d("获取的deviceId:" + devId);
			return devId;
		}

		@Override
		public String register(String appKey, String uid) {
			LogUtil.begin("");
			LogUtil.d("register[" + appKey + " " + uid + "]");
			RockEventArgs args;
			synchronized (EpsLock) {
				// Both arguments are trimmed before sending, so a null appKey or uid throws here.
				args = connectManager.galnefenConnectRegister(appKey.trim(), uid.trim());
			}
			LogUtil.end("");
			LogUtil.d("register----args.data：" + (args != null ? args.data : null));
			// A null response gives the text 网络异常, a blank payload gives "-99", and any other
			// payload is returned untrimmed.
			return (args != null) ? (args.data.trim().equals("") ? "-99" : args.data) : "网络异常";
		}

		@Override
		public int unRegister() {
			LogUtil.begin("");
			synchronized (EpsLock) {
				RockEventArgs args = connectManager.galnefenConnectUnregister();
				LogUtil.end("");
				int ret;
				if (args != null) {
					// Only reason 0 tears down the local session: logout broadcasts the unregister
					// action, and clearing token and number makes the next login take the network
					// path and stops init from restarting the service.
					if (args.reason == 0) {
						logout();
						ConnectManager.getPreference().setKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
						ConnectManager.getPreference().setKeyValue(PrefType.LOGIN_NUBENUMBER, "");
						ret = 0;
					} else {
						ret = args.reason;
					}
				} else {
					// -1 marks a missing response; any other server reason is passed through
					// unchanged.
					ret = -1;
				}
				return ret;
			}
		}

		@Override
		public int login(String appKey, String nubeNumber, String uid, String nickName) {
			LogUtil.begin("");
			LogUtil.d("------login");
			LogUtil.d("login[" + appKey + " " + nubeNumber + " " + uid + " " + nickName + "]");
			String lastNubeNumber = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
			String token = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
			int ret;// 标记值
			// The same number with a stored token counts as an existing session: no login request
			// is sent, only the nickname is saved and the service started. Example: stored number
			// 8001 with a token and a login for 8001 returns 0 when online and -99 when offline,
			// the service being started in both cases.
			if (nubeNumber.equals(lastNubeNumber) && !TextUtils.isEmpty(token)) {
				LogUtil.d("login agent ,after start service");

				ConnectManager.getPreference().setKeyValue(PrefType.KEY_ORI_NICKNAME, nickName);

				startCms();
				if (!NetWorkUtil.isNetworkConnected(ConnectManager.getContext())) {
					ret = -99;
				} else {
					ret = 0;
				}

			} else {
				RockEventArgs args;

				synchronized (EpsLock) {
					args = connectManager.galnefenConnectLogin(appKey.trim(), nubeNumber.trim(), uid.trim(),
							nickName.trim());
				}

				// After a successful network login a stopped service is started and a running one
				// is told by broadcast to re-register; a null response gives -1.
				if (args != null) {
					ret = args.reason;
					if (ret == 0) {
						if (!CommonUtil.isServiceRunning(ConnectManager.getContext(),
								"com.galnefen.butelsip.service.CallManageService")) {
							LogUtil.d("login agent ,with login after start service");
							startCms();
						} else {
							LogUtil.d("login agent ,with login after send broadcast:SIP_RE_REGISTER_ACTION");
							Intent intent = new Intent();
							intent.setAction(CallManageConstant.SIP_RE_REGISTER_ACTION);
							ConnectManager.getContext().sendBroadcast(intent);
						}
					}
				} else {
					ret = -1;
				}
			}
			LogUtil.end("");
			return ret;
		}

		private void startCms() {

			Intent intent = new Intent(ConnectManager.getContext(), CallManageService.class);
			// Every service start from this client carries the intent_args extra set to agent.
			intent.putExtra("intent_args", "agent");
			ConnectManager.getContext().startService(intent);
		}

		@Override
		public int logout() {
			LogUtil.begin("");
			// Only a running service is notified; logout clears no stored credentials and always
			// returns 0.
			if (CommonUtil.isServiceRunning(ConnectManager.getContext(),
					"com.galnefen.butelsip.service.CallManageService")) {
				LogUtil.d("logout agent ,after send broadcast with action:SIP_UNREGISTER_ACTION ");
				Intent intent = new Intent();
				intent.setAction(CallManageConstant.SIP_UNREGISTER_ACTION);
				ConnectManager.getContext().sendBroadcast(intent);
			}

			LogUtil.end("");
			return 0;
		}

		@Override
		public int makeCall(int callType, String dstNumber, String dstNick) {
			LogUtil.begin("");
			LogUtil.d("makeCall[" + callType + " " + dstNumber + " " + dstNick + "]");

			RockEventArgs args = OutCallUtil.makeNormalCall(ConnectManager.getContext(), dstNumber, dstNick, callType);

			LogUtil.end("makecall return args.reason:" + (args != null ? args.reason : null));
			// -8 stands for OutCallUtil returning no result; otherwise its reason is returned.
			return (args != null) ? args.reason : -8;
		}

		@Override
		public int setAcdAgentBusy(boolean isbusy) {
			String status;
			// Busy maps to status 3 and idle to status 2 before sending.
			if (isbusy) {
				status = "3";
			} else {
				status = "2";
			}

			int ret;

			String Token = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
			LogUtil.d("Token:" + Token);
			String nubeAN = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, "");
			LogUtil.d("nubeAN:" + nubeAN);

			LogUtil.d("setACDStatusByAgent[" + Token + " " + nubeAN + " " + status + "]");
			RockEventArgs args = connectManager.setACDStatusByAgent(Token, nubeAN, status);

			if (args != null) {
				LogUtil.d("请求返回message：" + args.data + "，原因值：" + args.reason);

				// Every branch ends up returning args.reason unchanged; 0, -1 and -200 are also
				// logged, while any other code returns early. Example: reason 5 returns 5 without
				// the log line.
				ret = args.reason;
				if (ret == 0) {
					ret = 0;
				} else if (ret == -1) {
					ret = -1;
				}else if(ret == -200){
					ret = -200;//请求前检测状态，不调用接口，提示
				} else {
					return ret;
				}
				LogUtil.d("setACDStatusByAgent,ret:" + ret);
				return ret;
			} else {
				// -2 marks a null response, distinct from a -1 passed through from a response.
				return -2;
			}

		}

		@Override
		public void setTestTrue(boolean istrue) {
			// Only forwards the flag to OutCallUtil, the same helper that makeCall uses.
			OutCallUtil.setTestTrue(istrue);
		}


	}
}
