/*
 * Drives MainActivity and the screens it opens the way a user would, by clicking rows, dialog
 * buttons and keypad keys, then checks the "pre_lock" preferences, switch drawables, toasts,
 * dialogs and the intents or services started. Helpers build each next activity from the intent
 * the previous one started, so extras flow as they would on a device. lockServiceRunning makes
 * ActivityManager report LockScreenService as running, which the passcode and fingerprint rows
 * need before they open anything. Static instance fields are cleared before each test and Glide
 * torn down after it, because those objects otherwise outlive a test. Dialog button clicks are
 * followed by idling the main looper so their listeners run before any assertion.
 */
package com.zalvabex.newos12;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.GlideTestReset;
import com.zalvabex.newos12.layout.LockScreenLayout;
import com.zalvabex.newos12.layout.PasscodeScreenLayout;
import com.zalvabex.newos12.musics.MusicService;
import com.zalvabex.newos12.services.LockScreenService;
import com.zalvabex.newos12.services.ServiceNightService;
import com.zalvabex.newos12.services.ShowLockscreenService;
import com.zalvabex.newos12.utilitys.AppPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Security;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-17 of the settings screen, run from MainActivity as a user would, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Indexed by digit value: type maps a character d to KEYS[d - '0'], so '7' gives index 7 and
     * R.id.key7; any non-digit falls outside 0..9.
     */
    private static final int[] KEYS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
    private Application app;
    private SharedPreferences pre;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests seed state here before building an activity and read results back from it; mode 0
        // is Context.MODE_PRIVATE.
        pre = app.getSharedPreferences("pre_lock", 0);
        // Instances that other tests in this process may have left behind.
        ShowLockscreenService.showLockscreenService = null;
        LockScreenService.mLockScreenService = null;
        PasscodeScreenLayout.mLayoutPasscode = null;
        // Overlay drawing is allowed by default so the overlay prompt appears only where a test
        // revokes it, as the first test does.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Tests that create the overlay load wallpapers through Glide's process-wide instance.
        GlideTestReset.reset();
        ShowLockscreenService.showLockscreenService = null;
    }

    // Job 1
    @Test
    public void openingDrawsStoredStateAndAsksForOverlayAndPermissions() {
        // Seeds what the first draw must show: passcode switch on and "5" seconds labelled "5s";
        // sound is never stored, so its switch stays off.
        pre.edit().putBoolean("enable_pass", true).putString("set_time_lock", "5").apply();
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity a = main();
        assertEquals(R.drawable.switch_on, image(a, R.id.swEnablePass));
        assertEquals(R.drawable.switch_off, image(a, R.id.swEnableSound));
        assertEquals("5s", text(a, R.id.tv_timeLock));
        // Written by the activity on creation; only checked to be positive, since the value
        // depends on the emulated screen.
        assertTrue(pre.getInt("height_screen", 0) > 0);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Request code 123 is the one refusedPermissionsAreAskedAgainAndOnlyTheMissingOnes later
        // answers under.
        assertEquals(123, asked.requestCode);
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));

        // With overlay drawing revoked, the latest dialog is the overlay prompt; its positive
        // button opens the system overlay settings for result under request code 2.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult overlay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals(2, overlay.requestCode);
        // Granted on the settings screen: the notification-listener prompt follows.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        // Advances the main looper's clock 300 ms so work posted with a delay up to then runs
        // before the next prompt is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedPermissionsAreAskedAgainAndOnlyTheMissingOnes() {
        MainActivity a = main();
        // Everything but the camera is granted, so a retry must name the camera alone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The system's answer for request 123: camera refused.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // A rationale of true means the user refused without "Don't ask again", which is the case
        // where the activity asks once more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Activity routes permission answers through this who-prefix, so dispatching it reaches
        // onRequestPermissionsResult as the system's answer would.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 123, Activity.RESULT_OK, answer);
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, again.requestedPermissions);
        // Refused for good ("Don't ask again"): the system answers at once, and it is not asked again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 123, Activity.RESULT_OK, answer);
        // Identity comparison: the same request object means no new request was made after the
        // permanent refusal.
        assertTrue(shadowOf(a).getLastRequestedPermission() == again);
    }

    @Test
    public void xiaomiAutoStartPromptComesBackUntilYes() {
        // This manufacturer makes MainActivity open with the auto-start prompt.
        ShadowBuild.setManufacturer("Xiaomi");
        main();
        // A "no" is not remembered: the next launch shows the prompt again.
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        MainActivity a = main();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertEquals(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadowOf(a).getNextStartedActivity().getComponent());
        main();
        // After "yes", a further launch shows no new dialog, so the latest dialog is still the one
        // already answered.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    // Job 2
    @Test
    public void lockTurnsOnWithNightServiceAndOffWithConfirmOrPasscode() {
        // With night mode stored, turning the lock on must also start ServiceNightService, after
        // LockScreenService in start order.
        pre.edit().putBoolean("night_mode", true).apply();
        MainActivity a = main();
        a.findViewById(R.id.lnlSetLockscreen).performClick();
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(ServiceNightService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // START_APP lives in AppPref's preferences, not in "pre_lock".
        assertTrue(AppPref.getPref(app).getBoolean("START_APP", false));
        assertEquals(R.drawable.switch_on, image(a, R.id.swEnableLock));

        // Reports the lock service as running, so the next click on the row asks to confirm
        // turning it off instead of starting it.
        lockServiceRunning();
        // Only created, so the test can later call destroy and inspect the keyguard lock the
        // service holds.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        a.findViewById(R.id.lnlSetLockscreen).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppPref.getPref(app).getBoolean("START_APP", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.switch_off, image(a, R.id.swEnableLock));
        // The system then destroys the stopped service: the system keyguard is back.
        service.destroy();
        // Read reflectively; an enabled ShadowKeyguardLock means destroy gave the system keyguard
        // back.
        Object keyguardLock = ReflectionHelpers.getField(service.get(), "mKeyLock");
        assertTrue(((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguardLock)).isEnabled());

        // With a passcode on, confirming "off" does not stop the service directly but opens
        // CheckPasscodeActivity with enable_lock set, so the code must be entered first.
        pre.edit().putBoolean("enable_pass", true).apply();
        // Clears earlier starts so getNextStartedActivity returns the one from this click.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.lnlSetLockscreen).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent check = shadowOf(a).getNextStartedActivity();
        assertEquals(CheckPasscodeActivity.class.getName(), check.getComponent().getClassName());
        assertTrue(check.getBooleanExtra("enable_lock", false));
    }

    // Job 3 (with fingerprint on: LockOverlayTest.aRecognisedFingerprintUnlocks)
    @Test
    public void previewStartsTheOverlay() {
        // Also with fingerprint unlock on after every finger was removed, when the keystore refuses the key.
        pre.edit().putBoolean("enable_fingerprint", true).apply();
        // Added only around the click and removed in finally, so later tests see no
        // "AndroidKeyStore" provider even if the click throws; no fingerprint is enrolled here, so
        // a key requested with user authentication required is refused, and the overlay must still
        // start.
        Security.addProvider(new AndroidKeyStoreStandIn());
        try {
            main().findViewById(R.id.lnlPreview).performClick();
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
        assertEquals(ShowLockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // Job 4
    @Test
    public void wallpaperFromGalleryAndFromBundledOnesReachTheOverlay() throws InterruptedException {
        MainActivity a = main();
        a.findViewById(R.id.rltWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wallpager_from_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Gallery picks come back under request code 11111.
        assertEquals(11111, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "cat.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
        // A real MediaStore row makes the returned Uri resolve to a file path, so the stored path
        // can be checked to start with "/" and contain "/DCIM/cat".
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        String path = pre.getString("path_wallpaper", "");
        assertTrue(path, path.startsWith("/") && path.contains("/DCIM/cat"));
        // A gallery choice stores "0" as the wallpaper id, marking it as not bundled.
        assertEquals("0", pre.getString("id_wallpaper", ""));

        // Created before the bundled pick so the test sees the overlay switch from no picture to
        // the new one while it stays alive.
        ShowLockscreenService overlay = overlay();
        Drawable before = overlay.img_backgroundLockScreen.getDrawable();
        a.findViewById(R.id.rltWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_new_wallpager).performClick();
        Intent bundled = shadowOf(a).getNextStartedActivity();
        Activity w = Robolectric.buildActivity(SetWallpagerLockscreenActivity.class, bundled).setup().get();
        // The wallpaper screen's content root holds the grid as its first child; it lists 3
        // bundled images.
        GridView grid = (GridView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // Position 1 maps to "wallpaper_2.png": the file numbers count from 1 while positions
        // count from 0.
        assertEquals("wallpapers/wallpaper_2.png", pre.getString("id_wallpaper", ""));
        assertTrue(w.isFinishing());
        // The overlay had no picture (the picked file does not exist); Glide now loads the bundled one.
        assertNull(before);
        // Glide decodes off the main thread and delivers on it, so the loop idles the main looper
        // and sleeps 20 ms up to 250 times, about 5 seconds, stopping once a drawable appears.
        for (int i = 0; i < 250 && overlay.img_backgroundLockScreen.getDrawable() == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(overlay.img_backgroundLockScreen.getDrawable());
    }

    // Job 5
    @Test
    public void timeFormatSwitchesTo24h() {
        MainActivity a = main();
        a.findViewById(R.id.rltDateFormat).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With nothing stored, 12h is checked; picking 24h stores "24h" and closes the dialog in
        // the same click.
        assertTrue(((RadioButton) d.findViewById(R.id.rdo_12h)).isChecked());
        d.findViewById(R.id.rdo_24h).performClick();
        assertEquals("24h", pre.getString("timeformat", ""));
        assertFalse(d.isShowing());
    }

    // Jobs 6 and 7
    @Test
    public void soundAndVibrationToggle() {
        MainActivity a = main();
        a.findViewById(R.id.rltLockSound).performClick();
        // Each click flips the stored flag and the switch drawable, so a second click restores
        // both.
        assertTrue(pre.getBoolean("sound", false));
        assertEquals(R.drawable.switch_on, image(a, R.id.swEnableSound));
        a.findViewById(R.id.rltLockSound).performClick();
        assertFalse(pre.getBoolean("sound", true));
        assertEquals(R.drawable.switch_off, image(a, R.id.swEnableSound));

        a.findViewById(R.id.rltVibration).performClick();
        assertTrue(pre.getBoolean("set_vibration", false));
        assertEquals(R.drawable.switch_on, image(a, R.id.swEnableVibration));
        // Turning vibration on also makes the device vibrate.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Vibrator.class)).isVibrating());
        a.findViewById(R.id.rltVibration).performClick();
        assertFalse(pre.getBoolean("set_vibration", true));
        assertEquals(R.drawable.switch_off, image(a, R.id.swEnableVibration));
    }

    // Job 8
    @Test
    public void timeLockIsPickedInTheDialog() {
        MainActivity a = main();
        a.findViewById(R.id.rltTimeLock).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // With nothing stored, the 0s option is checked.
        assertTrue(((RadioButton) d.findViewById(R.id.rdo_0s)).isChecked());
        d.findViewById(R.id.rdo_10m).performClick();
        // Stored as seconds in a string: 10 minutes gives "600", labelled "10m" on the main
        // screen.
        assertEquals("600", pre.getString("set_time_lock", ""));
        assertEquals("10m", text(a, R.id.tv_timeLock));
        assertFalse(d.isShowing());

        // The last option lies below the host's screen: the options scroll to it.
        a.findViewById(R.id.rltTimeLock).performClick();
        d = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so the option has a real size before it asks to be
        // scrolled into view.
        idle();
        View last = d.findViewById(R.id.rdo_30m);
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        idle();
        int[] at = new int[2];
        last.getLocationInWindow(at);
        // The option's bottom edge lying within the decor view's height shows the scroll brought
        // it fully on screen.
        assertTrue(at[1] + last.getHeight() <= d.getWindow().getDecorView().getHeight());
        last.performClick();
        // 30 minutes gives "1800" seconds.
        assertEquals("1800", pre.getString("set_time_lock", ""));

        // Armed with 30 minutes, the screen goes off and the phone sleeps: the handler's clock stands
        // still, yet the lock is due once the screen comes on after them, and not before.
        Robolectric.buildService(LockScreenService.class).create();
        // Clears starts made so far, so the only service seen after each screen-on is one the lock
        // service started.
        shadowOf(app).clearStartedServices();
        for (int minutes : new int[]{29, 31}) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            // Deep sleep advances elapsed realtime but not uptime, which Handler delays follow; so
            // only a check on elapsed time sees the gap: 29 minutes is under the 1800 s setting
            // and must start nothing, 31 minutes is over it and must start ShowLockscreenService.
            ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(minutes));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            Intent started = shadowOf(app).getNextStartedService();
            // started is null when nothing was started; both loops must match, so the lock is
            // neither early nor missed.
            assertEquals(minutes == 31, started != null && started.getComponent().getClassName().equals(ShowLockscreenService.class.getName()));
        }
    }

    @Test
    public void resumeLabelsTheStoredTimeLock() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Pairs of stored seconds and expected label; "25" shows as "25s", and "120", which
        // matches none of the minute options, shows as "30m".
        String[][] cases = {{"25", "25s"}, {"60", "1m"}, {"600", "10m"}, {"900", "15m"}, {"1800", "30m"}, {"120", "30m"}};
        for (String[] s : cases) {
            pre.edit().putString("set_time_lock", s[0]).apply();
            // Pausing and resuming makes the same activity read the stored value again in
            // onResume, without rebuilding it.
            c.pause().resume();
            // The stored value is the assertion message, naming the failing case.
            assertEquals(s[0], s[1], text(c.get(), R.id.tv_timeLock));
        }
    }

    // Job 9
    @Test
    public void slideTextIsEditedAndShownOnTheLockPage() {
        ShowLockscreenService overlay = overlay();
        // The overlay is built and hidden before the edit; the 600 ms idle lets delayed work from
        // hiding finish first.
        overlay.visibleLock(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainActivity a = main();
        a.findViewById(R.id.rltTextSlide).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText input = (EditText) d.findViewById(R.id.edt_inputtext);
        // The default text shows when nothing is stored.
        assertEquals("> Slide to unlock", input.getText().toString());
        input.setText("  Good night  ");
        d.findViewById(R.id.tv_Done).performClick();
        // Leading and trailing spaces are trimmed on save.
        assertEquals("Good night", pre.getString("name_slide", ""));
        assertFalse(d.isShowing());

        // The overlay, alive since before the edit, shows the new text when the lock is shown again.
        a.findViewById(R.id.lnlPreview).performClick();
        // The preview click shows the already-created overlay again, so its root view turns
        // visible.
        assertEquals(View.VISIBLE, ShowLockscreenService.vpg_layout_lockscreen_bettery.getRootView().getVisibility());
        TextView slide = LockScreenLayout.getInstance().findViewById(R.id.tv_slide);
        // Read from the LockScreenLayout instance, which must be attached, so the check covers the
        // page actually shown.
        assertTrue(slide.isAttachedToWindow());
        assertEquals("Good night", slide.getText().toString());
    }

    // Job 10
    @Test
    public void passcodeIsSetOnlyWithTheLockOnAndThenConfirmed() {
        MainActivity a = main();
        a.findViewById(R.id.rltSetPin).performClick();
        // Without a running lock service the row only toasts and opens nothing.
        assertEquals(app.getString(R.string.enable_lockscreen), ShadowToast.getTextOfLatestToast());

        lockServiceRunning();
        a.findViewById(R.id.rltSetPin).performClick();
        Activity set = next(a, SetPasscodeSettingActivity.class);
        // The default type takes 6 digits and completes on the last one, with no done tap.
        type(set, "123456");
        Activity check = next(set, CheckPasscodeActivity.class);
        type(check, "123456");
        assertSaved(check, "6_digit", "123456");
    }

    @Test
    public void eachPasscodeTypeIsRefusedOnMismatchAndSavedOnMatch() {
        // Each case holds the option view, the stored type name and a code; "numeric" and
        // "alphanumeric" need a done tap, which enter adds.
        Object[][] cases = {{R.id.tv4DigitNumeric, "4_digit", "2580"}, {R.id.tv6DigitNumeric, "6_digit", "147258"},
                {R.id.tvCustomNumeric, "numeric", "13579"}, {R.id.tvCustomAlpha, "alphanumeric", "Pass1"}};
        for (Object[] c : cases) {
            String type = (String) c[1], code = (String) c[2];
            // commit clears synchronously, so no pass_save from an earlier case remains to satisfy
            // the checks below.
            pre.edit().clear().commit();
            Activity set = Robolectric.buildActivity(SetPasscodeSettingActivity.class).setup().get();
            set.findViewById(R.id.tvPasscodeOptions).performClick();
            ShadowDialog.getLatestDialog().findViewById((Integer) c[0]).performClick();
            enter(set, type, code, R.id.tvCancel_Done);
            Intent confirm = shadowOf(set).getNextStartedActivity();
            // The code and its type reach the confirm screen as extras of the intent the set
            // screen starts.
            assertEquals(type, code, confirm.getStringExtra("pass_code"));
            assertEquals(type, confirm.getStringExtra("name_type_passcode"));

            Activity check = Robolectric.buildActivity(CheckPasscodeActivity.class, confirm).setup().get();
            // The reversed code always differs here because no code is a palindrome, e.g. "2580"
            // becomes "0852"; a mismatch must toast input_again, keep the screen open and save
            // nothing.
            enter(check, type, new StringBuilder(code).reverse().toString(), R.id.tvDone);
            assertEquals(type, app.getString(R.string.input_again), ShadowToast.getTextOfLatestToast());
            assertFalse(type, check.isFinishing() || pre.contains("pass_save"));
            enter(check, type, code, R.id.tvDone);
            assertSaved(check, type, code);
        }
    }

    // Job 11
    @Test
    public void passcodeIsTurnedOffWithTheOldCode() {
        lockServiceRunning();
        savedPasscode("4_digit", "1234");
        // A controller is kept so the same activity can be resumed after the passcode screen
        // finishes.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(R.drawable.switch_on, image(c.get(), R.id.swEnablePass));
        c.get().findViewById(R.id.rltSetPin).performClick();
        Intent off = shadowOf(c.get()).getNextStartedActivity();
        assertTrue(off.getBooleanExtra("isDisablePass", false));
        Activity check = Robolectric.buildActivity(CheckPasscodeActivity.class, off).setup().get();
        // The isDisablePass extra makes the check screen ask for the old code.
        assertEquals(app.getString(R.string.verify_old_pass), text(check, R.id.tvTitle));
        type(check, "1234");
        // The right old code turns enable_pass off and finishes the screen; the main switch
        // updates only on the following resume.
        assertFalse(pre.getBoolean("enable_pass", true));
        assertTrue(check.isFinishing());
        c.pause().resume();
        assertEquals(R.drawable.switch_off, image(c.get(), R.id.swEnablePass));
    }

    // Job 12
    @Test
    public void passcodeIsChangedAfterTheOldOneMatches() {
        MainActivity a = main();
        a.findViewById(R.id.rltChangePass).performClick();
        // Without a passcode the change row only toasts enable_pass.
        assertEquals(app.getString(R.string.enable_pass), ShadowToast.getTextOfLatestToast());

        savedPasscode("6_digit", "246810");
        a.findViewById(R.id.rltChangePass).performClick();
        Activity change = next(a, ChangesPassActivity.class);
        // A wrong old code toasts input_again and leaves the screen open.
        type(change, "111111");
        assertEquals(app.getString(R.string.input_again), ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The right old code finishes the change screen and opens the set screen, after which the
        // new code is set and confirmed as on first use.
        type(change, "246810");
        assertTrue(change.isFinishing());
        Activity set = next(change, SetPasscodeSettingActivity.class);
        type(set, "135790");
        Activity check = next(set, CheckPasscodeActivity.class);
        type(check, "135790");
        assertSaved(check, "6_digit", "135790");
    }

    // Job 13
    @Test
    public void fingerprintUnlockIsFlippedAfterTheOldPasscode() {
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        // Sensor present and a finger enrolled, so the row gets past its device checks.
        finger.setHasEnrolledFingerprints(true);
        lockServiceRunning();
        savedPasscode("numeric", "4711");
        MainActivity a = main();
        // First round turns fingerprint unlock on, second turns it off, each after entering the
        // old passcode.
        for (boolean on : new boolean[]{true, false}) {
            a.findViewById(R.id.rltChangeTypePass).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
            // The result comes back under request code 13.
            assertEquals(13, asked.requestCode);
            Activity change = Robolectric.buildActivity(ChangesPassActivity.class, asked.intent).setup().get();
            type(change, "4711");
            // The "numeric" type needs a done tap after the digits.
            change.findViewById(R.id.tvDone).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
            // Passing the change screen's result intent back under request 13 is what makes
            // MainActivity flip the setting.
            shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
            // The default is the opposite of the expected value, so a missing key fails.
            assertEquals(on, pre.getBoolean("enable_fingerprint", !on));
            assertEquals(app.getString(on ? R.string.enable_fingerprint : R.string.disable_fingerprint),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(on ? R.drawable.switch_on : R.drawable.switch_off, image(a, R.id.swChangeTypePass));
        }
    }

    @Test
    public void fingerprintRowChecksSensorFingerLockAndPasscodeInOrder() {
        // A device without the fingerprint service.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        assertFingerprintToast(main(), R.string.not_fingerprint_sensor);
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Built after the service is back, so the checks below reach the shadow extracted just
        // before.
        MainActivity a = main();
        // Each step fixes one earlier condition and expects the next message: hardware, then an
        // enrolled finger, then a running lock, then a passcode.
        finger.setIsHardwareDetected(false);
        assertFingerprintToast(a, R.string.not_fingerprint_sensor);
        finger.setIsHardwareDetected(true);
        finger.setHasEnrolledFingerprints(false);
        assertFingerprintToast(a, R.string.register_one_finerprint);
        finger.setHasEnrolledFingerprints(true);
        assertFingerprintToast(a, R.string.enable_lockscreen);
        lockServiceRunning();
        assertFingerprintToast(a, R.string.enable_pass);
        // No check that failed opened a screen.
        assertTrue(shadowOf(a).getNextStartedActivity() == null);
    }

    // Jobs 14, 16 and 17
    @Test
    public void privacyShareAndDevicePasswordRowsOpenTheirScreens() {
        MainActivity a = main();
        a.findViewById(R.id.rltPrivacyPolicy).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // The privacy row opens a view intent whose data is the privacy_policy string resource.
        assertEquals(app.getString(R.string.privacy_policy), privacy.getDataString());

        a.findViewById(R.id.rltShareWithFriend).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        a.findViewById(R.id.rltDisable).performClick();
        Intent password = shadowOf(a).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, password.getAction());
        // The device-password screen is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((password.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // Job 15
    @Test
    public void rateRowAndBackShowTheRateDialogUntilRated() {
        MainActivity a = main();
        a.findViewById(R.id.rltRate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Back shows the rate dialog instead of finishing.
        a.onBackPressed();
        android.app.AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertFalse(a.isFinishing());
        // After the positive answer, back finishes the activity.
        press(rate, DialogInterface.BUTTON_POSITIVE);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears starts made during set-up, so a test's getNextStartedActivity returns only what
        // its own clicks started.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** The lock overlay, with the system's side of its binding to the music service. */
    private ShowLockscreenService overlay() {
        // bindService for MusicService hands back the binder of a real MusicService, so the
        // overlay's connection receives a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        return Robolectric.buildService(ShowLockscreenService.class).create().get();
    }

    private void lockServiceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LockScreenService.class);
        // Replaces the reported list with LockScreenService alone.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    private void savedPasscode(String type, String code) {
        // apply updates the in-memory preferences at once, so an activity built next reads the
        // passcode as saved.
        pre.edit().putBoolean("enable_pass", true).putString("type_pass_save", type).putString("pass_save", code).apply();
    }

    /** v7 dialog button; its click reaches the listener through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * The platform AlertDialog is unrelated to the v7 one, hence a second overload; it idles for
     * the same reason.
     */
    private static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(Activity a, int id) {
        // Compares drawables by the resource each was inflated from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the started activity is another class, then builds the target with that intent
        // so its extras are read.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the keypad keys of the digits. */
    private static void type(Activity a, String digits) {
        for (char d : digits.toCharArray()) {
            // Only digits work: a letter would index outside KEYS.
            a.findViewById(KEYS[d - '0']).performClick();
        }
    }

    /** Enters a code the way its type takes it: letters in the field, digits on the keypad; text types then tap done. */
    private static void enter(Activity a, String type, String code, int doneId) {
        if (type.equals("alphanumeric")) {
            ((EditText) a.findViewById(R.id.edtPass)).setText(code);
        } else {
            type(a, code);
        }
        // The digit-count types complete on their last digit, so only these two need the done tap.
        if (type.equals("alphanumeric") || type.equals("numeric")) {
            a.findViewById(doneId).performClick();
        }
    }

    private void assertSaved(Activity check, String type, String code) {
        // Also checks the screen finished, the passcode is on and both code and type were stored.
        assertEquals(type, app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(type, check.isFinishing() && pre.getBoolean("enable_pass", false));
        assertEquals(code, pre.getString("pass_save", ""));
        assertEquals(type, pre.getString("type_pass_save", ""));
    }

    private void assertFingerprintToast(MainActivity a, int message) {
        // Clicks the fingerprint row and compares the latest toast with the expected message.
        a.findViewById(R.id.rltChangeTypePass).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }
}
