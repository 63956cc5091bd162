package com.galnefen.butelconnect.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galnefen.butelconnect.bean.RockEventArgs;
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
    public void npsQueryStoresServiceAddressesAndAcdPrefix() {
        assertEquals(LocalServer.BASE + "/euc", pref.getKeyValue(PrefType.KEY_EPS_CENTER_URL, ""));
        assertEquals(LocalServer.BASE + "/acd", pref.getKeyValue(PrefType.URL_FOR_ACD, ""));
        assertEquals("800", pref.getKeyValue(PrefType.ACD_PRE, ""));
        long stored = Long.parseLong(pref.getKeyValue(PrefType.KEY_GET_NPS_SUCCESS_TIME, ""));
        assertTrue(System.currentTimeMillis() - stored < 60000);
    }

    @Test
    public void registerLoginUnregister() {
        RockEventArgs reg = manager.galnefenConnectRegister("key", "13800000001");
        assertEquals(0, reg.reason);
        assertTrue(reg.data.matches("[1-9]\\d{7}"));
        assertEquals(reg.data, pref.getKeyValue(PrefType.LOGIN_NUBENUMBER, ""));
        assertNotEquals(reg.data, manager.galnefenConnectRegister("key", "13800000002").data);

        assertEquals(0, manager.galnefenConnectLogin("key", reg.data, "13800000001", "me").reason);
        String token = pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
        assertFalse(token.isEmpty());

        // the token is the one the user centre issued: it refreshes to a new one
        pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, reg.data);
        assertNotEquals(token, ConnectManager.getAccessTokenID());

        assertEquals(-921, manager.galnefenConnectLogin("key", "99999999", "13800000001", "me").reason);

        pref.setKeyValue(PrefType.LOGIN_CONNECT_UID, "13800000001");
        pref.setKeyValue(PrefType.LOGIN_NUBENUMBER, reg.data);
        assertEquals(0, manager.galnefenConnectUnregister().reason);
        assertEquals(-921, manager.galnefenConnectLogin("key", reg.data, "13800000001", "me").reason);
    }

    @Test
    public void registerDropsTheTokenOfThePreviousAccount() {
        pref.setKeyValue(PrefType.LOGIN_ACCESSTOKENID, "old-token");
        assertEquals(0, manager.galnefenConnectRegister("key", "13800000009").reason);
        assertEquals("", pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, ""));
    }

    @Test
    public void acdGivesAnIdleAgentAndNoneWhenBusy() {
        String agent = manager.galnefenConnectRegister("key", "13800000011").data;
        manager.galnefenConnectLogin("key", agent, "13800000011", "agent");
        String agentToken = pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");
        String caller = manager.galnefenConnectRegister("key", "13800000012").data;
        manager.galnefenConnectLogin("key", caller, "13800000012", "caller");
        String callerToken = pref.getKeyValue(PrefType.LOGIN_ACCESSTOKENID, "");

        assertEquals(0, manager.setACDStatusByAgent(agentToken, agent, "2").reason);
        RockEventArgs route = manager.getACDInfo("80000001", callerToken, "13800000012", "3");
        assertEquals(0, route.reason);
        assertEquals(agent, route.data);

        assertEquals(0, manager.setACDStatusByAgent(agentToken, agent, "3").reason);
        assertEquals(-1, manager.getACDInfo("80000001", callerToken, "13800000012", "3").reason);

        assertEquals(-12, manager.setACDStatusByAgent(agentToken, agent, "5").reason);
        assertEquals(-9, manager.setACDStatusByAgent("bad", agent, "2").reason);
    }

    @Test
    public void unreachableServerGivesTheTransportCode() {
        pref.setKeyValue(PrefType.KEY_EPS_CENTER_URL, "http://127.0.0.1:1");
        assertEquals(-99, manager.galnefenConnectRegister("key", "13800000021").reason);
    }
}
