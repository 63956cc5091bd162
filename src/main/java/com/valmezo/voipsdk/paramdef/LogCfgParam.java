/*
 * Chainable holder for the engine's log level, file size, roll count, path and file prefix.
 * Setters return this and store values unchecked, so a null path or prefix stays null.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Engine log settings handed to the engine at start.
 */
public class LogCfgParam {
	private int nLevel;
	private int nFileSize;
	private int nRollVolumes;
	private String szLogPath;
	private String szLogPrefix;

	public LogCfgParam setnLevel(int nLevel) {
		this.nLevel = nLevel;
		return this;
	}

	public int getnLevel() {
		return nLevel;
	}

	public LogCfgParam setnFileSize(int nFileSize) {
		this.nFileSize = nFileSize;
		return this;
	}

	public int getnFileSize() {
		return nFileSize;
	}

	public LogCfgParam setnRollVolumes(int nRollVolumes) {
		this.nRollVolumes = nRollVolumes;
		return this;
	}

	public int getnRollVolumes() {
		return nRollVolumes;
	}

	public LogCfgParam setszLogPath(String szLogPath) {
		this.szLogPath = szLogPath;
		return this;
	}

	public String getszLogPath() {
		return szLogPath;
	}

	public LogCfgParam setszLogPrefix(String szLogPrefix) {
		this.szLogPrefix = szLogPrefix;
		return this;
	}

	public String getszLogPrefix() {
		return szLogPrefix;
	}
}
