/*
 * Feeds ContactS entries to a list view in the platform's two-line row: the name on the first line
 * and the number on the second.
 */
package com.jaltanix.safety.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltanix.safety.entity.ContactS;

import java.util.List;

/**
 * Lists contacts in stored order, each row with the name and the number. The layout argument is
 * not used: rows have a layout of their own.
 */
public class ConAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<ContactS> contants;

	public ConAdapter(List<ContactS> contants, int layout, Context context) {
		this.contants = contants;
		this.context = context;
	}

	@Override
	public int getCount() {
		return contants.size();
	}

	@Override
	public Object getItem(int position) {
		return contants.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids move when entries change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no row is recycled; a reused row has both texts overwritten, so
		// nothing from an earlier contact stays, and time and flag are never shown.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		ContactS contact = contants.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(contact.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(contact.getPhoneNum());
		return convertView;
	}
}
