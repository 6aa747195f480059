package com.zalvabex.newos12.musics;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Reads the device's music (id, title, artist) from MediaStore in the background and hands the
 * list to complete() on the main thread.
 */
public class AsyncTackReadMusic extends AsyncTask<Void, Void, ArrayList<RowListSong>> {
    private Context mContext;
    private GetMusicComplete getMusicComplete;

    public AsyncTackReadMusic(Context context, GetMusicComplete getMusicComplete) {
        mContext = context;
        this.getMusicComplete = getMusicComplete;
    }

    @Override
    protected ArrayList<RowListSong> doInBackground(Void... voids) {
        ArrayList<RowListSong> arrSong = new ArrayList<>();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, null);
        // The query gives null when there is no media provider.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    arrSong.add(new RowListSong(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        }
        return arrSong;
    }

    @Override
    protected void onPostExecute(ArrayList<RowListSong> arrSong) {
        getMusicComplete.complete(arrSong);
    }
}
