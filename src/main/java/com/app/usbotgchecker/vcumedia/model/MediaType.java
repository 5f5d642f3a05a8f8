package com.app.usbotgchecker.vcumedia.model;

/**
 * AUDIO and VIDEO change how ImgDataAdapter lays out and labels rows.
 */
public enum MediaType {
    UNKNOWN,        // default
    DIRECTORY,      // Directory
    IMAGE,          // Image files
    AUDIO,          // Audio, music files
    VIDEO,          // Video, movie files
}
