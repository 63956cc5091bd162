/*
 * Provides a dial-pad fragment. Keys type into an EditText that has no soft keyboard, and the
 * number is formatted as four characters, a dash, then the rest. A valid nine-character entry
 * places a call through the calling client. The number without its dash is then moved to the top
 * of the call history, which is stored through XMLSQL and shown in lv2. A trash icon switches the
 * list to a check-mode adapter for deleting entries. The client logs in when the view is created
 * and logs out in onDestroy. Result codes go through MyHandler, which rewrites them as readable
 * text and logs the init and login results.
 */
package com.jaltanix.safety.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnefen.butelconnect.client.GalnefenCliManager;
import com.galnefen.butelconnect.client.GalnefenClient;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.adapter.CallAdapter;
import com.jaltanix.safety.entity.ContactS;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.DateUtil;
import com.jaltanix.safety.util.IntentUtils;
import com.jaltanix.safety.util.ShowDia;
import com.jaltanix.safety.util.XMLSQL;

import java.util.List;

public class FrgCall extends Fragment implements View.OnClickListener {
	private EditText et;
	private ImageView delete, call, laji;
	private TextView sc;
	ListView lv2;
	/**
	 * adapter is used in normal mode. adapterCheck is created only when the trash icon is tapped,
	 * and the delete button becomes visible only after that, so its handler can rely on
	 * adapterCheck.
	 */
	CallAdapter adapter, adapterCheck;
	boolean checkMode=false;
	/**
	 * The list the adapters display. onResume refills it in place, and a call inserts its entry at
	 * the front.
	 */
	List<ContactS> contants;
	MyHandler handler;
	String callnum;

