/*
 * Builds and runs a lock-screen view with three parts: a clock and date header that system time
 * broadcasts refresh, a notification grid filled from broadcasts carrying a parcelable list, and
 * swipe targets that toggle the camera torch or open the camera. getLayoutFromXml must run first,
 * because it stores the shared static context and parent that the inflation callbacks
 * (onFinishInflate, createFilter, initView) already use. openLayout attaches the view and asks for
 * notifications. closeLayout detaches it, unregisters both receivers and frees the camera. Clock
 * text is worked out on a background task and written to the views on the main thread.
 */
package com.zalvabex.newos12.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvabex.newos12.Manifest;
import com.zalvabex.newos12.R;
import com.zalvabex.newos12.adapter.GridViewAdapter;
import com.zalvabex.newos12.models.NotiModel;
import com.zalvabex.newos12.utilitys.OtherMethods;
import com.zalvabex.newos12.views.BlurView;
import com.zalvabex.newos12.views.ControllOrStartSystemActivity;
import com.zalvabex.newos12.views.ExpandingImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockScreenLayout extends RelativeLayout {

    private LayoutInflater inflater;
    /**
     * Set by getLayoutFromXml and shared by every instance, so each new inflation replaces the
     * earlier layout, context and parent.
     */
    public static LockScreenLayout mLayoutLockScreen;
    public static Context mContext;
    public static ViewGroup mViewGroup;

    private TextView txv_layout_unlock_time,
            txv_layout_unlock_am,
            txv_layout_unlock_day;

    private ExpandingImageView imageCamera, imageFlash;

    public BlurView blurring_view_slideUp;

    /**
     * Notifications last received; each broadcast replaces it and the grid's remove callback
     * shrinks it.
     */
    private List<NotiModel> mModelList;

    public static GridView gridViewNotification;

    private GridViewAdapter notiAdapter;

    /**
     * Held while the torch is on or after getCamera has opened it; startFlashLight(false) and
     * closeLayout release it and set it back to null.
     */
    public Camera camera;

    /**
     * isCameraEnable records whether the last open attempt in getCamera succeeded; isFlashOn
     * tracks the torch state that the flash swipe toggles.
     */
    private boolean isCameraEnable, isFlashOn;

    private OtherMethods otherMethods;

    private SharedPreferences sharedPreferences;

    /**
     * Non-null exactly while registered: configNotification sets it on registration and
     * closeLayout clears it after unregistering.
     */
    private NotificationReceiver nReceiver;


    public LockScreenLayout(Context context) {
        super(context);
    }

    public LockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stores context and parent before inflating, because onFinishInflate on the new view already
     * reads mContext; attachToRoot is false, so only openLayout adds the view to the parent.
     */
    public static LockScreenLayout getLayoutFromXml(Context context, ViewGroup viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
        mLayoutLockScreen = (LockScreenLayout) LayoutInflater
                .from(context).inflate(R.layout.layout_lockscreen, viewGroup, false);
        return mLayoutLockScreen;
    }

    public static LockScreenLayout getInstance() {
        return mLayoutLockScreen;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createFilter();
        initView();
    }

    public void openLayout() {
        // The parent comes from getLayoutFromXml, so that call must have happened first.
        mViewGroup.addView(this);
        requestFocus();
        requestLayout();
        configNotification();
    }

    public void configNotification() {
        // The secure setting lists the enabled notification listeners; unless it contains this
        // package, nothing is registered or requested.
        String listener = Settings.Secure.getString(mContext.getContentResolver(), "enabled_notification_listeners");
        if (listener != null && listener.contains(mContext.getPackageName())) {
            // One receiver for the layout, however often the lock is shown; closeLayout() drops it.
            if (nReceiver == null) {
                nReceiver = new NotificationReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
                // From Android 13 registration needs an explicit not-exported flag; earlier
                // versions instead limit senders to holders of the app's dynamic-receiver
                // permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    mContext.registerReceiver(nReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContext.registerReceiver(nReceiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
                }
            }
                // The request uses the same action the receiver listens on, so the receiver also
                // gets it; it carries no 'seri_noti' list, so that pass reads null and leaves the
                // grid unchanged.
                Intent i = new Intent("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
                i.putExtra("command","list_noti");
                mContext.sendBroadcast(i);
        }
    }


    public void closeLayout() {
        mViewGroup.removeView(this);
        clearFocus();
        // Pairs with the registration made in createFilter at inflation.
        mContext.unregisterReceiver(updateTime);
        if (nReceiver != null) {
            mContext.unregisterReceiver(nReceiver);
            nReceiver = null;
        }
        // Frees a camera that is still held after getCamera opened it or the torch was left on.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }


    private void initView() {
        // 'pre_lock' holds the settings read by setTextSlide ('name_slide') and InitDataTask
        // ('timeformat'), so this assignment must come before both.
        sharedPreferences = mContext.getSharedPreferences("pre_lock", Context.MODE_PRIVATE);
        otherMethods = new OtherMethods();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridViewNotification = findViewById(R.id.gridViewNotification);
        FrameLayout frame_imageCustom = findViewById(R.id.frame_imageCustom);
        setTextSlide();

        blurring_view_slideUp = findViewById(R.id.blurring_view_slideUp);

        imageCamera = findViewById(R.id.image_camera);
        imageFlash = findViewById(R.id.image_flash);

        // getCamera opens the camera only when none is held, so once turning the torch off has
        // released it, the next swipe opens it again.
        imageFlash.setOnSwipeListener(new ExpandingImageView.OnSwipeListener() {
            @Override
            public void onSwipe() {
                getCamera();
                if (isCameraEnable) {
                    // The flash check uses the device feature list, so a camera that opened can
                    // still report no flash.
                    if (checkFlashship(mContext)) {
                        if (isFlashOn) {
                            startFlashLight(false);
                            isFlashOn = false;
                        } else {
                            startFlashLight(true);
                            isFlashOn = true;
                        }
                    } else {
                        Toast.makeText(mContext, "no flash!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "no camera!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        imageCamera.setOnSwipeListener(new ExpandingImageView.OnSwipeListener() {
            @Override
            public void onSwipe() {
                // Reuses a running camera activity when there is one; otherwise starts it with a
                // key that tells it to open the camera.
                if (ControllOrStartSystemActivity.getInstance() != null){
                    ControllOrStartSystemActivity.getInstance().buildCamera();
                } else {
                    Intent intent = new Intent(mContext, ControllOrStartSystemActivity.class);
                    // NEW_TASK lets a context that is not an Activity start the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_start", "iphone_camera");
                    mContext.startActivity(intent);
                }
            }
        });

        // Builds the clock header before the first InitDataTask, so the task finds its TextViews
        // set.
        setParamTopCenter(frame_imageCustom);
        new InitDataTask().execute();
    }

    /** Shows the stored slide text; the lock service calls it again each time the lock is shown. */
    public void setTextSlide() {
        ((TextView) findViewById(R.id.tv_slide)).setText(sharedPreferences.getString("name_slide", "> Slide to unlock"));
    }

    /**
     * Each broadcast starts a task that reads the list off the main thread and rebuilds the grid
     * adapter on it.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new AsyncGetNotificationBroadcast().execute(intent);
        }

         class AsyncGetNotificationBroadcast extends AsyncTask<Intent, Void, Void> {
            @Override
            protected void onPreExecute() {
                mModelList = new ArrayList<>();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Intent... intents) {
                try {
                   // Replaces the list with the 'seri_noti' extra, which is null when the
                   // broadcast does not carry it.
                   mModelList = intents[0].getParcelableArrayListExtra("seri_noti");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                try {
                    try {
                        if (mModelList != null){
                            // An empty list empties the grid too.
                            notiAdapter = new GridViewAdapter(mContext, mModelList, new GridViewAdapter.RemoveNoti() {
                                @Override
                                public void Remove(int position) {
                                    // Positions come from the adapter; removal is skipped when the
                                    // list is empty, and the same adapter is then told to redraw.
                                    if (mModelList != null) {
                                        if (mModelList != null) {
                                            if (mModelList.size() != 0) {
                                                mModelList.remove(position);
                                                notiAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            });
                            // A new adapter is set on every broadcast, so the grid shows the
                            // latest list received.
                            gridViewNotification.setAdapter(notiAdapter);
                        }
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Fills the header frame with the date and time layout, keeps its three TextViews for
     * InitDataTask, and centres the frame horizontally near the top.
     */
    private void setParamTopCenter(FrameLayout frame){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The top margin is a thirtieth of the screen width; for example, a screen 1080 px wide
        // gives 36 px.
        params.topMargin = Resources.getSystem().getDisplayMetrics().widthPixels/30;
        // With a non-null root, two-argument inflate attaches the new layout to that root and
        // returns the root; the TextView lookups below work on either result.
        View childLayout = inflater.inflate(R.layout.include_datetime_normal_layout, findViewById(R.id.include_normal));
        txv_layout_unlock_time = childLayout.findViewById(R.id.txv_layout_unlock_time);
        txv_layout_unlock_am = childLayout.findViewById(R.id.txv_layout_unlock_am);
        txv_layout_unlock_day = childLayout.findViewById(R.id.txv_layout_unlock_day);
        Typeface typefaceSemibold = Typeface.createFromAsset(mContext.getAssets(),"fonts/SanFranciscoDisplay-Semibold.otf");
        txv_layout_unlock_time.setTypeface(typefaceSemibold);
        txv_layout_unlock_am.setTypeface(typefaceSemibold);
        txv_layout_unlock_day.setTypeface(typefaceSemibold);
        // Clearing first means repeated calls leave a single header in the frame.
        if (frame.getChildCount() != 0){
            frame.removeAllViews();
        }
        frame.addView(childLayout, params);
        frame.setLayoutParams(params);
    }

    private void createFilter(){
        // TIME_TICK arrives every minute and can only be received by a receiver registered in
        // code; the time-zone and time-changed actions cover manual clock changes.
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mContext.registerReceiver(updateTime, new IntentFilter(timeFilter));
    }

    /**
     * Each event starts a fresh InitDataTask, because an AsyncTask instance can run only once.
     */
    BroadcastReceiver updateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        new InitDataTask().execute();
        }
    };


    /**
     * The fields carry the formatted strings from doInBackground to onPostExecute.
     */
    private class InitDataTask extends AsyncTask<Void, Void , Void> {
        String timeText;
        String amPmText;
        String dayOfMonthText;
        String weekInMonthText;
        String hourText;
        String monthText;
        String weekdayText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Calendar calendar = Calendar.getInstance();
            int weekinMonth = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
            int hour = calendar.get(Calendar.HOUR);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            dayOfMonthText = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            weekInMonthText = String.valueOf(weekinMonth);
            hourText = String.valueOf(hour);
            if (hourText.length() < 2){
                new StringBuilder("0").append(hourText);
            }
            if (weekInMonthText.length() < 2){
                new StringBuilder("0").append(weekInMonthText);
            }

            Date dNow = new Date();
            SimpleDateFormat ft = new SimpleDateFormat("h:mm", Locale.US);
            timeText = ft.format(dNow);
            ft = new SimpleDateFormat("a", Locale.US);
            amPmText = ft.format(dNow);

            // 'timeformat' defaults to '12h'. At 14:05 that gives '2:05' with 'PM'; any other
            // stored value gives '14:05' with an empty AM/PM label.
            if (sharedPreferences.getString("timeformat","12h").equalsIgnoreCase("12h")) {
                Date dNow1 = new Date();
                SimpleDateFormat ft1 = new SimpleDateFormat("h:mm", Locale.US);
                timeText = ft1.format(dNow1);
                ft1 = new SimpleDateFormat("a", Locale.US);
                amPmText = ft1.format(dNow1);
            } else {
                Date dNow1 = new Date();
                SimpleDateFormat ft1 = new SimpleDateFormat("H:mm", Locale.US);
                timeText = ft1.format(dNow1);
                amPmText = "";
            }

            // Locale.US keeps month and weekday names in English whatever the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM", Locale.US);
            monthText = sdf.format(calendar.getTime());

            SimpleDateFormat dateInDayOfWeek = new SimpleDateFormat("EEEE", Locale.US);
            weekdayText = dateInDayOfWeek.format(new Date());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // new Handler() binds to the looper of the thread running onPostExecute, which is the
            // main thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                 // run() rather than start() executes the Runnable on the current thread, so the
                 // views are set on the main thread.
                 new Thread(new Runnable() {
                     @Override
                     public void run() {
                         boolean isVietnamese = Locale.getDefault().getLanguage().equals("vi");
                         txv_layout_unlock_time.setText(timeText);
                         txv_layout_unlock_am.setText(amPmText);
                         // Vietnamese puts the day before the month: 'weekday, day month' instead
                         // of 'weekday, month day'.
                         if (!isVietnamese) {
                             txv_layout_unlock_day.setText(weekdayText + ", " + monthText + " " + dayOfMonthText);
                         } else {
                             txv_layout_unlock_day.setText(weekdayText + ", " + dayOfMonthText + " " + monthText);
                         }
                     }
                 }).run();
                }
            });
        }
    }


    /**
     * Opens the camera only when none is held; isCameraEnable is set true first and reset to false
     * if opening throws, so it reflects the latest attempt.
     */
    public void getCamera() {
        if (camera == null) {
            try {
                isCameraEnable = true;
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
            } catch (Exception e) {
                isCameraEnable = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * The torch needs the camera held open, so turning it on keeps the camera, while turning it
     * off releases it.
     */
    public void startFlashLight(boolean isOn) {
        if (camera == null) {
            camera = Camera.open();
        }
        Camera.Parameters parameters = null;
        // reopen the camera if its parameters cannot be read
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            camera.release();
            camera = null;
            camera = Camera.open();
            parameters = camera.getParameters();
        }

        if (isOn == true) {
            Log.i("info", "torch is turn on!");
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            // Gives startPreview a target that is not shown on screen, so the preview can run
            // without a visible view.
            SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
            try {
                camera.setPreviewTexture(mPreviewTexture);
            } catch (IOException ex) {
                // Ignore
            }
            camera.startPreview();
        } else {
            Log.i("info", "torch is turn off!");
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            camera.stopPreview();
            // Released with the torch off, so that other apps and the camera shortcut can open it.
            camera.release();
            camera = null;
        }
    }

    /**
     * Reports whether the device declares a camera flash; no camera is opened for the check.
     */
    public Boolean checkFlashship(Context context) {
        return context.getApplicationContext().getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
