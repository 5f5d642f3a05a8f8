/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which no registry here serves: only the
 * members that the app calls. It decodes and outputs no sound or picture; see SimpleExoPlayer.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the playlist, the current window, the repeat and shuffle modes and the play state, and
 * reads the current item's tags. Listeners hear of a new current item (onTracksChanged) and of
 * isPlaying flipping (onIsPlayingChanged) on the main looper, after the calls that caused it.
 * The item is told as the player stands when it runs (prepare then seekTo(n) tells of item n
 * alone); each flip is told with the value that its call gave.
 */
public class SimpleExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private ConcatenatingMediaSource playlist;
    private List<Integer> shuffleOrder = new ArrayList<>();
    private int state = STATE_IDLE;
    private int windowIndex;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean shuffleModeEnabled;
    private boolean playWhenReady;
    private boolean released;

    private MediaSource formatItem;
    private MediaSource reportedItem;
    private boolean reportedPlaying;
    private Format audioFormat;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        this.shuffleModeEnabled = shuffleModeEnabled;
    }

    public void prepare(MediaSource mediaSource) {
        playlist = (ConcatenatingMediaSource) mediaSource;
        shuffleOrder = new ArrayList<>();
        for (int i = 0; i < items().size(); i++) {
            shuffleOrder.add(i);
        }
        Collections.shuffle(shuffleOrder);
        windowIndex = 0;
        state = items().isEmpty() ? STATE_ENDED : STATE_READY;
        update();
    }

    /** Prepares the last playlist again after stop(). */
    public void retry() {
        if (state == STATE_IDLE && playlist != null) {
            state = items().isEmpty() ? STATE_ENDED : STATE_READY;
            update();
        }
    }

    public void stop() {
        stop(false);
    }

    /** With reset, the playlist is dropped too. */
    public void stop(boolean reset) {
        state = STATE_IDLE;
        if (reset) {
            playlist = null;
            windowIndex = 0;
        }
        update();
    }

    /** Nothing is held that needs freeing; the listeners are dropped and it plays no more. */
    public void release() {
        listeners.clear();
        released = true;
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        update();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update();
    }

    /** Under REPEAT_MODE_ONE, next and previous move on as under REPEAT_MODE_OFF. */
    public void next() {
        int position = shuffleModeEnabled ? shuffleOrder.indexOf(windowIndex) : windowIndex;
        if (position + 1 < items().size()) {
            seekTo(order(position + 1), 0);
        } else if (repeatMode == REPEAT_MODE_ALL && !items().isEmpty()) {
            seekTo(order(0), 0);
        }
    }

    public void previous() {
        int position = shuffleModeEnabled ? shuffleOrder.indexOf(windowIndex) : windowIndex;
        if (position > 0) {
            seekTo(order(position - 1), 0);
        } else if (repeatMode == REPEAT_MODE_ALL && !items().isEmpty()) {
            seekTo(order(items().size() - 1), 0);
        }
    }

    public boolean isPlaying() {
        return !released && state == STATE_READY && playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    /** The current item's format: null before an item is prepared and after stop(true). */
    public Format getAudioFormat() {
        return audioFormat;
    }

    private List<MediaSource> items() {
        return playlist == null ? Collections.<MediaSource>emptyList() : playlist.getItems();
    }

    private int order(int position) {
        return shuffleModeEnabled ? shuffleOrder.get(position) : position;
    }

    private void update() {
        MediaSource item = windowIndex < items().size() ? items().get(windowIndex) : null;
        if (item != formatItem) {
            formatItem = item;
            audioFormat = item == null ? null : ((ProgressiveMediaSource) item).readFormat();
        }
        mainHandler.post(this::report);
        final boolean playing = isPlaying();
        if (playing != reportedPlaying) {
            reportedPlaying = playing;
            mainHandler.post(() -> {
                for (EventListener listener : listeners) {
                    listener.onIsPlayingChanged(playing);
                }
            });
        }
    }

    /** Tells the listeners of the current item as it stands when this runs. */
    private void report() {
        if (formatItem != reportedItem) {
            reportedItem = formatItem;
            TrackGroupArray tracks = audioFormat == null ? new TrackGroupArray() : new TrackGroupArray(new TrackGroup(audioFormat));
            for (EventListener listener : listeners) {
                listener.onTracksChanged(tracks, new TrackSelectionArray());
            }
        }
    }
}
