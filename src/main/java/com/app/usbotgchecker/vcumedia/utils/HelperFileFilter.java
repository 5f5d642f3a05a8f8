/*
 * Sorts a file name into a MediaType by its lowercased extension: getMediaType takes the extension
 * from getFileExtension, and any name whose extension is not in its lists comes back as UNKNOWN.
 */
package com.app.usbotgchecker.vcumedia.utils;

import com.app.usbotgchecker.vcumedia.model.MediaType;

public class HelperFileFilter {
    public static String getFileExtension(String file) {
        int dot = file.lastIndexOf('.');
        String ext = "";
        // The check is dot > 0 rather than dot >= 0, so a name with no dot or only a leading dot,
        // such as ".mp3", gets "" and so counts as UNKNOWN.
        if (dot > 0) {
            ext = file.substring(dot + 1).toLowerCase();
        }
        return ext;
    }
    public static MediaType getMediaType(String file) {
        MediaType type = MediaType.UNKNOWN;
        String ext = getFileExtension(file);
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp") || ext.equals("png") || ext.equals("gif")) {
            type = MediaType.IMAGE;
        } else if (ext.equals("mp3") || ext.equals("wma") || ext.equals("aac")) {
            type = MediaType.AUDIO;
        } else if (ext.equals("mp4") || ext.equals("m4v") || ext.equals("mov") || ext.equals("mkv") || ext.equals("3gp") || ext.equals("wmv") || ext.equals("avi")) {
            type = MediaType.VIDEO;
        }
        return type;
    }
}
