/*
 * Chainable holder for crash-report upload settings: every setter returns this, so one expression
 * can fill them all, and every getter returns the stored value. Each length is its own field and
 * is never computed from its string, so nothing keeps them in step.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Crash-report upload settings handed to the engine at start.
 */
public class BreakPadParam {
	private String szIp;
	/**
	 * Set independently of szIp; changing one never updates the other.
	 */
	private int nIpLength;
	private int nPort;
	private String szPath;
	private int nPathLength;
	private String szProgram;
	private int nProgramLength;
	private String szVer;
	private int nVerLength;
	/**
	 * Unset, this reads false, as unset ints read 0 and unset strings null.
	 */
	private boolean bDelete;

	/**
	 * Stores the value as given, with no null or format check, and returns this for the next call.
	 */
	public BreakPadParam setSzIp(String szIp) {
		this.szIp = szIp;
		return this;
	}

	public String getSzIp() {
		return szIp;
	}

	public BreakPadParam setnIpLength(int nIpLength) {
		this.nIpLength = nIpLength;
		return this;
	}

	public int getnIpLength() {
		return nIpLength;
	}

	public BreakPadParam setnPort(int nPort) {
		this.nPort = nPort;
		return this;
	}

	public int getnPort() {
		return nPort;
	}

	public BreakPadParam setSzPath(String szPath) {
		this.szPath = szPath;
		return this;
	}

	public String getSzPath() {
		return szPath;
	}

	public BreakPadParam setnPathLength(int nPathLength) {
		this.nPathLength = nPathLength;
		return this;
	}

	public int getnPathLength() {
		return nPathLength;
	}

	public BreakPadParam setSzProgram(String szProgram) {
		this.szProgram = szProgram;
		return this;
	}

	public String getSzProgram() {
		return szProgram;
	}

	public BreakPadParam setnProgramLength(int nProgramLength) {
		this.nProgramLength = nProgramLength;
		return this;
	}

	public int getnProgramLength() {
		return nProgramLength;
	}

	public BreakPadParam setSzVer(String szVer) {
		this.szVer = szVer;
		return this;
	}

	public String getSzVer() {
		return szVer;
	}

	public BreakPadParam setnVerLength(int nVerLength) {
		this.nVerLength = nVerLength;
		return this;
	}

	public int getnVerLength() {
		return nVerLength;
	}

	public BreakPadParam setbDelete(boolean bDelete) {
		this.bDelete = bDelete;
		return this;
	}

	public boolean isbDelete() {
		return bDelete;
	}
}
