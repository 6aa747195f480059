/*
 * Drives notifications from the shadowed NotificationService listener into the notification grid
 * of the lock overlay. It checks each row's title, text, icon, delete button and custom view, and
 * it checks dismissing and opening rows. Each test posts active notifications on the listener's
 * shadow, then calls openLock. openLock builds ShowLockscreenService and reads the grid from
 * LockScreenLayout's static field. The listener is enabled and created in setUp, before any lock
 * opens. AsyncTask work runs inline, and Glide is reset after each test.
 */
package com.zalvabex.newos12.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.GlideTestReset;
import com.zalvabex.newos12.R;
import com.zalvabex.newos12.layout.LockScreenLayout;
import com.zalvabex.newos12.musics.MusicService;
import com.zalvabex.newos12.services.NotificationService;
import com.zalvabex.newos12.services.ShowLockscreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Job 24: NotificationService -> LockScreenLayout's grid -> GridViewAdapter rows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLockTest {
    private Application app;
    /**
     * Kept so tests can reach the listener instance and can destroy it.
     */
    private ServiceController<NotificationService> listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run on the calling thread, so background loading finishes before the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Lists the listener's flattened component in the secure setting that records enabled
        // notification listeners, as granting access on a device would.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        listener = Robolectric.buildService(NotificationService.class).create();
    }

    @After
    public void tearDown() {
        // Glide keeps process-wide state; resetting it stops one test's requests reaching the
        // next.
        GlideTestReset.reset();
    }

    private Notification.Builder builder(String title) {
        return new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title);
    }

    private void post(int id, Notification.Builder b) {
        shadowOf(listener.get()).addActiveNotification(app.getPackageName(), id, b.build());
    }

    private GridView openLock() {
        // Stores a wallpaper asset path in the pre_lock preferences before the overlay is built.
        app.getSharedPreferences("pre_lock", 0).edit().putString("id_wallpaper", "wallpapers/wallpaper_1.png").commit();
        // Answers binds to MusicService with the binder of a fully set-up service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.setupService(MusicService.class).onBind(null));
        Robolectric.buildService(ShowLockscreenService.class).create();
        idle();
        // The grid is a static field, so it is read only after the service is created and the
        // looper has idled.
        return LockScreenLayout.gridViewNotification;
    }

    private void idle() {
        // Runs main-looper tasks due within one simulated second, covering delayed posts as well
        // as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lockPageListsDismissesAndOpensNotifications() {
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent("open_chat"),
                PendingIntent.FLAG_IMMUTABLE);
        post(1, builder("Anna").setContentText("See you at 6").setContentIntent(open));
        post(2, builder("Bank").setContentText("Payment received"));

        GridView grid = openLock();
        // Two posts give two rows. Bank, posted second with id 2, is row 0, and Anna is row 1.
        assertEquals(2, grid.getChildCount());
        View bank = grid.getChildAt(0);
        assertEquals("Bank", text(bank, R.id.tv_title_noti));
        assertEquals("Payment received", text(bank, R.id.tv_text_noti));
        assertEquals("Anna", text(grid.getChildAt(1), R.id.tv_title_noti));
        assertEquals("See you at 6", text(grid.getChildAt(1), R.id.tv_text_noti));
        assertNotNull(((ImageView) bank.findViewById(R.id.img_icon_noti)).getDrawable());

        // Tapping delete removes the row and also cancels the notification on the listener, so
        // only id 1 stays active.
        bank.findViewById(R.id.img_delete_noti).performClick();
        idle();
        assertEquals(1, grid.getChildCount());
        assertEquals(1, listener.get().getActiveNotifications().length);
        assertEquals(1, listener.get().getActiveNotifications()[0].getId());
        View anna = grid.getChildAt(0);
        assertEquals("Anna", text(anna, R.id.tv_title_noti));

        // Tapping the row body sends the content PendingIntent, which shows up as an activity
        // start carrying its action.
        anna.performClick();
        assertEquals("open_chat", shadowOf(app).getNextStartedActivity().getAction());

        // The last one is removed on the device: the grid empties as well.
        listener.get().cancelAllNotifications();
        // Called directly with null because no StatusBarNotification exists here. The grid must
        // refresh from the emptied active list.
        listener.get().onNotificationRemoved(null);
        idle();
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void accessFlagShowsGridOnlyWhileListenerRuns() {
        openLock();
        // Showing the lock twice checks that a repeat show neither hides the grid nor adds a
        // receiver.
        ShowLockscreenService.getInstance().visibleLock(true);
        ShowLockscreenService.getInstance().visibleLock(true);
        assertEquals(View.VISIBLE, LockScreenLayout.gridViewNotification.getVisibility());
        // The listener's receiver and the lock page's one, however often the lock was shown.
        assertEquals(2, shadowOf(app).getReceiversForIntent(new Intent("com.lockIphone.NOTIFICATION_LISTENER_SERVICE")).size());

        // With the listener destroyed, the next show sets the grid INVISIBLE, so it still keeps
        // its space in the layout.
        listener.destroy();
        ShowLockscreenService.getInstance().visibleLock(true);
        assertEquals(View.INVISIBLE, LockScreenLayout.gridViewNotification.getVisibility());
    }

    @Test
    public void rowWithoutTextShowsRemoteViewsAndOngoingRowCannotBeDismissed() {
        RemoteViews custom = new RemoteViews(app.getPackageName(), android.R.layout.simple_list_item_1);
        custom.setTextViewText(android.R.id.text1, "Track 3 playing");
        // This notification has only a custom content view and no content text.
        post(1, builder("Music").setCustomContentView(custom));
        post(2, builder("Upload").setContentText("50%").setOngoing(true));

        GridView grid = openLock();
        View upload = grid.getChildAt(0);
        // An ongoing notification's row hides the delete button completely.
        assertEquals(View.GONE, upload.findViewById(R.id.img_delete_noti).getVisibility());
        assertEquals("50%", text(upload, R.id.tv_text_noti));

        View music = grid.getChildAt(1);
        // With no text, the text line is GONE and the RemoteViews are applied into the frame. The
        // frame's own TextView carries the custom text, and the row can still be dismissed.
        assertEquals(View.GONE, music.findViewById(R.id.tv_text_noti).getVisibility());
        ViewGroup frame = (ViewGroup) music.findViewById(R.id.frame_remote_noti);
        assertEquals("Track 3 playing", text(frame, android.R.id.text1));
        assertEquals(View.VISIBLE, music.findViewById(R.id.img_delete_noti).getVisibility());
    }
}
