/*
 * Stand-in for libaums (com.github.mjdev.libaums), which no registry here serves: only the members
 * that the app calls. A drive is a device and is not rebuilt: its files are the folder named
 * by the system property "libaums.drives" followed by the device name, e.g.
 * <drives>/dev/bus/usb/001/002.
 */
package com.github.mjdev.libaums.server.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.server.http.server.HttpServer;

import java.io.IOException;

/** Serves one drive at a time over HTTP. */
public class UsbFileHttpServerService extends Service {
    private HttpServer server;

    public class ServiceBinder extends Binder {
        public UsbFileHttpServerService getService() {
            return UsbFileHttpServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    public boolean isServerRunning() {
        return server != null && server.isAlive();
    }

    public void startServer(UsbFile root, HttpServer server) throws IOException {
        server.start(root);
        this.server = server;
    }

    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Override
    public void onDestroy() {
        stopServer();
        super.onDestroy();
    }
}
