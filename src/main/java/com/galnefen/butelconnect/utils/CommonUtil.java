/*
 * Collects static helpers for services, alarms, formatting, click throttling, package info and
 * toasts. The ring-service helpers and getPackageInfo use ConnectManager.getContext. The
 * fast-click check keeps its last time in a static field that is shared by every caller. The alarm
 * helpers build the same PendingIntent, so cancelAlert matches what
 * restartCallManangerServerByAlert scheduled.
 */
package com.galnefen.butelconnect.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelsip.service.CallAudioPlayer;
import com.galnefen.butelsip.service.CallManageService;

import java.util.List;

/**
 * SDK 公共方法
 */
public class CommonUtil {

    /** 定时检查并重启呼叫服务的间隔 */
    private static final long RESTART_INTERVAL = 5 * 60 * 1000;
    /**
     * Two clicks closer together than 800 ms count as one double click.
     */
    private static final long FAST_CLICK_INTERVAL = 800;
    private static long lastClickTime = 0;

    /**
     * @return 外部存储根目录（是否挂载由写入方检查）
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares full class names exactly, so callers must pass the fully qualified service
            // class name.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    // 绑定铃声播放服务
    public static void bindRingService() {
        CallAudioPlayer.getInstance().bindPlayAudioSvc(ConnectManager.getContext());
    }

    public static void unbindRingService() {
        CallAudioPlayer.getInstance().unbindPlayAudioSvc(ConnectManager.getContext());
    }

    private static PendingIntent restartIntent(Context context) {
        Intent intent = new Intent(context, CallManageService.class);
        // The same request code and Intent each time give a matching PendingIntent, which is what
        // lets cancel find the alarm.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // 用 AlarmManager 定时拉起呼叫服务
    public static void restartCallManangerServerByAlert(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, so the first start comes 5 minutes (300000
        // ms) after scheduling, and later starts repeat every 5 minutes while the device is awake.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + RESTART_INTERVAL,
                RESTART_INTERVAL, restartIntent(context));
    }

    public static void cancalAlert(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(restartIntent(context));
    }

    /**
     * @return 例如 65 秒为 "01:05"，超过一小时为 "01:00:05"
     */
    public static String secToTime(int seconds) {
        // Example: 3725 gives hour 1, minute 2, second 5, so "01:02:05". 59 gives "00:59". Hours
        // above 99 print more digits.
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    // 视讯号为 8 位数字
    public static boolean checkNubeNum(String number) {
        // matches needs the whole string to be exactly eight digits, so "1234567", "123456789" and
        // null all fail.
        return number != null && number.matches("\\d{8}");
    }

    public static boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        // Updated even when the click counts as fast, so taps every 500 ms keep reporting fast
        // until a gap of 800 ms.
        lastClickTime = now;
        return fast;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static PackageInfo getPackageInfo() {
        Context context = ConnectManager.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the package is not found, an empty PackageInfo comes back, so its fields are
            // null or 0 rather than an exception.
            return new PackageInfo();
        }
    }

    public static void showToast(final String text) {
        // Posting to the main looper lets any thread show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ConnectManager.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
