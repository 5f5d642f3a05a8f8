/*
 * Stand-in for libaums (com.github.mjdev.libaums), which no registry here serves: only the members
 * that the app calls. A drive is a device and is not rebuilt: its files are the folder named
 * by the system property "libaums.drives" followed by the device name, e.g.
 * <drives>/dev/bus/usb/001/002.
 */
package com.github.mjdev.libaums.server.http.server;

import com.github.mjdev.libaums.fs.UsbFile;

import java.io.IOException;

public interface HttpServer {
    void start(UsbFile root) throws IOException;

    void stop();

    boolean isAlive();
}
