/*
 * Checks a remote directory listing for a newer APK and offers to download it. checkUpdate starts
 * MyThread, which reads the page at urlUpdate and posts it to MyHandler. The handler takes the
 * file name from the last link and compares it with APP_VERSION_NAME. Context and caller name live
 * in static fields set by the constructor, so an instance must be built before checkUpdate runs.
 * Only the About screen gets a loading popup and a reply when no update exists; other screens see
 * a prompt only when the names differ.
 */
package com.jaltanix.safety.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.PopupWindow;

import com.evdenex.android.app.activity.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpDate {

	static MyHandler myhandler;
	static Context context;
	static PopupWindow pop;
	static String name;
	//当前版本
	public static final String APP_VERSION_NAME="smartcat_1.0.2.apk";
	public static String urlUpdate="https://www.update-server.example:8764/version/APK/";
	/**
	 * Overwrites the shared static context and name, so the most recently constructed instance
	 * decides which screen receives all dialogs.
	 */
	public UpDate(Context context) {
		super();
		UpDate.context = context;
		name=context.getClass().getName();
	}
	public static void checkUpdate(){
		// name is the caller's class name, so only AboutActivity shows the waiting popup that the
		// handler later dismisses.
		if("com.jaltanix.safety.activity.AboutActivity".equals(name)){
			pop = ShowDia.showViewLoading((Activity) context, context,"正在检测，请稍候");
		}
		// The handler must exist before the thread starts, because the thread posts to it; its
		// no-argument constructor binds it to the calling thread's Looper.
		myhandler=new MyHandler();
		MyThread thread = new MyThread();
		thread.start();
	}
	public static void offerDownload(final String name){
		new AlertDialog.Builder(context).setTitle("提示").setMessage("发现新版本，是否要下载？").setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With an href of "/version/APK/smartcat_1.0.3.apk", the last segment appended to
				// urlUpdate gives the full APK address, which ACTION_VIEW hands to whichever app
				// handles it.
				String url = UpDate.urlUpdate+name;
				Intent intent =  new Intent(Intent.ACTION_VIEW);   
				intent.setData(Uri.parse(url));   
				context.startActivity(intent);
			}
		}).setNegativeButton("否", null).show();
	}
	@SuppressLint("HandlerLeak") 
	public static class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Document doc = Jsoup.parse((String)msg.obj);
				// a page without links (an error page) is no listing: handled as a failed check
				if (doc.getElementsByTag("a").last() == null) {
					sendEmptyMessage(2);
					break;
				}
				// Splitting the last link's href on "/" keeps its file name, e.g.
				// "a/b/smartcat_1.0.3.apk" gives "smartcat_1.0.3.apk".
				String[] strs = doc.getElementsByTag("a").last().attr("href").split("/");
				if("com.jaltanix.safety.activity.AboutActivity".equals(name)){
					if(!APP_VERSION_NAME.equals(strs[strs.length-1])){
						pop.dismiss();
						offerDownload(strs[strs.length-1]);
					}else{
						pop.dismiss();
						ShowDia.showViewAlert((Activity)context, context, "没有发现新版本");
					}
				}else{
					if(!APP_VERSION_NAME.equals(strs[strs.length-1])){
						offerDownload(strs[strs.length-1]);
					}
				}
			
				
				// Logs the first link's text; this has no effect on the update decision.
				Elements links = doc.select("a");
				Element element = links.get(0);
				String ver = element.text();
				Log.e("ss", ver);
				
				break;
			case 2:
				// the page could not be read: the About spinner closes and says so
				if("com.jaltanix.safety.activity.AboutActivity".equals(name)){
					pop.dismiss();
					ShowDia.showViewAlert((Activity)context, context, context.getString(R.string.checkNetwork));
				}
				break;

			default:
				break;
			}
		}
		
	}
	public static class MyThread extends Thread{
		InputStream is = null;
		@Override
		public void run() {
			try {
				URL url = new URL(urlUpdate);
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				// Lines are joined without separators, so the HTML reaches Jsoup as one string.
				String str="";
				String read="";
				while((read = br.readLine())!=null){
					str+=read;
					Log.e("------", str);
				}
				br.close();
				conn.disconnect();
				Message msg=myhandler.obtainMessage();
				msg.what=1;
				msg.obj=str;
				myhandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, including connection and read errors, becomes message 2.
				myhandler.sendEmptyMessage(2);
			}
			super.run();
		}
		
	}
}
