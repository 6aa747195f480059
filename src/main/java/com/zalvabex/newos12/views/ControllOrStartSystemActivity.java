/*
 * Launches one system app or screen picked by the "key_start" extra, or opens the camera for the
 * flashlight. Each launcher takes the ShowLockscreenService singleton, calls
 * visibleLockNormal(false), starts the HomeWatchClass watcher and starts the target with
 * startActivityForResult. When the target returns, onActivityResult calls the service again with
 * true and usually finishes. A Home press or long press does the same through the watcher's
 * listener. onFinish stops the watcher, finishes and clears the static mInstance that getInstance
 * hands out. The flash methods share a static Camera and its Parameters, opened by getCamera and
 * released by stopCamera and onDestroy.
 */
package com.zalvabex.newos12.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvabex.newos12.R;
import com.zalvabex.newos12.callback.HomeWatchClass;
import com.zalvabex.newos12.callback.OnHomePressedListener;
import com.zalvabex.newos12.services.ShowLockscreenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ControllOrStartSystemActivity extends Activity {
    private HomeWatchClass mHomeWatcherClass;
    /**
     * Set in onCreate and cleared in onFinish, so getInstance returns null before creation and
     * after onFinish; onDestroy does not clear it.
     */
    private static ControllOrStartSystemActivity mInstance;
    /**
     * Request codes for the launchers. onActivityResult handles all seven alike, restoring the
     * lock and finishing, while the emergency dialer uses the literal 12 to get its own branch.
     */
    private final static int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 200;
    private final static int CALCULATOR_ACTIVITY_REQUEST_CODE = 201;
    private final static int ALARMMANAGER_ACTIVITY_REQUEST_CODE = 202;
    private final static int MUSIC_PLAYER_ACTIVITY_REQUEST_CODE = 203;
    private final static int FLIGHT_MODE_ACTIVITY_REQUEST_CODE = 204;
    private final static int AIRPLANE_MODE_ACTIVITY_REQUEST_CODE = 205;
    private final static int G3_MODE_ACTIVITY_REQUEST_CODE = 206;
    /**
     * Package and class of the settings activity that build3G starts by explicit component rather
     * than by an action.
     */
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String SETTINGS_CLASS_DATA_USAGE_SETTINGS =
            "com.android.settings.Settings$DataUsageSummaryActivity";
    private SharedPreferences sharedPreferences;
    /**
     * hasFlash is rewritten by every checkFlashship call. isFlashOn belongs to this instance,
     * starts false, and flips only in turnOnFlash and turnOffFlash after the camera parameters are
     * set.
     */
    private boolean hasFlash, isFlashOn;
    /**
     * Static, so one opened camera is shared by all instances; getCamera opens it lazily and
     * stopCamera releases and clears it. params holds the parameters last read from it.
     */
    private static Camera camera;
    static Camera.Parameters params;

    public static ControllOrStartSystemActivity getInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before startUp runs, so getInstance returns this activity while the launched
        // app is in front.
        mInstance = this;

        mHomeWatcherClass = new HomeWatchClass(this);
        // The "viewservice_running" flag in these preferences decides in onActivityResult whether
        // a returning app only finishes this activity.
        sharedPreferences = getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        // Both Home presses restore the lock with visibleLockNormal(true) and finish. If the
        // service has no instance, the press is ignored and the activity stays open.
        mHomeWatcherClass.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                ShowLockscreenService lock = ShowLockscreenService.getInstance();
                if (lock != null) {
                    try {
                        lock.visibleLockNormal(true);
                        onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onHomeLongPressed() {
                ShowLockscreenService lock = ShowLockscreenService.getInstance();
                if (lock != null) {
                    try {
                        lock.visibleLockNormal(true);
                        onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });
        // Launching comes last in onCreate because every launcher uses mHomeWatcherClass, which
        // must already exist.
        startUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing preference counts as "No". In that case any returning app, whatever its
        // request code, just finishes this activity without calling the service.
        String viewservicerunning = sharedPreferences.getString("viewservice_running", "No");
        if (viewservicerunning.equalsIgnoreCase("No")) {
            onFinish();
        } else {
            // Emergency dialer return: the lock is restored and watching stops, but the activity
            // is not finished here.
            if (requestCode == 12) {
                ShowLockscreenService lock = ShowLockscreenService.getInstance();
                if (lock != null) {
                    try {
                        lock.visibleLockNormal(true);
                        mHomeWatcherClass.stopWatch();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE
                    || requestCode == CALCULATOR_ACTIVITY_REQUEST_CODE
                    || requestCode == ALARMMANAGER_ACTIVITY_REQUEST_CODE
                    || requestCode == MUSIC_PLAYER_ACTIVITY_REQUEST_CODE
                    || requestCode == FLIGHT_MODE_ACTIVITY_REQUEST_CODE
                    || requestCode == G3_MODE_ACTIVITY_REQUEST_CODE
                    || requestCode == AIRPLANE_MODE_ACTIVITY_REQUEST_CODE) {
                ShowLockscreenService lock = ShowLockscreenService.getInstance();
                if (lock != null) {
                    try {
                        // This branch calls visibleLock rather than visibleLockNormal before
                        // finishing. With the preference set, a request code not listed here
                        // leaves the activity open.
                        lock.visibleLock(true);
                        mHomeWatcherClass.stopWatch();
                        onFinish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void startUp() {
        // Matching ignores case, so "Calculator" starts buildCalculator. A missing extra or an
        // unmatched key launches nothing and leaves the activity open with no watcher started.
        String key = getIntent().getStringExtra("key_start");
        if (key != null) {
            if (key.equalsIgnoreCase("calculator")) {
                buildCalculator();
            } else if (key.equalsIgnoreCase("alarm")) {
                buildAlarmclock();
            } else if (key.equalsIgnoreCase("iphone_camera")) {
                buildCamera();
            } else if (key.equalsIgnoreCase("emergency")) {
                buildEmergencyDialer();
            } else if (key.equalsIgnoreCase("flash")) {
                buildFlash();
            } else if (key.equalsIgnoreCase("music")) {
                buildMusicPlayer();
            } else if (key.equalsIgnoreCase("filghtmode")) {
                // The key is spelled "filghtmode", and senders must use that exact spelling.
                buildFlightMode();
            } else if (key.equalsIgnoreCase("plane")) {
                buildPlaneMode();
            } else if (key.equalsIgnoreCase("3g")) {
                build3G();
            }
        }
    }

    /**
     * The watcher is stopped and cleared only once; later calls skip that step. mInstance is
     * cleared after finish.
     */
    public void onFinish() {
        try {
            if (mHomeWatcherClass != null) {
                mHomeWatcherClass.stopWatch();
                mHomeWatcherClass = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        mInstance = null;
    }

    /**
     * Every launcher hides the lock screen, starts watching Home and starts the app for a result;
     * where that app may be missing, the lock is hidden only once it has started. If
     * ShowLockscreenService has no instance, nothing happens.
     */
    public void buildAlarmclock() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent iAlarm = new Intent(AlarmClock.ACTION_SET_ALARM);
                iAlarm.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(iAlarm, ALARMMANAGER_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Follows the same order as buildAlarmclock, with the airplane mode settings screen. Its
     * result comes back under AIRPLANE_MODE_ACTIVITY_REQUEST_CODE.
     */
    public void buildPlaneMode() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent intentAirplaneMode = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intentAirplaneMode.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intentAirplaneMode, AIRPLANE_MODE_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Opens the system settings app's data usage screen by its explicit component name. Only
     * ActivityNotFoundException is caught here: the lock is hidden only once the screen has
     * started, and without it this activity closes.
     */
    public void build3G() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                final ComponentName cn = new ComponentName(SETTINGS_PACKAGE,
                        SETTINGS_CLASS_DATA_USAGE_SETTINGS);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, G3_MODE_ACTIVITY_REQUEST_CODE);
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
            } catch (ActivityNotFoundException e) {
                Log.v("fff", "Data settings usage Activity is not present");
                onFinish();
            }
        }

    }


    /**
     * Request code 12 sends the return through the branch of onActivityResult that keeps this
     * activity open. A device with no emergency dialer keeps the lock and closes this activity.
     */
    public void buildEmergencyDialer() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                Intent localIntent = new Intent("com.android.phone.EmergencyDialer.DIAL");
                startActivityForResult(localIntent, 12);
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
            } catch (ActivityNotFoundException e) {
                Log.e("", "", e);
                onFinish();
            }
        }
    }

    /**
     * Opens the still-image camera. Its return is handled under
     * CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE in the same restore-and-finish branch as the other
     * launchers.
     */
    public void buildCamera() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent intentCamera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intentCamera.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intentCamera, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Opens the same settings screen as buildPlaneMode, once and in this task so that its result
     * comes back when it closes, but its return is reported under FLIGHT_MODE_ACTIVITY_REQUEST_CODE.
     */
    public void buildFlightMode() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, FLIGHT_MODE_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Opens the music player action. MUSIC_PLAYER_ACTIVITY_REQUEST_CODE sends its return through
     * the restore-and-finish branch.
     */
    public void buildMusicPlayer() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                lock.visibleLockNormal(false);
                mHomeWatcherClass.startWatch();
                Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, MUSIC_PLAYER_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void buildCalculator() {
        ShowLockscreenService lock = ShowLockscreenService.getInstance();
        if (lock != null) {
            try {
                ArrayList<HashMap<String, Object>> items = new ArrayList<>();
                PackageManager pm = getPackageManager();
                // Flags 0 asks for plain PackageInfo entries. The loop uses the first match in the
                // returned order, so with two matching apps that order decides which one starts.
                List<PackageInfo> packs = pm.getInstalledPackages(0);
                // take the first installed package that looks like a calculator
                for (PackageInfo pi : packs) {
                    // Matching is on the lower-cased package name, so a package such as
                    // "org.Sample.Calculator" matches. An app whose label, but not its package
                    // name, mentions a calculator does not match.
                    if (pi.packageName.toLowerCase().contains("calcul")) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("appName", pi.applicationInfo.loadLabel(pm));
                        map.put("packageName", pi.packageName);
                        items.add(map);
                        break;
                    }
                }
                // If no package matches, or it has no launch intent, nothing is launched: the lock
                // stays and this activity closes.
                if (items.size() > 0) {
                    // Only the package name is read back from the stored map.
                    String packageName = (String) items.get(0).get("packageName");
                    Intent i = pm.getLaunchIntentForPackage(packageName);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The lock and watcher calls come after the start. A null launch intent throws
                    // NullPointerException at setFlags, and a failed start also throws; both skip
                    // these calls and reach the catch.
                    startActivityForResult(i, CALCULATOR_ACTIVITY_REQUEST_CODE);
                    lock.visibleLockNormal(false);
                    mHomeWatcherClass.startWatch();
                } else {
                    onFinish();
                }
            } catch (Exception e) {
                Log.e("", "", e);
                onFinish();
            }
        }
    }

    /**
     * Unlike the launchers, it starts no activity and touches neither the lock nor the watcher, so
     * the activity stays open.
     */
    public void buildFlash() {
        // The camera is opened before the flash check, so it is held even on a device without a
        // flash.
        getCamera();
        checkflashsystem(this);
    }

    /**
     * Opens the camera only when none is held. A RuntimeException from Camera.open, for a busy or
     * missing camera, is swallowed and camera stays null. If getParameters fails after a
     * successful open, camera is kept and params is left as it was.
     */
    public static void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Shows the "on" image only when the flash mode is FLASH_MODE_TORCH, as turnOnFlash sets it.
     * Any exception releases the camera and shows the "off" image.
     */
    public void addflashmode(ImageButton ibtnApp) {
        try {
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                ibtnApp.setImageResource(R.drawable.flashlight_on);
            } else {
                ibtnApp.setImageResource(R.drawable.flashlight_off);
            }
        } catch (Exception e) {
            stopCamera();
            ibtnApp.setImageResource(R.drawable.flashlight_off);
        }
    }

    /**
     * Stores the result in hasFlash and returns it boxed. The application context's PackageManager
     * answers, so any Context works.
     */
    public Boolean checkFlashship(Context mContext) {
        return hasFlash = mContext.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

    }

    /**
     * Returns true when the device reports FEATURE_CAMERA_FLASH; otherwise it shows a short "no
     * flash!" toast and returns false.
     */
    public boolean checkflashsystem(Context mContext) {
        boolean blnCheck = false;
        if (!checkFlashship(mContext)) {
            Toast.makeText(mContext, "no flash!", Toast.LENGTH_SHORT).show();
        } else {
            blnCheck = true;
        }
        return blnCheck;
    }

    /**
     * Toggles on the per-instance isFlashOn, so the first call on a new instance turns the torch
     * on. flash_pressed is the image shown while on, and flash_normal the image shown while off.
     */
    public void checkflash(ImageView ibtnApp, int flash_pressed, int flash_normal) {
        if (isFlashOn) {
            turnOffFlash(ibtnApp, flash_pressed, flash_normal);
        } else {
            turnOnFlash(ibtnApp, flash_pressed, flash_normal);
        }
    }

    private void turnOffFlash(ImageView ibtnApp, int flash_pressed, int flash_normal) {
        if (isFlashOn) {
            // With no open camera or parameters (getCamera not run, or it failed), nothing
            // changes, including the image and isFlashOn.
            if (camera == null || params == null) {
                return;
            }
            // The parameters are read fresh before the mode changes, so the update starts from the
            // camera's current settings and params keeps the new values that addflashmode reads.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
            // isFlashOn changes before toggleButtonImage so the image shown matches the new state.
            isFlashOn = false;
            toggleButtonImage(ibtnApp, flash_pressed, flash_normal);

        }
    }

    private void toggleButtonImage(ImageView ibtnApp, int flash_pressed, int flash_normal) {
        if (isFlashOn) {
            ibtnApp.setImageResource(flash_pressed);
        } else {
            ibtnApp.setImageResource(flash_normal);
        }
    }

    private void turnOnFlash(ImageView ibtnApp, int flash_pressed, int flash_normal) {
        if (!isFlashOn) {
            if (camera == null || params == null) {
                return;
            }
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            // The preview is started along with TORCH mode; turnOffFlash stops it again.
            camera.startPreview();
            isFlashOn = true;
            toggleButtonImage(ibtnApp, flash_pressed, flash_normal);
        }
    }


    @Override
    protected void onDestroy() {
        // Releasing the static camera here frees it, and clearing camera lets a later getCamera
        // reopen it.
        stopCamera();
        super.onDestroy();
    }

    /**
     * A second call finds camera null and does nothing. params is not cleared.
     */
    public void stopCamera() {
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
