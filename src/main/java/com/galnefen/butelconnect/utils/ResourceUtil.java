/*
 * Looks up a resource id by type and name in this app's package: type "layout" and name "main"
 * give R.layout.main, and getIdentifier returns 0 when nothing matches.
 */
package com.galnefen.butelconnect.utils;

import android.content.Context;

/**
 * 按名字取资源 id
 */
public class ResourceUtil {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
