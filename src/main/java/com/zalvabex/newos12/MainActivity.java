/*
 * Runs the settings screen of a lockscreen. onClick dispatches each row by view id to toggle a
 * flag, open a dialog or start another activity, and the choices are kept in the "pre_lock"
 * preferences that onResume reads back to redraw the switch images and the time-lock label. The
 * lockscreen row and dialogConfirm start and stop LockScreenService, plus ServiceNightService when
 * night_mode is set, while previewClicked shows the lockscreen through ShowLockscreenService.
 * Permission prompts chain from onCreate through checkPemission to the vendor auto-start or
 * overlay/listener dialogs and, on API 23+, checkPermission26. Fingerprint auth needs generateKey
 * to run before cipherInit, because cipherInit loads the key that generateKey stores under
 * KEY_NAME.
 */
package com.zalvabex.newos12;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvabex.newos12.services.LockScreenService;
import com.zalvabex.newos12.services.ServiceNightService;
import com.zalvabex.newos12.services.ShowLockscreenService;
import com.zalvabex.newos12.utilitys.AppPref;
import com.zalvabex.newos12.utilitys.FingerprintHandler;
import com.zalvabex.newos12.utilitys.OtherMethods;
import com.zalvabex.newos12.views.RadioIOSCustom;
import com.sdk.jslib.sdk.JsLib;

