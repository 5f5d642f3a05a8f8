package com.app.usbotgchecker;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application class. It keeps the application context for classes that are made
 * by the system before any activity, such as usbBroadcastReceiver.
 */
public class MyApp extends Application {
    private static Context appContext;

    /**
     * Set as soon as the application has its context, before any receiver or activity is made.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
