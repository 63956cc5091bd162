/*
 * Robolectric tests take GalnefenClient through its lifecycle against the local server: init and
 * its cached centre-URL lookup, register, a login that starts CallManageService, calling, logout
 * and unRegister. They also check the order of makeCall's checks and setting an ACD agent busy or
 * free. Preferences are shared through ConnectManager and written directly to reach each branch.
 */
package com.galnefen.butelconnect.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galnefen.butelconnect.preference.DaoPreference;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelconnect.ui.IpCallActivity;
import com.galnefen.butelsip.service.CallManageService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LocalServer;
import testutil.Calling;
import testutil.Looping;

@RunWith(RobolectricTestRunner.class)
public class GalnefenClientTest {

    private static final String APP_KEY = "YOUR_GALNEFEN_APP_KEY";

    private Application app;
    private GalnefenClient client;
    private DaoPreference pref;

    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        client = GalnefenCliManager.getClient(app);
        pref = ConnectManager.getPreference();
    }

    @Test
    public void initQueriesNpsOnceInThreeDaysAndStartsTheServiceWhenLoggedIn() {
        // A first init fetches the centre URL from the server and, with no login saved, starts no
        // service.
        assertEquals(0, client.init());
        assertEquals(LocalServer.BASE + "/euc", pref.getKeyValue(PrefType.KEY_EPS_CENTER_URL, ""));
        assertEquals(null, shadowOf(app).getNextStartedService());

        // With a cached URL plus a saved number and token, init keeps the cache and starts
        // CallManageService.
        pref.setKeyValue(PrefType.KEY_EPS_CENTER_URL, "cached");
        pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, "21000001");
        pref.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, "token");
        assertEquals(0, client.init());
        assertEquals("cached", pref.getKeyValue(PrefType.KEY_EPS_CENTER_URL, ""));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallManageService.class.getName(), started.getComponent().getClassName());

        // 259200000 ms is 3 days (3 × 24 × 3600 × 1000); once the last success is that old, init
        // queries again and overwrites the cached URL.
        pref.setKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME,
                String.valueOf(System.currentTimeMillis() - 259200000L));
        assertEquals(0, client.init());
        assertEquals(LocalServer.BASE + "/euc", pref.getKeyValue(PrefType.KEY_EPS_CENTER_URL, ""));
    }

    @Test
    public void registerLoginCallLogoutUnregister() throws Exception {
        assertEquals(0, client.init());
        final String number = client.register(APP_KEY, "13900000001");
        // Assigned numbers are eight digits.
        assertTrue(number.matches("\\d{8}"));
        // makeCall gives -6 before login, and again after logout.
        assertEquals(-6, client.makeCall(101, "21999999", "peer"));

        assertEquals(0, client.login(APP_KEY, number, "13900000001", "me"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CallManageService.class.getName(), start.getComponent().getClassName());
        // Robolectric doesn't run started services, so the service is built from the intent and
        // started by hand.
        CallManageService service = Robolectric.buildService(CallManageService.class, start)
                .create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).getLastForegroundNotificationId() != 0); // Android refuses id 0
        Calling.serviceRuns();
        Looping.until(() -> "true".equals(pref.getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));

        // Once SIP registration is reported, makeCall succeeds and starts IpCallActivity with the
        // number and type as extras.
        assertEquals(0, client.makeCall(102, "21999999", "peer"));
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(IpCallActivity.class.getName(),
                call.resolveActivity(app.getPackageManager()).getClassName());
        assertEquals("21999999", call.getStringExtra("external_number"));
        assertEquals(102, call.getIntExtra("external_type", 0));

        assertEquals(0, client.logout());
        Looping.until(() -> "false".equals(pref.getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
        assertEquals(-6, client.makeCall(101, "21999999", "peer"));

        // unRegister clears the saved number, and a later login with that number fails with -921.
        assertEquals(0, client.unRegister());
        assertEquals("", pref.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
        assertEquals(-921, client.login(APP_KEY, number, "13900000001", "me"));
    }

    @Test
    public void makeCallChecksInOrder() {
        assertEquals(0, client.init());
        String number = client.register(APP_KEY, "13900000002");
        assertEquals(0, client.login(APP_KEY, number, "13900000002", "me"));
        // Setting the SIP flag directly, instead of starting the service, leaves only makeCall's
        // own checks to decide.
        pref.setKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "true");

        // Each step breaks one input: type 100 gives -3, an empty number -4, the caller's own
        // number -5, and IP calls turned off -7.
        assertEquals(-3, client.makeCall(100, "21999999", ""));
        assertEquals(-4, client.makeCall(101, "", ""));
        assertEquals(-5, client.makeCall(101, number, ""));
        pref.setKeyValue(PrefType.ENABLE_IP_CALL, "false");
        assertEquals(-7, client.makeCall(101, "21999999", ""));
        pref.setKeyValue(PrefType.ENABLE_IP_CALL, "true");
        pref.setKeyValue(PrefType.ENABLE_VIDEO_CALL, "false");
        // With video calls off, a type-102 request succeeds but starts the activity as type 101.
        assertEquals(0, client.makeCall(102, "21999999", ""));
        assertEquals(101, shadowOf(app).getNextStartedActivity().getIntExtra("external_type", 0));

        // an ACD number with no idle agent
        assertEquals(-8, client.makeCall(101, "80000001", ""));
        client.setTestTrue(true);
        // In test mode the ACD case returns -1 + 100, which is 99.
        assertEquals(-1 + 100, client.makeCall(101, "80000001", ""));
        client.setTestTrue(false);

        pref.setKeyValue(PrefType.PHONE_CALL_RUNNING, "true");
        assertEquals(-2, client.makeCall(101, "21999999", ""));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A running phone call gives -2, but with no active network as well the result is -1, so
        // the network is checked before the running call.
        assertEquals(-1, client.makeCall(101, "21999999", ""));
    }

    @Test
    public void agentSetsItsAcdState() {
        assertEquals(0, client.init());
        String number = client.register(APP_KEY, "13900000004");
        assertEquals(0, client.login(APP_KEY, number, "13900000004", "agent"));
        assertEquals(0, client.setAcdAgentBusy(false));
        assertEquals(0, client.setAcdAgentBusy(true));
        pref.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, "stale");
        // Busy and free both succeed with a valid token; a stale token gives -9.
        assertEquals(-9, client.setAcdAgentBusy(false));
    }
}
