package com.jaltanix.safety.swip;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a SwipeMenu: a background, a width in pixels and an icon. The list builds the
 * item's view with its own context, so the context given here is not kept.
 */
public class SwipeMenuItem {
	private Drawable background;
	private int width;
	private int icon;

	public SwipeMenuItem(Context context) {
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
