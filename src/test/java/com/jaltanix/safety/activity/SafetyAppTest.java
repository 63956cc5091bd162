/*
 * Runs the app's screens end to end under Robolectric against the local server, covering these
 * flows: splash and guide, host lookup by mobile number, the host list with tap and
 * swipe-to-delete, login, the main screen, and a picture upload. A click starts an activity, and
 * Screens.next or Screens.nextScreenName reads which one was started. Looping.until waits for
 * replies that arrive asynchronously. Screens pass data to each other through values saved with
 * AppUtil, such as mobile, host_id, host_name and sxnum. Tests check the server side by sending
 * Code requests directly with a Reply collector, so within a test each step relies on what the
 * earlier steps saved.
 */
package com.jaltanix.safety.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.jaltanix.safety.entity.AlarmPhone;
import com.jaltanix.safety.entity.PicAttr;
import com.jaltanix.safety.entity.Response;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.HttpResponseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.LocalServer;
import testutil.Looping;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class SafetyAppTest {

    @Before
    public void setUp() throws Exception {
        // Every test sends requests to the local server, so it must be running before any screen
        // is built.
        LocalServer.ensureStarted();
    }

    /** The reply of a request, once it came. */
    static class Reply implements HttpResponseHandler {
        /**
         * Stays null until a callback fires, which is what tests poll for. A failure stores the
         * literal "failure", so a wait on body != null also ends on failure, and the check after
         * it must look at the content.
         */
        String body;

        @Override
        public void onSuccess(String response) {
            body = response;
        }

        @Override
        public void onFailure() {
            body = "failure";
        }
    }

    /**
     * Returns right after the click without waiting, so callers either read a popup shown at once
     * or poll for the server's answer.
     */
    private static Activity lookUp(String mobile) throws Exception {
        Activity lookup = Robolectric.buildActivity(GetHostActivity.class).setup().get();
        ((EditText) lookup.findViewById(R.id.mobile)).setText(mobile);
        lookup.findViewById(R.id.main_btn).performClick();
        return lookup;
    }

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoToHostLookup() throws Exception {
        Activity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Idling 2500 ms lets the splash's delayed hand-off run, after which the splash has
        // finished and the guide has been started.
        Screens.idleFor(2500);
        assertTrue(splash.isFinishing());
        Activity guide = Screens.next();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp);
        // Clicking the third radio button moves the pager to index 2, so the buttons drive the
        // pager.
        guide.findViewById(R.id.rb3).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        // The login image sits on the last page, so the pager is put back there and idled before
        // the image is clicked.
        Screens.idleFor(1000);
        pager.findViewById(R.id.img_login).performClick();
        assertEquals("GetHostActivity", Screens.nextScreenName());
        Robolectric.buildActivity(GetHostActivity.class).setup();

        // A second start of the splash skips the guide and goes straight to host lookup, so the
        // first run must have left state behind that this start reads.
        Robolectric.buildActivity(FirstActivity.class).setup();
        Screens.idleFor(2500);
        assertEquals("GetHostActivity", Screens.nextScreenName());
    }

    @Test
    public void hostLookupListsTheHostsOrSaysWhyNot() throws Exception {
        // "1380000" has seven digits and is rejected before any request is sent, so the popup is
        // checked at once without polling.
        lookUp("1380000");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wrongNum), Screens.popup());

        // A well-formed number with no host on the server, so the notHost popup only appears after
        // the reply comes back.
        lookUp("13700000009");
        Looping.until(() -> RuntimeEnvironment.getApplication().getString(R.string.notHost).equals(Screens.popup()));

        lookUp("13800000001");
        Looping.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity hosts = Screens.next();
        ListView list = (ListView) hosts.findViewById(R.id.gridView);
        // This mobile has two hosts on the server, and the list shows one row for each.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13800000001", AppUtil.getString(hosts, "mobile"));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. The event is recycled after dispatch because
        // obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void hostListOpensLoginForATapAndDeletesASwipedHost() throws Exception {
        lookUp("13900000002");
        Looping.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity hosts = Screens.next();
        ListView list = (ListView) hosts.findViewById(R.id.gridView);
        View row = list.getChildAt(0);
        // Tapping row 0 saves that host's id and name for the login screen and then starts
        // LoginActivity.
        list.performItemClick(row, 0, 0);
        assertEquals("10000001", AppUtil.getString(hosts, "host_id"));
        assertEquals("Home", AppUtil.getString(hosts, "host_name"));
        assertEquals("LoginActivity", Screens.nextScreenName());

        // The touches run along the vertical centre of the first row, starting 2 px inside the
        // list's right edge.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = list.getWidth() - 2;
        // The leftward drag moves 50 px and then 340 px more, a 390 px swipe in total, ending at
        // right-400.
        touch(list, MotionEvent.ACTION_DOWN, right - 10, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 60, y);
        touch(list, MotionEvent.ACTION_MOVE, right - 400, y);
        touch(list, MotionEvent.ACTION_UP, right - 400, y);
        // A tap at the right edge then lands on what the swipe revealed. The row goes away, and
        // the delSucc popup follows the server's reply.
        touch(list, MotionEvent.ACTION_DOWN, right, y);
        touch(list, MotionEvent.ACTION_UP, right, y);
        Looping.until(() -> list.getAdapter().getCount() == 0);
        Looping.until(() -> hosts.getString(R.string.delSucc).equals(Screens.popup()));
        // A fresh lookup now finds no host, which shows the delete reached the server and not only
        // the list.
        lookUp("13900000002");
        Looping.until(() -> hosts.getString(R.string.notHost).equals(Screens.popup()));
    }

    @Test
    public void loginSyncsTheHostRegistersACallNumberAndOpensTheMainScreen() throws Exception {
        // Any activity will do as a context for AppUtil. These values must be saved before
        // LoginActivity is built, because login reads them.
        Activity any = Robolectric.buildActivity(GetHostActivity.class).setup().get();
        AppUtil.saveString(any, "mobile", "13800000001");
        AppUtil.saveString(any, "host_id", "10000001");
        AppUtil.saveString(any, "host_name", "Home");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView pwd = (TextView) login.findViewById(R.id.register_pwd);
        // Two digits fail the four-digit check on the device, so fourNum shows without a request.
        pwd.setText("12");
        login.findViewById(R.id.register_btn).performClick();
        assertEquals(login.getString(R.string.fourNum), Screens.popup());
        // A well-formed but wrong password is refused by the server, so its popup comes
        // asynchronously.
        pwd.setText("9999");
        login.findViewById(R.id.register_btn).performClick();
        Looping.until(() -> login.getString(R.string.wrongCode).equals(Screens.popup()));

        pwd.setText("1234");
        login.findViewById(R.id.register_btn).performClick();
        Looping.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The work state passed to the main screen is the one the server holds for host 10000001.
        assertEquals("0E", main.getStringExtra("work_state"));
        // Login stores the server's alarm devices, tags, alarm phones and host attributes under
        // these keys.
        assertEquals(4, AppUtil.getAlarmDeviceList(login, "alarm_device").size());
        assertEquals(2, AppUtil.getRfidDeviceList(login, "rfid").size());
        assertEquals(3, AppUtil.getAlarmPhoneList(login, "alarm_phone").size());
        assertEquals("Home", AppUtil.getHostAttr(login, "host_attr").getName());
        // sxnum is saved some time after the main screen starts, so it is polled for rather than
        // read at once.
        Looping.until(() -> AppUtil.getString(login, "sxnum") != null);
        final String sxnum = AppUtil.getString(login, "sxnum");
        assertTrue(sxnum.matches("\\d{8}"));
        // The same call number is also written to ConnectManager's preference as the login number.
        assertEquals(sxnum, ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
        // the server keeps the call number on this mobile's alarm phone
        final Reply sync = new Reply();
        // The host is synced again directly, with the same password and a null fourth argument, to
        // read what the server now keeps.
        Code.getInstance().hostSyns("10000001", "13800000001", "1234", null, sync);
        Looping.until(() -> sync.body != null && sync.body.contains(sxnum));

        // rename
        login.findViewById(R.id.ivChange).performClick();
        ((EditText) login.findViewById(R.id.host_device)).setText("Home 2");
        // tvFin sends the rename, and host_name changes only once the server has accepted it.
        login.findViewById(R.id.tvFin).performClick();
        Looping.until(() -> "Home 2".equals(AppUtil.getString(login, "host_name")));
        // a host id this mobile has not: the server refuses the rename
        AppUtil.saveString(login, "host_id", "10000009");
        login.findViewById(R.id.ivChange).performClick();
        login.findViewById(R.id.tvFin).performClick();
        Looping.until(() -> login.getString(R.string.wrongReq).equals(Screens.popup()));
        // the sync requests carried the password; the log does not
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(String.valueOf(item.msg).contains("\"passwd\""));
        }
    }

    @Test
    public void mainScreenSwitchesTheWorkStateAndOpensSettingsPhoneAndLog() throws Exception {
        Activity any = Robolectric.buildActivity(GetHostActivity.class).setup().get();
        AppUtil.saveString(any, "mobile", "13800000001");
        AppUtil.saveString(any, "host_id", "10000002");
        final Reply sync = new Reply();
        // A direct sync of host 10000002 gets its attributes, and the main screen reads them from
        // host_attr.
        Code.getInstance().hostSyns("10000002", "13800000001", "5678", null, sync);
        Looping.until(() -> sync.body != null);
        AppUtil.saveHostAttr(any, "host_attr", JSON.parseObject(sync.body, com.jaltanix.safety.entity.HostSynResp.class).getHostattrs().get(0));
        final Reply alarm = new Reply();
        // The alarm time is one hour (3600000 ms) ago, in the "yyyy-MM-dd HH:mm:ss" form the
        // request carries.
        String anHourAgo = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - 3600000L));
        // Recording one alarm gives the log screen exactly one row to show.
        Code.getInstance().alarm("10000002", "13800000001", anHourAgo, "Shop door opened", alarm);
        Looping.until(() -> alarm.body != null);

        Intent intent = new Intent(any, MainActivity.class).putExtra("work_state", "0D");
        final Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String[] modes = main.getResources().getStringArray(R.array.alarm_list);
        // By these checks, work state "0D" shows the third entry of alarm_list and, after
        // state_06, the label shows the second.
        assertTrue(Screens.text(main, R.id.work_state).endsWith(modes[2]));
        main.findViewById(R.id.state_06).performClick();
        Looping.until(() -> Screens.text(main, R.id.work_state).endsWith(modes[1]));
        final Reply again = new Reply();
        Code.getInstance().hostSyns("10000002", "13800000001", "5678", null, again);
        // The server's record now holds workstatus "06", so the switch was sent and not only
        // shown.
        Looping.until(() -> again.body != null && again.body.contains("\"workstatus\":\"06\""));

        main.findViewById(R.id.main_set).performClick();
        assertEquals("SetActivity", Screens.nextScreenName());
        main.findViewById(R.id.main_phone).performClick();
        assertEquals("PhoneActivity", Screens.nextScreenName());
        main.findViewById(R.id.main_log).performClick();
        Looping.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity log = Screens.next();
        ListView rows = (ListView) log.findViewById(R.id.lv);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null convertView builds the row straight from the adapter, without
        // waiting for the ListView to lay it out.
        View first = rows.getAdapter().getView(0, null, rows);
        assertTrue(Screens.text(log, first, R.id.log_item_text2).endsWith("Shop door opened"));
    }

    @Test
    public void picturesGoToTheServerThroughTheMainScreen() throws Exception {
        List<PicAttr> pictures = new ArrayList<PicAttr>();
        // Builds two pictures with fixed content strings, both in jpg format.
        for (String content : new String[] { "aGVsbG8=", "d29ybGQ=" }) {
            PicAttr pic = new PicAttr();
            pic.setFormat("jpg");
            pic.setContent(content);
            pictures.add(pic);
        }
        final Reply stored = new Reply();
        Code.getInstance().picCommit("13800000001", "10000001", "2", pictures, stored);
        Looping.until(() -> stored.body != null);
        // The commit succeeds only if the server's reply parses to a Response with the success
        // code.
        assertEquals(Constants.RESP_CODE_SUCCESS, JSON.parseObject(stored.body, Response.class).getRespcode());
    }
}
