/*
 * Runs the lock the way a device would. LockScreenService is created, and a screen-off broadcast
 * leads it to request ShowLockscreenService. The tests build that service from the requested
 * intent. They then act on its overlay through broadcasts, telephony and Wi-Fi shadows, preference
 * changes, swipes, key taps and fingerprint events. The overlay is reached only through static
 * handles, the pager in ShowLockscreenService and its root view, so tearDown clears them after
 * each test. Touch-driven page changes need frames. idleFor advances the main looper in 16 ms
 * steps and draws the overlay after each step, so smooth scrolls can finish. Whether reaching page
 * 2 unlocks or shows the passcode depends on the stored preferences.
 */
package com.zalvabex.newos12.services;

import android.app.Application;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GlideTestReset;
import com.zalvabex.newos12.AndroidKeyStoreStandIn;
import com.zalvabex.newos12.MainActivity;
import com.zalvabex.newos12.R;
import com.zalvabex.newos12.layout.PasscodeScreenLayout;
import com.zalvabex.newos12.musics.MusicService;
import com.zalvabex.newos12.utilitys.AppPref;
import com.zalvabex.newos12.utilitys.OtherMethods;
import com.zalvabex.newos12.views.ControllOrStartSystemActivity;
import com.zalvabex.newos12.views.ILockMainActivity;
import com.zalvabex.newos12.views.VerticalViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock as a user meets it: LockScreenService armed, the screen going off, the overlay of
 * ShowLockscreenService with its three pages, its status bar, clock, background and unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockOverlayTest.SystemWallpaper.class)
