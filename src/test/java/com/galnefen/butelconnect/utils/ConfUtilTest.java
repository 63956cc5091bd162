/*
 * Checks three helpers on their own: writing a call record into today's record file while old
 * daily files are pruned, building JSON strings from keys and values, and the preference store
 * kept in a SQLite settings table. Each test sets up only the state it needs, such as a mounted
 * external storage for the record file.
 */
package com.galnefen.butelconnect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.galnefen.butelconnect.bean.CDRbean;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelconnect.provider.SettingHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfUtilTest {

    @Test
    public void writesCallRecordAndKeepsAtMostMaxIndexFiles() throws Exception {
        ConnectManager.initialize(RuntimeEnvironment.getApplication());
        // The record is only written with external storage marked mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File record = new File(ConfUtil.getConf(ConnectManager.getContext()).getCdrConf());
        File dir = record.getParentFile();
        dir.mkdirs();
        // Twelve old daily record files are made in the record folder before the write.
        for (int i = 1; i <= 12; i++) {
            File old = new File(dir, String.format("butelconn.2020-01-%02d.record", i));
            old.createNewFile();
            // Modification times rise by one day per file (86400000 ms), so the file for i = 1 is
            // the oldest.
            old.setLastModified(1577836800000L + i * 86400000L);
        }

        // Writing one record also creates today's file and prunes the folder.
        ConfUtil.writeToFile(new CDRbean("21000001", "21000002", "20260101120000", "20260101120105",
                "01:05", "101", "0", "0"));

        File[] files = dir.listFiles();
        // Twelve old files plus today's make thirteen; ten remain, so the three oldest by age were
        // removed.
        assertEquals(10, files.length);
        // The third of the old files is the newest one removed, so it shows where the cut fell.
        assertFalse(new File(dir, "butelconn.2020-01-03.record").exists());
        File today = new File(dir, "butelconn." + DateUtil.getDateTimeByFormatAndMs(
                System.currentTimeMillis(), "yyyy-MM-dd") + ".record");
        // A record is "\r" followed by the eight fields joined with "|", in the order given to
        // CDRbean.
        assertEquals("\r21000001|21000002|20260101120000|20260101120105|01:05|101|0|0",
                new String(Files.readAllBytes(today.toPath()), "UTF-8"));
    }

    @Test
    public void keyToStringBuildsJson() throws Exception {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("appKey", "k");
        // A value that is itself a JSON array text is inserted as a real array, which is why
        // getJSONArray works on it.
        map.put("list", "[\"a\",\"b\"]");
        JSONObject json = new JSONObject(KeyToStringUtil.getManyKeyToJsonString(map));
        assertEquals("k", json.getString("appKey"));
        assertEquals("b", json.getJSONArray("list").getString(1));
        // With false, the value goes in as raw JSON, giving a nested object, not a quoted string.
        assertEquals("{\"msg\":{\"a\":1}}", KeyToStringUtil.getOneKeyToJsonString("msg", "{\"a\":1}", false));
        // An empty map gives an empty object.
        assertEquals("{}", KeyToStringUtil.getManyKeyToJsonString(new LinkedHashMap<String, String>()));
    }

    @Test
    public void preferenceKeepsValuesInTheSettingsTable() {
        Application app = RuntimeEnvironment.getApplication();
        DaoPreference pref = DaoPreference.getInstance(app);
        // A key never stored returns the given default.
        assertEquals("nokey", pref.getKeyValue(PrefType.ENABLE_IP_CALL, "nokey"));
        pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, "21000001");
        // Setting the same key twice overwrites the value; the query below finds one row holding
        // the second value.
        pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, "21000002");
        pref.setKeyValue(PrefType.VALUE_VIDEO_FORMAT_VGA, null);
        // A null value reads back as the empty string here; with "" as default, this cannot tell a
        // stored empty value from a missing row.
        assertEquals("", pref.getKeyValue(PrefType.VALUE_VIDEO_FORMAT_VGA, ""));

        android.database.Cursor c = new SettingHelper(app).getdatabase().rawQuery(
                "SELECT CommonValue FROM t_userParm WHERE CommonKey = ?", new String[] { "LOGIN_NUBENUMBER" });
        assertTrue(c.moveToFirst());
        assertEquals("21000002", c.getString(0));
        assertEquals(1, c.getCount());
        c.close();
    }
}
