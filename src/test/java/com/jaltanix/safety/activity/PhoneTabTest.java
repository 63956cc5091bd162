/*
 * Drives the phone tab of the host app after a login through its main screen: the tab switches
 * between a contacts fragment and a dial pad in one frame, and dialled calls open the SDK's call
 * screen and add to a call history read back through XMLSQL. setUp starts the calling service by
 * hand from the intents the app queues, and serviceStarts hands over any later starts and waits
 * for SIP registration. The helpers type on the pad, place calls and read the resulting call
 * screen intent and history rows, which the tests compare with what the lists and contact pages
 * show.
 */
package com.jaltanix.safety.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.evdenex.android.app.activity.R;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelconnect.ui.IpCallActivity;
import com.galnefen.butelsip.service.CallManageService;
import com.jaltanix.safety.entity.ContactS;
import com.jaltanix.safety.util.XMLSQL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.LocalServer;
import testutil.Calling;
import testutil.Looping;
import testutil.Screens;

/**
 * The fixed screen size sets how many list rows are laid out, and the tests reach rows by
 * getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PhoneTabTest {

    private Application app;
    private ActivityController<PhoneActivity> tab;
    private ServiceController<CallManageService> service;
    /**
     * Last start id used; each start delivered to the service gets the next one, as Android
     * numbers them.
     */
    private int starts;

    /** Opens the phone tab from the main screen; its login starts the calling service, which registers. */
    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // The login helper returns the main screen, whose phone button queues the PhoneActivity
        // started below.
        SettingsScreensTest.logIn("13800000001", "10000001", "1234").findViewById(R.id.main_phone).performClick();
        tab = Robolectric.buildActivity(PhoneActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CallManageService.class.getName(), start.getComponent().getClassName());
        // The service is only created here; its start commands are delivered by serviceStarts.
        service = Robolectric.buildService(CallManageService.class, start).create();
        Calling.serviceRuns();
        serviceStarts();
    }

    @After
    public void tearDown() throws Exception {
        tab.pause().stop().destroy();
        Looping.until(() -> "false".equals(ConnectManager.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
    }

    /** Hands the running service the starts the app asked for, as Android does; waits until it is registered. */
    private void serviceStarts() throws Exception {
        // Runs queued main-thread work first, so every start the app has asked for is queued
        // before the loop reads them.
        shadowOf(Looper.getMainLooper()).idle();
        // Delivers the queued start intents one by one until none are left, for example ids 1 then
        // 2 for two queued starts.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(start).startCommand(0, ++starts);
        }
        // Each delivery round ends only once the service has set the registration flag, so calls
        // can follow.
        Looping.until(() -> "true".equals(ConnectManager.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
    }

    private Fragment shown() {
        // Pending fragment transactions are run before the frame is looked up, or the previous
        // fragment would be found.
        shadowOf(Looper.getMainLooper()).idle();
        return tab.get().getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Taps the dial tab twice: the first shows the history, the second the keys too. */
    private View dialPad() throws Exception {
        tab.get().findViewById(R.id.but2).performClick();
        shown();
        tab.get().findViewById(R.id.but2).performClick();
        // Only after the second tap does the shown fragment hold the visible key area, callview.
        View pad = shown().getView();
        assertEquals(View.VISIBLE, pad.findViewById(R.id.callview).getVisibility());
        // Opening the pad can queue further service starts, which are delivered here before any
        // call.
        serviceStarts();
        return pad;
    }

    /** Types on the keys, laid out as 1-9, *, 0, #. */
    private static void dial(View pad, String keys) {
        for (char key : keys.toCharArray()) {
            // Relies on the twelve key ids following dialNum1 in the order 1-9, *, 0, #; for
            // example '0' is at index 10, so it clicks dialNum1 + 10.
            pad.findViewById(R.id.dialNum1 + "123456789*0#".indexOf(key)).performClick();
        }
    }

    private void call(View pad, String number) {
        // A long press on delete clears the field, so each number is dialled from empty.
        pad.findViewById(R.id.delete).performLongClick();
        dial(pad, number);
        pad.findViewById(R.id.call).performClick();
    }

    /** The type and number of the call screen the calling SDK opened. */
    private String callScreen() {
        Intent call = shadowOf(app).getNextStartedActivity();
        // The next started activity is taken off the queue and must resolve to the SDK's call
        // screen.
        assertEquals(IpCallActivity.class.getName(), call.resolveActivity(app.getPackageManager()).getClassName());
        return call.getIntExtra("external_type", 0) + " " + call.getStringExtra("external_number");
    }

    private List<String> history() {
        List<String> rows = new ArrayList<String>();
        for (ContactS contact : XMLSQL.getContact(app)) {
            // A contact without a name gives "null" here by string concatenation, which is how
            // unnamed rows appear in the checks.
            rows.add(contact.getName() + " " + contact.getPhoneNum());
        }
        return rows;
    }

    @Test
    public void phoneTabSwitchesBetweenContactsAndDialPadAndOpensItsPages() throws Exception {
        // The contacts fragment is shown first when the tab opens.
        assertTrue(shown() instanceof FrgConstact);
        call(dialPad(), "21000099");
        callScreen();
        tab.get().findViewById(R.id.but1).performClick();
        View contacts = shown().getView();
        ListView rows = (ListView) contacts.findViewById(R.id.lv1);
        // One call made from the pad leaves one row in the contacts list.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(SomeOneMessActivity.class.getName(), contact.getComponent().getClassName());
        // The contact row opens SomeOneMessActivity with a phone extra of "0".
        assertEquals("0", contact.getStringExtra("phone"));
        contacts.findViewById(R.id.pr).performClick();
        assertEquals("PersonalMessActivity", Screens.nextScreenName());
        contacts.findViewById(R.id.pr2).performClick();
        assertEquals("KeFuActivity", Screens.nextScreenName());
    }

    @Test
    public void dialPadTypesDeletesCallsAndDeletesCheckedHistory() throws Exception {
        View pad = dialPad();
        EditText number = (EditText) pad.findViewById(R.id.phone);
        dial(pad, "12345678");
        // A dash is inserted after the fourth digit as the number is typed.
        assertEquals("1234-5678", number.getText().toString());
        for (int i = 0; i < 4; i++) {
            pad.findViewById(R.id.delete).performClick();
        }
        // Four deletes remove the last four digits, and the dash goes with them.
        assertEquals("1234", number.getText().toString());
        pad.findViewById(R.id.call).performClick();
        // A four-digit number is refused with the isEight popup instead of a call.
        assertEquals(app.getString(R.string.isEight), Screens.popup());
        pad.findViewById(R.id.delete).performLongClick();
        assertEquals("", number.getText().toString());

        call(pad, "21000099");
        assertEquals("102 21000099", callScreen());
        call(pad, "21000098");
        callScreen();
        call(pad, "21000099");
        callScreen();
        // The calls to 99, 98 and 99 again give two rows, the latest call first; a repeated number
        // moves to the top and is not added twice.
        assertEquals(Arrays.asList("null 21000099", "null 21000098"), history());

        pad.findViewById(R.id.lajixiang).performClick();
        ListView rows = (ListView) pad.findViewById(R.id.lv2);
        // Row views only exist after layout, so the test waits until the list no longer requests
        // one.
        Looping.until(() -> !rows.isLayoutRequested());
        rows.getChildAt(0).findViewById(R.id.item_cb).performClick();
        // the checked row's view, recycled for the unchecked one
        assertFalse(((CheckBox) rows.getAdapter().getView(1, rows.getChildAt(0), rows).findViewById(R.id.item_cb)).isChecked());
        pad.findViewById(R.id.shanchu).performClick();
        // Deleting removes only the checked row, the one for 21000099.
        assertEquals(Collections.singletonList("null 21000098"), history());
        assertEquals(1, rows.getAdapter().getCount());
        Looping.until(() -> !rows.isLayoutRequested());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals("SomeOneMessActivity", Screens.nextScreenName());
    }

    @Test
    public void contactPageShowsRenamesCallsAndDeletesTheContact() throws Exception {
        View pad = dialPad();
        call(pad, "21000099");
        callScreen();
        call(pad, "21000098");
        callScreen();
        ListView rows = (ListView) pad.findViewById(R.id.lv2);
        // After calls to 99 then 98, the latest is first, so row 1 is 21000099.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity contact = Screens.next();
        // The contact page shows the number after the sxnum label and a full-width colon.
        assertEquals(app.getString(R.string.sxnum) + "：21000099", Screens.text(contact, R.id.tvSx));
        contact.findViewById(R.id.ivChange).performClick();
        ((EditText) contact.findViewById(R.id.edtName)).setText("Grandma");
        contact.findViewById(R.id.tvFin).performClick();
        contact.findViewById(R.id.yyCall).performClick();
        // The voice button opens a type 101 call, the video button below a type 102 call, both to
        // the contact's number.
        assertEquals("101 21000099", callScreen());
        contact.findViewById(R.id.spCall).performClick();
        assertEquals("102 21000099", callScreen());

        // back on the dial pad, the row shows the new name and the next call keeps it
        tab.pause().resume();
        Looping.until(() -> !rows.isLayoutRequested());
        assertEquals("", Screens.text(contact, rows.getChildAt(1), R.id.lv2_tv3));
        call(pad, "21000097");
        callScreen();
        // The later call to 97 goes to the top, while 99 keeps the name given on its contact page.
        assertEquals(Arrays.asList("null 21000097", "null 21000098", "Grandma 21000099"), history());

        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Activity again = Screens.next();
        again.findViewById(R.id.ivChange).performClick();
        again.findViewById(R.id.tvFin).performClick();
        // Opening the editor and finishing without typing leaves the stored name as it was.
        assertEquals(Arrays.asList("null 21000097", "null 21000098", "Grandma 21000099"), history());
        again.findViewById(R.id.del).performClick();
        tab.pause().resume();
        // After the delete and the tab's resume, both the history and the list have two entries.
        assertEquals(Arrays.asList("null 21000097", "null 21000098"), history());
        assertEquals(2, rows.getAdapter().getCount());
    }
}
