/*
 * Stores settings as key/value rows in a database table rather than a preferences file. Keys come
 * from PrefType and are stored by their enum name, so renaming a constant leaves its stored value
 * unreachable. One instance per application context serves all callers, and its synchronized
 * methods serialize reads and writes within the process.
 */
package com.galnefen.butelconnect.preference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnefen.butelconnect.provider.SettingHelper;

/**
 * 用户本地数据操作对象：键值对保存在 SettingHelper 的 t_userParm 表中（CommonKey/CommonValue）。
 * 每次读取都查询数据库，不做缓存，所以其他进程写入的值也能读到。
 */
public class DaoPreference {

    public static enum PrefType {
        ACD_PRE,
        CUSTOM_SERVICE_PHONE,
        ENABLE_IP_CALL,
        ENABLE_VIDEO_CALL,
        KEY_BOOT_STRAP_IP_1,
        KEY_BOOT_STRAP_PORT_1,
        KEY_ECHO_TAIL,
        KEY_EPS_CENTER_URL,
        KEY_FOR_SIP_REG_OK,
        KEY_FOR_SUPPORT_EXTRA_FEATURE,
        KEY_FOR_SUPPORT_ONLINE,
        KEY_GET_NPS_SUCCESS_TIME,
        KEY_INIT_DATABASE,
        KEY_MESSAGE_SHARE_URL,
        KEY_ORI_NICKNAME,
        KEY_ROUTECENTER_BACKUP_PORT,
        KEY_ROUTECENTER_BACKUP_URL,
        KEY_ROUTECENTER_MAIN_PORT,
        KEY_ROUTECENTER_MAIN_URL,
        LOGIN_ACCESSTOKENID,
        LOGIN_CONNECT_APPKRY,
        LOGIN_CONNECT_UID,
        LOGIN_NUBENUMBER,
        PHONE_CALL_RUNNING,
        URL_FOR_ACD,
        URL_FOR_ECHO_TAIL,
        VALUE_SPEEX_QUALITY_SET,
        VALUE_UPLOAD_BWSTEP_SET,
        VALUE_VIDEO_FORMAT_SET,
        VALUE_VIDEO_FORMAT_VGA
    }

    private static final String TABLE = "t_userParm";

    private static DaoPreference instance = null;

    private final Context context;
    private final SettingHelper helper;

    private DaoPreference(Context context) {
        this.context = context;
        this.helper = new SettingHelper(context);
    }

    public static synchronized DaoPreference getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new instance is built only when the application context differs from the cached one.
        // Otherwise every caller shares the same helper.
        if (instance == null || instance.context != app) {
            instance = new DaoPreference(app);
        }
        return instance;
    }

    /**
     * @return 保存的值；没有保存过时原样返回 defaultValue
     */
    public synchronized String getKeyValue(PrefType key, String defaultValue) {
        Cursor cursor = helper.getdatabase().query(TABLE, new String[] { "CommonValue" },
                "CommonKey = ?", new String[] { key.name() }, null, null, null);
        try {
            // A row whose value column is NULL counts as unset and gives defaultValue.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return defaultValue;
        } finally {
            // The finally block closes the cursor on both the found and the default path.
            cursor.close();
        }
    }

    /**
     * 保存键值；value 为 null 时删除该键，即恢复为未设置
     */
    public synchronized void setKeyValue(PrefType key, String value) {
        SQLiteDatabase db = helper.getdatabase();
        if (value == null) {
            db.delete(TABLE, "CommonKey = ?", new String[] { key.name() });
            return;
        }
        ContentValues values = new ContentValues();
        // The key name goes into both _id and CommonKey. Inserting with CONFLICT_REPLACE replaces
        // a conflicting row instead of failing the insert.
        values.put("_id", key.name());
        values.put("userId", "");
        values.put("CommonKey", key.name());
        values.put("CommonValue", value);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
