/*
 * Stand-in for EasyGifView (com.medialablk.easygifview), which no registry here serves: it shows
 * the GIF resource that it is given, as a still picture.
 */
package com.medialablk.easygifview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EasyGifView extends ImageView {
    public EasyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifFromResource(int resId) {
        setImageResource(resId);
    }
}
