/*
 * Lists contacts as call rows: plain rows, or rows with a checkbox when show is true. Each
 * checkbox writes its state into that contact's flag, and del() removes every flagged contact and
 * saves the rest through XMLSQL.saveContact. Both modes keep a ViewHolder in the view's tag. A
 * contact with a name shows the name and number in their own views; a contact without a name shows
 * only its number, in tv3.
 */
package com.jaltanix.safety.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.ContactS;
import com.jaltanix.safety.util.XMLSQL;

import java.util.ArrayList;
import java.util.List;

public class CallAdapter extends BaseAdapter {
	private Context context;
	private List<ContactS> contants;
	/**
	 * Overwritten on each getView, so it only holds the holder of the last bound row; each view's
	 * own holder lives in its tag.
	 */
	private ViewHolder viewHolder;
	/**
	 * Fixed at construction, so every row of this adapter uses the same layout and a recycled view
	 * always matches it.
	 */
	private boolean show;
	public final class ViewHolder {
		public ImageView iv;
		public TextView tv_name;
		public TextView tv3;
		public TextView tv_num; 
		public TextView tv_time; 
		public CheckBox cb; 
	}
	public CallAdapter(List<ContactS> contants, Context context,boolean show) {
		this.contants = contants;
		this.context = context;
		this.show = show;
	}
	
	@Override
	public int getCount() {
		return contants.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the contact.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	/**
	 * Like viewHolder, this only holds the contact of the last bound row.
	 */
	ContactS currentContact;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(show){
			if (convertView == null) {
				// Passing parent with false applies the parent's layout params without attaching
				// the view.
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_call_sc,parent, false);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.lv1_img);
				viewHolder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.lv2_tv_name);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.lv2_tv3);
				viewHolder.tv_num = (TextView) convertView.findViewById(R.id.lv2_tv_num);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.lv2_tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			currentContact = contants.get(position);
			// Every text view is set on each bind so a recycled row keeps no old text. For
			// example, a contact named "A" fills tv_name and tv_num and clears tv3, while a
			// nameless one clears both and shows its number in tv3.
			if(currentContact.getName()!=null){
				viewHolder.tv_name.setText(currentContact.getName());
				viewHolder.tv_num.setText(currentContact.getPhoneNum());
				viewHolder.tv3.setText("");
				viewHolder.tv_time.setText(currentContact.getTime());
			}else{
				viewHolder.tv_name.setText("");
				viewHolder.tv_num.setText("");
				viewHolder.tv3.setText(currentContact.getPhoneNum());
				viewHolder.tv_time.setText(currentContact.getTime());
			}
			// A new listener is set on each bind, so a recycled checkbox writes to the row it now
			// shows, and then shows that row's flag.
			viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.d("kj", "---------ssss---------------------");
					contants.get(position).setFlag(isChecked);
				}
			});
			// The listener is already set, so if the state changes here it fires and writes the
			// same flag back to this contact.
			viewHolder.cb.setChecked(currentContact.isFlag());
		}else{
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_call,parent, false);
				viewHolder = new ViewHolder();
				// The plain layout has no checkbox, so cb stays null in this mode.
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.lv1_img);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.lv2_tv_name);
				viewHolder.tv_num = (TextView) convertView.findViewById(R.id.lv2_tv_num);
				viewHolder.tv3 = (TextView) convertView.findViewById(R.id.lv2_tv3);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.lv2_tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			currentContact = contants.get(position);
			if(currentContact.getName()!=null){
				viewHolder.tv_name.setText(currentContact.getName());
				viewHolder.tv_num.setText(currentContact.getPhoneNum());
				viewHolder.tv3.setText("");
				viewHolder.tv_time.setText(currentContact.getTime());
			}else{
				viewHolder.tv_name.setText("");
				viewHolder.tv_num.setText("");
				viewHolder.tv3.setText(currentContact.getPhoneNum());
				viewHolder.tv_time.setText(currentContact.getTime());
			}
		}
		return convertView;
	}
	
	public void del() {
		// Flagged contacts are collected first and removed afterwards. Removing inside the index
		// loop would shift entries: with flags at 1 and 2, removing index 1 moves the second
		// contact to 1 and the loop, now at 2, skips it.
		List<ContactS> list = new ArrayList<ContactS>();
		for (int i = 0; i < contants.size(); i++) {
			if (contants.get(i).isFlag()) {
				list.add(contants.get(i));
				Log.e(i + "", contants.get(i).getPhoneNum()
						+ "----------------------------------");
			}
		}
		for (ContactS s : list) {
			contants.remove(s);
		}
        // del does not call notifyDataSetChanged, so the list on screen changes only when the
        // caller refreshes it.
        XMLSQL.saveContact(context, contants);
	}

	public void save() {
	}
}
