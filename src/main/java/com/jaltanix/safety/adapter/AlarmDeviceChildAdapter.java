/*
 * Shows each device of list2 as a row with an editable name and a type label. When the editor
 * action fires, the typed name is stored on that device and copied by id onto the matching entries
 * of list. list is then saved locally under "alarm_device" and sent to the server with the stored
 * mobile and host id. The oneShow flag and the pop field are shared by all rows, so one pending
 * request covers the whole adapter.
 */
package com.jaltanix.safety.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.AlarmDevice;
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.ShowDia;

import java.util.List;

public class AlarmDeviceChildAdapter extends BaseAdapter {
	boolean oneShow = true;
	private Context context;
	/**
	 * The full device list, which is the one saved and uploaded; list2 holds the rows on screen,
	 * matched to list by id.
	 */
	List<AlarmDevice> list ;
	List<AlarmDevice> list2 ;
	/**
	 * Loading popup of the current request, closed by whichever callback runs.
	 */
	PopupWindow pop;
	public AlarmDeviceChildAdapter(Context context,List<AlarmDevice> list,List<AlarmDevice> list2) {
		this.context = context;
		this.list = list;
		this.list2 = list2;
	}
	@Override
	public int getCount() {
		// The row count follows list2 only, so devices of list with no match in list2 are never
		// shown.
		return list2.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No view holder is kept, so both views are looked up again on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.rfid_item_item, null);
		}
		final EditText tv = (EditText) convertView.findViewById(R.id.rfid_item_item_edit);
		TextView name = (TextView) convertView.findViewById(R.id.rfid_item_item_text);
		tv.setText(list2.get(position).getName());
		name.setText(AppUtil.getType(context, list2.get(position).getType()));
		// A new listener is set on each bind, so it holds this row's position and EditText even
		// when the view is recycled.
		tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
					if(null!=tv.getText().toString()){
						list2.get(position).setName(tv.getText().toString());
					}
					// copy the edited names back into the full device list
					for(int i=0;i<list2.size();i++){
						// Each shown device is compared with each device of list, for example 3
						// shown and 10 stored give 30 comparisons; every id match gets the shown
						// name.
						for(int j=0;j<list.size();j++){
							if(list2.get(i).getId().equals(list.get(j).getId())){
								list.get(j).setName(list2.get(i).getName());
							}
						}
					}
					// The local save runs on every action, even while a sync is pending.
					AppUtil.saveAlarmDeviceList(context, "alarm_device", list);
					// While a sync is pending, later edits are saved locally but not sent. The
					// flag is set back to true once the server has answered or the request has
					// failed.
					if(oneShow){
						oneShow = false;
						pop = ShowDia.showViewLoading((Activity)context, context,"同步中...");
						Code.getInstance().alarmDeviceSet(AppUtil.getString(context, "mobile"), AppUtil.getString(context, "host_id"), list, new HttpResponseHandler() {
							@Override
							public void onSuccess(String responseString) {
								
								Response r = JSON.parseObject(responseString, Response.class);
								// The confirmation popup appears only when respcode equals the
								// success constant, and it closes itself after 1000 ms.
								if(r.getRespcode().equals(Constants.RESP_CODE_SUCCESS)){
									pop.dismiss();
									final PopupWindow popYes = ShowDia.showViewFin((Activity)context, context,"设置成功");
									 new Handler().postDelayed(new Runnable() {  
								         public void run() {  
								        	 popYes.dismiss();
								         }  
								      }, 1000 );
									 oneShow = true;
								}else{
									// Any other code only closes the loading popup, with no
									// message.
									pop.dismiss();
									oneShow = true;
								}
							}
							@Override
							public void onFailure() {
								pop.dismiss();
								oneShow = true;
							}
						});
						// The keyboard is hidden only when a request was started.
						AppUtil.hideSoftInput(context);
					}
				// Returning true consumes every editor action, so the default handling never runs.
				return true;
			}
		});
		return convertView;
	}
}
