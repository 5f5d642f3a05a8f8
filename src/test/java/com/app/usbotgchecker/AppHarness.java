/*
 * Gives the tests one starting point and a few actions. reset empties the media folder, queues
 * AsyncTask work on a fresh PausedExecutorService, and writes back the static fields of
 * MainActivity and the two USB receivers. start then builds MainActivity from the launcher intent,
 * and settle drains the queued tasks and the main looper together. click and tapRow call settle
 * after each tap, so what a test reads next already shows the whole reaction. song, picture and
 * write create media under SD, while list, rows and row lay out the media list so its rows can be
 * read.
 */
package com.app.usbotgchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.usbotgchecker.vcumedia.model.BrowseMode;
import com.app.usbotgchecker.vcumedia.model.InputSource;
import com.app.usbotgchecker.vcumedia.model.MediaType;
import com.app.usbotgchecker.vcumedia.model.PlaybackMode;
import com.github.mjdev.libaums.server.http.UsbFileHttpServerService;
import com.mpatric.mp3agic.ID3v24Tag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Test helper: puts the app's static state back as a new process has it, starts MainActivity from
 * the launcher intent with its background scans run to the end, and writes media files.
 */
final class AppHarness {
    /**
     * Root of all media the tests write; reset and each tearDown delete it so no file carries into
     * the next test.
     */
    static final File SD = new File("/sdcard/otgtest");
    /**
     * Holds the AsyncTask work queued since the last reset; none of it runs until settle, or a
     * test, calls runAll.
     */
    static PausedExecutorService background;

    private AppHarness() {}

    /**
     * Must run before start: static fields can keep their values from an earlier test in the same
     * sandbox, so each one is set back to its starting value here.
     */
    static void reset() throws IOException {
        deleteSd();
        background = new PausedExecutorService();
        // From here on, AsyncTasks wait in background instead of running at once, which lets a
        // test see dialogs that show while a scan is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background);
        set(androidx.localbroadcastmanager.content.LocalBroadcastManager.class, "mInstance", null);
        set(MainActivity.class, "appInstanceStarted", false);
        set(MainActivity.class, "exoPlayer", null);
        set(MainActivity.class, "homepage", true);
        set(MainActivity.class, "mExoPlayerFullscreen", false);
        set(MainActivity.class, "imageRotatingAnimation", false);
        set(MainActivity.class, "imageButtonVisAnim", false);
        set(MainActivity.class, "slideshowON", false);
        set(MainActivity.class, "prevImagePosition", 0);
        set(MainActivity.class, "currentPath", File.separator);
        set(MainActivity.class, "playbackMode", PlaybackMode.REPEAT_ONE);
        MainActivity.mqttIP = "";
        MainActivity.usb1url = "";
        MainActivity.usb2url = "";
        // Media pages start on internal storage, the audio type and the list of all files, which
        // is what the navigation tests expect before their first click.
        MainActivity.inputSource = InputSource.INTERNAL;
        MainActivity.mediaMode = MediaType.AUDIO;
        MainActivity.browseMode = BrowseMode.BROWSE_ALL;
        // The three lists are cleared in place rather than replaced, so the same list objects stay
        // in the static fields.
        for (String list : Arrays.asList("playFullList", "playFilteredList", "playItemPositionList")) {
            ((List<?>) ReflectionHelpers.getStaticField(MainActivity.class, list)).clear();
        }
        // Any value other than the receiver's success value sends the check button and the OTG
        // screens down their failure path.
        usbBroadcastReceiver.log_usbBroadcastReceiver = "NULL";
        UsbFileHttpServerService service = ReflectionHelpers.getStaticField(usbBroadcastReceiver.class, "serverService");
        // A server left running by an earlier test is stopped before its field is cleared, so its
        // port is freed.
        if (service != null) {
            service.stopServer();
        }
        set(usbBroadcastReceiver.class, "serverService", null);
        set(usbBroadcastReceiver.class, "portStack", new LinkedList<>(Arrays.asList(5965, 5966, 5967, 5968, 5969)));
        set(usbBroadcastReceiver.class, "portUsed", new LinkedList<Integer>());
        set(usbBroadcastReceiver.class, "deviceHashMap", new java.util.HashMap<>());
        set(usbBroadcastReceiver.class, "portHashMap", new java.util.HashMap<>());
        set(usbFilelistReceiver.class, "deviceHashMap", new java.util.HashMap<>());
        set(usbFilelistReceiver.class, "inputStack", new LinkedList<>(Arrays.asList(InputSource.USB1, InputSource.USB2)));
    }

    /**
     * Reflection lets private static fields be set without changing the app's code.
     */
    private static void set(Class<?> type, String field, Object value) {
        ReflectionHelpers.setStaticField(type, field, value);
    }

