/*
 * Activity that shows the main layout and publishes its text view through a static field, with
 * scrolling turned on so long text can move inside the view.
 */
package com.app.usbotgchecker;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivityusbhandler extends AppCompatActivity {
    /**
     * Null until onCreate runs, and replaced each time the activity is created, so static readers
     * see the latest instance's view.
     */
    public static TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textView=findViewById(R.id.text_view_id);
        textView.setMovementMethod(new ScrollingMovementMethod());
    }



}
