package com.app.usbotgchecker.vcumedia.model;

/**
 *  [ENUM]
 *  Specify various AV playback mode.
 */
public enum PlaybackMode {
    /**
     * Reordering these changes their ordinal() values; RANDOM is 0.
     */
    RANDOM,         // Play music randomly
    REPEAT_ONE,     // Repeat the current music
    NORMAL,         // Play music in normal order
}
