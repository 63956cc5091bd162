/*
 * Settings screen for a host device, laid out as an expandable list with one group per entry of
 * the set_list string array. Groups 1, 2 and 6 open other screens when clicked; the rest expand
 * into a single child row for the RFID list, the one-key phone, alarm volume and time, or response
 * delay. The shared host attributes in haz are loaded from local storage at creation and refreshed
 * from the server on every resume. Each edit changes haz, saves it under "host_attr", then sends
 * the whole object with hostSet behind a loading popup. Expanding one group collapses the others,
 * and isOp records which group is open.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.adapter.AlarmPhoneAdapter;
import com.jaltanix.safety.adapter.RFIDAdapter;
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
import com.jaltanix.safety.view.SubListview;

import java.util.ArrayList;
import java.util.List;

public class SetActivity extends Activity {
	private ExpandableListView listview;
	/**
	 * Its length sets the group count and the size of isOp.
	 */
	private String[] groupNames;
	/**
	 * Expanded flag per group position; the expand and collapse listeners set it and getGroupView
	 * reads it to pick the ic_sub or ic_add icon.
	 */
	private boolean[] isOp = null;
	EditText mobile;
	String phoneInput;
	/**
	 * Loading popup of the latest request from setHostAttr or sendPhone; each callback dismisses
	 * whatever this holds when it runs.
	 */
	PopupWindow pop;
	private List<RfidDevice> rfids;
	private RFIDAdapter rfadAdapter;
	private AlarmPhoneAdapter phonead;
	private List<AlarmPhone> phones;
	private String succeed;
	private String fail;

	/**
	 * Host attributes shown and edited by the child rows; each edit is saved locally and then sent
	 * whole to the server.
	 */
	private HostAttrZ haz;
	/**
	 * Group icons indexed by group position, seven in all; getGroupView reads ids[groupPosition],
	 * so the group count must stay at seven or fewer.
	 */
	private int[] ids = { R.drawable.ic_rfid, R.drawable.ic_alarms, R.drawable.ic_sos,// 
			R.drawable.ic_onekeyphone, R.drawable.ic_volum_time,// 
			R.drawable.ic_dealy, R.drawable.ic_advise };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		groupNames = getResources().getStringArray(R.array.set_list);
		listview = (ExpandableListView) findViewById(R.id.lsitview);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		listview.setGroupIndicator(null);
		listview.setIndicatorBounds(width - 50, width - 10);
		// Sized after groupNames is loaded so every group position has a flag.
		isOp = new boolean[groupNames.length];
		phones = AppUtil.getAlarmPhoneList(this, "alarm_phone");
		phonead = new AlarmPhoneAdapter(this, phones);
		rfids = AppUtil.getRfidDeviceList(this, "rfid");
		rfadAdapter = new RFIDAdapter(this, rfids);

		// Group rows don't read haz, and child rows are built only when a group is expanded, so
		// haz can be loaded further down this method.
		listview.setAdapter(new Adapter());
		listview.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups 1, 2 and 6 never expand; false lets
				// the list expand or collapse the other groups as usual.
				boolean result = false;
				switch (groupPosition) {
				case 1:
					IntentUtils.goNextPage(SetActivity.this, AlarmDeviceActivity.class);
					result = true;
					break;
				case 2:
					IntentUtils.goNextPage(SetActivity.this, SetAlarmPhoneActivity.class);
					result = true;
					break;
				case 6:
					IntentUtils.goNextPage(SetActivity.this, AboutActivity.class);
					result = true;
					break;
				}
				return result;
			}

		});
		listview.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing the others fires the collapse listener, which clears their flags, so
				// at most one group is open and flagged.
				isOp[groupPosition] = true;
				for (int i = 0; i < groupNames.length; i++) {
					if (groupPosition != i) {
						listview.collapseGroup(i);
					}
				}
			}
		});
		listview.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				isOp[groupPosition] = false;
			}
		});

		// Local copy only; getHostAttr replaces it with the server's copy once onResume runs.
		haz = AppUtil.getHostAttr(this, "host_attr");
		haz.getAlarmtime();
		haz.getAlmvolume();
		haz.getRspdelay();
		succeed = getResources().getString(R.string.succeed);
		fail = getResources().getString(R.string.data_fail);

		findViewById(R.id.llimg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so values changed elsewhere are picked up when returning to this
		// screen.
		getHostAttr();
	}

	/**
	 * Sends the stored host id, mobile, pwd and baidu_user_id to hostSyns. On a success code with
	 * at least one attribute set, the first is saved under "host_attr" and haz is reloaded from
	 * storage; on any other reply or on failure haz keeps its current value. Open child rows are
	 * not rebuilt here.
	 */
	private void getHostAttr() {
		Code.getInstance().hostSyns(AppUtil.getString(this, "host_id"),
				AppUtil.getString(this, "mobile"),
				AppUtil.getString(this, "pwd"),
				AppUtil.getString(this, "baidu_user_id"), new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Log.d("kj", "\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd" + response);
						HostSynResp resp = JSON.parseObject(response, HostSynResp.class);
						if (resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS) && resp.getHostattrs().size() > 0) {

							HostAttrZ attrZ = resp.getHostattrs().get(0);
							AppUtil.saveHostAttr(SetActivity.this, "host_attr", attrZ);
							haz = AppUtil.getHostAttr(SetActivity.this,
									"host_attr");

						}
					}
					public void onFailure() {
					}

				});
	}

	/**
	 * Any touch-down reaching the activity puts the window alpha back to fully opaque.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Saves haz locally before sending, so the local copy holds the edit even if the request
	 * fails. The loading popup is dismissed on every path: a success code shows a confirmation
	 * that closes after 1000 ms, another code shows wrongReq, and a network failure shows
	 * checkNetwork.
	 */
	private void setHostAttr() {
		pop = ShowDia.showViewLoading(this, this, getResources().getString(R.string.data_syn));
		AppUtil.saveHostAttr(SetActivity.this, "host_attr", haz);
		Log.d("kj", "响应延时" + haz.getRspdelay() + "--" + haz.getAlarmtime() + "--" + haz.getAlmvolume());
		Code.getInstance().hostSet(AppUtil.getString(this, "host_id"),
				AppUtil.getString(this, "mobile"), haz, null, null,

				new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Response resp = JSON.parseObject(response, Response.class);
						if (resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
							pop.dismiss();
							final PopupWindow	popYes = ShowDia.showViewFin(SetActivity.this, SetActivity.this, getString(R.string.saveSucc));
						new Handler().postDelayed(new Runnable() {
									public void run() {
										popYes.dismiss();
									}
								}, 1000); 
						} else {
							pop.dismiss();
							ShowDia.showView(SetActivity.this, SetActivity.this, getString(R.string.wrongReq));

						}
					}

					@Override
					public void onFailure() {
						pop.dismiss();
						ShowDia.showViewAlert(SetActivity.this, SetActivity.this, getString(R.string.checkNetwork));

					}
				});
	}

	/**
	 * Every group reports one child; the child view is inflated fresh on each call and chosen by
	 * group position, so convertView is never reused for children.
	 */
	class Adapter extends BaseExpandableListAdapter {
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			switch (groupPosition) {
			case 0:
				convertView = getLayoutInflater().inflate(R.layout.rfid_item, null);
				SubListview rfidList = (SubListview) convertView.findViewById(R.id.rfid_lv);
				// With no RFID devices an alert is shown and the inflated row is returned without
				// an adapter.
				if (rfids.size() != 0) {
					rfadAdapter = new RFIDAdapter(SetActivity.this, rfids);
					rfidList.setAdapter(rfadAdapter);
				} else {
					ShowDia.showViewAlert(SetActivity.this, SetActivity.this, getString(R.string.noRfid));
				}
				break;

			case 3:
				convertView = getLayoutInflater().inflate(R.layout.onekey, null);
				TextView saveView = (TextView) convertView.findViewById(R.id.save);
				mobile = (EditText) convertView.findViewById(R.id.mobile);
				// The literal text "null" counts as no phone set and leaves the box empty.
				if (!"null".equals(haz.getOnekeyphone())) {
					mobile.setText(haz.getOnekeyphone());
				} else {
					mobile.setText("");
				}
				saveView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						phoneInput = mobile.getText().toString();
						// Only a valid number is sent; otherwise wrongNum is shown and haz is left
						// unchanged.
						if (AppUtil.isPhoneNumberValid(phoneInput)) {
							sendPhone(phoneInput);
						} else {
							ShowDia.showView(SetActivity.this, SetActivity.this, getString(R.string.wrongNum));
						}
					}
				});

				break;

			case 4:
				// Starts a server sync each time this row is built; its reply updates haz later,
				// after the bars below have already been set from the current haz.
				getHostAttr();
				convertView = getLayoutInflater().inflate(R.layout.alarm_valoumn_time, null);
				SeekBar seekBar = (SeekBar) convertView.findViewById(R.id.seekBar1);
				SeekBar seekBar1 = (SeekBar) convertView.findViewById(R.id.seekBar2);
				final TextView volumn = (TextView) convertView.findViewById(R.id.volumn);
				final TextView time = (TextView) convertView.findViewById(R.id.time);
				String curTimeStr = haz.getAlarmtime();
				String curVolumn = haz.getAlmvolume();
				haz.setAlmvolume(curVolumn);
				haz.setAlarmtime(curTimeStr);
				AppUtil.saveHostAttr(SetActivity.this, "host_attr", haz);
				// Stored values are numeric strings; a missing or empty value leaves the bar at its
				// layout default.
				if (curTimeStr != null && !curTimeStr.equals("")) {
					// A stored value of "5" puts the bar at 5; a non-numeric string would make
					// parseInt throw.
					seekBar1.setProgress(Integer.parseInt(curTimeStr));
				}
				if (curVolumn != null && !curVolumn.equals("")) {
					seekBar.setProgress(Integer.parseInt(curVolumn));
				}
				volumn.setText(String.valueOf((seekBar.getProgress())));
				time.setText(seekBar1.getProgress() + getResources().getString(R.string.minute));
				seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Saving on release rather than on each progress step sends one request
						// per drag.
						AppUtil.saveString(SetActivity.this, "share_pref_key_alarm_vol",
								(seekBar.getProgress()) + "");
						haz.setAlmvolume(String.valueOf(seekBar.getProgress()));
						AppUtil.saveHostAttr(SetActivity.this, "host_attr", haz);
						setHostAttr();
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						volumn.setText(String.valueOf(progress));
					}
				});

				seekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// showtime holds the value last set by this bar's onProgressChanged,
						// already mapped to at least one minute.
						AppUtil.saveString(SetActivity.this, "share_pref_key_alarm_time", showtime + "");
						haz.setAlarmtime(String.valueOf(showtime));
						AppUtil.saveHostAttr(SetActivity.this, "host_attr", haz);
						setHostAttr();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// The alarm time has a floor of one minute: progress 0 gives 1, progress 7
						// gives 7.
						if (progress == 0) {
							showtime = 1;
						} else {
							showtime = progress;
						}
						time.setText(showtime + getResources().getString(R.string.minute));

					}
				});
				break;

			case 5:
				getHostAttr();
				convertView = getLayoutInflater().inflate(R.layout.delay_time, null);
				SeekBar dseekBar = (SeekBar) convertView.findViewById(R.id.delay_seekbar);
				final TextView delay_time = (TextView) convertView.findViewById(R.id.delay_time_text);
				final String delaytime = haz.getRspdelay();
				// With no stored delay the bar keeps its layout default and the label stays unset
				// until the bar moves.
				if (delaytime != null && !delaytime.equals("")) {
					dseekBar.setProgress(Integer.parseInt(delaytime));
					delay_time.setText(delaytime + getResources().getString(R.string.second));
				}
				dseekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// Unlike the alarm time, the delay is sent as the raw progress, so 0
						// seconds is allowed.
						String delaytime = String.valueOf(seekBar.getProgress());
						haz.setRspdelay(delaytime);
						AppUtil.saveHostAttr(SetActivity.this, "host_attr", haz);
						setHostAttr();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						delay_time.setText(progress + getResources().getString(R.string.second));

					}
				});
				break;

			case 6:
				IntentUtils.goNextPage(SetActivity.this, SetActivity.class);
				break;
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Groups 1, 2 and 6 also report a child, but their clicks are consumed, so it is never
			// shown.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {

			// The position itself serves as the group object.
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return groupNames.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		/**
		 * Stores the phone in haz and saves it before the request, then sends haz with hostSet.
		 * The loading popup is closed first; a success code shows a confirmation closed after 1000
		 * ms, another code shows wrongReq, and a network failure shows checkNetwork.
		 */
		public void sendPhone(String phone) {
			pop = ShowDia.showViewLoading(SetActivity.this, SetActivity.this, getResources().getString(R.string.data_syn));
			String hostid = AppUtil.getString(SetActivity.this, "host_id");
			haz.setOnekeyphone(phone);
			AppUtil.saveHostAttr(SetActivity.this, "host_attr", haz);
			Code.getInstance().hostSet(hostid, AppUtil.getString(SetActivity.this, "mobile"),
					haz, null, null, new HttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							pop.dismiss();
							if (!JSON.parseObject(response, Response.class).getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
								ShowDia.showView(SetActivity.this, SetActivity.this, getString(R.string.wrongReq));
								return;
							}
							final PopupWindow	popYes = ShowDia.showViewFin(SetActivity.this, SetActivity.this, getString(R.string.saveSucc));
							  new Handler().postDelayed(new Runnable() {					            
								    public void run() {
								    	popYes.dismiss();					
						            }					        
						          }, 1000); 
						}

						@Override
						public void onFailure() {
							pop.dismiss();
							ShowDia.showViewAlert(SetActivity.this, SetActivity.this, getString(R.string.checkNetwork));
						}

					});
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows are recycled, so every field below is set on each call rather than only
			// on inflation.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.set_item_group, null);
			}
			ImageView group_image = (ImageView) convertView.findViewById(R.id.set_item_group_image);
			TextView group_text = (TextView) convertView.findViewById(R.id.set_item_group_text);
			ImageView group_image2 = (ImageView) convertView.findViewById(R.id.set_item_group_image2);
			group_image.setImageResource(ids[groupPosition]);
			group_text.setText(groupNames[groupPosition]);

			// Groups 1, 2 and 6 overwrite this icon with ic_next below.
			if (isOp[groupPosition]) {
				group_image2.setImageResource(R.drawable.ic_sub);
			} else {
				group_image2.setImageResource(R.drawable.ic_add);
			}
			// Groups 1, 2 and 6 open another screen on click, so they show a forward arrow instead
			// of the expand and collapse icons. Only group 1's icon has a listener: a recycled row
			// drops the one it had.
			group_image.setOnClickListener(null);
			group_image.setClickable(false);
			if (groupPosition == 1) {
				group_image2.setImageResource(R.drawable.ic_next);
				group_image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						IntentUtils.goNextPage(SetActivity.this, AlarmDeviceActivity.class);
					}
				});
			} else if (groupPosition == 2 || groupPosition == 6) {
				group_image2.setImageResource(R.drawable.ic_next);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Alarm time in minutes, as last set by the time bar's listener.
	 */
	int showtime = 0;

	/**
	 * Drops entries with no number from phones and saves the rest under "alarm_phone", then sends
	 * the given list. A success reply saves that list under the same key, replacing what was saved
	 * just before; on failure the trimmed phones stay stored.
	 */
	private void synPhone(final List<AlarmPhone> list) {
		List<AlarmPhone> delete_phone = new ArrayList<AlarmPhone>();
		for (AlarmPhone ap : phones) {
			// Null and empty numbers are both treated as missing.
			if (ap.getAlarmphone() == null || ap.getAlarmphone().equals("")) {
				delete_phone.add(ap);
			}
		}
		// Removal happens after the loop because removing from phones while iterating it would
		// throw ConcurrentModificationException.
		phones.removeAll(delete_phone);
		AppUtil.saveAlarmPhoneList(SetActivity.this, "alarm_phone", phones);
		Code.getInstance().alarmPhoneRequest(AppUtil.getString(this, "host_id"),
				AppUtil.getString(this, "mobile"), list, new HttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						Response resp = JSON.parseObject(response, Response.class);
						if (resp.getRespcode().equals(Constants.RESP_CODE_SUCCESS)) {
							AppUtil.saveAlarmPhoneList(SetActivity.this, "alarm_phone", list);
						}
					}
					@Override
					public void onFailure() {
					}
				});
	}
}
