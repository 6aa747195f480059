/*
 * Shows a full-screen lock-screen overlay window and keeps its status row and swipe pages up to
 * date while the service runs. onCreate registers receivers for battery, charging, Wi-Fi, airplane
 * mode, Bluetooth and system-dialog (home/recents) broadcasts. It then builds the window through
 * initState, which inflates the layout, adds it to the WindowManager and binds the views the
 * receivers and telephony listeners later change. Swiping the pager to its last page unlocks
 * through visibleLock(false) when no password is set. Call-state changes hide the overlay during
 * calls and bring it back afterwards if the "light_now" preference in "pre_lock" still reads
 * "LOCK". onDestroy undoes the registrations and removes the window.
 */
package com.zalvabex.newos12.services;

import android.app.Service;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvabex.newos12.R;
import com.zalvabex.newos12.adapter.ViewPagerAdapter;
import com.zalvabex.newos12.callback.OnHomePressedListener;
import com.zalvabex.newos12.layout.LockScreenLayout;
import com.zalvabex.newos12.utilitys.FingerprintHandler;
import com.zalvabex.newos12.utilitys.OtherMethods;
import com.zalvabex.newos12.views.BlurView;
import com.zalvabex.newos12.views.ILockMainActivity;
import com.zalvabex.newos12.views.LoadLockScreenStringPathTask;
import com.zalvabex.newos12.views.VerticalViewPager;

import java.util.List;

public class ShowLockscreenService extends Service {
    /**
     * Set to the service itself in onCreate before initState runs, because initState and
     * everything it calls use it for system services and resources.
     */
    private Context mContext;

    private WindowManager.LayoutParams mParams;

    public WindowManager mWindowManager;
    /**
     * Public and static, so it can be reached without the service instance. It is assigned in
     * settingLockView, and its adapter is cleared in onDestroy.
     */
    public static VerticalViewPager vpg_layout_lockscreen_bettery;

    private OnHomePressedListener mListener;
    private LayoutInflater mInflater;
    private ViewPagerAdapter LockScreenAdapter;
    private RelativeLayout infor_statusbar;
    public ImageView img_backgroundLockScreen;
    private BlurView blurring_view;
    private Bitmap mBitmap;
    private SharedPreferences sharedPreferences;
    private OtherMethods otherMethods;
    private ImageView img_batter, img_bluetooth, img_plane, img_wifi, img_charging, wave;
    private LinearLayout ln_battery;
    private TextView tv_batter, tv_mobi;
    private MyPhoneStateListener MyListener;
    private MyPhoneStateCallingListener PhoneListener;
    private TelephonyManager Tel;
    /**
     * True from RINGING or OFFHOOK until the next IDLE. While it is true, visibleLock does not
     * write "light_now", so the lock state from before the call survives it.
     */
    private boolean isCalling = false;
    private LockScreenLayout lockScreenLayout;
    /**
     * Null until onCreate has run.
     */
    public static ShowLockscreenService showLockscreenService;
    /**
     * The single overlay root. After it is added to the window it is only shown and hidden through
     * its visibility until onDestroy removes it.
     */
    private View viewLock;

    public static ShowLockscreenService getInstance() {
        return showLockscreenService;
    }


