/*
 * Shows the usbotgtest_main screen as a dimmed pop-up window by overriding setUpWindow. It drops
 * the title, dims what lies behind, anchors the window near the top, and sizes it as a fraction of
 * the display picked by the screen-size class.
 */
package com.app.usbotgchecker;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class pop_usbotgtest_main extends usbotgtest_main {
    @Override
    public void setUpWindow(){
        // requestWindowFeature only works before any content view is added, so setUpWindow has to
        // run ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // With TOP and CENTER gravity, x and y are offsets from that anchor: the window sits 300
        // pixels below the top and 5 pixels off the horizontal center.
        params.gravity = Gravity.TOP | Gravity.CENTER;
        params.x = 5;
        params.y = 300;
        params.alpha = 1.0f;
        // A dim amount of 0.9 darkens the content behind almost fully, and it applies only because
        // FLAG_DIM_BEHIND was set above.
        params.dimAmount = 0.9f;
        getWindow().setAttributes(params);

        // Display size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // this is for screen with different sizes
        switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            // Small screens get 70 percent of the width and half the height in both orientations;
            // a 720 by 1280 display gives a 504 by 640 window.
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                if (height > width) {
                    getWindow().setLayout((int) (width * 0.7), (int) (height * 0.5));
                }
                else {
                    getWindow().setLayout((int) (width * 0.7), (int) (height * 0.5));
                }
                break;
            // Normal and large screens both use 90 percent of the width and 60 percent of the
            // height, whatever the orientation.
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                if (height > width) {
                    getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));
                }
                else {
                    getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if (height > width) {
                    getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));
                }
                else {
                    getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));
                }
                break;
            // Any other size class, including extra large and undefined, gets 90 percent of the
            // width in portrait but 70 percent in landscape, with half the height in both.
            default:
                if (height > width) {
                    getWindow().setLayout((int) (width * 0.9), (int) (height * 0.5));
                }
                else {
                    getWindow().setLayout((int) (width * 0.7), (int) (height * 0.5));
                }
        }
    }
}
