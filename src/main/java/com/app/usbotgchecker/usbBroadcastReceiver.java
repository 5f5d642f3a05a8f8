/*
 * Watches USB attach and detach broadcasts, asks for permission on mass-storage drives, and once
 * permission is granted serves the drive's first partition over a local HTTP server on a port
 * taken from a small pool. After permission, the drive is recorded under its device id, a port is
 * reserved, and the server service is started and bound. Two seconds later the drive is
 * initialized, the server started, all file paths listed and broadcast, and an updater app
 * launched if the update files are present. Detaching a recorded drive frees its port and
 * broadcasts its URL, and drive, port and server state are static, shared by every receiver
 * instance.
 */
package com.app.usbotgchecker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.FileSystem;
import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.partition.Partition;
import com.github.mjdev.libaums.server.http.UsbFileHttpServerService;
import com.github.mjdev.libaums.server.http.server.AsyncHttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

public class usbBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "com.app.usbotgchecker";
    /**
     * The same action names the permission PendingIntent and the filter for
     * mUSBPermissionStatusReceiver, so the two must match.
     */
    private final String ACTION_USB_PERMISSION = "com.app.usbotgchecker.USB_PERMISSION";

    /**
     * Field initializers run in textual order, so this must stay above serviceIntent, which is
     * built from it.
     */
    private final Context myAppContext = MyApp.getAppContext();
    private final UsbManager usbManager;
    /**
     * Drives that were granted permission, keyed by the decimal string of their USB device id;
     * detach only acts on ids found here.
     */
    private static HashMap<String, UsbMassStorageDevice> deviceHashMap = new HashMap<>();
    /**
     * Port reserved for each drive, under the same keys as deviceHashMap; the two maps are filled
     * and emptied together.
     */
    private static HashMap<String, Integer> portHashMap = new HashMap<>();
    /**
     * Free ports used as a stack: pop takes the front, so the first drive gets 5965 and the next
     * 5966, and a freed port is pushed back and reused first. Once all five are taken, another pop
     * throws NoSuchElementException.
     */
    private static LinkedList<Integer> portStack = new LinkedList<>(Arrays.asList(5965, 5966, 5967, 5968, 5969));
    private static LinkedList<Integer> portUsed = new LinkedList<Integer>();

    private Intent serviceIntent = new Intent(myAppContext, UsbFileHttpServerService.class);
    private ServiceConnection httpServiceConnection;
    /**
     * Set by the service connection only after bindService completes, and null until then, which
     * startHttpServer checks.
     */
    private static UsbFileHttpServerService serverService;
    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
    /**
     * Status text for other code to read: set on each attach, changed again when a mass-storage
     * drive matches, and when a recorded drive is removed.
     */
    public static String log_usbBroadcastReceiver = "NULL";

    /**
     * The permission callback reads this field when it runs, so it refers to the most recent drive
     * matched on attach.
     */
    private static UsbMassStorageDevice usbDriveDevice = null;
    private static FileSystem currentFs = null;
    private static UsbFile usbRoot = null;


    /**
     * Gets the USB manager from the application context and prepares the connection that fills
     * serverService once the HTTP service binds.
     */
    public usbBroadcastReceiver(){
        usbManager = (UsbManager) myAppContext.getSystemService(Context.USB_SERVICE);
        httpServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "on service connected " + name);
                usbBroadcastReceiver.serverService = ((UsbFileHttpServerService.ServiceBinder) service).getService();

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "on service disconnected " + name);
                usbBroadcastReceiver.serverService = null;
            }
        };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "USB receiver broadcast received");
        // The attach branch only asks for permission; the drive is recorded later, in
        // mUSBPermissionStatusReceiver.
        if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            log_usbBroadcastReceiver = "Detected USB OTG Signal";
            /*
             * This is our notification for the USB device intent!
             */
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // Devices that aren't mass storage never appear in this list, so attaching them
            // changes nothing beyond the status text.
            for(UsbMassStorageDevice volumeDevice : UsbMassStorageDevice.getMassStorageDevices(myAppContext)){
                if (volumeDevice.getUsbDevice().equals(usbDevice)) {
                    log_usbBroadcastReceiver = "SUCESSS";
                    Log.i(TAG, "USB Mass Storage Device detected");
                    // The permission receiver is registered here on each match and unregisters
                    // itself after its first answer.
                    myAppContext.registerReceiver(mUSBPermissionStatusReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                    Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
                    permissionIntent.putExtra("DeviceName", volumeDevice.getUsbDevice());
                    // With request code 0 and no flags, repeated requests reuse the same
                    // PendingIntent; the callback identifies the drive through usbDriveDevice
                    // rather than the DeviceName extra.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(myAppContext, 0, permissionIntent, 0);
                    // The system answers by sending the ACTION_USB_PERMISSION broadcast, after the
                    // user responds or at once if permission is already held.
                    usbManager.requestPermission(volumeDevice.getUsbDevice(), mPermissionIntent);
                    usbDriveDevice = volumeDevice;
                }
            }
            for (String key : deviceHashMap.keySet()) {
            }
        } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only drives that received permission are in the map, so detaching anything else
            // leaves both maps and the port pool untouched.
            if (deviceHashMap.containsKey(String.valueOf(usbDevice.getDeviceId()))) {
                Log.i(TAG, "USB Mass Storage Device removed");

                log_usbBroadcastReceiver = "USB Mass Storage Device removed";

                try {
                    Intent intent_stop = new Intent(myAppContext, usbBroadcastReceiver.class);
                    intent_stop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myAppContext.startActivity(intent_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The same id string keys both maps, so the port lookup cannot be null here; the
                // freed port goes back to the front of portStack.
                deviceHashMap.remove(String.valueOf(usbDevice.getDeviceId()));
                Integer portRelease = portHashMap.get(String.valueOf(usbDevice.getDeviceId()));
                portHashMap.remove(String.valueOf(usbDevice.getDeviceId()));
                portStack.push(portRelease);
                portUsed.remove(portRelease);
                broadcastUSBdetached("http://127.0.0.1:" +portRelease.toString());
            }

            for (String key : deviceHashMap.keySet()) {
            }
        }
    }

    /**
     * Stops the server and its service only if a server is running, then unbinds
     * httpServiceConnection.
     */
    private void stopHTTPServer(){
        if (usbBroadcastReceiver.serverService != null && usbBroadcastReceiver.serverService.isServerRunning()) {
            Log.i(TAG, "Stopping existing server service");
            usbBroadcastReceiver.serverService.stopServer();
            if (serviceIntent != null)
                myAppContext.stopService(serviceIntent);
        }
        if (httpServiceConnection != null)
            myAppContext.unbindService(httpServiceConnection);
    }

    /**
     * Serves usbRoot on the given port through the bound service; if the bind has not completed
     * yet, it shows a toast and returns without serving.
     */
    private void startHttpServer(UsbFile usbRoot, int port) {
        Log.d(TAG, "starting HTTP server");
        if (usbBroadcastReceiver.serverService == null) {
            Toast.makeText(myAppContext, "serverService == null!", Toast.LENGTH_LONG).show();
            return;
        }
        // A running server is stopped first, so the new start replaces whatever this service was
        // serving.
        if (usbBroadcastReceiver.serverService.isServerRunning()) {
            Log.d(TAG, "Stopping existing server service");
            usbBroadcastReceiver.serverService.stopServer();
        }
        try {
            usbBroadcastReceiver.serverService.startServer(usbRoot, new AsyncHttpServer(port));
        } catch (IOException e) {
            Log.e(TAG, "Error starting HTTP server", e);
            Toast.makeText(myAppContext, "Could not start HTTP server", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the tree depth-first, appending absolute paths of files but never of directories to
     * the given list, and returns that same list. An IOException while listing a subdirectory is
     * caught inside that nested call, so the parent keeps listing its other entries.
     */
    private ArrayList<String> recursiveFilelisting(UsbFile usbFile, ArrayList<String> fileList){
        try {
            if (usbFile.isDirectory()) {
                UsbFile[] subFiles = usbFile.listFiles();
                if ( subFiles.length > 0 ) {
                    // There are some files... let's get a directory listing
                    for ( UsbFile someFile : subFiles ){
                        if(someFile.isDirectory()){
                            recursiveFilelisting(someFile, fileList);
                        }
                        else {
                            fileList.add(someFile.getAbsolutePath());
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception accessing USB path " + e);
        }
        return fileList;
    }

    private void broadcastFileListing(String url, ArrayList<String> filelist) {
        Intent intent = new Intent();
        intent.setAction("com.app.usbotgchecker.USB_LIST_INTENT");
        // setFlags replaces any flags already on the intent with this single value.
        intent.setFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.putExtra("URL", url);
        intent.putStringArrayListExtra("filelist", filelist);
        myAppContext.sendBroadcast(intent);
    }

    private void broadcastUSBdetached(String url) {
        Intent intent = new Intent();
        intent.setAction("com.app.usbotgchecker.USB_DETACHED_INTENT");
        intent.setFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND);
        intent.putExtra("URL", url);
        myAppContext.sendBroadcast(intent);
    }

    /**
     * True only when all six update files sit directly in the update folder at the root; paths are
     * compared exactly, so a copy in another folder or with different letter case does not count.
     */
    private boolean checkUpdateFiles(ArrayList<String> filelist){

        String updateFolder = "/mek_8q_car_pie_9/";

        return filelist.contains(updateFolder+"build.prop") && filelist.contains(updateFolder+"payload_properties.txt") &&
                filelist.contains(updateFolder+"payload.bin") && filelist.contains(updateFolder+"build_diff.prop") &&
                filelist.contains(updateFolder+"payload_properties_diff.txt") && filelist.contains(updateFolder+"payload_diff.bin");
    }

    /**
     * Handles one permission answer for the drive in usbDriveDevice. When permission is granted,
     * it records the drive, reserves a port, starts and binds the server service, and leaves the
     * rest to a task run two seconds later, because the bind completes asynchronously.
     */
    private BroadcastReceiver mUSBPermissionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                    // Asks the manager directly instead of reading a result extra, so the outcome
                    // follows the drive's current permission state.
                    if (usbManager.hasPermission(usbBroadcastReceiver.usbDriveDevice.getUsbDevice())) {
                        deviceHashMap.put(String.valueOf(usbBroadcastReceiver.usbDriveDevice.getUsbDevice().getDeviceId()),
                                usbBroadcastReceiver.usbDriveDevice);
                        // The port is tied to the device id so that detach can find it and return
                        // it to the pool.
                        Integer portNumber = portStack.pop();
                        portUsed.push(portNumber);
                        portHashMap.put(String.valueOf(usbBroadcastReceiver.usbDriveDevice.getUsbDevice().getDeviceId()), portNumber);

                        // Start server
                        myAppContext.startService(serviceIntent);
                        // startService keeps the service running apart from the binding, and
                        // BIND_AUTO_CREATE creates it if needed; serverService is set only when
                        // onServiceConnected fires.
                        myAppContext.bindService(serviceIntent, httpServiceConnection, Context.BIND_AUTO_CREATE);
                        Handler handler = new Handler();
                        // Captured now so the delayed task works on this drive even if
                        // usbDriveDevice is replaced during the delay.
                        UsbMassStorageDevice finalUsbDriveDevice = usbBroadcastReceiver.usbDriveDevice;
                        // Give the server a few seconds to start up
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                boolean init_failed = false;
                                try {
                                    finalUsbDriveDevice.init();
                                } catch (IOException e) {
                                    init_failed = true;
                                    Log.e(TAG, "Exception initializing USB Mass Storage device " + e);
                                }
                                // Only the first partition is used; a failed init, a drive with no
                                // partitions or a null file system ends the task without serving
                                // or broadcasting.
                                if (! init_failed && ! finalUsbDriveDevice.getPartitions().isEmpty()) {
                                    currentFs = finalUsbDriveDevice.getPartitions().get(0).getFileSystem();
                                    if ( currentFs != null ){
                                        usbRoot = currentFs.getRootDirectory();
                                        // The server is started before the listing, so the
                                        // broadcast port is already served unless the start failed
                                        // or serverService was still null.
                                        startHttpServer(usbRoot, portNumber);

                                        ArrayList<String> theFullFileList = recursiveFilelisting(usbRoot, new ArrayList<String>());
                                        String baseUrl = "http://127.0.0.1:" + portNumber.toString();
                                        String encodedUrl = "";
                                        for (String path : theFullFileList){
                                            try {
                                                encodedUrl = URLEncoder.encode(baseUrl + path, "UTF-8");
                                            } catch (IOException e) {
                                                Log.e(TAG, "Exception encoding USB file absolute path " + e);
                                            }
                                        }

                                        // The broadcast carries the raw, unencoded paths from the
                                        // listing.
                                        broadcastFileListing(baseUrl, theFullFileList);

                                        // Launch the OTA updater when the drive holds a complete update package
                                        if (checkUpdateFiles(theFullFileList)){
                                            // The updater activity is named by explicit component;
                                            // NEW_TASK is required to start an activity from the
                                            // application context, and SINGLE_TOP reuses an
                                            // instance already on top.
                                            Intent LaunchIntent = new Intent();
                                            LaunchIntent.setAction(Intent.ACTION_MAIN);
                                            LaunchIntent.setComponent(new ComponentName( "com.fsl.android.ota", "com.fsl.android.ota.OtaAppActivity"));
                                            LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            myAppContext.startActivity(LaunchIntent);
                                        }
                                    }
                                }
                            }
                        }, 2 * 1000);   // Wait 2 seconds for the server service to start up
                    }
                    // Also runs after a denied answer, so the receiver stops listening after its
                    // first result either way.
                    myAppContext.unregisterReceiver(mUSBPermissionStatusReceiver);
                }
    };
}
