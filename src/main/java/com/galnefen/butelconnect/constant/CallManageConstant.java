/*
 * Defines the broadcast action strings shared by the call management service and the screens.
 * Every value is PREFIX followed by a suffix, for example SIP_REGISTER_ACTION is
 * "com.galnefen.butelconnect.action.SIP_REGISTER". Senders and receivers must use these same
 * constants for an intent to match. The first group covers app, network, registration and settings
 * events, and the SIPEVENT group covers call events.
 */
package com.galnefen.butelconnect.constant;

/**
 * 呼叫管理服务与界面之间的广播 action
 */
public class CallManageConstant {
    private static final String PREFIX = "com.galnefen.butelconnect.action.";

    public static final String ACTION_EXIT_APP_ING = PREFIX + "EXIT_APP_ING";
    public static final String INVALID_NETWORK_ACTION = PREFIX + "INVALID_NETWORK";
    /**
     * The constant is spelled NEWWORK, but its value ends in NETWORK_RECOVERY, so refer to it by
     * this constant name.
     */
    public static final String NEWWORK_RECOVERY_ACTION = PREFIX + "NETWORK_RECOVERY";
    public static final String SIP_REGISTER_ACTION = PREFIX + "SIP_REGISTER";
    public static final String SIP_RE_REGISTER_ACTION = PREFIX + "SIP_RE_REGISTER";
    public static final String SIP_SERVICE_UNINIT_ACTION = PREFIX + "SIP_SERVICE_UNINIT";
    public static final String SIP_UNREGISTER_ACTION = PREFIX + "SIP_UNREGISTER";
    public static final String USER_CHANGE_ACTION = PREFIX + "USER_CHANGE";
    /**
     * The constant name and its value both spell VEDIO, so renaming either one changes what
     * receivers match.
     */
    public static final String VEDIO_FORMAT_SET_ACTION = PREFIX + "VEDIO_FORMAT_SET";

    /**
     * Each SIPEVENT value adds SIPEVENT_ after the prefix, so none of these can collide with the
     * actions above.
     */
    public static final String SIPEVENT_ACTION_NEWCALL = PREFIX + "SIPEVENT_NEWCALL";
    public static final String SIPEVENT_ACTION_INPROGRESS = PREFIX + "SIPEVENT_INPROGRESS";
    public static final String SIPEVENT_ACTION_RINGING = PREFIX + "SIPEVENT_RINGING";
    public static final String SIPEVENT_ACTION_CONNECTED = PREFIX + "SIPEVENT_CONNECTED";
    public static final String SIPEVENT_ACTION_TERMINATING = PREFIX + "SIPEVENT_TERMINATING";
    public static final String SIPEVENT_ACTION_DISCONNECTED = PREFIX + "SIPEVENT_DISCONNECTED";
    public static final String SIPEVENT_ACTION_FIRST_IFRAME = PREFIX + "SIPEVENT_FIRST_IFRAME";
    public static final String SIPEVENT_ACTION_REINVITE = PREFIX + "SIPEVENT_REINVITE";
    public static final String SIPEVENT_ACTION_NET_QOS = PREFIX + "SIPEVENT_NET_QOS";
    public static final String SIPEVENT_ACTION_ADDVIDEO_FAIL = PREFIX + "SIPEVENT_ADDVIDEO_FAIL";
    public static final String SIPEVENT_ACTION_START_CAMERA_PREVIEW = PREFIX + "SIPEVENT_START_CAMERA_PREVIEW";
    public static final String SIPEVENT_ACTION_REMOTE_ROTATE = PREFIX + "SIPEVENT_REMOTE_ROTATE";
    public static final String SIPEVENT_ACTION_MAKECALL_END = PREFIX + "SIPEVENT_MAKECALL_END";
    public static final String SIPEVENT_ACTION_RESET_CAMERA = PREFIX + "SIPEVENT_RESET_CAMERA";
    public static final String SIPEVENT_ACTION_DO_TRANS_AUTO_ADJUST = PREFIX + "SIPEVENT_DO_TRANS_AUTO_ADJUST";
    public static final String SIPEVENT_ACTION_REMOTE_CAMERA_STATUS = PREFIX + "SIPEVENT_REMOTE_CAMERA_STATUS";
}
