/*
 * Plain activity that only shows the activity_main_medias layout when created and adds no other
 * behavior.
 */
package com.app.usbotgchecker;

import android.app.Activity;
import android.os.Bundle;

public class MainActivitymedia extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_medias);
    }
}
