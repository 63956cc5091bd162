/*
 * Holds the system handles a call screen needs and switches them in pairs: audio focus, keyguard,
 * a bright-screen wake lock and a proximity screen-off lock. All handles are made once, in the
 * constructor, from the activity. Each acquire or disable is guarded by a held check or a flag, so
 * one release or reenable always undoes it, however many calls came before.
 */
package com.galnefen.butelsip.service;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

/**
 * 通话页面的系统资源：音频焦点、锁屏、亮屏锁和距离感应灭屏锁。每个方法都可以重复调用。
 */
public class SystemManger {

    private final AudioManager audioManager;
    private final KeyguardManager.KeyguardLock keyguardLock;
    private final PowerManager.WakeLock wakeLock;
    private final PowerManager.WakeLock screenOffWakeLock;
    /**
     * KeyguardLock offers no way to ask its state, so this flag records whether disableKeyguard
     * has run and not yet been undone.
     */
    private boolean keyguardDisabled = false;

    @SuppressWarnings("deprecation")
    public SystemManger(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock("SystemManger");
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, instead of only
        // keeping an already lit screen on.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "SystemManger:screen");
        screenOffWakeLock = pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "SystemManger:proximity");
    }

    // true：暂停其他应用的音乐（临时获取音频焦点）；false：归还焦点
    public void pauseMusic(boolean pause) {
        if (pause) {
            // AUDIOFOCUS_GAIN_TRANSIENT asks other players to pause for a short time rather than
            // stop; the same null listener is used to abandon it below.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.abandonAudioFocus(null);
        }
    }

    public void disableKeyguard() {
        if (!keyguardDisabled) {
            keyguardLock.disableKeyguard();
            keyguardDisabled = true;
        }
    }

    public void reenableKeyguard() {
        if (keyguardDisabled) {
            keyguardLock.reenableKeyguard();
            keyguardDisabled = false;
        }
    }

    public void acquireWakeLock() {
        // Wake locks count references by default, so taking this one only when it is not held
        // keeps a single release enough to free it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void acquireScreenOffWakeLock() {
        if (!screenOffWakeLock.isHeld()) {
            screenOffWakeLock.acquire();
        }
    }

    public void releaseScreenOffWakeLock() {
        if (screenOffWakeLock.isHeld()) {
            screenOffWakeLock.release();
        }
    }
}
