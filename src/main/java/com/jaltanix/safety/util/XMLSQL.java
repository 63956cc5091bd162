/*
 * Keeps a list of ContactS as a single JSON string under "data" in the private "evdenex"
 * preferences, and rebuilds it on reading.
 */
package com.jaltanix.safety.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.jaltanix.safety.entity.ContactS;

import java.util.ArrayList;
import java.util.List;

public class XMLSQL {
	
	
	
	public static void saveContact(Context context,List<ContactS> value){
		SharedPreferences sharedPreferences = context.getSharedPreferences("evdenex", Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putString("data",  JSON.toJSONString(value));
		// commit writes synchronously on the calling thread and replaces any earlier list.
		edit.commit();
	}
	public static List<ContactS> getContact(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences("evdenex", Context.MODE_PRIVATE);
		List<ContactS> list=null;
		// A missing key yields an empty list, but unparsable JSON leaves the result null, so
		// callers must handle both.
		String json = sharedPreferences.getString("data", null);
		if(json!=null){
			try {
				list=JSON.parseArray(json, ContactS.class);
			}catch(JSONException e){
				Log.e("ender","Rfid list is null!");
			}
		}else{
			list=new ArrayList<ContactS>();
		}	
		return list;
	}
}
