/*
 * Tests the settings screens reached from the main screen: renaming tags and alarm devices, the
 * one-key phone, the volume, alarm-time and delay bars, alarm phones, the update check, and popups
 * that must close after failed requests. Helpers log in through the real login screen, open the
 * settings' ExpandableListView groups by tapping them, and tap seek bars at a share of their
 * width. home() reads the host back from the server. Constants.SERVER_URL and UpDate.urlUpdate are
 * static and shared by all tests. setUp points the update URL at the local update page, and
 * tearDown restores the server URL even when a test fails halfway.
 */
package com.jaltanix.safety.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdenex.android.app.activity.R;
import com.jaltanix.safety.entity.AlarmDevice;
import com.jaltanix.safety.entity.AlarmPhone;
import com.jaltanix.safety.entity.HostAttrZ;
import com.jaltanix.safety.entity.HostLogReq;
import com.jaltanix.safety.entity.HostSynResp;
import com.jaltanix.safety.logic.Code;
import com.jaltanix.safety.util.AppUtil;
import com.jaltanix.safety.util.Constants;
import com.jaltanix.safety.util.UpDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.LocalServer;
import standin.Safety;
import standin.UpdatePage;
import testutil.Looping;
import testutil.Screens;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Read when the class loads, before any test redirects it, so tearDown and the tests can put
     * it back.
     */
    private static final String SERVER_URL = Constants.SERVER_URL;

    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        // Makes the About screen's update check ask the local update page.
        UpDate.urlUpdate = LocalServer.BASE + UpdatePage.PATH;
    }

    @After
    public void tearDown() {
        Constants.SERVER_URL = SERVER_URL;
    }

    /** Logs in to the host with its password on the login screen and opens the main screen. */
    static Activity logIn(String mobile, String host, String password) throws Exception {
        // Kept so the wait at the end can poll sxnum through the same context.
        final Activity any = Robolectric.buildActivity(GetHostActivity.class).setup().get();
        AppUtil.saveString(any, "mobile", mobile);
        AppUtil.saveString(any, "host_id", host);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.register_pwd)).setText(password);
        login.findViewById(R.id.register_btn).performClick();
        // The main screen's start shows the password was accepted, and Screens.next then builds
        // that started activity.
        Looping.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity main = Screens.next();
        // sxnum is saved after the main screen starts, so waiting here means login's work is done
        // before the caller goes on.
        Looping.until(() -> AppUtil.getString(any, "sxnum") != null);
        return main;
    }

    private static ActivityController<SetActivity> settings(String mobile, String host, String password) throws Exception {
        // Robolectric only records the intent from the click. The helper builds SetActivity from
        // that intent itself and returns the controller, so tests can pause and resume it.
        logIn(mobile, host, password).findViewById(R.id.main_set).performClick();
        return Robolectric.buildActivity(SetActivity.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup();
    }

    /** Host 10000001 as the server keeps it (4002 reply). */
    private static String home() throws Exception {
        SafetyAppTest.Reply reply = new SafetyAppTest.Reply();
        // Each call sends a new request, so inside Looping.until it keeps fetching until a change
        // reaches the server.
        Code.getInstance().hostSyns("10000001", "13800000001", "1234", null, reply);
        Looping.until(() -> reply.body != null);
        return reply.body;
    }

    /** Taps a group's row; returns the view of its one child once it shows. */
    private static View open(final ExpandableListView list, int group) throws Exception {
        // getChildAt counts only rows laid out on screen, so the flat position is reduced by the
        // first visible position.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        // Waits for the layout after the click, so the expanded child's view exists before it is
        // looked up.
        Looping.until(() -> !list.isLayoutRequested());
        // Returns null when the tap did not expand the group, for example when the group starts a
        // screen or shows an alert instead.
        if (!list.isGroupExpanded(group)) {
            return null;
        }
        // Every group here has a single child, so child 0 is the whole content.
        int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
        return list.getChildAt(child - list.getFirstVisiblePosition());
    }

    /** Taps a bar at a share of its width. */
    private static void tap(View bar, float share) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            // Down and up at x = share × width and half the height. For example, share 1 hits the
            // right edge and share 0 the left.
            MotionEvent event = MotionEvent.obtain(now, now, action, share * bar.getWidth(), bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void rename(ListView rows, int row, String name) {
        EditText edit = (EditText) rows.getChildAt(row).findViewById(R.id.rfid_item_item_edit);
        edit.setText(name);
        // The rename is saved only when the done action fires, not while the text is typed.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void settingsRenameATagSaveTheOneKeyPhoneSendTheBarsAndRefreshOnReturn() throws Exception {
        ActivityController<SetActivity> page = settings("13800000001", "10000001", "1234");
        final SetActivity set = page.get();
        ExpandableListView groups = (ExpandableListView) set.findViewById(R.id.lsitview);

        // Group 0 holds the tag list, which has two tags for host 10000001.
        ListView tags = (ListView) open(groups, 0).findViewById(R.id.rfid_lv);
        assertEquals(2, tags.getAdapter().getCount());
        // Requests now go to another path under the local server and fail. The test only waits for
        // the popup to close, because nothing changes on the server.
        Constants.SERVER_URL = LocalServer.BASE + "/gone";
        rename(tags, 1, "Garage tag");
        Looping.until(() -> Screens.popup() == null);
        Constants.SERVER_URL = SERVER_URL;
        rename(tags, 1, "Garage tag");
        // The same rename with the usual URL reaches the server, and the host's tags then hold the
        // new name.
        Looping.until(() -> home().contains("{\"name\":\"Garage tag\"}"));

        View oneKey = open(groups, 3);
        // only the alarm devices' icon opens a screen, also on rows laid out again
        for (int group = 0; group < 7; group++) {
            // A group row can be out of view, in which case getChildAt gives null and that group
            // is skipped.
            View row = groups.getChildAt(groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))
                    - groups.getFirstVisiblePosition());
            if (group != 1 && row != null) {
                row.findViewById(R.id.set_item_group_image).performClick();
            }
        }
        assertEquals(null, Screens.nextScreenName());
        EditText number = (EditText) oneKey.findViewById(R.id.mobile);
        // The one-key field is filled from the stored host with 13600000005.
        assertEquals("13600000005", number.getText().toString());
        // Ten digits are rejected on the device with wrongNum, before any request.
        number.setText("1361111222");
        oneKey.findViewById(R.id.save).performClick();
        assertEquals(set.getString(R.string.wrongNum), Screens.popup());
        number.setText("13611112222");
        oneKey.findViewById(R.id.save).performClick();
        Looping.until(() -> home().contains("\"onekeyphone\":\"13611112222\""));

        // another phone renames the host and clears its volume; back on the settings, the bars
        // send the new name along
        HostAttrZ changed = new HostAttrZ();
        changed.setName("Home 3");
        changed.setAlmvolume("");
        SafetyAppTest.Reply renamed = new SafetyAppTest.Reply();
        // Changes the host on the server directly, with a new name and an empty volume, just as
        // another phone would.
        Code.getInstance().hostSet("10000001", "13800000001", changed, null, null, renamed);
        Looping.until(() -> renamed.body != null);
        // Pausing and resuming makes the settings fetch the host again, so host_attr takes the new
        // name.
        page.pause().resume();
        Looping.until(() -> "Home 3".equals(AppUtil.getHostAttr(set, "host_attr").getName()));

        View bars = open(groups, 4);
        // Tapping the volume bar at its right end sends an almvolume of 10.
        tap(bars.findViewById(R.id.seekBar1), 1);
        Looping.until(() -> home().contains("\"almvolume\":\"10\""));
        // The alarm-time bar at its left end shows one minute and sends an alarmtime of 1.
        tap(bars.findViewById(R.id.seekBar2), 0);
        assertEquals("1" + set.getString(R.string.minute), Screens.text(set, R.id.time));
        Looping.until(() -> home().contains("\"alarmtime\":\"1\""));
        // Group 5's delay bar at its right end sends a rspdelay of 60.
        tap(open(groups, 5).findViewById(R.id.delay_seekbar), 1);
        Looping.until(() -> home().contains("\"rspdelay\":\"60\""));
        // The bars sent the renamed host's name, so they did not overwrite it with the old one.
        assertTrue(home().contains("\"name\":\"Home 3\""));
    }

    @Test
    public void alarmDevicesShowByStatusAndARenameSendsTheWholeList() throws Exception {
        ExpandableListView groups = (ExpandableListView) settings("13800000001", "10000001", "1234").get()
                .findViewById(R.id.lsitview);
        // Group 1 starts the alarm devices screen instead of expanding, so open returns null here.
        open(groups, 1);
        Activity devices = Screens.next();
        ExpandableListView byStatus = (ExpandableListView) devices.findViewById(R.id.alarm_d_expand);
        String[] names = { "Front door", "Living room", "Kitchen" };
        ListView rows = null;
        // Status groups 0 to 2 hold 1, 1 and 2 devices. After the loop, rows is the last group's
        // list, whose second row is renamed.
        for (int status = 0; status < 3; status++) {
            rows = (ListView) open(byStatus, status).findViewById(R.id.alarm_device_child_lv);
            assertEquals(status == 2 ? 2 : 1, rows.getAdapter().getCount());
            assertEquals(names[status], ((EditText) rows.getChildAt(0).findViewById(R.id.rfid_item_item_edit)).getText().toString());
        }
        // The first rename goes to a failing path, and the second to a host id the server refuses.
        // Both must leave no popup and change nothing.
        Constants.SERVER_URL = LocalServer.BASE + "/gone";
        rename(rows, 1, "Back door");
        Looping.until(() -> Screens.popup() == null);
        Constants.SERVER_URL = SERVER_URL;
        AppUtil.saveString(devices, "host_id", "10000009");
        rename(rows, 1, "Back door");
        Looping.until(() -> Screens.popup() == null);
        AppUtil.saveString(devices, "host_id", "10000001");
        rename(rows, 1, "Garden door");
        Looping.until(() -> home().contains("\"name\":\"Garden door\""));
        List<String> all = new ArrayList<String>();
        for (AlarmDevice device : JSON.parseObject(home(), HostSynResp.class).getAlarmdevices()) {
            all.add(device.getName());
        }
        // The server's list keeps all four devices in their order, with only the renamed one
        // changed.
        assertEquals(Arrays.asList("Front door", "Living room", "Kitchen", "Garden door"), all);
    }

    @Test
    public void emptyTagAndDeviceGroupsShowTheirAlertsAfterAHostWithTags() throws Exception {
        // Logging in to a host that has tags first stores its lists, and the next host's settings
        // must not show them.
        logIn("13800000001", "10000001", "1234");
        final SetActivity set = settings("13800000001", "10000002", "5678").get();
        ExpandableListView groups = (ExpandableListView) set.findViewById(R.id.lsitview);
        open(groups, 0);
        // Host 10000002 has no tags, so tapping group 0 shows the noRfid alert.
        assertEquals(set.getString(R.string.noRfid), Screens.popup());
        open(groups, 1);
        Activity devices = Screens.next();
        ExpandableListView byStatus = (ExpandableListView) devices.findViewById(R.id.alarm_d_expand);
        open(byStatus, 0);
        // Status groups 0 and 1 are empty for this host and show noOrde and noHomeDefen.
        assertEquals(set.getString(R.string.noOrde), Screens.popup());
        open(byStatus, 1);
        assertEquals(set.getString(R.string.noHomeDefen), Screens.popup());
    }

    @Test
    public void alarmPhonesShowTheStoredOnesAndSaveTheTypedOnes() throws Exception {
        ExpandableListView groups = (ExpandableListView) settings("13800000001", "10000001", "1234").get()
                .findViewById(R.id.lsitview);
        open(groups, 2);
        Activity phones = Screens.next();
        int[] ids = { R.id.mobile1, R.id.mobile2, R.id.mobile3, R.id.mobile4, R.id.mobile5 };
        EditText[] fields = new EditText[5];
        for (int i = 0; i < 5; i++) {
            fields[i] = (EditText) phones.findViewById(ids[i]);
        }
        // The first field holds the stored phone, and the others start empty.
        assertEquals("13600000005", fields[0].getText().toString());
        assertEquals("", fields[1].getText().toString());
        // Seven digits are rejected on the device with wrongNum.
        fields[1].setText("1370000");
        phones.findViewById(R.id.commit).performClick();
        assertEquals(phones.getString(R.string.wrongNum), Screens.popup());

        fields[1].setText("13900000002");
        // Fields 3 to 5 get 13700000002, 13700000003 and 13700000004.
        for (int i = 2; i < 5; i++) {
            fields[i].setText("1370000000" + i);
        }
        // del1 clears the first field, so the stored phone is left out of the save.
        phones.findViewById(R.id.del1).performClick();
        assertEquals("", fields[0].getText().toString());
        phones.findViewById(R.id.commit).performClick();
        Looping.until(() -> phones.getString(R.string.saveSucc).equals(Screens.popup()));
        List<String> saved = new ArrayList<String>();
        for (AlarmPhone phone : JSON.parseObject(home(), HostSynResp.class).getAlarmphones()) {
            saved.add(phone.getAlarmphone() + "/" + phone.getPhonetype());
        }
        // The saved list starts with the logged-in mobile and the second field typed as 02. The
        // three others follow as 01 in field order.
        assertEquals(Arrays.asList("13800000001/02", "13900000002/02", "13700000002/01", "13700000003/01",
                "13700000004/01"), saved);
        List<String> stored = new ArrayList<String>();
        for (AlarmPhone phone : AppUtil.getAlarmPhoneList(phones, "alarm_phone")) {
            stored.add(phone.getAlarmphone() + "/" + phone.getPhonetype());
        }
        // The phones stored on the device match what the server saved, in the same order.
        assertEquals(saved, stored);
    }

    private static void publish(String name) throws Exception {
        // A PUT of a four-byte body to the update URL plus the name must be answered 201, after
        // which the update page lists the file.
        HttpURLConnection put = (HttpURLConnection) new URL(UpDate.urlUpdate + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        OutputStream body = put.getOutputStream();
        body.write(new byte[] { 'P', 'K', 3, 4 });
        body.close();
        assertEquals(201, put.getResponseCode());
    }

    @Test
    public void aboutOffersTheDownloadOfANewerVersionOnly() throws Exception {
        open((ExpandableListView) settings("13800000001", "10000001", "1234").get().findViewById(R.id.lsitview), 6);
        final Activity about = Screens.next();
        about.findViewById(R.id.check_update).performClick();
        // With no newer file published, the check ends in its text popup and no dialog.
        Looping.until(() -> "没有发现新版本".equals(Screens.popup()));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        publish("smartcat_1.0.3.apk");
        about.findViewById(R.id.check_update).performClick();
        Looping.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button starts an activity whose data is the published file's URL.
        Looping.until(() -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(UpDate.urlUpdate + "smartcat_1.0.3.apk", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadingPopupsCloseWhenARequestFails() throws Exception {
        // a phone whose host is removed by another phone while its settings are open
        SetActivity set = settings("13900000002", "10000001", "1234").get();
        ExpandableListView groups = (ExpandableListView) set.findViewById(R.id.lsitview);
        View oneKey = open(groups, 3);
        Constants.SERVER_URL = LocalServer.BASE + "/gone";
        oneKey.findViewById(R.id.save).performClick();
        // The loading popup data_syn shows at once, and checkNetwork replaces it when the request
        // fails.
        assertEquals(set.getString(R.string.data_syn), Screens.popup());
        Looping.until(() -> set.getString(R.string.checkNetwork).equals(Screens.popup()));
        tap(open(groups, 5).findViewById(R.id.delay_seekbar), 1);
        Looping.until(() -> set.getString(R.string.checkNetwork).equals(Screens.popup()));
        // After 2000 ms no popup is left, so failed requests close their loading popups.
        Screens.idleFor(2000);
        assertEquals(null, Screens.popup());
        Constants.SERVER_URL = SERVER_URL;

        HostLogReq removed = new HostLogReq();
        removed.setHostid("10000001");
        SafetyAppTest.Reply reply = new SafetyAppTest.Reply();
        // Deleting the host for this mobile on the server makes the one-key save refused with
        // wrongReq.
        Code.getInstance().delHost("10000001", "13900000002", Collections.singletonList(removed), reply);
        Looping.until(() -> reply.body != null);
        open(groups, 3).findViewById(R.id.save).performClick();
        Looping.until(() -> set.getString(R.string.wrongReq).equals(Screens.popup()));
        open(groups, 2);
        Activity phones = Screens.next();
        phones.findViewById(R.id.commit).performClick();
        // The alarm phones commit shows data_syn too, and it closes once the refused request ends.
        assertEquals(set.getString(R.string.data_syn), Screens.popup());
        Looping.until(() -> Screens.popup() == null);

        open(groups, 6);
        Activity about = Screens.next();
        // A path with nothing behind it makes the check fail after showing its fixed waiting text.
        UpDate.urlUpdate = LocalServer.BASE + "/version/gone/";
        about.findViewById(R.id.check_update).performClick();
        assertEquals("正在检测，请稍候", Screens.popup());
        Looping.until(() -> set.getString(R.string.checkNetwork).equals(Screens.popup()));
        // a page without links, here the safety server's answer to a GET
        UpDate.urlUpdate = LocalServer.BASE + Safety.PATH;
        about.findViewById(R.id.check_update).performClick();
        Looping.until(() -> set.getString(R.string.checkNetwork).equals(Screens.popup()));
    }
}