import company.librate.InviteFriendDialog;
import company.librate.OtherUtil;
import company.librate.RateDialog;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Helper through which every preference write in this class goes, along with the sample
     * vibration, the gallery path lookup and the wallpaper start call.
     */
    private OtherMethods otherMethods;
    private SharedPreferences sharedPreferences;
    /**
     * These switches are plain ImageViews: their on/off state is shown only by swapping the
     * switch_on and switch_off drawables, so each code path that changes the matching preference
     * must also set the image, or the screen shows a stale state until the next onResume.
     */
    private ImageView swEnableVibration, swEnableSound, swEnablePass, swEnableLock, swChangeTypePass;
    /**
     * Created once in onCreate, played as a sample when sound is turned on, and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Assigned in checkPermission26 before its request is sent, so it already exists when
     * onRequestPermissionsResult forwards a result to it.
     */
    private RequestPermissionHandler mRequestPermissionHandler;
    /**
     * The dialog built in onCreate; onBackPressed consults this instance, while the rate row
     * builds its own separate instance.
     */
    private RateDialog rateDialog;
    /**
     * Set by generateKey and read again by cipherInit, so the key must be generated before the
     * cipher is initialised.
     */
    private KeyStore keyStore;

    /**
     * Alias under which generateKey stores the AES key and cipherInit looks it up; the two must
     * use the same alias or getKey finds nothing.
     */
    private static final String KEY_NAME = "passwordLock";
    /**
     * Built by cipherInit and wrapped in a CryptoObject by previewClicked for the fingerprint
     * auth.
     */
    private Cipher cipher;
    /**
     * Stays null below API 23 or if the service lookup throws; the fingerprint row checks for null
     * before using it.
     */
    private FingerprintManager fingerprintManager;
    /**
     * Written both by onResume and by the time-lock dialog listeners, which must use the same text
     * for each stored value.
     */
    private TextView tv_timeLock;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mainlockscreen);
        JsLib jsLib =new JsLib();
        jsLib.Ss(this);
        rateDialog = new RateDialog(this, "", true);
        // Every toggle and onResume read this same file, so key names must match exactly across
        // methods.
        sharedPreferences = getSharedPreferences("pre_lock", MODE_PRIVATE);
        otherMethods = new OtherMethods();
        // The fingerprint service exists only from API 23. Any exception is logged and leaves the
        // field null rather than stopping the screen.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // MediaPlayer.create returns null when the sound cannot be prepared, which is why setSound
        // checks for null before playing.
        mediaPlayer = MediaPlayer.create(this, R.raw.sound);
        // Every row shares this activity as its listener; onClick tells them apart by view id.
        findViewById(R.id.rltWallpaper).setOnClickListener(this);
        findViewById(R.id.rltDateFormat).setOnClickListener(this);
        findViewById(R.id.rltLockSound).setOnClickListener(this);
        findViewById(R.id.rltVibration).setOnClickListener(this);
        findViewById(R.id.rltTimeLock).setOnClickListener(this);
        findViewById(R.id.rltSetPin).setOnClickListener(this);
        findViewById(R.id.rltPrivacyPolicy).setOnClickListener(this);
        findViewById(R.id.rltRate).setOnClickListener(this);
        findViewById(R.id.rltShareWithFriend).setOnClickListener(this);
        findViewById(R.id.rltChangePass).setOnClickListener(this);
        findViewById(R.id.lnlSetLockscreen).setOnClickListener(this);
        findViewById(R.id.rltChangeTypePass).setOnClickListener(this);
        findViewById(R.id.lnlPreview).setOnClickListener(this);
        findViewById(R.id.rltDisable).setOnClickListener(this);
        findViewById(R.id.rltTextSlide).setOnClickListener(this);

        swEnableVibration = findViewById(R.id.swEnableVibration);
        swEnableSound = findViewById(R.id.swEnableSound);
        swEnablePass = findViewById(R.id.swEnablePass);
        swEnableLock = findViewById(R.id.swEnableLock);
        swChangeTypePass = findViewById(R.id.swChangeTypePass);
        tv_timeLock = this.findViewById(R.id.tv_timeLock);
        // Starts the permission prompt chain, which ends on API 23+ with the runtime permission
        // request.
        checkPemission();

        // Stores the default display's height in pixels, for example 1920 on a 1080x1920 portrait
        // screen, as the int height_screen in pre_lock; this class never reads it back.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        otherMethods.saveIntPre(height, "height_screen", sharedPreferences);
    }

    /**
     * Requests the runtime permissions under request code 123. onFailed calls checkPemission,
     * which re-shows the vendor or overlay prompts and comes back here on API 23+, while the
     * system can still ask for a refused permission. After "Don't ask again" every request is
     * refused at once, so asking again then would never end.
     */
    public void checkPermission26(){
        mRequestPermissionHandler = new RequestPermissionHandler();
        // The request goes out under code 123 for this whole array; onFailed walks the same array.
        final String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA
        };
        mRequestPermissionHandler.requestPermission(this, permissions, 123, new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                // Re-prompts at most once per failure: the loop returns at the first permission
                // for which the system would still show a rationale.
                for (String permission : permissions) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        checkPemission();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Without this forwarding, the handler never learns the outcome, so neither onSuccess nor
     * onFailed would run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void checkPemission(){
        // Xiaomi and Huawei devices get a one-time auto-start prompt instead of the overlay check.
        // The "ston" flag in AppPref stays false when the user taps No, so the prompt shows again
        // on the next call.
        if("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)){
            boolean enable = AppPref.getPref(this).getBoolean("ston",false);
            if(!enable) {
                new AlertDialog.Builder(this).setTitle("Notification").setMessage("Device Xiaomi need auto start permission ," +
                        "you can turn on this permission ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // If the vendor settings activity is absent, startActivity throws
                                // and the exception is swallowed. The flag is still set, so the
                                // prompt is not repeated.
                                try{
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                                    startActivity(intent);
                                }catch (Exception e){

                                }
                                AppPref.getPref(MainActivity.this).putBoolean("ston",true);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }else if("huawei".equalsIgnoreCase(Build.MANUFACTURER)){
            boolean enable = AppPref.getPref(this).getBoolean("ston",false);
            if (!enable) {
                new AlertDialog.Builder(this).setTitle("Notification").setMessage("Device Huawei need auto start permission ," +
                        "you can turn on this permission ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Same handling as the Xiaomi branch: a missing system-manager
                                // activity is ignored and the flag is still stored.
                                try {
                                    Intent intent = new Intent();
                                    intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
                                    startActivity(intent);
                                }catch (Exception e){

                                }
                                AppPref.getPref(MainActivity.this).putBoolean("ston", true);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }else {
            checkOverlay();
        }
        // This runs right after any dialog above is shown, since dialogs do not block, so the
        // system permission prompt can appear at the same time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission26();
        }

    }

    /**
     * On API 23+ the overlay grant is asked for first, and only once it is granted is the
     * notification listener asked for. The overlay settings screen returns under request code 2,
     * and onActivityResult calls this method again to reach the listener step. Below API 23 only
     * the listener is checked.
     */
    private void checkOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                new AlertDialog.Builder(this).setTitle("Notification").setMessage("Application need manager overlay permission," +
                        " you can turn on this permission ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The package: URI opens the overlay settings page for this app
                                // rather than the full list of apps.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 2);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }else {
                if (!isNotificationListenerEnabled(this)) {
                    new AlertDialog.Builder(this).setTitle("Notification").setMessage("Application need notification listener," +
                            " you can turn on this permission ?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        } else {
            if (!isNotificationListenerEnabled(this)) {
                new AlertDialog.Builder(this).setTitle("Notification").setMessage("Application need notification listener," +
                        " you can turn on this permission ?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * The secure setting is a colon-separated list of listener component names, and any entry
     * containing this package name as a substring counts. For example, with package p,
     * "p/p.Listener:q/q.Other" gives true. A null or empty setting gives false, and so does a
     * caught NullPointerException.
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        try {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                return flat.contains(pkgName);
            }
        } catch (NullPointerException e) {

        }
        return false;
    }


    /**
     * Redraws every switch from the current state each time the screen returns, so changes made by
     * other activities show up. The lock switch follows whether LockScreenService is running, not
     * a stored flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (OtherUtil.checkServiceRunning(this, LockScreenService.class)) {
            swEnableLock.setImageResource(R.drawable.switch_on);
        } else {
            swEnableLock.setImageResource(R.drawable.switch_off);
        }

        if (sharedPreferences.getBoolean("enable_pass", false)) {
            swEnablePass.setImageResource(R.drawable.switch_on);
        } else {
            swEnablePass.setImageResource(R.drawable.switch_off);
        }

        if (sharedPreferences.getBoolean("sound", false)) {
            swEnableSound.setImageResource(R.drawable.switch_on);
        } else {
            swEnableSound.setImageResource(R.drawable.switch_off);
        }

        if (sharedPreferences.getBoolean("set_vibration", false)) {
            swEnableVibration.setImageResource(R.drawable.switch_on);
        } else {
            swEnableVibration.setImageResource(R.drawable.switch_off);
        }

        if (sharedPreferences.getBoolean("enable_fingerprint", false)) {
            swChangeTypePass.setImageResource(R.drawable.switch_on);
        } else {
            swChangeTypePass.setImageResource(R.drawable.switch_off);
        }

        // The stored value is in seconds. Anything under 60 is shown as seconds, for example "25"
        // gives "25s". 60, 600 and 900 map to 1m, 10m and 15m, and any other value, including
        // 1800, shows "30m". parseInt expects digits, and every writer in this class stores
        // digits.
        int timeLock = Integer.parseInt(sharedPreferences.getString("set_time_lock", "0"));
        if (timeLock < 60) {
            tv_timeLock.setText(timeLock + "s");
        } else if (timeLock == 60) {
            tv_timeLock.setText("1m");
        } else if (timeLock == 600) {
            tv_timeLock.setText("10m");
        } else if (timeLock == 900) {
            tv_timeLock.setText("15m");
        } else {
            tv_timeLock.setText("30m");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The overlay/listener check runs again after each preview, so the prompts return
            // while either grant is still missing.
            case R.id.lnlPreview:
                previewClicked();
                checkOverlay();
                break;
            case R.id.lnlSetLockscreen:
                // A running service leads to the disable confirmation. Otherwise the service
                // starts, START_APP is set true, the switch turns on, and both the listener
                // settings screen and the overlay check follow.
                if (OtherUtil.checkServiceRunning(this, LockScreenService.class)) {
                    dialogConfirm(getResources().getString(R.string.disable_lockscreen_pro));
                } else {
                    startService(new Intent(this, LockScreenService.class));
                    if (sharedPreferences.getBoolean("night_mode", false)) {
                        Intent intentNightShift = new Intent(this, ServiceNightService.class);
                        startService(intentNightShift);
                    }
                    AppPref.getPref(getBaseContext()).putBoolean("START_APP", true);
                    swEnableLock.setImageResource(R.drawable.switch_on);
                    Intent intentListenerSettings = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    startActivity(intentListenerSettings);
                    checkOverlay();
                }
                break;
            case R.id.rltDisable:
                // Opens the system's own screen-lock setup in a new task; this class stores
                // nothing for it.
                Intent intentSetPassword = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                intentSetPassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentSetPassword);
                break;
            case R.id.rltWallpaper:
                setWallpapers();
                break;
            case R.id.rltDateFormat:
                setDatetimeClicked();
                break;
            case R.id.rltLockSound:
                setSound();
                break;
            case R.id.rltVibration:
                setVibration();
                break;
            case R.id.rltTimeLock:
                setTimeLock();
                break;
            case R.id.rltTextSlide:
                setTextSlideDialog();
                break;
            case R.id.rltSetPin:
                // Passcode setup needs the lockscreen service running. With a passcode already on,
                // the row goes to CheckPasscodeActivity flagged isDisablePass; with none, it goes
                // to the passcode setup screen.
                if (OtherUtil.checkServiceRunning(this, LockScreenService.class)) {
                    if (sharedPreferences.getBoolean("enable_pass", false)) {
                        Intent iDisablePass = new Intent(this, CheckPasscodeActivity.class);
                        iDisablePass.putExtra("isDisablePass", true);
                        startActivity(iDisablePass);
                    } else {
                        startActivity(new Intent(this, SetPasscodeSettingActivity.class));
                    }
                } else {
                    Toast.makeText(this, R.string.enable_lockscreen, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rltPrivacyPolicy:
                // An empty privacy_policy resource makes the row do nothing instead of launching a
                // view intent.
                if (getString(R.string.privacy_policy).length() > 0) {
                    Uri uri = Uri.parse(getString(R.string.privacy_policy));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.rltShareWithFriend: {
                InviteFriendDialog inviteFriendDialog = new InviteFriendDialog(MainActivity.this, getString(R.string.app_name));
                inviteFriendDialog.show();
            }
            break;
            case R.id.rltRate: {
                // A fresh local dialog that shadows the field; the field instance used by
                // onBackPressed is not touched here.
                RateDialog rateDialog = new RateDialog(MainActivity.this, "", false);
                rateDialog.show();
            }
            break;
            case R.id.rltChangePass:
                // The passcode can only be changed once enable_pass is set; otherwise a toast
                // explains why.
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    startActivity(new Intent(this, ChangesPassActivity.class));
                } else {
                    Toast.makeText(this, R.string.enable_pass, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rltChangeTypePass:
                // Before the fingerprint toggle can change, each gate must pass in order: API 23+,
                // a detected sensor, at least one enrolled finger, the lockscreen service running,
                // and the passcode on. Only then does ChangesPassActivity start under request code
                // 13, whose result flips the flag in onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                        Toast.makeText(this, R.string.not_fingerprint_sensor, Toast.LENGTH_SHORT).show();
                    } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                        Toast.makeText(this, R.string.register_one_finerprint, Toast.LENGTH_SHORT).show();
                    } else {
                        if (OtherUtil.checkServiceRunning(this, LockScreenService.class)) {
                            if (sharedPreferences.getBoolean("enable_pass", false)) {
                                Intent intentCheck = new Intent(this, ChangesPassActivity.class);
                                intentCheck.putExtra("check_enable_finger", "check_enable_finger");
                                startActivityForResult(intentCheck, 13);
                            } else {
                                Toast.makeText(this, R.string.enable_pass, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.enable_lockscreen, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.not_fingerprint_sensor, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Offers two wallpaper sources. The gallery pick returns under request code 11111 to
     * onActivityResult, which stores the path. The dialog is dismissed right after either launch.
     */
    private void setWallpapers() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_wallpapers);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        TextView tv_new_wallpager = dialog.findViewById(R.id.tv_new_wallpager);
        TextView tv_wallpager_from_gallery = dialog.findViewById(R.id.tv_wallpager_from_gallery);
        tv_wallpager_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 11111);
                dialog.dismiss();
            }
        });
        tv_new_wallpager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SetWallpagerLockscreenActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    private void setDatetimeClicked() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_time);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        RadioIOSCustom rdo_12h = dialog.findViewById(R.id.rdo_12h);
        RadioIOSCustom rdo_24h = dialog.findViewById(R.id.rdo_24h);
        // Any stored value other than "12h" (ignoring case) preselects the 24h option, and a
        // missing value counts as 12h.
        String timeformat = sharedPreferences.getString("timeformat", "12h");
        if (timeformat.equalsIgnoreCase("12h")) {
            rdo_12h.setChecked(true);
        } else {
            rdo_24h.setChecked(true);
        }

        // Listeners are attached only after the preselection above, so that setChecked does not
        // save a value or cancel the dialog as soon as it opens.
        rdo_12h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("12h", "timeformat", sharedPreferences);
                }
                // The dialog closes on any check change, checked or unchecked; only a checked
                // event saves.
                dialog.cancel();
            }
        });

        rdo_24h.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("24h", "timeformat", sharedPreferences);
                }
                dialog.cancel();
            }
        });
    }

    private void setTextSlideDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_text_slide);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        final EditText edt_inputtext = dialog.findViewById(R.id.edt_inputtext);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_Done = dialog.findViewById(R.id.tv_Done);
        // The default slide text is used when nothing has been stored yet.
        String textSlide = sharedPreferences.getString("name_slide", "> Slide to unlock");
        if (textSlide.equalsIgnoreCase("> Slide to unlock")) {
            edt_inputtext.setText("> Slide to unlock");
        } else {
            edt_inputtext.setText(textSlide);
        }
        tv_Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before saving, so "  Hi  " is stored as "Hi". Blank input is
                // stored as an empty string.
                String textSlide = edt_inputtext.getText().toString().trim();
                otherMethods.saveStringPre(textSlide, "name_slide", sharedPreferences);
                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void setSound() {
        // Turning sound on plays the sample once so the user hears it; turning it off only clears
        // the flag.
        boolean enableSound = sharedPreferences.getBoolean("sound", false);
        if (enableSound) {
            otherMethods.savePreBoolean(false, "sound", sharedPreferences);
            swEnableSound.setImageResource(R.drawable.switch_off);
        } else {
            otherMethods.savePreBoolean(true, "sound", sharedPreferences);
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            swEnableSound.setImageResource(R.drawable.switch_on);
        }
    }

    private void setVibration() {
        // Turning vibration on runs one sample vibration; turning it off only clears the flag.
        boolean enableVibra = sharedPreferences.getBoolean("set_vibration", false);
        if (enableVibra) {
            otherMethods.savePreBoolean(false, "set_vibration", sharedPreferences);
            swEnableVibration.setImageResource(R.drawable.switch_off);
        } else {
            otherMethods.savePreBoolean(true, "set_vibration", sharedPreferences);
            otherMethods.runVibrate(this);
            swEnableVibration.setImageResource(R.drawable.switch_on);
        }
    }

    private void setTimeLock() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_set_time);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        RadioIOSCustom rdo_0s = dialog.findViewById(R.id.rdo_0s);
        RadioIOSCustom rdo_5s = dialog.findViewById(R.id.rdo_5s);
        RadioIOSCustom rdo_10s = dialog.findViewById(R.id.rdo_10s);
        RadioIOSCustom rdo_15s = dialog.findViewById(R.id.rdo_15s);
        RadioIOSCustom rdo_20s = dialog.findViewById(R.id.rdo_20s);
        RadioIOSCustom rdo_25s = dialog.findViewById(R.id.rdo_25s);
        RadioIOSCustom rdo_30s = dialog.findViewById(R.id.rdo_30s);
        RadioIOSCustom rdo_1m = dialog.findViewById(R.id.rdo_1m);
        RadioIOSCustom rdo_10m = dialog.findViewById(R.id.rdo_10m);
        RadioIOSCustom rdo_15m = dialog.findViewById(R.id.rdo_15m);
        RadioIOSCustom rdo_30m = dialog.findViewById(R.id.rdo_30m);

        // Values are stored as seconds in strings. A stored value outside the eleven listed leaves
        // no option preselected.
        String timeLock = sharedPreferences.getString("set_time_lock", "0");
        if (timeLock.equalsIgnoreCase("0")) {
            rdo_0s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("5")) {
            rdo_5s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("10")) {
            rdo_10s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("15")) {
            rdo_15s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("20")) {
            rdo_20s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("25")) {
            rdo_25s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("30")) {
            rdo_30s.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("60")) {
            rdo_1m.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("600")) {
            rdo_10m.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("900")) {
            rdo_15m.setChecked(true);
        } else if (timeLock.equalsIgnoreCase("1800")) {
            rdo_30m.setChecked(true);
        }

        // As in the date dialog, listeners are attached after the preselection. Each one writes
        // its seconds value together with the label onResume would derive from it, for example
        // "600" with "10m", and closes the dialog on any change.
        rdo_0s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("0", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("0s");
                }
                dialog.cancel();
            }
        });

        rdo_5s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("5", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("5s");
                }
                dialog.cancel();
            }
        });

        rdo_10s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("10", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("10s");
                }
                dialog.cancel();
            }
        });

        rdo_15s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("15", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("15s");
                }
                dialog.cancel();
            }
        });

        rdo_20s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("20", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("20s");
                }
                dialog.cancel();
            }
        });

        rdo_25s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("25", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("25s");
                }
                dialog.cancel();
            }
        });

        rdo_30s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("30", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("30s");
                }
                dialog.cancel();
            }
        });

        rdo_1m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("60", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("1m");
                }
                dialog.cancel();
            }
        });

        rdo_10m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("600", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("10m");
                }
                dialog.cancel();
            }
        });

        rdo_15m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("900", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("15m");
                }
                dialog.cancel();
            }
        });

        rdo_30m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherMethods.saveStringPre("1800", "set_time_lock", sharedPreferences);
                    tv_timeLock.setText("30m");
                }
                dialog.cancel();
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. With a passcode on, Yes sends the
     * user to CheckPasscodeActivity flagged enable_lock instead of stopping anything here. Without
     * a passcode, it clears START_APP, turns the switch off, and stops both services.
     */
    private void dialogConfirm(String mess) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.app_name)).setMessage(mess).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (sharedPreferences.getBoolean("enable_pass", false)) {
                    Intent intent = new Intent(MainActivity.this, CheckPasscodeActivity.class);
                    intent.putExtra("enable_lock", true);
                    startActivity(intent);
                } else {
                    AppPref.getPref(getBaseContext()).putBoolean("START_APP", false);
                    swEnableLock.setImageResource(R.drawable.switch_off);
                    // When the service has a live instance, it is stopped through that instance
                    // and onFinish is called on it. Otherwise a plain stopService from the
                    // activity is used. The night service is stopped in both branches.
                    if (LockScreenService.getInstance() != null) {
                        Intent stopLockscreenIntent = new Intent(MainActivity.this, LockScreenService.class);
                        LockScreenService.getInstance().stopService(stopLockscreenIntent);
                        LockScreenService.getInstance().onFinish();
                        Intent intentNightShift = new Intent(MainActivity.this, ServiceNightService.class);
                        stopService(intentNightShift);
                    } else {
                        Intent startLockscreenIntent = new Intent(MainActivity.this, LockScreenService.class);
                        stopService(startLockscreenIntent);
                        Intent intentNightShift = new Intent(MainActivity.this, ServiceNightService.class);
                        stopService(intentNightShift);
                    }
                }
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After returning from the overlay settings, the grant is checked again 300 ms later. If
        // it is granted, checkOverlay moves on to the listener prompt.
        if (requestCode == 2) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(MainActivity.this)) {
                        checkOverlay();
                    }
                }
            }, 300);
        }

        // A picked gallery image is turned into a file path. The path is stored as path_wallpaper,
        // id_wallpaper is reset to "0", and the path is passed to onRunning.
        if (requestCode == 11111 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String strImageUri = otherMethods.getImagePathFromUri(this, selectedImage);
            otherMethods.saveStringPre(strImageUri, "path_wallpaper", sharedPreferences);
            otherMethods.saveStringPre("0", "id_wallpaper", sharedPreferences);
            otherMethods.onRunning(this, strImageUri);

        }else if(requestCode == 13 && data != null){
            if(sharedPreferences.getBoolean("enable_fingerprint", false)){
                swChangeTypePass.setImageResource(R.drawable.switch_off);
                Toast.makeText(this, R.string.disable_fingerprint, Toast.LENGTH_SHORT).show();
                otherMethods.savePreBoolean(false,"enable_fingerprint", sharedPreferences);
            }else {
                swChangeTypePass.setImageResource(R.drawable.switch_on);
                Toast.makeText(this, R.string.enable_fingerprint,Toast.LENGTH_SHORT).show();
                otherMethods.savePreBoolean(true,"enable_fingerprint", sharedPreferences);
            }
        }
    }

    public void previewClicked() {
        // With the fingerprint flag on and a finger enrolled, a new key is made and fingerprint auth
        // starts before the preview is shown. With no finger enrolled (all removed in the system
        // settings) the keystore refuses the key, so the auth step is skipped; so it is if
        // cipherInit returns false. The preview below still runs.
        if(sharedPreferences.getBoolean("enable_fingerprint", false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && fingerprintManager.hasEnrolledFingerprints()) {
            generateKey();
            if (cipherInit()) {
                // Fetches the fingerprint service again into a local that shadows the field, and
                // hands it, with the cipher wrapped in a CryptoObject, to
                // FingerprintHandler.startAuth.
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                FingerprintManager.CryptoObject cryptoObject = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                }
                FingerprintHandler helper = new FingerprintHandler(this);
                helper.startAuth(fingerprintManager, cryptoObject);
            }
        }
        // A running preview service is reused by making its lock visible; otherwise the service is
        // started.
        if (ShowLockscreenService.getInstance() != null) {
            ShowLockscreenService.getInstance().visibleLock(true);
        } else {
            Intent startLockscreenIntent = new Intent(this, ShowLockscreenService.class);
            startService(startLockscreenIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is torn down; it is not reused after this.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only once isRate() on the field dialog returns true; until then,
        // each press shows that dialog instead.
        if (rateDialog.isRate()) {
            super.onBackPressed();
        } else {
            rateDialog.show();
        }
    }

    /**
     * Creates an AES key under KEY_NAME in the Android keystore for CBC with PKCS7 padding, usable
     * only after user authentication, and generating again under the same alias replaces the
     * previous key. Failing to get the KeyGenerator, or failing to load or generate, is rethrown
     * as a RuntimeException, while a KeyStore.getInstance failure is only logged. Below API 23 the
     * generator is not initialised with a spec.
     */
    protected void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                    "AndroidKeyStore");
        } catch (NoSuchAlgorithmException |
                NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try {
            // The Android keystore must be loaded with a null parameter before any entry can be
            // read or created.
            keyStore.load(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Builds an "AES/CBC/PKCS7Padding" cipher and initialises it for encryption with the key
     * generateKey stored. It returns true only if every step succeeds; any exception, such as a
     * missing key or one the keystore has invalidated, is logged and gives false. Below API 23 it
     * always returns false.
     */
    public boolean cipherInit() {
        boolean isInit = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                // The keystore is reloaded here so the key generated by generateKey is found under
                // KEY_NAME.
                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);

                cipher.init(Cipher.ENCRYPT_MODE, key);
                isInit = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isInit;
    }
}
