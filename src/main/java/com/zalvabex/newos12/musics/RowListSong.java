package com.zalvabex.newos12.musics;

/**
 * One song of the device's music: its MediaStore id (to play it), title and artist.
 */
public class RowListSong {
    private long id;
    private String title;
    private String artist;

    public RowListSong(long id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }
}
