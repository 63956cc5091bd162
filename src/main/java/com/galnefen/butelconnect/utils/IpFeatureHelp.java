/*
 * Decides which optional call and file features this client offers and reports them as a JSON
 * capability string. initFeatureParams is meant to run first: it takes the extra-feature flag from
 * stored preferences or, if that key is unset, from the manifest meta-data, and
 * setSupportExtraFeature then sets the individual static flags and writes the main ones back to
 * preferences. The isSupport queries read those preferences first and fall back to the static
 * flags only when a key is unset, which the "nokey" default marks. getExtraInfoJsonString combines
 * these answers with fixed device and OS codes.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: IpFeatureHelp <br/>
 * 
 * IP功能帮助类，它记录了此sdk所支持的IP功能
 */
public class IpFeatureHelp {

    /**
     * 
     * ClassName: DeviceType <br/>
     * 
     * 设备类型：管理平台数据字典定义，手机端为mob.
     */
    public static enum DeviceType {
        /**
         * The constant names are the codes themselves; getExtraInfoJsonString sends mob through
         * name().
         */
        n8, mob, pc, tv;
    }

    /**
     * 
     * ClassName: OSType <br/>
     * 
     * 操作系统：管理平台数据字典定义，Android为aid.
     */
    public static enum OSType {
        /**
         * As with DeviceType, the constant name is sent; aid is the value used here.
         */
        aid, ios, win;
    }

    /**
     * 
     * ClassName: ManifestMetadata <br/>
     * 
     * 读取在ApplicationManifest文件中的Metadata的帮助类
     */
    public static final class ManifestMetaData {

