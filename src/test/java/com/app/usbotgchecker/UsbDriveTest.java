/*
 * Drives the app through USB attach and detach broadcasts with Robolectric. Each drive is a folder
 * of test files under a temporary directory, which the libaums classes find through the
 * "libaums.drives" property. setUp binds a live file-server service and starts the activity, and
 * attach walks through the attach, permission and delay steps the app needs before its listing
 * appears. The tests check MainActivity's static URL slots and input source, the ports chosen, the
 * lists shown, and when the OTA updater is launched.
 */
package com.app.usbotgchecker;

import static com.app.usbotgchecker.AppHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.usbotgchecker.vcumedia.model.InputSource;
import com.github.mjdev.libaums.server.http.UsbFileHttpServerService;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbDriveTest {
    /**
     * These are the six files of a full update package; the OTA test writes the first five to one
     * drive and all six to another.
     */
    private static final String[] UPDATE = {"build.prop", "payload_properties.txt", "payload.bin",
            "build_diff.prop", "payload_properties_diff.txt", "payload_diff.bin"};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the directory under which each drive's folder sits, named by its device path.
     */
    private File drives;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        drives = Files.createTempDirectory("drives").toFile();
        // The property must be set before any drive opens, because UsbMassStorageDevice.init looks
        // up its folder here and throws IOException when the folder is missing.
        System.setProperty("libaums.drives", drives.getPath());
        // The created service's binder is registered for its component, so that the app's
        // bindService receives this running instance.
        UsbFileHttpServerService service = Robolectric.buildService(UsbFileHttpServerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UsbFileHttpServerService.class), service.onBind(null));
        activity = AppHarness.start().get();
    }

    @After
    public void tearDown() throws Exception {
        // usb1url and inputSource are static on MainActivity and outlive one activity, so the
        // harness is reset after each test as well as before it.
        AppHarness.reset();
    }

    /** Plugs in a drive, grants the permission that the app asks for and waits for its listing. */
    private UsbDevice attach(String name) {
        UsbDevice device = AppHarness.massStorage(name, 1);
        // The app answers the attach by asking for permission; settling lets that request happen
        // before the permission is granted.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
        // UsbManager's hidden grantPermission is reached by reflection, so the app finds the
        // permission held for this device.
        ReflectionHelpers.callInstanceMethod(app.getSystemService(UsbManager.class), "grantPermission", from(UsbDevice.class, device));
        // The app's own permission action tells it to go on with the now-granted device.
        app.sendBroadcast(new Intent("com.app.usbotgchecker.USB_PERMISSION"));
        settle();
        // Advancing the main looper's clock by two seconds runs work posted with a delay, after
        // which the listing is in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        return device;
    }

    private File drive(String name) {
        // Device names start with "/", and File(parent, child) appends them, giving the same
        // folder that init opens for that device.
        return new File(drives, name);
    }

    @Test
    public void attachedDriveIsServedListedAsUsb1AndItsImageShown() throws Exception {
        // The PNG is 40 by 41 pixels, so the width checked after the tap shows that this very file
        // was decoded.
        AppHarness.picture(new File(drive("/dev/bus/usb/001/002"), "Pics/cat.png"), 40, 41);
        AppHarness.write(new File(drive("/dev/bus/usb/001/002"), "notes.txt"), new byte[1]);
        UsbDevice device = attach("/dev/bus/usb/001/002");
        // The receiver's log field is compared with its exact spelling.
        assertEquals("SUCESSS", usbBroadcastReceiver.log_usbBroadcastReceiver);
        // The first drive is served on port 5965 and takes slot 1.
        assertEquals("http://127.0.0.1:5965", MainActivity.usb1url);
        assertEquals(InputSource.USB1, MainActivity.inputSource);

        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        settle();
        // notes.txt is left out, and the image title drops the extension.
        assertEquals(Arrays.asList("cat"), AppHarness.rows(activity, R.id.imgTitleView));
        AppHarness.tapRow(activity, 0);
        assertEquals(40, ((ImageView) activity.findViewById(R.id.image_frame)).getDrawable().getIntrinsicWidth());

        AppHarness.click(activity, R.id.image_play);
        // The drive is removed while the slideshow plays; the SLIDESHOW local broadcast and the
        // second play then run with no drive, and the source falls back to INTERNAL.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.app.usbotgchecker.SLIDESHOW"));
        settle();
        AppHarness.click(activity, R.id.image_play);
        assertEquals(InputSource.INTERNAL, MainActivity.inputSource);
    }

    @Test
    public void secondDriveTakesTheNextPortAndUsb2() throws Exception {
        AppHarness.write(new File(drive("/dev/bus/usb/001/002"), "a.mp3"), new byte[1]);
        AppHarness.write(new File(drive("/dev/bus/usb/001/003"), "b.mp3"), new byte[1]);
        attach("/dev/bus/usb/001/002");
        attach("/dev/bus/usb/001/003");
        // The second drive takes the next port, 5966, fills slot 2 and becomes the input source,
        // so the list shows only its own file.
        assertEquals("http://127.0.0.1:5966", MainActivity.usb2url);
        assertEquals(InputSource.USB2, MainActivity.inputSource);
        assertEquals(Arrays.asList("b.mp3"), AppHarness.rows(activity, R.id.list_content));
    }

    @Test
    public void detachedDriveFreesItsPortAndSlotAndFallsBackToInternal() throws Exception {
        AppHarness.write(new File(drive("/dev/bus/usb/001/002"), "a.mp3"), new byte[1]);
        UsbDevice device = attach("/dev/bus/usb/001/002");
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        settle();
        // Detaching empties slot 1 and the list, falls back to INTERNAL and leaves a dialog
        // showing.
        assertEquals("", MainActivity.usb1url);
        assertEquals(InputSource.INTERNAL, MainActivity.inputSource);
        assertTrue(AppHarness.rows(activity, R.id.list_content).isEmpty());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // Attaching the same drive again gets port 5965 and slot 1 back, so both were freed on
        // detach.
        attach("/dev/bus/usb/001/002");
        assertEquals("http://127.0.0.1:5965", MainActivity.usb1url);
        assertEquals(InputSource.USB1, MainActivity.inputSource);
    }

    @Test
    public void otaUpdaterStartsOnlyForTheWholeUpdatePackage() throws Exception {
        // copyOf keeps five names and leaves out payload_diff.bin.
        for (String file : Arrays.copyOf(UPDATE, 5)) {
            AppHarness.write(new File(drive("/dev/bus/usb/001/002"), "mek_8q_car_pie_9/" + file), new byte[1]);
        }
        attach("/dev/bus/usb/001/002");
        // With one file missing, the updater is not launched.
        assertFalse(otaStarted());
        for (String file : UPDATE) {
            AppHarness.write(new File(drive("/dev/bus/usb/001/003"), "mek_8q_car_pie_9/" + file), new byte[1]);
        }
        attach("/dev/bus/usb/001/003");
        // With all six files under mek_8q_car_pie_9, the updater activity is started.
        assertTrue(otaStarted());
    }

    private boolean otaStarted() {
        boolean started = false;
        // The loop drains every recorded activity start. The |= keeps true once any intent names
        // the OTA package, and the null check skips intents that have no component.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            started |= intent.getComponent() != null && intent.getComponent().getPackageName().equals("com.fsl.android.ota");
        }
        return started;
    }

    @Test
    public void filelistReceiverGivesTwoSlotsAndReusesTheFreedOne() {
        list("http://127.0.0.1:6001");
        list("http://127.0.0.1:6002");
        // A third list finds both slots taken and is not stored.
        list("http://127.0.0.1:6003");
        assertEquals("http://127.0.0.1:6001", MainActivity.usb1url);
        assertEquals("http://127.0.0.1:6002", MainActivity.usb2url);
        app.sendBroadcast(new Intent("com.app.usbotgchecker.USB_DETACHED_INTENT").putExtra("URL", "http://127.0.0.1:6001"));
        settle();
        assertEquals("", MainActivity.usb1url);
        // 6003 never got a slot, so its detach changes nothing; 6004 then lands in slot 1, which
        // 6001 freed.
        app.sendBroadcast(new Intent("com.app.usbotgchecker.USB_DETACHED_INTENT").putExtra("URL", "http://127.0.0.1:6003"));
        settle();
        list("http://127.0.0.1:6004");
        assertEquals("http://127.0.0.1:6004", MainActivity.usb1url);
    }

    private void list(String url) {
        app.sendBroadcast(new Intent("com.app.usbotgchecker.USB_LIST_INTENT")
                .putExtra("URL", url).putStringArrayListExtra("filelist", new ArrayList<String>()));
        settle();
    }
}
