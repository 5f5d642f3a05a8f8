/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.metadata;

import java.util.List;

public final class Metadata {
    public interface Entry {}

    private final List<Entry> entries;

    public Metadata(List<Entry> entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.size();
    }

    public Entry get(int index) {
        return entries.get(index);
    }
}
