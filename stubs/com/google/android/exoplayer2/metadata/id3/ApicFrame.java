/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

/** The attached picture (album art). */
public final class ApicFrame implements Metadata.Entry {
    public final String mimeType;
    public final byte[] pictureData;

    public ApicFrame(String mimeType, byte[] pictureData) {
        this.mimeType = mimeType;
        this.pictureData = pictureData;
    }

    @Override
    public String toString() {
        return "APIC: mimeType=" + mimeType;
    }
}
