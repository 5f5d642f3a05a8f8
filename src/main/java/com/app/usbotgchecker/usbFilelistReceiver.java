/*
 * Gives each newly listed USB folder one of two device slots and relays attach and detach events
 * as local broadcasts. A file-list intent takes the front slot from a shared pool, records it
 * under the folder URL and forwards the slot, URL and list. A detach intent returns that folder's
 * slot to the pool and forwards the slot. The pool and map are static, so they persist across
 * receiver instances in the process.
 */
package com.app.usbotgchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.usbotgchecker.vcumedia.model.InputSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class usbFilelistReceiver extends BroadcastReceiver {
    private static HashMap<String, InputSource> deviceHashMap = new HashMap<>();

    /**
     * Starts as USB1 then USB2. Pop takes from the front and push returns to the front, so the
     * first attach gets USB1 and the second USB2. After USB1's folder detaches, the next attach
     * gets USB1 again.
     */
    private static LinkedList<InputSource> inputStack = new LinkedList<>(Arrays.asList(InputSource.USB1, InputSource.USB2));

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        if (intentAction.equals("com.app.usbotgchecker.USB_LIST_INTENT")) {
            if (intent.hasExtra("URL") && intent.hasExtra("filelist")) {
                String parentfolder = intent.getExtras().getString("URL");
                ArrayList<String> listfile = intent.getExtras().getStringArrayList("filelist");

                // With both slots taken, a third listing is dropped: no mapping, broadcast or
                // toast.
                if (!inputStack.isEmpty()) {
                    InputSource device = inputStack.pop();
                    // An attach repeated for the same folder takes a further slot and replaces the
                    // earlier mapping.
                    deviceHashMap.put(parentfolder, device);
                    Intent send_intent = new Intent(MainActivity.getAppContext().getResources().getString(R.string.intent_tag_usb_attached));
                    send_intent.putExtra("USB", device);
                    send_intent.putExtra("URL", parentfolder);
                    send_intent.putStringArrayListExtra("filelist", listfile);
                    LocalBroadcastManager.getInstance(MainActivity.getAppContext()).sendBroadcast(send_intent);
                    Toast.makeText(context, "Please Wait........Checking", Toast.LENGTH_LONG).show();
                }

            }
        } else if (intentAction.equals("com.app.usbotgchecker.USB_DETACHED_INTENT")) {
            if (intent.hasExtra("URL")) {
                String parentfolder = intent.getExtras().getString("URL");
                InputSource inputSource = deviceHashMap.get(parentfolder);
                // The slot goes back to the front of the pool for the next attach. A folder that
                // holds no slot (an ignored third device, or one already detached) gives none back.
                if (inputSource != null) {
                    inputStack.push(inputSource);
                }
                deviceHashMap.remove(parentfolder);
                Toast.makeText(context, "Please Wait........Removed", Toast.LENGTH_LONG).show();
                Intent send_intent = new Intent(MainActivity.getAppContext().getResources().getString(R.string.intent_tag_usb_detached));
                // When the folder held no slot, the detach broadcast still goes out, with a null
                // USB extra.
                send_intent.putExtra("USB", inputSource);
                LocalBroadcastManager.getInstance(MainActivity.getAppContext()).sendBroadcast(send_intent);

            }

        }

    }
}
