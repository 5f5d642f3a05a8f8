/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

/** A text frame such as TIT2 (title) or TPE1 (artist). */
public final class TextInformationFrame implements Metadata.Entry {
    public final String id;
    public final String value;

    public TextInformationFrame(String id, String value) {
        this.id = id;
        this.value = value;
    }

    @Override
    public String toString() {
        return id + ": value=" + value;
    }
}
