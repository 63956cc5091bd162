/*
 * Test helpers for the calling SDK: newUser registers and logs in a fresh user and returns its
 * number and access token, and serviceRuns makes the activity manager report CallManageService as
 * running.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelsip.service.CallManageService;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/** Users of the calling SDK and its service, as the tests need them. */
public class Calling {

    /**
     * Shared by every test in the JVM, so each newUser call gets a mobile number no other call
     * got.
     */
    private static final AtomicInteger users = new AtomicInteger();

    /** Registers and logs in a new user at the user centre; returns {number, token}. */
    public static String[] newUser() {
        // The first call gives "1360000" + "0001" = "13600000001"; after 9999 calls the suffix
        // grows to five digits.
        String mobile = "1360000" + String.format("%04d", users.incrementAndGet());
        ConnectManager manager = ConnectManager.initialize(RuntimeEnvironment.getApplication());
        String number = manager.galnefenConnectRegister("key", mobile).data;
        manager.galnefenConnectLogin("key", number, mobile, "n");
        // The token is read from the SDK's preferences after login; "" comes back when none was
        // stored.
        return new String[] { number, ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "") };
    }

    /** What Android would report once the started calling service runs. */
    public static void serviceRuns() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, CallManageService.class);
        // Only the running-services list that Robolectric reports is changed; no service is
        // actually started.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }
}
