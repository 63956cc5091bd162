/*
 * Shows the login screen for the one host whose id, name and owner mobile were stored earlier,
 * lets the user rename that host, and syncs it using a four-digit password before opening
 * MainActivity. Both the rename and the sync go through Code with HttpResponseHandler callbacks,
 * and the shared pop field holds the loading popup that each callback dismisses. A successful sync
 * replaces the stored alarm devices, alarm phones, RFID tags and host attributes with the server's
 * lists. When none of the returned alarm phones matches this mobile, the native client registers a
 * number; the handler keeps an 8-digit result and upLoad sends it to the server.
 */
package com.jaltanix.safety.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galnefen.butelconnect.client.GalnefenCliManager;
import com.galnefen.butelconnect.client.GalnefenClient;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.AlarmDevice;
import com.jaltanix.safety.entity.AlarmPhone;
import com.jaltanix.safety.entity.HostAttrZ;
import com.jaltanix.safety.entity.HostSynResp;
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.entity.RfidDevice;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.IntentUtils;
import com.jaltanix.safety.util.ShowDia;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Login screen for one stored host. It lets the user rename the host and syncs it with a 4-digit
 * password, then opens MainActivity. Native client results travel through the handler as
 * FLAG_* messages.
 */
@SuppressLint("NewApi")
public class LoginActivity extends Activity implements OnClickListener {

	/**
	 * Shows the stored host name; it stays disabled except between taps on ivChange and tvFin.
	 */
	private EditText hostDeviceInput;
	/**
	 * Holds the password text; sendRequest accepts it only at exactly four characters, and
	 * onResume refills it from the stored "pwd" value.
	 */
	private TextView pwd;
	private ImageView del;
	private Button register;
	private ImageView ivChange;
	private TextView tvFin;
	private TextView numberText;
	/**
	 * Read from AppUtil storage in onCreate; sendRequest uses these values as they were at that
	 * moment.
	 */
	private String mobile;
	private String userid;
	private String host_id;
	private String host_name;
	/**
	 * Set by the FLAG_REG case from an 8-digit register result and read by upLoad, so it must be
	 * assigned before upLoad runs.
	 */
	String succNubei;
	/**
	 * Holds whichever loading popup changeName or sendRequest showed last; their callbacks dismiss
	 * it, and onStop dismisses any popup still open.
	 */
	PopupWindow pop;
	/**
	 * Assigned in onCreate; customSendMessage posts to it.
	 */
	public Handler handler ;
	Message msg;
	ProgressDialog progressDialog;
	/**
	 * Native client taken from GalnefenCliManager; its init and register results are posted to the
	 * handler as FLAG_INIT and FLAG_REG.
	 */
	GalnefenClient client = null ;

	/**
	 * Values for Message.what; each one selects one case in handleMessage, which rewrites msg.obj
	 * from the raw result code.
	 */
	private static final int FLAG_CLEAR = 0 ;
	private static final int FLAG_INIT = 1 ;
	private static final int FLAG_UNINIT = 2 ;
	private static final int FLAG_REG = 3 ;
	private static final int FLAG_UNREG = 4 ;
	private static final int FLAG_LOGIN = 5 ;
	private static final int FLAG_LOGOUT = 6 ;
	private static final int FLAG_GET_DEVICE_ID = 7 ;
	private static final int FLAG_MAKECALL = 8 ;

	private static final int FLAG_ACDBUSY = 9;

	private static final int FLAG_ACDIDLE = 10;
	
