/*
 * Runs the call screen for outgoing and incoming voice or video calls. It reads the launch extras
 * into the shared static CallingData state, shows the outgoing, incoming or connected layout for
 * the current status, and places outgoing calls on a background thread. SIP callbacks inherited
 * from CallBaseActivity (ringing, connected, disconnected) move CallingData between statuses. A
 * main-thread Handler runs the call-duration clock and the timeouts that hang up or close the
 * page. A disconnect may first retry the next customer-service number or an ACD agent lookup;
 * otherwise it plays a failure prompt and finishes. Pages closed through activeFinishSelf get full
 * cleanup in onDestroy, while a destroy not started by the page only marks CallingData as
 * destroyed so a later instance can recover the call.
 */
package com.galnefen.butelconnect.ui;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.appcompat.R;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnefen.butelconnect.bean.RockEventArgs;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.component.CommonDialog;
import com.galnefen.butelconnect.component.CommonWaitDialog;
import com.galnefen.butelconnect.component.RoundCornerImageView;
import com.galnefen.butelconnect.constant.CommonConstant;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.utils.CommonUtil;
import com.galnefen.butelconnect.utils.IpFeatureHelp;
import com.galnefen.butelconnect.utils.LogUtil;
import com.galnefen.butelconnect.utils.NetWorkUtil;
import com.galnefen.butelconnect.utils.OutCallUtil;
import com.galnefen.butelconnect.utils.ResourceUtil;
import com.galnefen.butelconnect.utils.SpeakerUtil;
import com.galnefen.butelsip.service.CallAudioPlayer;
import com.galnefen.butelsip.service.CallManageService;
import com.galnefen.butelsip.service.SystemManger;
import com.galnefen.butelsip.utils.SipCallLog;
import com.galnefen.common.bitmapUtil.ImageCache;
import com.galnefen.common.bitmapUtil.ImageFetcher;
import com.galnefen.common.xutils.http.SyncResult;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.SipService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps almost no call state of its own: status, call type, numbers, times and flags live in
 * CallingData. Every view builder and SIP handler therefore reads the current status from there,
 * and a recreated instance can rebuild the same screen.
 */
public class IpCallActivity extends CallBaseActivity {
    public static final int CALL_OUT = 0;

    /**
     * Value of the CALL_STATE_TYPE extra for an incoming call. onNewIntent compares against it so
     * that a second incoming call reaching a page that already exists is rejected instead of
     * replacing the current call.
     */
    public static final int CALL_IN = 1;

    /**
     * Proximity threshold. A reading below 5.0 counts as "near": the listener drops keep-screen-on
     * and switches from the normal wake lock to the screen-off wake lock. Any reading of 5.0 or
     * more switches back.
     */
    public static final float LEVEL_CLOSE_SCREEN = 5.0f;

    /**
     * Static flag that other classes can read. It is set in onCreate and onResume and cleared only
     * on paths that end the call in the idle status, such as a disconnect, the end of the prompt
     * tone, the hang-up timeout or an idle onDestroy.
     */
    public static boolean callPageInRunning = false;

    private SensorManager mSensorManager;

    private Sensor mProximity;

    private Sensor accelerometer;

    private FrameLayout callViewLayout;

    private Button acceptBtn;

    private Button refuseBtn;

    private TextView mCallTime;

    private Button speakerbtn;

    private ImageView silentImg = null;

    // 回声延迟设置按钮
    private Button echoTailSetBtn = null;

    private boolean isDialCustomer;

    private String name = "";

    private String imgUrl = "";

    private int mImageThumbSize = 0;

    private ImageFetcher imageFetcher;

    /**
     * Set when this side ended the call. A plain hang-up always sets it, a timeout hang-up sets it
     * only for an incoming call. handleSipEventDisconnected then skips the retry logic and the
     * failure prompt and closes the page at once.
     */
    private boolean b_activedEndCall = false;

    /**
     * True while a failure prompt plays after a disconnect. While it is set, the refuse button
     * stops the prompt and closes the page instead of hanging up, and onResume keeps the page
     * open. stopRing and the completion listener clear it.
     */
    private boolean isDisconnectedRing = false;

    private Uri ringUri;

    /**
     * True while the verification dialog opened for disconnect reason 4865 is on screen. onResume
     * checks it so that returning to the page does not close the dialog along with the page.
     */
    private boolean isPopUp = false;

    /**
     * Set by handleMakeCallEnd. Until then, an outgoing call keeps the refuse button unclickable
     * when initControl runs.
     */
    private boolean makeCallend = false;

    /**
     * Records whether a ringback tone has been started. Both the 2-second fallback message and the
     * ringing event check it, so the tone is started only once when both fire.
     */
    private boolean isRingback = false;

    /**
     * Set once a disconnect has passed the retry checks. onResume and the reject paths use it to
     * know the call is already over.
     */
    private boolean hasDisconnectedRecieved = false;

    // 回声延迟设置对话框
    private SetEchotailDialog echoTailSetAd = null;
    // 设置本地信息
    private DaoPreference daoference = null;
    /**
     * Set when an ACD retry call is placed. The next ringing event clears it together with
     * isRingback, so the retried call gets its own ringback even if one was already playing.
     */
    private boolean isAcdAgain = false;

    // 0.更新通话时间
    // 1.服务已连接
    // 2.接听/外呼连接超时
    // 4.验证信息发送结果
    // 5.挂机操作10秒无反应
    // 6.无操作超时，自动挂断电话
    // 7.外呼2秒播放回铃音
    private final int MSG_DURATION = 0, MSG_ServiceConnected = 1,
            MSG_AUTO_DISCONNECT = 2, MSG_SEND_SELFINFO = 4,
            MSG_AUTO_DISCONNECT_HANGUP = 5,
            MSG_TIMEOUT_DISCONNECT_HANGUP = 6, MSG_CALL_2S_PLAYRING = 7;

    public static final String EXTERNAL_CALL_ACTION = "com.galnefen.butelconnect.externalcall.action";

    /**
     * Read in initData with a default of 102 (video). The value is then lowered to 101 when the
     * device lacks video support.
     */
    public static final String EXTERNAL_CALL_TYPE = "external_type";

    public static final String EXTERNAL_CALL_NUMBER = "external_number";

    // 外呼时增加附加呼叫者的nickname
    public static final String EXTERNAL_CALL_NICKNAME = "external_nickname";

    public static final String CALL_STATE_TYPE = "call_state_type";

    public static final String APP_CONTACTS_INFO = "app_contacts_INFO";

    /**
     * Delay of the fallback after handupCall. If no disconnect event removes
     * MSG_AUTO_DISCONNECT_HANGUP within 10 s, the handler forces the idle status, records the call
     * with reason -6 and closes the page.
     */
    public static final int AUTO_DISCONNECT_DELAYTIME = 10 * 1000;

    private SystemManger mSystemManager;

    /**
     * Time of the last counted back-key press. onKeyDown compares each press against it to build
     * the triple-press sequence.
     */
    private long lastTime = 0;

    /**
     * Marks that the next back press starts a new triple-press sequence.
     */
    private boolean isFirstClick = true;

    /**
     * Number of back presses in the current sequence. Reaching 3 triggers the action in onKeyDown
     * and resets the counter.
     */
    private int thirdTimeCount = 0;

    /**
     * Main-thread handler for the duration clock and every delayed timeout. onDestroy sets it to
     * null, which is why each sender checks for null first: a callback that runs after destruction
     * must not post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logD("handleMessage Message:" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DURATION:// 0.更新通话时间
                    if (mCallTime != null) {
                        // Elapsed seconds come from the connect time stored in CallingData, not
                        // from a counter, so the display stays correct after the page is
                        // recreated. For example, a call connected 65,000 ms ago shows 65 seconds
                        // formatted by secToTime. The message then posts itself again one second
                        // later until a disconnect or onDestroy removes it.
                        int secCount = (int) ((System.currentTimeMillis() - CallingData
                                .getConnectedtime()) / 1000);
                        mCallTime.setText(CommonUtil.secToTime(secCount));
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
                        }
                    }
                    break;

                case MSG_ServiceConnected:// 1.服务已连接
                    actionForServiceConnected();
                    break;

                case MSG_AUTO_DISCONNECT:// 2.连接超时
                    logD("answerCall MSG_AUTO_DISCONNECT: "
                            + CallingData.getStatus());
                    // answerCall posts this message 20 s after answering, and ringing or connected
                    // events remove it. If the call is still incoming, the answer is treated as
                    // failed: status goes idle, the call is hung up and the page closes. An
                    // outgoing call that never produced ringback is only hung up; the disconnect
                    // event then finishes the job.
                    if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
                        makeToast("\u63a5\u542c\u5931\u8d25");
                        CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                        handupCall(false);
                        closeWaitDialog();
                        unregisterSensorListener();
                        activeFinishSelf();
                    }
                    if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING
                            && !isRingback) {
                        makeToast("\u547c\u53eb\u5931\u8d25");
                        handupCall(false);
                    }
                    break;

                case MSG_SEND_SELFINFO:// 4. 验证完信息后，结束呼叫
                    // obj is expected to hold a SyncResult. A result that is not OK shows its own
                    // error text, a null result shows a failure toast, and an OK result shows a
                    // success toast. The page closes in every case.
                    closeWaitDialog();
                    SyncResult verifyResult = (SyncResult) msg.obj;
                    if (verifyResult != null && !verifyResult.isOK()) {
                        makeToast(verifyResult.getErrorMsg());
                    } else {
                        if (verifyResult == null) {
                            makeToast("\u9a8c\u8bc1\u4fe1\u606f\u53d1\u9001\u5931\u8d25");
                        } else {
                            makeToast("\u9a8c\u8bc1\u4fe1\u606f\u53d1\u9001\u6210\u529f");
                        }
                    }
                    activeFinishSelf();
                    break;

                case MSG_AUTO_DISCONNECT_HANGUP:// 5. 挂断电话10秒超时消息
                    logD("\u6302\u65ad\u7535\u8bdd10\u79d2\u8d85\u65f6\u6d88\u606f  MSG_AUTO_DISCONNECT_HANGUP: "
                            + CallingData.getStatus());
                    // Fallback when the SIP stack never confirmed the hang-up. The idle status is
                    // forced here because no disconnect event will do it. The call is recorded
                    // through the same OutCallUtil path as a normal disconnect, with reason -6.
                    CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                    CallingData
                            .setDisconnectReason(-6);
                    closeWaitDialog();
                    OutCallUtil.insertCallRecord(false);
                    callPageInRunning = false;
                    activeFinishSelf();
                    break;

                case MSG_TIMEOUT_DISCONNECT_HANGUP:// 无操作超时，自动挂电话
                    logD("\u65e0\u64cd\u4f5c\u8d85\u65f6\uff0c\u81ea\u52a8\u6302\u65ad\u7535\u8bdd");
                    // onResume schedules this no-answer timeout after 60 s for an incoming call
                    // and 120 s for an outgoing one, and a connected event removes it.
                    // handupCall(true) uses hangupCall2 and, for an outgoing call, leaves
                    // b_activedEndCall false, so the later disconnect is handled as a remote end.
                    if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
                        // 外呼无操作超时，自动挂断电话
                        logD("(\u5916\u547c70\u79d2)\u65e0\u64cd\u4f5c\u8d85\u65f6\uff0c\u81ea\u52a8\u6302\u65ad\u7535\u8bdd");
                        handupCall(true);
                    } else if (CallingData.CALL_STATUS_INING == CallingData.getStatus()) {
                        // 来电无操作超时，自动挂断电话
                        logD("(\u6765\u753560\u79d2)\u65e0\u64cd\u4f5c\u8d85\u65f6\uff0c\u81ea\u52a8\u6302\u65ad\u7535\u8bdd");
                        handupCall(true);
                    }
                    break;
                case MSG_CALL_2S_PLAYRING:// 2s没收到sip呼叫消息做播放等待铃音处理

                    logD("MSG_CALL_2S_PLAYRING \u5916\u547c2\u79d2\uff0c\u8981\u6c42\u64ad\u653e\u56de\u94c3\u97f3");
                    // If no ringing event has started ringback within 2 s of dialing, a local
                    // ringback resource is played instead. isRingback is set first so a late
                    // ringing event does not start a second one.
                    if (!isRingback) {
                        logD("MSG_CALL_2S_PLAYRING \u5916\u547c2\u79d2\uff0c\u64ad\u653e\u5047\u7684\u56de\u94c3\u97f3");
                        isRingback = true;
                        ringUri = Uri.parse("android.resource://"
                                + packgeName + "/raw/ringback");
                        startRing(CallingData.CALL_STATUS_OUTING);
                    } else {
                        logD("MSG_CALL_2S_PLAYRING \u5916\u547c2\u79d2\uff0c\u56de\u94c3\u97f3\u5df2\u5728\u64ad\u653e");
                    }

                    break;
                case SetEchotailDialog.ECHO_SUBMIT_RESULT:// 回声延时设置结果
                    logD("\u8bbe\u7f6e\u56de\u58f0\u5ef6\u65f6\u503c");
                    // Result of the echo-tail dialog sent through this handler. A missing obj is
                    // passed on as null so the dialog reports the failure itself. The result is
                    // dropped if the dialog was already dismissed and released.
                    if (echoTailSetAd != null) {
                        if (msg.obj != null) {
                            echoTailSetAd.ToastSetResult((SyncResult) msg.obj);
                        } else {
                            echoTailSetAd.ToastSetResult(null);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Marks that the page closed itself, through activeFinishSelf or handupCall. onStop uses it to
     * reset audio routing. onDestroy uses it to choose between full cleanup, which resets
     * CallingData, and only marking CallingData as destroyed.
     */
    private boolean b_active_finish = false;

