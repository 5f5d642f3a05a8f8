package com.app.usbotgchecker.vcumedia.model;

/**
 * What the browser lists; BROWSE_DIR gives list rows in ImgDataAdapter.
 */
public enum BrowseMode {
    BROWSE_ALL,     // browse all directories and files visible to the app
    BROWSE_DIR,     // browse directories
    BROWSE_MEDIA,   // browse device media store of provided content type
}
