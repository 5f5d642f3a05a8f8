/*
 * Screen that shows whether the device supports USB host mode. Unless the shared flag in
 * usbBroadcastReceiver reads "SUCESSS", it also wires its buttons, starts the animated image and
 * lists build details. The feature check picks which of two panels is visible, and the flag check
 * gates everything else. onResume re-reads the flag and closes the screen once it matches.
 */
package com.app.usbotgchecker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.medialablk.easygifview.EasyGifView;

public class usbotgtest_main extends Activity {



    private ScrollView sv;

    private TextView text_view_system;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpWindow();
        // requestWindowFeature has to run before setContentView; calling it after content is set
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usbotgtest_main_layout);


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        if (getPackageManager().hasSystemFeature("android.hardware.usb.host")){
            // USB OTG is available
            findViewById(R.id.hls).setVisibility(View.VISIBLE);
            findViewById(R.id.hls_xconnect).setVisibility(View.GONE);
        } else {
            findViewById(R.id.hls).setVisibility(View.GONE);
            findViewById(R.id.hls_xconnect).setVisibility(View.VISIBLE);
            findViewById(R.id.banner_container2).setVisibility(View.GONE);
        }


        // When the flag already matches, none of this block runs: hls and hls2 get no listener and
        // the text stays empty, and onResume then closes the screen.
        if (!usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {

        findViewById(R.id.hls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        findViewById(R.id.hls2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(usbotgtest_main.this, pop_usbotgtest_main_hardware.class);
                startActivity(intent);
                // Finishing here means Back from the hardware screen does not return to this one.
                finish();
            }
        });


        EasyGifView easyGifView = findViewById(R.id.easyGifView);
        easyGifView.setGifFromResource(R.drawable.gif_circuit3d);


            // bindView must run before setMsg, which uses both views it looks up.
            bindView();
            setMsg("OS version: " + Build.VERSION.RELEASE);
            setMsg("MODEL: " + Build.MODEL);
            setMsg("Manufacture: " + Build.MANUFACTURER);
            setMsg("Host:  "+ Build.HOST);
            setMsg("SDK:  "+ Build.VERSION.SDK);
        }
    }

    /**
     * Appends one line and scrolls to the bottom so the newest line stays in view.
     */
    private void setMsg(String msg) {
        text_view_system.append(msg + "\n");
        sv.fullScroll(View.FOCUS_DOWN);
    }

    private void bindView() {
        sv = findViewById(R.id.main_sv);
        text_view_system = findViewById(R.id.text_view_system);
    }



    @Override
    protected void onResume() {
        super.onResume();
        if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
            finish();
        }
    }

    public void setUpWindow(){

    }
}
