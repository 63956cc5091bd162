/*
 * One-byte command codes: an unrecognised command, plus a contacts list request and its response.
 */
package com.valmezo.udp;

public class InstructionPacket {
    // 不识别的命令
    public static final byte INVALID_CMD = 0x00;
    
    // 安卓客户端请求联系人列表
    public static final byte CMD_CONTACTS_REQUEST = 0x10;
    
    // 返回给安卓客户端的联系人列表的指令
    public static final byte CMD_CONTACTS_RESPONSE = 0x11;
}