public class LockOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's lock preferences. Tests write settings here before the overlay opens or while it
     * is open.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
    /**
     * Telephony shadow used to set the carrier name, call state, signal strength and SIM state.
     */
    private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    /**
     * Key view ids indexed by digit, so PASS_KEYS[d] is the key for digit d.
     */
    private static final int[] PASS_KEYS = {R.id.pass_key_0, R.id.pass_key_1, R.id.pass_key_2, R.id.pass_key_3,
            R.id.pass_key_4, R.id.pass_key_5, R.id.pass_key_6, R.id.pass_key_7, R.id.pass_key_8, R.id.pass_key_9};
    private ShowLockscreenService lock;

    /** The device has a 100x200 system wallpaper (Robolectric's WallpaperManager has none). */
    @Implements(WallpaperManager.class)
    public static class SystemWallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable getDrawable() {
            // Returns a new blank 100x200 bitmap on each call, giving the app a wallpaper of known
            // size.
            return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                    Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        }
    }

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The system's side of the control centre binding to the music service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
    }

    @After
    public void tearDown() {
        // The handles are static and would lead the next test to an overlay of this one.
        ShowLockscreenService.showLockscreenService = null;
        LockScreenService.mLockScreenService = null;
        GlideTestReset.reset();
    }

    /** Arms the lock, turns the screen off and starts the overlay service the receiver asked for. */
    private ShowLockscreenService screenOff() {
        // Creating the lock service arms it. The screen-off broadcast makes its receiver request
        // the overlay service, which is caught here as the next started service.
        Robolectric.buildService(LockScreenService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShowLockscreenService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records requested starts, so the overlay service is built from exactly
        // the intent that was requested, extras included.
        ShowLockscreenService service = Robolectric.buildService(ShowLockscreenService.class, started).create().get();
        idle();
        return service;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets time pass frame by frame, drawing the overlay as the display would: Robolectric draws
     * nothing itself, and the pager's smooth scrolls advance only when it is drawn.
     */
    private static void idleFor(long millis) {
        // A 1x1 target is enough, since only the draw pass matters and not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            // Steps of at most 16 ms, about one frame at 60 Hz. The last step is cut short so time
            // stops at end: 600 ms gives 37 steps of 16 ms and one of 8 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, end - SystemClock.uptimeMillis())));
            // Draws only while the overlay exists, because the pager handle is static and null
            // before that.
            if (ShowLockscreenService.getInstance() != null) {
                pager().getRootView().draw(canvas);
            }
        }
    }

    private static VerticalViewPager pager() {
        return ShowLockscreenService.vpg_layout_lockscreen_bettery;
    }

    private static int shown() {
        // The root view's visibility stands for the whole overlay: VISIBLE when locked and GONE
        // once unlocked.
        return pager().getRootView().getVisibility();
    }

    private static <T extends View> T view(int id) {
        return pager().getRootView().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int icon(int id) {
        // Compares by the resource id the drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static void click(int id) {
        view(id).performClick();
        idle();
    }

    /** A finger drawn straight along the pager from fromY to toY, as fractions of its height. */
    private static void swipe(float fromY, float toY) {
        VerticalViewPager pager = pager();
        // All events share one down time t. The moves follow at 10 ms intervals and the release
        // comes at t + 110.
        long t = SystemClock.uptimeMillis();
        // y values are fractions of the pager height, so -0.6 lies above its top. Going from 0.9
        // to -0.6 drags upward by 1.5 heights.
        float x = pager.getWidth() / 2f, h = pager.getHeight();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY * h, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves: for 0.9 to -0.6, move i sits at 0.9 − 0.15·i of the height.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, (fromY + (toY - fromY) * i / 10) * h, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY * h, 0));
        // 600 ms of frames lets the pager's scroll settle and any posted hide run.
        idleFor(600);
    }

    @Test
    public void screenOffShowsTheOverlayWithItsThreePagesAfterTheTimeLock() {
        // set_time_lock is stored as text. With "5", the timings below check that the overlay is
        // requested five seconds after screen off.
        prefs.edit().putString("set_time_lock", "5").commit();
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        assertSame(service, LockScreenService.getInstance());
        // The keyguard lock handle is private, so it is read by field name. The system keyguard
        // must be disabled while the service runs.
        Object keyguardLock = ReflectionHelpers.getField(service, "mKeyLock");
        assertFalse(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguardLock)).isEnabled());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // At 4.9 s nothing has started. Turning the screen on then cancels the pending start, so
        // 10 s more still bring none.
        idleFor(4900);
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(10000);
        assertNull(shadowOf(app).getNextStartedService());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // A fresh screen-off with the full 5 s elapsed requests the overlay.
        idleFor(5000);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShowLockscreenService.class.getName(), started.getComponent().getClassName());
        lock = Robolectric.buildService(ShowLockscreenService.class, started).create().get();
        idle();
        assertTrue(pager().isAttachedToWindow());
        // The three pages are the control centre (0), the main lock page (1) and the passcode page
        // (2), and the overlay opens on page 1.
        assertEquals(3, pager().getChildCount());
        assertEquals(1, pager().getCurrentItem());
        // Masking with both flags makes the check pass only if keep-screen-on and fullscreen are
        // both set.
        int keep = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(keep, ((WindowManager.LayoutParams) pager().getRootView().getLayoutParams()).flags & keep);

        // Unlocked, then the screen goes off with no time lock: the same overlay is back at once.
        lock.visibleLock(false);
        idleFor(600);
        assertEquals(View.GONE, shown());
        // With a time lock of "0", the next screen-off shows the same overlay at once.
        prefs.edit().putString("set_time_lock", "0").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(View.VISIBLE, shown());
    }

    @Test
    public void aDestroyedOverlayLeavesNoReceiverListenerOrBindingBehind() {
        ServiceController<ShowLockscreenService> overlay = Robolectric.buildService(ShowLockscreenService.class).create();
        idle();
        // After destroy, no receiver for battery, system-dialog or minute-tick broadcasts may
        // remain, and no service connection may stay bound.
        overlay.destroy();
        for (String action : new String[]{Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_CLOSE_SYSTEM_DIALOGS, Intent.ACTION_TIME_TICK}) {
            assertTrue(action, shadowOf(app).getReceiversForIntent(new Intent(action)).isEmpty());
        }
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // A ringing call after destroy must leave the viewservice_running preference still reading
        // "Yes".
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals("Yes", prefs.getString("viewservice_running", ""));
    }

    @Test
    public void afterARebootTheLockServiceStartsOnlyIfItWasOn() {
        // START_APP is unset, so boot completion starts nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        AppPref.getPref(app).putBoolean("START_APP", true);
        // With START_APP true, the quick-boot power-on action starts LockScreenService.
        app.sendBroadcast(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        idle();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void statusBarFollowsChargerWifiAirplaneBluetoothSignalAndCarrier() {
        // Set before the overlay is built, so the carrier name is there when the overlay is
        // created.
        telephony.setNetworkOperatorName("Carrier");
        lock = screenOff();
        assertEquals("Carrier", text(R.id.tv_mobi));

        // Connecting and disconnecting the charger toggles the charging icon between VISIBLE and
        // INVISIBLE.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        assertEquals(View.VISIBLE, view(R.id.img_charging).getVisibility());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertEquals(View.INVISIBLE, view(R.id.img_charging).getVisibility());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The connected BSSID matches the single scan result, which ties the connection to that
        // result's level of 4.
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setRssi(-50);
        ScanResult result = new ScanResult();
        result.BSSID = "02:00:00:00:00:01";
        result.level = 4;
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.singletonList(result));
        // Turning Wi-Fi on with a state-change broadcast shows the icon with the matching
        // drawable. Turning it off hides the icon as GONE.
        wifi.setWifiEnabled(true);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(View.VISIBLE, view(R.id.img_wifi).getVisibility());
        assertEquals(R.drawable.wifi_black_2, icon(R.id.img_wifi));
        wifi.setWifiEnabled(false);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(View.GONE, view(R.id.img_wifi).getVisibility());

        // Airplane mode is read from the global setting when its broadcast arrives. The plane icon
        // shows and the carrier text becomes GONE.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        idle();
        assertEquals(View.VISIBLE, view(R.id.img_plane).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_mobi).getVisibility());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertEquals(View.VISIBLE, view(R.id.img_bluetooth).getVisibility());

        // A GSM reading of -97 dBm picks the wave_2 bars.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(-97).build())).build());
        idle();
        assertEquals(R.drawable.wave_2, icon(R.id.wave));
        // No signal hides the bars; the next reading shows them again.
        for (int rssi : new int[]{-113, -87}) {
            telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                    CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
            idle();
            assertEquals(rssi == -113 ? View.GONE : View.VISIBLE, view(R.id.wave).getVisibility());
        }
        assertEquals(R.drawable.wave_3, icon(R.id.wave));
        // With the SIM absent, even an empty signal reading leaves the bars hidden.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        idle();
        assertEquals(View.GONE, view(R.id.wave).getVisibility());
    }

    @Test
    public void batteryLevelPicksItsIcon() {
        lock = screenOff();
        // Pairs of battery level and expected icon, with levels on both sides of each step, such
        // as 19 and 20 or 89 and 90.
        int[][] levels = {{0, R.drawable.pin_5}, {5, R.drawable.pin_10}, {19, R.drawable.pin_20}, {20, R.drawable.pin_30},
                {30, R.drawable.pin_40}, {49, R.drawable.pin_50}, {50, R.drawable.pin_60}, {60, R.drawable.pin_70},
                {70, R.drawable.pin_80}, {89, R.drawable.pin_90}, {90, R.drawable.pin_90}, {100, R.drawable.battery_fill}};
        for (int[] level : levels) {
            // Sticky, as the system sends battery changes, and carrying only the level extra. The
            // text shows the level followed by a percent sign.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level[0]));
            idle();
            assertEquals(level[0] + "%", text(R.id.tv_batter));
            assertEquals("level " + level[0], level[1], icon(R.id.img_batter));
        }
    }

    @Test
    public void clockShows12hOr24hAndIsRedrawnOnTheMinuteTick() {
        lock = screenOff();
        // By default the clock is 12-hour. The hour has no leading zero, an AM or PM label
        // follows, and the day line starts with the weekday name and a comma.
        assertEquals(new SimpleDateFormat("h", Locale.US).format(new Date()), text(R.id.txv_layout_unlock_time).split(":")[0]);
        assertTrue(text(R.id.txv_layout_unlock_am).matches("AM|PM"));
        assertTrue(text(R.id.txv_layout_unlock_day).startsWith(new SimpleDateFormat("EEEE", Locale.US).format(new Date()) + ", "));

        // With 24h stored, each minute-tick broadcast redraws the time in 24-hour form.
        prefs.edit().putString("timeformat", "24h").commit();
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String[] time : new String[][]{{"0", "22"}, {"21", "22"}}) {
                // A zone in which it is now half a minute past that time.
                long local = (Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 60000L + 30000;
                // The offset moves the current UTC time of day onto the local value. floorMod
                // keeps it within one day, and values of 12 h or more are shifted down a day so
                // the raw offset stays between -12 h and +12 h.
                long offset = Math.floorMod(local - System.currentTimeMillis(), 86400000L);
                TimeZone.setDefault(new SimpleTimeZone((int) (offset < 43200000 ? offset : offset - 86400000), "test"));
                app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
                idle();
                // 0:22 shows the hour as a bare "0" and 21:22 as two digits, so both forms are
                // checked.
                assertEquals(time[0] + ":" + time[1], text(R.id.txv_layout_unlock_time));
            }
        } finally {
            // The JVM default zone is global state, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
        // In 24h form the AM/PM label is empty.
        assertEquals("", text(R.id.txv_layout_unlock_am));
    }

    @Test
    public void lockStepsAsideDuringACallAndComesBackAfterIt() {
        lock = screenOff();
        // A ringing call or an answered call hides the overlay, and the idle state brings it back.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(600);
        assertEquals(View.GONE, shown());
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idleFor(600);
        assertEquals(View.GONE, shown());
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(600);
        assertEquals(View.VISIBLE, shown());

        // Unlocked before the call: it stays unlocked after it.
        lock.visibleLock(false);
        idleFor(600);
        // Both state changes happen before any idling, and the overlay stays hidden once the call
        // ends.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idleFor(600);
        assertEquals(View.GONE, shown());
    }

    @Test
    public void swipeUpToPage2UnlocksWithoutPasscodeWithSoundAndVibration() {
        prefs.edit().putBoolean("sound", true).putBoolean("set_vibration", true).commit();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a 10 s length, and each new player's shadow is recorded so
        // the unlock sound can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        lock = screenOff();
        // An open lock activity, which the unlock must finish and whose static instance it must
        // clear.
        ILockMainActivity activity = Robolectric.buildActivity(ILockMainActivity.class).create().get();

        // Swiping from 0.9 to -0.6 goes up past page 2, and with no passcode this unlocks.
        swipe(0.9f, -0.6f);
        assertEquals(View.GONE, shown());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The vibrator ran for 200 ms.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(activity.isFinishing());
        assertNull(ILockMainActivity.getInstance());

        // Locked again, the overlay opens on page 1; a swipe down shows the control centre, blurred.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(View.VISIBLE, shown());
        assertEquals(1, pager().getCurrentItem());
        // A downward swipe of 1.5 heights reaches page 0, with the blur fully opaque at alpha 1.
        swipe(0.1f, 1.6f);
        assertEquals(0, pager().getCurrentItem());
        assertEquals(1f, view(R.id.blurring_view).getAlpha(), 0f);
        assertEquals(View.VISIBLE, shown());
    }

    @Test
    public void swipeToPage2KeepsTheLockWithAPasscodeAndIsSilentWhenSoundAndVibrationAreOff() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Passcode on with a 4-digit code, and with sound and vibration both on.
        prefs.edit().putBoolean("enable_pass", true).putString("type_pass_save", "4_digit").putString("pass_save", "1234")
                .putBoolean("sound", true).putBoolean("set_vibration", true).commit();
        lock = screenOff();
        swipe(0.9f, -0.6f);
        assertEquals(2, pager().getCurrentItem());
        assertEquals(View.VISIBLE, shown());
        assertEquals(View.VISIBLE, view(R.id.lnlPassKeys).getVisibility());
        // No player was created, so reaching page 2 with a passcode plays no unlock sound.
        assertTrue(players.isEmpty());

        prefs.edit().putBoolean("enable_pass", false).putBoolean("sound", false).putBoolean("set_vibration", false).commit();
        // buildData rereads the preferences, which is needed after changing them while the overlay
        // is open. With the passcode off, the entry row is GONE.
        PasscodeScreenLayout.getInstance().buildData();
        assertEquals(View.GONE, view(R.id.lnlPassEntry).getVisibility());
        // Cancel leaves page 2, and then the same swipe unlocks with no sound and no vibration.
        click(R.id.tvPassCancel);
        swipe(0.9f, -0.6f);
        assertEquals(View.GONE, shown());
        assertTrue(players.isEmpty());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void eachPasscodeTypeUnlocksOnPage2AndAWrongCodeIsRefused() {
        prefs.edit().putBoolean("enable_pass", true).commit();
        lock = screenOff();
        // Each type lists its stored name, the right code and a wrong code. The wrong codes swap
        // two digits or leave out the last character.
        String[][] types = {{"4_digit", "1234", "1243"}, {"6_digit", "123456", "123465"}, {"numeric", "2468", "246"},
                {"alphanumeric", "Abc9", "Abc"}};
        for (String[] type : types) {
            // As CheckPasscodeActivity does after saving a passcode.
            prefs.edit().putString("type_pass_save", type[0]).putString("pass_save", type[1]).commit();
            // Rereads the stored type and code before each round.
            PasscodeScreenLayout.getInstance().buildData();
            swipe(0.9f, -0.6f);
            enter(type[0], type[2]);
            idleFor(600);
            assertEquals(type[0], View.VISIBLE, shown());
            // A refused code keeps the overlay, resets the first dot to its empty line and clears
            // the text field.
            assertEquals(R.drawable.line_black, icon(R.id.pass_dot_1));
            assertEquals("", text(R.id.edtPassScreen));
            // The right code is entered lower-cased. Only "Abc9" changes, typed as "abc9", and it
            // must still unlock.
            enter(type[0], type[1].toLowerCase());
            idleFor(600);
            assertEquals(type[0], View.GONE, shown());
            // Relocks the overlay for the next type.
            lock.visibleLock(true);
            idle();
        }

        swipe(0.9f, -0.6f);
        // Emergency opens ControllOrStartSystemActivity with key_start set to "emergency". Cancel
        // then returns to page 1.
        click(R.id.tvPassEmergency);
        Intent emergency = shadowOf(app).getNextStartedActivity();
        assertEquals(ControllOrStartSystemActivity.class.getName(), emergency.getComponent().getClassName());
        assertEquals("emergency", emergency.getStringExtra("key_start"));
        click(R.id.tvPassCancel);
        idleFor(600);
        assertEquals(1, pager().getCurrentItem());
    }

    /** Types a code on page 2 as its type takes it: keys, keys then Done, or the text field then Done. */
    private static void enter(String type, String code) {
        // The alphanumeric type goes into the text field. Every other type is typed key by key, so
        // its code may hold only digits.
        if (type.equals("alphanumeric")) {
            ((EditText) view(R.id.edtPassScreen)).setText(code);
        } else {
            for (char c : code.toCharArray()) {
                // c - '0' turns the digit character into its index in PASS_KEYS.
                click(PASS_KEYS[c - '0']);
            }
        }
        // "numeric" and "alphanumeric" both end in numeric and need Done; the digit types finish
        // on their last key.
        if (type.endsWith("numeric")) {
            click(R.id.tvPassDone);
        }
    }

    @Test
    public void aRecognisedFingerprintUnlocks() {
        // Registers a security provider for this test only. The finally block removes the provider
        // registered under the name AndroidKeyStore.
        Security.addProvider(new AndroidKeyStoreStandIn());
        try {
            ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(FingerprintManager.class));
            // The device reports fingerprint hardware and an enrolled fingerprint.
            fingerprint.setIsHardwareDetected(true);
            fingerprint.setHasEnrolledFingerprints(true);
            prefs.edit().putBoolean("enable_fingerprint", true).commit();
            lock = screenOff();
            // The lock is opened first, so the overlay starts hidden.
            lock.visibleLock(false);
            idleFor(600);

            // The preview in MainActivity shows the lock again. A failed scan keeps it shown, and
            // a recognised scan unlocks it.
            Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lnlPreview).performClick();
            idleFor(600);
            assertEquals(View.VISIBLE, shown());
            fingerprint.authenticationFails();
            idleFor(600);
            assertEquals(View.VISIBLE, shown());
            fingerprint.authenticationSucceeds();
            idleFor(600);
            assertEquals(View.GONE, shown());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    @Test
    public void backgroundIsTheSystemOrAPickedWallpaperBlurredBehindPage2() throws Exception {
        prefs.edit().putBoolean("enable_pass", true).commit();
        lock = screenOff();
        ImageView background = view(R.id.img_backgroundLockScreen);
        Bitmap system = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The 100x200 system wallpaper is shown as an 80x160 bitmap, which keeps the same 1:2
        // ratio.
        assertEquals(80, system.getWidth());
        assertEquals(160, system.getHeight());
        // There is no blur on page 1. With a passcode enabled, the swipe stops on page 2, where
        // the blur is nearly opaque.
        assertEquals(0f, view(R.id.blurring_view).getAlpha(), 0f);
        swipe(0.9f, -0.6f);
        assertTrue(view(R.id.blurring_view).getAlpha() > 0.9f);

        File picked = new File(app.getFilesDir(), "picked.png");
        try (InputStream in = app.getAssets().open("wallpapers/wallpaper_3.png"); OutputStream out = new FileOutputStream(picked)) {
            byte[] bytes = new byte[8192];
            // Copies the asset in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(bytes)) > 0; ) {
                out.write(bytes, 0, n);
            }
        }
        prefs.edit().putString("path_wallpaper", picked.getPath()).commit();
        // onRunning applies the picked file, and the new image appears as the ImageView's
        // background rather than its source.
        new OtherMethods().onRunning(app, picked.getPath());
        idle();
        assertEquals(108, ((BitmapDrawable) background.getBackground()).getBitmap().getWidth());
    }
}
