/*
 * Shows each RFID device name in an editable row. On the editor action, the typed name is stored
 * on that device, the list is saved locally under "rfid" and sent through rfidSet, and a loading
 * popup is shown. The loading popup then gives way to a short success or error popup. oneShow and
 * pop are shared by all rows, so while a request is pending every row ignores edits entirely.
 */
package com.jaltanix.safety.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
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
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.entity.RfidDevice;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;
import com.jaltanix.safety.util.ShowDia;

import java.util.List;

/**
 * @Description:rfid设备设置的列表页
 *
 */
public class RFIDAdapter extends BaseAdapter {
	/**
	 * Overwritten with the row's position on every bind, so it holds the last bound row, not a
	 * user choice.
	 */
	private int selectedPosition = 0;
	boolean oneShow = true;
	private Context context;
	private List<RfidDevice> list;
	PopupWindow pop;
	public RFIDAdapter(Context context, List<RfidDevice> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		selectedPosition = position;
		if (convertView == null) {
			// Inflated without a parent and with no holder; the EditText is looked up on each
			// bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.rfid_item_item, null);
		}
		Log.d("kj", list.get(position).getName());
		final EditText tv = (EditText) convertView.findViewById(R.id.rfid_item_item_edit);
		tv.setText(list.get(position).getName());
		// A new listener on each bind holds this row's position, so a recycled view edits the
		// device it now shows.
		tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				// While a request is pending, editor actions change nothing. The flag goes back to
				// true once the server has answered or the request has failed.
				if(oneShow){
					oneShow = false;
					if(null!=tv.getText().toString()){
						// The name is stored before the local save and upload, so both carry it.
						list.get(position).setName(tv.getText().toString());
					}
					AppUtil.saveRfidDeviceList(context, "rfid", list);
					pop = ShowDia.showViewLoading((Activity)context, context,context.getResources().getString(R.string.data_syn));
					// rfidSet takes the host id before the mobile number.
					Code.getInstance().rfidSet(AppUtil.getString(context, "host_id"), AppUtil.getString(context, "mobile"), list, new HttpResponseHandler() {
						@Override
						public void onSuccess(String responseString) {
							Response r = JSON.parseObject(responseString, Response.class);
							// On the success code, a confirmation popup replaces the loading one
							// for 1000 ms.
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
								pop.dismiss();
								// Any other code shows an error text in the loading-style popup,
								// which closes after 1200 ms.
								final PopupWindow popWr = ShowDia.showViewLoading((Activity)context, context,"错误请求");
								 new Handler().postDelayed(new Runnable() {  
							         public void run() {  
							        	 popWr.dismiss();
							         }  
							      }, 1200 );
								 oneShow = true;
							}
						}
						@Override
						public void onFailure() {
							// A failure only closes the loading popup; resetting the flag lets the
							// next action retry.
							pop.dismiss();
							oneShow = true;
						}
					});
					// The keyboard is hidden as soon as the request is sent, before any callback.
					AppUtil.hideSoftInput(context);
				}
				// Returning true consumes every action, including those ignored while a request is
				// pending.
				return true;
			}
		});
		return convertView;
	}
}
