/*
 * Gathers constants shared across the SDK: the in-call audio mode, statistics event names, the
 * image cache folder name and terminal type strings.
 */
package com.galnefen.butelconnect.constant;

import android.media.AudioManager;

/**
 * SDK 公共常量
 */
public class CommonConstant {
    /** 通话中音频模式，与 AudioManager.MODE_IN_COMMUNICATION 相同 */
    public static final int AUDIO_MODE_IN_COMMUNICATION = AudioManager.MODE_IN_COMMUNICATION;

    /** 统计事件名 */
    public static final String UMENG_KEY_SIPREG_DURATION = "sipreg_duration";
    /**
     * Event names are sent as these exact strings, so changing one splits the collected
     * statistics.
     */
    public static final String UMENG_KEY_ERROR_SIPREG = "error_sipreg";
    public static final String UMENG_KEY_IPCALL = "ipcall";
    public static final String UMENG_KEY_Answer = "answer";
    public static final String UMENG_KEY_Call = "call";

    /** 图片磁盘缓存目录名 */
    public static final String IMAGE_CACHE_DIR = "images";

    /** 用户中心返回的终端类型（appId） */
    public static final String DEV_TERMINAL_TYPE = "mobile";
    /**
     * Compared against the terminal type text from the user center, so the case must match.
     */
    public static final String DEV_TERMINAL_TYPE_PC = "pc";
}
