/*
 * Robolectric tests drive MessageManager against a local server. They check that a sent message is
 * reported and then polled exactly once by its receiver, that a message pushed over SIP arrives
 * once while a push without a body triggers a poll, that quitting fails a hanging send, and that a
 * polled message with no time field is still delivered. Each test waits on a Recorder that turns
 * listener callbacks into strings, and setUp starts the server and initialises the client before
 * any manager is made.
 */
package com.cyleTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyleTro.IBusiness.ImListener;
import com.cyleTro.bean.ImMessage;
import com.cyleTro.task.ImSendToImServersAsyncTask;
import com.galnefen.butelconnect.client.ConnectManager;
import com.galnefen.butelconnect.client.GalnefenCliManager;
import com.galnefen.butelconnect.client.GalnefenClient;
import com.galnefen.butelconnect.preference.DaoPreference.PrefType;
import com.galnefen.butelsip.service.CallManageService;
import com.galnefen.common.xutils.http.HttpUtils;
import com.galnefen.common.xutils.http.client.HttpRequest.HttpMethod;
import com.galnefen.common.xutils.http.client.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.valmezo.baseservice.CallService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.LocalServer;
import standin.SipEngine;
import standin.SipRelay;
import testutil.Calling;
import testutil.Looping;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /** Records what MessageManager reports. */
    static class Recorder implements ImListener {
        final List<String> sent = new ArrayList<String>();
        final List<List<String>> received = new ArrayList<List<String>>();

        @Override
        public void onSendMessageBack(String msgID, int status) {
            // Kept as "id:status" so a test can compare one string, e.g. "m1:0" for a successful
            // send.
            sent.add(msgID + ":" + status);
        }

        @Override
        public void onNewMessage(List<ImMessage> list) {
            // Each callback becomes one entry, and an empty list marks a poll that found nothing;
            // the tests count those too.
            List<String> bodies = new ArrayList<String>();
            for (ImMessage im : list) {
                bodies.add(im.getMsgId() + ":" + im.getSender() + ":" + im.getBody());
            }
            received.add(bodies);
        }
    }

    private Application app;
    private GalnefenClient client;

    @Before
    public void setUp() throws Exception {
        LocalServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        client = GalnefenCliManager.getClient(app);
        // Every test relies on a client whose init returned 0.
        assertEquals(0, client.init());
    }

    /**
     * Fills every field of a one-receiver text message, so no test depends on defaults.
     */
    private static ImMessage message(String id, String sender, String receiver, String body) {
        ImMessage im = new ImMessage();
        im.setMsgId(id);
        im.setSender(sender);
        im.setReceivers(new String[] { receiver });
        im.setApp("safety");
        im.setType("text");
        im.setTitle("t");
        im.setBody(body);
        im.setExtendedInfo("{}");
        im.setIsShortMsg("false");
        im.setMsgHead("");
        return im;
    }

    @Test
    public void sentMessageIsPolledOnceByItsReceiverAndCanBeResent() throws Exception {
        // Index 0 is used as the user's number and index 1 as its access token, as the sendMessage
        // request in the push test shows.
        String[] a = Calling.newUser();
        String[] b = Calling.newUser();
        final Recorder atA = new Recorder();
        MessageManager manager = MessageManager.initialize(app, a[1], atA);
        // initialize polls once on its own; waiting for that first, possibly empty, delivery keeps
        // it out of later counts.
        Looping.until(() -> atA.received.size() == 1);
        manager.sendMessage(message("m1", a[0], b[0], "hello"), a[1]);
        Looping.until(() -> atA.sent.size() == 1);
        // Status 0 marks a successful send.
        assertEquals("m1:0", atA.sent.get(0));

        // Starts at 1 so the wait can tell a finished resend (reason 0) from one still pending.
        final int[] resent = { 1 };
        new ImSendToImServersAsyncTask(app, "m1", new ImSendToImServersAsyncTask.ImSendToImServersListener() {
            @Override
            public void onStarted(String msgId) {
            }

            @Override
            public void onFinished(int reason, String msgId) {
                resent[0] = reason;
            }
        }).execute();
        Looping.until(() -> resent[0] == 0);

        final Recorder atB = new Recorder();
        MessageManager.initialize(app, b[1], atB);
        // B's first poll holds m1 only once, even though it was sent twice.
        Looping.until(() -> atB.received.size() == 1);
        assertEquals("[m1:" + a[0] + ":hello]", atB.received.get(0).toString());
        // A second poll with B's token, made through A's manager, delivers an empty list, because
        // the server hands each message to its receiver only once.
        manager.checkMessage(b[1]);
        Looping.until(() -> atB.received.size() == 2);
        assertTrue(atB.received.get(1).isEmpty());
    }

    @Test
    public void pushedMessageArrivesOnceAndAnEmptyPushPolls() throws Exception {
        String[] peer = Calling.newUser();
        String mobile = "13711110000";
        // register returns the new number, which then logs in with the same mobile.
        String number = client.register("key", mobile);
        assertEquals(0, client.login("key", number, mobile, "me"));
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the test builds and starts
        // CallManageService from the recorded intent.
        Robolectric.buildService(CallManageService.class, start).create().startCommand(0, 1);
        // SIP registration counts as done once the service stores "true" under KEY_FOR_SIP_REG_OK.
        Looping.until(() -> "true".equals(ConnectManager.getPreference().getKeyValue(PrefType.KEY_FOR_SIP_REG_OK, "")));
        // The login's access token also serves as the IM token.
        String token = ConnectManager.getPreference().getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");

        final Recorder me = new Recorder();
        MessageManager.initialize(app, token, me);
        Looping.until(() -> me.received.size() == 1);

        final List<Integer> atFar = new CopyOnWriteArrayList<Integer>();
        // A second SIP endpoint for the peer records every event id it gets.
        SipEngine far = new SipEngine((handle, id, reason, data) -> atFar.add(id));
        far.register(peer[0], peer[1], "127.0.0.1", SipRelay.PORT, false);
        // The test goes on only after the far end has reported event 2049.
        Looping.until(() -> atFar.contains(2049));
        // a short message that MessageManager did not send: its receipt finds no stored record
        CallService.instance().sendShortMsg(peer[0], "not from the IM part");
        // Waits for event 8202 at the far end before pushing, so the unrelated message has been
        // handled first.
        Looping.until(() -> atFar.contains(8202));
        // A push shaped like a server message; extendedInfo is itself a JSON string, hence the
        // escaped quotes.
        String push = "{\"sender\":\"" + peer[0] + "\",\"msgId\":\"p1\",\"title\":\"t\",\"app\":\"safety\","
                + "\"type\":\"text\",\"body\":\"pushed\",\"extendedInfo\":\"{\\\"imClientVer\\\":1}\"}";
        far.sendShortMessage(number, push);
        Looping.until(() -> me.received.size() == 2);
        // Index 1, because index 0 was the first poll.
        assertEquals("[p1:" + peer[0] + ":pushed]", me.received.get(1).toString());

        // the same message again is dropped; a push without body makes the client poll the server
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("service", "sendMessage");
        params.addQueryStringParameter("type", "text");
        params.addQueryStringParameter("app", "safety");
        params.addQueryStringParameter("accessToken", peer[1]);
        params.addBodyParameter("params", "{\"msg\":{\"sender\":\"" + peer[0] + "\",\"receivers\":[\"" + number
                + "\"],\"body\":\"polled\",\"title\":\"t\",\"msgId\":\"m2\",\"extendedInfo\":\"{}\"}}");
        // Stores m2 on the server through its HTTP service with the peer's token, so only a poll
        // can bring it.
        assertTrue(new HttpUtils().sendSync(HttpMethod.POST, LocalServer.BASE + "/im/imService", params).isOK());
        far.sendShortMessage(number, push);
        far.sendShortMessage(number, "{\"sender\":\"" + peer[0] + "\",\"msgId\":\"m3\",\"body\":\"\"}");
        // Exactly three deliveries, the third being m2, show that the repeated p1 and the bodiless
        // push were not delivered as messages.
        Looping.until(() -> me.received.size() == 3);
        assertEquals("[m2:" + peer[0] + ":polled]", me.received.get(2).toString());
        // Closing the far endpoint and logging out leaves no SIP registration for later tests.
        far.close();
        client.logout();
    }

    @Test
    public void quitReportsThePendingSendAsFailed() throws Exception {
        String[] a = Calling.newUser();
        final Recorder atA = new Recorder();
        MessageManager manager = MessageManager.initialize(app, a[1], atA);
        Looping.until(() -> atA.received.size() == 1);
        // A listening socket that never answers, so the send stays pending.
        ServerSocket silent = new ServerSocket(0);
        // Pointing the IM URL at it after initialize means only the send reaches the silent
        // socket.
        ConnectManager.getPreference().setKeyValue(PrefType.KEY_MESSAGE_SHARE_URL,
                "http://127.0.0.1:" + silent.getLocalPort() + "/im");
        manager.sendMessage(message("m9", a[0], "21000001", "never answered"), a[1]);
        // Gives the send time to start before quit.
        Thread.sleep(500);
        manager.quit();
        Looping.until(() -> atA.sent.size() == 1);
        // quit reports the unfinished send with status -3.
        assertEquals("m9:-3", atA.sent.get(0));
        silent.close();
    }

    @Test
    public void polledMessageWithoutATimeStillArrives() throws Exception {
        // A throwaway HTTP server answers every /im request with one message that has no time
        // field.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/im", exchange -> {
            byte[] body = "{\"status\":0,\"msgs\":[{\"msgId\":\"t1\",\"sender\":\"21000001\",\"body\":\"no time\"}]}"
                    .getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The previous URL is saved so it can be put back for later tests.
        String imUrl = ConnectManager.getPreference().getKeyValue(PrefType.KEY_MESSAGE_SHARE_URL, "");
        ConnectManager.getPreference().setKeyValue(PrefType.KEY_MESSAGE_SHARE_URL,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/im");
        final Recorder me = new Recorder();
        MessageManager.initialize(app, Calling.newUser()[1], me);
        Looping.until(() -> me.received.size() == 1);
        // The message arrives with its id, sender and body intact.
        assertEquals("[t1:21000001:no time]", me.received.get(0).toString());
        server.stop(0);
        ConnectManager.getPreference().setKeyValue(PrefType.KEY_MESSAGE_SHARE_URL, imUrl);
    }
}
