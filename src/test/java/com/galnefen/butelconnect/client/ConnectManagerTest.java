/*
 * Robolectric tests for ConnectManager against the local server. They check that registering
 * clears a previous account's access token, that an unreachable server yields reason -99, and that
 * the device id comes from Android's ANDROID_ID setting. Every test starts only after the
 * interface-address query returns reason 0.
 */
package com.galnefen.butelconnect.client;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectManagerTest {

    private ConnectManager manager;
    private DaoPreference pref;

    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        manager = ConnectManager.initialize(RuntimeEnvironment.getApplication());
        pref = ConnectManager.getPreference();
        assertEquals(0, manager.queryInterfaceAddress().reason);
    }

    @Test
    public void registerDropsTheTokenOfThePreviousAccount() {
        pref.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, "old-token");
        assertEquals(0, manager.galnefenConnectRegister("key", "13800000009").reason);
        assertEquals("", pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""));
    }

    @Test
    public void unreachableServerGivesTheTransportCode() {
        // Nothing is expected to listen on loopback port 1, so the request fails at connection.
        pref.setKeyValue(PrefType.KEY_EPS_CENTER_URL, "http://127.0.0.1:1");
        assertEquals(-99, manager.galnefenConnectRegister("key", "13800000021").reason);
    }

    @Test
    public void deviceIdSkipsThePlaceholderMacAddress() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // With ANDROID_ID set, getDeviceId returns exactly that value.
        assertEquals("a1b2c3d4", manager.getDeviceId());
    }
}