	InputMethodManager inputMethod;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.login);
		
		
		// Uses the application context, so the client does not hold this activity.
		client = GalnefenCliManager.getClient( this.getApplicationContext() ) ;
		pwd = (TextView) findViewById(R.id.register_pwd);
		register = (Button) findViewById(R.id.register_btn);
		inputMethod = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		
		// The name field starts unfocused and disabled, so it cannot be edited until ivChange
		// enables it.
		hostDeviceInput = (EditText) findViewById(R.id.host_device);
		hostDeviceInput.clearFocus();
		hostDeviceInput.setEnabled(false);
		
		numberText = (TextView) findViewById(R.id.number);
		
		del = (ImageView) this.findViewById(R.id.register_del);
		ivChange = (ImageView) findViewById(R.id.ivChange);
		tvFin = (TextView) findViewById(R.id.tvFin);
		// Dims the clear icon while it is pressed and clears the password on release; returning
		// true consumes the gesture, so no click event follows.
		del.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					del.setAlpha(0.5f);
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					del.setAlpha(1.0f);
					// Raises the keyboard for the password view before its text is cleared, so the
					// user can type a new code at once.
					inputMethod.showSoftInput(pwd, 0);
					pwd.setText("");
				}
				return true;
			}
		});

		// Starts edit mode: enables the name field, puts the cursor at the end, toggles the
		// keyboard and swaps the edit icon for the finish label.
		ivChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hostDeviceInput.setEnabled(true);
				hostDeviceInput.requestFocus();
				// Moves the cursor past the last character; for a name of 5 characters the
				// selection is set to index 5.
				hostDeviceInput.setSelection(hostDeviceInput.getText().toString().length());
				inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				tvFin.setVisibility(View.VISIBLE);
				ivChange.setVisibility(View.INVISIBLE);
			}
		});
		
		// Ends edit mode by reversing each step of the ivChange listener, then sends the field's
		// text as the new host name.
		tvFin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				hostDeviceInput.clearFocus();
				tvFin.setVisibility(View.INVISIBLE);
				ivChange.setVisibility(View.VISIBLE);
				hostDeviceInput.setEnabled(false);
				// The text is sent even when it has not changed, so every tap on the finish label
				// makes one request.
				changeName(hostDeviceInput.getText().toString());
			}
		});
		// These keys are written elsewhere in the app; the baidu_user_id value is sent with the
		// sync request.
		mobile = AppUtil.getString(this, "mobile");
		userid = AppUtil.getString(this, "baidu_user_id");
		host_id = AppUtil.getString(this, "host_id");
		host_name = AppUtil.getString(this, "host_name");
		register.setOnClickListener(this);
		hostDeviceInput.setText(host_name);
		numberText.setText(mobile);

		// Created on the thread that runs onCreate, so handleMessage runs there as well, even for
		// messages sent from client callbacks.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				String res = "";
				// Each case overwrites msg.obj with a readable text for known result codes; codes
				// that no branch lists keep their raw value.
				switch (msg.what) {
				case FLAG_INIT:
					msg.obj = client.init();

					res = msg.obj.toString();
					if (res.equals("0")) {
						msg.obj = "0  init 成功";
					} else if (res.equals("-1")) {
						msg.obj = "-1  init 参数格式错误";
					} else if (res.equals("-2")) {
						msg.obj = "-2  init 网络参数失败";
					} else if (res.equals("-3")) {
						msg.obj = "-3  init 配置失败";
					} else if (res.equals("-200")) {
						msg.obj = "-200  init 超时";
					} else if (res.equals("-99")) {
						msg.obj = "-99  init 网络未曾打开";
					}
					break;
				case FLAG_UNINIT:
					msg.obj = client.unInit();

					res = msg.obj.toString();
					if (res.equals("0")) {
						msg.obj = "0  uninit 成功";
					} else {
						msg.obj = "unint 失败";
					}

					break;
				case FLAG_REG:
					// The FLAG_REG value from the client can be either an error code or the new
					// number, so this case has to tell the two apart.
					if (isNumeric(msg.obj.toString().trim()) && !msg.obj.toString().equals("0")) {
						if (msg.obj.toString().equals("-1")) {
							msg.obj = "-1  reg 参数格式错误";
						} else if (msg.obj.toString().equals("-79")) {
							msg.obj = "-79  reg 系统异常";
						} else if (msg.obj.toString().equals("-907")) {
							msg.obj = "-907  reg 参数格式错误";
						} else if (msg.obj.toString().equals("-910")) {
							msg.obj = "-910  reg 参数不全";
						} else if (msg.obj.toString().equals("-918")) {
							msg.obj = "-918  reg APPKEY不存在,请尝试重写uid";
						} else if (msg.obj.toString().equals("-919")) {
							msg.obj = "-919  reg 号段资源已经用完";
						} else if (msg.obj.toString().equals("-922")) {
							msg.obj = "-922  reg 系统内部异常";
						} else if (msg.obj.toString().equals("-923")) {
							msg.obj = "-923  reg 用户登录或鉴权失败";
						} else if (msg.obj.toString().equals("-924")) {
							msg.obj = "-924  reg UID已经存在";
						} else if (msg.obj.toString().equals("-200")) {
							msg.obj = "-200  reg 超时";
						} else if (msg.obj.toString().equals("-99")) {
							msg.obj = "-99  reg 网络未打开";
						}
					}

					// an 8-digit numeric result is the newly registered number
					if (isNumeric(msg.obj.toString().trim())) {
						// Only a digit-only value of exactly eight characters counts as a number;
						// for example "12345678" is stored as "sxnum" and upLoad is called, while
						// "1234567" is ignored.
						if (msg.obj.toString().trim().length() == 8) {
							succNubei = msg.obj.toString().trim();
							AppUtil.saveString(LoginActivity.this, "sxnum", succNubei);
							upLoad();
						}
					}
					break;
				case FLAG_UNREG:
					if (msg.obj.toString().equals("0")) {
						msg.obj = "0  unregister 成功";
					} else {
						msg.obj = "  unrigster 错误";
					}
					break;
				case FLAG_LOGIN:
					if (msg.obj.toString().equals("0")) {
						msg.obj = "0  login 成功";
					} else if (msg.obj.toString().equals("-1")) {
						msg.obj = "-1  login 参数格式错误";
					} else if (msg.obj.toString().equals("-79")) {
						msg.obj = "-79  login 系统异常";
					} else if (msg.obj.toString().equals("-903")) {
						msg.obj = "-903  login 该用户非企业成员";
					} else if (msg.obj.toString().equals("-907")) {
						msg.obj = "-907  login 操作失败";
					} else if (msg.obj.toString().equals("-910")) {
						msg.obj = "-910  login 参数不全";
					} else if (msg.obj.toString().equals("-918")) {
						msg.obj = "-918  login APPKEY不存在";
					} else if (msg.obj.toString().equals("-921")) {
						msg.obj = "-921 login 不存在匹配用户";
					} else if (msg.obj.toString().equals("-922")) {
						msg.obj = "-922  login 系统内部异常";
					} else if (msg.obj.toString().equals("-923")) {
						msg.obj = "-923  login 用户登录或鉴权失败";
					} else if (msg.obj.toString().equals("-924")) {
						msg.obj = "-924  login 该用户非企业成员";
					} else if (msg.obj.toString().equals("-200")) {
						msg.obj = "-200  login 超时";
					} else if (msg.obj.toString().equals("-99")) {
						msg.obj = "-99  login 未连接网络";
					}
					break;
				case FLAG_LOGOUT:
					if (msg.obj.toString().equals("0")) {
						msg.obj = "0  logout 成功";
					} else {
						msg.obj = "logout 失败";
					}
					break;
				case FLAG_MAKECALL:
					if (msg.obj.toString().equals("0")) {
						msg.obj = "0  makecall 成功";
					} else if (msg.obj.toString().equals("-1")) {
						msg.obj = "-1  makecall 网络不可用";
					} else if (msg.obj.toString().equals("-2")) {
						msg.obj = "-2  makecall 本端正在通话中";
					} else if (msg.obj.toString().equals("-3")) {
						msg.obj = "-3  makecall 呼叫类型错误";
					} else if (msg.obj.toString().equals("-4")) {
						msg.obj = "-4  makecall 被叫号为空";
					} else if (msg.obj.toString().equals("-5")) {
						msg.obj = "-5  makecall 自己呼叫自己";
					} else if (msg.obj.toString().equals("-6")) {
						msg.obj = "-6  makecall 电话服务未启动";
					} else if (msg.obj.toString().equals("-7")) {
						msg.obj = "-7  makecall 不支持音视频通话";
					} else if (msg.obj.toString().equals("-8")) {
						msg.obj = "-8  ACD查询失败";
					} else if (msg.obj.toString().equals("-10")) {
						msg.obj = "-10  makecall ACD查号失败";
					} else if (msg.obj.toString().equals("-200")) {
						msg.obj = "-200  makecall ACD查询超时";
					}
					break;
				case FLAG_ACDBUSY:
					if (msg.obj.toString().equals("0")) {
						msg.obj = "0  set busy 成功";
					} else if (msg.obj.toString().equals("-1")) {
						msg.obj = "-1  acd service参数有误";
					} else if (msg.obj.toString().equals("-2")) {
						msg.obj = "-2  acd 参数格式有误";
					} else if (msg.obj.toString().equals("-6")) {
						msg.obj = "-6  acd 设置坐席状态失败";
					} else if (msg.obj.toString().equals("-8")) {
						msg.obj = "-8  acd 操作mysql失败";
					} else if (msg.obj.toString().equals("-9")) {
						msg.obj = "-9  acd Token检验失败"; 
					} else if (msg.obj.toString().equals("-10")) {
						msg.obj = "-10  acd uid检验失败"; 
					} else if (msg.obj.toString().equals("-11")) {
						msg.obj = "-11  acd 检验必填项失败";
					} else if (msg.obj.toString().equals("-12")) {
						msg.obj = "-12  acd 参数格式有误";
					} else if (msg.obj.toString().equals("-16")) {
						msg.obj = "-16  acd 有效锁定状态,不允许手工置忙或手工置闲";
					} else if (msg.obj.toString().equals("-99")) {
						msg.obj = "-99  acd 网络未打开";
					} else if (msg.obj.toString().equals("-18")) {
						msg.obj = "-18  acd 该坐席号不存在";
					}
					break;

				case FLAG_ACDIDLE:
					if (msg.obj.toString().equals("0")) {
						msg.obj = "0  set idle 成功";
					} else if (msg.obj.toString().equals("-1")) {
						msg.obj = "-1  acd service参数有误";
					} else if (msg.obj.toString().equals("-2")) {
						msg.obj = "-2  acd 参数格式有误";
					} else if (msg.obj.toString().equals("-6")) {
						msg.obj = "-6  acd 设置坐席状态失败";
					} else if (msg.obj.toString().equals("-8")) {
						msg.obj = "-8  acd 操作mysql失败";
					} else if (msg.obj.toString().equals("-9")) {
						msg.obj = "-9  acd Token检验失败"; 
					} else if (msg.obj.toString().equals("-10")) {
						msg.obj = "-10  acd uid检验失败"; 
					} else if (msg.obj.toString().equals("-11")) {
						msg.obj = "-11  acd 检验必填项失败";
					} else if (msg.obj.toString().equals("-12")) {
						msg.obj = "-12  acd 参数格式有误";
					} else if (msg.obj.toString().equals("-16")) {
						msg.obj = "-16  acd 有效锁定状态,不允许手工置忙或手工置闲";
					} else if (msg.obj.toString().equals("-99")) {
						msg.obj = "-99  acd 网络未打开";
					} else if (msg.obj.toString().equals("-18")) {
						msg.obj = "-18  acd 该坐席号不存在";
					}
					break;
				default:
					break;
				}
			}
		};

		// This must run after the handler is assigned above, because customSendMessage posts to
		// the handler. The FLAG_INIT case calls client.init() itself and replaces the value
		// passed here.
		customSendMessage(FLAG_INIT, client.init());
		// Lets the llimg view close this screen and go back to the previous activity.
		findViewById(R.id.llimg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				LoginActivity.this.finish();
			}
		});

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Refills the password saved by the last sendRequest, so returning to this screen shows
		// the code that was entered before.
		String defaultNum = AppUtil.getString(this,"pwd");
		if( defaultNum != null ) {
			pwd.setText( defaultNum );
		}
	}
	
	
	/**
	 * Shows a loading popup, then asks the server to rename the stored host. The new name is saved
	 * locally only when the response code equals RESP_CODE_SUCCESS; any other code, or a failed
	 * request, shows an alert instead.
	 */
	protected void changeName(final String hostName) {
		pop = ShowDia.showViewLoading(this, this, getString(R.string.setIng));
		Code.getInstance().hostSetName(AppUtil.getString(this, "host_id"), hostName,  AppUtil.getString(this, "mobile"), new HttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				Response resp = JSON.parseObject(response, Response.class);
				if(resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
					pop.dismiss();
					ShowDia.showViewFin(LoginActivity.this, LoginActivity.this, getString(R.string.setSucc));
					// Saved only after the server accepts the rename, so a rejected name never
					// reaches local storage.
					AppUtil.saveString(LoginActivity.this, "host_name", hostName);
				} else {
					pop.dismiss();
					ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.wrongReq));
				}
			}
			
			@Override
			public void onFailure() {
				pop.dismiss();
				ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.checkNetwork));
			}
		});
	}

	/**
	 * Takes a pooled Message from the handler and queues it, so processing happens later on the
	 * handler's thread and not inside this call.
	 */
	public void customSendMessage(int i, Object o) {
		Message msg = handler.obtainMessage();
		msg.what = i;
		msg.obj = o;
		handler.sendMessage(msg);
	}

	/**
	 * The pattern allows zero or more digits: "" and "0042" match, but "-1" does not, because the
	 * minus sign is not a digit.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	@Override
	public void onClick(View arg0) {
		
		// The register button is the only view that has this activity as its click listener.
		sendRequest();
	}
	
	private void sendRequest() {
		
		String pwds = pwd.getText().toString();
		
		// Only the length is checked here; "abcd" passes this test, while "123" triggers the
		// fourNum alert.
		if( pwds.length() != 4 ) {
			ShowDia.showViewAlert(this, this, getString(R.string.fourNum));
		} else {
			pop = ShowDia.showViewLoading(this, this, getString(R.string.loading));
			// The password is stored before the request is sent, so onResume shows it again even
			// if the sync fails.
			AppUtil.saveString(this, "pwd", pwds);
			Code.getInstance().hostSyns(host_id, mobile, pwds, userid, new HttpResponseHandler() {
				
				@Override
				public void onSuccess(String response) {
					HostSynResp resp = JSON.parseObject(response, HostSynResp.class);
					if(resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
						if (resp.getHostattrs().size() > 0) {
							// The work status of the first host attribute is stored as its own
							// value; the same entry is also saved whole as "host_attr" further
							// down.
							AppUtil.saveString(LoginActivity.this, "work_status", resp.getHostattrs().get(0).getWorkstatus());
						}
						
						List<AlarmDevice> noDevices = new ArrayList<AlarmDevice>();
						List<AlarmDevice> devices = resp.getAlarmdevices();
						List<AlarmPhone> phones = resp.getAlarmphones();
						List<RfidDevice> rfids = resp.getRfiddevices();
						
						// Empty lists are saved first so a response without alarm devices, alarm
						// phones or RFID tags overwrites the previous host's entries.
						AppUtil.saveAlarmDeviceList(LoginActivity.this, "alarm_device", noDevices);
						AppUtil.saveAlarmPhoneList(LoginActivity.this, "alarm_phone", new ArrayList<AlarmPhone>());
						AppUtil.saveRfidDeviceList(LoginActivity.this, "rfid", new ArrayList<RfidDevice>());
						if ( devices != null) {
							if (devices.size() > 0) {
								AppUtil.saveAlarmDeviceList(LoginActivity.this, "alarm_device", devices);
							}
						}
						if (phones != null) {
							if (phones.size() > 0) {
								AppUtil.saveAlarmPhoneList(LoginActivity.this, "alarm_phone", phones);
							}
						}
						if (rfids != null) {
							if (rfids.size() >0) {
								AppUtil.saveRfidDeviceList(LoginActivity.this, "rfid", rfids);
							}
						}
						
						// A successful response that has no attributes cannot open the main
						// screen; that case falls through to the reLoad alert below.
						List<HostAttrZ>ha = resp.getHostattrs();
						
						if (ha.size()>0) {
							String workstate = ha.get(0).getWorkstatus();
							AppUtil.saveHostAttr(LoginActivity.this, "host_attr", ha.get(0));
							String hostname = AppUtil.getHostAttr(LoginActivity.this, "host_attr").getName();
							
							List<AlarmPhone> alarmPhones = phones != null ? phones : new ArrayList<AlarmPhone>();
							String phoneNubei = "";
							// Finds the first alarm phone whose number equals the logged-in mobile
							// and takes its bound number; with no match phoneNubei stays empty.
							for (AlarmPhone alarmPhon : alarmPhones) {
								if(mobile.equals(alarmPhon.getAlarmphone())) {
									phoneNubei = alarmPhon.getNubeid();
									break;
								}
							}
							
							// no number bound to this phone yet: register one
							if (phoneNubei.length() == 0) {
								// The register result goes through the handler's FLAG_REG case,
								// which stores an 8-digit result and uploads it. MainActivity is
								// opened in either branch, so it does not wait for registration to
								// finish.
								customSendMessage(FLAG_REG, client.register("YOUR_GALNEFEN_APP_KEY", mobile));
							} else {
								// An existing bound number is reused as "sxnum", so no
								// registration or upload is needed.
								AppUtil.saveString(LoginActivity.this, "sxnum", phoneNubei);
							}
							
							// Passes the first attribute's work status as the "work_state" extra.
							// The loading popup is not dismissed here; onStop closes it once this
							// screen is no longer visible.
							IntentUtils.goNextPage(LoginActivity.this, MainActivity.class, "work_state",workstate );
						} else {
							// a reply without the host's attributes cannot open the main screen
							pop.dismiss();
							ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.reLoad));
						}
					} else {
						// Response code "0009" shows the wrongCode alert; every other non-success
						// code shows the generic reLoad alert.
						if("0009".equals(resp.getRespcode())) {
							pop.dismiss();
							ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.wrongCode));
						} else {
							pop.dismiss();
							ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.reLoad));
						}
					}
				}
				
				@Override
				public void onFailure() {
					pop.dismiss();
					ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.checkNetwork));
				}
			});
		}
	}

	/**
	 * Sends the newly registered number for the stored host. The local mobile read here hides the
	 * field of the same name, and it is passed as both the second and third argument.
	 */
	private void upLoad() {
		String hostid = AppUtil.getString(this, "host_id");
		String mobile = AppUtil.getString(this, "mobile");
		Code.getInstance().upNubei(hostid, mobile, mobile, succNubei, new HttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				Response resp = JSON.parseObject(response, Response.class);
				if(resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
					// Writes "sxnum" again after the server confirms it; the handler has already
					// saved it once before this request.
					AppUtil.saveString(LoginActivity.this, "sxnum", succNubei);
					Log.e(">>>>", getString(R.string.saveSucc));
				}
			}
			
			@Override
			public void onFailure() {
				// Only a network failure is shown to the user; a response with a non-success code
				// is dropped without any message.
				ShowDia.showViewAlert(LoginActivity.this, LoginActivity.this, getString(R.string.checkNetwork));
			}
		});
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// pop is null until the first request starts, so the check stops onStop from dismissing a
		// popup that was never shown.
		if(pop != null) {
			pop.dismiss();
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard whenever a touch reaches the activity, which happens only when no
		// child view consumed it.
		AppUtil.hideSoftInput(this);
		return super.onTouchEvent(event);
	}
}