    private boolean isIll = false;

    /**
     * Text before the latest edit of the verification message, recorded by the text watcher.
     */
    private String preText = "";

    /**
     * Cursor position recorded before each edit of the verification message, unless isIll is set.
     */
    private int sectionPoint = 0;

    /**
     * Message code for myHandler: disable and grey out the send button.
     */
    private int SEND_BTN = 1;

    /**
     * Message code for myHandler: enable the send button in black.
     */
    private int UPDATE_SEND_BTN = 2;

    EditText msgEditText;

    Button sureBtn;

    /**
     * Toggles the verification dialog's send button between disabled and grey and enabled and
     * black. The text watcher posts to it on every change, so the button follows whether the field
     * is empty.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == SEND_BTN) {
                sureBtn.setEnabled(false);
                sureBtn.setTextColor(getResources().getColor(
                        R.color.color_gray));
            }

            if (msg.what == UPDATE_SEND_BTN) {
                sureBtn.setEnabled(true);
                sureBtn.setTextColor(getResources()
                        .getColor(R.color.color_black));
            }
        };
    };

    /**
     * Non-null while the wait animation is showing. openWaitDialog creates one only when none
     * exists, so repeated calls do not stack animations. The headset-hook key is ignored while it
     * is set.
     */
    private CommonWaitDialog waitDialog;

    private String packgeName = "";

