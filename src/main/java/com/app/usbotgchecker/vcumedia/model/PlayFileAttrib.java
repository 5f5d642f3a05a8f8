package com.app.usbotgchecker.vcumedia.model;

import android.net.Uri;

/**
 * One entry of the media lists: where it comes from, what it is, and the tags read at scan time.
 */
public class PlayFileAttrib {
    private final InputSource source;
    private final MediaType mediaType;
    private final Uri uri;
    private String title;
    private String artist;
    /**
     * Milliseconds; 0 when unknown.
     */
    private long duration;

    public PlayFileAttrib(InputSource source, MediaType mediaType, Uri uri) {
        this.source = source;
        this.mediaType = mediaType;
        this.uri = uri;
    }

    public InputSource getSource() {
        return source;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
