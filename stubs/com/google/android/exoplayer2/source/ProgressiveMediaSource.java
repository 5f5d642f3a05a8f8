/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.upstream.DataSource;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** One playlist item: a Uri read through a DataSource. */
public final class ProgressiveMediaSource implements MediaSource {
    private final DataSource.Factory dataSourceFactory;
    private final Uri uri;

    private ProgressiveMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource(dataSourceFactory, uri);
        }
    }

    /**
     * Reads the item's leading ID3v2 tag (mp3agic decodes it) into a Format. An item with no tag
     * gives a Format with no metadata; one that can't be read gives null.
     */
    public Format readFormat() {
        try (DataInputStream in = new DataInputStream(dataSourceFactory.createDataSource().open(uri))) {
            byte[] header = new byte[10];
            in.readFully(header);
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return new Format(null);
            }
            // The tag size is four 7-bit bytes and leaves out the 10-byte header.
            int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
            byte[] tag = new byte[10 + size];
            System.arraycopy(header, 0, tag, 0, 10);
            in.readFully(tag, 10, size);
            ID3v2 id3 = ID3v2TagFactory.createTag(tag);
            List<Metadata.Entry> entries = new ArrayList<>();
            addText(entries, "TIT2", id3.getTitle());
            addText(entries, "TALB", id3.getAlbum());
            addText(entries, "TPE1", id3.getArtist());
            addText(entries, "TPE2", id3.getAlbumArtist());
            if (id3.getAlbumImage() != null) {
                entries.add(new ApicFrame(id3.getAlbumImageMimeType(), id3.getAlbumImage()));
            }
            return new Format(entries.isEmpty() ? null : new Metadata(entries));
        } catch (IOException e) {
            return null;
        } catch (Exception e) {
            // mp3agic's NoSuchTag, UnsupportedTag and InvalidData: the item plays with no tags.
            return new Format(null);
        }
    }

    private static void addText(List<Metadata.Entry> entries, String id, String value) {
        if (value != null) {
            entries.add(new TextInformationFrame(id, value));
        }
    }
}
