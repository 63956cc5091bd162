/*
 * Runs the background Android service that starts the SIP stack through CallService, registers the
 * logged-in user, and turns stack callbacks into broadcasts for the UI or into a launch of the
 * call screen. Stack callbacks arrive in handleEvent on any thread and are posted to the
 * main-thread handler as EVT_CALL_CONTROL messages, where a switch on the event id calls one on...
 * handler. Startup has two phases: startSip sets isStackStarting, and the VoIP-init-ok event sets
 * isStackStartOk and spawns AccesstokenThread to register. Registration results update the shared
 * status held in CallTools. A 30-second Timer, the broadcast receiver and onStartCommand all
 * re-check these flags and then either post EVT_START_SIP or re-register, so every entry point
 * must honour isStackStarting to avoid a double start. The static fields (forceReg, isUnregist,
 * the session id and the Wi-Fi state) outlive any single service instance.
 */
package com.galnefen.butelsip.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.appcompat.R;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.constant.CallManageConstant;
import com.galnefen.butelconnect.constant.CommonConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.ui.CallingData;
import com.galnefen.butelconnect.ui.IpCallActivity;
import com.galnefen.butelconnect.utils.AndroidUtil;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelconnect.utils.ConfUtil;
import com.galnefen.butelconnect.utils.IpFeatureHelp;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.NetWorkUtil;
import com.galnefen.butelsip.service.CallTools.RegistrStatus;
import com.galnefen.butelsip.utils.SipCallLog;
import com.valmezo.baseservice.CallConstant;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.SipService;
import com.valmezo.callback.ICallServiceCallback;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.PresenceParam;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ICallServiceCallback so that CallService delivers its stack events here once onCreate
 * has called setCallServiceCallback(this); onBind returns null, so the service is used only as a
 * started service and is driven by intents and broadcasts.
 */
public class CallManageService extends Service implements ICallServiceCallback {

    public static final String SERVICE_ACTION = "com.galnefen.CallManageService";
    /**
     * The handler branches on msg.what, so these codes and TOKEN_INVALID_CODE must stay distinct
     * from each other and from any other value sent to the same handler.
     */
    private static final int EVT_CALL_CONTROL = 7;
    private static final int EVT_START_SIP = 8;
    /**
     * Fallback bootstrap address and port, used when the preference is missing or when one
     * comma-separated entry in it is empty.
     */
    private static final String DEFAULT_BOOTSTRAP_IP = "203.0.113.52";
    private static final String DEFAULT_BOOTSTRAP_PORT = "9051";
    private static final int TOKEN_INVALID_CODE = 60;
    /**
     * Period in milliseconds for the inspector timer, used both as its initial delay and as its
     * repeat interval: the first check runs 30 s after the timer starts and then again every 30 s.
     */
    public static final int nTimerOfInspector = 30000;

    /**
     * Set on USER_CHANGE_ACTION and OR-ed into the force argument of CallService.register;
     * registration success and either unregistration result clear it again. Because it is static,
     * it survives recreation of the service.
     */
    private static boolean forceReg = false;
    /**
     * Set by SIP_UNREGISTER_ACTION and SIP_SERVICE_UNINIT_ACTION. The next onStartCommand that
     * lacks the "intent_args" extra consumes it and returns early, so that one start skips the
     * stack start, registration, the timer and foreground mode.
     */
    private static boolean isUnregist = false;
    /**
     * Tag passed to every SipCallLog call through getSipId; it keeps this initial value until
     * setSipSessionID replaces it.
     */
    private static String sipSessionID = "0000_0000";
    /**
     * Refreshed by getWifiSSID. bIsWifiSSIDChange becomes true whenever the current SSID differs
     * from the last one stored or is null.
     */
    private static WifiInfo wifiInfo = null;
    private static String wifiSSID = null;
    private static boolean bIsWifiSSIDChange = false;
    /**
     * Read inside the timer task, so that a tick already queued when the timer is stopped only
     * logs and does nothing else.
     */
    private static boolean isCancelTask = false;
    private ConnectManager connectManager;
    /**
     * Together with isStackStarting this forms the stack state. Starting is true from startSip
     * until an init or start result arrives, and Ok becomes true only on event 8200. Every failure
     * or stop event clears both flags, which lets the timer and the receivers start the stack
     * again.
     */
    private boolean isStackStartOk = false;
    private boolean isStackStarting = false;
    /**
     * Guards unregisterReceiver in onDestroy, which throws if the receiver was never registered.
     */
    private boolean isRegisterReceiver = false;
    /**
     * Set in onCreate and read on the first registration success to log the elapsed seconds. It is
     * then zeroed, so only the first registration is measured.
     */
    private long testStartTime = 0;
    /**
     * Set only by SIP_SERVICE_UNINIT_ACTION. While it is true, new incoming calls are hung up, and
     * onDestroy cancels the restart alarm instead of scheduling it again.
     */
    private boolean isExitAppIng = false;

    public CallManageService() {
        logD("构造方法");
    }

    public static String getSipSessionID() {
        return sipSessionID;
    }

    public static void setSipSessionID(String sipSessionID) {
        CallManageService.sipSessionID = sipSessionID;
    }

