package com.galnefen.butelconnect.utils;

import android.os.Environment;

/**
 * SDK 公共方法
 */
public class CommonUtil {

    /**
     * @return 外部存储根目录（是否挂载由写入方检查）
     */
    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
