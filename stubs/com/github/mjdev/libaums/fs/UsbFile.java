/*
 * Stand-in for libaums (com.github.mjdev.libaums), which no registry here serves: only the members
 * that the app calls. A drive is a device and is not rebuilt: its files are the folder named
 * by the system property "libaums.drives" followed by the device name, e.g.
 * <drives>/dev/bus/usb/001/002.
 */
package com.github.mjdev.libaums.fs;

import java.io.File;
import java.io.IOException;

/** A file or folder of the drive, named by its path from the drive's root. */
public class UsbFile {
    private final File file;
    private final String absolutePath;

    UsbFile(File file, String absolutePath) {
        this.file = file;
        this.absolutePath = absolutePath;
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public UsbFile[] listFiles() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("cannot list " + absolutePath);
        }
        UsbFile[] files = new UsbFile[names.length];
        String prefix = absolutePath.equals("/") ? "/" : absolutePath + "/";
        for (int i = 0; i < names.length; i++) {
            files[i] = new UsbFile(new File(file, names[i]), prefix + names[i]);
        }
        return files;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /** The file behind it, for the HTTP server. */
    public File getFile() {
        return file;
    }
}
