/*
 * Listens to the system notification stream and relays it to the app over package-scoped
 * broadcasts that all use one action string. Each posted or removed notification sends a
 * "list_noti" command on that action. The inner receiver picks it up and starts a background task
 * that turns every active notification into a NotiModel and broadcasts the list back on the same
 * action under "seri_noti". The same receiver also handles "clear_noti" and "clear_all_noti" to
 * cancel one or all notifications. A boolean "access" in the "pre_lock" preferences records
 * whether the listener is currently created.
 */
package com.zalvabex.newos12.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import com.zalvabex.newos12.Manifest;
import com.zalvabex.newos12.models.NotiModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class NotificationService extends NotificationListenerService {

    private Context mContext;
    private static final int BITMAP_WIDTH = 1024;
    private static final int BITMAP_HEIGHT = 1024;
    private SharedPreferences sharedPreferences;
    public NotificationService() {

    }

    /**
     * Written by the background task and read in onPostExecute on the main thread; volatile so the
     * new list reference is seen across threads. Each snapshot replaces the previous list as a
     * whole.
     */
    private volatile ArrayList<NotiModel> models;
    NLServiceReceiver nlServiceReceiver;
    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        nlServiceReceiver = new NLServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
        // From API 33 a receiver registered at runtime must say whether it is exported; on older
        // releases the permission argument restricts senders to holders of the app's own
        // permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(nlServiceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(nlServiceReceiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
        }
        // Marks notification access as available in the "pre_lock" file, the same preferences name
        // LockScreenService opens.
        saveStateNotifi(true);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        saveStateNotifi(false);
        unregisterReceiver(nlServiceReceiver);
        super.onDestroy();
    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The listener does not build the list here; it signals its own receiver, so every change
        // leads to one full rebuild of the active notifications.
        Intent i = new  Intent("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
        i.setPackage(getPackageName());
        i.putExtra("command", "list_noti");
        sendBroadcast(i);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Intent i = new  Intent("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
        i.setPackage(getPackageName());
        i.putExtra("command", "list_noti");
        sendBroadcast(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    class NLServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String called_from = intent.getStringExtra("command");
                // Result broadcasts share this action but carry no command extra, so they fall
                // through here without effect.
                if (called_from != null) {
                    if (intent.getStringExtra("command").equals("clear_noti")) {
                        String packNoty = intent.getStringExtra("package_noti");
                        // Before Lollipop a notification is cancelled by package, tag and int id,
                        // with the tag passed as null here; from Lollipop on it is cancelled by
                        // the single string key that getKey returns.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            int idNoti = intent.getIntExtra("id_noti_remove", 0);
                            NotificationService.this.cancelNotification(packNoty, null, idNoti);
                        } else {
                            String strKey = intent.getStringExtra("id_noti_remove");
                            NotificationService.this.cancelNotification(strKey);
                        }
                    } else if (intent.getStringExtra("command").equals("list_noti")) {
                        // Each request starts a fresh AsyncTask that rebuilds the whole list
                        // instead of patching the last one.
                        new GetObjectNotiAsyn().execute();
                    } else if (intent.getStringExtra("command")
                            .equalsIgnoreCase("clear_all_noti")) {
                        NotificationService.this.cancelAllNotifications();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    private class GetObjectNotiAsyn extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                ArrayList<NotiModel> list = new ArrayList<>();
                StatusBarNotification[] notifications = getActiveNotifications();
                for (StatusBarNotification sbn : notifications) {
                    NotiModel model = new NotiModel();

                    model.setPendingIntent(sbn.getNotification().contentIntent);
                    model.setTime(sbn.getPostTime());
                    model.setTagNoty(sbn.getTag());
                    model.setPakage(sbn.getPackageName());
                    // This mirrors the cancel path above: the int id is kept before Lollipop and
                    // the string key afterwards, so a model carries whichever one
                    // cancelNotification needs.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        model.setIdNoty(sbn.getId());
                    } else {
                        model.setKeyNoty(sbn.getKey());
                    }
                    model.setIsDelete(sbn.isClearable());
                    try {
                        if(sbn.getNotification()!=null) {
                            if (sbn.getNotification().extras != null) {
                                // The body text comes from the "android.text" extra; when that is
                                // absent, the notification's custom content view is stored
                                // instead.
                                if (sbn.getNotification().extras.get("android.text") != null) {

                                    model.setName(sbn.getNotification().extras.get("android.text").toString());
                                } else {
                                    RemoteViews remoteView = sbn.getNotification().contentView;
                                    if (remoteView != null) {
                                        model.setRemoteView(remoteView);
                                    }
                                }
                                if (sbn.getNotification().extras.get("android.title") != null) {
                                    try {
                                        model.setTitle(sbn.getNotification().extras.get("android.title").toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    // The small icon is a resource id inside the posting app's resources, so it
                    // has to be resolved through that app's context. The context stays null if the
                    // package cannot be found.
                    Context remotePackageContext=null;
                    try {
                         remotePackageContext = getApplicationContext().createPackageContext(
                                sbn.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(sbn.getNotification().largeIcon!=null)
                    {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // A large icon is stored as a JPEG at quality 5, which keeps the byte
                        // array small for the broadcast extra.
                        sbn.getNotification().largeIcon.compress(Bitmap.CompressFormat.JPEG, 5, stream);
                        byte[] bytes = stream.toByteArray();
                        model.setImaBitmap(bytes);
                    }
                    else {
                        try {
                            Drawable icon = null;
                            try {
                                icon = remotePackageContext.getResources().getDrawable(sbn.getNotification().icon);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Bitmap APKicon;
                            // A BitmapDrawable already holds a bitmap. Any other drawable is drawn
                            // onto a new ARGB_8888 bitmap sized to its intrinsic width and height.
                            if (icon instanceof BitmapDrawable)
                                APKicon = ((BitmapDrawable)icon).getBitmap();

                            else {
                                APKicon = Bitmap.createBitmap(icon.getIntrinsicWidth(),icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(APKicon);
                                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                icon.draw(canvas);
                            }

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality argument of 5 has no effect on this
                            // output.
                            APKicon.compress(Bitmap.CompressFormat.PNG, 5, stream);
                            byte[] bytes = stream.toByteArray();
                            model.setImaBitmap(bytes);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }




                     }





                    // Inserting at index 0 reverses the order from getActiveNotifications; for
                    // example, A, B, C ends up as C, B, A.
                    list.add(0, model);
                }
                // Assigned only after the whole loop, so a failure in the outer try leaves the
                // previous snapshot in models.
                models = list;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
            if (models != null) {
                // An empty list is sent too, so that the lock page drops what was removed.
                Intent broadcast = new Intent("com.lockIphone.NOTIFICATION_LISTENER_SERVICE");
                broadcast.setPackage(getPackageName());
                // putParcelableArrayListExtra requires NotiModel to be Parcelable. The list goes
                // out with no command extra, so the receiver above skips it.
                broadcast.putParcelableArrayListExtra("seri_noti", models);
                sendBroadcast(broadcast);
            }

            } catch (Exception e) {
                    e.printStackTrace();

            }
        }
    }






    /**
     * apply writes the value asynchronously, so this returns without waiting for the write to
     * reach disk.
     */
    private void saveStateNotifi(boolean states){
        sharedPreferences = getSharedPreferences("pre_lock",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean("access",states);
        editor.apply();
    }



}
