package com.zalvabex.newos12.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalvabex.newos12.services.LockScreenService;
import com.zalvabex.newos12.services.ShowLockscreenService;
import com.zalvabex.newos12.utilitys.AppPref;

/**
 * Shows the lock "set_time_lock" seconds after the screen goes off, unless the screen comes on
 * first. The handler's delay stands still while the CPU sleeps, so the screen coming on checks the
 * time on elapsedRealtime (which counts sleep) and shows a lock that is due. After a reboot it
 * starts LockScreenService again when "START_APP" is set.
 */
public class CheckStatusChangesReceiver extends BroadcastReceiver {
    /**
     * Static so that a SCREEN_ON reaching any instance cancels the lock a SCREEN_OFF scheduled.
     */
    private static Handler mHandler;
    private static Runnable mPendingLock;
    private static long mLockAt;

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            cancelPendingLock();
            int seconds = Integer.parseInt(context.getSharedPreferences("pre_lock", Context.MODE_PRIVATE)
                    .getString("set_time_lock", "0"));
            if (seconds == 0) {
                showLock(context);
            } else {
                mLockAt = SystemClock.elapsedRealtime() + seconds * 1000L;
                mHandler = new Handler(Looper.getMainLooper());
                mPendingLock = new Runnable() {
                    @Override
                    public void run() {
                        mPendingLock = null;
                        showLock(context);
                    }
                };
                mHandler.postDelayed(mPendingLock, seconds * 1000L);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            boolean due = mPendingLock != null && SystemClock.elapsedRealtime() >= mLockAt;
            cancelPendingLock();
            if (due) {
                showLock(context);
            }
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || "android.intent.action.QUICKBOOT_POWERON".equals(action)) {
            if (AppPref.getPref(context).getBoolean("START_APP", false)) {
                context.startService(new Intent(context, LockScreenService.class));
            }
        }
    }

    private static void cancelPendingLock() {
        if (mPendingLock != null) {
            mHandler.removeCallbacks(mPendingLock);
            mPendingLock = null;
        }
    }

    private static void showLock(Context context) {
        if (ShowLockscreenService.getInstance() != null) {
            ShowLockscreenService.getInstance().visibleLock(true);
        } else {
            context.startService(new Intent(context, ShowLockscreenService.class));
        }
    }
}
