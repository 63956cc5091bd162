/*
 * Holds ten int capability values exchanged with a peer. It can be built empty, with every field
 * 0, or filled in one step by the ten-argument constructor, whose parameters follow the field
 * order. Unlike the other parameter holders, its setters return nothing, so calls cannot be
 * chained.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Media capabilities negotiated with the peer: camera, encoder and decoder limits, network and device type.
 */
public class NegoInfoParam {
	private int camera_size;
	private int dev_enc_size_max;
	private int dev_enc_fr_max;
	private int dev_enc_bitrate_max;
	private int screen_size;
	private int dev_dec_size_max;
	private int dev_dec_fr_max;
	private int dev_dec_bitrate_max;
	private int net_type;
	private int dev_type;

	/**
	 * Leaves every field 0 for the setters to fill.
	 */
	public NegoInfoParam() {
	}

	/**
	 * All ten arguments are ints matched by position, so swapping two of them, such as frame rate
	 * and bitrate, still compiles. The order is camera size, encoder size, frame rate and bitrate,
	 * screen size, decoder size, frame rate and bitrate, net type, device type.
	 */
	public NegoInfoParam(int camera_size, int dev_enc_size_max, int dev_enc_fr_max, int dev_enc_bitrate_max, int screen_size, int dev_dec_size_max, int dev_dec_fr_max, int dev_dec_bitrate_max, int net_type, int dev_type) {
		this.camera_size = camera_size;
		this.dev_enc_size_max = dev_enc_size_max;
		this.dev_enc_fr_max = dev_enc_fr_max;
		this.dev_enc_bitrate_max = dev_enc_bitrate_max;
		this.screen_size = screen_size;
		this.dev_dec_size_max = dev_dec_size_max;
		this.dev_dec_fr_max = dev_dec_fr_max;
		this.dev_dec_bitrate_max = dev_dec_bitrate_max;
		this.net_type = net_type;
		this.dev_type = dev_type;
	}

	public void setCamera_size(int camera_size) {
		this.camera_size = camera_size;
	}

	public int getCamera_size() {
		return camera_size;
	}

	public void setDev_enc_size_max(int dev_enc_size_max) {
		this.dev_enc_size_max = dev_enc_size_max;
	}

	public int getDev_enc_size_max() {
		return dev_enc_size_max;
	}

	public void setDev_enc_fr_max(int dev_enc_fr_max) {
		this.dev_enc_fr_max = dev_enc_fr_max;
	}

	public int getDev_enc_fr_max() {
		return dev_enc_fr_max;
	}

	public void setDev_enc_bitrate_max(int dev_enc_bitrate_max) {
		this.dev_enc_bitrate_max = dev_enc_bitrate_max;
	}

	public int getDev_enc_bitrate_max() {
		return dev_enc_bitrate_max;
	}

	public void setScreen_size(int screen_size) {
		this.screen_size = screen_size;
	}

	public int getScreen_size() {
		return screen_size;
	}

	public void setDev_dec_size_max(int dev_dec_size_max) {
		this.dev_dec_size_max = dev_dec_size_max;
	}

	public int getDev_dec_size_max() {
		return dev_dec_size_max;
	}

	public void setDev_dec_fr_max(int dev_dec_fr_max) {
		this.dev_dec_fr_max = dev_dec_fr_max;
	}

	public int getDev_dec_fr_max() {
		return dev_dec_fr_max;
	}

	public void setDev_dec_bitrate_max(int dev_dec_bitrate_max) {
		this.dev_dec_bitrate_max = dev_dec_bitrate_max;
	}

	public int getDev_dec_bitrate_max() {
		return dev_dec_bitrate_max;
	}

	public void setNet_type(int net_type) {
		this.net_type = net_type;
	}

	public int getNet_type() {
		return net_type;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}

	public int getDev_type() {
		return dev_type;
	}
}
