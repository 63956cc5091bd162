/*
 * Holds the desk-phone base's fixed settings and builds its serial command frames. ComposeCmd
 * wraps a command and its text between start and end marks and adds an XOR checksum, and
 * transEvtIdOrCmdId2Str turns hook ids into names for logs.
 */
package com.valmezo.pstnsdk;

/**
 * Commands and settings of the desk-phone base.
 */
public class ComConstant {

	private static final byte FRAME_START = 0x02;
	private static final byte FRAME_END = 0x03;

	public static boolean isVoipStatus = false;

	/** Codec mute settings for the speaker (muted) and back (unmuted). */
	public static final byte[] BUF_SPKMUTE = { 0x01 };
	public static final byte[] BUF_UMUTE = { 0x00 };

	/** Codec register settings written to the base's codec; each ends its own line. */
	public enum Codec_reg {
		VOIP_HOOK_ON("voip_hook_on\n"),
		VOIP_HKS_ON("voip_hks_on\n");

		private final String value;

		Codec_reg(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * One serial frame: start mark, length (command and data), command, ASCII data, XOR checksum
	 * of length, command and data, end mark.
	 */
	public static byte[] ComposeCmd(int cmd, String data) {
		// A null data string gives an empty payload; text is encoded with the platform's default
		// charset.
		byte[] payload = data == null ? new byte[0] : data.getBytes();
		// Five bytes besides the data: start, length, command, checksum and end. For example, cmd
		// 0x10 with data "A" (0x41) gives 02 02 10 41 53 03, because the checksum is 02^10^41 =
		// 53.
		byte[] frame = new byte[payload.length + 5];
		frame[0] = FRAME_START;
		// The length counts the command byte plus the data; it is cast to a byte, so it holds its
		// value only for data up to 254 bytes.
		frame[1] = (byte) (payload.length + 1);
		frame[2] = (byte) cmd;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		byte checksum = 0;
		// The loop covers index 1 up to the byte before the checksum slot, so the start mark is
		// never included.
		for (int i = 1; i < frame.length - 2; i++) {
			checksum ^= frame[i];
		}
		frame[frame.length - 2] = checksum;
		frame[frame.length - 1] = FRAME_END;
		return frame;
	}

	public static void Sleep(int ms) {
		try {
			// An interrupt ends the wait early and raises no error.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static String transEvtIdOrCmdId2Str(byte id) {
		switch (id) {
		case -25:
			return "HANDSET_OFF_HOOK";
		case -24:
			return "HANDSET_ON_HOOK";
		case -29:
			return "HANDS_FREE_ON";
		case -28:
			return "HANDS_FREE_OFF";
		default:
			// Unknown ids come back as their signed value, e.g. ID(-1).
			return "ID(" + id + ")";
		}
	}
}
