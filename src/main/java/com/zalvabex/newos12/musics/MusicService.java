/*
 * Holds one MediaPlayer for the service's lifetime, created in onCreate and released in onDestroy,
 * plus a song list and a current index. A bound client reaches the service through MusicBinder and
 * must call setList and setSong before playSong, then drives playback through the pass-through
 * controls. playSong only starts asynchronous preparation; starting and the control-screen update
 * happen later, in onPrepared.
 */
package com.zalvabex.newos12.musics;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import com.zalvabex.newos12.layout.ControlScreenLayout;

import java.util.ArrayList;

/**
 * Plays the songs of the list it is given through one MediaPlayer. Each song that starts is shown
 * on the control centre.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {
    private final IBinder musicBind = new MusicBinder();
    private MediaPlayer player;
    private ArrayList<RowListSong> songs;
    /**
     * Index into songs; playNext and playPrev keep it in range, but setSong stores the value as
     * given, so callers must pass a valid index.
     */
    private int songPosn;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBind;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public void setList(ArrayList<RowListSong> songs) {
        this.songs = songs;
    }

    public void setSong(int songIndex) {
        songPosn = songIndex;
    }

    /**
     * Plays the current song from its MediaStore content URI; it starts once prepared.
     */
    public void playSong() {
        // Reset first so that the player, whatever state it was in, can take a new data source.
        player.reset();
        RowListSong song = songs.get(songPosn);
        try {
            player.setDataSource(getApplicationContext(),
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId()));
        } catch (Exception e) {
            Log.e("MusicService", "Error setting data source", e);
            // On failure nothing is prepared, so onPrepared never fires and the control screen
            // keeps showing the previous song.
            return;
        }
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        RowListSong song = songs.get(songPosn);
        // The control screen may not exist; the song then plays without being shown.
        if (ControlScreenLayout.getInstance() != null) {
            ControlScreenLayout.getInstance().setSong(song.getTitle(), song.getArtist(), songPosn);
        }
    }

    /**
     * After the last song comes the first.
     */
    public void playNext() {
        songPosn++;
        // With 5 songs, index 4 becomes 5 and wraps to 0.
        if (songPosn >= songs.size()) {
            songPosn = 0;
        }
        playSong();
    }

    /**
     * Before the first song comes the last.
     */
    public void playPrev() {
        songPosn--;
        if (songPosn < 0) {
            // With 5 songs, index 0 becomes -1 and wraps to 4.
            songPosn = songs.size() - 1;
        }
        playSong();
    }

    public void go() {
        player.start();
    }

    public void pausePlayer() {
        player.pause();
    }

    public boolean isPng() {
        return player.isPlaying();
    }

    public int getDur() {
        return player.getDuration();
    }

    public int getPosn() {
        return player.getCurrentPosition();
    }

    public void seek(int posn) {
        player.seekTo(posn);
    }
}
