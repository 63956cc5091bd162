/*
 * Adapts a list of AlarmPhone entries to a list view, one simple_list_item_1 row per entry showing
 * its number.
 */
package com.jaltanix.safety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltanix.safety.entity.AlarmPhone;

import java.util.List;

/**
 * One row per alarm phone, showing its number.
 */
public class AlarmPhoneAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<AlarmPhone> list;

	public AlarmPhoneAdapter(Context context, List<AlarmPhone> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids move when entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only its text is reset.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(list.get(position).getAlarmphone());
		return convertView;
	}
}
