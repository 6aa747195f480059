/*
 * Builds a control panel view that shows the state of device settings and either changes them or
 * hands off to a helper activity, and also acts as a front end for a music player.
 * getLayoutFromXml stores the context and parent in static fields and inflates the layout.
 * Inflation runs onFinishInflate, which wires the listeners and binds and starts MusicService.
 * openLayout attaches the view to the stored parent, copies current system state into the controls
 * and loads songs in the background; closeLayout detaches it and unbinds, and destroy stops the
 * service. Playback goes through the static musicSrv, which the layout also offers to
 * MusicController by implementing MediaPlayerControl.
 */
package com.zalvabex.newos12.layout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvabex.newos12.R;
import com.zalvabex.newos12.musics.AdapterAddSong;
import com.zalvabex.newos12.musics.AsyncTackReadMusic;
import com.zalvabex.newos12.musics.GetMusicComplete;
import com.zalvabex.newos12.musics.MusicController;
import com.zalvabex.newos12.musics.MusicService;
import com.zalvabex.newos12.musics.RowListSong;
import com.zalvabex.newos12.services.ServiceNightService;
import com.zalvabex.newos12.services.ShowLockscreenService;
import com.zalvabex.newos12.utilitys.OtherMethods;
import com.zalvabex.newos12.views.BlurView;
import com.zalvabex.newos12.views.ControllOrStartSystemActivity;
import com.zalvabex.newos12.views.MyViewBG;

import java.io.IOException;
import java.util.ArrayList;

/*-----------------------------------------------------------------------------
 * Class		: ControlScreenLayout
 * Purpose 		: Show view control
 * Extends		: RelativeLayout implement OnClickListener,OnCheckedChangeListener,MediaPlayerControl
 *-----------------------------------------------------------------------------*/
public class ControlScreenLayout extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MediaController.MediaPlayerControl {
    /**
     * Media controller built by setController; it is built again when next or previous is pressed
     * after a pause.
     */
    private MusicController controller;
    /**
     * Most recent instance inflated by getLayoutFromXml and returned by getInstance. These static
     * fields are shared by all instances, so each new inflation replaces them.
     */
    public static ControlScreenLayout mLayoutControl;
    public static Context mContext;
    /**
     * Parent that openLayout adds this view to and closeLayout removes it from.
     */
    public static ViewGroup mViewGroup;
    public ImageView imgSlideUp;
    public ImageView imgMore, imgStartPause;
    /**
     * Held after getCamera or startFlashLight opens it, until the torch is turned off, which
     * releases it and sets it back to null.
     */
    public Camera camera;
    public BlurView blurring_view_slideUp;
    private ImageView cbPlane;
    private CheckBox cbSlient;
    private CheckBox cbWifi, cbBluetooth;
    private RelativeLayout rltSongs, rltMusic;
    private LinearLayout lnlControl;
    private TextView tvNameSong,tvNameArtist;
    private ImageView imgBackSong;
    private ImageView imgNextSong;
    private ListView lv_add_song;
    private AdapterAddSong adapterAddSong;
    private ImageView img3G;
    private LinearLayout lnlOrientation;
    private LinearLayout lnlNightMode;
    private LinearLayout lnlCamera;
    private LinearLayout lnlCaculator;
    private LinearLayout lnlClock;
    private LinearLayout lnlFlash;
    private LinearLayout autoBrightness;
    private LayoutInflater inflater;
    private MyViewBG imgSound;
    private MyViewBG imgLight;
    private ImageView imgOrientation;
    private ImageView imgFlash;

    /*controll
     * */
    private TelephonyManager Tel;
    private SharedPreferences sharedPreferences;
    /**
     * hasFlash caches the flash feature check, isCameraEnable records the outcome of the last open
     * attempt in getCamera, and isFlashOn records what this view last asked the torch to do.
     */
    private boolean hasFlash;
    private boolean isCameraEnable;
    private boolean isFlashOn;
    private Camera.Parameters params;
    private ImageView imgNightMode;
    private OtherMethods otherMethods;
    /**
     * playbackPaused is set by pause and cleared by playNext or playPrev, which rebuild the
     * controller when they find it set.
     */
    private boolean paused = false, playbackPaused = false;
    /**
     * True from onServiceConnected until onServiceDisconnected; while it is false, the
     * MediaPlayerControl queries report not playing and zero.
     */
    private boolean musicBound = false;
    /**
     * Index of the last song tapped in the list, passed to the service and used to read the title
     * and artist from arrSongChoose.
     */
    private int poSong = 0;
    /**
     * Songs shown in the list; openLayout replaces it with a new list each time, and the
     * background read fills it.
     */
    private ArrayList<RowListSong> arrSongChoose;
    /*Player
     * */
    public static MusicService musicSrv;

