package standin;

import com.valmezo.sipsdk.UCSipSdkJni;
import com.valmezo.voipsdk.paramdef.BootStrapInfo;
import com.valmezo.voipsdk.paramdef.BreakPadParam;
import com.valmezo.voipsdk.paramdef.HostClientParam;
import com.valmezo.voipsdk.paramdef.IPerfParam;
import com.valmezo.voipsdk.paramdef.LogCfgParam;
import com.valmezo.voipsdk.paramdef.NegoInfoParam;
import com.valmezo.voipsdk.paramdef.RelayClientParam;
import com.valmezo.voipsdk.paramdef.RouterClientParam;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native libraries behind UCSipSdkJni (libffmpeg, libRDx264, libqnUCSipSdk),
 * which cannot be had here: a Robolectric shadow (registered in robolectric.properties) that skips
 * loading them and hands the natives the app calls to a plain-Java {@link SipEngine}. Its events
 * come back through UCSipSdkJni.sendMessage, as the native engine's do. Natives not listed here
 * return 0, false or null.
 */
@Implements(value = UCSipSdkJni.class, isInAndroidSdk = false)
public class ShadowUCSipSdkJni {

    private static SipEngine engine;
    private static int upLoadBwStep = 0;

    /** The app's engine. */
    public static synchronized SipEngine engine() {
        if (engine == null) {
            engine = new SipEngine(new SipEngine.Sink() {
                @Override
                public void onEvent(long handle, int eventId, int reason, String data) {
                    UCSipSdkJni.sendMessage(handle, eventId, reason, data);
                }
            });
        }
        return engine;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static boolean InitSip() {
        return true;
    }

    @Implementation
    protected static boolean UnInitSip() {
        return true;
    }

    @Implementation
    protected static boolean Start(BreakPadParam breaktpadParam, LogCfgParam logCfgParam,
            HostClientParam hostClientParam, IPerfParam iperfParam, RelayClientParam relayClientParam,
            RouterClientParam routeClientParam, NegoInfoParam negoInfoParam) {
        return engine().start();
    }

    @Implementation
    protected static boolean Stop() {
        return engine().stop();
    }

    @Implementation
    protected static int Register(String user, String pwd, BootStrapInfo[] arrBootInfo, boolean bUseTLS,
            int cPort, boolean bAutoFresh, String strAddrSpace) {
        BootStrapInfo bootStrap = arrBootInfo[0];
        return engine().register(user, pwd, bootStrap.getszBootStrap_Ip(), bootStrap.getszBootStrap_Port()[0],
                bUseTLS);
    }

    @Implementation
    protected static int UnRegister() {
        return engine().unregister();
    }

    @Implementation
    protected static long MakeCall(int mediaType, String callee) {
        return engine().makeCall(mediaType, callee);
    }

    @Implementation
    protected static int AnswerCall(long sessionHandle) {
        return engine().answer(sessionHandle);
    }

    @Implementation
    protected static int RejectCall(long sessionHandle) {
        return engine().reject(sessionHandle);
    }

    @Implementation
    protected static int HangupCall(long sessionHandle, int reason) {
        return engine().hangup(sessionHandle, reason);
    }

    @Implementation
    protected static int UpdateLocalCamera(int device) {
        return engine().updateLocalCamera(device);
    }

    @Implementation
    protected static void SetExtIntProperty(int property, int value) {
        engine().setIntProperty(property, value);
    }

    @Implementation
    protected static int SetCallerNickName(String strNickName, int eFlag) {
        engine().setNickName(strNickName);
        return 0;
    }

    @Implementation
    protected static int AsyncSendSpecialMessage(String recver, int type, String filename, int place) {
        return engine().sendShortMessage(recver, filename);
    }

    @Implementation
    protected static void SetUpLoadBwStep(int upLoadBandStep) {
        upLoadBwStep = upLoadBandStep;
    }

    @Implementation
    protected static int GetUpLoadBwStep() {
        return upLoadBwStep;
    }
}
