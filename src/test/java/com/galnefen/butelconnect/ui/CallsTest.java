/*
 * Drives the calling app end to end under Robolectric against a local server and relay: the app
 * under test is one party and a second SIP engine, Far, is the other. Each test starts from setUp,
 * which registers Far, then registers and logs in a fresh local user, starts the calling services
 * and waits until the app marks SIP registration done. Tests place or receive calls, work the call
 * screens by view ids resolved by name, and check what Far receives, which tones played, audio
 * state and the day's call record file. tearDown logs out and waits for the registration flag to
 * drop, so no test starts on a registration left over from the one before.
 */
package com.galnefen.butelconnect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.client.GalnefenCliManager;
import com.galnefen.butelconnect.client.GalnefenClient;
import com.galnefen.butelconnect.constant.CallManageConstant;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelconnect.utils.ConfUtil;
import com.galnefen.butelconnect.utils.DateUtil;
import com.galnefen.butelconnect.utils.ResourceUtil;
import com.galnefen.butelsip.service.AudioPlayerService;
import com.galnefen.butelsip.service.CallManageService;
import com.valmezo.baseservice.CallService;
import com.valmezo.baseservice.CallStatus;
import com.valmezo.pstnsdk.ComEvent;
import com.valmezo.pstnsdk.CtrlPanel;
import com.valmezo.pstnsdk.EvtDispatcher;
import com.valmezo.sipsdk.UCSipSdkJni;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Cloud;
import standin.LocalServer;
import standin.ShadowUCSipSdkJni;
import standin.SipEngine;
import standin.SipRelay;
import testutil.Calling;
import testutil.Looping;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    /**
     * Shared by all tests so that every setUp builds a different mobile number; the first call
     * gives suffix 0001, so the number is 13610000001.
     */
    private static final AtomicInteger users = new AtomicInteger();

    /** The far end: a second engine whose events the test reads. */
    static class Far implements SipEngine.Sink {
        /**
         * Each entry is {handle, eventId, reason} as built in onEvent; await drains this queue.
         */
        final BlockingQueue<long[]> events = new LinkedBlockingQueue<long[]>();
        /**
         * One data string per event, in the same order as events but never drained by await, so
         * its last element is the latest event's data.
         */
        final List<String> data = Collections.synchronizedList(new ArrayList<String>());
        final SipEngine engine = new SipEngine(this);
        String number;
        String token;

        @Override
        public void onEvent(long handle, int eventId, int reason, String d) {
            // Called from the engine, so both collections are thread-safe, and the test thread
            // reads them while events keep arriving.
            events.add(new long[] { handle, eventId, reason });
            data.add(d);
        }

        /** Waits for the event and returns {handle, id, reason}. */
        long[] await(int eventId) throws InterruptedException {
            // One 10 s deadline covers the whole wait, however many unrelated events arrive before
            // the wanted one.
            long end = System.currentTimeMillis() + 10000;
            long[] e;
            // Events with other ids are taken off the queue and dropped, so a later await cannot
            // find them. Once the deadline passes, the timeout is zero or negative, poll returns
            // null on an empty queue and the loop ends.
            while ((e = events.poll(end - System.currentTimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS)) != null) {
                if (e[1] == eventId) {
                    return e;
                }
            }
            // Reached when the deadline passes without a matching event; the test fails here
            // instead of hanging.
            throw new AssertionError("no event " + eventId);
        }
    }

    private Application app;
    private GalnefenClient client;
    private Far far;
    private String me;
    /**
     * Names of the raw tone resources the media player was given, filled by the media info
     * provider in setUp; the tests poll it for a tone.
     */
    private final List<String> tones = Collections.synchronizedList(new ArrayList<String>());
    private ServiceController<CallManageService> service;

    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        // Every data source the shadow player loads is compared with the raw resource URI of each
        // known tone, and a match records that tone's name.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (String tone : new String[] { "ringback", "puretone", "busy", "busy2", "noanswer", "noconnected", "serv_fail" }) {
                if (source.equals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/raw/" + tone)))) {
                    tones.add(tone);
                }
            }
            // Every source gets 300 ms of play and no preparation delay, so the 1000 ms idles
            // later in the tests let an end tone play to its end.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        client = GalnefenCliManager.getClient(app);
        assertEquals(0, client.init());
        String[] peer = Calling.newUser();
        far = new Far();
        far.number = peer[0];
        far.token = peer[1];
        far.engine.register(peer[0], peer[1], "127.0.0.1", SipRelay.PORT, false);
        // Far must be registered with the relay before the local user logs in and any call is
        // placed at it.
        far.await(2049);

        // Four-digit zero-padded suffix, so the number keeps the same length for up to 9999 tests.
        String mobile = "1361000" + String.format("%04d", users.incrementAndGet());
        me = client.register("key", mobile);
        assertEquals(0, client.login("key", me, mobile, "me"));
        Robolectric.buildService(AudioPlayerService.class).create();
        // The CallManageService is built from the start intent the app queued during login and is
        // started with id 1, as Android would do.
        service = Robolectric.buildService(CallManageService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        Calling.serviceRuns();
        // Calls only work once the service has written "true" to this preference, so every test
        // starts registered.
        Looping.until(() -> "true".equals(ConnectManager.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
        // Marks external storage mounted before any call, the state ConfUtilTest also sets before
        // it writes a call record.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        client.logout();
        // Waiting for "false" keeps the next setUp's wait for "true" from passing on this test's
        // stale flag.
        Looping.until(() -> "false".equals(ConnectManager.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
        far.engine.close();
    }

    private ActivityController<IpCallActivity> open(Intent intent) {
        // setup() takes the call screen through create, start, resume and visible with the intent
        // the app queued.
        return Robolectric.buildActivity(IpCallActivity.class, intent).setup();
    }

    private static String text(Activity activity, String id) {
        // Ids are looked up by name through ResourceUtil; the view must be a TextView or the cast
        // fails.
        View view = activity.findViewById(ResourceUtil.getIdByName(activity, "id", id));
        return ((TextView) view).getText().toString();
    }

    private static void idleFor(long ms) {
        // Advances the main looper clock and runs everything scheduled within that time, without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void outgoingVoiceCallRingsConnectsAndEnds() throws Exception {
        // Type 101 is used for voice calls throughout; makeCall returns 0 when the call was handed
        // on.
        assertEquals(0, client.makeCall(101, far.number, "far"));
        ActivityController<IpCallActivity> page = open(shadowOf(app).getNextStartedActivity());
        final IpCallActivity activity = page.get();
        assertEquals(far.number, text(activity, "ipcall_number"));
        assertEquals("正在呼叫…", text(activity, "ipcall_info_hint"));
        // Element 0 of the returned event is the handle Far later uses to answer or hang up this
        // call.
        long[] incoming = far.await(4097);
        Looping.until(() -> tones.contains("ringback"));

        far.engine.answer(incoming[0]);
        // The call timer view appears only once the call is connected, so its presence marks the
        // answer reaching the app.
        Looping.until(() -> activity.findViewById(ResourceUtil.getIdByName(activity, "id", "video_call_time")) != null);
        idleFor(2000);
        // Two simulated seconds after connecting, the timer reads something like 00:02, so only
        // its first four characters are fixed.
        assertTrue(text(activity, "video_call_time").startsWith("00:0"));

        far.engine.hangup(incoming[0], 0);
        Looping.until(activity::isFinishing);
        // The call record is a single line per call, and this call's line ends with three zero
        // fields.
        assertTrue(records().endsWith("|0|0|0"));
        // Records are separated by "\r" and begin with the caller then the callee, here the local
        // user then Far.
        assertTrue(records().contains("\r" + me + "|" + far.number + "|"));

        // this time the caller hangs up
        assertEquals(0, client.makeCall(101, far.number, "far"));
        final IpCallActivity second = open(shadowOf(app).getNextStartedActivity()).get();
        incoming = far.await(4097);
        far.engine.answer(incoming[0]);
        Looping.until(() -> second.findViewById(ResourceUtil.getIdByName(second, "id", "video_call_time")) != null);
        // Here the local side ends the call through the same right button, and Far gets event 4103
        // with reason 0.
        click(second, "right_btn");
        assertEquals(0, far.await(4103)[2]);
        Looping.until(second::isFinishing);
    }

    @Test
    public void unknownBusyAndDecliningPeersEndWithTheirTones() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every media player created from here on is kept, so the test can check that all of them
        // reach END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // No registered user has this number, so the call fails and the noconnected tone plays.
        assertEquals(0, client.makeCall(101, "29999999", ""));
        final IpCallActivity unknown = open(shadowOf(app).getNextStartedActivity()).get();
        Looping.until(() -> tones.contains("noconnected"));
        // The 300 ms tone has ended well within this second, after which the page closes.
        idleFor(1000);
        assertTrue(unknown.isFinishing());
        for (ShadowMediaPlayer player : players) { // the end tone played to its end is released too
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        // A failed call to an unknown number ends its record with field 7.
        assertTrue(records().endsWith("|7"));

        assertEquals(0, client.makeCall(101, far.number, ""));
        final IpCallActivity declined = open(shadowOf(app).getNextStartedActivity()).get();
        // Far turns the call down while it rings; the caller then hears the busy tone.
        far.engine.hangup(far.await(4097)[0], 0);
        Looping.until(() -> tones.contains("busy"));
        idleFor(1000);
        assertTrue(declined.isFinishing());

        // The earlier busy tone is cleared, or the wait below would pass at once.
        tones.clear();
        Far third = new Far();
        String[] user = Calling.newUser();
        third.engine.register(user[0], user[1], "127.0.0.1", SipRelay.PORT, false);
        third.await(2049);
        // A third user calls Far and Far leaves the call ringing, so Far is taken when the app
        // calls it next.
        third.engine.makeCall(101, far.number);
        far.await(4097);
        assertEquals(0, client.makeCall(101, far.number, ""));
        final IpCallActivity busy = open(shadowOf(app).getNextStartedActivity()).get();
        Looping.until(() -> tones.contains("busy"));
        idleFor(1000);
        assertTrue(busy.isFinishing());
        // A call to a taken peer ends its record with field 6, unlike the unknown number above.
        assertTrue(records().endsWith("|6"));
        third.engine.close();
    }

    @Test
    public void videoCallOpensTheVideoScreenWithItsControls() throws Exception {
        assertEquals(0, client.makeCall(102, far.number, "far"));
        final IpCallActivity calling = open(shadowOf(app).getNextStartedActivity()).get();
        long[] incoming = far.await(4097);
        // For this incoming event the third field carries the call type, 102 for video, not a
        // reason.
        assertEquals(102, incoming[2]);
        far.engine.answer(incoming[0]);
        // peek leaves the started activity queued, so it can still be taken below.
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(calling.isFinishing());
        Intent videoIntent = shadowOf(app).getNextStartedActivity();
        // An answered video call closes the voice page and opens IpVedioConnectedActivity instead.
        assertEquals(IpVedioConnectedActivity.class.getName(), videoIntent.getComponent().getClassName());
        final IpVedioConnectedActivity video = Robolectric.buildActivity(IpVedioConnectedActivity.class, videoIntent)
                .setup().get();

        click(video, "open_camera_btn");
        // Each camera click sends Far an event 32772, with 0 on the first switch and 1 on the
        // second.
        assertEquals(0, far.await(32772)[2]);
        Thread.sleep(3100); // the camera switches at most once in 3 s
        click(video, "open_camera_btn");
        assertEquals(1, far.await(32772)[2]);

        click(video, "mute_btn");
        assertTrue(CallService.isMute());
        click(video, "mute_btn");
        assertFalse(CallService.isMute());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        boolean speaker = audio.isSpeakerphoneOn();
        click(video, "speaker_btn");
        // The speaker button flips whatever state the audio manager had, so the check is relative
        // to the value read before.
        assertEquals(!speaker, audio.isSpeakerphoneOn());

        click(video, "end_vediocall_btn");
        assertEquals(0, far.await(4103)[2]);
        Looping.until(video::isFinishing);
    }

    @Test
    public void incomingCallsAreAnsweredSilencedOrRejected() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The local user is called this time; the returned handle is later used by Far to hang up.
        long call = far.engine.makeCall(101, me);
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<IpCallActivity> first = open(shadowOf(app).getNextStartedActivity());
        final IpCallActivity ringing = first.get();
        assertEquals(far.number, text(ringing, "ipcall_number"));
        // While the call rings, the audio mode is the ringtone mode until the silence button is
        // tapped.
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        click(ringing, "silent_img");
        assertTrue(audio.getMode() != AudioManager.MODE_RINGTONE);
        // The middle button answers the ringing call, so Far receives 4101.
        click(ringing, "mid_btn");
        far.await(4101);
        Looping.until(() -> ringing.findViewById(ResourceUtil.getIdByName(ringing, "id", "video_call_time")) != null);
        far.engine.hangup(call, 0);
        Looping.until(ringing::isFinishing);
        // The first page is destroyed so the next incoming call opens a fresh screen.
        first.pause().stop().destroy();

        // Drops events left from the first call, so the await for 4103 below cannot match one of
        // them.
        far.events.clear();
        far.engine.makeCall(101, me);
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        final IpCallActivity rejecting = open(shadowOf(app).getNextStartedActivity()).get();
        click(rejecting, "right_btn");
        // A call turned down from the ringing screen reaches Far with reason 4866, not the 0 of a
        // normal hangup.
        assertEquals(4866, far.await(4103)[2]);
        Looping.until(rejecting::isFinishing);
    }

    @Test
    public void echoTailMuteAndSpeakerWorkDuringACall() throws Exception {
        assertEquals(0, client.makeCall(101, far.number, "far"));
        final IpCallActivity page = open(shadowOf(app).getNextStartedActivity()).get();
        long[] incoming = far.await(4097);

        click(page, "echo_tail_set_btn");
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(ResourceUtil.getIdByName(app, "id", "echo_tail_value_sb"));
        // setProgress alone does not notify the listener of a finished drag, so
        // onStopTrackingTouch is called directly below.
        bar.setProgress(150);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Ending the drag writes the value into the engine's property 18 and into the
        // KEY_ECHO_TAIL preference.
        assertEquals(150, ShadowUCSipSdkJni.engine().getIntProperty(18, 0));
        assertEquals("150", ConnectManager.getPreference().getKeyValue(PrefType.KEY_ECHO_TAIL, ""));
        dialog.findViewById(ResourceUtil.getIdByName(app, "id", "confirm_btn")).performClick();
        Looping.until(() -> "150".equals(Cloud.echoTails.get(Build.MODEL)));
        Looping.until(() -> true);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        far.engine.answer(incoming[0]);
        Looping.until(() -> page.findViewById(ResourceUtil.getIdByName(page, "id", "video_call_time")) != null);
        click(page, "mid_btn");
        assertTrue(CallService.isMute());
        assertEquals("取消静音", text(page, "mid_btn"));
        click(page, "mid_btn");
        assertFalse(CallService.isMute());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        click(page, "speaker_btn");
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals("关闭免提", text(page, "speaker_btn"));
        // A wired headset plug with state 1 turns the speaker off, and the button goes back to its
        // first label.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Looping.until(() -> !audio.isSpeakerphoneOn());
        assertEquals("打开免提", text(page, "speaker_btn"));
        click(page, "right_btn");
        far.await(4103);
        Looping.until(page::isFinishing);
    }

    @Test
    public void acdNumberCallsAnIdleAgent() throws Exception {
        // Far is put in agent state "2" so the ACD number below can route to it.
        assertEquals(0, ConnectManager.initialize(app).setACDStatusByAgent(far.token, far.number, "2").reason);
        assertEquals(0, client.makeCall(101, "80000001", ""));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The ACD number is resolved to the agent's own number before the call screen opens, and
        // the dialled ACD number travels along in acdNumbers.
        assertEquals(far.number, intent.getStringExtra("external_number"));
        assertEquals("80000001", intent.getStringExtra("acdNumbers"));
        IpCallActivity page = open(intent).get();
        long[] incoming = far.await(4097);
        // The data of the call reaching Far names the local user as caller in its SIP URI.
        assertTrue(far.data.get(far.data.size() - 1).startsWith("sip:" + me + "@"));
        far.engine.answer(incoming[0]);
        far.await(4101);
        far.engine.hangup(incoming[0], 0);
        Looping.until(page::isFinishing);
    }

    @Test
    public void threeBacksWhileDiallingOpenTheServicePad() throws Exception {
        assertEquals(0, client.makeCall(101, far.number, "far"));
        IpCallActivity page = open(shadowOf(app).getNextStartedActivity()).get();
        far.await(4097);
        for (int i = 0; i < 3; i++) {
            // Three back presses while the call is still ringing at Far end the call, close the
            // page and open the private dial pad.
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertTrue(page.isFinishing());
        far.await(4103);
        Activity pad = Robolectric.buildActivity(PrivateFragmentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        for (String key : new String[] { "dialx", "dialj", "dialNum2", "dialNum2", "dialNum2", "dialNum2", "dialj", "dialx" }) {
            click(pad, key);
        }
        // The keys give "*#22" and "22#*", with a separator after the fourth character as on other
        // dial pads.
        assertEquals("*#22-22#*", text(pad, "call_phone_text"));
        click(pad, "dial_call");
        // This service code is answered with the toast awaited here.
        Looping.until(() -> "设置后的上行带宽等级为：2".equals(ShadowToast.getTextOfLatestToast()));

        // Nine deletes clear the nine characters of the code, separator included.
        for (int i = 0; i < 9; i++) {
            click(pad, "dial_del");
        }
        // Each digit is typed with its dialNum key, so the field shows Far's number.
        for (char digit : far.number.toCharArray()) {
            click(pad, "dialNum" + digit);
        }
        ((EditText) pad.findViewById(ResourceUtil.getIdByName(pad, "id", "call_phone_text"))).setSelection(1);
        click(pad, "dial_del"); // the first digit, before the separator
        click(pad, "dial_call");
        Intent call = shadowOf(app).getNextStartedActivity();
        // The call carries Far's number without the deleted first digit, and a call from this pad
        // has type 102.
        assertEquals(far.number.substring(1), call.getStringExtra("external_number"));
        assertEquals(102, call.getIntExtra("external_type", 0));
    }

    @Test
    public void aGsmCallHangsUpTheVoipCall() throws Exception {
        assertEquals(0, client.makeCall(101, far.number, "far"));
        IpCallActivity page = open(shadowOf(app).getNextStartedActivity()).get();
        far.engine.answer(far.await(4097)[0]);
        far.await(4101);
        // The phone-state broadcast is sent only after the call status reaches 4.
        Looping.until(() -> CallStatus.getStatus() == 4);
        // An incoming GSM call while the VoIP call is live ends the VoIP call, and Far sees reason
        // 0.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        Looping.until(page::isFinishing);
        assertEquals(0, far.await(4103)[2]);
    }

    @Test
    public void bootStartsTheServiceWhenALoginIsStored() throws Exception {
        // Empties the started-service queue, so the only start left afterwards is one caused by
        // the boot broadcast.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the start of setUp
        }
        // The login from setUp is still stored, which is what lets the boot receiver start the
        // service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Looping.until(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallManageService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void padHookEventsAnswerAndEndCalls() throws Exception {
        // The control panel must be initialised before EvtDispatcher events reach the call
        // handling.
        CtrlPanel.instance().init();
        long call = far.engine.makeCall(101, me);
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<IpCallActivity> first = open(shadowOf(app).getNextStartedActivity());
        // Event -25 answers the ringing call, so Far receives 4101; -24 below ends it.
        EvtDispatcher.dispatch(new ComEvent(-25, null));
        far.await(4101);
        Looping.until(() -> CallStatus.getStatus() == 4);
        // a second call that the engine hands over now (the relay stand-in would busy it out itself)
        // is turned away, and the live call keeps its handle
        UCSipSdkJni.sendMessage(99999, 4097, 101, "sip:" + far.number + "@127.0.0.1");
        // Comes right after the fake second call, before -24 ends the live call; Far must still
        // see reason 0 for its own handle.
        Looping.until(() -> true);
        EvtDispatcher.dispatch(new ComEvent(-24, null));
        assertEquals(0, far.await(4103)[2]);
        Looping.until(first.get()::isFinishing);
        first.pause().stop().destroy();
        CtrlPanel.instance().uninit(); // the pad goes away and comes back
        // After uninit and a fresh init, the pair -29 and -28 answer and end a new call in the
        // same way.
        CtrlPanel.instance().init();

        far.engine.makeCall(101, me);
        Looping.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        open(shadowOf(app).getNextStartedActivity());
        EvtDispatcher.dispatch(new ComEvent(-29, null));
        far.await(4101);
        Looping.until(() -> CallStatus.getStatus() == 4);
        EvtDispatcher.dispatch(new ComEvent(-28, null));
        assertEquals(0, far.await(4103)[2]);
        CtrlPanel.instance().uninit();
    }

    private static void click(Activity activity, String id) {
        // Resolves the id by name and clicks it; a missing id throws here.
        activity.findViewById(ResourceUtil.getIdByName(activity, "id", id)).performClick();
    }

    /** The day's call record file. */
    private String records() throws Exception {
        // Only the folder of the CDR path is used; records for each day live beside it.
        File record = new File(ConfUtil.getConf(app).getCdrConf());
        // Named after today's date, so a call made just before midnight would be looked for in the
        // next day's file.
        File today = new File(record.getParentFile(), "butelconn."
                + DateUtil.getDateTimeByFormatAndMs(System.currentTimeMillis(), "yyyy-MM-dd") + ".record");
        // The whole day's file is returned, so checks use endsWith for the latest call and
        // contains for its fields.
        return new String(Files.readAllBytes(today.toPath()), "UTF-8");
    }

    @Test
    public void peerEndingForVerificationOrWithReason4820LeavesThePage() throws Exception {
        assertEquals(0, client.makeCall(101, far.number, "far"));
        IpCallActivity page = open(shadowOf(app).getNextStartedActivity()).get();
        long[] incoming = far.await(4097);
        // what the service broadcasts when the engine ends the call with the reason
        app.sendStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED)
                .putExtra("sip.event.args.reason", 4865));
        Looping.until(() -> true);
        // The disconnect is injected as a sticky broadcast with reason 4865, and the page answers
        // it with a dialog holding a verification field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sure = (TextView) dialog.findViewById(ResourceUtil.getIdByName(app, "id", "confirm_btn"));
        TextView verify = (TextView) dialog.findViewById(ResourceUtil.getIdByName(app, "id", "et_verify"));
        // An empty verification field disables the confirm button and shows its text in
        // 0xFF757575.
        verify.setText("");
        Looping.until(() -> !sure.isEnabled());
        // The colour is the full ARGB value, alpha included.
        assertEquals(0xFF757575, sure.getCurrentTextColor());
        verify.setText("hi");
        Looping.until(sure::isEnabled);
        // With text in the field, the confirm text turns to opaque black.
        assertEquals(0xFF000000, sure.getCurrentTextColor());
        // Cancelling the dialog closes the call page, although the call is still up at Far.
        dialog.findViewById(ResourceUtil.getIdByName(app, "id", "cancel_btn")).performClick();
        assertTrue(page.isFinishing());
        far.engine.hangup(incoming[0], 0);
        Looping.until(() -> CallStatus.getStatus() == 1); // the real end reaches the first page only

        assertEquals(0, client.makeCall(101, far.number, "far"));
        IpCallActivity second = open(shadowOf(app).getNextStartedActivity()).get();
        incoming = far.await(4097);
        app.sendStickyBroadcast(new Intent(CallManageConstant.SIPEVENT_ACTION_DISCONNECTED)
                .putExtra("sip.event.args.reason", 4820));
        // Reason 4820 closes the page directly, without a dialog.
        Looping.until(second::isFinishing);
        far.engine.hangup(incoming[0], 0);
    }
}
