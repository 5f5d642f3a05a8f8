/*
 * Sets the MQTT broker URI and client id from string resources, and swaps the host for
 * MainActivity.mqttIP when that is non-empty.
 */
package com.app.usbotgchecker.vcumedia.utils;

import android.content.Context;

import com.app.usbotgchecker.MainActivity;
import com.app.usbotgchecker.R;

public class MQTTHelper {

    private String serverUri = "tcp://192.168.1.23:1883";
    private String clientId = "androidClient";
    private String mqttMessageString;

    private Context appContext;

    public MQTTHelper(Context context) {
        serverUri = context.getResources().getString(R.string.server_ip);
        clientId = context.getResources().getString(R.string.client_id);
        appContext = context;
        // The override drops the resource URI and always adds the tcp scheme and port 1883, so
        // mqttIP has to hold only a host.
        if(!MainActivity.mqttIP.equals(""))
            this.serverUri = "tcp://" + MainActivity.mqttIP + ":1883";
    }

}