    /**
     * A single listener handles both the accelerometer and the proximity sensor and tells them
     * apart by sensor type. registerSensorListener and unregisterSensorListener therefore always
     * add and remove it for both sensors.
     */
    private SensorEventListener accelermeterListener = new SensorEventListener() {

        // Counts accelerometer readings so that only every third one pushes a rotation.
        long count = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // The dominant-axis index picks a rotation: index 0 gives 0° for positive x or
                // 180° for negative x; index 1 gives 90° for positive y or 270° for negative y;
                // index 2 always gives 90°. A reading of exactly zero on the chosen x or y axis
                // leaves 0°. For example, x=9.5, y=0.2, z=1.0 gives 0°, assuming index 0 is
                // returned.
                int maxfactor = IpVedioConnectedActivity.getMaxDimenFactor(x,
                        y, z);
                int rorate_degree = 0;
                switch (maxfactor) {
                    case 0: // X
                        if (x > 0) {
                            rorate_degree = 0;
                        }
                        if (x < 0) {
                            rorate_degree = 180;
                        }
                        break;
                    case 1: // Y
                        if (y > 0) {
                            rorate_degree = 90;
                        }
                        if (y < 0) {
                            rorate_degree = 270;
                        }
                        break;
                    case 2: // Z
                        rorate_degree = 90;
                        break;
                }
                // Readings 0, 3, 6 and so on push the rotation to SipService and CallingData,
                // which limits how often the stack is updated. The counter still grows on every
                // reading.
                if (count % 3 == 0) {
                    SipService.instance().setLocalRotate(rorate_degree);
                    SipService.instance().setLocalUIRotate(rorate_degree);
                    CallingData.setLocalrotate(rorate_degree);
                }
                count++;

            } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                float thisVal = event.values[0];
                // Near: the screen is allowed to go off and the normal wake lock is swapped for
                // the screen-off lock, for example when the phone is held to the ear. Far: the
                // locks are swapped back.
                if (thisVal < LEVEL_CLOSE_SCREEN) { // 关屏幕
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 取消屏幕常亮
                    mSystemManager.releaseWakeLock();
                    mSystemManager.acquireScreenOffWakeLock();
                } else {
                    mSystemManager.releaseScreenOffWakeLock();
                    mSystemManager.acquireWakeLock();
                }
                logD("event.sensor.getType() == Sensor.TYPE_PROXIMITY "
                        + thisVal);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceStated) {
        logBegin("onCreate");
        super.onCreate(savedInstanceStated);
        // Keep-screen-on and show-when-locked are added before the layout so an incoming call can
        // appear over the lock screen. The proximity handler later clears keep-screen-on when the
        // phone is near.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(ResourceUtil.getIdByName(getApplication(), "layout",
                "butelconnect_call_view"));
        // Without a network the page closes at once, before mSystemManager and packgeName are set.
        // The rest of onCreate runs only on the else path.
        if (!NetWorkUtil.isNetworkConnected(IpCallActivity.this)) {
            makeToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u4e0d\u80fd\u53d1\u8d77\u547c\u53eb");
            finish();
        } else {
            packgeName = getPackageName();
            mSystemManager = new SystemManger(this);
            // Music is paused here. A full onDestroy resumes it, and so does the early exit when
            // the extra-feature flag is off.
            mSystemManager.pauseMusic(true);

            // The ACD retry counter starts at zero for each new page, so handleAcdDisconnected can
            // allow one retry per call screen.
            CallingData.zeroAcdRepeatNum();

            daoference = ConnectManager.getPreference();
            // The flag defaults to "false". The page only proceeds when the stored value does not
            // end with "false", for example "true". Otherwise music is resumed and the page
            // closes.
            if (daoference.getKeyValue(
                    DaoPreference.PrefType.KEY_FOR_SUPPORT_EXTRA_FEATURE,
                    "false").endsWith("false")) {
                mSystemManager.pauseMusic(false);
                finish();
            } else {

                // 初始化图像加载类
                initImageFetcher();

                initView();

                // 开启回声消除
                CallService.instance().enableAEC(true);

                // 回声消除时延设置
                String currentEchoTail = ConnectManager
                        .getPreference()
                        .getKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL, "-1");
                // The default "-1" means no echo tail has been stored. For a negative value the
                // dialog's default is applied and saved, so later calls use that saved value. A
                // stored value such as "120" is applied directly.
                if (!TextUtils.isEmpty(currentEchoTail)) {
                    int currentValue = Integer.parseInt(currentEchoTail);
                    if (currentValue < 0) {
                        int umengEchoTail = SetEchotailDialog
                                .getDefaultEchoTailValue(IpCallActivity.this);
                        CallService.instance().setEchoTail(umengEchoTail);
                        ConnectManager
                                .getPreference()
                                .setKeyValue(DaoPreference.PrefType.KEY_ECHO_TAIL,
                                        umengEchoTail + "");
                        logD("IpCallActivity onCreate \u56de\u58f0\u6d88\u9664\u65f6\u5ef6:"
                                + umengEchoTail);
                    } else {
                        logD("IpCallActivity onCreate \u8bbe\u7f6e\u56de\u58f0\u6d88\u9664\u65f6\u5ef6:"
                                + currentValue);
                        CallService.instance().setEchoTail(currentValue);
                    }
                }
                LogUtil.saveEventToFile(CommonConstant.UMENG_KEY_IPCALL);

                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // Without "re_entry", CallingData is reset for a new call. With it, the
                    // previous call's state is kept, so onResume can rebuild the screen through
                    // recoverData when the start time is already set.
                    boolean reentry = bundle.getBoolean("re_entry", false);
                    if (!reentry) {
                        CallingData.reset(true);
                    }
                }
                callPageInRunning = true;
                mSystemManager.disableKeyguard();

                registerSensorListener();
                logEnd("onCreate");
            }
        }
    }

    /**
     * Looks up the sensor service again each time because unregisterSensorListener sets the
     * manager to null. Calling register after unregister therefore works again.
     */
    private void registerSensorListener() {
        logBegin("registerSensorListener");
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (mSensorManager != null) {
            mProximity = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_PROXIMITY);
            accelerometer = mSensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(accelermeterListener, mProximity,
                    SensorManager.SENSOR_DELAY_NORMAL); // 注册距离传感器
            mSensorManager.registerListener(accelermeterListener, accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        logEnd("registerSensorListener");
    }

    /**
     * Called from many exit paths, such as answer, connected video, network loss, finish and
     * destroy. Setting the manager to null makes every call after the first do nothing.
     */
    private void unregisterSensorListener() {
        logBegin("unregisterSensorListener");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(accelermeterListener, mProximity);
            mSensorManager.unregisterListener(accelermeterListener,
                    accelerometer);
            mSensorManager = null;
        }
        logEnd("unregisterSensorListener");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logBegin("onNewIntent");
        // A second incoming call arriving through a new intent is rejected without touching the
        // current call. If the current call has already ended, the running-call preference is also
        // cleared.
        if (intent.getIntExtra(CALL_STATE_TYPE, -1) == CALL_IN) {
            CallService.instance().rejectCall();
            logD("onNewIntent  rejectCall");
            if (hasDisconnectedRecieved) {
                ConnectManager.getPreference().setKeyValue(
                        DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
            }
        } else {
            logD("onNewIntent  \u4e0d\u505a\u4efb\u4f55\u5904\u7406");
        }
        logEnd("onNewIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();
        logBegin("onResume");
        callPageInRunning = true;
        CallingData.setDestroyed(false);
        // The wake lock is taken on every resume. The proximity handler or a disconnect later
        // switches or releases it.
        mSystemManager.acquireWakeLock();

        // Three cases: the page is already finishing (nothing to do); the call has ended (the page
        // stays only while the verification dialog or the failure prompt is up); or the call is
        // live, and the screen is built.
        if (isFinishing()) {
            logD("ipcall activity isFinishing==true");
        } else if (hasDisconnectedRecieved) {
            // 已经挂断
            logD("ipcall activity onResume: hasDisconnectedRecieved==true");
            if (isPopUp) {
                logD("ipcall hasDisconnectedRecieved==true and isPopUp==true");
            } else if (!isDisconnectedRing) {
                logD("ipcall hasDisconnectedRecieved==true but not ring tip");
                finish();
            }

        } else {
            if (imageFetcher != null) {
                imageFetcher.setExitTasksEarly(false);
                imageFetcher
                        .setLoadingImage(R.drawable.abc_ic_menu_share_holo_light);
            }

            // A start time of 0 means this page has not set up the call yet. initData sets the
            // start time from the extras. A non-zero start time means the call is already in
            // progress and is rebuilt from CallingData.
            if (CallingData.getStarttime() == 0) {
                initData();
                // initData closes the page when the call type is not supported.
                if (isFinishing()) {
                    return;
                }
                OutCallUtil.pushNotifacation(CallingData.getCalltype(),
                        IpCallActivity.class);
                initControl();
                if (handler != null) {
                    // Posted rather than called directly, so the outgoing call starts after
                    // onResume returns. The no-answer timeout is 60 s for incoming and 120 s for
                    // outgoing; a connected or disconnected event removes it.
                    handler.sendEmptyMessage(MSG_ServiceConnected);

                    if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
                        handler.sendEmptyMessageDelayed(
                                MSG_TIMEOUT_DISCONNECT_HANGUP, 60 * 1000);
                    } else if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
                        handler.sendEmptyMessageDelayed(
                                MSG_TIMEOUT_DISCONNECT_HANGUP, 120 * 1000);
                    }
                }

                // Only incoming calls ring here. Outgoing calls get ringback later, from the
                // ringing event or the 2-second fallback.
                if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
                    ringUri = Uri.parse("android.resource://" + packgeName
                            + "/raw/puretone");
                    startRing(CallingData.CALL_STATUS_INING);
                }
            } else {

                recoverData();
                OutCallUtil.pushNotifacation(CallingData.getCalltype(),
                        IpCallActivity.class);
                initControl();
                // On recovery the duration clock restarts only for a connected call. It reads the
                // stored connect time, so the display continues from the real elapsed time.
                if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED
                        && handler != null) {
                    handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
                }
            }

            if (SpeakerUtil
                    .isHeadsetOn(IpCallActivity.this.getBaseContext())) {
                logD("isHeadsetOn");
            }

            boolean wifi = NetWorkUtil.isWifiConnected(this);
            // The warning about non-Wi-Fi data use is shown only for an incoming call.
            if (!wifi && CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
                makeToast("\u5728\u975eWifi\u73af\u5883\u4e0b\uff0c\u4f7f\u7528\u8be5\u670d\u52a1\u5c06\u4ea7\u751f\u8f83\u5927\u624b\u673a\u6d41\u91cf");
            }
            logEnd("onResume");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        logBegin("onPause");

        // Stops image loading while paused. onResume turns early exit off again, and the cache is
        // flushed so loaded thumbnails survive if the page is destroyed.
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
            imageFetcher.setExitTasksEarly(true);
            imageFetcher.flushCache();
        }
        logEnd("onPause");
    }

    /**
     * Finds views by name through ResourceUtil rather than generated ids. The speaker button
     * starts hidden; setButtonControl shows it once the call is connected.
     */
    private void initView() {
        logBegin("initView");
        callViewLayout = (FrameLayout) findViewById(ResourceUtil.getIdByName(
                IpCallActivity.this, "id", "call_view_layout"));
        acceptBtn = (Button) findViewById(ResourceUtil.getIdByName(
                getApplication(), "id", "mid_btn"));
        refuseBtn = (Button) findViewById(ResourceUtil.getIdByName(
                getApplication(), "id", "right_btn"));
        speakerbtn = (Button) findViewById(ResourceUtil.getIdByName(
                getApplication(), "id", "speaker_btn"));
        speakerbtn.setVisibility(View.GONE);

        // 回声延迟设置按钮
        echoTailSetBtn = (Button) findViewById(ResourceUtil.getIdByName(
                getApplication(), "id", "echo_tail_set_btn"));
        silentImg = (ImageView) findViewById(ResourceUtil.getIdByName(
                getApplication(), "id", "silent_img"));

        logEnd("initView");
    }

    /**
     * 处理启动Intent传递的数据
     */
    private void initData() {
        logBegin("initData");
        Intent startIntent = getIntent();
        Bundle bundle = startIntent.getExtras();
        if (bundle != null) {
            CallingData.setStarttime(System.currentTimeMillis());
            isDialCustomer = bundle.getBoolean("isDialCustomer", false);
            CallingData.setCustomerservice(isDialCustomer);
            String acdNumber = bundle.getString("acdNumbers");
            // A non-empty "acdNumbers" extra turns on ACD mode. correctNames and the view builders
            // then show the ACD number, and disconnects may retry through handleAcdDisconnected.
            if (!TextUtils.isEmpty(acdNumber)) {
                CallingData.setAcdNumber(acdNumber);
                CallingData.setAcdService(true);
            } else {
                CallingData.setAcdService(false);
            }
            int callActionType = bundle.getInt(CALL_STATE_TYPE);
            CallingData.setStatus(callActionType);
            // Call type falls back from video to voice. A missing extra gives 102. If video is
            // unsupported it becomes 101; if voice is then also unsupported, the page shows a
            // toast, resets CallingData and closes. Other values leave the call type in
            // CallingData unchanged.
            int callingType = bundle.getInt(EXTERNAL_CALL_TYPE,
                    102);
            if (callingType == 102) {
                if (IpFeatureHelp.isSupportVideoCall()) {
                    CallingData.setCalltype(102);
                } else {
                    callingType = 101;
                }
            }
            if (callingType == 101) {
                if (IpFeatureHelp.isSupportIPCall()) {
                    CallingData.setCalltype(101);
                } else {
                    makeToast("\u5ba2\u6237\u7aef\u4e0d\u652f\u6301\u8bed\u97f3\u547c\u53eb\uff0c\u5efa\u7acb\u547c\u53eb\u5931\u8d25");
                    CallingData.reset(true);
                    unregisterSensorListener();
                    activeFinishSelf();
                    return;
                }
            }
            // 获取号码和昵称
            correctNames(bundle);
            logEnd("initData");
        }
    }

    /**
     * Works out the display name, dialed number and photo URL. Customer-service dialing takes the
     * first number of "customerNumbers" and a fixed resource name. Otherwise the number and
     * nickname come from the extras.
     */
    private void correctNames(Bundle bundle) {
        logBegin("correctNames");
        if (isDialCustomer) {
            // 针对客服的处理
            List<String> customerNumbers = bundle
                    .getStringArrayList("customerNumbers");
            // Index 0 starts the walk through the list. handleCustomerDisconnected moves to the
            // next number after each failed attempt.
            CallingData.setServiceNumbers(customerNumbers);
            CallingData.setIndex(0);
            String phoneNumber = CallingData.getCurServiceNumber();
            CallingData.setNumber(phoneNumber);
            name = getString(ResourceUtil.getIdByName(getApplication(),
                    "string", "butelconnect_custom_service_phones"));
            CallingData.setDstNickName(name);
            imgUrl = null;
        } else {
            String phoneNumber = bundle.getString(EXTERNAL_CALL_NUMBER);
            CallingData.setNumber(phoneNumber);
            String nickName = bundle.getString(EXTERNAL_CALL_NICKNAME);
            CallingData.setDstNickName(nickName);
            if (!TextUtils.isEmpty(phoneNumber)) {
                String serviceNumber = ConnectManager
                        .getPreference()
                        .getKeyValue(DaoPreference.PrefType.CUSTOM_SERVICE_PHONE,
                                "");
                // The stored service-phone string is matched by substring. A stored value of
                // "4001,4002" and a dialed "4002" marks the call as customer service and shows the
                // service name with no photo.
                if (!TextUtils.isEmpty(serviceNumber)
                        && serviceNumber.contains(phoneNumber)) {
                    // 对方号码与客服电话一致，默认认为拨打的是服务热线
                    List<String> listServiceNumber = new ArrayList<String>();
                    listServiceNumber.add(phoneNumber);
                    CallingData.setServiceNumbers(listServiceNumber);
                    CallingData.setIndex(0);
                    CallingData.setNumber(phoneNumber);
                    name = getString(ResourceUtil.getIdByName(
                            getApplication(), "string",
                            "butelconnect_custom_service_phones"));
                    imgUrl = null;
                    CallingData.setCustomerservice(true);
                }
            }
        }
        // If no name was chosen, the destination nickname is used; it may also be empty, in which
        // case the name line is hidden. In ACD mode the ACD number always replaces the name.
        if (TextUtils.isEmpty(name)) {
            name = CallingData.getDstNickName();
        }
        // A null photo URL is stored as an empty string so that recoverData and the view builders
        // can test it with TextUtils.isEmpty.
        CallingData.setImageUrl(imgUrl == null ? "" : imgUrl);

        if (CallingData.isAcdService()) {
            name = CallingData.getAcdNumber();
        }
        logEnd("correctNames");
    }

    /**
     * Rebuilds name and photo URL on re-entry from what correctNames saved in CallingData, using
     * the same customer-service and ACD rules. The call itself is not touched.
     */
    private void recoverData() {
        logBegin("recoverData");

        if (CallingData.isCustomerservice()) {
            name = getString(ResourceUtil.getIdByName(getApplication(),
                    "string", "butelconnect_custom_service_phones"));
            imgUrl = null;
        } else {
            name = CallingData.getDstNickName();
            imgUrl = CallingData.getImageUrl();

            if (CallingData.isAcdService()) {
                name = CallingData.getAcdNumber();
            }
        }
        logEnd("recoverData");
    }

    /**
     * Builds the view for the current status, then attaches the click handlers. They read the
     * status from CallingData on every tap, so the same buttons work after the status changes
     * without being attached again.
     */
    private void initControl() {
        logBegin("initControl");
        setView();
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept button has two roles. While the call is incoming it answers; once
                // connected it toggles mute. For a video answer the sensors are released because
                // the connected view is another activity. If answering throws, the label goes back
                // to its previous text.
                if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) // 来电
                {
                    logD("\u70b9\u51fb\u63a5\u542c");
                    if (CallingData.getCalltype() == 102) {
                        LogUtil.saveEventToFile(
                                CommonConstant.UMENG_KEY_Answer);
                        unregisterSensorListener();
                    }
                    acceptBtn.setText("\u63a5\u901a\u4e2d");
                    if (!answerCall()) {
                        acceptBtn.setText("\u63a5\u901a");
                    }

                } else if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) // 通话中
                {
                    logD("\u70b9\u51fb\u9759\u97f3");
                    makeMute(acceptBtn);
                }
            }
        });

        refuseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ConnectManager.getPreference().setKeyValue(
                        DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
                logD("refuseBtn onClick ");
                // Disabled at once to block a double tap while the hang-up is in progress. The
                // connected, make-call-end and disconnect-prompt paths enable it again.
                refuseBtn.setClickable(false);
                // While a failure prompt plays, the button only stops the prompt and closes the
                // page, because the call is already over.
                if (isDisconnectedRing) {
                    stopRing();
                    activeFinishSelf();
                    CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                } else {
                    logD("-refuseBtn-\u6302\u673a\u4e2d");
                    refuseBtn.setText("\u6302\u673a\u4e2d");
                    handupCall(false);
                    logD(" \u6302\u65ad\u7535\u8bdd  in ipcall activity");
                }
            }
        });

        // During an outgoing call, hanging up stays blocked until handleMakeCallEnd reports that
        // the call request has finished.
        if ((CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) && !makeCallend) {
            refuseBtn.setClickable(false);
        }
        speakerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = speakerbtn.getText().toString();
                logD("\u70b9\u51fb" + text);
                // The button's label stands for its state. The "open" label turns the speaker on
                // in normal audio mode, and the "close" label returns to in-communication mode
                // with the speaker off. The label changes only if SpeakerUtil confirms the new
                // state; otherwise a failure toast appears.
                if (text.equals(getResources()
                        .getString(
                                ResourceUtil.getIdByName(getApplication(),
                                        "string",
                                        "butelconnect_ipcall_open_speaker")))) {
                    CallAudioPlayer.getInstance().setAudioMode(
                            AudioManager.MODE_NORMAL);
                    SpeakerUtil.setSpeakerOnOrOff(
                            IpCallActivity.this.getBaseContext(), true);
                    if (SpeakerUtil
                            .isSpeakerOpened(IpCallActivity.this
                                    .getBaseContext()))
                        speakerbtn
                                .setText(ResourceUtil.getIdByName(
                                        getApplication(), "string",
                                        "butelconnect_ipcall_close_speaker"));
                    else
                        makeToast(getString(ResourceUtil.getIdByName(
                                getApplication(), "string",
                                "butelconnect_open_speaker_fail")));
                } else if (text.equals(getResources()
                        .getString(
                                ResourceUtil.getIdByName(getApplication(),
                                        "string",
                                        "butelconnect_ipcall_close_speaker")))) {
                    CallAudioPlayer
                            .getInstance()
                            .setAudioMode(
                                    CommonConstant.AUDIO_MODE_IN_COMMUNICATION);
                    SpeakerUtil.setSpeakerOnOrOff(
                            IpCallActivity.this.getBaseContext(), false);
                    if (!SpeakerUtil
                            .isSpeakerOpened(IpCallActivity.this
                                    .getBaseContext()))
                        speakerbtn
                                .setText(ResourceUtil.getIdByName(
                                        getApplication(), "string",
                                        "butelconnect_ipcall_open_speaker"));
                    else
                        makeToast(getString(ResourceUtil.getIdByName(
                                getApplication(), "string",
                                "butelconnect_close_speaker_fail")));
                }
            }
        });

        // 回声延迟设置按钮
        echoTailSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on first use and reused later. It gets this page's
                // handler, so its result comes back as ECHO_SUBMIT_RESULT. The connected handler
                // hides the button and drops the dialog.
                if (echoTailSetAd == null) {
                    logD("\u70b9\u51fb\u56de\u97f3\u5ef6\u8fdf\u6d88\u9664\u6309\u94ae\uff0c\u5bf9\u8bdd\u6846\u4e3a\u7a7a");
                    echoTailSetAd = new SetEchotailDialog(IpCallActivity.this,
                            handler);
                    echoTailSetAd.show();
                } else {
                    logD("\u70b9\u51fb\u56de\u97f3\u5ef6\u8fdf\u6d88\u9664\u6309\u94ae\uff0c\u5bf9\u8bdd\u6846\u4e0d\u4e3a\u7a7a");
                    echoTailSetAd.show();
                }
            }
        });

        silentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logD("\u70b9\u51fb\u9759\u94c3");
                // The silent state is kept in CallingData, not in this page, so setButtonControl
                // shows the right icon after re-entry. Turning silence off restarts the incoming
                // ring with the current ringUri.
                if (CallingData.isSilent()) {
                    startRing(CallingData.CALL_STATUS_INING);
                    silentImg.setImageResource(ResourceUtil.getIdByName(
                            IpCallActivity.this.getApplication(), "drawable",
                            "butelconnect_silent_normal"));
                    CallingData.setSilent(false);

                } else {
                    stopRing();
                    silentImg.setImageResource(ResourceUtil.getIdByName(
                            IpCallActivity.this.getApplication(), "drawable",
                            "butelconnect_silent_press"));
                    CallingData.setSilent(true);
                }
            }

        });
        logEnd("initControl");
    }

    /**
     * Toggles ring silence by comparing the given button's label with a fixed string. It keeps the
     * silent icon and CallingData's flag in step, and stops the ring only in the branch that turns
     * silence on.
     */
    private void muteRing(Button btn) {
        if (btn.getText().toString().equals("\u53d6\u6d88\u9759\u94c3")) {
            btn.setText(ResourceUtil.getIdByName(getApplication(), "string",
                    "butelconnect_ipcall_mute_audio"));
            silentImg.setImageResource(ResourceUtil.getIdByName(
                    getApplication(), "drawable", "butelconnect_silent_normal"));
            CallingData.setSilent(false);
        } else {
            stopRing();
            btn.setText(ResourceUtil.getIdByName(getApplication(), "string",
                    "butelconnect_ipcall_cancel_mute_audio"));
            silentImg.setImageResource(ResourceUtil.getIdByName(
                    getApplication(), "drawable", "butelconnect_silent_press"));
            CallingData.setSilent(true);
        }
    }

    /**
     * 播放结束listener
     */
    private void setCompletionListener() {
        logBegin("setCompletionListener");
        CallAudioPlayer.getInstance().setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        logD("completionListener onCompletion");
                        activeFinishSelf();
                        isDisconnectedRing = false;
                        CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                        callPageInRunning = false;
                    }
                });
        logEnd("setCompletionListener");
    }

    /**
     * Also clears isDisconnectedRing, so once the tone is stopped by any path, the refuse button
     * goes back to hanging up.
     */
    private void stopRing() {
        logBegin("stopRing");
        CallAudioPlayer.getInstance().stopPlay();
        isDisconnectedRing = false;
        logEnd("stopRing");
    }

    /**
     * Does nothing when ringUri is null; the disconnect handler clears it before choosing a
     * prompt. The incoming status uses the ring path, except on one device model that uses
     * startPlay like the other statuses, with the current call type.
     */
    private void startRing(int status) {
        logBegin("startRing");
        if (ringUri != null) {
            logD("ringUri=" + ringUri);
            if (status == CallingData.CALL_STATUS_INING) {
                if (Build.MODEL.equals("ZTE U930HD")) {
                    CallAudioPlayer.getInstance().startPlay(ringUri,
                            CallingData.getCalltype());
                } else {
                    CallAudioPlayer.getInstance().startRing(ringUri);
                }
            } else {
                CallAudioPlayer.getInstance().startPlay(ringUri,
                        CallingData.getCalltype());
            }
        }
        logEnd("startRing");
    }

    /**
     * 接听电话
     */
    private boolean answerCall() {
        boolean success = true;
        try {
            logD("answerCall in ipcall activity,\u5e76\u53d1\u9001 20\u79d2\u8fde\u63a5\u8d85\u65f6\u6d88\u606f");
            if (handler != null) {
                handler.sendEmptyMessageDelayed(MSG_AUTO_DISCONNECT,
                        20 * 1000);
            }
            // 接听视频
            if (CallingData.getCalltype() == 102) {
                // 视频接听'滴'声检测
                SipService.instance().diCalibrationBeforeAudioStart(1);
            }
            openWaitDialog(0);
            CallService.instance().answerCall();
        } catch (RuntimeException e) {
            logE("answerCall\u5f02\u5e38:", e);
            makeToast("\u63a5\u542c\u7535\u8bdd\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            closeWaitDialog();
            success = false;
        } catch (Exception e) {
            logE("answerCall\u5f02\u5e38:", e);
            closeWaitDialog();
            makeToast("\u63a5\u542c\u7535\u8bdd\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            success = false;
        }
        return success;
    }

    /**
     * Decides the direction from the button label: the "cancel" label unmutes, any other mutes. If
     * CallService throws, the label is left unchanged and false is returned, so the label still
     * matches the real mute state.
     */
    private boolean makeMute(Button btn) {
        boolean success = false;
        if (btn.getText().toString().equals("\u53d6\u6d88\u9759\u97f3")) {
            try {
                CallService.instance().makeMute(false);
            } catch (RuntimeException e) {
                logE("makeMute\u5f02\u5e38:", e);
                makeToast("\u53d6\u6d88\u9759\u97f3\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return success;
            } catch (Exception e) {
                logE("makeMute\u5f02\u5e38:", e);
                makeToast("\u53d6\u6d88\u9759\u97f3\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return success;
            }
            btn.setText(com.evdenex.android.app.activity.R.color.color_black);
            btn.setText(ResourceUtil.getIdByName(getApplication(), "string",
                    "butelconnect_ipcall_mute_voice"));
        } else {
            try {
                CallService.instance().makeMute(true);
            } catch (RuntimeException e) {
                logE("makeMute\u5f02\u5e38:", e);
                makeToast("\u9759\u97f3\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return success;
            } catch (Exception e) {
                logE("makeMute\u5f02\u5e38:", e);
                makeToast("\u9759\u97f3\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                return success;
            }
            btn.setText(ResourceUtil.getIdByName(getApplication(), "string",
                    "butelconnect_ipcall_cancel_mute_voice"));
        }
        return true;
    }

    /**
     * 挂断电话
     */
    private boolean handupCall(boolean timeout) {

        logD("----handupCall-----");
        if (!CallingData.isDestroyed()) {
            openWaitDialog(1);
        }

        logD("handupCall in ipcall activity,\u5e76\u53d1\u9001 10\u79d2\u65ad\u5f00\u8d85\u65f6\u6d88\u606f");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_AUTO_DISCONNECT_HANGUP,
                    AUTO_DISCONNECT_DELAYTIME);
        }

        boolean isSuccess = true;
        try {
            if (!timeout) {
                CallService.instance().hangupCall();
                b_activedEndCall = true;
            } else {
                CallService.instance().hangupCall2();
                if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
                    b_activedEndCall = true;
                }

            }
            // The running-call preference is cleared only when the hang-up call did not throw.
            ConnectManager.getPreference().setKeyValue(
                    DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");

        } catch (RuntimeException e) {
            logE("hangupCall\u5f02\u5e38:", e);
            isSuccess = false;
        } catch (Exception e) {
            logE("hangupCall\u5f02\u5e38:", e);
            isSuccess = false;
        }
        b_active_finish = true;
        return isSuccess;
    }

    /**
     * The image cache uses 15% of app memory. Thumbnails are sized from the photo dimension
     * resource, and the same size is passed to every loadHttpImage call.
     */
    private void initImageFetcher() {
        final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
                ConnectManager.getContext(), CommonConstant.IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(ConnectManager.getContext(), 0.15f);
        mImageThumbSize = getResources().getDimensionPixelSize(
                ResourceUtil.getIdByName(getApplication(), "dimen",
                        "butelconnect_linkman_detail_photo_size"));
        imageFetcher = new ImageFetcher(ConnectManager.getContext(),
                mImageThumbSize);
        imageFetcher.addImageCache(new ImageCache(cacheParams));
    }

    /**
     * Picks the layout from the status. Any other status, such as idle, leaves the current layout
     * in place.
     */
    private void setView() {
        if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
            addCallOutView();
        } else if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {// 被叫
            addCallInview();
        } else if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) {
            addConnectedView();
        }
    }

    /**
     * Also sets the call-log type to incoming, which the disconnect handler turns into a missed
     * call if the call never connected. In ACD mode the name line shows the destination nickname
     * and the number line shows the ACD number kept in name. For customer service the number line
     * is hidden.
     */
    private void addCallInview() {
        logBegin("addCallInview");
        CallingData.setType(CallingData.CALLLOG_TYPE_IN);
        CallingData.setStatus(CallingData.CALL_STATUS_INING);
        callViewLayout.removeAllViews();
        View view = LayoutInflater.from(IpCallActivity.this).inflate(
                ResourceUtil.getIdByName(getApplication(), "layout",
                        "butelconnect_call_in"), null);
        TextView ipCallName = (TextView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_display_name"));
        TextView ipCallNumber = (TextView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_number"));
        TextView ipCallinfo = (TextView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_info_hint"));

        RoundCornerImageView imgView = (RoundCornerImageView) view
                .findViewById(ResourceUtil.getIdByName(getApplication(), "id",
                        "ipcall_photo"));
        imgView.setRound(getResources().getDimensionPixelSize(
                ResourceUtil.getIdByName(getApplication(), "dimen",
                        "butelconnect_setting_icon_half")));
        if (!TextUtils.isEmpty(name)) {
            if (CallingData.isAcdService()) {
                ipCallName.setText(CallingData.getDstNickName());
            } else {
                ipCallName.setText(name);
            }

        } else {
            ipCallName.setVisibility(View.GONE);
        }
        if (!CallingData.isCustomerservice()) {
            if (CallingData.isAcdService()) {
                ipCallNumber.setText(name);
            } else {
                ipCallNumber.setText(CallingData.getNumber());
            }
        } else {
            ipCallNumber.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            imageFetcher.loadHttpImage(imgView, imgUrl, mImageThumbSize,
                    mImageThumbSize, null);
        }
        if (CallingData.getCalltype() == 102) {
            ipCallinfo.setText("\u89c6\u9891\u547c\u53eb\u6765\u81ea");
        } else {
            ipCallinfo.setText("\u8bed\u97f3\u547c\u53eb\u6765\u81ea");
        }
        callViewLayout.addView(view);
        setButtonControl();
        logEnd("addCallInview");
    }

    private void addCallOutView() {
        logBegin("addCallOutView");
        // Time since the call started. A new call, at up to 2000 ms, gets the 2-second fallback
        // ringback. A page re-entered 5000 ms into dialing skips it, since ringback has already
        // had its chance.
        int intervalTime = (int) (System.currentTimeMillis() - CallingData.getStarttime());
        int delayTime = 2 * 1000;
        logD("addCallOutView intervalTime=" + intervalTime);

        if (handler != null) {
            if (intervalTime <= delayTime) {
                logD("addCallOutView send MSG_CALL_2S_PLAYRING");
                handler.sendEmptyMessageDelayed(MSG_CALL_2S_PLAYRING, delayTime);
            }

        }
        CallingData.setType(CallingData.CALLLOG_TYPE_OUT);
        CallingData.setStatus(CallingData.CALL_STATUS_OUTING);
        callViewLayout.removeAllViews();
        View view = LayoutInflater.from(this).inflate(
                ResourceUtil.getIdByName(getApplication(), "layout",
                        "butelconnect_call_out_view"), null);
        TextView ipCallName = (TextView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_display_name"));
        TextView ipCallNumber = (TextView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_number"));
        TextView ipCallinfo = (TextView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_info_hint"));
        ImageView imgView = (ImageView) view.findViewById(ResourceUtil
                .getIdByName(getApplication(), "id", "ipcall_photo"));
        ipCallinfo.setText(ResourceUtil.getIdByName(getApplication(), "string",
                "butelconnect_ipcall_calling"));
        if (!TextUtils.isEmpty(name)) {
            if (CallingData.isAcdService()) {
                ipCallName.setText(CallingData.getDstNickName());
            } else {
                ipCallName.setText(name);
            }
        } else {
            ipCallName.setVisibility(View.GONE);
        }
        if (!CallingData.isCustomerservice()) {
            if (CallingData.isAcdService()) {
                ipCallNumber.setText(name);
            } else {
                ipCallNumber.setText(CallingData.getNumber());
            }
        } else {
            ipCallNumber.setVisibility(View.GONE);
        }
        // The photo slot shows a bundled raw image. Out-of-memory errors and other exceptions
        // while loading it are logged so they cannot stop the call screen.
        imgView.setVisibility(View.VISIBLE);
        try {
            imgView.setImageResource(ResourceUtil.getIdByName(getApplication(),
                    "raw", "butelconnect_call_in_adv"));
        } catch (OutOfMemoryError e) {
            logE("addCallOutView adv\u5e7f\u544a\u56fe\u663e\u793a", e);
        } catch (Exception e) {
            logE("addCallOutView adv\u5e7f\u544a\u56fe\u663e\u793a", e);
        }
        callViewLayout.addView(view, LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        setButtonControl();
        // Re-disabled after the buttons are set up, because the refuse button stays locked until
        // handleMakeCallEnd.
        if (refuseBtn != null) {
            refuseBtn.setClickable(false);
        }
        if (CallingData.getCalltype() == 102) {
            LogUtil.saveEventToFile(CommonConstant.UMENG_KEY_Call);
        }
        logEnd("addCallOutView");
    }

    /**
     * A video call is handed to IpVedioConnectedActivity: the voice notification is replaced by a
     * video one and this page closes. A voice call gets the connected layout with a "00:00" timer
     * that the MSG_DURATION loop then updates.
     */
    private void addConnectedView() {
        logBegin("addConnectedView");
        CallingData.setStatus(CallingData.CALL_STATUS_CONNECTED); // 通话中状态
        callViewLayout.removeAllViews();
        if (CallingData.getCalltype() == 102) {
            ConnectManager
                    .cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
            Intent intent = new Intent(IpCallActivity.this.getBaseContext(),
                    IpVedioConnectedActivity.class);
            startActivity(intent);
            logD("addConnectedView entry IpVedioConnectedActivity");
            OutCallUtil.pushNotifacation(102,
                    IpVedioConnectedActivity.class);
            activeFinishSelf();
        } else {
            View view = LayoutInflater.from(IpCallActivity.this).inflate(
                    ResourceUtil.getIdByName(getApplication(), "layout",
                            "butelconnect_call_connected"), null);
            TextView ipCallName = (TextView) view.findViewById(ResourceUtil
                    .getIdByName(getApplication(), "id", "ipcall_name"));
            TextView ipCallNumber = (TextView) view.findViewById(ResourceUtil
                    .getIdByName(getApplication(), "id", "ipcall_number"));
            mCallTime = (TextView) view.findViewById(ResourceUtil
                    .getIdByName(getApplication(), "id", "video_call_time"));
            RoundCornerImageView imgView = (RoundCornerImageView) view
                    .findViewById(ResourceUtil.getIdByName(getApplication(),
                            "id", "ipcall_photo"));
            imgView.setRound(getResources().getDimensionPixelSize(
                    ResourceUtil.getIdByName(getApplication(), "dimen",
                            "butelconnect_setting_icon_half")));

            mCallTime.setText("00:00");
            callViewLayout.addView(view, LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            if (CallingData.getCalltype() == 101) {

                imgView.setVisibility(View.VISIBLE);
                ipCallName.setText(name);
                if (!TextUtils.isEmpty(name)) {
                    if (CallingData.isAcdService()) {
                        ipCallName.setText(CallingData.getDstNickName());
                    } else {
                        ipCallName.setText(name);
                    }

                } else {
                    ipCallName.setVisibility(View.GONE);
                }
                if (!CallingData.isCustomerservice()) {
                    if (CallingData.isAcdService()) {
                        ipCallNumber.setText(name);
                    } else {
                        ipCallNumber.setText(CallingData.getNumber());
                    }
                } else {
                    ipCallNumber.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(imgUrl)) {
                    imageFetcher.loadHttpImage(imgView, imgUrl, mImageThumbSize,
                            mImageThumbSize, null);
                }
            }
            setButtonControl();
            logEnd("addConnectedView");
        }
    }

    /**
     * Runs from the posted MSG_ServiceConnected. Only an outgoing call needs action here; an
     * incoming call waits for the user to answer.
     */
    private void actionForServiceConnected() {
        if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
            makeCallThread();
        }
    }

    /**
     * Marks a call as running before dialing. The number is read from CallingData when the thread
     * runs, so the retry paths set the next number first and then call this. Exceptions on the
     * thread are only logged; no status changes.
     */
    private void makeCallThread() {
        ConnectManager.getPreference().setKeyValue(
                DaoPreference.PrefType.PHONE_CALL_RUNNING, "true");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    logD("makeCallThread\uff0c\u5f00\u59cb\u5916\u547c:phoneNumber="
                            + CallingData.getNumber());
                    // 视频呼叫'滴'声检测
                    if (CallingData.getCalltype() == 102) {
                        logD("makeCallThread\uff0c\u89c6\u9891\u547c\u53eb----\u2018\u6ef4\u2019\u58f0\u68c0\u6d4b\u8bbe\u7f6e");
                        SipService.instance().diCalibrationBeforeAudioStart(1);
                    }
                    // 表明当前的呼叫者的昵称
                    CallService.instance().setCallerNickNime(
                            daoference.getKeyValue(
                                    DaoPreference.PrefType.KEY_ORI_NICKNAME, ""));
                    CallService.instance().makeCall(CallingData.getNumber(),
                            CallingData.getCalltype());
                } catch (RuntimeException e) {
                    logE("makeCall\u5f02\u5e38:", e);
                } catch (Exception e) {
                    logE("makeCall\u5f02\u5e38:", e);
                }
            }
        }).start();
    }

    /**
     * Sets labels and visibility for each status. When connected, the accept button becomes the
     * mute toggle labeled from CallService.isMute(), the current volume is saved, and the speaker
     * button appears, showing "close" if the speaker is already on.
     */
    private void setButtonControl() {
        if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
            refuseBtn.setText(getString(ResourceUtil.getIdByName(
                    getApplication(), "string", "butelconnect_ipcall_huangup")));

            acceptBtn.setVisibility(View.GONE);
            refuseBtn.setVisibility(View.VISIBLE);
            silentImg.setVisibility(View.GONE);

        } else if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
            if (!CallingData.isSilent())
                silentImg.setImageResource(ResourceUtil.getIdByName(
                        getApplication(), "drawable",
                        "butelconnect_silent_normal"));
            else
                silentImg.setImageResource(ResourceUtil.getIdByName(
                        getApplication(), "drawable",
                        "butelconnect_silent_press"));

            refuseBtn.setText(getString(ResourceUtil.getIdByName(
                    getApplication(), "string", "butelconnect_ipcall_refuse")));
            acceptBtn.setText(getString(ResourceUtil.getIdByName(
                    getApplication(), "string", "butelconnect_ipcall_receive")));

            acceptBtn.setVisibility(View.VISIBLE);
            refuseBtn.setVisibility(View.VISIBLE);
            silentImg.setVisibility(View.VISIBLE);
        } else if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) {
            if (CallService.isMute()) {
                acceptBtn.setText(getString(ResourceUtil.getIdByName(
                        getApplication(), "string",
                        "butelconnect_ipcall_cancel_mute_voice")));
            } else {
                acceptBtn.setText(getString(ResourceUtil.getIdByName(
                        getApplication(), "string",
                        "butelconnect_ipcall_mute_voice")));
            }
            refuseBtn.setText(getString(ResourceUtil.getIdByName(
                    getApplication(), "string", "butelconnect_ipcall_huangup")));

            acceptBtn.setVisibility(View.VISIBLE);
            refuseBtn.setVisibility(View.VISIBLE);
            silentImg.setVisibility(View.GONE);
            SpeakerUtil.getAndSaveCurrVolume(IpCallActivity.this
                    .getBaseContext());
            speakerbtn.setVisibility(View.VISIBLE);
            if (SpeakerUtil.isSpeakerOpened(IpCallActivity.this.getBaseContext()))
                speakerbtn.setText(ResourceUtil
                        .getIdByName(getApplication(), "string",
                                "butelconnect_ipcall_close_speaker"));
        }
    }

    /**
     * Only one call is allowed at a time: any new incoming call is rejected. If this page's call
     * has already ended, the running-call flag is cleared too.
     */
    @Override
    public void handleSipEventNewCall(Intent intent) {
        logD("handleSipEventNewCall in ipcall activity \u76f4\u63a5\u62d2\u63a5");
        CallService.instance().rejectCall();
        if (hasDisconnectedRecieved) {
            ConnectManager.getPreference().setKeyValue(
                    DaoPreference.PrefType.PHONE_CALL_RUNNING, "false");
        }
    }

    @Override
    public void handleSipEventInprogress(Intent intent) {
        logD("handleSipEventInprogress in ipcall activity");
    }

    @Override
    public void handleSipEventRinging(Intent intent) {
        // Ringing cancels the connect timeout and the 2-second fallback. isRingback works as a
        // toggle: if false, ringback starts and it becomes true; if true, it is only reset to
        // false. After an ACD retry it is cleared first, so the new call always starts ringback.
        logD("handleSipEventRinging in ipcall activity");
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_DISCONNECT); // 对方已振铃，取消连接超时消息
            handler.removeMessages(MSG_CALL_2S_PLAYRING);
        }
        if (isAcdAgain) {
            isRingback = false;
            isAcdAgain = false;
        }
        if (!isRingback) {
            logD("handleSipEventRinging  play ringback");
            isRingback = true;
            ringUri = Uri.parse("android.resource://" + packgeName
                    + "/raw/ringback");
            startRing(CallingData.CALL_STATUS_OUTING);
        } else {
            logD("handleSipEventRinging ringback already ring");
            isRingback = false;
        }
    }

    @Override
    public void handleSipEventConnected(Intent intent) {
        logD("handleSipEventConnected in ipcall activity");
        // A connected call cancels all pending connect and no-answer timeouts and allows hanging
        // up.
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_DISCONNECT); // 连接成功了，取消连接失败消息
            handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
            handler.removeMessages(MSG_CALL_2S_PLAYRING);
        }
        if (refuseBtn != null) {
            refuseBtn.setClickable(true);
        }

        closeWaitDialog();
        int type = 0;
        if (intent != null) {
            // The reason extra carries the media type. 0 means voice; a missing extra gives 101,
            // which counts as video; a null intent leaves 0, which counts as voice. A call
            // requested as video that connects as voice gets a toast and a voice notification.
            type = intent.getExtras().getInt("sip.event.args.reason", 101);
        }

        logD("handleSipEventConnected type = " + type);

        if (type == 0) {
            logD("\u97f3\u9891\u901a\u8bdd");
            // 原来是视频，但连接成功的是语音，提示
            if (102 == CallingData.getCalltype()) {
                makeToast("\u7f51\u7edc\u60c5\u51b5\u5dee\uff0c\u5df2\u81ea\u52a8\u8f6c\u4e3a\u8bed\u97f3\u901a\u8bdd");
                OutCallUtil.pushNotifacation(101,
                        IpCallActivity.class);
            }
            CallingData.setCalltype(101);

        } else {
            logD("\u89c6\u9891\u901a\u8bdd");
            CallingData.setCalltype(102);
            // A video call no longer needs the proximity and rotation handling or this page's wake
            // locks and keyguard change, because IpVedioConnectedActivity takes over.
            unregisterSensorListener();
            if (mSystemManager != null) {
                mSystemManager.releaseScreenOffWakeLock();
                mSystemManager.releaseWakeLock();
                mSystemManager.reenableKeyguard();
            }
        }

        CallingData.setVideoformat(type);
        // The connect time is stored before the duration clock starts, so the first tick shows
        // about one second and re-entered pages compute the same elapsed time.
        CallingData.setConnectedtime(System.currentTimeMillis());

        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_DURATION, 1000);
        }

        stopRing();
        addConnectedView();

        // The echo-tail setting cannot be changed during a call, so the button is hidden and an
        // open dialog is dismissed.
        echoTailSetBtn.setVisibility(View.GONE); // 通话过程中不能设置

        if (echoTailSetAd != null && echoTailSetAd.isShowing()) {
            echoTailSetAd.dismiss();
            echoTailSetAd = null;
        }

    }

    /**
     * Handles a disconnect in a fixed order. An outgoing call ended by the other side first tries
     * the next customer-service number and then an ACD retry; either one returns early and keeps
     * the page. Otherwise timers are cancelled, the call is recorded, and the reason chooses
     * between closing at once, the verification dialog, or a failure prompt.
     */
    @Override
    public void handleSipEventDisconnected(Intent intent) {
        logD("handleSipEventDisconnected in ipcall activity");

        int reason;
        reason = intent.getIntExtra("sip.event.args.reason", -1);
        CallingData.setDisconnectReason(reason);
        logD("handleSipEventDisconnected reason=" + reason);

        if (!b_activedEndCall && CallingData.getStatus() == CallingData.CALL_STATUS_OUTING
                && handleCustomerDisconnected()) {
            // 客服拨打 并且有待拨的号码，继续拨打
            return;
        }

        if (!b_activedEndCall && CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
            if (handleAcdDisconnected(reason)) {
                // ACD 重新呼叫坐席
                return;
            }
            // No ACD retry happened, so the counter is reset for any later call on this page.
            CallingData.zeroAcdRepeatNum();
            LogUtil.d("ACd\u91cd\u8bd5\u5b8c\u6210");
        }

        // Past this point the call is really over. Every pending timer is removed so none can fire
        // against a finished call, and the wake lock is taken again so the screen stays on for the
        // prompt.
        hasDisconnectedRecieved = true;
        if (handler != null) {
            handler.removeMessages(MSG_DURATION);
            handler.removeMessages(MSG_AUTO_DISCONNECT);
            handler.removeMessages(MSG_AUTO_DISCONNECT_HANGUP);
            handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
            handler.removeMessages(MSG_CALL_2S_PLAYRING);
        }
        if (mSystemManager != null) {
            mSystemManager.releaseScreenOffWakeLock();
            mSystemManager.releaseWakeLock();
            mSystemManager.acquireWakeLock();
        }
        if (refuseBtn != null) {
            refuseBtn.setClickable(false);
        }

        logD("handleSipEventDisconnected cancel tongzhilan");
        ConnectManager
                .cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);

        CallingData.setEndtime(System.currentTimeMillis());
        // An incoming call that never connected still has a connect time of 0, so it is logged as
        // missed rather than incoming.
        if (CallingData.getType() == CallingData.CALLLOG_TYPE_IN) {// 来电未接通时记为未接来电
            if (0 == CallingData.getConnectedtime()) {
                CallingData.setType(CallingData.CALLLOG_TYPE_MISSED);
            }
        }
        ConnectManager
                .cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
        closeWaitDialog();
        SpeakerUtil.setSpeakerOnOrOff(IpCallActivity.this.getBaseContext(),
                false);
        stopRing();
        // The tone is cleared before choosing a prompt, so only the reason branches below can set
        // one. Branches that set none end with the page closing at once.
        ringUri = null;
        try {
            OutCallUtil.insertCallRecord(false);
        } catch (Exception e) {
            LogUtil.e("\u63d2\u5165\u901a\u8bdd\u8bb0\u5f55", e);
        }
        if (b_activedEndCall) {
            activeFinishSelf();
            CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
            callPageInRunning = false;
        } else {
            // Reason 4820 closes the page with no prompt.
            if (reason == 4820) {
                activeFinishSelf();
                CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                callPageInRunning = false;
                return;
            }

            // Reason 4865 keeps the page open with the verification dialog instead of a tone.
            // isPopUp stops onResume from closing it.
            if (reason == 4865) {
                privateAlertDialog();
                CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                callPageInRunning = false;
                return;
            }

            // Each of these reason groups picks its own prompt, but only when the call was not
            // incoming; an incoming call falls through with no tone and simply closes.
            if (reason == 4860 || reason == 4866) {
                if (CallingData.getStatus() != CallingData.CALL_STATUS_INING) {
                    ringUri = Uri.parse("android.resource://"
                            + packgeName + "/raw/busy");
                }
            } else if (reason == 6032
                    || reason == 6033) {
                if (CallingData.getStatus() != CallingData.CALL_STATUS_INING) {
                    ringUri = Uri.parse("android.resource://"
                            + packgeName + "/raw/noanswer");
                }
            } else if (reason == 4850
                    || reason == 4858) {
                if (CallingData.getStatus() != CallingData.CALL_STATUS_INING) {
                    ringUri = Uri.parse("android.resource://"
                            + packgeName + "/raw/noconnected");
                }
            } else if (reason == 6030) {
                if (CallingData.getStatus() != CallingData.CALL_STATUS_INING) {
                    logD("handleSipEventDisconnected reason==6030");
                    ringUri = Uri.parse("android.resource://"
                            + packgeName + "/raw/busy2");
                }
            } else if (!CallingData.isCustomerservice()) {
                // For an ordinary call, reasons 0, 6031 and 4821 close at once; 4821 shows a toast
                // first. Any other reason shows the code in a toast, then plays a prompt for an
                // outgoing call or closes.
                if (reason == 0 || reason == 6031
                        || reason == 4821) {
                    if (reason == 4821) {
                        makeToast("\u5bf9\u65b9\u7684\u53ef\u89c6\u5e94\u7528\u7248\u672c\u4f4e\uff0c\u547c\u53eb\u5931\u8d25");
                    }
                    activeFinishSelf();
                    CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                    callPageInRunning = false;
                    return;
                } else { // 其他原因，根据通话状态做类似挂断的处理提示
                    makeToast("\u901a\u8bdd\u7ed3\u675f(" + reason + ")");
                    if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
                        ringUri = Uri.parse("android.resource://"
                                + packgeName + "/raw/noconnected");
                    } else {
                        activeFinishSelf();
                        CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
                        callPageInRunning = false;
                        return;
                    }
                }
            } else {
                // 服务呼叫
                if (reason != 0 && reason != 4821
                        && CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
                    ringUri = Uri.parse("android.resource://"
                            + packgeName + "/raw/serv_fail");
                } else if (reason == 4821) {
                    makeToast("\u5bf9\u65b9\u7684\u53ef\u89c6\u5e94\u7528\u7248\u672c\u4f4e\uff0c\u547c\u53eb\u5931\u8d25");
                }
            }
            // 拨打失败后，播放的提示音
            if (ringUri != null) {
                // For customer service, every prompt chosen above is replaced by the
                // service-failure prompt.
                if (CallingData.isCustomerservice()) {
                    ringUri = Uri.parse("android.resource://"
                            + packgeName + "/raw/serv_fail");
                }
                setCompletionListener(); // 提示音播放结束后关闭页面
                startRing(CallingData.getStatus());
                if (refuseBtn != null) {
                    // Re-enabled so the user can stop the prompt early; with isDisconnectedRing
                    // set, the refuse button then closes the page.
                    refuseBtn.setClickable(true);
                }
                isDisconnectedRing = true;
            } else {
                // 铃音为空时，finish
                activeFinishSelf();
            }
            CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
            callPageInRunning = false;
        }
    }

    /**
     * @return true, handled <br/>
     * false, not handle
     */
    private boolean handleCustomerDisconnected() {
        // Retries only for a customer-service call with numbers left. getNextServiceNumber moves
        // the index on, and makeCallThread then dials whatever number CallingData holds. For a
        // list of three numbers, up to two retries follow the first attempt.
        boolean handled;
        if (!CallingData.isCustomerservice() || !CallingData.hasNextServiceNumber()) {
            handled = false;
        } else {
            // 拨打下一个号码
            CallingData.getNextServiceNumber();
            makeCallThread();
            handled = true;
        }
        return handled;
    }

    /**
     * ACD 场景下查询坐席号并重新呼叫
     *
     * @return true, handled
     */
    private boolean handleAcdDisconnected(int reason) {
        boolean handled = false;

        LogUtil.begin("");

        if (CallingData.isAcdService()) {
            // ACD 处理
            if (isRepeatAcd(reason)) {
                if (CallingData.getAcdRepeatNum() < 1) {
                    CallingData.addAcdRepeatNum();
                    LogUtil.begin("acd\u573a\u666f &&\u3000\u9700\u8981\u91cd\u8bd5");
                    String Token = ConnectManager.getPreference().getKeyValue(
                            DaoPreference.PrefType.LOGIN_ACCESSTOKENID, "");
                    String uid = ConnectManager.getPreference().getKeyValue(
                            DaoPreference.PrefType.LOGIN_CONNECT_UID, "");
                    ConnectManager connectManager = ConnectManager
                            .initialize(getApplicationContext());
                    RockEventArgs args = connectManager.getACDInfo(
                            CallingData.getAcdNumber(), Token, uid,
                            "1");
                    if (args != null) {
                        if (args.reason == 0) {
                            String agentNumber = args.data;
                            if (CommonUtil.checkNubeNum(agentNumber)) {
                                LogUtil.begin("acd\u573a\u666f\u4e0b\uff0c\u67e5\u8be2\u6210\u529f\u540e\u5750\u5e2d\u53f7\uff1a" + agentNumber);
                                CallingData.setNumber(agentNumber);
                                isAcdAgain = true;
                                makeCallThread();
                                handled = true;
                            }

                        } else {
                            LogUtil.begin("acd\u67e5\u8be2\u5931\u8d25case");
                        }
                    }
                }
            }
        }

        return handled;
    }

    /**
     * The one exit path that marks the close as the page's own. It clears the notification, the
     * ring and the sensors before finish, so onDestroy takes the full cleanup branch.
     */
    public void activeFinishSelf() {
        b_active_finish = true;
        ConnectManager
                .cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
        stopRing();
        unregisterSensorListener();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logD("onStop");
        // Audio is reset only after the page closed itself from an idle call. A page merely sent
        // to the background during a live call keeps its speaker and audio mode.
        if (b_active_finish && CallingData.getStatus() == CallingData.CALL_STATUS_IDLE) {
            SpeakerUtil.setSpeakerOnOrOff(IpCallActivity.this.getBaseContext(),
                    false);
            CallAudioPlayer.getInstance().setAudioMode(AudioManager.MODE_NORMAL);
            stopRing();
        }
    }

    /**
     * Back presses do not close the call screen; onKeyDown consumes the back key itself for the
     * triple-press action.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        logD("onDestroy");

        if (echoTailSetAd != null && echoTailSetAd.isShowing()) {
            echoTailSetAd.dismiss();
            echoTailSetAd = null;
        }

        // Pending timers are removed and the handler is set to null, so later callbacks such as
        // sensor events or SIP events that test it for null post nothing.
        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT_DISCONNECT_HANGUP);
            handler.removeMessages(MSG_AUTO_DISCONNECT_HANGUP);
            handler.removeMessages(MSG_DURATION);
            handler.removeMessages(MSG_CALL_2S_PLAYRING);
            handler = null;
        }
        unregisterSensorListener();
        // If the system destroyed the page, CallingData is only marked destroyed and its state is
        // kept for a later instance. handupCall then skips the wait dialog. A self-close releases
        // locks, resets CallingData, closes the image cache and resumes music.
        if (!b_active_finish) {
            CallingData.setDestroyed(true);
        } else {
            b_active_finish = false;
            if (CallingData.getStatus() == CallingData.CALL_STATUS_IDLE)
                SipService.instance().diCalibrationBeforeAudioStart(0);
            if (CallingData.getStatus() == CallingData.CALL_STATUS_IDLE) {
                ConnectManager
                        .cancelNotifacationById(ConnectManager.NOTIFY_AUDIOCALL_ID);
                stopRing();
            }
            if (mSystemManager != null) {
                mSystemManager.releaseScreenOffWakeLock();
                mSystemManager.releaseWakeLock();
                mSystemManager.reenableKeyguard();
            }
            if (CallingData.getStatus() == CallingData.CALL_STATUS_IDLE) {
                callPageInRunning = false;
            }
            CallingData.reset(false);
            if (imageFetcher != null) {
                imageFetcher.flushCache();
                imageFetcher.closeCache();
                imageFetcher = null;
            }
            mSystemManager.pauseMusic(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
                logD("KeyEvent.KEYCODE_HEADSETHOOK");

                // While the wait dialog is showing, the headset button is ignored, so it cannot
                // start a second answer or hang-up. Otherwise it hangs up an outgoing or connected
                // call and answers an incoming one.
                if (waitDialog == null) {
                    logD("KeyEvent.KEYCODE_HEADSETHOOK 111");
                    if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
                        handupCall(false);
                    } else if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) {
                        handupCall(false);
                    } else if (CallingData.getStatus() == CallingData.CALL_STATUS_INING) {
                        answerCall();
                    } else {
                        handled = super.onKeyDown(keyCode, event);
                    }
                } else {
                    handled = true;
                }

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys adjust call volume only while connected; in any other status the
                // default handling applies.
                if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) {
                    SpeakerUtil.setCallVolume(IpCallActivity.this.getBaseContext(),
                            false);
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED) {
                    SpeakerUtil.setCallVolume(IpCallActivity.this.getBaseContext(),
                            true);
                } else {
                    handled = super.onKeyDown(keyCode, event);
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                // Three back presses, each within 2000 ms of the previous one, trigger the action.
                // Presses at 0, 1.5 s and 2.8 s reach 3: during an outgoing call it hangs up and
                // opens PrivateFragmentActivity. A gap over 2000 ms resets the count to 0, and
                // that press is not counted.
                if (isFirstClick) {
                    isFirstClick = false;
                    lastTime = System.currentTimeMillis();
                    thirdTimeCount++;
                    System.out.println("------thirdTimeCount" + thirdTimeCount);
                    return true;
                }
                System.out.println("------not 1");
                if ((System.currentTimeMillis() - lastTime) <= 2000) {
                    lastTime = System.currentTimeMillis();
                    thirdTimeCount++;
                    System.out.println("------jump count " + thirdTimeCount);
                    if (thirdTimeCount == 3) {
                        Toast.makeText(getApplicationContext(),
                                "\u6309\u4e86 " + thirdTimeCount + "\u6b21\u8fdb\u5165\u62e8\u53f7", Toast.LENGTH_SHORT)
                                .show();
                        isFirstClick = true;
                        thirdTimeCount = 0;
                        if (CallingData.getStatus() == CallingData.CALL_STATUS_OUTING) {
                            handupCall(false);
                            activeFinishSelf();
                            Intent intent = new Intent();
                            intent.setClass(this, PrivateFragmentActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    isFirstClick = true;
                    thirdTimeCount = 0;
                    lastTime = System.currentTimeMillis();
                    System.out.println("----->2000 " + thirdTimeCount);
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        logD("toast show:" + msg);
    }

    /**
     * Counts each character outside 0x00 to 0xFF as two units by replacing it with "**". Two CJK
     * characters plus "ab" give 2×2+2 = 6. The verification message is limited to 25 such units.
     */
    public static int getWordCount(String s) {
        s = s.replaceAll("[^\\x00-\\xff]", "**");
        return s.length();
    }

    CommonDialog builder;

    /**
     * Shown for disconnect reason 4865. The message is prefilled with the stored nickname when
     * there is one; otherwise it is left empty with a hint and the send button disabled. Cancel
     * closes the page; isPopUp keeps the page alive until a button is pressed.
     */
    private void privateAlertDialog() {
        isPopUp = true;
        builder = new CommonDialog(IpCallActivity.this, getLocalClassName(), 200);
        builder.setTitle("\u53d1\u9001\u9a8c\u8bc1");
        builder.setStillShow(true);
        msgEditText = (EditText) builder.getContentView().findViewById(
                ResourceUtil.getIdByName(getApplication(), "id", "et_verify"));
        sureBtn = (Button) builder.getContentView().findViewById(
                ResourceUtil.getIdByName(getApplication(), "id", "confirm_btn"));
        String nameString = ConnectManager.getPreference().getKeyValue(
                DaoPreference.PrefType.KEY_ORI_NICKNAME,
                "");
        if (TextUtils.isEmpty(nameString)) {
            msgEditText.setText("");
            msgEditText.setHint("\u6211\u662f\u2026");
            if (TextUtils.isEmpty(msgEditText.getText().toString().trim())) {
                myHandler.sendEmptyMessage(SEND_BTN);
            }
        } else {
            msgEditText.setText("\u6211\u662f" + nameString);
        }
        msgEditText.setSelection(msgEditText.getText().length());
        msgEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (s != null)
                    preText = s.toString();
                // The cursor position is recorded only while isIll is false.
                if (!isIll)
                    sectionPoint = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String tempStr = s.toString();
                if (!TextUtils.isEmpty(tempStr)) {
                    myHandler.sendEmptyMessage(UPDATE_SEND_BTN);
                } else {
                    myHandler.sendEmptyMessage(SEND_BTN);
                }
            }
        });

        builder.setMessageForPrivate("\u4f60\u9700\u8981\u53d1\u9001\u9a8c\u8bc1\u7533\u8bf7\uff0c\u7b49\u5bf9\u65b9\u901a\u8fc7");
        builder.setPositiveButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                logD("\u53d1\u9001\u9a8c\u8bc1\u5bf9\u8bdd\u6846\uff0c\u70b9\u51fb\u2018\u53d1\u9001\u2019");
                // Taps that come too fast in a row are dropped before any check runs.
                if (CommonUtil.isFastDoubleClick()) {// 屏蔽快速重复点击
                    return;
                } else {
                    isPopUp = false;
                    String tempString = msgEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(tempString)) {
                        makeToast("\u8bf7\u8f93\u5165\u6709\u6548\u7684\u9a8c\u8bc1\u6d88\u606f");
                    } else if (getWordCount(tempString) <= 25) {
                        if (NetWorkUtil.isNetworkConnected(IpCallActivity.this)) {
                            openWaitDialog(0);
                            builder.setStillShow(false);
                        } else {
                            makeToast("\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        }
                    } else {
                        makeToast("\u9a8c\u8bc1\u4fe1\u606f\u6700\u591a\u8f93\u516525\u4e2a\u5b57\u7b26");
                    }
                }
            }
        }, "\u53d1\u9001");

        builder.setCancleButton(new CommonDialog.BtnClickedListener() {

            @Override
            public void onBtnClicked() {
                isPopUp = false;
                activeFinishSelf();
                logD("\u53d1\u9001\u9a8c\u8bc1\u5bf9\u8bdd\u6846\uff0c\u70b9\u51fb\u2018\u53d6\u6d88\u2019");
            }
        }, android.R.string.cancel);

        builder.setCancelable(false);
        builder.showDialog();
    }

    @Override
    public void handleSipEventFristIFrame(Intent intent) {

    }

    @Override
    public void handleSipEventReinvite(Intent intent) {

    }

    @Override
    public void handleSipEventNetQosNotify(Intent intent) {

    }

    /**
     * Stops the animation and drops the reference, so the next openWaitDialog creates a new one.
     */
    private void closeWaitDialog() {
        if (waitDialog != null) {
            waitDialog.clearAnimation();
            waitDialog = null;
        }
    }

    /**
     * opt is only logged; the dialog looks the same for every value.
     */
    private void openWaitDialog(int opt) {
        logD("\u8fdb\u5165 openWaitDialog( " + opt + ")");
        if (waitDialog == null) {
            waitDialog = new CommonWaitDialog(this, "\u8bf7\u7a0d\u7b49...");
            waitDialog.startAnimation();
        }
    }

    @Override
    public void handleHeadsetPlug(Intent intent) {
        logD("into headsetreceiver!");
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            if (intent.getIntExtra("state", 0) == 1) {
                logD("this is headphone plugged");
                // Plugging in a headset during a connected call with the speaker on turns the
                // speaker off and sets the speaker button's label to "open".
                if ((CallingData.getStatus() == CallingData.CALL_STATUS_CONNECTED)
                        && SpeakerUtil.isSpeakerOpened(IpCallActivity.this
                        .getBaseContext())) {
                    SpeakerUtil.setSpeakerOnOrOff(
                            IpCallActivity.this.getBaseContext(), false);
                    speakerbtn.setText(ResourceUtil.getIdByName(
                            getApplication(), "string",
                            "butelconnect_ipcall_open_speaker"));
                }
            } else {
                logD("this is headphone unplugged");
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) // 蓝牙按钮处理
        {
            logD("Intent.ACTION_MEDIA_BUTTON  1111");

            final KeyEvent event = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // A media-button intent without a key event is ignored.
            if (event == null) {
                return;
            }
            final boolean KeyDown = event.getAction() == KeyEvent.ACTION_UP;
            if (!KeyDown) {
            }
        }
    }

    @Override
    public void handleSipEventAddVideoFail(Intent intent) {

    }

    @Override
    public void handleSipEventStartCameraPreview(Intent intent) {

    }

    // 画面旋转
    @Override
    public void handleSipEventRemoteRotate(final Intent intent) { // Sip收到视频旋转请求
        // The remote rotation arrives in the reason extra, with -1 when absent, and is stored in
        // CallingData for the video screen to use.
        int rotate = intent.getIntExtra("sip.event.args.reason", -1);
        logD("ipcall activity handleSipEventRemoteRotate " + rotate);
        CallingData.setRemoterotate(rotate);
    }

    @Override
    public void handleNetWorkInvalid(Intent intent) {
        // The idle status is set before hanging up. With status idle the timeout hang-up keeps
        // b_activedEndCall unchanged, and onDestroy later takes the idle cleanup path after
        // activeFinishSelf.
        CallingData.setStatus(CallingData.CALL_STATUS_IDLE);
        handupCall(false);
        closeWaitDialog();
        makeToast("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5");
        unregisterSensorListener();
        activeFinishSelf();
    }

    @Override
    public void handleMakeCallEnd(Intent intent) {
        logD("handleMakeCallEnd");
        // The stack has finished handling the outgoing call request, so hanging up is allowed from
        // now on.
        makeCallend = true;
        if (refuseBtn != null) {
            refuseBtn.setClickable(true);
        }
    }

    @Override
    public void handleResetCamera(Intent intent) {

    }

    @Override
    public void handleRemoteCameraStatus(Intent intent) {

    }

    @Override
    public void handleDoTransAutoAdjust(Intent intent) {

    }

    /**
     * Builds a pulse effect: the view grows from 1.0 to 1.8 times around its center while fading
     * from opaque to clear, both over 1500 ms and restarting forever. AnimationSet(false) lets
     * each part keep its own linear interpolator.
     */
    private AnimationSet getWaveAnimSet() {
        // 扩散动画
        Animation scaleAnim = new ScaleAnimation(1.0f, 1.8f, 1.0f, 1.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnim.setDuration(1500);
        scaleAnim.setRepeatCount(Animation.INFINITE);
        scaleAnim.setRepeatMode(Animation.RESTART);
        scaleAnim.setInterpolator(new LinearInterpolator());
        scaleAnim.setFillAfter(true);
        // 渐变动画
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(1500);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        alphaAnim.setRepeatMode(Animation.RESTART);
        alphaAnim.setInterpolator(new LinearInterpolator());
        alphaAnim.setFillAfter(true);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(scaleAnim);
        animSet.addAnimation(alphaAnim);

        return animSet;

    }

    /**
     * Set by the first isRepeatAcd call and never cleared during the page's life, which limits ACD
     * lookups to one check per page.
     */
    private boolean isAcdRepeat = false;

    /**
     * 判断断开原因是否需要重新进行ACD查询（只判断一次）
     */
    private boolean isRepeatAcd(int reason) {
        LogUtil.begin("");
        boolean mark = false;
        if (isAcdRepeat) {
            return false;
        }
        isAcdRepeat = true;
        switch (reason) {
            case 4850:
            case 4857:
            case 4858:
            case 4859:
            case 4860:
            case 4862:
            case 4863:
            case 4864:
            case 4865:
            case 6030:
            case 6033:
                mark = true;
                break;
            default:
                break;
        }
        LogUtil.end("mark");
        return mark;
    }

    /**
     * All log helpers tag entries with the current SIP id from CallManageService, so the lines of
     * one call can be grouped.
     */
    private void logBegin(String msg) {
        SipCallLog.begin(getSipId(), msg);
    }

    private void logEnd(String msg) {
        SipCallLog.end(getSipId(), msg);
    }

    private void logD(String msg) {
        SipCallLog.d(getSipId(), msg);
    }

    private void logE(String msg, Throwable e) {
        SipCallLog.e(getSipId(), msg, e);
    }

    private String getSipId() {
        return CallManageService.getSipId();
    }
}
