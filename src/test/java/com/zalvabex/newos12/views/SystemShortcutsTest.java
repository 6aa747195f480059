/*
 * Robolectric tests that drive the shortcut icons on the lock page, the tiles on the control
 * screen and the helper activity ControllOrStartSystemActivity, which is started directly with a
 * "key_start" extra. Each test begins with the lock shown by ShowLockscreenService. Every action
 * is followed by idling the main looper so that posted work runs before the asserts. The tests
 * treat the control screen's root view as the lock: it is GONE while a system screen is open, and
 * VISIBLE again after a result comes back or Home is pressed. They also check each key's request
 * code and whether the helper finishes. The helper is reached through a static getInstance(), so
 * teardown finishes any helper still open to keep it out of the next test.
 */
package com.zalvabex.newos12.views;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.zalvabex.newos12.R;
import com.zalvabex.newos12.layout.ControlScreenLayout;
import com.zalvabex.newos12.layout.LockScreenLayout;
import com.zalvabex.newos12.musics.MusicService;
import com.zalvabex.newos12.services.ShowLockscreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shortcuts that hide the lock, open a system screen through ControllOrStartSystemActivity and bring
 * the lock back on return or Home.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemShortcutsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShowLockscreenService lock;

    /** The lock overlay is up and shown, as after the screen went off. */
    @Before
    public void showLock() {
        // Makes any bindService call for MusicService receive the binder of a real, created
        // service, instead of leaving the binding unanswered in Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        lock = Robolectric.buildService(ShowLockscreenService.class).create().get();
        lock.visibleLock(true);
        // Runs the work posted by visibleLock, so the lock view is already up before each test
        // acts.
        idle();
    }

    @After
    public void closeHelper() {
        if (ControllOrStartSystemActivity.getInstance() != null) {
            ControllOrStartSystemActivity.getInstance().onFinish();
        }
    }

    private static void idle() {
        // Runs every main-looper task due within one second of fake time, including delayed posts,
        // not just the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int lockVisibility() {
        return ControlScreenLayout.getInstance().getRootView().getVisibility();
    }

    /** Creates the helper activity from the intent the app started for it with the given key. */
    private ControllOrStartSystemActivity startHelper(String key) {
        // Pops the oldest intent the application started. Each call consumes one intent, so later
        // calls see later starts.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ControllOrStartSystemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("key_start"));
        return createHelper(intent);
    }

    private ControllOrStartSystemActivity createHelper(Intent intent) {
        // Runs only onCreate. The helper is never started or resumed, so whatever it does on
        // create is all that is tested.
        ControllOrStartSystemActivity helper = Robolectric.buildActivity(ControllOrStartSystemActivity.class, intent)
                .create().get();
        idle();
        return helper;
    }

    private void home() {
        // Sends by hand the same broadcast the platform sends when Home is pressed. The "homekey"
        // reason tells it apart from other dialog-closing broadcasts.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
    }

    /** Drags the lock page's icon by a third of the screen width and lets go. */
    private void swipe(int id) {
        View icon = LockScreenLayout.getInstance().findViewById(id);
        // For example, a 480-pixel-wide display gives a drag of 160 pixels.
        int drag = app.getResources().getDisplayMetrics().widthPixels / 3;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // x stays at 10 while y moves from 10 to 10 + drag. DOWN starts at y 10, and MOVE and
            // UP both end at the dragged position.
            MotionEvent event = MotionEvent.obtain(0, 0, actions[i], 10, 10 + (i == 0 ? 0 : drag), 0);
            icon.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Installs an app whose package name says calculator. */
    private ComponentName installCalculator() {
        ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The MAIN/LAUNCHER filter lets a query for launchable activities return this component,
        // not just a lookup by its name.
        packages.addActivityIfNotPresent(calculator);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(calculator, launcher);
        return calculator;
    }

    /** Returns from the system screen the helper opened, checking its action and request code. */
    private static void returnFrom(ControllOrStartSystemActivity helper, String action, int requestCode) {
        // getNextStartedActivityForResult consumes the request. A later call on the same helper
        // therefore sees only what it starts next.
        ShadowActivity.IntentForResult started = shadowOf(helper).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        // receiveResult looks up the request code recorded for this intent and delivers RESULT_OK
        // with no data to the helper's onActivityResult.
        shadowOf(helper).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
    }

    @Test
    public void cameraSwipeOnLockPageOpensCameraAndLockComesBack() {
        swipe(R.id.image_camera);
        ControllOrStartSystemActivity helper = startHelper("iphone_camera");
        assertEquals(View.GONE, lockVisibility());

        returnFrom(helper, MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, 200);
        assertEquals(View.VISIBLE, lockVisibility());
        assertTrue(helper.isFinishing());
        assertNull(ControllOrStartSystemActivity.getInstance());
    }

    @Test
    public void flashSwipeOnLockPageTogglesTorch() {
        // Without this feature the flash path only shows "no flash!", as the last loop of
        // eachKeyHidesLockOpensItsScreenAndHomeBringsLockBack shows.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        swipe(R.id.image_flash);
        // The first swipe turns on the torch and starts the preview. The second swipe turns the
        // torch off, stops the preview and releases this same camera.
        Camera camera = LockScreenLayout.getInstance().camera;
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());

        swipe(R.id.image_flash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void airplaneAndMobileDataOpenTheirSettingsAndLockComesBack() {
        ControlScreenLayout control = ControlScreenLayout.getInstance();
        control.findViewById(R.id.cbPlane).performClick();
        ControllOrStartSystemActivity helper = startHelper("plane");
        assertEquals(View.GONE, lockVisibility());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS,
                shadowOf(helper).getNextStartedActivityForResult().intent.getAction());
        home();
        assertEquals(View.VISIBLE, lockVisibility());
        assertTrue(helper.isFinishing());

        control.findViewById(R.id.img3G).performClick();
        helper = startHelper("3g");
        assertEquals(View.GONE, lockVisibility());
        // Peeking leaves the request queued, so returnFrom can still pop it and deliver its
        // result.
        ShadowActivity.IntentForResult started = shadowOf(helper).peekNextStartedActivityForResult();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                started.intent.getComponent().getClassName());
        returnFrom(helper, Intent.ACTION_MAIN, 206);
        assertEquals(View.VISIBLE, lockVisibility());
    }

    @Test
    public void cameraAlarmAndCalculatorTilesOpenTheirAppsAndLockComesBack() {
        // The calculator tile needs an installed launcher app. Without one, startActivity fails
        // and the helper just closes, as aMissingSystemScreenKeepsTheLockAndClosesTheHelper shows.
        ComponentName calculator = installCalculator();
        ControlScreenLayout control = ControlScreenLayout.getInstance();

        control.findViewById(R.id.lnlCamera).performClick();
        returnFrom(startHelper("iphone_camera"), MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, 200);
        assertEquals(View.VISIBLE, lockVisibility());
        control.findViewById(R.id.lnlClock).performClick();
        returnFrom(startHelper("alarm"), AlarmClock.ACTION_SET_ALARM, 202);
        assertEquals(View.VISIBLE, lockVisibility());

        control.findViewById(R.id.lnlCaculator).performClick();
        ControllOrStartSystemActivity helper = startHelper("calculator");
        assertEquals(View.GONE, lockVisibility());
        assertEquals(calculator, shadowOf(helper).peekNextStartedActivityForResult().intent.getComponent());
        returnFrom(helper, Intent.ACTION_MAIN, 201);
        assertEquals(View.VISIBLE, lockVisibility());
        assertNull(ControllOrStartSystemActivity.getInstance());
    }

    @Test
    public void eachKeyHidesLockOpensItsScreenAndHomeBringsLockBack() {
        installCalculator();
        // Keys and codes are paired by index: calculator 201, alarm 202, iphone_camera 200,
        // emergency 12, music 203, filghtmode 204, plane 205, 3g 206.
        String[] keys = {"calculator", "alarm", "iphone_camera", "emergency", "music", "filghtmode", "plane", "3g"};
        int[] codes = {201, 202, 200, 12, 203, 204, 205, 206};
        for (int i = 0; i < keys.length; i++) {
            ControllOrStartSystemActivity helper = createHelper(
                    new Intent(app, ControllOrStartSystemActivity.class).putExtra("key_start", keys[i]));
            // While the helper is open, the static instance points at this activity.
            assertSame(helper, ControllOrStartSystemActivity.getInstance());
            ShadowActivity.IntentForResult started = shadowOf(helper).getNextStartedActivityForResult();
            assertEquals(keys[i], codes[i], started.requestCode);
            // Opened once, in this task, so that its result comes back only when it closes.
            assertSame(keys[i], started.intent, shadowOf(app).getNextStartedActivity());
            // After the one intent is popped the queue is empty, so each key starts exactly one
            // activity.
            assertNull(keys[i], shadowOf(app).getNextStartedActivity());
            assertEquals(keys[i], 0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertEquals(keys[i], View.GONE, lockVisibility());
            home();
            assertEquals(keys[i], View.VISIBLE, lockVisibility());
            assertTrue(keys[i], helper.isFinishing());
        }

        // The flash key is created without FEATURE_CAMERA_FLASH, so the helper only toasts and
        // never hides the lock.
        ActivityController<ControllOrStartSystemActivity> flash = Robolectric.buildActivity(ControllOrStartSystemActivity.class,
                new Intent(app, ControllOrStartSystemActivity.class).putExtra("key_start", "flash")).create();
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, lockVisibility());
        // The private static camera field is read by reflection, so the test can check that
        // destroying the helper releases it.
        Camera camera = ReflectionHelpers.getStaticField(ControllOrStartSystemActivity.class, "camera");
        flash.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void aMissingSystemScreenKeepsTheLockAndClosesTheHelper() {
        // With activity checking on, startActivity throws for an intent no activity resolves. In
        // this test neither the calculator nor the settings or dialer screens exist.
        shadowOf(app).checkActivities(true);
        for (String key : new String[]{"3g", "emergency", "calculator"}) {
            ControllOrStartSystemActivity helper = createHelper(
                    new Intent(app, ControllOrStartSystemActivity.class).putExtra("key_start", key));
            assertEquals(key, View.VISIBLE, lockVisibility());
            assertTrue(key, helper.isFinishing());
        }
    }

    @Test
    public void returnCodesDecideWhetherLockComesBackAndHelperCloses() {
        ControllOrStartSystemActivity helper = createHelper(
                new Intent(app, ControllOrStartSystemActivity.class).putExtra("key_start", "emergency"));
        // Request code 12 brings the lock back but leaves the helper open, unlike the other codes.
        returnFrom(helper, "com.android.phone.EmergencyDialer.DIAL", 12);
        assertEquals(View.VISIBLE, lockVisibility());
        assertFalse(helper.isFinishing());

        // The helper left open is reused by the next tile; its return closes it.
        ControlScreenLayout.getInstance().findViewById(R.id.lnlClock).performClick();
        idle();
        // The reused helper hid the lock again when it started the alarm screen.
        assertEquals(View.GONE, lockVisibility());
        returnFrom(helper, AlarmClock.ACTION_SET_ALARM, 202);
        assertEquals(View.VISIBLE, lockVisibility());
        assertTrue(helper.isFinishing());

        // Unlocked meanwhile: the helper only closes, the lock stays away.
        helper = createHelper(new Intent(app, ControllOrStartSystemActivity.class).putExtra("key_start", "alarm"));
        // Hides the lock before the result arrives, as an unlock would. The return then must not
        // show the lock again.
        lock.visibleLock(false);
        idle();
        returnFrom(helper, AlarmClock.ACTION_SET_ALARM, 202);
        assertEquals(View.GONE, lockVisibility());
        assertTrue(helper.isFinishing());
    }
}
