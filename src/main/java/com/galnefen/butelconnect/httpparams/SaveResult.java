/*
 * Copies service addresses from the NPS response into the local settings. Each entry under
 * paramList is a group object, and save copies one field of one group to one settings key. Groups
 * or fields that are missing keep their previously saved values, so a partial response never
 * clears an address.
 */
package com.galnefen.butelconnect.httpparams;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;

import org.json.JSONObject;

/**
 * 保存 NPS 下发的各服务地址
 */
public class SaveResult {

    public static void saveInterfaceAddressResult(JSONObject json) {
        JSONObject paramList = json.optJSONObject("paramList");
        // Without paramList nothing is written, including the success time.
        if (paramList == null) {
            return;
        }
        DaoPreference pref = ConnectManager.getPreference();
        save(pref, paramList, "EPS", "url", PrefType.KEY_EPS_CENTER_URL);
        save(pref, paramList, "ACD", "url", PrefType.URL_FOR_ACD);
        save(pref, paramList, "IM", "url", PrefType.KEY_MESSAGE_SHARE_URL);
        save(pref, paramList, "EchoTail", "url", PrefType.URL_FOR_ECHO_TAIL);
        save(pref, paramList, "BootStrap", "ip", PrefType.KEY_BOOT_STRAP_IP_1);
        save(pref, paramList, "BootStrap", "port", PrefType.KEY_BOOT_STRAP_PORT_1);
        save(pref, paramList, "RouteCenter", "main_url", PrefType.KEY_ROUTECENTER_MAIN_URL);
        save(pref, paramList, "RouteCenter", "main_port", PrefType.KEY_ROUTECENTER_MAIN_PORT);
        save(pref, paramList, "RouteCenter", "backup_url", PrefType.KEY_ROUTECENTER_BACKUP_URL);
        save(pref, paramList, "RouteCenter", "backup_port", PrefType.KEY_ROUTECENTER_BACKUP_PORT);
        save(pref, paramList, "CustomerService", "phone", PrefType.CUSTOM_SERVICE_PHONE);
        // Stamped whenever paramList exists, even if none of the groups above were present.
        pref.setKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Example: with paramList {"IM":{"url":"x"}}, only KEY_MESSAGE_SHARE_URL becomes "x".
     * optString stores numbers as text, so a port 5060 is saved as "5060".
     */
    private static void save(DaoPreference pref, JSONObject paramList, String group, String field, PrefType key) {
        JSONObject groupJson = paramList.optJSONObject(group);
        if (groupJson != null && groupJson.has(field)) {
            pref.setKeyValue(key, groupJson.optString(field));
        }
    }
}