    /**
     * Reverse path order puts each file and subfolder before its parent folder, so every folder is
     * empty when File.delete reaches it; for example otgtest/Music/a.mp3 goes before
     * otgtest/Music.
     */
    static void deleteSd() throws IOException {
        if (SD.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(SD.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /** A USB mass-storage device (interface class 8) as the system reports it. */
    static android.hardware.usb.UsbDevice massStorage(String name, int vendorId) {
        // UsbInterface, UsbConfiguration and UsbDevice are built through their hidden constructors
        // by reflection; class 8 is set on the interface only.
        android.hardware.usb.UsbInterface storage = ReflectionHelpers.callConstructor(android.hardware.usb.UsbInterface.class,
                from(int.class, 0), from(int.class, 0), from(String.class, "storage"),
                from(int.class, 8), from(int.class, 6), from(int.class, 0x50));
        android.hardware.usb.UsbConfiguration configuration = ReflectionHelpers.callConstructor(android.hardware.usb.UsbConfiguration.class,
                from(int.class, 1), from(String.class, "config"), from(int.class, 0), from(int.class, 0));
        ReflectionHelpers.callInstanceMethod(configuration, "setInterfaces",
                from(android.os.Parcelable[].class, new android.os.Parcelable[] {storage}));
        // The device-level class passed here is 0, which is why the start-up log shows DeviceClass
        // 0 for this drive.
        android.hardware.usb.UsbDevice device = ReflectionHelpers.callConstructor(android.hardware.usb.UsbDevice.class,
                from(String.class, name), from(int.class, vendorId), from(int.class, 1), from(int.class, 0),
                from(int.class, 0), from(int.class, 0), from(String.class, "maker"), from(String.class, "drive"),
                from(String.class, "1.0"), from(android.hardware.usb.UsbConfiguration[].class, new android.hardware.usb.UsbConfiguration[] {configuration}),
                from(android.hardware.usb.IUsbSerialReader.class, new android.hardware.usb.IUsbSerialReader.Stub() {
                    // The serial reader gives every package the same serial.
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                }),
                from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(boolean.class, false), from(boolean.class, false));
        android.hardware.usb.UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(android.hardware.usb.UsbManager.class);
        // Registering the device with the shadow UsbManager, with permission already granted, lets
        // the app find it among the attached devices at start.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * The intent the launcher would send, read from the manifest through the package manager.
     */
    static Intent launchIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static ActivityController<MainActivity> start() {
        // setup runs the activity's first lifecycle through resume; settle then finishes the scans
        // that start-up queued.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        settle();
        return controller;
    }

    /** Runs the queued background tasks and the main looper until both are done. */
    static void settle() {
        // Each round idles the main looper, then runs every queued task. Tasks post their results
        // to the main thread, and handling those results may queue more tasks. The loop ends on
        // the first round where runAll finds nothing: a scan queued during the first idle runs in
        // round one, its result is handled in round two's idle, and round two ends when runAll
        // returns 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity activity, int id) {
        // The cast assumes the id belongs to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(MainActivity activity, int id) {
        // performClick fires the listener at once; settle then runs whatever that listener queued.
        activity.findViewById(id).performClick();
        settle();
    }

    /** An MP3 file that holds an ID3v2 tag and no sound. */
    static File song(File file, String title, String artist, String album, byte[] picture) throws Exception {
        // The file holds only the tag bytes, so a scan can read its title, artist, album and
        // picture.
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        // With a null picture no image frame is added, so that song has no album art.
        if (picture != null) {
            tag.setAlbumImage(picture, "image/png");
        }
        return write(file, tag.toBytes());
    }

    /** A small PNG picture. */
    static File picture(File file, int width, int height) throws IOException {
        // A blank RGB image; the tests tell pictures apart only by their width, such as 10, 20 or
        // 30 pixels.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Parent folders are made first, since ImageIO.write does not create them.
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    static File write(File file, byte[] bytes) throws IOException {
        // Creates missing parent folders before the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Lays the media list out, so that each of its rows has a view. */
    static androidx.recyclerview.widget.RecyclerView list(MainActivity activity) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measured and laid out at exactly 480 by 4000 pixels, so every row of these short lists
        // gets a view holder. A row lying past 4000 pixels would have none, and
        // findViewHolderForAdapterPosition would return null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The texts that the list's rows show in the given view id. */
    static List<String> rows(MainActivity activity, int id) {
        // The list is laid out again on each call, so rows added since the last call are included.
        androidx.recyclerview.widget.RecyclerView list = list(activity);
        List<String> texts = new ArrayList<>();
        // One text per adapter item, in adapter order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(MainActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapRow(MainActivity activity, int position) {
        row(activity, position).performClick();
        // Settles so the playback or folder change the tap starts is complete before the next
        // check.
        settle();
    }
}
