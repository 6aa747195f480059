/*
 * Stateless helpers, each taking the context or preferences it needs from the caller. The
 * preference writers queue their changes, and the system switches read or write Settings.System,
 * BluetoothAdapter, AudioManager and WifiManager directly. The wallpaper helpers resolve an image
 * path, decode an asset or flatten a drawable into a Bitmap, and onRunning pushes a changed lock
 * wallpaper into an overlay that is already running.
 */
package com.zalvabex.newos12.utilitys;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalvabex.newos12.services.ShowLockscreenService;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shared helpers: preference writes, wallpaper bitmaps, vibration, and the system states and
 * switches that the control centre and the status bar show.
 */
public class OtherMethods {

    /**
     * apply() updates memory at once and writes to disk in the background, so none of these three
     * writers reports a failure.
     */
    public void saveIntPre(int value, String key, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public void saveStringPre(String value, String key, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void savePreBoolean(boolean value, String key, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * File path of a picked image: the MediaStore DATA column for content: URIs, the path itself
     * for file: URIs, null when it cannot be resolved.
     */
    public String getImagePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: URI already carries the path, so no query is needed; every other scheme goes
        // through the content resolver.
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // query may return null, and an empty cursor leaves path null; the cursor is closed in
        // both cases.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                // DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Applies the wallpaper just stored in "pre_lock" to the lock overlay when it is running; a
     * later start of the overlay reads it by itself.
     */
    public void onRunning(Context context, String path) {
        // getInstance is null when the overlay service is not running, and then nothing happens.
        if (ShowLockscreenService.getInstance() != null) {
            ShowLockscreenService.getInstance().setupBackGroundLockScreen();
        }
    }

    public void runVibrate(Context context) {
        // A 200 ms buzz; runVibrateShort gives 50 ms through the same helper.
        vibrate(context, 200);
    }

    public void runVibrateShort(Context context) {
        vibrate(context, 50);
    }

    private void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service or a device without a vibrator is skipped without an error.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * Decodes assets/path, for example "wallpapers/wallpaper_1.png". Null when it is missing.
     */
    public Bitmap getBitmapFromAsset(Context context, String path) {
        try {
            // A missing asset makes open throw IOException, which is caught to return null;
            // decodeStream itself returns null for data it cannot decode.
            InputStream inputStream = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (1x1 when it has none, as a plain colour does).
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable whose bitmap is null falls through to the drawing path below.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 when there is no size, and max turns
        // that -1 into 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing, because the default bounds are empty and nothing
        // would be drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Reads the sticky battery broadcast: plugged to AC, USB or wireless.
     */
    public boolean isPhonePluggedIn(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED only returns the last
        // broadcast and subscribes to nothing.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery and a nonzero source flag when plugged in; a missing extra
        // counts as unplugged.
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    /**
     * The carrier name, "" without one.
     */
    public String getGSMMobile(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public boolean isAutoOrientaitonEnable(Context context) {
        // ACCELEROMETER_ROTATION is 1 while auto-rotate is on; a missing setting reads as 0,
        // meaning off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public void setAutoOrientationEnabled(Context context, boolean enabled) {
        // Writing Settings.System needs the WRITE_SETTINGS permission to be granted to the app;
        // without it putInt throws SecurityException.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public boolean isBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter means the device has no Bluetooth hardware, which is reported as off.
        return adapter != null && adapter.isEnabled();
    }

    public void setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Calls enable or disable only when the state would really change.
        if (adapter == null || adapter.isEnabled() == enable) {
            return;
        }
        if (enable) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public boolean isSilentEnable(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_SILENT counts; vibrate mode reads as not silent.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public void setSilentEnable(Context context, boolean silent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Leaving silent mode always restores normal ringing, even if vibrate mode was set before.
        audioManager.setRingerMode(silent ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
    }

    public void toggleWiFi(Context context, boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enable);
    }

    /**
     * Screen brightness, 0..255.
     */
    public int getLight(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setBRIGHTNESS(Context context, int brightness) {
        // The value is written without a range check, so callers should keep it within the 0..255
        // that getLight reports.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
}
