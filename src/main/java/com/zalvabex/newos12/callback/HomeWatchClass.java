/*
 * Reports Home and Recents presses by listening to the system broadcast sent when system dialogs
 * close. The receiver is registered only between startWatch and stopWatch, and the watching flag
 * keeps both calls idempotent. The listener can be set or replaced at any time; extras with no
 * reason, or with other reasons, are ignored.
 */
package com.zalvabex.newos12.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS between startWatch and stopWatch: reason "homekey" calls
 * onHomePressed and "recentapps" onHomeLongPressed.
 */
public class HomeWatchClass {
    private Context mContext;
    private OnHomePressedListener mListener;
    /**
     * True only while homeReceiver is registered, so each of startWatch and stopWatch acts once
     * per cycle.
     */
    private boolean watching;

    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reason extra tells which key closed the dialogs; events arriving before a
            // listener is set are dropped.
            String reason = intent.getStringExtra("reason");
            if (reason != null && mListener != null) {
                if (reason.equals("homekey")) {
                    mListener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    mListener.onHomeLongPressed();
                }
            }
        }
    };

    public HomeWatchClass(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * A second call while watching registers nothing more, so one press is reported once.
     */
    public void startWatch() {
        if (!watching) {
            mContext.registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            watching = true;
        }
    }

    public void stopWatch() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag guards it.
        if (watching) {
            mContext.unregisterReceiver(homeReceiver);
            watching = false;
        }
    }
}