    /**
     * Returning null means no client can bind; all control arrives through start intents and the
     * broadcasts registered in bindBroadcast.
     */
    @Override
    public IBinder onBind(Intent intent) {
        logD("onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ConnectManager is initialized before any ConnectManager.getPreference call below and in
        // the rest of the service.
        connectManager = ConnectManager.initialize(this.getApplicationContext());
        MobclickAgent.updateOnlineConfig(this.getApplicationContext());
        connectManager.initUmegParams();
        IpFeatureHelp.initFeatureParams();

        CommonUtil.bindRingService();

        logBegin("[性能监控] ==>   onCreate start");

        // Clears the call-running flag, so that a "true" left by an earlier run does not report an
        // active call.
        ConnectManager.getPreference()
                .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");

        // initSip runs before the callback is set and before startSip, so that stack events raised
        // by the start already reach handleEvent.
        CallService.instance().initSip();
        // Start of the registration-duration measurement that case 2049 in the handler reports.
        testStartTime = System.currentTimeMillis();

        // 设置SIP的回调类
        CallService.instance().setCallServiceCallback(this);
        CallService.instance().enableSaveLogToFile(true);
        // 判断当前网络是否可用，同时是否是WIFI
        if (NetWorkUtil.isNetworkConnected(this.getBaseContext())) {
            // 判断是否支持在线
            boolean isWifi = NetWorkUtil.isWifiConnected(this);
            // Reads the online-support preference, treating a missing value as "true".
            boolean supportOnline = ConnectManager.getPreference()
                    .getKeyValue(DaoPreference.PrefType.KEY_FOR_SUPPORT_ONLINE, "true")
                    .equals("true");
            // The condition reduces to isWifi || supportOnline, and it only decides whether the
            // preference is written back. startSip below runs whenever the network is connected,
            // whichever branch is taken.
            if (isWifi || !isWifi && supportOnline) {
                logD(" onCreate enableSupportPhone true");
                ConnectManager.getPreference().setKeyValue(
                        DaoPreference.PrefType.KEY_FOR_SUPPORT_ONLINE, supportOnline + "");
            } else {
                logD(" onCreate enableSupportPhone false");
            }
            logD("[性能监控] ==>   服务器初始化 正常启动协议栈  startSip ");
            startSip();
        } else {
            logD(" onCreate enableSupportPhone false network is not work");
        }
        // Registering the receiver also sets isRegisterReceiver, which onDestroy checks before
        // unregistering.
        bindBroadcast();

        // 初始化本地用户，将SP中的用户信息读入内存，但不做注册
        CallTools.initUser();
        // 初始化成功
        CallTools.setPhoneServiceRun(true);
        // A fresh instance marks itself online and clears both exit flags, so that state left by a
        // previous instance's uninit does not hang up calls or skip a start.
        CallTools.setOnLine(true);
        isExitAppIng = false;
        isUnregist = false;

        logD("onCreate restart service by AlarmManager");
        // Schedules the alarm-based restart of this service; onDestroy later either schedules it
        // again or cancels it, depending on isExitAppIng.
        CommonUtil.restartCallManangerServerByAlert(this.getBaseContext());

        logEnd("[性能监控] ==>   onCreate end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logBegin("[性能监控] ==>   onStartCommand start");
        // A start intent that carries the "intent_args" extra clears isUnregist, so this start
        // goes ahead even right after an unregistration.
        if (intent != null) {
            Bundle budle = intent.getExtras();
            if (budle != null) {
                if (budle.containsKey("intent_args")) {
                    LogUtil.d("agent start service");
                    isUnregist = false;
                }
            }
        }
        // Otherwise a pending unregistration swallows exactly one start: the flag is reset and the
        // method returns before touching the stack, the timer or foreground mode.
        if (isUnregist) {
            isUnregist = false;
            return START_STICKY_COMPATIBILITY;
        }

        ConnectManager.getPreference()
                .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");

        if (!CallTools.isPhoneServiceRun()) {
            logD("isPhoneServiceRun is false");
        }

        logD("onStartCommand isStackStartOk:" + isStackStartOk);
        // If the stack is neither up nor starting, EVT_START_SIP is posted so that startSip runs
        // on the handler's thread. If the stack is already up but not registered, registration
        // starts immediately with isUserChange false.
        if (!isStackStartOk) {
            if (!isStackStarting) {
                Message msg = handler.obtainMessage();
                msg.what = EVT_START_SIP;
                handler.sendMessage(msg);
                logD("发送EVT_START_SIP");
            }
        } else {
            logD("onStartCommand CallTools.isRegistered():" + CallTools.isRegistered());
            if (!CallTools.isRegistered()) {
                logD("receive sip register");
                registSipService(this.getBaseContext(), false);
            }
        }
        // 启动服务监听
        startInspectorimer(true);

        // Foreground mode and the notification are set only when an intent was delivered; a null
        // intent skips them. The PendingIntent restarts this service with the same intent, and
        // notification id 1 is reused on every call.
        if (intent != null) {

            Notification notification = new Notification(R.drawable.abc_item_background_holo_dark,
                    "CallManagerService is running", System.currentTimeMillis());
            PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
            notification.setLatestEventInfo(this, "CallManagerService", "CallManagerService is running！",
                    pintent);
            this.startForeground(1, notification);
            logD("设置为前台服务");

        }
        logD("[性能监控] ==>   onStartCommand end");
        // Returns the default Service result, which is a sticky mode, so the system may restart
        // the service with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Tear-down order: unregister and uninit the stack first, then the receiver, the timer and
        // the shared status, and finally a disconnect broadcast to the UI.
        super.onDestroy();
        logBegin("[性能监控] ==>   onDestroy start");
        // 调用SIP注销接口
        CallService.instance().unregister();
        // 反初始化SIP
        CallService.instance().unInitSip();

        // Checking the flag avoids the exception unregisterReceiver throws for a receiver that is
        // not registered.
        if (isRegisterReceiver) {
            this.unregisterReceiver(mReceiver);
            isRegisterReceiver = false;
        }
        // 同时关闭定时任务，注销状态为下线,UI界面推送消息
        CallTools.setPhoneServiceRun(false);
        startInspectorimer(false);
        CallTools.setRegistered(RegistrStatus.Unregistered);
        ConnectManager.getPreference()
                .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
        ConnectManager.cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
        // A synthetic event with id 0 and reason 0 is broadcast so the UI treats the service
        // shutdown like a call disconnect; setBroadcastToUI sends this action sticky.
        SipEventArgs event = new SipEventArgs(0, 0, "sip destroy:disconnected");
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED, event);
        // When the app is exiting, the restart alarm is cancelled. Otherwise it is rescheduled, so
        // the service comes back after being destroyed by the system.
        if (isExitAppIng) {
            CommonUtil.cancalAlert(this.getBaseContext());
            logD("onDestory 注销场景下，终止个推和alart");
        } else {
            isUnregist = false;
            CommonUtil.restartCallManangerServerByAlert(this.getBaseContext());
            logD("onDestory restart service by AlarmManager");
        }
        logD("关闭前台服务");
        this.stopForeground(true);
        logEnd("[性能监控] ==>  onDestroy end");
    }

    /**
     * 初始化服务器地址，和各种参数
     */
    private void startSip() {

        // Refuses when the stack is already starting or started. The starting flag is set before
        // the native start, so a second caller on any path sees it.
        if (!isStackStarting && !isStackStartOk) {
            isStackStarting = true;
            boolean flag = jniStartSip();
            logD("startSip 启动协议栈");
            // A true return only means the start request was accepted; isStackStarting stays true
            // until event 8200, 8201 or 1026 arrives. A false return clears it so that the timer
            // can retry.
            if (flag) {
                logD("startSip return Success");
            } else {
                isStackStarting = false;
                logD("startSip return Failure");
            }
        } else {
            logD("startSip isStackStarting || isStackStartOk is true");
        }
    }

    /**
     * 启动协议栈jni
     */
    private boolean jniStartSip() {
        // Gathers the network type, media negotiation limits, route-center addresses and device
        // type from preferences and config, then passes them to CallService.startSip.
        int net_type = this.getNetType();

        NegoInfoParam nego = this.getNegoInfoParam(net_type);

        // A missing route-center entry yields an empty host and port 0.
        String mainRouterIp = this.getRouteCenterMainUrl("");
        int mainPort = this.getRouteCenterMainPort(0);

        String backupRouterIp = this.getRouteCenterBackUpUrl("");
        int backupPort = this.getRouteCenterBackUpPort(0);
        // Integer.parseInt throws NumberFormatException if the configured device type is not
        // numeric, and nothing in this method catches it.
        int devType = Integer.parseInt(
                ConfUtil.getConf(getApplicationContext()).getDeviceType());
        logD("jniStartSip devType=" + devType);
        return CallService.instance()
                .startSip(devType, this.getNetType(), 0, 0, mainRouterIp, mainPort, backupRouterIp,
                        backupPort, nego);
    }

    /**
     * 注册监听的广播
     */
    public void bindBroadcast() {
        // One receiver handles connectivity changes and every app action listed here. Each action
        // string added must also be handled in mReceiver.onReceive, or it is only logged.
        logBegin("bindBroadcast");
        // 注册网络变化监听
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(CallManageConstant.USER_CHANGE_ACTION);
        filter.addAction(CallManageConstant.SIP_REGISTER_ACTION);
        filter.addAction(CallManageConstant.NEWWORK_RECOVERY_ACTION);
        filter.addAction(CallManageConstant.ACTION_EXIT_APP_ING);
        filter.addAction(CallManageConstant.VEDIO_FORMAT_SET_ACTION);
        filter.addAction(CallManageConstant.SIP_UNREGISTER_ACTION);
        filter.addAction(CallManageConstant.SIP_RE_REGISTER_ACTION);
        filter.addAction(CallManageConstant.SIP_SERVICE_UNINIT_ACTION);
        registerReceiver(mReceiver, filter);
        isRegisterReceiver = true;
        logEnd("bindBroadcast");
    }

    /**
     * Sends one message per number when the list contains ';'. For example "1001;1002" gives two
     * sendShortMsg calls, while a trailing ';' adds none because split drops trailing empty
     * strings.
     */
    private void sendShortMsg(String numbers, String content) {
        if (numbers.indexOf(";") != -1) {
            String[] numberArray = numbers.split(";");
            for (String number : numberArray) {
                CallService.instance().sendShortMsg(number, content);
            }
        } else {
            CallService.instance().sendShortMsg(numbers, content);
        }
    }

    /**
     * Starts a non-forced registration unless one is already in progress for the same user. For
     * example, with the status at Registration and isUserChange false, nothing is sent. With no
     * network, the status is only set to Unregistered.
     */
    private void registSipService(Context context, boolean isUserChange) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            logD("网络可用， isUserChange = " + isUserChange);
            if (isUserChange || RegistrStatus.Registration != CallTools.getRegistered()) {
                startRegisterUser(context, false);
            } else {
                logD("用户没有切换 && 正在注册中，不需要注册");
            }
        } else {
            logD("网络不可用，设置SIP为下线状态");
            CallTools.setRegistered(RegistrStatus.Unregistered);
        }
    }

    /**
     * Same check as the two-argument overload, with isForce passed through to startRegisterUser.
     */
    private void registSipService(Context context, boolean isUserChange, boolean isForce) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            logD("网络可用， isUserChange = " + isUserChange);
            if (isUserChange || RegistrStatus.Registration != CallTools.getRegistered()) {
                if (isForce) {
                    startRegisterUser(context, true);
                } else {
                    startRegisterUser(context, false);
                }
            } else {
                logD("用户没有切换 && 正在注册中，不需要注册");
            }
        } else {
            logD("网络不可用，设置SIP为下线状态");
            CallTools.setRegistered(RegistrStatus.Unregistered);
        }
    }


    /**
     * Synchronized because it is reached from the main thread, from AccesstokenThread and from the
     * timer thread. Setting the status to Registration before calling register makes later callers
     * see a registration in progress.
     */
    private synchronized void startRegisterUser(Context context, boolean isForce) {
        logBegin("startRegisterUser isForce=" + isForce);
        DaoPreference loginPref = ConnectManager.getPreference();
        String userId = loginPref.getKeyValue(DaoPreference.PrefType.LOGIN_NUBENUMBER, "");
        String tokenId = loginPref
                .getKeyValue(DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
        // Only whether the token is present is logged, never the token itself.
        logD("userId:" + userId + " Token:" + (TextUtils.isEmpty(tokenId) ? "" : "***"));

        // Without a stored user id or token, the user is reloaded into CallTools and any existing
        // registration is dropped. No register call is made in that case.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(tokenId)) {
            logD("registered,usermap is null ");
            CallTools.initUser();
            if (CallTools.isRegistered()) {
                logD("registered,start unregister");
                CallService.instance().unregister();
                CallTools.setRegistered(RegistrStatus.Unregistered);
            }
        } else {
            // While a registration is already in flight, only a forced call sends another register
            // request; a non-forced call returns without doing anything.
            if (CallTools.isRegistration()) {
                if (isForce) {
                    logD("registered,CallTools.isRegistration() but is Force,so registered");
                    CallTools.setRegistered(RegistrStatus.Registration);
                    CallService.instance()
                            .setUniqueId(AndroidUtil.getDeviceUniqueId(context));

                    logD("startRegisterUser after setUniqueId");
                    CallTools.setUserId(userId);

                    // The force argument is forceReg | isForce, so a pending user change still
                    // forces registration even when the caller did not ask for it.
                    CallService.instance().register(userId, tokenId, getBootStrapInfo(),
                            forceReg | isForce, false, 0, false,
                            IpFeatureHelp.getExtraInfoJsonString());
                } else {
                    logD("registered,CallTools.isRegistration() but not is Force,so return");
                }
            } else {
                CallTools.setRegistered(RegistrStatus.Registration);
                CallService.instance()
                        .setUniqueId(AndroidUtil.getDeviceUniqueId(context));

                logD("startRegisterUser after setUniqueId");
                CallTools.setUserId(userId);

                CallService.instance().register(userId, tokenId, getBootStrapInfo(),
                        forceReg | isForce, false, 0, false,
                        IpFeatureHelp.getExtraInfoJsonString());
            }
        }
        logEnd("startRegisterUser");
    }

    /***************************************************************
     * 协议栈同步回调接口
     ***************************************************************/
    @Override
    public void handleEvent(int event_id, int reason, String data) {
        // The stack calls this on its own thread. Wrapping the event in a message serialises all
        // event handling on the handler's thread in arrival order.
        logD("APK handleEvent eventId:[" + event_id + ":" + CallConstant.transCallEvtId2Str(event_id)
                + " reason=" + reason + " data=" + data + " ]");
        Message msg = handler.obtainMessage();
        msg.what = EVT_CALL_CONTROL;
        msg.obj = new SipEventArgs(event_id, reason, data);
        handler.sendMessage(msg);
    }

    @Override
    public void handlePresence(PresenceParam[] paramArray) {
    }

    /**
     * 启动协议栈成功
     */
    protected void onSipEventStackStartOk(SipEventArgs event) {
        // Only logs; the stack flags change when event 8200 or 8201 arrives, not here.
        logD("onSipEventStackStartOk; " + event.data);
    }

    /**
     * 启动协议栈失败
     */
    protected void onSipEventStackStartNotOk(SipEventArgs event) {
        logD("onSipEventStackStartNotOk; " + event.data);
        // Clearing both flags lets the inspector timer or a register broadcast start the stack
        // again.
        isStackStarting = false;
        isStackStartOk = false;
    }

    /**
     * 接入节点注册成功
     */
    protected void onVoipEventVoipInitOk(SipEventArgs event) {
        // Stack parameters are set before registration. The SSID snapshot is refreshed, and
        // registration then runs on AccesstokenThread with isUserChange true, off the handler's
        // thread.
        logD("onVoipEventVoipInitOk; " + event.data);
        isStackStarting = false;
        isStackStartOk = true;
        // 设置好各种参数
        this.setSipServer();
        // 获取wifi SSID并发起SIP注册
        this.getWifiSSID(this.getBaseContext());
        new AccesstokenThread(getBaseContext()).start();
    }

    /**
     * 接入节点注册失败
     */
    protected void onVoipEventVoipInitNotOk(SipEventArgs event) {
        logD("onVoipEventVoipInitNotOk; " + event.data);
        isStackStarting = false;
        isStackStartOk = false;
    }

    /**
     * 协议栈停止成功
     */
    protected void onSipEventStackStopOk(SipEventArgs event) {
        // Both stop results leave the stack marked as not started, so the next start request goes
        // through startSip.
        logD("onSipEventStackStopOk; " + event.data);
        isStackStarting = false;
        isStackStartOk = false;
        // 设置为下线状态 已经在服务destroy中设置
    }

    /**
     * 协议栈停止不成功
     */
    protected void onSipEventStackStopNotOk(SipEventArgs event) {
        logD("onSipEventStackStopNotOk; " + event.data);
        isStackStarting = false;
        isStackStartOk = false;
        // 设置为下线状态 已经在服务destroy中设置
    }

    /**
     * After a network reconnect, a non-forced registration runs only if the user is not
     * registered.
     */
    protected void onVoipNetReconnectedSuccess(SipEventArgs event) {
        logD("onVoipNetReconnectedSuccess; " + event.data);
        if (!CallTools.isRegistered()) {
            registSipService(this.getBaseContext(), false);
        }
    }

    /**
     * SIP注册成功
     */
    protected void onSipEventReqOk(SipEventArgs event) {
        // Registration success: the audio-call notification is cleared, the force flag is reset,
        // and an ordered "slk" broadcast is sent. Bandwidth, video format and codec quality are
        // then re-applied from preferences, since they are read at every registration.
        logD("onSipEventReqOk; " + event.data);
        ConnectManager.cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
        forceReg = false;
        // 设置注册成功
        CallTools.setRegistered(RegistrStatus.Registered);
        sendBroadcase("slk", null);
        // 注册成功时需要设置一下
        this.setUpLoadBwStep();
        this.setVedioFormat();
        this.setSpeexQuality();
    }

    /**
     * SIP注册不成功
     */
    protected void onSipEventRegNotOk(SipEventArgs event) {
        // Every failure marks the user unregistered and sends an ordered "slk_login_not_ok"
        // broadcast carrying the reason; the reason then selects a recovery path.
        logD("onSipEventRegNotOk; " + event.data);
        ConnectManager.cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
        CallTools.setRegistered(RegistrStatus.Unregistered);

        sendBroadcase("slk_login_not_ok", String.valueOf(event.reason));
        // For these two reasons the stack is restarted and registration is forced. The flags are
        // cleared first because startSip refuses to run while either flag is set.
        if (event.reason == 2999 || event.reason == 2112) {
            logD("[性能监控] ==>   voip_net_change stopSip start");
            // sip stop
            this.isStackStarting = false;
            this.isStackStartOk = false;
            CallService.instance().stopSip();
            logD("[性能监控] ==>   voip_net_change stopSip end");
            logD("[性能监控] ==>   voip_net_change jniStartSip start");
            // sip start
            this.startSip();
            logD("[性能监控] ==>   voip_net_change jniStartSip end");
            logD("[性能监控] ==>   voip_net_change startRegisterUser start");
            // sip register
            this.startRegisterUser(this.getBaseContext(), true);
            logD("[性能监控] ==>   voip_net_change startRegisterUser end");

        } else if (2114 == event.reason) {
            logD("Accesstoken失效重新登录");
            long curTime = System.currentTimeMillis();
            if (curTime - lastSentTime >= 30000) {
                lastSentTime = curTime;
                obtainToken();
            } else {
                logD("Accesstoken失效,但不频繁获取令牌");
            }

        } else if (2068 == event.reason) {
            logD("同一账号在异地登陆，开始强制登录");
            dealDistance();
        } else if (2020 == event.reason) {
            logD("用户被踢，此用户已在异地登录");
            dealDistance();
        } else {
            logD("登录失败原因：其他");
        }

    }

    /**
     * The token is fetched on a new thread and the result is posted as TOKEN_INVALID_CODE. The
     * handler then broadcasts USER_CHANGE_ACTION, and that sets forceReg and registers again.
     */
    private void obtainToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String newToken = ConnectManager.getAccessTokenID();
                logD("Accesstoken失效，CallmanagerService中更新token:"
                        + (TextUtils.isEmpty(newToken) ? "" : "***"));
                Message msg = handler.obtainMessage();
                msg.what = TOKEN_INVALID_CODE;
                msg.obj = newToken;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * If the stack is up and the user is not registered, a registration runs with both
     * isUserChange and isForce set. If the stack is down, EVT_START_SIP is posted only when the
     * network is connected and no start is in progress.
     */
    private void dealDistance() {

        if (isStackStartOk) {
            if (!CallTools.isRegistered()) {
                logD("receive sip register");
                this.registSipService(this.getBaseContext(),
                        true, true);
            }
        } else {
            if (NetWorkUtil.isNetworkConnected(getBaseContext())) {
                if (!isStackStarting) {
                    logD("SIP_REGISTER startSip");
                    Message msg = handler.obtainMessage();
                    msg.what = EVT_START_SIP;
                    handler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * 注销成功
     */
    protected void onSipEventUnReqOk(SipEventArgs event) {
        // Clears the force flag, marks the user unregistered and sends an ordered "slk_n_ok"
        // broadcast; the failure handler below does the same except for the broadcast.
        logD("onSipEventUnReqOk; " + event.data);
        forceReg = false;
        // 设置注销成功
        CallTools.setRegistered(RegistrStatus.Unregistered);
        sendBroadcase("slk_n_ok", null);
    }

    /**
     * 注销不成功
     */
    protected void onSipEventUnReqNotOk(SipEventArgs event) {
        logD("onSipEventUnReqNotOk; " + event.data);
        forceReg = false;
        // 设置为下线状态
        CallTools.setRegistered(RegistrStatus.Unregistered);
    }

    /**
     * 有电话进来
     */
    protected void onCallEventNewCall(SipEventArgs event) {
        logD("新呼叫到达： " + event.data);
        // 端删除sticky粘性广播，否则会挂断电话后，重新进入app接收到广播，弹出对话框
        removeStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED));

        // Checks run in order and the first match wins: no extra-feature support, a ringing or
        // off-hook system phone, an open call page, an unsupported media type, and finally an
        // exiting app. Only a call that passes all of them opens the call screen.
        if (!IpFeatureHelp.isSupportExtraFeature()) {
            CallService.instance().hangupCall();
        } else {
            TelephonyManager telephony = (TelephonyManager) this
                    .getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephony.getCallState();
            // 振铃状态（有新电话不能接听） 通话状态（只能接听一路电话）
            if (TelephonyManager.CALL_STATE_RINGING == state
                    || TelephonyManager.CALL_STATE_OFFHOOK == state) {
                CallService.instance().hangupCall();
                logD("系统电话在振铃/通话时 主动挂断电话");
            } else {
                // When the call page is already showing, this call is rejected rather than hung
                // up.
                if (IpCallActivity.callPageInRunning) {
                    CallService.instance().rejectCall();
                    logD("当前已在外呼页面或来电页面 rejectCall电话");
                } else {
                    String number;
                    String nickName = "";
                    try {
                        // Number and nickname are parsed from the event data. For example,
                        // "sip:1001@host;Alice" gives startIndex 4, endIndex 8, number "1001" and
                        // nickname "Alice". Data without '@' makes substring throw, and the catch
                        // then uses the whole data string as the number.
                        int startIndex = event.data.indexOf(':') + 1;
                        int endIndex = event.data.indexOf('@');
                        number = event.data.substring(startIndex, endIndex);
                        //解析昵称
                        String[] msg = event.data.split(";");
                        if (msg.length > 1) {
                            nickName = msg[1];
                        }
                        LogUtil.d("nick:" + nickName);
                    } catch (Exception e) {
                        logE("onCallEventNewCall 来电号码解析error", e);
                        number = event.data;
                    }
                    // Per the logged messages, reason 102 is a video call and 101 a voice call;
                    // each is hung up when this device's feature flags do not allow it.
                    if (102 == event.reason && !IpFeatureHelp.isSupportVideoCall()) {
                        CallService.instance().hangupCall();
                        logD("视频来电，但登陆的机器不支持，则直接挂断");
                    } else if (101 == event.reason && !IpFeatureHelp.isSupportIPCall()) {
                        CallService.instance().hangupCall();
                        logD("语音来电，但登陆的机器不支持，则直接挂断");
                    } else {
                        // IP来电初始化值
                        CallTools.initPhoneInfo();
                        CallTools.setIsCalled(true);
                        CallTools.setNumber(number);
                        if (isExitAppIng) {
                            CallService.instance().hangupCall();
                            logD("正在退出中，直接挂断");
                        } else {
                            logD("*** service exiting ? isExitAppIng == " + isExitAppIng);
                            Intent intent = new Intent();
                            intent.setAction(IpCallActivity.EXTERNAL_CALL_ACTION);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service
                            // context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(IpCallActivity.EXTERNAL_CALL_NUMBER, number);
                            intent.putExtra(IpCallActivity.EXTERNAL_CALL_NICKNAME, nickName);
                            intent.putExtra(IpCallActivity.CALL_STATE_TYPE, IpCallActivity.CALL_IN);
                            if (102 == event.reason) {
                                intent.putExtra(IpCallActivity.EXTERNAL_CALL_TYPE, 102);
                            } else if (101 == event.reason) {
                                intent.putExtra(IpCallActivity.EXTERNAL_CALL_TYPE, 101);
                            }
                            startActivity(intent);

                            // The call is marked running as soon as the call screen is launched,
                            // before the call connects.
                            ConnectManager.getPreference()
                                    .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "true");

                            setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_NEWCALL, event);
                        }
                    }
                }
            }
        }
    }

    /**
     * 呼叫事件，该事件为UAC发起呼叫后的反馈
     */
    protected void onCallEventInprogress(SipEventArgs event) {
        logD("正在建立呼叫： " + event.data + " id: " + event.event_id);
        // An idle CallingData status means no call screen expects this call, so the call is hung
        // up and no broadcast is sent; ringing and connected events use the same check.
        if (CallingData.getStatus() == CallingData.CALL_STATUS_IDLE) {
            CallService.instance().hangupCall();
            logD("Inprogress when CallingData.CALL_STATUS_IDLE，直接挂断");
            return;
        }
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_INPROGRESS, event);
    }

    /**
     * 呼叫响铃，该事件为UAC发起呼叫后的反馈
     */
    protected void onCallEventRinging(SipEventArgs event) {
        logD("onCallEventRinging; " + event.data);
        if (CallingData.getStatus() == CallingData.CALL_STATUS_IDLE) {
            CallService.instance().hangupCall();
            logD("Ringing when CallingData.CALL_STATUS_IDLE，直接挂断");
            return;
        }
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_RINGING, event);
    }

    /**
     * 呼叫建立，该事件为UAC发起呼叫后的反馈
     */
    protected void onCallEventConnected(SipEventArgs event) {
        logD("onCallEventConnected; " + event.data);
        logD("呼叫建立; " + event.data);
        if (CallingData.getStatus() == CallingData.CALL_STATUS_IDLE) {
            CallService.instance().hangupCall();
            logD("Connected when CallingData.CALL_STATUS_IDLE，直接挂断");
            return;
        }
        // The call is marked running, ringback audio stops, and the audio mode returns to normal
        // before the connect time is recorded.
        ConnectManager.getPreference()
                .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "true");
        CallAudioPlayer.getInstance().stopPlay();
        CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        CallTools.setStartConnectCallTime(System.currentTimeMillis());
        CallTools.setConnect(true);

        // When the call screen's data is already destroyed, the service records the start time,
        // connect time and connected status itself.
        if (CallingData.isDestroyed()) {
            CallingData.setStarttime(System.currentTimeMillis());
            CallingData.setConnectedtime(System.currentTimeMillis());
            CallingData.setStatus(CallingData.CALL_STATUS_CONNECTED);
        }
        logD("callmanagerservice onCallEventConnected isDestroyed " + CallingData.isDestroyed());
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_CONNECTED, event);
    }

    /**
     * 正在断开呼叫
     */
    protected void onCallEventTerminating(SipEventArgs event) {
        logD("onCallEventTerminating; " + event.data);
        logD("正在挂断呼叫; " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_TERMINATING, event);
    }

    /**
     * 呼叫断开，该事件为UAC发起呼叫后的反馈
     */
    protected void onCallEventDisconnected(SipEventArgs event) {
        logD("onCallEventDisconnected; " + event.data);
        logD("呼叫挂断; " + "data:" + event.data + " reason:  " + event.reason);
        // Clearing this flag stops the next incoming call from being rejected as if the call page
        // were still open.
        IpCallActivity.callPageInRunning = false;
        ConnectManager.getPreference()
                .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
        if (CallTools.getIsCalled()) {
            CallTools.isConnect();
        } else if (404 != event.reason && 408 != event.reason && 487 != event.reason
                && 486 != event.reason && 500 != event.reason && 501 != event.reason
                && 502 != event.reason) {
            int reason = event.reason;
        }
        CallAudioPlayer.getInstance().stopPlay();
        CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
        // When the call screen is gone, the service resets CallingData to idle itself, so later
        // in-progress, ringing and connected events for stray calls are hung up.
        if (CallingData.isDestroyed()) {
            CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
            CallingData.reset(true);
        }
        SipService.instance().diCalibrationBeforeAudioStart(0x00);
        // Sent sticky, so a UI component that registers later still receives the last disconnect;
        // onCallEventNewCall removes it.
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED, event);
    }

    /**
     * 接受到第一帧
     */
    protected void onCallEventFirstIFrameArrived(SipEventArgs event) {
        logD("呼叫第一帧： " + event.data);
        // The flag is set before the broadcast, so receivers can already read it.
        CallingData.setRecieverdIFrame(true);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_FIRST_IFRAME, event);
    }

    /**
     * 变更媒体请求
     */
    protected void onCallEventReinvite(SipEventArgs event) {
        logD("变更媒体请求： " + event.data);
        // With no call screen to renegotiate media, the update is rejected; the broadcast is still
        // sent either way.
        if (CallingData.isDestroyed()) {
            CallService.instance().rejectUpdate();
        }
        logD("callmanagerservice onCallEventReinvite isDestroyed " + CallingData.isDestroyed());
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_REINVITE, event);
    }

    /**
     * 好友列表订阅通知
     */
    protected void onSipEventNotifyPresenceList(SipEventArgs event) {
        // Presence and short-message events are only logged; nothing else in the service reacts to
        // them.
        logD("好友列表在线状态更新: " + event.data);
    }

    /**
     * 单个好友订阅通知
     */
    protected void onSipEventNotifyPresence(SipEventArgs event) {
        logD("好友列表在线状态更新: " + event.data);
    }

    /**
     * 发布在线状态Ok
     */
    protected void onVoipSendPubPresenceMsgOk(SipEventArgs event) {
        logD("在线状态发布成功: " + event.data);
    }

    /**
     * 发布在线状态不Ok
     */
    protected void onVoipSendPubPresenceMsgNotOk(SipEventArgs event) {
        logD("在线状态发布失败: " + event.data);
    }

    /**
     * 订阅用户列表发送的消息返回
     */
    protected void onVoipSendSubPresenceListMsgOk(SipEventArgs event) {
        logD("onVoipSendSubPresenceListMsgOk; " + event.data);
    }

    /**
     * 订阅用户列表发送的消息返回
     */
    protected void onVoipSendSubPresenceListMsgNotOk(SipEventArgs event) {
        logD("onVoipSendSubPresenceListMsgNotOk; " + event.data);
    }

    /**
     * 发送短消息成功
     */
    protected void onVoipEventSendShortMsgOk(SipEventArgs event) {
        logD("onVoipEventSendShortMsgOk; " + event.data);
    }

    /**
     * 发送短消息失败
     */
    protected void onVoipEventSendShortMsgNotOk(SipEventArgs event) {
        logD("onVoipEventSendShortMsgNotOk; " + event.data);
    }

    /**
     * onVoipShortMsgArrivedNotify
     */
    protected void onVoipShortMsgArrivedNotify(SipEventArgs event) {
        logD("onVoipShortMsgArrivedNotify; " + event.data);
    }

    /**
     * 网络质量监测
     */
    protected void onNetQosNotify(SipEventArgs event) {
        logD("网络质量: " + event.data);
        // This and the notify handlers below forward the event unchanged as non-sticky broadcasts
        // for the call screen to act on.
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_NET_QOS, event);
    }

    /**
     * 追加视频失败
     */
    protected void onAddVideoFailNotify(SipEventArgs event) {
        logD("追加视频失败: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_ADDVIDEO_FAIL, event);
    }

    /**
     * 本端启动摄像头预览
     */
    protected void onCameraPreviewNotify(SipEventArgs event) {
        logD("通知启动视频预览: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_START_CAMERA_PREVIEW, event);
    }

    /**
     * 对端旋转角度通知
     */
    protected void onRemoteRotateNotify(SipEventArgs event) {
        logD("旋转角度通知: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_REMOTE_ROTATE, event);
    }

    /**
     * 呼叫完成通知
     */
    protected void onMakeCallEndNotify(SipEventArgs event) {
        logD("呼叫完成makecallend通知: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_MAKECALL_END, event);
    }

    /**
     * camera reset
     */
    protected void onResetCameraNotify(SipEventArgs event) {
        logD("reset camera通知: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_RESET_CAMERA, event);
    }

    /**
     * 请求自适应调整
     */
    protected void onDoTransAutoAdjust(SipEventArgs event) {
        logD("do trans auto adjust通知: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DO_TRANS_AUTO_ADJUST, event);
    }

    /**
     * 对端开/关摄像头通知
     */
    protected void onUpdateRemoteVideoStatus(SipEventArgs event) {
        logD("对端开/关摄像头  通知: " + event.data);
        setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_REMOTE_CAMERA_STATUS, event);
    }

    /**
     * Carries one stack event, with its id, reason and data, from handleEvent to the handler; the
     * service also builds synthetic ones (0, 0, text) for shutdown disconnects.
     */
    class SipEventArgs {
        public int event_id;
        public int reason;
        public String data;

        public SipEventArgs(int eventId, int reason, String data) {
            event_id = eventId;
            this.reason = reason;
            this.data = data;
        }
    }

    /********************************************************************
     * 注册广播接收器
     ********************************************************************/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, like the handler, so flag reads here are ordered with the
            // event handling there.
            logD("onReceive action = " + intent.getAction());

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // On loss of network, the service broadcasts INVALID_NETWORK_ACTION and marks the
                // user unregistered; the stack flags are left as they are.
                if (!NetWorkUtil.isNetworkConnected(getBaseContext())) {
                    logD("[性能监控]===>网络变更：网络不可用");
                    sendBroadcase(CallManageConstant.INVALID_NETWORK_ACTION, null);
                    // 设置SIP为下线状态
                    CallTools.setRegistered(RegistrStatus.Unregistered);
                    logD("net not work  enableSupportPhone = false");
                } else {
                    logD("[性能监控]===>网络变更：网络可用");
                    boolean isWifi = NetWorkUtil.isWifiConnected(context);
                    boolean supportOnline = ConnectManager.getPreference()
                            .getKeyValue(DaoPreference.PrefType.KEY_FOR_SUPPORT_ONLINE, "true")
                            .equals("true");

                    // NEWWORK_RECOVERY_ACTION is also received by this same receiver, where it is
                    // only logged.
                    Intent pintent = new Intent(CallManageConstant.NEWWORK_RECOVERY_ACTION);
                    sendBroadcast(pintent);
                }
            } else if (intent.getAction().equals(CallManageConstant.USER_CHANGE_ACTION)) {
                // 登陆一次，注册一次SIP服务
                forceReg = true;
                // With the stack up, registration runs on a new thread. Otherwise the stack is
                // started, and registration follows when the VoIP-init-ok event arrives.
                if (isStackStartOk) {
                    logD("receive auto sip regist");
                    // 在子线程中注册，避免在主线程中阻塞
                    new AccesstokenThread(getBaseContext()).start();
                } else {
                    if (NetWorkUtil.isNetworkConnected(getBaseContext())
                            && !isStackStarting) {
                        logD("USER_CHANGE_BROADCAST startSip");
                        Message msg = handler.obtainMessage();
                        msg.what = EVT_START_SIP;
                        handler.sendMessage(msg);
                    }
                }
            } else if (intent.getAction().equals(CallManageConstant.SIP_REGISTER_ACTION)) {
                // A register request is acted on only when the user is not already registered; if
                // the stack is down, the stack is started instead.
                if (isStackStartOk) {
                    if (!CallTools.isRegistered()) {
                        logD("receive sip register");
                        registSipService(getBaseContext(), false);
                    }
                } else {
                    if (NetWorkUtil.isNetworkConnected(getBaseContext())
                            && !isStackStarting) {
                        logD("SIP_REGISTER startSip");
                        Message msg = handler.obtainMessage();
                        msg.what = EVT_START_SIP;
                        handler.sendMessage(msg);
                    }
                }
            } else if (intent.getAction().equals(CallManageConstant.NEWWORK_RECOVERY_ACTION)) {
                logD("NEWWORK_RECOVERY_ACTION");
            } else if (intent.getAction().equals(CallManageConstant.ACTION_EXIT_APP_ING)) {
                // 不做处理
            } else if (intent.getAction().equals(CallManageConstant.VEDIO_FORMAT_SET_ACTION)) {
                // Only the upload bandwidth step is re-applied from preferences, and the toast
                // shows the level CallService then reports.
                int uploadBw = setUpLoadBwStep();
                Toast.makeText(CallManageService.this.getBaseContext(),
                        "设置后的上行带宽等级为：" + uploadBw, Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(CallManageConstant.SIP_UNREGISTER_ACTION)) {
                // Unregistration cancels the restart alarm and sets isUnregist, so the next plain
                // start returns early. It then stops the timer and sends a sticky disconnect to
                // the UI.
                logD("receive SIP_UNREGISTER_ACTION");
                CommonUtil.cancalAlert(getBaseContext());
                isUnregist = true;
                CallService.instance().unregister();
                startInspectorimer(false);
                CallTools.setRegistered(RegistrStatus.Unregistered);
                ConnectManager.getPreference()
                        .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
                ConnectManager.cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
                SipEventArgs event = new SipEventArgs(0, 0, "sip destroy:disconnected");
                setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED, event);
            } else if (intent.getAction().equals(CallManageConstant.SIP_RE_REGISTER_ACTION)) {
                logD("receive SIP_RE_REGISTER_ACTION");
                // When not registered, registration runs with isUserChange true. When registered,
                // the service unregisters, stops the timer, marks the status, registers again and
                // restarts the timer.
                if (isStackStartOk) {
                    if (!CallTools.isRegistered()) {
                        logD("isStackStartOk and force registSipService");
                        CallManageService.this.registSipService(CallManageService.this.getBaseContext(), true);
                    } else {
                        logD("isStackStartOk, unregister service and registSipService");
                        CallService.instance().unregister();
                        startInspectorimer(false);
                        CallTools.setRegistered(RegistrStatus.Unregistered);
                        CallManageService.this.registSipService(CallManageService.this.getBaseContext(), false);
                        startInspectorimer(true);
                    }
                } else {
                    if (NetWorkUtil.isNetworkConnected(getBaseContext())
                            && !isStackStarting) {
                        logD("SIP_REGISTER startSip");
                        Message msg = handler.obtainMessage();
                        msg.what = EVT_START_SIP;
                        handler.sendMessage(msg);
                    }
                }
            } else if (intent.getAction().equals(CallManageConstant.SIP_SERVICE_UNINIT_ACTION)) {
                logD("receive SIP_SERVICE_UNINIT_ACTION");
                // Exit mode makes later incoming calls hang up and makes onDestroy cancel the
                // restart alarm instead of scheduling a new one.
                isExitAppIng = true;

                CommonUtil.cancalAlert(getBaseContext());
                isUnregist = true;
                logD("关闭前台服务");
                CallManageService.this.stopForeground(true);
                // A disconnect is broadcast to the UI only when a registration was active.
                if (CallTools.isRegistered()) {
                    //退出
                    SipEventArgs event = new SipEventArgs(0, 0, "sip destroy:disconnected");
                    setBroadcastToUI(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED, event);
                }
                //注销
                CallService.instance().unregister();
                startInspectorimer(false);
                CallTools.setRegistered(RegistrStatus.Unregistered);
                ConnectManager.getPreference()
                        .setKeyValue(DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");

                ConnectManager.cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
                CommonUtil.unbindRingService();
                // stopSelf runs one second later on the handler; onDestroy then performs the
                // unregister and uninitialisation of the stack.
                CallManageService.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CallManageService.this.stopSelf();
                    }
                }, 1000);

            }

        }
    };
    /**
     * Created without an explicit Looper, so it is bound to the thread that constructs the
     * service. All stack events, start requests and token refreshes run there one at a time.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == EVT_CALL_CONTROL) {
                SipEventArgs e = (SipEventArgs) msg.obj;
                logD("e.event_id=" + e.event_id + " e.reason=" + e.reason + " e.data=" + e.data);
                switch (e.event_id) {
                    case 1025:
                        logD("协议栈启动成功");
                        onSipEventStackStartOk(e);
                        break;
                    case 1026:
                        logD("协议栈启动失败");
                        onSipEventStackStartNotOk(e);
                        break;
                    case 1027:
                        logD("[性能监控] ==>  协议栈停止成功");
                        onSipEventStackStopOk(e);
                        break;
                    case 1028:
                        logD("[性能监控] ==>  协议栈停止失败 ");
                        onSipEventStackStopNotOk(e);
                        break;
                    case 8200:
                        logD("初始化DHN成功");
                        onVoipEventVoipInitOk(e);
                        break;
                    case 8201:
                        logD("初始化DHN不成功");
                        onVoipEventVoipInitNotOk(e);
                        break;
                    case 2049:
                        // On registration success, the stack is given the app's files directory
                        // and video support is switched on or off from the feature flags before
                        // the shared success handler runs.
                        SipService.instance().SetRKlibPath(
                                getApplicationContext().getFilesDir().getAbsolutePath());
                        LogUtil.d("slk" + getApplicationContext().getFilesDir().getAbsolutePath());
                        logD("sip_event_reg_ok 登录成功");
                        // 启用支持视频呼叫功能
                        logD("BizConstant.SUPPORT_VIDEO_CALL = "
                                + IpFeatureHelp.isSupportVideoCall());
                        SipService.instance().enableSupportVideo(IpFeatureHelp.isSupportVideoCall());

                        // The startup duration is logged once, in whole seconds. For example, 4200
                        // ms gives 4 because of integer division.
                        if (testStartTime > 0) {
                            long duration = System.currentTimeMillis() - testStartTime;
                            testStartTime = 0;
                            logD("[性能监控] ==>  协议栈启动时间: " + (duration / 1000));
                            LogUtil.saveEventToFile(CommonConstant.UMENG_KEY_SIPREG_DURATION + ";"
                                    + (duration / 1000));
                        }
                        if (isExitAppIng) {
                            logD("sip register成功，但service已经注销，不在获取个推ID");
                        }
                        onSipEventReqOk(e);
                        break;
                    case 2050:
                        logD("sip_event_reg_nok 登录不成功");
                        // Every registration failure is reported to analytics before the
                        // reason-specific recovery runs.
                        MobclickAgent.reportError(getBaseContext(),
                                CommonConstant.UMENG_KEY_ERROR_SIPREG + " sip_event_reg_nok");
                        onSipEventRegNotOk(e);
                        break;
                    case 2051:
                        logD("sip_event_unreg_ok 注销成功");
                        onSipEventUnReqOk(e);
                        break;
                    case 2052:
                        logD("sip_event_unreg_nok 注销失败");
                        onSipEventUnReqNotOk(e);
                        break;
                    case 4097: // 新呼叫
                        onCallEventNewCall(e);
                        break;
                    case 4098: // 正在建立呼叫
                        onCallEventInprogress(e);
                        break;
                    case 4104: // 呼叫响铃
                        onCallEventRinging(e);
                        break;
                    case 4101: { // 呼叫建立
                        onCallEventConnected(e);
                        handler.sendEmptyMessageDelayed(111, 8000);
                        break;
                    }
                    case 4102: // 正在断开呼叫
                        onCallEventTerminating(e);
                        break;
                    case 4103: // 呼叫断开
                        onCallEventDisconnected(e);
                        break;
                    case 8216: // 接收到第一帧
                        onCallEventFirstIFrameArrived(e);
                        break;
                    case 4117: // 变更媒体请求
                        onCallEventReinvite(e);
                        break;
                    case 8211: // 发布在线状态成功
                        onVoipSendPubPresenceMsgOk(e);
                        break;
                    case 8212: // 发布在线状态失败
                        onVoipSendPubPresenceMsgNotOk(e);
                        break;
                    case 8226: // 网络质量
                        onNetQosNotify(e);
                        break;
                    case 8215: // 追加视频失败
                        onAddVideoFailNotify(e);
                        break;
                    case 8197: // 启动视频预览
                        onCameraPreviewNotify(e);
                        break;
                    case 8198:
                        logD("event_stop_camera_preview 通知关闭视频预览");
                        // Stops both previews and then falls through to the 8199 handler, as the
                        // existing comment says; that handler only logs.
                        SipService.instance().stopCameraPreview();
                        SipService.instance().stopRemotePreview();
                        // 继续执行单个好友订阅通知
                    case 8199: // 单个好友订阅通知
                        onSipEventNotifyPresence(e);
                        break;
                    case 32770: // 对端旋转角度
                        onRemoteRotateNotify(e);
                        break;
                    case 8205: // 发送短消息成功
                        onVoipEventSendShortMsgOk(e);
                        break;
                    case 8206: // 发送短消息失败
                        onVoipEventSendShortMsgNotOk(e);
                        break;
                    case 8202: // 短消息到达
                        onVoipShortMsgArrivedNotify(e);
                        break;
                    // These five event ids all end in the same make-call-end broadcast.
                    case 8209:
                    case 8210:
                    case 8214:
                    case 8223:
                    case 8213: // 呼叫完成
                        onMakeCallEndNotify(e);
                        break;
                    case 8292:
                        // Reports the device model to analytics for this event; no other action is
                        // taken.
                        MobclickAgent.reportError(getApplicationContext(),
                                android.os.Build.MODEL);
                        break;
                    case 8224: // 重置摄像头
                        onResetCameraNotify(e);
                        break;
                    case 8203:
                        logD("[性能监控] ==>  网络重连成功通知 ");
                        onVoipNetReconnectedSuccess(e);
                        break;
                    case 32772: // 对端开/关摄像头
                        onUpdateRemoteVideoStatus(e);
                        break;
                    default:
                        break;
                }
            } else if (msg.what == EVT_START_SIP) {
                logD("[性能监控] ==>   EVT_START_SIP ");
                // startSip itself checks both flags, so a duplicate EVT_START_SIP queued from
                // several paths starts the stack at most once.
                startSip();
            } else if (msg.what == TOKEN_INVALID_CODE) {
                logD("CallmanagerService中更新token 后，发送 再次登录SIP 的USER_CHANGE_ACTION ");
                // The refreshed token is already stored by ConnectManager. The broadcast is
                // received by mReceiver, which sets forceReg and registers again.
                Intent intent = new Intent(
                        CallManageConstant.USER_CHANGE_ACTION);
                sendBroadcast(intent);
            }
        }
    };

    /**
     * Sends an ordered broadcast with no receiver permission; the "KEY_BROADCAST_INTENT_DATA"
     * extra is added only when data is non-null.
     */
    public void sendBroadcase(String actionStr, String data) {
        logD("发送广播  actionStr:[" + actionStr + "]data = " + data);
        Intent intent = new Intent();
        intent.setAction(actionStr);
        if (data != null) {
            intent.putExtra("KEY_BROADCAST_INTENT_DATA", data);
        }
        sendOrderedBroadcast(intent, null);
    }

    /********************************************************************
     * 各种参数配置
     ********************************************************************/
    // 设置SIP服务相关参数
    protected void setSipServer() {
        // Applies fixed codec, keep-alive, transport and audio-processing settings after VoIP init
        // and before the first registration; the device name is the build model.
        CallService.instance().setAudioCodec(22);
        CallService.instance().setVedioCodec(262144);
        CallService.instance().setKeepAlive(true);
        CallService.instance().setTransportType(0);
        CallService.instance().enableUseVAD(false);
        CallService.instance().enableDenoise(true);
        CallService.instance().enableAEC(true);
        CallService.instance().setCallVolume(15);
        SipService.instance().enableVideoUseSoftDecode(true);
        SipService.instance().enableVideoColorFormat(0);
        CallService.instance().setLocalDeviceName(android.os.Build.MODEL);
    }

    /**
     * Only the strings "0" to "3" change the step; any other value, including an empty one, leaves
     * the current step. For example, a stored "5" sends nothing and returns whatever CallService
     * reports.
     */
    private int setUpLoadBwStep() {
        String uploadBwSet = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.VALUE_UPLOAD_BWSTEP_SET, "");
        if ("0".equals(uploadBwSet)) {
            CallService.instance().setUpLoadBwStep(0);
        } else if ("1".equals(uploadBwSet)) {
            CallService.instance().setUpLoadBwStep(1);
        } else if ("2".equals(uploadBwSet)) {
            CallService.instance().setUpLoadBwStep(2);
        } else if ("3".equals(uploadBwSet)) {
            CallService.instance().setUpLoadBwStep(3);
        }

        int uploadBw = CallService.instance().getUpLoadBwStep();
        logD("setUpLoadBwStep uploadBwSet:" + uploadBwSet + " uploadBw:" + uploadBw);
        return uploadBw;
    }

    private void setSpeexQuality() {
        String quality = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.VALUE_SPEEX_QUALITY_SET, "");
        if (!TextUtils.isEmpty(quality)) {
            // A non-empty value must be numeric, because parseInt throws NumberFormatException and
            // nothing here catches it.
            int qua = Integer.parseInt(quality);
            CallService.instance().setSpeexQuality(qua);
        }
    }

    // 设置视频摄像头格式 qvga， vga
    private void setVedioFormat() {
        String formatSet = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.VALUE_VIDEO_FORMAT_SET, "");
        // A stored 4 maps to capability 4, and a stored 16 maps to capability 20. Any other value
        // falls back to matching the device model against the VGA list.
        if (formatSet.equals(String.valueOf(4))) {
            CallService.instance().setCurCamCapability(4);
            logD("setCurCamCapability  by test == qvga ");
        } else if (formatSet.equals(String.valueOf(16))) {
            CallService.instance().setCurCamCapability(20);
            logD("setCurCamCapability by test == vga ");
        } else {
            String vgaStr = ConnectManager.getPreference()
                    .getKeyValue(DaoPreference.PrefType.VALUE_VIDEO_FORMAT_VGA, "");
            String model = android.os.Build.MODEL;
            int lenVga;
            if (!TextUtils.isEmpty(vgaStr)) {
                // The list is ';'-separated and matched case-insensitively. For example, with the
                // list "ModelA;ModelB" and a build model of "modela", capability 20 is set; a
                // model not in the list, or an empty list, gets 4.
                String[] vgaStringList = vgaStr.split(";");
                lenVga = vgaStringList.length;
                for (int i = 0; i < lenVga; i++) {
                    logD(vgaStringList[i]);
                    if (model.equalsIgnoreCase(vgaStringList[i])) {
                        CallService.instance()
                                .setCurCamCapability(20);
                        logD("setCurCamCapability == vga by umeng");
                        return;
                    }
                }
                CallService.instance().setCurCamCapability(4);
                logD("setCurCamCapability== qvga by umeng not in list");
                return;
            } else {
                CallService.instance().setCurCamCapability(4);
                logD("setCurCamCapability== qvga by default ");
                return;
            }
        }
    }

    /**
     * The limits come from an online config key built from the upper-cased build model. The
     * dash-separated integers are read by position: indexes 0 to 3 are the encoder-side values, 4
     * to 7 the decoder-side values, and any extra fields are ignored.
     */
    private NegoInfoParam getNegoInfoParam(int net_type) {
        // 4-4-15-1024-16-16-15-1024
        String negoinfo = MobclickAgent
                .getConfigParams(getBaseContext(), "negoInfoParam:"
                        + android.os.Build.MODEL.toUpperCase());
        logD("Umeng配置的negoInfo参数：" + negoinfo);
        if (!TextUtils.isEmpty(negoinfo)) {
            String[] array = negoinfo.split("-");
            if (array.length > 0) {
                try {
                    NegoInfoParam nego = new NegoInfoParam();
                    for (int i = 0; i < array.length; i++) {
                        if (0 == i) {
                            nego.setCamera_size(Integer.parseInt(array[i]));
                        }
                        if (1 == i) {
                            nego.setDev_enc_size_max(Integer.parseInt(array[i]));
                        }
                        if (2 == i) {
                            nego.setDev_enc_fr_max(Integer.parseInt(array[i]));
                        }
                        if (3 == i) {
                            nego.setDev_enc_bitrate_max(Integer.parseInt(array[i]));
                        }
                        if (4 == i) {
                            nego.setScreen_size(Integer.parseInt(array[i]));
                        }
                        if (5 == i) {
                            nego.setDev_dec_size_max(Integer.parseInt(array[i]));
                        }
                        if (6 == i) {
                            nego.setDev_dec_fr_max(Integer.parseInt(array[i]));
                        }
                        if (7 == i) {
                            nego.setDev_dec_bitrate_max(Integer.parseInt(array[i]));
                        }
                        // Network type and device type 2 are always set, whatever the config
                        // string contains.
                        nego.setNet_type(net_type);
                        nego.setDev_type(2);
                    }
                    logD("使用Umeng配置的negoInfo参数");
                    return nego;
                } catch (Exception e) {
                    logE("getNegoInfoParam ", e);
                }
            }
        }
        logD("使用默认的negoInfo参数");
        // Default limits used when the config is empty or fails to parse; they equal the example
        // in the comment at the top of this method.
        return new NegoInfoParam(4, 4, 15, 1024, 16, 16, 15, 1024, net_type, 2);

    }

    private void setBroadcastToUI(String action, SipEventArgs event) {
        // An empty action sends nothing. The three extras carry the event id, reason and data
        // under "sip.event.args.*" keys.
        if (!TextUtils.isEmpty(action)) {
            logD("发送广播  action:[" + action + "]id = " + event.event_id + " reason="
                    + event.reason + " data=" + event.data);
            Intent intent = new Intent(action);
            if (event != null) {
                intent.putExtra("sip.event.args.eventid", event.event_id);
                intent.putExtra("sip.event.args.reason", event.reason);
                intent.putExtra("sip.event.args.data", event.data);
            }
            // Only disconnects are sent sticky, so that a UI which registers late still learns of
            // the last hang-up; onCallEventNewCall removes it when a new call arrives.
            if (CallManageConstant.SIPEVENT_ACTION_DISCONNECTED.equals(action)) {
                sendStickyBroadcast(intent);
            } else {
                sendBroadcast(intent);
            }
            logD("APK setBroadcastToUI : " + action);
        }
    }

    private String getBootStrapIp(String bootStrapIp) {

        // Returns the default IP for an empty entry, for example the middle element of "a,,c".
        return TextUtils.isEmpty(bootStrapIp) ? DEFAULT_BOOTSTRAP_IP : bootStrapIp;
    }

    /**
     * One port entry may hold several ports joined by '#'. For example, "9051#9052" gives [9051,
     * 9052] and an empty entry gives the default port. Each part must be numeric, or parseInt
     * throws NumberFormatException.
     */
    private int[] getBootStrapPortArray(String bootStrapPort) {

        ArrayList<String> tempList = new ArrayList<String>();
        if (!TextUtils.isEmpty(bootStrapPort)) {
            String[] ports = bootStrapPort.split("#");
            if (ports != null && ports.length > 0) {
                for (int i = 0; i < ports.length; i++) {
                    tempList.add(ports[i]);
                }
            } else {
                tempList.add(bootStrapPort);
            }
        } else {
            tempList.add(DEFAULT_BOOTSTRAP_PORT);
        }

        if (tempList.size() > 0) {
            int length = tempList.size();
            int[] portNumbers = new int[length];

            for (int i = 0; i < length; i++) {
                portNumbers[i] = Integer.parseInt(tempList.get(i));
            }
            return portNumbers;
        } else {
            return null;
        }
    }

    private BootStrapInfo[] getBootStrapInfo() {
        String bootStrapIp = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.KEY_BOOT_STRAP_IP_1, DEFAULT_BOOTSTRAP_IP);
        String bootStrapPort = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.KEY_BOOT_STRAP_PORT_1, DEFAULT_BOOTSTRAP_PORT);
        // IPs and ports are paired by their comma position, and the shorter list sets the count.
        // For example, "a,b,c" with "p1,p2" gives two entries and drops "c".
        String[] ips = bootStrapIp.split(",");
        String[] ports = bootStrapPort.split(",");
        int length = Math.min(ips.length, ports.length);
        BootStrapInfo[] infoArray = new BootStrapInfo[length];
        for (int i = 0; i < length; i++) {
            BootStrapInfo info = new BootStrapInfo();
            info.setszBootStrap_Ip(this.getBootStrapIp(ips[i]));
            info.setszBootStrap_Port(this.getBootStrapPortArray(ports[i]));
            infoArray[i] = info;
        }
        return infoArray;
    }

    private String getRouteCenterMainUrl(String defaultValue) {
        return ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.KEY_ROUTECENTER_MAIN_URL, defaultValue);
    }

    private int getRouteCenterMainPort(int defaultValue) {
        int nport = defaultValue;
        String port = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.KEY_ROUTECENTER_MAIN_PORT, "");
        // A non-numeric port is logged and the caller's default, here 0, is returned instead.
        if (!TextUtils.isEmpty(port)) {

            try {
                nport = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                logE("getRouteCenterMainPort", e);
            }

        }
        return nport;
    }

    private String getRouteCenterBackUpUrl(String defaultValue) {
        return ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.KEY_ROUTECENTER_BACKUP_URL, defaultValue);
    }

    private int getRouteCenterBackUpPort(int defaultValue) {
        int nport = defaultValue;
        String port = ConnectManager.getPreference()
                .getKeyValue(DaoPreference.PrefType.KEY_ROUTECENTER_BACKUP_PORT, "");
        if (!TextUtils.isEmpty(port)) {

            try {
                nport = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                logE("getRouteCenterBackUpPort", e);
            }

        }
        return nport;
    }

    /**
     * @return 网络类型，2G，3G，4G 或者其他
     */
    private int getNetType() {
        // Maps the TelephonyManager network type to the stack's own code. For example, LTE gives 8
        // and HSDPA, HSUPA or HSPA give 3; every type not listed keeps 2.
        int checkNetworkType = NetWorkUtil.checkNetworkType(getBaseContext());
        int type = 2;
        switch (checkNetworkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
                type = 0;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                type = 5;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                type = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                type = 6;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
                type = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = 8;
                break;
            default:
                break;
        }
        logD("getNetType = " + type);
        return type;
    }

    /**
     * 获取网络的wifi的SSID号
     */
    private static void getWifiSSID(final Context _context) {

        // Updates the shared SSID snapshot. For example, a stored "HomeNet" and a current
        // "HomeNet" give no change, while "Office" counts as a change and is stored. A null SSID
        // always counts as a change.
        String strWifiSSID = null;
        wifiInfo = getWifiInfo(_context);
        if (wifiInfo != null) {
            strWifiSSID = wifiInfo.getSSID();
        }
        logD("before strWifiSSID=" + strWifiSSID + ";wifiSSID=" + wifiSSID
                + ";bIsWifiSSIDChange=" + bIsWifiSSIDChange);
        if (strWifiSSID != null) {
            if (strWifiSSID.equals(wifiSSID)) {
                bIsWifiSSIDChange = false;
            } else {
                bIsWifiSSIDChange = true;
                wifiSSID = strWifiSSID;
            }
        } else {
            bIsWifiSSIDChange = true;
            wifiSSID = strWifiSSID;
        }
        logD("after strWifiSSID=" + strWifiSSID + ";wifiSSID=" + wifiSSID
                + ";bIsWifiSSIDChange=" + bIsWifiSSIDChange);
    }

    /**
     * 获取wifi网络的信息
     */
    public static WifiInfo getWifiInfo(Context context) {
        // Returns null when the Wi-Fi system service is not available.
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (mWifiManager != null) {
            info = mWifiManager.getConnectionInfo();
        }
        return info;
    }

    /**
     * Time of the last token fetch triggered by an expired token. Starting at 0 makes the first
     * expiry always fetch.
     */
    private long lastSentTime = 0;

    /**
     * Runs registration off the main thread with isUserChange true. This bypasses the in-progress
     * check in registSipService, but startRegisterUser still skips a registration already in
     * progress unless it is forced.
     */
    private class AccesstokenThread extends Thread {

        private Context mContext = null;

        /**
         * @param _context 上下文
         */
        public AccesstokenThread(final Context _context) {
            mContext = _context;
        }

        @Override
        public void run() {

            logBegin("AccesstokenThread run");
            registSipService(mContext, true);
            logEnd("AccesstokenThread run");
        }
    }

    /**
     * The timer and its task are created together by dealwithCheckMsg and nulled together when
     * stopped.
     */
    Timer mInspector = null;
    TimerTask mCheckTask = null;

    private void startInspectorimer(boolean isStart) {

        // A start creates a new timer only when one is missing, so repeated onStartCommand calls
        // never stack several timers. Clearing isCancelTask lets a new task run.
        if (isStart) {
            isCancelTask = false;
            if (mInspector == null || mCheckTask == null) {
                if (mInspector != null) {
                    mInspector.cancel();
                }
                if (mCheckTask != null) {
                    mCheckTask.cancel();
                }
                dealwithCheckMsg();
                logD("开启检查SIP登录状态的定时器");
            }
        } else {
            // The flag is set before the cancel calls, so a tick already queued returns without
            // action.
            isCancelTask = true;
            if (mInspector != null) {
                mInspector.cancel();
            }
            if (mCheckTask != null) {
                mCheckTask.cancel();
            }
            // 已取消的定时器不能再用，置空以便下次重新创建
            mInspector = null;
            mCheckTask = null;
            logD("关闭检查SIP登录状态的定时器");
        }
    }

    /**
     * The task runs on the Timer's own thread. Stack starts go through the handler, so startSip
     * runs on the handler's thread, while registration is called directly from this thread.
     */
    private void dealwithCheckMsg() {
        mInspector = new Timer();
        mCheckTask = new TimerTask() {
            public void run() {
                if (isCancelTask) {
                    logD("sip定时器,取消执行任务");
                } else {
                    logD("sip定时器  到时 CheckTask");
                    if (!isStackStartOk) {
                        logD("sip定时器  到时 协议栈没有初始化成功");
                        if (NetWorkUtil.isNetworkConnected(getBaseContext())) {
                            if (!isStackStarting) {
                                logD("sip定时器  到时 协议栈没有初始化成功&& 网络处于可用状态 && 协议栈不在启动中");
                                Message msg = handler.obtainMessage();
                                msg.what = EVT_START_SIP;
                                handler.sendMessage(msg);
                                logD("发送EVT_START_SIP");
                            }
                        }
                    } else {
                        if (!CallTools.isRegistered()) {
                            logD("sip定时器  到时 协议栈已初始化成功 && SIP还没有登录成功");
                            registSipService(getBaseContext(), false);
                        } else {
                            logD("sip定时器  SIP已处于登录成功");
                        }
                    }
                }

            }
        };
        // Timer.schedule with a period is fixed-delay: the first run comes after 30000 ms, and
        // each later run 30000 ms after the previous one started.
        mInspector.schedule(mCheckTask, nTimerOfInspector,
                nTimerOfInspector);
    }

    /**
     * These logging helpers tag every line with the current SIP session id through getSipId.
     */
    private static void logBegin(String msg) {
        SipCallLog.begin(getSipId(), msg);
    }

    private static void logEnd(String msg) {
        SipCallLog.end(getSipId(), msg);
    }

    private static void logD(String msg) {
        SipCallLog.d(getSipId(), msg);
    }

    private static void logE(String msg, Throwable e) {
        SipCallLog.e(getSipId(), msg, e);
    }

    /**
     * 获取当前账号的SipId
     */
    public static String getSipId() {
        return getSipSessionID();
    }
}