    /**
     * The same intent is used for bind, start and destroy's stopService, so all three address
     * MusicService.
     */
    private Intent playIntent;
    //binding
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service returns its binder; the service reference comes from it and receives the
            // current song list.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            musicSrv = binder.getService();
            //pass list
            musicSrv.setList(arrSongChoose);
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    public ControlScreenLayout(Context context) {
        super(context);
    }

    public ControlScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. mContext must be set before inflate, because inflation runs
     * onFinishInflate and initView, which use mContext for preferences, system services and
     * binding. The view is inflated without being attached; openLayout adds it later.
     */
    public static ControlScreenLayout getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        mLayoutControl = (ControlScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_control,
                viewGroup, false);
        return mLayoutControl;
    }

    /**
     * Null until getLayoutFromXml has run.
     */
    public static ControlScreenLayout getInstance() {
        return mLayoutControl;
    }

    /**
     * Views are found and wired here because the children exist only once inflation has finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Must follow getLayoutFromXml and must not be called again before closeLayout, because
     * initData adds this view to mViewGroup and a view that already has a parent cannot be added
     * again. Most toggles are only moved to their on state here; their off look comes from the
     * layout.
     */
    public void openLayout() {
        initData();
        requestFocus();
        requestLayout();

        if (sharedPreferences.getBoolean("night_mode", false)) {
            imgNightMode.setImageResource(R.drawable.nigtmode_on);
        }
        if (otherMethods.isAutoOrientaitonEnable(mContext)) {
            imgOrientation.setImageResource(R.drawable.lock_on);
        }
        // Airplane mode is read from Settings.Global, where any nonzero value means on and a
        // missing value reads as 0.
        if (Settings.Global.getInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            cbPlane.setImageResource(R.drawable.airplane_on);
        } else {
            cbPlane.setImageResource(R.drawable.airplane_off);
        }
        setNetWorkState();
        if (otherMethods.isBluetooth()) {
            cbBluetooth.setChecked(true);
        }
        if (otherMethods.isSilentEnable(mContext)) {
            cbSlient.setChecked(true);
        }

        if (sharedPreferences.getBoolean("night_mode", false)) {
            imgNightMode.setImageResource(R.drawable.nigtmode_on);
        }
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The sound slider takes the raw music stream index as its progress, the same unit that
        // touchMove writes back.
        imgSound.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Brightness from 0 to 255 becomes a percentage by integer division: 128 gives 12800/255 =
        // 50, and 255 gives 100.
        imgLight.setProgress(otherMethods.getLight(mContext) * 100 / 255);

        // The adapter is created only in the callback, so adapterAddSong stays null until the read
        // finishes.
        arrSongChoose = new ArrayList<RowListSong>();
        GetMusicComplete getMusiccomplete = new GetMusicComplete() {
            @Override
            public void complete(ArrayList<RowListSong> arrSong) {
                arrSongChoose.addAll(arrSong);
                adapterAddSong = new AdapterAddSong(mContext, arrSongChoose, -1);
                lv_add_song.setAdapter(adapterAddSong);
            }
        };
        AsyncTackReadMusic asyncTackReadMusic = new AsyncTackReadMusic(mContext, getMusiccomplete);
        // Runs the read in the background; complete() adds the songs to the list and attaches a
        // new adapter to it.
        asyncTackReadMusic.execute();
    }

    public void closeLayout() {
        // Removing the view from its parent is what allows openLayout to add it again. The page is
        // inflated anew when it comes back, so its binding goes now; the started service plays on.
        mViewGroup.removeView(this);
        this.clearFocus();
        mContext.unbindService(musicConnection);
    }

    private void initData() {
        mViewGroup.addView(this);
    }

    /**
     * Called once per inflation. It reads preferences from the "pre_lock" file, finds the child
     * views and attaches listeners. It also builds the controller, then binds and starts
     * MusicService, so the service exists both while bound and after unbinding.
     */
    private void initView() {
        sharedPreferences = mContext.getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        otherMethods = new OtherMethods();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rltSongs = findViewById(R.id.rltSongs);
        lnlControl = findViewById(R.id.lnlControl);
        tvNameSong = findViewById(R.id.tvNameSong);
        tvNameArtist = findViewById(R.id.tvNameArtist);
        imgBackSong = findViewById(R.id.imgBackSong);
        imgStartPause = findViewById(R.id.imgStartPause);
        imgNextSong = findViewById(R.id.imgNextSong);
        rltMusic = findViewById(R.id.rltMusic);
        imgMore = findViewById(R.id.imgMore);
        img3G = findViewById(R.id.img3G);
        blurring_view_slideUp = findViewById(R.id.blurring_view_slideUp);

        /*slide up*/
        imgSlideUp = findViewById(R.id.imgSlideUp);
        imgNightMode = findViewById(R.id.imgNightMode);
        findViewById(R.id.tvCancelMusic).setOnClickListener(this);
        imgOrientation = findViewById(R.id.imgOrientation);
        imgFlash = findViewById(R.id.imgFlash);
        imgLight = findViewById(R.id.myViewLight);
        imgSound = findViewById(R.id.imgSound);
        imgSound.setBmImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.sound2), BitmapFactory
                .decodeResource(this.getResources(), R.drawable.sound));
        imgLight.setBmImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.light2), BitmapFactory
                .decodeResource(this.getResources(), R.drawable.light));
        lv_add_song = findViewById(R.id.lv_add_song);
        cbPlane = findViewById(R.id.cbPlane);
        cbSlient = findViewById(R.id.cbSlient);
        cbWifi = findViewById(R.id.cbWifi);
        cbBluetooth = findViewById(R.id.cbBluetooth);
        lnlOrientation = findViewById(R.id.lnlOrientation);
        lnlNightMode = findViewById(R.id.lnlNightMode);
        autoBrightness = findViewById(R.id.autoBrightness);
        lnlCamera = findViewById(R.id.lnlCamera);
        lnlCaculator = findViewById(R.id.lnlCaculator);
        lnlClock = findViewById(R.id.lnlClock);
        lnlFlash = findViewById(R.id.lnlFlash);
        /*onclick*/
        cbPlane.setOnClickListener(this);
        img3G.setOnClickListener(this);
        cbSlient.setOnCheckedChangeListener(this);
        cbWifi.setOnCheckedChangeListener(this);
        cbBluetooth.setOnCheckedChangeListener(this);
        lnlOrientation.setOnClickListener(this);
        lnlNightMode.setOnClickListener(this);
        autoBrightness.setOnClickListener(this);
        lnlCamera.setOnClickListener(this);
        lnlCaculator.setOnClickListener(this);
        lnlClock.setOnClickListener(this);
        lnlFlash.setOnClickListener(this);
        /*music*/
        imgBackSong.setOnClickListener(this);
        imgStartPause.setOnClickListener(this);
        imgNextSong.setOnClickListener(this);

        // A long press on the songs tile vibrates and swaps the settings panel for the music panel
        // with a bounce. tvCancelMusic in onClick swaps them back.
        rltSongs.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                otherMethods.runVibrateShort(mContext);
                lnlControl.setVisibility(View.GONE);
                rltMusic.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInUp).duration(800).playOn(rltMusic);
                return true;
            }
        });

        imgLight.setOnTouchViewSeekBar(new MyViewBG.OnTouchViewSeekBar() {

            @Override
            public void touchUp(MyViewBG mMyViewBG) {
                // Lifts the pager lock that touchDown set, once the finger is raised.
                ShowLockscreenService.vpg_layout_lockscreen_bettery.setSwipeable(true);
            }

            @Override
            public void touchMove(MyViewBG mMyViewBG, int precent) {
                // At 4 percent or less nothing is written and the brightness keeps its last value.
                // Above that, percent * 2.55 maps to the 0..255 range: 50 gives 127.5, which the
                // cast truncates to 127.
                if (precent > 4) {
                    otherMethods.setBRIGHTNESS(mContext, (int) (precent * 2.55f));
                }
            }

            @Override
            public void touchDown(MyViewBG mMyViewBG) {
                // Stops the lock screen pager from swiping while a finger is on the slider, so the
                // drag moves the slider instead of the page.
                ShowLockscreenService.vpg_layout_lockscreen_bettery.setSwipeable(false);
            }
        });

        final AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        imgSound.setOnTouchViewSeekBar(new MyViewBG.OnTouchViewSeekBar() {

            @Override
            public void touchUp(MyViewBG mMyViewBG) {
                ShowLockscreenService.vpg_layout_lockscreen_bettery.setSwipeable(true);
            }

            @Override
            public void touchMove(MyViewBG mMyViewBG, int precent) {
                // The slider value is passed unchanged as the stream index. Passing no flags means
                // no system volume UI appears.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, precent, 0);
            }

            @Override
            public void touchDown(MyViewBG mMyViewBG) {
                ShowLockscreenService.vpg_layout_lockscreen_bettery.setSwipeable(false);
            }
        });
        lv_add_song.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped position goes to the service and is used to read arrSongChoose.
                    // Any exception, such as musicSrv still being null before binding, is caught,
                    // which leaves the labels and icon unchanged.
                    poSong = position;
                    musicSrv.setSong(poSong);
                    musicSrv.playSong();
                    tvNameArtist.setText(arrSongChoose.get(poSong).getArtist());
                    tvNameSong.setText(arrSongChoose.get(poSong).getTitle());
                    adapterAddSong.updateSongChoose(position);
                    imgStartPause.setImageResource(R.drawable.pause_music);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setController();
        playIntent = new Intent(mContext, MusicService.class);
        mContext.bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        mContext.startService(playIntent);
    }

    /**
     * The Wi-Fi box follows WifiManager.isWifiEnabled. The antenna icon is on only when an active
     * network is available while Wi-Fi is off; with no active network, or with Wi-Fi on, it is
     * off. The check listener is already attached, so a setChecked that changes the box also
     * reaches onCheckedChanged.
     */
    private void setNetWorkState() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (wifiManager.isWifiEnabled()) {
            cbWifi.setChecked(true);
        } else {
            cbWifi.setChecked(false);
        }
        if (activeNetInfo != null) {
            if (activeNetInfo.isAvailable() && !wifiManager.isWifiEnabled()) {
                cbWifi.setChecked(false);
                img3G.setImageResource(R.drawable.anten_on);
            } else {
                img3G.setImageResource(R.drawable.anten_off);
            }
        } else {
            img3G.setImageResource(R.drawable.anten_off);
        }
    }

    /**
     * Reports the FEATURE_CAMERA_FLASH system feature and caches the answer in hasFlash.
     */
    public Boolean checkFlashship(Context context) {
        hasFlash = context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        return hasFlash;
    }

    /**
     * Opens the camera if getCamera has not. If reading parameters from the held camera fails, it
     * is released and reopened once, and a second failure propagates. Turning the torch on sets
     * torch mode and starts a preview into an off-screen SurfaceTexture, since no view is shown to
     * preview into. Turning it off releases the camera, so the next tap opens it again through
     * getCamera.
     */
    public void startFlashLight(boolean turnOnOff) {
        if (camera == null)
            camera = Camera.open();

        Camera.Parameters p;
        try {
            p = camera.getParameters();
        } catch (Exception e) {
            camera.release();
            camera = null;
            camera = Camera.open();
            p = camera.getParameters();
        }
        if (turnOnOff) {
            Log.i("info", "torch is turn on!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(p);
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ex) {
                // Ignore
            }
            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
            camera.stopPreview();
            // Released with the torch off, so that other apps and the camera tile can open it.
            camera.release();
            camera = null;
        }
    }

    /**
     * Airplane mode is not set here. The tile hands off to ControllOrStartSystemActivity: it calls
     * the activity directly if an instance exists, and otherwise starts it with key_start "plane".
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, and failures are
     * only logged.
     */
    public void goSetting() {
        try {
            if (ControllOrStartSystemActivity.getInstance() != null) {
                ControllOrStartSystemActivity.getInstance().buildPlaneMode();
            } else {
                Intent goActivity = new Intent(mContext, ControllOrStartSystemActivity.class);
                goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goActivity.putExtra("key_start", "plane");
                mContext.startActivity(goActivity);
            }
        } catch (Exception e) {
            Log.e("exception", "" + e);
        }
    }

    protected int getScreenBrightness() {
        // This returns the brightness mode, not the level. A missing setting reads as manual.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * setPrevNextListeners takes the next listener first and the previous one second, which
     * matches playNext and playPrev here. The layout itself serves as the MediaPlayerControl, and
     * the controller anchors to the song list.
     */
    private void setController() {
        controller = new MusicController(mContext);

        controller.setPrevNextListeners(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrev();
            }
        });
        controller.setMediaPlayer(this);
        controller.setAnchorView(findViewById(R.id.lv_add_song));
        controller.setEnabled(true);
    }

    //play next
    private void playNext() {
        // Any exception, including one from a null musicSrv, is caught. When the last action was a
        // pause, the controller is rebuilt and playbackPaused is cleared.
        try {
            musicSrv.playNext();
            if (playbackPaused) {
                setController();
                playbackPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //play previous
    private void playPrev() {
        // Works like playNext, with the service stepping back instead of forward.
        try {
            musicSrv.playPrev();
            if (playbackPaused) {
                setController();
                playbackPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the started service, which can end once closeLayout has also unbound it. Clearing the
     * static reference sends later playback calls into their catch blocks.
     */
    public void destroy() {
        mContext.stopService(playIntent);
        musicSrv = null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The tiles that open another screen all go through
        // ControllOrStartSystemActivity.
        switch (v.getId()) {
            case R.id.tvCancelMusic:
                rltMusic.setVisibility(View.GONE);
                lnlControl.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInDown).duration(800).playOn(lnlControl);
                break;
            case R.id.autoBrightness:
                // Only the two known modes are toggled; any other stored value leaves both the
                // setting and the background unchanged.
                if (getScreenBrightness() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    autoBrightness.setBackgroundResource(R.drawable.bg_black_alpha);
                } else if (getScreenBrightness() == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    autoBrightness.setBackgroundResource(R.drawable.auto_brightness_on);
                }
                break;
            case R.id.cbPlane:
                goSetting();
                break;
            case R.id.img3G:
                go3G();
                break;
            case R.id.imgBackSong:
                playPrev();
                break;
            case R.id.imgNextSong:
                playNext();
                break;
            case R.id.imgStartPause:
                controlStartPause();
                break;
            case R.id.lnlCaculator:
                // Same hand-off as goSetting: a direct call when the activity exists, otherwise a
                // launch carrying key_start "calculator".
                if (ControllOrStartSystemActivity.getInstance() != null) {
                    ControllOrStartSystemActivity.getInstance().buildCalculator();
                } else {
                    Intent goActivity = new Intent(mContext, ControllOrStartSystemActivity.class);
                    goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goActivity.putExtra("key_start", "calculator");
                    mContext.startActivity(goActivity);
                }
                break;
            case R.id.lnlCamera:
                // Same hand-off, with key_start "iphone_camera".
                if (ControllOrStartSystemActivity.getInstance() != null) {
                    ControllOrStartSystemActivity.getInstance().buildCamera();
                } else {
                    Intent goActivity = new Intent(mContext, ControllOrStartSystemActivity.class);
                    goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goActivity.putExtra("key_start", "iphone_camera");
                    mContext.startActivity(goActivity);
                }
                break;
            case R.id.lnlClock:
                // Same hand-off, with key_start "alarm".
                if (ControllOrStartSystemActivity.getInstance() != null) {
                    ControllOrStartSystemActivity.getInstance().buildAlarmclock();
                } else {
                    Intent goActivity = new Intent(mContext, ControllOrStartSystemActivity.class);
                    goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    goActivity.putExtra("key_start", "alarm");
                    mContext.startActivity(goActivity);
                }
                break;
            case R.id.lnlFlash:
                // getCamera opens the camera only when none is held, so isCameraEnable reflects
                // the last open attempt. isFlashOn is this view's own record and is not read from
                // the hardware. The icon update is posted to the current thread's handler, so it
                // runs after startFlashLight below has returned.
                getCamera();
                if (isCameraEnable) {
                    if (checkFlashship(mContext)) {
                        if (isFlashOn == true) {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgFlash.setImageResource(R.drawable.flashlight_off);
                                        }
                                    }).run();
                                }
                            });

                            startFlashLight(false);
                            isFlashOn = false;
                        } else {
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imgFlash.setImageResource(R.drawable.flashlight_on);
                                        }
                                    }).run();
                                }
                            });
                            startFlashLight(true);
                            isFlashOn = true;
                        }
                    } else {
                        Toast.makeText(mContext, "no flash!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "no camera!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lnlNightMode:
                // Night mode starts or stops ServiceNightService, sets the brightness mode to
                // automatic or manual to match, and stores the choice under "night_mode" so that
                // openLayout can restore the icon.
                if (sharedPreferences.getBoolean("night_mode", false) == true) {
                    getContext().stopService(new Intent(getContext(), ServiceNightService.class));
                    Settings.System.putInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    otherMethods.savePreBoolean(false, "night_mode", sharedPreferences);
                    imgNightMode.setImageResource(R.drawable.nightmode_off);
                } else {
                    getContext().startService(new Intent(getContext(), ServiceNightService.class));
                    Settings.System.putInt(getContext().getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    otherMethods.savePreBoolean(true, "night_mode", sharedPreferences);
                    imgNightMode.setImageResource(R.drawable.nigtmode_on);
                }
                break;
            case R.id.lnlOrientation:
                // Flips auto-rotation to the opposite state and sets the lock icon to match the
                // new state.
                if (otherMethods.isAutoOrientaitonEnable(mContext)) {
                    otherMethods.setAutoOrientationEnabled(mContext, false);
                    imgOrientation.setImageResource(R.drawable.lock_off);
                } else {
                    otherMethods.setAutoOrientationEnabled(mContext, true);
                    imgOrientation.setImageResource(R.drawable.lock_on);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Routes by the identity of the button. This handler also runs for setChecked calls made
        // in openLayout and setNetWorkState, whenever they change a box.
        if (buttonView == cbSlient) {
            otherMethods.setSilentEnable(mContext, isChecked);
        } else if (buttonView == cbBluetooth) {
            otherMethods.setBluetooth(isChecked);
        } else if (buttonView == cbWifi) {
            otherMethods.toggleWiFi(mContext, isChecked);
        }
    }

    /**
     * isCameraEnable is set to true before opening, so it stays true on success and becomes false
     * if Camera.open or getParameters throws. If a camera is already held, nothing here runs and
     * the flag keeps its earlier value.
     */
    public void getCamera() {
        if (camera == null) {
            try {
                isCameraEnable = true;
                camera = Camera.open();
                params = camera.getParameters();
            } catch (Exception e) {
                isCameraEnable = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * The 3G tile hands off with key_start "3g"; exceptions are logged rather than thrown.
     */
    private void go3G() {
        try {
            if (ControllOrStartSystemActivity.getInstance() != null) {
                ControllOrStartSystemActivity.getInstance().build3G();
            } else {
                Intent goActivity = new Intent(mContext, ControllOrStartSystemActivity.class);
                goActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goActivity.putExtra("key_start", "3g");
                mContext.startActivity(goActivity);
            }
        } catch (Exception e) {
            Log.e("exception", "" + e);
        }
    }

    public void controlStartPause() {
        // isPlaying is false while the service is not bound. A tap then calls start(), whose
        // failure is caught, and the icon stays on play.
        if (isPlaying()) {
            pause();
            imgStartPause.setImageResource(R.drawable.play_music);
        } else {
            start();
            if (isPlaying()) {
                imgStartPause.setImageResource(R.drawable.pause_music);
            }
        }
    }

    /**
     * Resumes playback through musicSrv.go; a null or failing service is swallowed.
     */
    @Override
    public void start() {
        try {
            musicSrv.go();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void pause() {
        // playbackPaused is set before the service call, so it is true even when that call fails.
        try {
            playbackPaused = true;
            musicSrv.pausePlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        // Duration and position are nonzero only while the service is bound and playing; while
        // paused, both read 0.
        if (musicSrv != null && musicBound && musicSrv.isPng())
            return musicSrv.getDur();
        else
            return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (musicSrv != null && musicBound && musicSrv.isPng())
            return musicSrv.getPosn();

        else
            return 0;
    }

    @Override
    public void seekTo(int pos) {
        musicSrv.seek(pos);
    }

    @Override
    public boolean isPlaying() {
        if (musicSrv != null && musicBound)
            return musicSrv.isPng();
        return false;
    }

    /**
     * These methods tell MusicController there is no buffering, no pause or seek support, and no
     * audio session.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Lets outside code update the labels and the selected row. adapterAddSong is null until the
     * background read completes, so this must run after that.
     */
    public void setSong(String nameSong, String nameArtist, int position) {
        tvNameArtist.setText(nameArtist);
        tvNameSong.setText(nameSong);
        adapterAddSong.updateSongChoose(position);
    }

}