    /**
     * START_NOT_STICKY means the system does not recreate this service on its own after killing
     * it. A new start request is needed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only as a started service.
        return null;
    }


    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra. "homekey" maps to onHomePressed and
     * "recentapps" maps to onHomeLongPressed. Any other reason, a missing reason, or a null
     * mListener does nothing.
     */
    private BroadcastReceiver homeKeyClicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null)
                    if (mListener != null) {
                        if (reason.equals("homekey")) {
                            mListener.onHomePressed();
                        } else if (reason.equals("recentapps")) {
                            mListener.onHomeLongPressed();
                        }
                    }
            }
        }
    };
    /**
     * INVISIBLE rather than GONE in the off receiver keeps the icon's space in the status row, so
     * the neighbouring icons do not shift when charging starts or stops.
     */
    private BroadcastReceiver ChargingOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            img_charging.setVisibility(View.VISIBLE);
        }
    };
    private BroadcastReceiver ChargingOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            img_charging.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Runs on every connectivity or Wi-Fi state change. When Wi-Fi is enabled the icon is shown,
     * and only the scan entry whose BSSID matches the current connection sets its image. If no
     * entry matches, the icon stays visible with its previous image.
     */
    private BroadcastReceiver StrengthWifi = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

                img_wifi.setVisibility(View.VISIBLE);

                List<ScanResult> results = wifi.getScanResults();
                for (ScanResult result : results) {

                    if (result.BSSID.equals(wifi.getConnectionInfo().getBSSID())) {
                        int level = WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), result.level);
                        try {
                            // Integer arithmetic: a level equal to result.level gives 100 and
                            // wifi_black_3, half of it gives 50 and wifi_black_1. A result.level
                            // of 0 throws ArithmeticException, which the catch only logs.
                            int signal_strength = (level * 100) / result.level;
                            // Thresholds are tested from the top down. A value below 25 matches no
                            // branch and leaves the current image unchanged.
                            if (signal_strength >= 100) {
                                // wifi icon signal_strength_3
                                img_wifi.setImageResource(R.drawable.wifi_black_3);
                            } else if (signal_strength >= 75) {
                                // wifi icon signal_strength_2
                                img_wifi.setImageResource(R.drawable.wifi_black_2);
                            } else if (signal_strength >= 50) {
                                // wifi icon signal_strength_1
                                img_wifi.setImageResource(R.drawable.wifi_black_1);
                            } else if (signal_strength >= 25) {
                                img_wifi.setImageResource(R.drawable.wifi_black_1);
                            }
                        } catch (ArithmeticException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                // no wifi on
                img_wifi.setVisibility(View.GONE);
            }

        }
    };
    /**
     * Reads the global setting rather than an intent extra, so the icons follow the stored
     * setting. In airplane mode the plane icon takes the place of the carrier text.
     */
    private BroadcastReceiver ActionAirPlane = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean airplane = (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
            if (airplane == false) {
                img_plane.setVisibility(View.GONE);
                tv_mobi.setVisibility(View.VISIBLE);

            } else {
                img_plane.setVisibility(View.VISIBLE);
                tv_mobi.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Only the final STATE_OFF and STATE_ON change the icon. Transitional states and the ERROR
     * default fall through the switch, so the icon flips only once a transition completes.
     */
    private final BroadcastReceiver mReceiverBlutooth = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth OFF
                        img_bluetooth.setVisibility(View.GONE);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Bluetooth ON
                        img_bluetooth.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    };

    /**
     * ACTION_BATTERY_CHANGED is sticky, so this runs once right after registration with the
     * current level and again on each change. Its onReceive is posted to the main thread, so it
     * runs after onCreate has bound the views. For example, 47 shows "47%" and pin_50. A level
     * outside 0..100 changes only the text.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            tv_batter.setText(String.valueOf(level).concat("%"));

            if (level >= 0 && level < 5) {
                img_batter.setImageResource(R.drawable.pin_5);
            } else if (level >= 5 && level < 10) {
                img_batter.setImageResource(R.drawable.pin_10);
            } else if (level >= 10 && level < 20) {
                img_batter.setImageResource(R.drawable.pin_20);
            } else if (level >= 20 && level < 30) {
                img_batter.setImageResource(R.drawable.pin_30);
            } else if (level >= 30 && level < 40) {
                img_batter.setImageResource(R.drawable.pin_40);
            } else if (level >= 40 && level < 50) {
                img_batter.setImageResource(R.drawable.pin_50);
            } else if (level >= 50 && level < 60) {
                img_batter.setImageResource(R.drawable.pin_60);
            } else if (level >= 60 && level < 70) {
                img_batter.setImageResource(R.drawable.pin_70);
            } else if (level >= 70 && level < 80) {
                img_batter.setImageResource(R.drawable.pin_80);
            } else if (level >= 80 && level < 90) {
                img_batter.setImageResource(R.drawable.pin_90);
            } else if (level >= 90 && level < 100) {
                img_batter.setImageResource(R.drawable.pin_90);
            } else if (level == 100) {
                img_batter.setImageResource(R.drawable.battery_fill);
            }

        }
    };

    /**
     * Order matters here: preferences and mContext are set before initState, and initState binds
     * the views before setNameMobi and the plug check touch tv_mobi and img_charging.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(ChargingOnReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerReceiver(ChargingOffReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // The copy constructor carries both actions over, so this receiver fires for connectivity
        // changes and for Wi-Fi state changes.
        registerReceiver(StrengthWifi, new IntentFilter(intentFilter));

        registerReceiver(ActionAirPlane, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

        registerReceiver(mReceiverBlutooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        registerReceiver(homeKeyClicked, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // "pre_lock" holds the wallpaper choice, the unlock options and the lock state read and
        // written throughout this class.
        sharedPreferences = getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        otherMethods = new OtherMethods();
        mContext = ShowLockscreenService.this;
        showLockscreenService = this;
        initState();
        // The first lock is shown here rather than through visibleLock(true), so it records the
        // same state that visibleLock(true) does.
        otherMethods.saveStringPre("LOCK", "light_now", sharedPreferences);
        otherMethods.saveStringPre("Yes", "viewservice_running", sharedPreferences);

        // Needs tv_mobi, which findID bound during initState.
        setNameMobi();
        // ACTION_POWER_CONNECTED fires only on a change, so a device already plugged in at start
        // gets its charging icon here instead.
        if (otherMethods.isPhonePluggedIn(this)) {
            img_charging.setVisibility(View.VISIBLE);
            img_batter.setImageResource(R.drawable.battery_fill_charging);
        }

        PhoneListener = new MyPhoneStateCallingListener();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Sent IDLE right away when listening starts. Because isCalling is still false, that first
        // callback does not reshow the overlay.
        tm.listen(PhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Both telephony listeners are unsubscribed in onDestroy through Tel.
        getSignalStrengths();

    }


    /**
     * Called once from onCreate. It fills mParams, gets the WindowManager, then inflates and
     * attaches the overlay, in that order, because attachLockScreenView needs all three set.
     */
    private void initState() {
        mParams = new WindowManager.LayoutParams();
        mParams.gravity = Gravity.CENTER;
        mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // FLAG_NOT_TOUCH_MODAL leaves outside touches to the windows behind. The window stays
        // focusable, so that the unlock page's text field takes typed input. FLAG_KEEP_SCREEN_ON
        // holds the display on while the overlay is attached.
        mParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mParams.format = PixelFormat.TRANSPARENT;

        // From Android O, windows drawn over other apps must use TYPE_APPLICATION_OVERLAY. Older
        // releases use TYPE_SYSTEM_ERROR. Both need the draw-over-other-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop, hence the guard.
            mParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        initView();
        attachLockScreenView();
    }

    /**
     * The null checks let visibleLock call this again without inflating a second copy. Inflating
     * with a null parent means the window gets its size from mParams rather than from the layout
     * root.
     */
    private void initView() {
        if (mInflater == null) {
            mInflater = (LayoutInflater) getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        if (viewLock == null) {
            viewLock = mInflater.inflate(R.layout.layout_lockscreen_service, null);
        }

    }

    /**
     * Does nothing if any of the three is null. The view is added first, then settingLockView
     * creates the pager, then findID binds the status views and starts the wallpaper load.
     */
    private void attachLockScreenView() {
        if (mWindowManager != null && viewLock != null && mParams != null) {
            // Setting the system UI flags before addView means the window is immersive from its
            // first frame.
            hideNavigationBar();
            mWindowManager.addView(viewLock, mParams);
            viewLock.setFocusableInTouchMode(true);
            settingLockView();
            findID();
        }
    }

    /**
     * Any exception, for example from a null viewLock, is only logged. The immersive flags have to
     * be set again each time the overlay is shown.
     */
    public void hideNavigationBar() {

        try {
            viewLock.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view the receivers and listeners update, wires the blur to the background image,
     * and loads the wallpaper.
     */
    private void findID() {

        tv_mobi = viewLock.findViewById(R.id.tv_mobi);
        tv_batter = viewLock.findViewById(R.id.tv_batter);
        img_wifi = viewLock.findViewById(R.id.img_wifi);
        img_plane = viewLock.findViewById(R.id.img_plane);
        img_bluetooth = viewLock.findViewById(R.id.img_bluetooth);
        img_charging = viewLock.findViewById(R.id.img_charging);
        img_batter = viewLock.findViewById(R.id.img_batter);
        ln_battery = viewLock.findViewById(R.id.ln_battery);
        wave = viewLock.findViewById(R.id.wave);
        infor_statusbar = viewLock.findViewById(R.id.infor_statusbar);
        img_backgroundLockScreen = viewLock.findViewById(R.id.img_backgroundLockScreen);
        blurring_view = viewLock.findViewById(R.id.blurring_view);
        // The blur needs its source image before the wallpaper arrives. setupBackGroundLockScreen
        // points it at the image again after each load path.
        blurring_view.setBlurredView(img_backgroundLockScreen);
        blurring_view.setBlurRadius(15);
        blurring_view.invalidate();
        setupBackGroundLockScreen();

        // The status row is 25dp tall, rounded up to whole pixels. At density 2.0 that is 50 px;
        // at 2.625 it is ceil(65.625) = 66 px.
        int pixel = (int) Math.ceil(25 * mContext.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams pr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixel);
        infor_statusbar.setLayoutParams(pr);
    }

    /**
     * Shows or hides the overlay with the same animations as visibleLock, but without touching the
     * preferences, the pager page or fingerprint authentication.
     */
    public void visibleLockNormal(boolean visible) {

        if (visible) {
            if (viewLock != null) {
                viewLock.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown)
                        .duration(500)
                        .playOn(viewLock);

            }
            hideNavigationBar();
        } else {
            YoYo.with(Techniques.SlideOutUp)
                    .duration(500)
                    .playOn(viewLock);
            // The 500 ms delay matches the slide-out duration, so the view is set GONE only after
            // the animation ends. Setting it earlier would cut the animation off.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewLock.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    @Override
    public void onDestroy() {
        // What onCreate() registered, and the pages' own receivers and services (closeLayout()),
        // go with the service.
        unregisterReceiver(mBatInfoReceiver);
        unregisterReceiver(ChargingOnReceiver);
        unregisterReceiver(ChargingOffReceiver);
        unregisterReceiver(StrengthWifi);
        unregisterReceiver(ActionAirPlane);
        unregisterReceiver(mReceiverBlutooth);
        unregisterReceiver(homeKeyClicked);
        // Both listeners were registered through TelephonyManager. LISTEN_NONE stops their
        // callbacks, which would otherwise keep touching views after removal.
        Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
        Tel.listen(PhoneListener, PhoneStateListener.LISTEN_NONE);
        vpg_layout_lockscreen_bettery.setAdapter(null);
        // Removes the overlay added in attachLockScreenView; before this it had only ever been
        // hidden.
        mWindowManager.removeView(viewLock);
        super.onDestroy();
    }

    /**
     * Called from findID, so it runs each time the overlay is attached.
     */
    public void setupBackGroundLockScreen() {

        // "0" marks an unset preference. The order is an asset wallpaper id, then a file path,
        // then the system wallpaper, with ahi1 used if that throws or there is none.
        if (!sharedPreferences.getString("id_wallpaper", "0").equalsIgnoreCase("0")) {
            String id_wallpaper = sharedPreferences.getString("id_wallpaper", "0");
            // The asset branch sets the bitmap synchronously so something shows at once. Glide
            // then loads the same asset into the view asynchronously.
            img_backgroundLockScreen.setImageBitmap(otherMethods.getBitmapFromAsset(this, id_wallpaper));
            blurring_view.setBlurredView(img_backgroundLockScreen);
            Glide.with(mContext).load("file:///android_asset/" + id_wallpaper).into(img_backgroundLockScreen);
        } else {
            String path = sharedPreferences.getString("path_wallpaper", "0");
            Drawable d;
            if (path.equalsIgnoreCase("0")) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                try {
                    // Some devices throw here instead of returning a drawable, so both the
                    // exception and a null result fall back to ahi1.
                    d = wallpaperManager.getDrawable();
                } catch (NullPointerException e) {
                    d = ContextCompat.getDrawable(mContext, R.drawable.ahi1);
                    e.printStackTrace();
                }
                if (d == null) {
                    d = ContextCompat.getDrawable(mContext, R.drawable.ahi1);
                }
                Bitmap wallpaperBitmap = otherMethods.drawableToBitmap(d);
                // Shrinks the wallpaper to 80% per side before display. For example, 1080x1920
                // becomes 864x1536. FIT_XY then stretches it back over the view.
                Bitmap resized = Bitmap.createScaledBitmap(wallpaperBitmap, (int) (wallpaperBitmap.getWidth() * 0.8), (int) (wallpaperBitmap.getHeight() * 0.8), true);
                img_backgroundLockScreen.setScaleType(ImageView.ScaleType.FIT_XY);
                img_backgroundLockScreen.setImageBitmap(resized);
                blurring_view.setBlurredView(img_backgroundLockScreen);
            } else {
                // The task result becomes the view's background, while Glide loads the same path
                // into the image itself. Each path re-points the blur at the image view.
                new LoadLockScreenStringPathTask(mContext, new LoadLockScreenStringPathTask.CommunicatorLoadPhoto() {
                    @Override
                    public void onPostExecute(Bitmap b) {
                        mBitmap = b;
                        Drawable drawable = new BitmapDrawable(mContext.getResources(), mBitmap);
                        img_backgroundLockScreen.setBackground(drawable);
                        blurring_view.setBlurredView(img_backgroundLockScreen);
                    }
                }).execute(path);

                Glide.with(mContext).load(path).into(img_backgroundLockScreen);
            }
        }

    }

    /**
     * getGsmSignalStrength reports ASU. 0 hides the bars, 1–5 gives wave_1, 6–10 wave_2, 11–15
     * wave_3, and anything above 15 wave_4. For example, 8 shows wave_2. Without a SIM the bars
     * are hidden regardless of the value.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            final TelephonyManager m = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            if (m.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {

                if (signalStrength.getGsmSignalStrength() == 0) {
                    wave.setVisibility(View.GONE);
                } else {
                    wave.setVisibility(View.VISIBLE);
                    if (signalStrength.getGsmSignalStrength() > 0 && signalStrength.getGsmSignalStrength() <= 5) {
                        wave.setImageResource(R.drawable.wave_1);
                    } else if (signalStrength.getGsmSignalStrength() > 5 && signalStrength.getGsmSignalStrength() <= 10) {
                        wave.setImageResource(R.drawable.wave_2);
                    } else if (signalStrength.getGsmSignalStrength() > 10 && signalStrength.getGsmSignalStrength() <= 15) {
                        wave.setImageResource(R.drawable.wave_3);

                    } else {
                        wave.setImageResource(R.drawable.wave_4);
                    }
                }
            } else {
                wave.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Keeps both the listener and the manager in fields, because onDestroy needs them to
     * unsubscribe.
     */
    private void getSignalStrengths() {
        MyListener = new MyPhoneStateListener();
        Tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

    }

    /**
     * The stored name defaults to the current carrier name. An empty stored name with a known
     * carrier shows the carrier. No carrier shows no_sim whatever is stored. Otherwise the stored
     * name is shown, so a user-set name wins when a SIM is present.
     */
    private void setNameMobi() {
        String nameMobile = sharedPreferences.getString("name_mobiphone", otherMethods.getGSMMobile(ShowLockscreenService.this));
        if (nameMobile.equalsIgnoreCase("") && !otherMethods.getGSMMobile(ShowLockscreenService.this).equalsIgnoreCase("")) {
            tv_mobi.setText(otherMethods.getGSMMobile(ShowLockscreenService.this));
        } else if (otherMethods.getGSMMobile(ShowLockscreenService.this).equalsIgnoreCase("")) {
            tv_mobi.setText(getResources().getString(R.string.no_sim));
        } else {
            tv_mobi.setText(nameMobile);
        }

    }

    /**
     * The pager opens on page 1, so page 0 and page 2 can be swiped to on either side. Every
     * scroll frame is passed to scrollViewpager, which drives the blur and the unlock.
     */
    private void settingLockView() {
        vpg_layout_lockscreen_bettery = viewLock.findViewById(R.id.vpg_layout_lockscreen_bettery);
        LockScreenAdapter = new ViewPagerAdapter(ShowLockscreenService.this);
        vpg_layout_lockscreen_bettery.setAdapter(LockScreenAdapter);
        vpg_layout_lockscreen_bettery.setCurrentItem(1);

        vpg_layout_lockscreen_bettery.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The offset is used directly as an alpha, so it is held in 0..1.
                if (positionOffset < 0.0f) {
                    positionOffset = 0.0f;
                }
                if (positionOffset > 1.0f) {
                    positionOffset = 1.0f;
                }

                scrollViewpager(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        vpg_layout_lockscreen_bettery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    /**
     * position is the page on the left of the visible area and positionOffset is how far it has
     * moved toward the next page. From page 0 the blur fades out as page 1 comes in (alpha 1 -
     * offset). From page 1 it fades in toward page 2 (alpha = offset). Halfway from 1 to 2 the
     * alpha is 0.5. Position 0 uses a more opaque overlay than position 1.
     */
    private void scrollViewpager(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0) {

            blurring_view.setAlpha(1.0f - positionOffset);
            blurring_view.setOverlayColor(Color.parseColor("#7b000000"));
            blurring_view.setBlurRadius(15);
            blurring_view.invalidate();
        } else if (position == 1) {

            blurring_view.setAlpha(positionOffset);
            blurring_view.setOverlayColor(Color.parseColor("#30000000"));
            blurring_view.setBlurRadius(15);
            blurring_view.invalidate();

        }


        // A zero offset and zero pixels mean the pager has settled on that page. Settling on page
        // 0 needs nothing beyond the alpha set above.
        if (position == 0 && positionOffset == 0 && positionOffsetPixels == 0) {

        } else if (position == 1 && positionOffset == 0 && positionOffsetPixels == 0) {
            blurring_view.setOverlayColor(Color.parseColor("#30000000"));
            blurring_view.setBlurRadius(15);
            blurring_view.invalidate();
        } else if (position == 2 && positionOffset == 0 && positionOffsetPixels == 0) {
            // Swiped fully to the unlock page
            if (sharedPreferences.getBoolean("enable_pass", false) == false) {
                if (sharedPreferences.getBoolean("sound", false) == true) {
                    // create returns null when the player cannot be set up. The completion
                    // listener releases each player once its sound has played.
                    MediaPlayer player = MediaPlayer.create(mContext, R.raw.sound);
                    if (player != null) {
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        player.start();
                    }
                }
                if (sharedPreferences.getBoolean("set_vibration", false) == true) {
                    otherMethods.runVibrate(mContext);
                }

                // Lets an open lock activity finish before the overlay is hidden.
                if (ILockMainActivity.getInstance() != null) {
                    ILockMainActivity.getInstance().onFinish();
                }

                visibleLock(false);
            }
        }
    }

    /**
     * Showing records "LOCK" and "Yes". It reuses the view when both it and the pager exist and
     * resets to page 1; otherwise it rebuilds through initView and attachLockScreenView. Hiding
     * records "UNLOCK" and "No", slides the view out, and after 500 ms sets it GONE, resets it to
     * page 1 and clears the blur, so the next show starts clean.
     */
    public void visibleLock(boolean visible) {

        if (visible) {
            // During a call "light_now" is left alone. Locked, then ringing: the hide skips
            // writing "UNLOCK", "LOCK" stays, and the IDLE that follows reshows the overlay.
            if (isCalling == false) {
                otherMethods.saveStringPre("LOCK", "light_now", sharedPreferences);
            }

            otherMethods.saveStringPre("Yes", "viewservice_running", sharedPreferences);
            if (viewLock != null && vpg_layout_lockscreen_bettery != null) {
                viewLock.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInDown)
                        .duration(500)
                        .playOn(viewLock);
                vpg_layout_lockscreen_bettery.setCurrentItem(1);
                LockScreenLayout.getInstance().setTextSlide();
            } else {
                initView();
                attachLockScreenView();
            }

            hideNavigationBar();

            // The "access" preference decides whether the notification grid on the lock page is
            // visible.
            if (sharedPreferences.getBoolean("access", false) == true) {
                LockScreenLayout.gridViewNotification.setVisibility(View.VISIBLE);
            } else {
                LockScreenLayout.gridViewNotification.setVisibility(View.INVISIBLE);
            }


            lockScreenLayout = LockScreenLayout.getInstance();
            lockScreenLayout.configNotification();
        } else {
            if (isCalling == false) {
                otherMethods.saveStringPre("UNLOCK", "light_now", sharedPreferences);
            }
            otherMethods.saveStringPre("No", "viewservice_running", sharedPreferences);

            YoYo.with(Techniques.SlideOutUp)
                    .duration(500)
                    .playOn(viewLock);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewLock.setVisibility(View.GONE);
                    vpg_layout_lockscreen_bettery.setCurrentItem(1);
                    blurring_view.setAlpha(0.0f);
                }
            }, 500);

            // Cancel any pending fingerprint authentication
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintHandler helper = new FingerprintHandler(mContext);
                helper.cancelAuth();
            }
        }

    }

    /**
     * Hides the overlay while a call rings or is active, and reshows it when the call ends if the
     * device was locked.
     */
    private class MyPhoneStateCallingListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //Device call state: No activity.
                    boolean wasCalling = isCalling;
                    isCalling = false;
                    // Bring the lock screen back if the device was locked when the call started
                    if (wasCalling && "LOCK".equals(sharedPreferences.getString("light_now", ""))) {
                        visibleLock(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //Device call state: Off-hook. At least one call exists that is dialing, active, or on hold, and no calls are ringing or waiting.
                    isCalling = true;
                    // OFFHOOK and RINGING are handled the same way. isCalling is set before the
                    // hide, so the hide leaves "light_now" unchanged.
                    visibleLock(false);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Device call state: Ringing. A new call arrived and is ringing or waiting. In the latter case, another call is already active.
                    isCalling = true;
                    visibleLock(false);
                    break;
                default:
                    break;
            }
        }
    }
}
