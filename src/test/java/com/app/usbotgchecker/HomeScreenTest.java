/*
 * Drives MainActivity's home page and its side screens: the start-up scan and OTG log, the check,
 * about and rate dialogs, the bottom navigation, the MQTT address dialog, and the OTG info and
 * hardware screens. Each test starts from AppHarness.reset, and most from AppHarness.start, so
 * statics and background tasks are as a fresh process has them. Results are read from TextView
 * texts, dialog states and the intents the activities start, and tearDown removes the media
 * folder.
 */
package com.app.usbotgchecker;

import static com.app.usbotgchecker.AppHarness.click;
import static com.app.usbotgchecker.AppHarness.settle;
import static com.app.usbotgchecker.AppHarness.start;
import static com.app.usbotgchecker.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.usbotgchecker.vcumedia.utils.MQTTHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Before
    public void setUp() throws Exception {
        // Must come before any activity is built, since the activity reads these statics and
        // queues its scans on the executor set here.
        AppHarness.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Deletes the files even when a test fails, so the next test's scan does not see them.
        AppHarness.deleteSd();
    }

    @Test
    public void startScansUnderTheDialogAndLogsTheOtgState() {
        Intent launch = AppHarness.launchIntent();
        // Confirms that the manifest's launcher entry is MainActivity before the intent is used.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Built without AppHarness.start, so the scan is still queued and its dialog can be seen
        // before settle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ProgressDialog scanDialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(scanDialog.isShowing());
        assertEquals("Checking Signal...", shadowOf(scanDialog).getMessage());
        // Running the queued scan to the end is what dismisses the dialog.
        settle();
        assertFalse(scanDialog.isShowing());
        assertTrue(text(activity, R.id.main_tv_msg).contains("Log# Waiting OTG Signal"));
        // No permission is granted here, so start-up asks for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Start-up puts exactly one view into the banner container.
        assertEquals(1, ((android.widget.LinearLayout) activity.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void startWithPermissionLogsItAndEachUsbDevice() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission and a registered drive both exist before start, so the start-up log takes
        // the granted path and lists the drive's fields.
        AppHarness.massStorage("/dev/bus/usb/001/002", 4660);
        String log = text(start().get(), R.id.main_tv_msg);
        assertTrue(log.contains("Log# Permission Granted"));
        assertTrue(log.contains("DeviceName   /dev/bus/usb/001/002"));
        // 0 is the device-level class from massStorage; the interface, whose name the last check
        // finds, carries the storage class.
        assertTrue(log.contains("DeviceClass   0"));
        assertTrue(log.contains("VendorID   4660"));
        assertTrue(log.contains("storage   "));
    }

    @Test
    public void checkButtonOpensTheConnectDialogThenCyclesTheFailureMessages() {
        MainActivity activity = start().get();
        // Clicking mp4 opens the connect dialog.
        click(activity, R.id.mp4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString().contains("Please connect"));
        // btn2 closes the dialog and logs the first failure message.
        dialog.findViewById(R.id.btn2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(text(activity, R.id.main_tv_msg).endsWith("Failed to detect USB OTG Storage Signal.  \n"));

        // Each later click appends one message, in the order Failed, Please connect, Try
        // disconnect, then Failed again, so the messages go round in threes.
        click(activity, R.id.mp4);
        assertTrue(text(activity, R.id.main_tv_msg).endsWith("Failed to detect USB OTG Storage Signal.  \n"));
        click(activity, R.id.mp4);
        assertTrue(text(activity, R.id.main_tv_msg).endsWith("Please connect external USB OTG Storage.  \n"));
        click(activity, R.id.mp4);
        assertTrue(text(activity, R.id.main_tv_msg).endsWith("Try disconnect USB OTG Storage and then connect again.  \n"));
        click(activity, R.id.mp4);
        assertTrue(text(activity, R.id.main_tv_msg).endsWith("Failed to detect USB OTG Storage Signal.  \n"));

        // Once the receiver holds its success value, the next click logs detection and relabels
        // the device text instead of adding a failure.
        usbBroadcastReceiver.log_usbBroadcastReceiver = "SUCESSS";
        click(activity, R.id.mp4);
        assertTrue(text(activity, R.id.main_tv_msg).endsWith("Log# Detected USB OTG Signal  \n"));
        assertEquals("USB OTG Signal Detected", text(activity, R.id.usb_devicetxt1));
    }

    @Test
    public void connectDialogClosesWithItsOtherButtons() {
        ActivityController<MainActivity> controller = start();
        for (int button : new int[] {R.id.btn0, R.id.btn1}) {
            // Each round pauses and resumes the activity, clicks mp4, then closes the new dialog
            // with btn0 in the first round and btn1 in the second.
            controller.pause().resume();
            click(controller.get(), R.id.mp4);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void otgInfoScreenShowsTheHostPanelAndOpensTheHardwareScreen() {
        // Declaring USB host support makes the info screen show its hls panel and hide
        // hls_xconnect; the next test shows the opposite without the feature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.usb.host", true);
        MainActivity activity = start().get();
        // local starts the OTG info screen; it is built by hand from the recorded intent.
        click(activity, R.id.local);
        Intent infoIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(pop_usbotgtest_main.class.getName(), infoIntent.getComponent().getClassName());
        pop_usbotgtest_main info = Robolectric.buildActivity(pop_usbotgtest_main.class, infoIntent).setup().get();
        assertEquals(View.VISIBLE, info.findViewById(R.id.hls).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.hls_xconnect).getVisibility());
        assertTrue(((TextView) info.findViewById(R.id.text_view_system)).getText().toString().startsWith("OS version: "));
        assertNotNull(((ImageView) info.findViewById(R.id.easyGifView)).getDrawable());

        // hls2 starts the hardware steps screen and finishes the info screen.
        info.findViewById(R.id.hls2).performClick();
        Intent hardwareIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(pop_usbotgtest_main_hardware.class.getName(), hardwareIntent.getComponent().getClassName());
        assertTrue(info.isFinishing());
        pop_usbotgtest_main_hardware hardware = Robolectric.buildActivity(pop_usbotgtest_main_hardware.class, hardwareIntent).setup().get();
        String steps = ((TextView) hardware.findViewById(R.id.text_view_system)).getText().toString();
        assertTrue(steps.startsWith("1. Please Connect") && steps.contains("2. Choose"));
        // The second text view has an animation set by the time setup ends.
        assertNotNull(hardware.findViewById(R.id.text_view_system2).getAnimation());
        hardware.findViewById(R.id.close).performClick();
        assertTrue(hardware.isFinishing());
    }

    @Test
    public void otgInfoScreensWithoutUsbHostOrAfterSuccess() {
        // Built with no intent and no USB host feature, so the not-connected panel shows and the
        // second banner is hidden.
        usbotgtest_main info = Robolectric.buildActivity(pop_usbotgtest_main.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.hls).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.hls_xconnect).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.banner_container2).getVisibility());
        info.findViewById(R.id.close).performClick();
        assertTrue(info.isFinishing());

        // Once the receiver holds its success value, both usbotgtest screens finish during setup.
        usbBroadcastReceiver.log_usbBroadcastReceiver = "SUCESSS";
        assertTrue(Robolectric.buildActivity(usbotgtest_main.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(usbotgtest_main_hardware.class).setup().get().isFinishing());
    }

    @Test
    public void aboutDialogMailsWebPageAndCloses() {
        MainActivity activity = start().get();
        // mp3 opens the about dialog: btn2 sends a mail through a chooser, btn1 opens a web page
        // and btn0 only closes it.
        click(activity, R.id.mp3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString().contains("USB OTG Checker version"));
        dialog.findViewById(R.id.btn2).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("support@"));
        assertFalse(dialog.isShowing());

        click(activity, R.id.mp3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("https://"));

        click(activity, R.id.mp3);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateDialogOpensTheStoreSharesAndCloses() {
        MainActivity activity = start().get();
        // hls opens the rate dialog: its store button leaves the dialog open, while share and
        // close dismiss it.
        click(activity, R.id.hls);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn2).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=com.app.usbotgchecker"));
        // Still showing after the store intent, unlike after share.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn1).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.app.usbotgchecker"));
        assertFalse(dialog.isShowing());

        click(activity, R.id.hls);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn0).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bottomNavigationOpensEachMediaTypeAndHome() {
        MainActivity activity = start().get();
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // navigation_gifts shows audio, navigation_cart video and navigation_profile photos, each
        // from internal storage as the path text shows; navigation_home hides the media panel and
        // shows the log again.
        navigation.setSelectedItemId(R.id.navigation_gifts);
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.media_control_main).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homemain).getVisibility());
        assertEquals("Internal Music", text(activity, R.id.path_text_view));
        navigation.setSelectedItemId(R.id.navigation_cart);
        assertEquals("Internal Video", text(activity, R.id.path_text_view));
        navigation.setSelectedItemId(R.id.navigation_profile);
        assertEquals("Internal Photo", text(activity, R.id.path_text_view));
        navigation.setSelectedItemId(R.id.navigation_home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homemain).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.media_control_main).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tv_msg).getVisibility());
    }

    @Test
    public void mqttAddressFromTheTitleLongPressIsUsedFromTheNextStart() {
        ActivityController<MainActivity> controller = start();
        // While mqttIP is empty, the helper made at start uses its default broker on port 1883.
        assertEquals("tcp://127.0.0.1:1883", serverUri());
        // A long press on the song title opens a dialog whose only view is the address field.
        controller.get().findViewById(R.id.song_title_view).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText("127.0.0.2");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button stores the typed host in mqttIP; the helper made earlier keeps its
        // old address.
        assertEquals("127.0.0.2", MainActivity.mqttIP);
        // Recreating the activity makes a new helper, which builds its URI from mqttIP with the
        // tcp scheme and port 1883.
        controller.recreate();
        settle();
        assertEquals("tcp://127.0.0.2:1883", serverUri());
    }

    private static String serverUri() {
        // mqttHelper is a private static of MainActivity and serverUri a private field of the
        // helper, so both are read by reflection.
        MQTTHelper helper = ReflectionHelpers.getStaticField(MainActivity.class, "mqttHelper");
        return ReflectionHelpers.getField(helper, "serverUri");
    }

    @Test
    public void otherScreensShowTheirLayouts() {
        MainActivityusbhandler handler = Robolectric.buildActivity(MainActivityusbhandler.class).setup().get();
        // MainActivityusbhandler keeps its TextView in a static field, set up to scroll.
        assertTrue(MainActivityusbhandler.textView.getMovementMethod() instanceof ScrollingMovementMethod);
        assertNotNull(handler.findViewById(R.id.text_view_id));
        // These screens are checked only for building and inflating their layouts.
        assertNotNull(Robolectric.buildActivity(MainActivitymedia.class).setup().get().findViewById(android.R.id.content));
        assertNotNull(Robolectric.buildActivity(com.app.usbotgchecker.vcumedia.MainActivity.class).setup().get()
                .findViewById(R.id.recyclerView));
    }
}
