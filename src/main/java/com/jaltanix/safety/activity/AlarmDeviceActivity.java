/*
 * Lists the alarm-capable devices in an expandable list, one group per name in the alarm_list
 * string array. The devices are split by status code: "0E" goes to group 0, "06" to group 1 and
 * "0D" to group 2. Only one group stays open at a time. The isOp flags track which group is open,
 * and the group header reads them to show a minus or a plus image. Each group has a single child
 * row holding a nested SubListview. That list gets an AlarmDeviceChildAdapter built from the full
 * device list plus the group's subset, or an alert is shown when the subset is empty.
 */
package com.jaltanix.safety.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.adapter.AlarmDeviceChildAdapter;
import com.jaltanix.safety.entity.AlarmDevice;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.ShowDia;
import com.jaltanix.safety.view.SubListview;

import java.util.ArrayList;
import java.util.List;

/**
 * 警报设置
 * 
 */

public class AlarmDeviceActivity extends Activity {

	private ExpandableListView listview;
	private List<AlarmDevice> devices; // 所有设备
	/**
	 * Filled once in onCreate and never changed afterwards; each of these three lists backs
	 * exactly one group in getChildView.
	 */
	private List<AlarmDevice> devicesStatus0E;
	private List<AlarmDevice> devicesStatus06;
	private List<AlarmDevice> devicesStatus0D;
	/**
	 * Reassigned every time the matching group's child row is drawn, so each field holds only the
	 * most recent adapter.
	 */
	private AlarmDeviceChildAdapter group0ChildAdapter;
	private AlarmDeviceChildAdapter group1ChildAdapter;
	private AlarmDeviceChildAdapter group2ChildAdapter;

	/**
	 * Holds one flag per group, true while that group is expanded. The listeners write it and
	 * getGroupView reads it. It is sized from groupNames, so it must be created after the string
	 * array is loaded.
	 */
	private boolean[] isOp = null;

	private String[] groupNames = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_device);
		listview = (ExpandableListView) findViewById(R.id.alarm_d_expand);
		// 获取数组
		groupNames = getResources().getStringArray(R.array.alarm_list);
		// Removes the built-in arrow; getGroupView draws its own plus or minus image instead.
		listview.setGroupIndicator(null);
		// 设置指示箭头的位置到最右边
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// On a display 1080 px wide this gives the bounds 1030 to 1070.
		listview.setIndicatorBounds(width - 50, width - 10);
		// 获取所有具有报警器的设备
		devices = AppUtil.getAlarmDeviceList(this, "alarm_device");
		devicesStatus0E = new ArrayList<AlarmDevice>();
		devicesStatus06 = new ArrayList<AlarmDevice>();
		devicesStatus0D = new ArrayList<AlarmDevice>();
		if (devices != null && devices.size() > 0) {
			for (AlarmDevice ad : devices) {
				Log.d("kj", ad.getName() + ad.getStatus());
				// Matching is by exact string. A device with any other status is added to no
				// group.
				if (ad.getStatus().equals("0E")) {
					devicesStatus0E.add(ad);
				} else if (ad.getStatus().equals("06")) {
					devicesStatus06.add(ad);
				} else if (ad.getStatus().equals("0D")) {
					devicesStatus0D.add(ad);
				}
			}
		}

		// This must come after groupNames is loaded and before setAdapter, because the adapter's
		// group views index into this array.
		isOp = new boolean[groupNames.length];
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// 当前项展开。点击打开后关闭其他项
			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanding one group collapses every other group. Each collapse fires
				// onGroupCollapse, which clears that group's flag, so at most one flag is left
				// true.
				isOp[groupPosition] = true;
				for (int i = 0; i < groupNames.length; i++) {
					if (groupPosition != i) {
						listview.collapseGroup(i);
					}
				}
			}
		});
		listview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int position) {
				isOp[position] = false;
			}
		});
		// Set after isOp and the three status lists exist, because the adapter reads all of them.
		listview.setAdapter(new Adapter());
		findViewById(R.id.llimg).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each group has one child, and that child is a nested list rather than one row per device.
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
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is inflated on every call instead of reusing convertView, so the nested
			// adapter is rebuilt each time the child is shown.
			convertView = getLayoutInflater().inflate(
					R.layout.alarm_device_child, null);
			SubListview lv = (SubListview) convertView
					.findViewById(R.id.alarm_device_child_lv);
			switch (groupPosition) {
			case 0:
				// An empty subset shows an alert every time this child row is built. The group
				// still expands, with an empty nested list.
				if (devicesStatus0E.size() != 0) {
					group0ChildAdapter = new AlarmDeviceChildAdapter(
							AlarmDeviceActivity.this, devices, devicesStatus0E);
					lv.setAdapter(group0ChildAdapter);
				} else {
					ShowDia.showViewAlert(
							AlarmDeviceActivity.this, AlarmDeviceActivity.this, getString(R.string.noOrde));
				}
				break;
			case 1:
				if (devicesStatus06.size() != 0) {
					group1ChildAdapter = new AlarmDeviceChildAdapter(
							AlarmDeviceActivity.this, devices, devicesStatus06);
					lv.setAdapter(group1ChildAdapter);
				} else {
					ShowDia.showViewAlert(
							AlarmDeviceActivity.this, AlarmDeviceActivity.this, getString(R.string.noHomeDefen));
				}
				break;
			case 2:
				if (devicesStatus0D.size() != 0) {
					group2ChildAdapter = new AlarmDeviceChildAdapter(
							AlarmDeviceActivity.this, devices, devicesStatus0D);
					lv.setAdapter(group2ChildAdapter);
				} else {
					ShowDia.showViewAlert(
							AlarmDeviceActivity.this, AlarmDeviceActivity.this, getString(R.string.noallDefen));
				}
				break;
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Always one child per group: the container for the nested list.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.alarm_device_group, null);
			}
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.alarm_device_group_image);
			TextView tv = (TextView) convertView
					.findViewById(R.id.alarm_device_group_text);
			tv.setText(groupNames[groupPosition]);
			// Shows a minus image while the group is expanded and a plus image while it is
			// collapsed.
			if (isOp[groupPosition]) {
				iv.setImageResource(R.drawable.ic_sub);
			} else {
				iv.setImageResource(R.drawable.ic_add);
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
}
