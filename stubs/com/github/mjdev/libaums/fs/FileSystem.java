/*
 * Stand-in for libaums (com.github.mjdev.libaums), which no registry here serves: only the members
 * that the app calls. A drive is a device and is not rebuilt: its files are the folder named
 * by the system property "libaums.drives" followed by the device name, e.g.
 * <drives>/dev/bus/usb/001/002.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;

public class FileSystem {
    private final File root;

    public FileSystem(File root) {
        this.root = root;
    }

    public UsbFile getRootDirectory() {
        return new UsbFile(root, "/");
    }
}
