/*
 * Instruction screen that blinks a text view, prints two numbered steps for connecting USB storage
 * and closes itself once the shared flag in usbBroadcastReceiver reads "SUCESSS". Both close and
 * hls2 only finish the screen, and the hls click does nothing.
 */
package com.app.usbotgchecker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;
import android.widget.TextView;

public class usbotgtest_main_hardware extends Activity {



    private ScrollView sv;

    private TextView text_view_system;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpWindow();
        // requestWindowFeature has to run before setContentView, or it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usbotgtest_main_layout_hardware);




        final TextView view = findViewById(R.id.text_view_system2);
        int animationTime = 600; // ms

        // Fades from transparent to opaque in 600 ms after a 20 ms offset, then reverses and
        // repeats forever, so one full blink takes 1200 ms.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(animationTime);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        view.startAnimation(anim);

        findViewById(R.id.hls).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        findViewById(R.id.hls2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

            // bindView fills sv and text_view_system, which setMsg needs.
            bindView();
            setMsg("1. Please Connect External USB OTG Storage to you phone.\n");
            setMsg("2. Choose to enable USB OTG Checker as default access. ");

    }

    /**
     * Each call adds a newline after the text, so the first step, which already ends in one,
     * leaves a blank line after it.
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
        // Checked on every resume, so coming back after the flag is set closes the screen.
        if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
            finish();
        }
    }

    public void setUpWindow(){

    }
}
