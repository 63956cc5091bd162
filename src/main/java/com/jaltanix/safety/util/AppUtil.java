package com.jaltanix.safety.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.galnefen.butelconnect.utils.IpFeatureHelp;
import com.jaltanix.safety.entity.AlarmDevice;
import com.jaltanix.safety.entity.AlarmPhone;
import com.jaltanix.safety.entity.HostAttrZ;
import com.jaltanix.safety.entity.RfidDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Settings and cached host data, all kept in the shared preferences "safety" (lists and host
 * attributes as JSON text), and a few small helpers.
 */
public class AppUtil {

	private static final String PREFS = "safety";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * null when nothing is stored under key.
	 */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * false when nothing is stored under key.
	 */
	public static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * A meta-data value of the manifest's application element; null when it is absent.
	 */
	public static String getApplicationMeta(Context context, String name) {
		return IpFeatureHelp.ManifestMetaData.getString(context, name);
	}

	/**
	 * A mobile number: 11 digits starting with 13 to 19.
	 */
	public static boolean isPhoneNumberValid(String number) {
		return Pattern.matches("1[3-9][0-9]{9}", number);
	}

	/**
	 * Hides the soft keyboard of the activity's focused view; context must be an Activity.
	 */
	public static void hideSoftInput(Context context) {
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void saveAlarmDeviceList(Context context, String key, List<AlarmDevice> list) {
		saveString(context, key, JSON.toJSONString(list));
	}

	/**
	 * null when nothing is stored under key.
	 */
	public static List<AlarmDevice> getAlarmDeviceList(Context context, String key) {
		String json = getString(context, key);
		return json == null ? null : JSON.parseArray(json, AlarmDevice.class);
	}

	public static void saveAlarmPhoneList(Context context, String key, List<AlarmPhone> list) {
		saveString(context, key, JSON.toJSONString(list));
	}

	/**
	 * An empty list when nothing is stored under key.
	 */
	public static List<AlarmPhone> getAlarmPhoneList(Context context, String key) {
		String json = getString(context, key);
		return json == null ? new ArrayList<AlarmPhone>() : JSON.parseArray(json, AlarmPhone.class);
	}

	public static void saveRfidDeviceList(Context context, String key, List<RfidDevice> list) {
		saveString(context, key, JSON.toJSONString(list));
	}

	/**
	 * An empty list when nothing is stored under key.
	 */
	public static List<RfidDevice> getRfidDeviceList(Context context, String key) {
		String json = getString(context, key);
		return json == null ? new ArrayList<RfidDevice>() : JSON.parseArray(json, RfidDevice.class);
	}

	public static void saveHostAttr(Context context, String key, HostAttrZ attr) {
		saveString(context, key, JSON.toJSONString(attr));
	}

	/**
	 * null when nothing is stored under key.
	 */
	public static HostAttrZ getHostAttr(Context context, String key) {
		String json = getString(context, key);
		return json == null ? null : JSON.parseObject(json, HostAttrZ.class);
	}

	/**
	 * The label of an alarm device type code (R.array.device_type_codes / device_type_names);
	 * an unknown code is shown as it is.
	 */
	public static String getType(Context context, String typeCode) {
		String[] codes = context.getResources().getStringArray(R.array.device_type_codes);
		String[] names = context.getResources().getStringArray(R.array.device_type_names);
		for (int i = 0; i < codes.length; i++) {
			if (codes[i].equals(typeCode)) {
				return names[i];
			}
		}
		return typeCode;
	}
}
