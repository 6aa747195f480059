/*
 * Adds one full-screen overlay view through WindowManager when the service is created and removes
 * that same view when it is destroyed; the two fields carry the view and the manager between those
 * calls. onBind returns null, so the layer lasts only as long as the service is started.
 */
package com.zalvabex.newos12.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

/**
 * Night mode: while running, a translucent warm layer covers the whole screen. It takes no touch
 * or key input, so everything underneath keeps working.
 */
public class ServiceNightService extends Service {
    private WindowManager mWindowManager;
    private View mNightView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The window type depends on the API level: TYPE_APPLICATION_OVERLAY from Android O,
        // TYPE_SYSTEM_OVERLAY before it. FLAG_LAYOUT_IN_SCREEN and FLAG_LAYOUT_NO_LIMITS let the
        // layer reach past the usual screen insets.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        mNightView = new View(this);
        // Amber at about 25% opacity.
        mNightView.setBackgroundColor(0x40FF9900);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mNightView, params);
    }

    @Override
    public void onDestroy() {
        // Without this removal the layer would stay on screen after the service stops.
        mWindowManager.removeView(mNightView);
        super.onDestroy();
    }
}
