/*
 * Checks the control centre, page 0 of the lock overlay, against the system state Robolectric
 * keeps. It covers the Wi-Fi, Bluetooth and ringer boxes, the rotation, auto-brightness and
 * night-mode tiles, the brightness and volume sliders, the torch and the music player. openOverlay
 * builds ShowLockscreenService with MusicService bound and then takes the ControlScreenLayout
 * singleton. Helpers click views, read icons and texts, and drag sliders by sending touch events
 * through the overlay's root view. The song tests first register a content provider under the
 * MediaStore authority and media info for its two items, so the music service can list and play
 * them.
 */
package com.zalvabex.newos12.layout;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvabex.newos12.R;
import com.zalvabex.newos12.musics.MusicService;
import com.zalvabex.newos12.services.ServiceNightService;
import com.zalvabex.newos12.services.ShowLockscreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The control centre, page 0 of the lock overlay: system boxes, settings tiles, sliders, torch and
 * music.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Read after clicks and drags to check the ringer mode and the music volume.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Taken from ControlScreenLayout's singleton once the overlay exists; it is null before
     * openOverlay.
     */
    private ControlScreenLayout control;
    /**
     * The same service instance whose binder is handed to the overlay, so playback state can be
     * asserted on it.
     */
    private MusicService music;

    /** MediaStore stand-in holding two songs. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same two rows, whatever the uri, selection or order. Their
            // values fill the caller's projection in order, which the tests take to be id, title
            // and artist.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1L, "First", "Ann"});
            cursor.addRow(new Object[]{2L, "Second", "Bob"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens the lock overlay (the control centre binds the music service) and takes its page 0. */
    private void openOverlay() {
        // setupService runs onCreate, so the binder handed out below belongs to a created service.
        music = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                music.onBind(null));
        // Creating the lock service builds the overlay. Idling runs what its creation posted to
        // the main looper, before the singleton is read.
        Robolectric.buildService(ShowLockscreenService.class).create();
        idle();
        control = ControlScreenLayout.getInstance();
    }

    private static void idle() {
        // Runs only tasks that are already due; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        control.findViewById(id).performClick();
        // Idles after each click so that posted UI updates are in place for the next assertion.
        idle();
    }

    private int icon(int id) {
        // Compares drawables by the resource id they were created from, which Robolectric records.
        return shadowOf(((ImageView) control.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) control.findViewById(id)).getText().toString();
    }

    /** Touches the slider at the first share of its height and drags through the others, via the overlay window. */
    private void drag(int id, float... shares) {
        View slider = control.findViewById(id);
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // x is the slider's horizontal centre in window coordinates. Each share is measured from
        // the slider's top edge: 0 is the top, 1 is the bottom, and values outside 0 to 1 land
        // beyond its ends.
        float x = at[0] + slider.getWidth() / 2f;
        for (int i = 0; i < shares.length; i++) {
            // The first share is the touch-down point and the rest are moves. The release repeats
            // the last position.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Events go to the root view, not the slider, so the overlay and its pager see them
            // and could claim the drag.
            send(slider.getRootView(), action, x, at[1] + shares[i] * slider.getHeight());
        }
        send(slider.getRootView(), MotionEvent.ACTION_UP, x, at[1] + shares[shares.length - 1] * slider.getHeight());
    }

    private static void send(View root, int action, float x, float y) {
        // Coordinates are window-relative, because the root view's origin is the window's origin.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        root.dispatchTouchEvent(event);
        // Returned to the pool once dispatched, as obtain expects.
        event.recycle();
    }

    @Test
    public void wifiBluetoothAndSilentBoxesChangeSystemState() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the first click must turn it on.
        wifi.setWifiEnabled(false);
        openOverlay();

        // Each box toggles on the first click and back on the second. The checks read WifiManager,
        // the default BluetoothAdapter and the ringer mode.
        click(R.id.cbWifi);
        click(R.id.cbBluetooth);
        click(R.id.cbSlient);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        click(R.id.cbWifi);
        click(R.id.cbBluetooth);
        click(R.id.cbSlient);
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void rotationAutoBrightnessAndNightModeFlipSettingAndIcon() {
        // Rotation starts locked (0), so one tap must switch it to auto-rotate (1).
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        openOverlay();
        // Clears services started while the overlay opened, so the next started service seen is
        // the night-mode one.
        shadowOf(app).clearStartedServices();

        click(R.id.lnlOrientation);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.lock_on, icon(R.id.imgOrientation));

        click(R.id.autoBrightness);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        // The auto-brightness tile shows its state through its background, not through an image
        // source.
        assertEquals(R.drawable.auto_brightness_on,
                shadowOf(control.findViewById(R.id.autoBrightness).getBackground()).getCreatedFromResId());

        click(R.id.lnlNightMode);
        assertEquals(ServiceNightService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(R.drawable.nigtmode_on, icon(R.id.imgNightMode));
        // The second tap stops the same service, swaps the icon back and stores night_mode as
        // false. The read defaults to true, so a missing key would fail the check.
        click(R.id.lnlNightMode);
        assertEquals(ServiceNightService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.nightmode_off, icon(R.id.imgNightMode));
        assertFalse(app.getSharedPreferences("pre_lock", 0).getBoolean("night_mode", true));
    }

    @Test
    public void slidersSetBrightnessAndVolumeWithoutTurningThePage() {
        openOverlay();
        // The control centre is page 0. Jumping there without animation puts the sliders on screen
        // before they are dragged.
        ShowLockscreenService.vpg_layout_lockscreen_bettery.setCurrentItem(0, false);
        idle();

        // Ending the drag at half the height sets brightness to 127, which is half of 255 rounded
        // down.
        drag(R.id.myViewLight, 0.9f, 0.5f);
        // The volume slider spans the music stream's 15 steps: 80 % of its height is 12 of them.
        drag(R.id.imgSound, 0.5f, 0.2f);
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The vertical drags must not turn the overlay's pager off page 0.
        assertEquals(0, ShowLockscreenService.vpg_layout_lockscreen_bettery.getCurrentItem());
    }

    @Test
    public void sliderValueStopsAtItsEnds() {
        openOverlay();
        ShowLockscreenService.vpg_layout_lockscreen_bettery.setCurrentItem(0, false);
        idle();

        // Dragging far above the top holds brightness at its maximum, 255.
        drag(R.id.myViewLight, 0.5f, -1f);
        assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // 0 at the bottom is below the 5 % the brightness slider accepts, so 50 % stays.
        drag(R.id.myViewLight, 0.5f, 2f);
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        // Volume likewise stops at the stream's 15 at the top and accepts 0 at the bottom, unlike
        // brightness.
        drag(R.id.imgSound, 0.5f, -1f);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(R.id.imgSound, 0.5f, 2f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void torchTurnsOnAndOffThroughTheCamera() {
        // The device reports a camera flash before the overlay is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        openOverlay();

        click(R.id.lnlFlash);
        // Torch on means flash mode TORCH, with the preview running on the camera the layout
        // holds.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, control.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(control.camera).isPreviewing());
        assertEquals(R.drawable.flashlight_on, icon(R.id.imgFlash));

        // Kept in a local because the second tap releases this camera; the off state is checked on
        // that same instance.
        Camera camera = control.camera;
        click(R.id.lnlFlash);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.flashlight_off, icon(R.id.imgFlash));
    }

    /** Opens the overlay over a device with two songs, bound to the music service, on the song list. */
    private void openWithSongs() {
        // Registers Songs under the MediaStore authority, so queries on MediaStore audio URIs
        // reach its two rows.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (long id = 1; id <= 2; id++) {
            // Gives ShadowMediaPlayer a 60 s track with no preparation delay for the content URIs
            // of ids 1 and 2, so the player can prepare and start them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Any AsyncTask loading runs synchronously on this thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openOverlay();
        // A long click on the songs box opens the music panel with its list.
        control.findViewById(R.id.rltSongs).performLongClick();
    }

    private void assertPlaying(String title, String artist, int row) {
        // Playback must be running, and the panel must show the title and artist of the given row.
        assertTrue(music.isPng());
        assertEquals(title, text(R.id.tvNameSong));
        assertEquals(artist, text(R.id.tvNameArtist));
        ListView list = control.findViewById(R.id.lv_add_song);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row's view is built fresh from the adapter. The check mark is VISIBLE only on
            // the given row and INVISIBLE on every other row.
            assertEquals(i == row ? View.VISIBLE : View.INVISIBLE,
                    list.getAdapter().getView(i, null, list).findViewById(R.id.imgSongChoose).getVisibility());
        }
    }

    @Test
    public void songListPlaysTheTappedSongThenNextPreviousAndPause() {
        openWithSongs();
        ListView list = control.findViewById(R.id.lv_add_song);
        assertEquals(View.VISIBLE, control.findViewById(R.id.rltMusic).getVisibility());
        assertEquals(2, list.getCount());

        // Tapping row 0 starts the first song; next and back then step by one row.
        list.performItemClick(null, 0, 0);
        idle();
        assertPlaying("First", "Ann", 0);
        click(R.id.imgNextSong);
        assertPlaying("Second", "Bob", 1);
        click(R.id.imgBackSong);
        assertPlaying("First", "Ann", 0);

        // Pause and resume toggle playback and swap the button between the play and pause icons.
        click(R.id.imgStartPause);
        assertFalse(music.isPng());
        assertEquals(R.drawable.play_music, icon(R.id.imgStartPause));
        click(R.id.imgStartPause);
        assertTrue(music.isPng());
        assertEquals(R.drawable.pause_music, icon(R.id.imgStartPause));
    }

    @Test
    public void nextAndPreviousWrapAroundTheListEnds() {
        openWithSongs();
        ListView list = control.findViewById(R.id.lv_add_song);

        // Starting on the last row, next wraps to row 0, and back from row 0 wraps to row 1.
        list.performItemClick(null, 1, 1);
        idle();
        click(R.id.imgNextSong);
        assertPlaying("First", "Ann", 0);
        click(R.id.imgBackSong);
        assertPlaying("Second", "Bob", 1);
    }
}
