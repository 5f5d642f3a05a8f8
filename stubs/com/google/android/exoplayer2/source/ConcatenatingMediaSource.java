/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.List;

/** The playlist: the player reads its items in order, one window each. */
public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> items = new ArrayList<>();

    public void addMediaSource(MediaSource mediaSource) {
        items.add(mediaSource);
    }

    public void clear() {
        items.clear();
    }

    public List<MediaSource> getItems() {
        return items;
    }
}
