package com.app.usbotgchecker.vcumedia.model;

/**
 * Media origin; usbFilelistReceiver hands out only USB1 and USB2.
 */
public enum InputSource {
    INTERNAL,   // Internal storage
    USB1,       // External storage usb 1
    USB2,       // External storage usb 2
    BLUETOOTH,  // Bluetooth paired device
    ONLINE,     // Online storage
}