        /**
         * Only NameNotFoundException is caught; in that case, or with no meta-data at all, the
         * result is null.
         */
        private static Object readKey(Context context, String keyName) {
            Object o = null;
            try {
                ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = appi.metaData;
                o = bundle == null ? null : bundle.get(keyName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return o;
        }

        public static int getInt(Context context, String keyName) {
            // Unboxing throws NullPointerException when the key is absent, and ClassCastException
            // when the value is not an Integer.
            return (Integer) readKey(context, keyName);
        }

        public static String getString(Context context, String keyName) {
            // Returns null when the key is absent; a value of another type throws
            // ClassCastException.
            return (String) readKey(context, keyName);
        }

        public static Boolean getBoolean(Context context, String keyName) {
            // Returns null when the key is absent; a value of another type throws
            // ClassCastException.
            return (Boolean) readKey(context, keyName);
        }

        public static Object get(Context context, String keyName) {
            return readKey(context, keyName);
        }
    }

    /**
     * 是否支持扩展功能。（视频通话、IP电话、文件接收）. 默认为true，但检查发现应用的manifest中的Metadata中有是否支持扩展功能配置的话，将使用该标志的配置值。
     */
    private static boolean b_Support_Extra_Feature = true;

    /** 是否支持视频通话（该功能只支持4.0以上手机）. 默认为true */
    private static boolean SUPPORT_VIDEO_CALL = true;

    /** 是否支持IP电话. 默认为true */
    private static boolean SUPPORT_IP_CALL = true;

    /** 是否支持接收照片文件. 默认为true */
    private static boolean SUPPORT_PHOTO_RECIEVER = true;

    /** 是否支持接收视频文件. 默认为true */
    private static boolean SUPPORT_VIDEO_RECIEVER = true;

    /** 是否支持接收音频文件. 默认为true */
    private static boolean SUPPORT_AUDIO_RECIEVER = true;

    /**
     * 
     * 设置是否支持扩展功能，它包括视频通话、IP电话、接收文件功能。
     * 
     * @param support
     */
    private static void setSupportExtraFeature(boolean support) {
        // With support on, every flag is true except video call, which also needs API level 14 or
        // later; with support off, only photo receiving stays true.
        b_Support_Extra_Feature = support;
        if (b_Support_Extra_Feature) {
            // 是否支持视频通话
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // 视频通话只支持4.0以上手机
                SUPPORT_VIDEO_CALL = true;
            } else {
                SUPPORT_VIDEO_CALL = false;
            }
            SUPPORT_IP_CALL = true;
            SUPPORT_PHOTO_RECIEVER = true;
            SUPPORT_VIDEO_RECIEVER = true;
            SUPPORT_AUDIO_RECIEVER = true;
        } else {
            SUPPORT_VIDEO_CALL = false;
            SUPPORT_IP_CALL = false;
            SUPPORT_PHOTO_RECIEVER = true;
            SUPPORT_VIDEO_RECIEVER = false;
            SUPPORT_AUDIO_RECIEVER = false;
        }
        Log.d("xxxx", "bizconstant SUPPORT_VIDEO_CALL = " + SUPPORT_VIDEO_CALL);
        // 存储本地相关标志到配置文件
        ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SUPPORT_EXTRA_FEATURE,
                String.valueOf(b_Support_Extra_Feature));
        // Only the master flag, video call and IP call are written to preferences; the receiver
        // flags exist only in memory, so getExtraInfoJsonString reads them directly.
        ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.ENABLE_VIDEO_CALL, String.valueOf(SUPPORT_VIDEO_CALL));
        ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.ENABLE_IP_CALL, String.valueOf(SUPPORT_IP_CALL));
    }

    /**
     * 
     * 判断调用方的权限是否支持配管的扩展功能；
     * 
     * @return 返回是否支持扩展功能， true.支持；false 不支持
     */
    public static boolean isSupportExtraFeature() {
        // A stored value overrides the in-memory flag, and "nokey" means the key is unset; any
        // stored text other than "true", ignoring case, reads as false.
        String defaultvalue = "nokey";
        String supportExtraFeatrue = ConnectManager.getPreference().getKeyValue(
                DaoPreference.PrefType.KEY_FOR_SUPPORT_EXTRA_FEATURE, defaultvalue);
        if (defaultvalue.equals(supportExtraFeatrue)) {
            return b_Support_Extra_Feature;
        } else {
            return Boolean.parseBoolean(supportExtraFeatrue);
        }
    }

    /**
     * 
     * 判断调用是否支持视频通话，(视频通话只支持4.0以上手机)；
     * 
     * @return 返回是否支持视频通话功能， true.支持；false 不支持
     */
    public static boolean isSupportVideoCall() {
        String defaultvalue = "nokey";
        String support = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.ENABLE_VIDEO_CALL, defaultvalue);
        if (defaultvalue.equals(support)) {
            // With the key unset, both the master flag and the video flag must be true.
            return b_Support_Extra_Feature && SUPPORT_VIDEO_CALL;
        } else {
            return Boolean.parseBoolean(support);
        }
    }

    /**
     * 
     * 判断调用是否支持IP电话；
     * 
     * @return 返回是否支持IP电话功能， true.支持；false 不支持
     */
    public static boolean isSupportIPCall() {
        String defaultvalue = "nokey";
        String support = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.ENABLE_IP_CALL, defaultvalue);
        if (defaultvalue.equals(support)) {
            // With the key unset, both the master flag and the IP flag must be true.
            return b_Support_Extra_Feature && SUPPORT_IP_CALL;
        } else {
            return Boolean.parseBoolean(support);
        }

    }

    /** 设备类型， */
    public final static String KEY_DEVICE_TYPE = "dev";
    /** 操作系统 */
    public final static String KEY_OS_TYPE = "os";
    /** 应用版本 */
    public final static String KEY_APP_VER = "ver";
    /** 支持视频通话标志 */
    public final static String KEY_VIDEO_CALL = "vdo";
    /** 支持IP电话标志 */
    public final static String KEY_IP_CALL = "vce";
    /** 支持接收照片文件标志 */
    public final static String KEY_PHOTO_RECIEVER = "ptorv";
    /** 支持接收视频文件标志 */
    public final static String KEY_VIDEO_RECIEVER = "vdorv";

    /**
     * 
     * 获取扩展功能Json字符串，如 { "dev" : "mob", "os" : "aid", "ver" : "3.2.1", "vdo" : 1, "vce" : 1,
     * "ptorv" : 1,"vdorv":1}
     * 
     * @return json字符串
     */
    public static String getExtraInfoJsonString() {
        // Capabilities go out as 1 or 0, for example a phone with IP calls but no video gives
        // "vdo":0 and "vce":1.
        JSONObject extra = new JSONObject();
        try {
            extra.put(KEY_DEVICE_TYPE, DeviceType.mob.name());
            extra.put(KEY_OS_TYPE, OSType.aid.name());
            // The app version is the versionName from CommonUtil's package info.
            extra.put(KEY_APP_VER, CommonUtil.getPackageInfo().versionName);

            extra.put(KEY_VIDEO_CALL, isSupportVideoCall() ? 1 : 0);
            extra.put(KEY_IP_CALL, isSupportIPCall() ? 1 : 0);
            extra.put(KEY_PHOTO_RECIEVER, SUPPORT_PHOTO_RECIEVER ? 1 : 0);
            extra.put(KEY_VIDEO_RECIEVER, SUPPORT_VIDEO_RECIEVER ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("在场状态携带能力值字串" + extra.toString());
        return extra.toString();
    }

    /**
     * 初始化一些相关标志
     * 
     */
    public static void initFeatureParams() {
        // 初始化在线标志
        ConnectManager.getPreference().setKeyValue(DaoPreference.PrefType.KEY_FOR_SUPPORT_ONLINE, "false");
        // "nokey" marks an unset preference, the same convention the isSupport queries use.
        String defaultvalue = "nokey";
        String supportExtraFeatrue = ConnectManager.getPreference().getKeyValue(DaoPreference.PrefType.KEY_FOR_SUPPORT_EXTRA_FEATURE, defaultvalue);
        if (supportExtraFeatrue.equals(defaultvalue)) {
            // 如果配置文件未配置，则从Manifest读取配置
            boolean defaultv = ManifestMetaData.getBoolean(ConnectManager.getContext(), "SUPPORT_EXTRA_FEATURE");
            setSupportExtraFeature(defaultv);
        } else {
            // 如果配置文件已配置，则直接使用，
            setSupportExtraFeature(Boolean.valueOf(supportExtraFeatrue));
        }
    }
}
