/*
 * Holds a title, album and artist fixed by the constructor, and picture bytes set only later
 * through setAlbumArt. Each getter returns its field as stored, with no checks.
 */
package com.app.usbotgchecker.vcumedia.model;

/**
 * The tags of one song, as the player reports them.
 */
public class Audio {
    private String title;
    private String album;
    private String artist;
    /**
     * Null until setAlbumArt is called, since the constructor does not take it.
     */
    private byte[] albumArt;

    public Audio(String title, String album, String artist) {
        this.title = title;
        this.album = album;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public byte[] getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(byte[] albumArt) {
        this.albumArt = albumArt;
    }
}
