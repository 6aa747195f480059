/*
 * Lists songs by title and artist and marks one position as chosen. The choice is a plain index
 * into arrSong, held apart from the list; updateSongChoose changes it and redraws. A value such as
 * -1 matches no row, so no mark is shown.
 */
package com.zalvabex.newos12.musics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvabex.newos12.R;

import java.util.ArrayList;

/**
 * Rows of title and artist; the chosen song (-1 for none) is marked with a play icon.
 */
public class AdapterAddSong extends BaseAdapter {
    private Context mContext;
    private ArrayList<RowListSong> arrSong;
    /**
     * Index into arrSong of the marked song; it is not checked against the list size.
     */
    private int songChoose;

    public AdapterAddSong(Context context, ArrayList<RowListSong> arrSong, int songChoose) {
        mContext = context;
        this.arrSong = arrSong;
        this.songChoose = songChoose;
    }

    public void updateSongChoose(int songChoose) {
        this.songChoose = songChoose;
        // notifyDataSetChanged rebinds the visible rows, so the old mark is hidden and the new one
        // shown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrSong.size();
    }

    @Override
    public Object getItem(int position) {
        return arrSong.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_song, parent, false);
        }
        RowListSong song = arrSong.get(position);
        ((TextView) convertView.findViewById(R.id.tvSongTitle)).setText(song.getTitle());
        ((TextView) convertView.findViewById(R.id.tvSongArtist)).setText(song.getArtist());
        // INVISIBLE rather than GONE keeps the icon's space, so unmarked rows keep the same layout
        // as the marked one.
        convertView.findViewById(R.id.imgSongChoose).setVisibility(position == songChoose ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