	/**
	 * Fetched in onCreateView and then shared by loginSx, the call button and onDestroy.
	 */
	GalnefenClient client = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frgCall = inflater.inflate(R.layout.frgcall, container, false);
		contants = XMLSQL.getContact(getActivity());
		adapter = new CallAdapter(contants, getActivity(),false);
		client = GalnefenCliManager.getClient(getActivity()
				.getApplicationContext());
		// The fragment must be created with an arguments bundle. An "isShow" value of true hides
		// the call view.
		if (getArguments().getBoolean("isShow")) {
			frgCall.findViewById(R.id.callview).setVisibility(View.INVISIBLE);
		}
		frgCall.findViewById(R.id.about_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getActivity().finish();
					}
				});
		handler = new MyHandler();
		et = (EditText) frgCall.findViewById(R.id.phone);
		et.clearFocus();
		// Blocks the soft keyboard so that text can only enter through the on-screen dial keys.
		et.setInputType(InputType.TYPE_NULL);
		lv2 = (ListView) frgCall.findViewById(R.id.lv2);
		lv2.setAdapter(adapter);
		// 为12个拨号键绑定点击监听器
		for (int i = 0; i < 12; i++) {
			// Assumes the twelve key ids are consecutive integers starting at dialNum1. onClick
			// then tells the keys apart by each one's own id.
			View v = frgCall.findViewById(R.id.dialNum1 + i);
			v.setOnClickListener(this);
		}
		final AdapterView.OnItemClickListener openContact = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int posotion, long id) {
				// The extra named "phone" carries the row position as a string, not the phone
				// number.
				IntentUtils.goNextPage(getActivity(),
						SomeOneMessActivity.class, "phone", posotion
								+ "");

			}
		};
		lv2.setOnItemClickListener(openContact);
		laji = (ImageView) frgCall.findViewById(R.id.lajixiang);
		sc = (TextView) frgCall.findViewById(R.id.shanchu);
		laji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				laji.setVisibility(View.INVISIBLE);
				sc.setVisibility(View.VISIBLE);
				checkMode = true;
				adapterCheck = new CallAdapter(contants, getActivity(),
						checkMode);
				lv2.setAdapter(adapterCheck);
				// In check mode, row taps do nothing, so they cannot open a contact while entries
				// are being selected.
				lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int posotion, long id) {
					}
				});
			}
		});

		sc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sc.setVisibility(View.INVISIBLE);
				laji.setVisibility(View.VISIBLE);
				// After the check-mode adapter's del(), the history is read again from XMLSQL and
				// saved back, and normal mode with openContact is restored.
				adapterCheck.del();
				contants = XMLSQL.getContact(getActivity());
				checkMode = false;
				adapter = new CallAdapter(contants, getActivity(),checkMode);
				lv2.setAdapter(adapter);
				lv2.setOnItemClickListener(openContact);
				XMLSQL.saveContact(getActivity(), contants);
			}
		});
		loginSx();
		delete = (ImageView) frgCall.findViewById(R.id.delete);
		call = (ImageView) frgCall.findViewById(R.id.call);
		call.setOnClickListener(this);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the character just before the cursor, then delLine removes a trailing
				// dash that would otherwise be left behind.
				int index = et.getSelectionEnd();
				if (index > 0) {
					et.getText().delete(index - 1, index);
				}
				delLine();
			}
		});
		delete.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				et.setText("");
				return false;
			}
		});
		return frgCall;
	}

	/**
	 * Example: backspacing "1234-5" leaves "1234-", which has 5 characters, so the text is cut to
	 * "1234" and the cursor is placed at 4.
	 */
	protected void delLine() {
		if (et.getText().length() == 5) {
			et.setText(et.getText().subSequence(0, 4));
			et.setSelection(4);
		}
	}

	/**
	 * Logs in with the stored "sxnum" and "mobile" values. The returned code goes to MyHandler as
	 * message 51.
	 */
	public void loginSx() {
		Message msg = handler.obtainMessage();
		msg.what = 51;
		String sxNum = AppUtil.getString(getActivity(), "sxnum");
		String mobile = AppUtil.getString(getActivity(), "mobile");
		msg.obj = client.login("YOUR_GALNEFEN_APP_KEY", sxNum,
				mobile, " ");
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialNum1:
			// Every key inserts its character at the cursor and then calls addLine, which adds the
			// dash after the fourth character.
			et.getText().insert(et.getSelectionEnd(), "1");
			addLine();
			break;
		case R.id.dialNum2:
			et.getText().insert(et.getSelectionEnd(), "2");
			addLine();
			break;
		case R.id.dialNum3:
			et.getText().insert(et.getSelectionEnd(), "3");
			addLine();
			break;
		case R.id.dialNum4:
			et.getText().insert(et.getSelectionEnd(), "4");
			addLine();
			break;
		case R.id.dialNum5:
			et.getText().insert(et.getSelectionEnd(), "5");
			addLine();
			break;
		case R.id.dialNum6:
			et.getText().insert(et.getSelectionEnd(), "6");
			addLine();
			break;
		case R.id.dialNum7:
			et.getText().insert(et.getSelectionEnd(), "7");
			addLine();
			break;
		case R.id.dialNum8:
			et.getText().insert(et.getSelectionEnd(), "8");
			addLine();
			break;
		case R.id.dialNum9:
			et.getText().insert(et.getSelectionEnd(), "9");
			addLine();
			break;
		case R.id.dialx:
			et.getText().insert(et.getSelectionEnd(), "*");
			addLine();
			break;
		case R.id.dialNum0:
			et.getText().insert(et.getSelectionEnd(), "0");
			addLine();
			break;
		case R.id.dialj:
			et.getText().insert(et.getSelectionEnd(), "#");
			addLine();
			break;
		case R.id.call:
			// Only a nine-character entry such as "1234-5678" is dialled. Any other length shows
			// the isEight alert.
			if (et.getText().toString().length() == 9) {
				String phone = et.getText().toString();
				// Removes the character at index 4 (the dash), so "1234-5678" becomes "12345678".
				String phone2 = phone.substring(0, 4)
						+ phone.substring(5, 9);
				// The makeCall result code is routed to MyHandler as message 53.
				customSendMessage(53, client.makeCall(102, phone2, " "));
				ContactS previous = null;
				// Keeps the last matching entry. If nothing matches, previous stays null, and
				// remove leaves a list without null elements unchanged.
				for (ContactS contactS : contants) {
					if (contactS.getPhoneNum().equals(phone2)) {
						previous = contactS;
					}
				}
				contants.remove(previous);
				ContactS contactS = new ContactS();
				contactS.setFlag(false);
				contactS.setName(null);
				contactS.setPhoneNum(phone2);
				contactS.setTime(DateUtil.getCurrrentTime());
				// The new entry has no name, a false flag and the current time, and it goes to the
				// top of the history.
				contants.add(0, contactS);
				checkMode = false;
				// The history is saved before the adapter is rebuilt, so storage and the displayed
				// list hold the same order.
				XMLSQL.saveContact(getActivity(), contants);
				adapter = new CallAdapter(contants, getActivity(), checkMode);
				lv2.setAdapter(adapter);
			} else {
				ShowDia.showViewAlert(getActivity(), getActivity(), getActivity().getString(R.string.isEight));
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the history each time the tab returns, as FrgConstact does, so the rows show
		// the edits made on the contact page and the next call does not save the old list over them.
		contants.clear();
		contants.addAll(XMLSQL.getContact(getActivity()));
		((BaseAdapter) lv2.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the login made in onCreateView.
		client.logout();
	}

	/**
	 * Each case turns a numeric code in msg.obj into a descriptive string. Codes that match no
	 * branch are left as they are. Case 50 ignores the incoming obj and calls client.init()
	 * itself.
	 */
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 50:
				// 初始化
				msg.obj = client.init();
				if (msg.obj.toString().equals("0")) {
					msg.obj = "0  init 成功";
				} else if (msg.obj.toString().equals("-1")) {
					msg.obj = "-1  init 参数格式错误";
				} else if (msg.obj.toString().equals("-2")) {
					msg.obj = "-2  init 网络参数失败";
				} else if (msg.obj.toString().equals("-3")) {
					msg.obj = "-3  init 配置失败";
				} else if (msg.obj.toString().equals("-200")) {
					msg.obj = "-200  init 超时";
				} else if (msg.obj.toString().equals("-99")) {
					msg.obj = "-99  init 网络未曾打开";
				}
				Log.e("init()", msg + "");
				break;

			case 51:
				// 登陆

				if (msg.obj.toString().equals("0")) {
					Log.e(">>>>>", "登录进去啦");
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
				Log.e("login()", msg + "");
				break;

			case 53:
				// onMakeCall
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
			}
		}
	}

	/**
	 * Removes the first dash and keeps characters up to index 8, so "1234-5678" becomes
	 * "12345678". It needs a dash and at least nine characters, or substring throws.
	 */
	public String cutStr(String str) {
		int index = str.indexOf("-");
		String str1 = str.substring(0, index);
		String str2 = str.substring(index + 1, 9);
		return str1 + str2;
	}

	/**
	 * Example: typing "5" after "1234" gives "12345" with the cursor at 5, and the dash is
	 * inserted at 4 to give "1234-5". Eight digits therefore make nine characters.
	 */
	public void addLine() {
		if (et.getText().length() == 5) {
			et.getText().insert(et.getSelectionEnd() - 1, "-");
		}
	}

// 自定义的发送消息方法
	public void customSendMessage(int what, Object obj) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Rebuilds the text with the string placed at the cursor, then moves the cursor forward by
	 * one. That step assumes a single-character string.
	 */
	private void input(String string) {
		int cursor = et.getSelectionStart();
		String text = et.getText().toString();
		text = text.substring(0, cursor) + string + text.substring(et.getSelectionStart(), text.length());
		et.setText(text);
		et.setSelection(cursor + 1, cursor + 1);
	}

}
