package com.evdenex.android.app.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
