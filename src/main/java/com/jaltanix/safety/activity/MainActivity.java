/*
 * Lets the user set the host's work state and open the other pages. The state buttons get their
 * labels from alarm_list by index. A press sends the stored host attributes with the new code and,
 * on success, saves them, updates the label and confirms. The log button asks for alarms over a
 * date range and hands the raw reply to LogActivity. pop holds the newest loading dialog,
 * dismissed by each callback and again in onStop.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.HostAttrZ;
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpRequest;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.IntentUtils;
import com.jaltanix.safety.util.ShowDia;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Main screen after login: shows the host's work state ("work_state" extra) and switches it, and
 * leads to the settings, the phone and the alarm log of the last LOG_DAYS days.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Work states in the order of R.array.alarm_list, as AlarmDeviceActivity groups them.
	 */
	private static final String[] STATES = { "0E", "06", "0D" };
	/**
	 * Parallel to STATES: button i sends STATES[i] and shows stateNames[i], so alarm_list needs at
	 * least as many entries as STATES.
	 */
	private static final int[] STATE_BUTTONS = { R.id.state_0e, R.id.state_06, R.id.state_0d };
	private static final int LOG_DAYS = 30;

	private String[] stateNames;
	private TextView stateText;
	/**
	 * Reassigned by every request, so onStop only dismisses the latest dialog.
	 */
	PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Loaded before showState runs, because showState reads it.
		stateNames = getResources().getStringArray(R.array.alarm_list);
		stateText = (TextView) findViewById(R.id.work_state);
		showState(getIntent().getStringExtra("work_state"));
		for (int i = 0; i < STATES.length; i++) {
			Button button = (Button) findViewById(STATE_BUTTONS[i]);
			button.setText(stateNames[i]);
			button.setOnClickListener(this);
		}
		findViewById(R.id.main_set).setOnClickListener(this);
		findViewById(R.id.main_phone).setOnClickListener(this);
		findViewById(R.id.main_log).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The ids are distinct, so at most one state button matches, and the switch below has no
		// case for it.
		for (int i = 0; i < STATES.length; i++) {
			if (v.getId() == STATE_BUTTONS[i]) {
				setWorkState(STATES[i]);
			}
		}
		switch (v.getId()) {
		case R.id.main_set:
			IntentUtils.goNextPage(this, SetActivity.class);
			break;
		case R.id.main_phone:
			IntentUtils.goNextPage(this, PhoneActivity.class);
			break;
		case R.id.main_log:
			alarmLog();
			break;
		}
	}

	/**
	 * The name of a work state; a state not in STATES is shown as it is.
	 */
	private void showState(String state) {
		// A missing extra arrives as null, matches no code and is shown as the text null.
		String name = state;
		for (int i = 0; i < STATES.length; i++) {
			if (STATES[i].equals(state)) {
				name = stateNames[i];
			}
		}
		stateText.setText(getString(R.string.workState) + "：" + name);
	}

	/**
	 * Sends the stored host attributes with the new work state; they are stored again only when the
	 * host accepted them.
	 */
	private void setWorkState(final String state) {
		pop = ShowDia.showViewLoading(this, this, getString(R.string.setIng));
		// haz is changed in memory before sending; on a refusal or failure only this copy holds
		// the new state.
		final HostAttrZ haz = AppUtil.getHostAttr(this, "host_attr");
		haz.setWorkstatus(state);
		Code.getInstance().hostSet(AppUtil.getString(this, "host_id"), AppUtil.getString(this, "mobile"), haz,
				null, null, new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Dismissed first on every path, so the loading dialog never stays over
						// the result dialog.
						pop.dismiss();
						Response resp = JSON.parseObject(response, Response.class);
						// A reply that parses but carries another respcode counts as refused, not
						// as a network failure.
						if (resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
							AppUtil.saveHostAttr(MainActivity.this, "host_attr", haz);
							// Also kept under work_status, a different key from the work_state
							// extra this page reads at start.
							AppUtil.saveString(MainActivity.this, "work_status", state);
							showState(state);
							ShowDia.showViewFin(MainActivity.this, MainActivity.this, getString(R.string.setSucc));
						} else {
							ShowDia.showViewAlert(MainActivity.this, MainActivity.this, getString(R.string.wrongReq));
						}
					}

					@Override
					public void onFailure() {
						pop.dismiss();
						ShowDia.showViewAlert(MainActivity.this, MainActivity.this, getString(R.string.checkNetwork));
					}
				});
	}

	/**
	 * Asks for the alarm messages of the last LOG_DAYS days and shows them in LogActivity.
	 */
	private void alarmLog() {
		pop = ShowDia.showViewLoading(this, this, getString(R.string.loading));
		// Locale.US keeps the digits ASCII whatever the device language is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Calendar time = Calendar.getInstance();
		String endtime = format.format(time.getTime());
		// Calendar.add rolls across month and year ends, so begin is the same clock time LOG_DAYS
		// (30) days before end.
		time.add(Calendar.DAY_OF_MONTH, -LOG_DAYS);
		String begintime = format.format(time.getTime());
		Code.getInstance().alarmLog(AppUtil.getString(this, "mobile"), AppUtil.getString(this, "host_id"),
				begintime, endtime, new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						pop.dismiss();
						Response resp = JSON.parseObject(response, Response.class);
						if (resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
							// The reply is passed on unparsed under "info", so LogActivity has to
							// parse it again.
							IntentUtils.goNextPage(MainActivity.this, LogActivity.class, "info", response);
						} else {
							ShowDia.showViewAlert(MainActivity.this, MainActivity.this, getString(R.string.wrongReq));
						}
					}

					@Override
					public void onFailure() {
						pop.dismiss();
						ShowDia.showViewAlert(MainActivity.this, MainActivity.this, getString(R.string.checkNetwork));
					}
				});
	}

	/**
	 * Sends a request built by hand (Code.picCommit) the same way as every other request.
	 */
	public static void sendRequest2(String json, HttpResponseHandler callback) {
		// Static, so it needs no activity instance.
		HttpRequest.sendRequest(json, callback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null until the first request; dismissing here keeps a dialog from outliving the window.
		if (pop != null) {
			pop.dismiss();
		}
	}
}
