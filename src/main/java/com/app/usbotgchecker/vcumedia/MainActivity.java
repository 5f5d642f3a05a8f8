/*
 * Media screen whose onCreate does nothing beyond inflating the activity_main_media layout.
 */
package com.app.usbotgchecker.vcumedia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.app.usbotgchecker.R;

public class MainActivity extends Activity {
    private static Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_media);
    }
}
