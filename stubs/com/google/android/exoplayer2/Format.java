/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.metadata.Metadata;

public final class Format {
    /** The item's ID3 frames, or null when it has no tag. */
    public final Metadata metadata;

    public Format(Metadata metadata) {
        this.metadata = metadata;
    }
}
