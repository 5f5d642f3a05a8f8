/*
 * Runs one screen that reports USB OTG status in a log panel and browses and plays media from
 * internal storage or from USB sources announced by local broadcasts. Static fields hold the
 * player, every scanned file (playFullList) and the current source, media type, browse mode and
 * folder, and listProcessor derives playFilteredList from them whenever updateListView runs.
 * asyncFileListingUpdate scans through buildFileListing off the main thread, then onPostExecute
 * rebuilds the list and shows the status read from usbBroadcastReceiver.log_usbBroadcastReceiver.
 * List taps either call startPlayItem, which rebuilds the player queue, or load an image.
 */
package com.app.usbotgchecker;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.usbotgchecker.vcumedia.model.Audio;
import com.app.usbotgchecker.vcumedia.model.BrowseMode;
import com.app.usbotgchecker.vcumedia.model.ImgDataAdapter;
import com.app.usbotgchecker.vcumedia.model.InputSource;
import com.app.usbotgchecker.vcumedia.model.MediaType;
import com.app.usbotgchecker.vcumedia.model.PlayFileAttrib;
import com.app.usbotgchecker.vcumedia.model.PlaybackMode;
import com.app.usbotgchecker.vcumedia.utils.HelperFileFilter;
import com.app.usbotgchecker.vcumedia.utils.HelperMetadataGet;
import com.app.usbotgchecker.vcumedia.utils.MQTTHelper;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Application context stored in onCreate. Static methods such as broadcastMediaInfo, and the
     * background scan through buildFileListing, read resources and send broadcasts through it. It
     * must therefore be set before initViews, initButtons and the first scan run, and it stays
     * null until the first onCreate reaches that line.
     */
    private static Context appContext;
    public static final String TAG ="com.app.usbotgchecker";
    /**
     * Static, so it stays true for the life of the process across activity recreation. onCreate
     * uses it to tell a first start, which broadcasts empty media info, from a recreation, which
     * reads the song info back from the player that kept running.
     */
    private static boolean appInstanceStarted= false;
    /**
     * Shared player for audio and video. initExoPlayer builds it when it is null. onDestroy
     * releases and clears it unless the activity is only being recreated for a configuration
     * change, so a rotation keeps playback going.
     */
    public static SimpleExoPlayer exoPlayer;
    /**
     * True while the home page of the bottom navigation is shown. The three media items set it to
     * false and any other item sets it back to true. onPostExecute reads it to decide whether the
     * freshly rebuilt list is shown or stays hidden.
     */
    private static boolean homepage =true;
    public static String inithome="first";

    /**
     * mqttPublishMediaInfo builds its JSON object only while this is true.
     */
    private static boolean mqttConnected =false;
    private static MQTTHelper mqttHelper;
    /**
     * Server address typed into the dialog opened by a long press on the song title. The key
     * listener there limits input to digits and dots.
     */
    public static String mqttIP="";

    /**
     * Base URL of the first USB source, taken from the attach broadcast. An empty string means no
     * drive: that source cannot be selected, its label is greyed out, and the detach broadcast
     * sets it back to empty. Drive-relative file names are appended to it to form the URIs that
     * are played and shown.
     */
    public static String usb1url="";
    public static String usb2url="";

    /**
     * Current source. Each playFullList entry is tagged with the source that was current when
     * addFiletoList created it, and listProcessor shows only the entries whose tag matches this
     * value.
     */
    public static InputSource inputSource =InputSource.INTERNAL;
    public static MediaType mediaMode = MediaType.AUDIO;
    /**
     * Mirrors the player's repeat and shuffle setting for the audio play-mode button. NORMAL means
     * repeat all, RANDOM means shuffle with no repeat, and REPEAT_ONE repeats the current item.
     * The video type resets it to REPEAT_ONE while turning the player's repeat off.
     */
    private static PlaybackMode playbackMode = PlaybackMode.REPEAT_ONE;
    /**
     * True while the full-screen dialog holds the player view or the image. The image controls'
     * auto-hide runnable and forceShowImageButtons act only while it is true.
     */
    private static boolean mExoPlayerFullscreen= false;
    /**
     * Set for the 300 ms of a rotate animation, so a second tap during it starts no new rotation;
     * the control re-show after the tap still runs.
     */
    private static boolean imageRotatingAnimation= false;
    /**
     * True while the fade-out of the image controls runs, so hideImageButtonsRunnable does not
     * start a second fade on top of it.
     */
    private static boolean imageButtonVisAnim= false;
    /**
     * Index into playFilteredList of the image shown last. The previous and next buttons step from
     * it with wrap-around, and a list tap sets it.
     */
    private static int prevImagePosition = 0;
    /**
     * Slideshow state. The timer is created when the slideshow starts, and cancelled and set to
     * null when it stops, because a cancelled Timer cannot schedule new tasks.
     */
    private static boolean slideshowON= false;
    private static Timer timerSlideshow;
    /**
     * BROWSE_ALL lists every file of the current type and source, BROWSE_DIR lists the folders
     * that hold them, and BROWSE_MEDIA lists only the files directly inside currentPath.
     */
    public static BrowseMode browseMode = BrowseMode.BROWSE_ALL;
    /**
     * Folder opened in BROWSE_MEDIA: a file path for internal storage, or a path relative to the
     * drive URL for USB. File.separator stands for the root. The field is static and is also saved
     * in the instance state, which matters when the process was killed and the statics were reset.
     */
    private static String currentPath= File.separator;
    /**
     * Holds one media source per playFilteredList entry. startPlayItem clears it and refills it
     * for each play.
     */
    private static ConcatenatingMediaSource concatenatedSource =new ConcatenatingMediaSource();
    /**
     * Maps each window index of concatenatedSource to the playFilteredList index it was built
     * from. updateListSelection uses it to highlight the row that is playing.
     */
    private static List<Integer> playItemPositionList =new ArrayList<>();
    /**
     * Entries the list view shows, rebuilt from playFullList by listProcessor. The adapter, the
     * item-click handler, startPlayItem and the image stepping all index into this same list, so
     * its order must stay unchanged between a rebuild and a tap.
     */
    private static List<PlayFileAttrib> playFilteredList =new ArrayList<>();
    /**
     * Every media file found, across all sources, with its metadata. An internal rescan and a
     * detach first remove that source's entries through removeSourceFiles.
     */
    private static List<PlayFileAttrib> playFullList =new ArrayList<>();

    private Dialog mFullScreenDialog;
    private RecyclerView mRecyclerView;
    private PlayerView playerView;
    private ImageView imageView;
    private ImageView usb_connect;
    private ImageView usb_xconnect;
    private ImageView greyline;
    private LinearLayout media_control_main;
    private FrameLayout usbstatus_lay;
    private LinearLayout usbstatus_lay_mode;
    private FrameLayout usbstatus_lay2;
    private TextView usb_devicetxt1;
    private TextView usb_devicetxt2;
    private TextView main_tv_msg;
    private PlayerControlView playerControlView;
    private LinearLayout pathLayout;
    private LinearLayout pathLayout_home;
    private TextView pathTextView_home;
    private TextView pathTextView;
    private TextView songTitleTextView;
    private TextView artistTextView;
    private TextView browseAllTextView;
    private TextView browseDirTextView;
    private TextView mNoMediaTextView;
    private TextView noMediaText_check;
    private TextView otg_status;
    private LinearLayout imageControlLayout;
    private LinearLayout browse_buttons;
    private LinearLayout browse_buttonshome;
    private ImageButton imageButtonRotateLeft;
    private ImageButton imageButtonFullscreen;
    private ImageButton imageButtonPrev;
    private ImageButton imageButtonPlay;
    private ImageButton imageButtonNext;
    private Button buttonPlayAll;
    private AdView adView;
    private LinearLayout homemain_layout;
    private TextView tv_help;
    private ScrollView sv;
    private TextView tv_msg;
    private TextView tv_title;
    private UsbDevice usbDevice;

    /**
     * Action of the local broadcast sent by the slideshow TimerTask. The timer thread cannot touch
     * views, so the receiver registered in onResume advances the image on the main thread instead.
     */
    private final String ACTION_VCUMEDIA_SLIDESHOW="com.app.usbotgchecker.SLIDESHOW";
    /**
     * Posted 3000 ms after each touch in full-screen image mode. It fades the image controls out
     * over 2000 ms and then makes them invisible. If forceShowImageButtons cancels the fade,
     * onAnimationCancel restores full alpha and visibility instead.
     */
    private final Runnable hideImageButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips when a fade is already running, or when full screen was closed before the
            // delay ran out.
            if(imageButtonVisAnim==false && mExoPlayerFullscreen) {
                imageControlLayout
                        .animate()
                        .alpha(0f)
                        .setDuration(2000)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                imageButtonVisAnim =true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imageButtonVisAnim =false;
                                imageControlLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                // A cancelled fade leaves the controls fully shown, so a touch
                                // during the fade brings them back at once.
                                imageButtonVisAnim =false;
                                imageControlLayout.setAlpha(1f);
                                imageControlLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        })
                        .start();
            }
        }
    };

        /**
         * Builds the views and dialogs, registers the USB receivers once for this instance,
         * attaches the shared player and starts the first scan. The order matters: bindView comes
         * before any setMsg, appContext comes before initViews, and the player and views come
         * before the scan, whose callbacks touch them. Home-page controls end up visible and the
         * media widgets hidden.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_media);

            ((FrameLayout) findViewById(R.id.main_media_frame)).removeView(playerView);
            ((FrameLayout) findViewById(R.id.main_media_frame)).removeView(imageView);
//Facebook
            AudienceNetworkAds.initialize(this);

            // A 50 dp banner is created for the placement id, added to banner_container, and then
            // asked to load.
            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            adView.loadAd();


            // binding view
            bindView();


            //Creating progress dialog
            nDialog = new ProgressDialog(MainActivity.this);
            // Shown by asyncFileListingUpdate for the length of a scan. It cannot be cancelled, so
            // the screen is blocked until onPostExecute or a detach dismisses it.
            nDialog.setMessage("Checking Signal...");
            nDialog.setTitle("Please Wait.It may take few minutes");
            nDialog.setIndeterminate(false);
            nDialog.setCancelable(false);

            //Creating progress dialog
            nDialog_test = new ProgressDialog(MainActivity.this);
            // Shown after a video tap has started playback. It is dismissed when the player
            // listener reports a playing change in video mode, or on detach.
            nDialog_test.setMessage("RAM Rendering....");
            nDialog_test.setTitle("Please Wait.It may take few minutes");
            nDialog_test.setIndeterminate(false);
            nDialog_test.setCancelable(false);

            // Cancelable wait dialog that the detach receiver shows and the attach receiver
            // dismisses.
            nDialog_Xotg = new ProgressDialog(MainActivity.this);
            // The title is chosen once, here, from the receiver status at creation: it asks to
            // re-connect when a drive had been seen, and to connect otherwise.
            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                nDialog_Xotg.setMessage("Waiting....");
                nDialog_Xotg.setTitle("Please Re-Connect External USB Drive");
            } else {
                nDialog_Xotg.setMessage("Waiting....");
                nDialog_Xotg.setTitle("Please connect External USB Drive");
            }
            nDialog_Xotg.setIndeterminate(false);
            nDialog_Xotg.setCancelable(true);


            // bindView has already run, so tv_msg and sv exist. Each call appends a blank line to
            // the log panel.
            setMsg("                              ");
            setMsg("                              ");
            // Bottom navigation switches between the home page and the audio, video and image
            // pages.
            BottomNavigationView navigation = findViewById(R.id.navigation);
            navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);


            // Set before initViews and initButtons, which read colors and the list layout through
            // it, and before the scan.
            appContext = getApplicationContext();

            // imageView is null on every new instance, so the views are bound on each create,
            // including recreations.
            if (imageView == null) {
                initViews();
            }

            // Reading the internal media folder needs READ_EXTERNAL_STORAGE. If it is not yet
            // granted the request is sent, and the scan below still runs and reports the folder as
            // inaccessible while it cannot be read.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        EXT_STORAGE_REQUEST_CODE);

            } else {
                // Permission has already been granted
                String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
                setMsg("Log# Permission Granted   " + time);
            }

            // Everything from receiver registration to the initial visibility sits in one try, so
            // an exception skips the remaining steps and only prints its trace.
            try {
                // register USB plug listener
                if (!appInstanceStartednonStatic) {
                    // appInstanceStartednonStatic is an instance field and starts false on every
                    // new instance, so both receivers are registered on each create. onDestroy
                    // unregisters them under the same flag.
                    LocalBroadcastManager.getInstance(this).registerReceiver(mUsbAttachedReceiver,new IntentFilter(getResources().getString(R.string.intent_tag_usb_attached)));
                    LocalBroadcastManager.getInstance(this).registerReceiver(mUsbDetachedReceiver,new IntentFilter(getResources().getString(R.string.intent_tag_usb_detached)));
                }

                // setting up exoplayer
                initExoPlayer();

                // dialog used for full screen mode
                initFullscreenDialog();

                // create the MQTT helper
                startMqtt(appContext);

                // The views are new on every create, restored ones included, so their buttons are
                // wired every time.
                initButtons();


                // Started after the views, the player and the dialogs exist, because onPreExecute
                // and onPostExecute use them.
                new asyncFileListingUpdate().execute();
                // After a configuration change the player is still running, so the song info comes
                // from its current audio format (the list highlight follows when the scan ends).
                // The first start publishes empty info instead.
                if (appInstanceStarted) {
                    // The player is static and may be playing from an earlier instance. Its
                    // current audio format carries the metadata for the song-info texts.
                    if (exoPlayer.getAudioFormat() != null) {
                        if (exoPlayer.getAudioFormat().metadata != null) {
                            final Audio audio = HelperMetadataGet.getMetadata(exoPlayer.getAudioFormat().metadata);
                            updateSongInfo(audio);
                        }
                    }
                } else {
                    // On the first start, empty title, album and artist go out, together with the
                    // current type and source and no album art.
                    broadcastMediaInfo("", "", "", MainActivity.mediaMode, MainActivity.inputSource,null);
                }

                // Set after the branch above, so only the first create in the process takes the
                // empty-info path.
                appInstanceStarted = true;
                appInstanceStartednonStatic = true;


                // Keeps the screen on for as long as this window is shown.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


            // Starts on the home page: the player, image, song texts and image controls are
            // hidden, and the browse buttons stay visible.
            playerView.setVisibility(View.INVISIBLE);
            usb_xconnect.setVisibility(View.INVISIBLE);
            usb_connect.setVisibility(View.INVISIBLE);
            buttonPlayAll.setVisibility(View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.GONE);
            playerControlView.setVisibility(View.GONE);
            songTitleTextView.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            imageControlLayout.setVisibility(View.INVISIBLE);
            browse_buttons.setVisibility(View.VISIBLE);
            mNoMediaTextView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Home-page buttons. Each is made visible and wired below.
            findViewById(R.id.homemain).setVisibility(View.VISIBLE);
            findViewById(R.id.local).setVisibility(View.VISIBLE);
            findViewById(R.id.mp4).setVisibility(View.VISIBLE);
            findViewById(R.id.hls).setVisibility(View.VISIBLE);
            findViewById(R.id.mp3).setVisibility(View.VISIBLE);

            // Opens the pop_usbotgtest_main activity.
            findViewById(R.id.local).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, pop_usbotgtest_main.class);
                startActivity(intent);
            }});

            // onResume sets firsttime_test, so the first tap after resuming shows only the connect
            // dialog and clears the flag. Later taps write the status texts from the receiver
            // status.
            findViewById(R.id.mp4).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                if (firsttime_test ) {
                    if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                        showDialog(MainActivity.this, "\nPlease Re-Connect external USB OTG drive to your phone.\n\n\n");
                    } else {
                        showDialog(MainActivity.this, "\nPlease connect external USB OTG drive to your phone.\n\n\n");
                    }
                    firsttime_test =false;

                } else {
                    // A detected signal is logged and the status line turns green.
                    if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                        setMsg("Log# Detected USB OTG Signal  ");
                        usb_devicetxt1.setText("USB OTG Signal Detected");
                        usb_devicetxt2.setText("-   -   -   -   -   -");
                        usb_connect.setVisibility(View.INVISIBLE);
                        usb_xconnect.setVisibility(View.INVISIBLE);
                        usb_devicetxt1.setTextColor(getResources().getColor(R.color.green));

                    } else {
                        // With no signal, each tap logs the next of three hints, cycling through
                        // logstep: first to second to third and back to first. For example, three
                        // taps log the failure, then the connect request, then the reconnect
                        // advice.
                        if (logstep.equals("first")) {
                            logstep = "second";
                            setMsg("Log#   Failed to detect USB OTG Storage Signal.  ");
                        } else if (logstep.equals("second")) {
                            logstep = "third";
                            setMsg("Log#   Please connect external USB OTG Storage.  ");
                        } else if (logstep.equals("third")) {
                            logstep = "first";
                            setMsg("Log#   Try disconnect USB OTG Storage and then connect again.  ");
                        }
                        usb_devicetxt1.setText("                 ");
                        usb_devicetxt2.setText("                  ");
                        usb_devicetxt1.setTextColor(getResources().getColor(R.color.red_btn_bg_pressed_color));
                        usb_xconnect.setVisibility(View.INVISIBLE);
                        usb_connect.setVisibility(View.INVISIBLE);
                    }
                    double appSizeFactor= getAppContext().getResources().getDisplayMetrics().density;
                    if (((appSizeFactor> 1.5d)  &&
                            ( appSizeFactor< 2.0d) )||
                            (( appSizeFactor>= 3.0d)  &&
                                    ( appSizeFactor<= 4.0d) ) ||
                            ( appSizeFactor== 2.0d)  ) {

                    }
                    else if ( appSizeFactor== 1.5d)
                    {
                    }
                    else
                    {

                    }
                }
            }});

            // Opens the about dialog with its fixed text.
            findViewById(R.id.mp3).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                //Pop up Dialog
                showDialog_about(MainActivity.this, "\nUSB OTG Checker version 8.5\n\nBy DevStudio\n");
            }});

            // Opens the rating dialog with its fixed text.
            findViewById(R.id.hls).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                showDialog_faq(MainActivity.this, "Love this app ?\nRate 5 stars to help make USB OTG Checker even more awesome!\n\nThanks!\n");
            }});

        }

    /**
     * Shows msg in a dialog that cannot be cancelled. btn2 rewrites the status texts and the log
     * from the receiver status before closing; btn0 and btn1 only close it.
     */
    public void showDialog( Activity activity,  String msg){
        final Dialog dialog2 = new Dialog(activity);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.dialog_layout_click);

        TextView text = dialog2.findViewById(R.id.text_dialog);
        text.setText(msg);

        Button dialogButton2 = dialog2.findViewById(R.id.btn2);
        dialogButton2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // Same status update as the mp4 button: green detected text when the status is the
            // success value, blank red text and a failure log line otherwise.
            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                usb_devicetxt1.setText("USB OTG Signal Detected");
                usb_devicetxt2.setText("-   -   -   -   -   -");
                usb_connect.setVisibility(View.INVISIBLE);
                usb_xconnect.setVisibility(View.INVISIBLE);
                usb_devicetxt1.setTextColor(getResources().getColor(R.color.green));
                setMsg("Log# Detected USB OTG Signal  ");
            }
            else {
                usb_devicetxt1.setText("                 ");
                usb_devicetxt2.setText("                 ");
                usb_devicetxt1.setTextColor(getResources().getColor(R.color.red_btn_bg_pressed_color));
                usb_xconnect.setVisibility(View.INVISIBLE);
                usb_connect.setVisibility(View.INVISIBLE);
                setMsg("Log#   Failed to detect USB OTG Storage Signal.  ");
            }
            dialog2.dismiss();
        }});

        Button dialogButton0 = dialog2.findViewById(R.id.btn0);
        dialogButton0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog2.dismiss();
        }});

        dialog2.show();

        Button dialogButton1 = dialog2.findViewById(R.id.btn1);
        dialogButton1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog2.dismiss();
        }});

        dialog2.show();
    }

    /**
     * Shows msg in the second dialog layout. btn2 opens showDialog3 with a wait message and closes
     * this dialog; btn0 and btn1 only close it.
     */
    public void showDialog2( Activity activity,  String msg){
        final Dialog dialog2 = new Dialog(activity);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setCancelable(false);
        dialog2.setContentView(R.layout.dialog_layout_click_2);

        TextView text = dialog2.findViewById(R.id.text_dialog);
        text.setText(msg);

        Button dialogButton2 = dialog2.findViewById(R.id.btn2);
        dialogButton2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            showDialog3( MainActivity.this ,"Diagnose 3 :\n Please Wait. It may take few minutes for checking which depend on the external storage size.\n");
            dialog2.dismiss();
        }});

        Button dialogButton0 = dialog2.findViewById(R.id.btn0);
        dialogButton0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog2.dismiss();
        }});
        dialog2.show();

        Button dialogButton1 = dialog2.findViewById(R.id.btn1);
        dialogButton1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog2.dismiss();
        }});

        dialog2.show();
    }

    /**
     * Shows msg in the third dialog layout, which cannot be cancelled. Of its buttons, only btn0
     * gets a handler that closes the dialog.
     */
    public void showDialog3( Activity activity,  String msg){
        final Dialog dialog3 = new Dialog(activity);
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog3.setCancelable(false);
        dialog3.setContentView(R.layout.dialog_layout_click_3);

        TextView text = dialog3.findViewById(R.id.text_dialog);
        text.setText(msg);

        Button dialogButton2 = dialog3.findViewById(R.id.btn2);
        dialogButton2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
        }});

        Button dialogButton0 = dialog3.findViewById(R.id.btn0);
        dialogButton0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog3.dismiss();
        }});

        dialog3.show();

        Button dialogButton1 = dialog3.findViewById(R.id.btn1);
        dialogButton0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog3.dismiss();
        }});

        dialog3.show();
    }

    /**
     * Shows msg in the about layout. btn2 sends mail through a chooser, btn1 opens the app's web
     * page, and btn0 closes the dialog. The first two also close it after starting their activity.
     */
    public void showDialog_about( Activity activity,  String msg){
        final Dialog dialog5 = new Dialog(activity);
        dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog5.setCancelable(false);
        dialog5.setContentView(R.layout.dialog_layout_click_about);

        TextView text = dialog5.findViewById(R.id.text_dialog);
        text.setText(msg);

        Button dialogButton2 = dialog5.findViewById(R.id.btn2);
        dialogButton2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // ACTION_SEND with a recipient, a subject and a blank body. setPackage below limits
            // the handler to that one installed app.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {" support@devstudio.example" } );
            intent.putExtra(Intent.EXTRA_SUBJECT,"USB OTG Version 21");
            intent.putExtra(Intent.EXTRA_TEXT,"        ");
            intent.setType("text/html");
            intent.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(intent, "Send mail"));
            dialog5.dismiss();
        }});

        Button dialogButton1 = dialog5.findViewById(R.id.btn1);
        dialogButton1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            // ACTION_VIEW on a web address lets the system pick a browser.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://devstudio.example/usb-otg-checker-app")));
            dialog5.dismiss();
        }});

        dialog5.show();

        Button dialogButton0 = dialog5.findViewById(R.id.btn0);
        dialogButton0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog5.dismiss();
        }});

        dialog5.show();
    }

    /**
     * Shows msg in the rating layout. btn2 opens the store listing and leaves the dialog open,
     * btn1 shares a line of text with the listing link and closes it, and btn0 closes it.
     */
    public void showDialog_faq( Activity activity,  String msg){
        final Dialog dialog6 = new Dialog(activity);
        dialog6.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog6.setCancelable(false);

        dialog6.setContentView(R.layout.dialog_layout_click_faq);

        TextView text = dialog6.findViewById(R.id.text_dialog);
        text.setText(msg);

        Button dialogButton2 = dialog6.findViewById(R.id.btn2);
        // The dialog stays open, so the user can return to it from the store page.
        dialogButton2.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.app.usbotgchecker&hl=en")));
        }});

        Button dialogButton1 = dialog6.findViewById(R.id.btn1);
        // A plain-text ACTION_SEND, so any app that accepts shared text can take it.
        dialogButton1.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Best USB OTG App: " + "https://play.google.com/store/apps/details?id=com.app.usbotgchecker&hl=en");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
            dialog6.dismiss();
        }});

        dialog6.show();

        Button dialogButton0 = dialog6.findViewById(R.id.btn0);
        dialogButton0.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            dialog6.dismiss();
        }});
        dialog6.show();

    }

    /**
     * Logs the receiver status with the time of the new intent; the intent itself is not read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        setMsg("Log# onNewIntent" + "   "  + usbBroadcastReceiver.log_usbBroadcastReceiver + "  " + time);
    }
/**
 * Registers the slideshow receiver only while the activity is resumed, paired with onPause, so
 * timer ticks sent while paused reach no receiver and are dropped. It then refreshes the status
 * texts from the receiver status and re-arms firsttime_test.
 */
@Override
protected void onResume() {
    super.onResume();
    LocalBroadcastManager.getInstance(this).registerReceiver(mSlideshowNextReceiver, new IntentFilter(ACTION_VCUMEDIA_SLIDESHOW));
    if (appInstanceStartednonStatic) {
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        setMsg("Log# onResume" + "   " + usbBroadcastReceiver.log_usbBroadcastReceiver + "  " + time);
    }

    if (exoPlayer != null) {
        setMsg("Log# Results: " + usbBroadcastReceiver.log_usbBroadcastReceiver);
    }

    // The status field of usbBroadcastReceiver is shared static state, and this screen compares it
    // against the success value in many places.
    if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
        usb_devicetxt1.setText("USB OTG Signal Detected");
        usb_devicetxt2.setText("-   -   -   -   -   -");
        usb_connect.setVisibility(View.INVISIBLE);
        usb_xconnect.setVisibility(View.INVISIBLE);
        usb_devicetxt1.setTextColor(getResources().getColor(R.color.green));
        // Inside a folder the connected text carries no count; in other modes it shows the fixed
        // zero-media text.
        if (MainActivity.browseMode == BrowseMode.BROWSE_MEDIA){
            noMediaText_check.setText("                                External USB Drive Connected");
        }else{
            noMediaText_check.setText("                                External USB Drive Connected : 0 Media");
        }
    }
    else
    {
        usb_devicetxt1.setText("             ");
        usb_devicetxt2.setText("                  ");
        // Any value other than the success value is replaced with the not-detected text, so later
        // comparisons and log lines see that text.
        usbBroadcastReceiver.log_usbBroadcastReceiver=("NOT DETECT External USB Storage Signal");
        usb_devicetxt1.setTextColor(getResources().getColor(R.color.red_btn_bg_pressed_color));
        usb_xconnect.setVisibility(View.INVISIBLE);
        usb_connect.setVisibility(View.INVISIBLE);
        noMediaText_check.setText("External USB Drive NOT Connected ");
    }
    // Makes the next mp4 tap show the connect dialog again.
    firsttime_test=true;
}

    @Override
    protected void onPause() {

        super.onPause();
        // Paired with the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSlideshowNextReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // currentPath is static as well, so the bundle only matters when the process was killed
        // and the static fields were reset.
        savedInstanceState.putString("PATH",currentPath);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so after onCreate has already started the first scan with the value
        // currentPath had then.
        currentPath= savedInstanceState.getString("PATH");
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Frees the banner, unregisters the USB receivers that onCreate registered under the same
     * flag, and releases the shared player unless the activity is only being recreated.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

        if (appInstanceStartednonStatic) {
            setMsg("Log# appInstanceStartednonStatic" + "   " + usbBroadcastReceiver.log_usbBroadcastReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUsbAttachedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUsbDetachedReceiver);
        }

        /* Free up resources; over a configuration change the static player plays on for the new
         * instance, else the next start builds a new one */
        if (exoPlayer != null && !isChangingConfigurations()) {
            exoPlayer.release();
            exoPlayer = null;
        }
        setMsg("Log# onDestroy" + "   " + usbBroadcastReceiver.log_usbBroadcastReceiver );
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Returns null until the first onCreate has stored the context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Runs from doInBackground, so it must not touch views. A readable internal storage is walked
     * by recursiveScanDir, whose entries replace those of an earlier scan. For a USB source with a
     * URL, every recognised media name in that drive's cached file list is added to playFullList.
     */
    private String buildFileListing(){
        // Returns the path text for the list view. It stays empty for a USB source whose URL is
        // empty, and then nothing is added to playFullList.
        String pathText="";

        if (MainActivity.inputSource == InputSource.INTERNAL){
            // The scan always walks all of sd_path. Inside a folder the text is that folder's file
            // path, which a folder tap keeps in currentPath.
            String sdRoot= getResources().getString(R.string.sd_path) + File.separator;
            String fullpath= currentPath.equals(File.separator) ? sdRoot : currentPath;
            File f= new File(sdRoot);
            // An unreadable root leaves playFullList as it was, so entries from an earlier scan
            // stay listed.
            if (!f.canRead()){
                pathText = fullpath + " inaccessible";
            }else{
                pathText = fullpath;
                // Old internal entries are removed before the walk, so a rescan does not add them
                // twice.
                removeSourceFiles(InputSource.INTERNAL);
                recursiveScanDir(sdRoot);
            }
        }else{
            if ((MainActivity.inputSource == InputSource.USB1 && (!usb1url.equals("")) ) ||
                    (MainActivity.inputSource == InputSource.USB2 && (!usb2url.equals("")) ) ) {
                ArrayList<String> fileList = new ArrayList<>();
                if (MainActivity.inputSource == InputSource.USB1){
                    // The drive's names are relative to its URL. addFiletoList appends each one to
                    // usb1url or usb2url to form its URI.
                    fileList = tempUsb1fileList;
                }else if (MainActivity.inputSource == InputSource.USB2){
                    fileList = tempUsb2fileList;
                }
                for (String tmp: fileList){
                    if(HelperFileFilter.getMediaType(tmp)!= MediaType.UNKNOWN) {
                        addFiletoList(tmp);
                    }
                }
                if(MainActivity.inputSource == InputSource.USB1) {
                    // The drive's label resource followed by currentPath, for example the label
                    // plus "/" at the root.
                    pathText = appContext.getResources().getString(R.string.usb1_path) + currentPath;
                }else if(MainActivity.inputSource == InputSource.USB2) {
                    pathText = appContext.getResources().getString(R.string.usb2_path) + currentPath;
                }
            }
        }
        return(pathText);
    }

    /**
     * Shows title and artist on screen and rebroadcasts them with album and album art, so other
     * listeners get the same song info as the screen.
     */
    private void updateSongInfo(Audio audio){
        songTitleTextView.setText(audio.getTitle());
        artistTextView.setText(audio.getArtist());
        broadcastMediaInfo(audio.getTitle(), audio.getAlbum(), audio.getArtist(), mediaMode, inputSource,audio.getAlbumArt());
    }

    /**
     * Highlights the row of the window the player is on. The window index is mapped back through
     * playItemPositionList to a playFilteredList index, and nothing happens while that list is
     * empty.
     */
    private void updateListSelection(){
        if ((playItemPositionList.size()>0)&&(exoPlayer.getCurrentWindowIndex() <= playFilteredList.size())) {
            ((ImgDataAdapter) mRecyclerView.getAdapter()).setSelection(playItemPositionList.get(exoPlayer.getCurrentWindowIndex()));
        }
    }

    /**
     * Sends a global MediaInfoBroadcast with the item's title, album, artist, the source's enum
     * name and the album art, plus a playing flag, then passes the same values to
     * mqttPublishMediaInfo. It is static so onCreate and the player listener can share it, and it
     * reads exoPlayer and appContext, so both must be set first.
     */
    public static void broadcastMediaInfo(String itemTitle, String itemAlbum, String itemArtist,
                                          MediaType itemMediaType, InputSource itemInputSource,byte [] itemAlbumArt){
            Intent intent = new Intent("MediaInfoBroadcast");
            // You can also include some extra data.
            intent.putExtra("title", itemTitle);
            intent.putExtra("album", itemAlbum);
            intent.putExtra("artist", itemArtist);
            intent.putExtra("source",  itemInputSource.toString());
            intent.putExtra("albumart", itemAlbumArt);
        // "start" while the player is playing and "stop" in every other state, paused included.
        if (exoPlayer.isPlaying()){
            intent.putExtra("playing",  "start");
        }else{
            intent.putExtra("playing",  "stop");
        }
            appContext.sendBroadcast(intent);
            mqttPublishMediaInfo(itemTitle, itemAlbum, itemArtist, itemMediaType, itemInputSource,itemAlbumArt);
    }

    /**
     * While mqttConnected is true, builds a JSON object holding title, album, artist and a
     * playstate. The playstate is "playing" while playing, "pause" when the player is ready but
     * not playing, and "stop" otherwise, for example when idle, buffering or ended.
     */
    private static void mqttPublishMediaInfo(String itemTitle, String itemAlbum, String itemArtist,
                                             MediaType itemMediaType, InputSource itemInputSource,byte [] itemAlbumArt){
        if (mqttConnected){
            JSONObject json= new JSONObject();
            try{
                json.put("title",itemTitle);
                json.put("album",itemAlbum);
                json.put("artist",itemArtist);
                if (exoPlayer.isPlaying()){
                    json.put("playstate","playing");
                }else if (exoPlayer.getPlaybackState()==Player.STATE_READY) {
                    json.put("playstate", "pause");
                } else{
                    json.put("playstate", "stop");
                }
            }catch (Exception e){
                // A JSON error is logged and goes no further.
                Log.e(TAG,"Exception creating JSON object " + e);
            }
        }

    }


    /**
     * Creates a full-screen dialog with no title bar. Back runs the dialog's own handling and, if
     * still in full-screen mode, also moves the views back into the activity.
     */
    private void initFullscreenDialog() {

        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                super.onBackPressed();
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
            }
        };
    }

    /**
     * Moves the player view for video, or the image and its control bar for image, from their
     * parents into the dialog. A view can have only one parent, so each is removed from its parent
     * first.
     */
    private void openFullscreenDialog() {
        if (mediaMode == MediaType.VIDEO) {
            //Open full screen video view
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The player's own controls show only in full screen; closeFullscreenDialog turns them
            // off again.
            playerView.setUseController(true);
        } else if (mediaMode == MediaType.IMAGE) {
            //Open full screen image view and controlbar
            ((ViewGroup) imageView.getParent()).removeView(imageView);
            mFullScreenDialog.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) imageControlLayout.getParent()).removeView(imageControlLayout);
            imageButtonFullscreen.setImageResource(R.drawable.icon_video_return);
            // The image controls get a fixed height of 1300 px in the dialog and start their
            // 3-second hide timer.
            mFullScreenDialog.addContentView(imageControlLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1300));
            resetImageViewProperties();
            imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
        }
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    /**
     * Reverses openFullscreenDialog: the player view returns to main_media_frame, and the image
     * returns there while its controls return to media_control_frame. Each view is removed from
     * the dialog's content first.
     */
    private void closeFullscreenDialog() {
        if (mediaMode == MediaType.VIDEO) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
            playerView.setUseController(false);
        } else if (mediaMode == MediaType.IMAGE) {
            ((ViewGroup) imageView.getParent()).removeView(imageView);
            ((FrameLayout) findViewById(R.id.main_media_frame)).addView(imageView);
            ((ViewGroup) imageControlLayout.getParent()).removeView(imageControlLayout);
            imageButtonFullscreen.setImageResource(R.drawable.icon_img_fullscreen);
            ((FrameLayout) findViewById(R.id.media_control_frame)).addView(imageControlLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            resetImageViewProperties();
            // Runs before the flag is cleared, because forceShowImageButtons acts only while
            // mExoPlayerFullscreen is true; this also cancels any pending fade.
            forceShowImageButtons();
        }
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
    }

    /**
     * Undoes rotation and scaling about the view's centre. Called before each new image and on
     * every full-screen change, so a rotated image does not carry its rotation over.
     */
    private void resetImageViewProperties() {
        imageView.setPivotX(imageView.getWidth() / 2);
        imageView.setPivotY(imageView.getHeight() / 2);
        imageView.setRotation(0f);
        imageView.setScaleX(1f);
        imageView.setScaleY(1f);
    }

    /**
     * The player is static and built when there is none (at the first start, and after onDestroy
     * released it) with repeat-one and no shuffle, and playbackMode is set to match. Later calls
     * only attach it to this instance's views.
     */
    private void initExoPlayer() {
        if (exoPlayer==null){
            exoPlayer = ExoPlayerFactory.newSimpleInstance(this);
            playbackMode = PlaybackMode.REPEAT_ONE;
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            exoPlayer.setShuffleModeEnabled(false);
        }
        // Each call adds a listener bound to this instance, whose callbacks update this instance's
        // song texts and list.
        exoPlayer.addListener(new PlayerEventListener());
        playerView.setPlayer(exoPlayer);
        playerControlView.setPlayer(exoPlayer);
        // A non-positive timeout keeps the embedded control bar on screen instead of hiding it.
        playerControlView.setShowTimeoutMs(-1);
    }

    /**
     * Binds the views, puts the list in one column with BROWSE_ALL selected, and wires the browse
     * buttons, path bar, image tap, list taps and the long press on the song title.
     */
    private void initViews() {
        imageView =  findViewById(R.id.image_frame);
        usb_connect =  findViewById(R.id.usb_connect);
        greyline =  findViewById(R.id.greyline);
        usbstatus_lay=findViewById(R.id.usbstatus_lay);
        usbstatus_lay_mode =findViewById(R.id.usbstatus_lay_mode);
        usbstatus_lay2=   findViewById(R.id.usbstatus_lay2);
        usbstatus_lay.setVisibility(View.VISIBLE);
        usbstatus_lay2.setVisibility(View.GONE);
        usb_connect.setVisibility(View.INVISIBLE);
        playerView = findViewById(R.id.video_view);
        usb_xconnect = findViewById(R.id.usb_xconnect);
        playerControlView = findViewById(R.id.player_control_view);
        pathTextView = findViewById(R.id.path_text_view);
        usb_devicetxt1 = findViewById(R.id.usb_devicetxt1);
        usb_devicetxt2 = findViewById(R.id.usb_devicetxt2);
        pathLayout = findViewById(R.id.path_layout);
        // Bound to the same ids as pathTextView and pathLayout, so each pair refers to the same
        // view.
        pathTextView_home= findViewById(R.id.path_text_view);
        pathLayout_home = findViewById(R.id.path_layout);
        songTitleTextView = findViewById(R.id.song_title_view);
        artistTextView = findViewById(R.id.song_artist_view);
        browseAllTextView = findViewById(R.id.button_list_browseall);
        browseDirTextView = findViewById(R.id.button_list_browsedir);
        imageControlLayout = findViewById(R.id.image_control);
        browse_buttons = findViewById(R.id.browse_buttons);
        browse_buttonshome= findViewById(R.id.browse_buttonshome);
        mRecyclerView = findViewById(R.id.recyclerView);
        mNoMediaTextView = findViewById(R.id.noMediaText);
        noMediaText_check= findViewById(R.id.noMediaText_check);
        main_tv_msg=findViewById(R.id.main_tv_msg);
        otg_status=findViewById(R.id.otg_status);
        otg_status.setVisibility(View.VISIBLE);
        media_control_main=findViewById(R.id.media_control_main);
        media_control_main.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new GridLayoutManager(appContext, 1));
        pathTextView.setVisibility(View.VISIBLE);

        browseAllTextView.setSelected(true);


        //Browse + All Media
        browseAllTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only on a change of mode, and then always reopens the root.
                if (MainActivity.browseMode != BrowseMode.BROWSE_ALL){
                    browseAllTextView.setSelected(true);
                    browseDirTextView.setSelected(false);
                    MainActivity.browseMode = BrowseMode.BROWSE_ALL;
                    currentPath = File.separator;
                    updateListView(currentPath);
                }
            }
        });

        //Browse - Directory List
        browseDirTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only from BROWSE_ALL. From BROWSE_MEDIA the path bar leads back to the
                // folder list instead.
                if (MainActivity.browseMode == BrowseMode.BROWSE_ALL){
                    browseAllTextView.setSelected(false);
                    browseDirTextView.setSelected(true);
                    MainActivity.browseMode = BrowseMode.BROWSE_DIR;
                    currentPath = File.separator;
                    updateListView(currentPath);
                    noMediaText_check.setText("                 ");
                }
            }
        });

        // Return to the directory list when the path bar is clicked
        pathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path bar works only inside a folder. It returns to the folder list at the
                // root and rewrites the drive status text.
                if (MainActivity.browseMode == BrowseMode.BROWSE_MEDIA){
                    MainActivity.browseMode = BrowseMode.BROWSE_DIR;
                    currentPath = File.separator;
                    updateListView(currentPath);
                    if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                        noMediaText_check.setText("External USB Drive Connected");
                    }
                    else
                    {
                        noMediaText_check.setText("External USB Drive NOT Connected ");
                    }
                }
            }
        });

        // A tap on the image shows the controls again and reposts the hide timer. Outside full
        // screen the show does nothing, and the posted runnable checks the flag and does nothing
        // either.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forceShowImageButtons();
                imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
            }
        });

        // In BROWSE_DIR a tap opens that folder: its file path (Internal) or its path relative to
        // the drive (USB) becomes currentPath, and the list switches to that folder's media.
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        // A folder entry's URI is turned back into a folder path, and
                        // listProcessor then keeps only the files directly inside it.
                        if (MainActivity.browseMode == BrowseMode.BROWSE_DIR){
                            MainActivity.browseMode = BrowseMode.BROWSE_MEDIA;
                            currentPath = usbUriToFilestring(playFilteredList.get(position).getUri());
                            updateListView(currentPath);
                        }else if(MainActivity.mediaMode == MediaType.IMAGE){
                            String filename;
                            filename=usbUriToFilestring(playFilteredList.get(position).getUri());
                            setImageByFilename(filename);
                            if (!imageButtonRotateLeft.isEnabled()){
                                imageButtonRotateLeft.setEnabled(true);
                                imageButtonFullscreen.setEnabled(true);
                                imageButtonPrev.setEnabled(true);
                                imageButtonPlay.setEnabled(true);
                                imageButtonNext.setEnabled(true);
                            }
                            prevImagePosition=position;
                        }else if (MainActivity.mediaMode == MediaType.VIDEO || MainActivity.mediaMode == MediaType.AUDIO){
                            try {
                                startPlayItem(position);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (mediaMode ==MediaType.VIDEO){
                                nDialog_test.show();
                            }
                        }
                    }
                }
        );
        // A long press opens a dialog for the MQTT server address, and OK stores the typed text in
        // mqttIP. Returning false leaves the long click unconsumed.
        songTitleTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Mqtt Server IP");
                // Set up the input
                final EditText input = new EditText(appContext);
                // Specify the type of input expected
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Limits typing to digits and dots, matching the numeric input type set just
                // above.
                input.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                builder.setView(input);
                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mqttIP = input.getText().toString();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

                return (false);
            }
        });

    }

    /**
     * Wires the media-type, source, player and image buttons. The ids button_playmode and
     * button_setting exist both in playerControlView and in playerView, and the two copies are
     * given different jobs.
     */
    private void initButtons() {
        final ImageButton mmAudioButton =  findViewById(R.id.button_mm_audio);
        final ImageButton mmVideoButton =  findViewById(R.id.button_mm_video);
        final ImageButton mmImageButton =  findViewById(R.id.button_mm_image);


        final TextView mmAudioButtonTxt =  findViewById(R.id.button_mm_audio_txt);
        final TextView mmVideoButtonTxt =  findViewById(R.id.button_mm_video_txt);
        final TextView mmImageButtonTxt =  findViewById(R.id.button_mm_image_txt);

        final TextView sourceInternalTxt =  findViewById(R.id.button_source_internal);
        final TextView sourceUsb1Txt =  findViewById(R.id.button_source_usb1);
        final TextView sourceUsb2Txt =  findViewById(R.id.button_source_usb2);

        // In the embedded control bar, button_playmode cycles audio play modes or opens
        // full-screen video, and button_setting starts the list from its first entry.
        final ImageButton playModeButton = playerControlView.findViewById(R.id.button_playmode);
        final ImageButton settingButton = playerControlView.findViewById(R.id.button_setting);

        imageButtonRotateLeft = findViewById(R.id.image_rotate_left);
        imageButtonFullscreen = findViewById(R.id.image_fullscreen);
        imageButtonPrev = findViewById(R.id.image_prev);
        imageButtonPlay = findViewById(R.id.image_play);
        imageButtonNext = findViewById(R.id.image_next);
        buttonPlayAll = findViewById(R.id.button_list_playall);
        //Hide Play All button
        buttonPlayAll.setVisibility(View.GONE);

        // The image buttons start disabled, because previous, next and slideshow need a current
        // index that only a list tap sets.
        imageButtonRotateLeft.setEnabled(false);
        imageButtonFullscreen.setEnabled(false);
        imageButtonPrev.setEnabled(false);
        imageButtonPlay.setEnabled(false);
        imageButtonNext.setEnabled(false);
        // The same ids inside playerView: the play-mode copy is hidden, and the setting copy
        // becomes the exit-full-screen button.
        final ImageButton playerFullscreenPlayMode = playerView.findViewById(R.id.button_playmode);
        playerFullscreenPlayMode.setVisibility(View.GONE);
        final ImageButton playerSettingButton = playerView.findViewById(R.id.button_setting);
        playerSettingButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);
        playerSettingButton.setBackgroundColor(Color.TRANSPARENT);
        // Selects the button for the static mediaMode, which survives recreation.
        switch(mediaMode){
            case AUDIO:
                mmAudioButton.setSelected(true);
                mmVideoButton.setSelected(false);
                mmImageButton.setSelected(false);
                mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                break;
            case VIDEO:
                mmAudioButton.setSelected(false);
                mmVideoButton.setSelected(true);
                mmImageButton.setSelected(false);
                mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                break;
            case IMAGE:
                mmAudioButton.setSelected(false);
                mmVideoButton.setSelected(false);
                mmImageButton.setSelected(true);
                mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                break;
            default:
                break;//do nothing
        }

        // On a change to audio, shows the player and song texts and hides the image controls. It
        // restores the play-mode icon and, for REPEAT_ONE, the player's repeat-one mode, which the
        // video type turns off. The list is then rebuilt at the root.
        mmAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mediaMode != MediaType.AUDIO) {
                    MainActivity.mediaMode = MediaType.AUDIO;
                    mmAudioButton.setSelected(true);
                    mmVideoButton.setSelected(false);
                    mmImageButton.setSelected(false);
                    mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                    mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    buttonPlayAll.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.VISIBLE);
                    imageControlLayout.setVisibility(View.GONE);
                    playerControlView.setVisibility(View.VISIBLE);
                    songTitleTextView.setVisibility(View.VISIBLE);
                    artistTextView.setVisibility(View.VISIBLE);
                    switch (MainActivity.playbackMode) {
                        case NORMAL:
                            playModeButton.setImageResource(R.drawable.icon_player_circle);
                            break;
                        case RANDOM:
                            playModeButton.setImageResource(R.drawable.icon_player_random);
                            break;
                        case REPEAT_ONE:
                            playModeButton.setImageResource(R.drawable.icon_player_single);
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                            break;
                    }
                    // In BROWSE_ALL the list is rebuilt directly. Otherwise a click on the
                    // all-media label also updates both labels' selection and the browse mode,
                    // then rebuilds the list.
                    if (MainActivity.browseMode == BrowseMode.BROWSE_ALL){
                        currentPath = File.separator;
                        updateListView(currentPath);
                    }else{
                        browseAllTextView.performClick();
                    }
                }
            }
        });

        mmVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mediaMode != MediaType.VIDEO) {
                    MainActivity.mediaMode = MediaType.VIDEO;
                    mmAudioButton.setSelected(false);
                    mmVideoButton.setSelected(true);
                    mmImageButton.setSelected(false);
                    mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                    mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    buttonPlayAll.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    playerView.setVisibility(View.VISIBLE);
                    imageControlLayout.setVisibility(View.GONE);
                    playerControlView.setVisibility(View.VISIBLE);
                    songTitleTextView.setVisibility(View.GONE);
                    artistTextView.setVisibility(View.GONE);
                    // Video plays each item once. playbackMode is reset to REPEAT_ONE so that a
                    // return to audio restores repeat-one, while the player itself gets repeat off
                    // and no shuffle.
                    MainActivity.playbackMode=PlaybackMode.REPEAT_ONE;
                    exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    exoPlayer.setShuffleModeEnabled(false);
                    playModeButton.setImageResource(R.drawable.icon_img_fullscreen);
                    if (MainActivity.browseMode == BrowseMode.BROWSE_ALL){
                        currentPath = File.separator;
                        updateListView(currentPath);
                    }else{
                        browseAllTextView.performClick();
                    }
                }
            }
        });

        // On a change to image, hides the player and song texts, shows the image controls and
        // rebuilds the list at the root.
        mmImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mediaMode != MediaType.IMAGE) {
                    MainActivity.mediaMode = MediaType.IMAGE;
                    mmAudioButton.setSelected(false);
                    mmVideoButton.setSelected(false);
                    mmImageButton.setSelected(true);
                    mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                    buttonPlayAll.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    playerView.setVisibility(View.GONE);
                    playerControlView.setVisibility(View.VISIBLE);
                    songTitleTextView.setVisibility(View.GONE);
                    artistTextView.setVisibility(View.GONE);
                    imageControlLayout.setVisibility(View.VISIBLE);
                    if (MainActivity.browseMode == BrowseMode.BROWSE_ALL){
                        currentPath = File.separator;
                        updateListView(currentPath);
                    }else{
                        browseAllTextView.performClick();
                    }
                }
            }
        });

        // Switching to internal storage refilters the entries already scanned; it does not rescan.
        sourceInternalTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.inputSource != InputSource.INTERNAL) {
                    inputSource = InputSource.INTERNAL;
                    currentPath = File.separator;
                    updateListView(currentPath);
                    updateSourceStatus();
                }
            }
        });

        sourceUsb1Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A USB source can be chosen only while its URL is set by an attach. The list is
                // rebuilt from entries scanned earlier.
                if ((MainActivity.inputSource != InputSource.USB1) && (!usb1url.equals(""))) {
                    inputSource = InputSource.USB1;
                    currentPath = File.separator;
                    updateListView(currentPath);
                    updateSourceStatus();
                }
            }
        });

        sourceUsb2Txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((MainActivity.inputSource != InputSource.USB2) && (!usb2url.equals(""))) {
                    inputSource = InputSource.USB2;
                    currentPath = File.separator;
                    updateListView(currentPath);
                    updateSourceStatus();
                }
            }
        });

        // In audio, cycles REPEAT_ONE to NORMAL (repeat all) to RANDOM (shuffle, no repeat) and
        // back to REPEAT_ONE, changing the icon each time. In video it opens full screen if not
        // already open. Image does nothing.
        playModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch(mediaMode){
                    case AUDIO:
                        switch (MainActivity.playbackMode) {
                            case NORMAL:
                                MainActivity.playbackMode=PlaybackMode.RANDOM;
                                exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                                exoPlayer.setShuffleModeEnabled(true);
                                playModeButton.setImageResource(R.drawable.icon_player_random);
                                break;
                            case RANDOM:
                                MainActivity.playbackMode=PlaybackMode.REPEAT_ONE;
                                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                                exoPlayer.setShuffleModeEnabled(false);
                                playModeButton.setImageResource(R.drawable.icon_player_single);
                                break;
                            case REPEAT_ONE:
                                MainActivity.playbackMode=PlaybackMode.NORMAL;
                                exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                                exoPlayer.setShuffleModeEnabled(false);
                                playModeButton.setImageResource(R.drawable.icon_player_circle);
                                break;
                            default:
                                break;
                        }
                        break;
                case VIDEO:
                    if (!mExoPlayerFullscreen) {
                        openFullscreenDialog();
                    }
                        break;
                    default:
                        break;
                }
            }
        });

        // Starts the list from its first entry, except in BROWSE_DIR, where the rows are folders.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.browseMode == BrowseMode.BROWSE_ALL ||
                    MainActivity.browseMode == BrowseMode.BROWSE_MEDIA){
                    startPlayItem(0);
                }
            }
        });

        // Leaves full screen from the player's own control bar.
        playerSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
            }
        });

        // Rotates the image 90 degrees to the left about its centre in 300 ms. (rotation / 90) % 2
        // is 0 at 0 or 180 degrees and nonzero at 90 or 270 degrees; in Java -90 / 90 % 2 gives
        // -1.
        imageButtonRotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setPivotX(imageView.getWidth() / 2);
                imageView.setPivotY(imageView.getHeight() / 2);
                int dWidth = imageView.getDrawable().getIntrinsicWidth();
                int dHeight = imageView.getDrawable().getIntrinsicHeight();
                int vWidth = imageView.getWidth();
                int vHeight = imageView.getHeight();
                // In the upright case, an image larger than the view is scaled by the view's
                // aspect ratio so the turned image fits; otherwise the scale goes back to 1. For
                // example, a portrait 3000x4000 image in a 1080x1920 view gives 1080 / 1920 =
                // 0.5625.
                float rotation = (imageView.getRotation()/90) % 2;
                // only an unrotated image larger than the view gets rescaled
                float newScale = (rotation == 0 && (dHeight> vHeight || dWidth> vWidth)) ? ((dHeight > dWidth) ? vWidth / (float) vHeight : vHeight / (float) vWidth) : 1f;
                // A tap during a running rotation does not stack a second rotation.
                if (!imageRotatingAnimation) {
                    imageView
                            .animate()
                            .rotationBy(-90)
                            .scaleX(newScale)
                            .scaleY(newScale)
                            .setDuration(300)
                            .setInterpolator(new LinearInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator a) {
                                    imageRotatingAnimation = true;
                                }

                                @Override
                                public void onAnimationEnd(Animator a) {
                                    imageRotatingAnimation = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator a) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator a) {
                                }
                            })
                            .start();
                }
                // In full screen, each tap shows the controls again and restarts their 3-second
                // hide timer.
                if (mExoPlayerFullscreen) {
                    forceShowImageButtons();
                    imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
                }
            }
        });

        imageButtonFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the toggle, mExoPlayerFullscreen tells which way it went, and only on
                // opening are the controls shown and the timer posted.
                if (mExoPlayerFullscreen) {
                    closeFullscreenDialog();
                } else {
                    openFullscreenDialog();
                }
                if (mExoPlayerFullscreen) {
                    forceShowImageButtons();
                    imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
                }
            }
        });

        imageButtonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps to the last image before the first. At index 0 it jumps to size - 1. An
                // empty list (its drive detached) has no image to step to.
                if (playFilteredList.isEmpty()) {
                    return;
                }
                if (prevImagePosition > 0) {
                    prevImagePosition--;
                } else {
                    prevImagePosition = (playFilteredList.size() - 1);
                }
                String filename;
                // Internal entries hold file URIs, whose path is the file path. USB entries are
                // turned back into drive-relative names, which setImageByFilename prefixes with
                // the drive URL again.
                if (MainActivity.inputSource==InputSource.INTERNAL){
                    filename=playFilteredList.get(prevImagePosition).getUri().getPath();
                }else{
                    filename=usbUriToFilestring(playFilteredList.get(prevImagePosition).getUri());
                }
                setImageByFilename(filename);

                if (mExoPlayerFullscreen) {
                    forceShowImageButtons();
                    imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
                }
            }
        });

        imageButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping cancels and drops the timer. Starting schedules imageSlideshowTask
                // every 3000 ms after a first delay of 3000 ms, creating a timer first when none
                // exists.
                if (slideshowON == true) {
                        slideshowON =false;
                        imageButtonPlay.setImageResource(R.drawable.icon_card_img_play);
                        timerSlideshow.cancel();
                        timerSlideshow=null;
                } else {
                        slideshowON =true;
                        imageButtonPlay.setImageResource(R.drawable.icon_player_pause);
                        if (timerSlideshow==null){
                            timerSlideshow = new Timer();
                        }
                        timerSlideshow.schedule(new imageSlideshowTask(), 3000, 3000);
                }
                if (mExoPlayerFullscreen) {
                    forceShowImageButtons();
                    imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
                }
            }
        });

        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps to the first image after the last. With 5 images, index 4 goes to 0. An
                // empty list (its drive detached, or a source switched to under a running
                // slideshow) has no image to step to.
                int maxFiles = playFilteredList.size();
                if (maxFiles == 0) {
                    return;
                }
                // With 5 images, index 3 goes to 4 and index 4 goes to 0.
                if (prevImagePosition < (maxFiles - 1)) {
                    prevImagePosition++;
                } else {
                    prevImagePosition = 0;
                }
                String filename;
                if (MainActivity.inputSource==InputSource.INTERNAL){
                    filename=playFilteredList.get(prevImagePosition).getUri().getPath();
                }else{
                    filename=usbUriToFilestring(playFilteredList.get(prevImagePosition).getUri());
                }
                setImageByFilename(filename);
                if (mExoPlayerFullscreen) {
                    forceShowImageButtons();
                    imageControlLayout.postDelayed(hideImageButtonsRunnable, 3000);
                }
            }
        });

        // Same rule as the setting button: play from the first entry unless folders are listed.
        buttonPlayAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.browseMode == BrowseMode.BROWSE_ALL ||
                        MainActivity.browseMode == BrowseMode.BROWSE_MEDIA){
                    startPlayItem(0);
                }
            }
        });
    }

        /**
         * Walks a folder and adds each recognised media file through addFiletoList. For internal
         * storage it lists the folder on disk and skips names starting with a dot. Any name whose
         * type is not recognised goes through the recursion, so folders and unknown files both
         * pass through it, and an unknown file then matches neither branch and is dropped.
         */
        private void recursiveScanDir(String dir){
                if (MainActivity.inputSource == InputSource.INTERNAL) {
                    Uri folderUri = Uri.fromFile(new File(dir));
                    File  rootFolder = new File(folderUri.getPath());
                    if (!rootFolder.canRead()) {
                        pathTextView.setText(dir + " inaccessible");
                    } else {
                        if (rootFolder.isDirectory()) {
                            String[] folderlist = rootFolder.list();
                            // An empty folder adds nothing.
                            if (folderlist.length == 0) { //empty folder
                            } else {
                                for (String tmp : folderlist) {
                                    if (!tmp.startsWith(".")) {
                                        if (HelperFileFilter.getMediaType(tmp) == MediaType.UNKNOWN) {
                                            recursiveScanDir(dir + File.separator + tmp);
                                        } else {
                                            addFiletoList(dir + File.separator + tmp);
                                        }
                                    }
                                }
                            }
                        } else if (HelperFileFilter.getMediaType(dir) == MediaType.VIDEO ||
                                HelperFileFilter.getMediaType(dir) == MediaType.IMAGE ||
                                HelperFileFilter.getMediaType(dir) == MediaType.AUDIO) {
                            addFiletoList(dir);
                        }
                    }
                }else{
                    // For a USB source no disk is read. A media name is added directly; otherwise
                    // children are picked from the selected drive's cached name list, keeping
                    // names that start with dir.
                    if (HelperFileFilter.getMediaType(dir) == MediaType.VIDEO ||
                            HelperFileFilter.getMediaType(dir) == MediaType.IMAGE ||
                            HelperFileFilter.getMediaType(dir) == MediaType.AUDIO) {
                        addFiletoList(dir);
                    }else {
                        ArrayList<String> tmpList = new ArrayList<>();
                        ArrayList<String> tmpList2 = new ArrayList<>();
                        if (MainActivity.inputSource == InputSource.USB1) {
                            tmpList = tempUsb1fileList;
                        } else if (MainActivity.inputSource == InputSource.USB2) {
                            tmpList = tempUsb2fileList;
                        }
                        for (String tmp : tmpList) {
                            if (tmp.startsWith(dir)) {
                                if (tmp.lastIndexOf(File.separator) == (dir.length()+1)) {
                                    tmpList2.add(tmp);
                                }
                            }
                        }
                        int mlSize = tmpList2.size();
                        String[] folderlist = new String[mlSize];
                        tmpList2.toArray(folderlist);

                        if (mlSize == 0) { //empty folder
                        } else {
                            for (String tmp : folderlist) {
                                if (!tmp.startsWith(".")) {
                                    if (HelperFileFilter.getMediaType(tmp) == MediaType.UNKNOWN) {
                                        recursiveScanDir(dir + File.separator + tmp);
                                    } else if (HelperFileFilter.getMediaType(tmp) == MediaType.VIDEO ||
                                            HelperFileFilter.getMediaType(tmp) == MediaType.IMAGE ||
                                            HelperFileFilter.getMediaType(tmp) == MediaType.AUDIO) {
                                        addFiletoList(dir + File.separator + tmp);
                                    }
                                }
                            }
                        }
                    }
                }
        }

    /**
     * Appends one PlayFileAttrib for name, tagged with the current source and its media type. It
     * then fills in metadata on that last entry: title and artist for audio, duration for video,
     * nothing for images. The entry is added before the metadata is read, so a file whose metadata
     * fails is still listed.
     */
    private void addFiletoList(String name){
        MediaMetadataRetriever mmr;
        MediaType tempMediaType=HelperFileFilter.getMediaType(name);
        Uri tempUri=Uri.EMPTY;
        String tempTitle="";
        String tempArtist="";

        if (MainActivity.inputSource==InputSource.INTERNAL){
            tempUri=Uri.fromFile(new File(name));
        }else{
            // For USB the URI is the drive URL followed by the relative name. For any other
            // non-internal source the bare name is parsed.
            tempUri=Uri.parse(((MainActivity.inputSource==InputSource.USB1)?usb1url:(MainActivity.inputSource==InputSource.USB2)?usb2url:"") + name);
            }
        MainActivity.playFullList.add(new PlayFileAttrib(MainActivity.inputSource,tempMediaType,tempUri));

        switch(tempMediaType){
            case AUDIO:
                mmr = new MediaMetadataRetriever();
                try {
                    if (MainActivity.inputSource==InputSource.INTERNAL){
                        mmr.setDataSource(tempUri.getPath());
                    }else{
                        // Remote files go through the URI form of setDataSource, with no extra
                        // headers.
                        mmr.setDataSource(tempUri.toString(),new HashMap<String, String>());
                    }
                    try{
                        tempTitle = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    }catch(Exception e){
                        tempTitle = "Unknown title";
                    }
                    // A missing title falls back to the text after the last separator:
                    // "/x/Music/a.mp3" gives "a.mp3".
                    if (tempTitle == null) {
                        if (MainActivity.inputSource==InputSource.INTERNAL){
                            tempTitle = tempUri.getPath().substring(tempUri.getPath().lastIndexOf(File.separator) + 1);
                        }else{
                            tempTitle = tempUri.toString().substring(tempUri.toString().lastIndexOf(File.separator) + 1);
                        }
                    }
                    try{
                        tempArtist= mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    }catch(Exception e){
                        tempArtist="";
                    }
                    releaseRetriever(mmr);
                }catch (RuntimeException e){
                    // If setDataSource fails, title and artist keep their empty starting values
                    // and the retriever is still released.
                    Log.e(TAG,"Exception setDataSource for mmr " + e);
                    releaseRetriever(mmr);
                }
                // The entry updated is the last one, the one added at the top of this method.
                MainActivity.playFullList.get(playFullList.size()-1).setTitle(tempTitle);
                MainActivity.playFullList.get(playFullList.size()-1).setArtist(tempArtist);
            break;
            case VIDEO:
                mmr = new MediaMetadataRetriever();
                try {
                    if (MainActivity.inputSource==InputSource.INTERNAL){
                        mmr.setDataSource(tempUri.getPath());
                    }else{
                        mmr.setDataSource(tempUri.toString(),new HashMap<String, String>());
                    }
                    long time;
                    try{
                        // Duration in milliseconds. Missing metadata makes parseLong throw on
                        // null, and that, like unparsable text, gives 0.
                        time= Long.parseLong( mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    }catch(Exception e){
                        time= 0;
                    }
                    MainActivity.playFullList.get(playFullList.size()-1).setDuration(time);
                    releaseRetriever(mmr);
                }catch (RuntimeException e){
                    Log.e(TAG,"Exception setDataSource for mmr " + e);
                    releaseRetriever(mmr);
                }
                break;
            case IMAGE:
                break;
        }
    }

    /**
     * Drops every playFullList entry of the given source.
     */
    private static void removeSourceFiles(InputSource source) {
        // Walks backwards, so removing an element does not shift the indices still to be visited.
        for (int i = playFullList.size() - 1; i >= 0; i--) {
            if (playFullList.get(i).getSource() == source) {
                playFullList.remove(i);
            }
        }
    }

    /**
     * MediaMetadataRetriever.release declares IOException from API 29 on; a failed release leaves
     * nothing more to do.
     */
    private static void releaseRetriever(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            Log.e(TAG, "Exception releasing mmr " + e);
        }
    }

    /**
     * Resets all three source labels to unselected, greys out a USB label whose URL is empty, then
     * highlights the current source and shows its marker.
     */
    private void updateSourceStatus(){
        TextView sourceInternalTxt = findViewById(R.id.button_source_internal);
        ImageView sourceInternalSeleceted = findViewById(R.id.source_internal_select);
        TextView sourceUsb1Txt = findViewById(R.id.button_source_usb1);
        TextView sourceUsb2Txt = findViewById(R.id.button_source_usb2);
        ImageView sourceUsb1Seleceted = findViewById(R.id.source_usb1_select);
        ImageView sourceUsb2Seleceted = findViewById(R.id.source_usb2_select);
        sourceInternalTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
        sourceInternalSeleceted.setVisibility(View.INVISIBLE);
        if (!usb1url.equals("")) {
            sourceUsb1Txt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
        }else {
            sourceUsb1Txt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextDisabled));
        }
        sourceUsb1Seleceted.setVisibility(View.INVISIBLE);
        if (!usb2url.equals("")) {
            sourceUsb2Txt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
        }else{
            sourceUsb2Txt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextDisabled));
        }
        sourceUsb2Seleceted.setVisibility(View.INVISIBLE);

        switch (inputSource){
            case INTERNAL:
                sourceInternalTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                sourceInternalSeleceted.setVisibility(View.VISIBLE);
                break;
            case USB1:
                sourceUsb1Txt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                sourceUsb1Seleceted.setVisibility(View.VISIBLE);
                break;
            case USB2:
                sourceUsb2Txt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                sourceUsb2Seleceted.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Downloads and decodes an image off the main thread, then sets it on the view in
     * onPostExecute on the main thread. If anything fails the bitmap stays null and the view is
     * cleared.
     */
    private class asyncURLtoIS extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public asyncURLtoIS(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return (bitmap);
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }


    /**
     * For USB the drive URL is prefixed and the load is asynchronous, so the image appears once
     * the download finishes. An internal file is decoded on the calling thread, and an IOException
     * is logged and shown as a toast.
     */
    private void setImageByFilename(String filename){
        resetImageViewProperties();
        try {
            if (MainActivity.inputSource!=InputSource.INTERNAL) {
                String url = "";
                if (MainActivity.inputSource==InputSource.USB1) {
                    url = MainActivity.usb1url;
                } else if (MainActivity.inputSource==InputSource.USB2) {
                    url = MainActivity.usb2url;
                }
                new asyncURLtoIS(imageView).execute(url + filename);
            }else {
                FileInputStream fis = new FileInputStream(filename);
                Bitmap tempBitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis));
                fis.close();
                imageView.setImageBitmap(tempBitmap);
            }
        }catch (IOException e){
            Log.e(TAG, "Error accessing file", e);
            Toast.makeText(this, "File access error",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the path bar text for the browse mode, uses one column for folders and audio and three
     * otherwise, recomputes playFilteredList through listProcessor, and installs a new adapter on
     * it. The path argument is read only in BROWSE_MEDIA.
     */
    private void updateListView(String path) {
        ImgDataAdapter adapter;
        if (MainActivity.browseMode == BrowseMode.BROWSE_ALL){
            String pathTextAll;
            if (MainActivity.inputSource == InputSource.INTERNAL){
                pathTextAll= appContext.getResources().getString(R.string.internal);
            }else{
                pathTextAll= appContext.getResources().getString(R.string.usb);
            }
            switch (mediaMode){
                case AUDIO:
                    pathTextAll += " " + appContext.getResources().getString(R.string.music);
                    break;
                case VIDEO:
                    pathTextAll += " " + appContext.getResources().getString(R.string.video);
                    break;
                case IMAGE:
                    pathTextAll += " " + appContext.getResources().getString(R.string.photo);
                    break;
                default:
                    pathTextView.setText("-    -    -");
                    break;
            }
            pathTextView.setText(pathTextAll);
        } else if (MainActivity.browseMode== BrowseMode.BROWSE_DIR){
            String pathTextDir;
            if (MainActivity.inputSource == InputSource.INTERNAL){
                pathTextDir= appContext.getResources().getString(R.string.internal);
            }else{
                pathTextDir= appContext.getResources().getString(R.string.usb);
            }
            pathTextDir += appContext.getResources().getString(R.string.dir) + appContext.getResources().getString(R.string.list);
            pathTextView.setText(pathTextDir);
        } else if (MainActivity.browseMode==BrowseMode.BROWSE_MEDIA){
            String pathTextMedia="";
            // The leading separator is dropped and the rest turn into arrows, so "/Music/Live"
            // reads "Music > Live". A USB root, which leaves an empty string, shows the USB label
            // instead.
            if (path.startsWith(File.separator)) {
                pathTextMedia = path.replaceFirst(File.separator, "");
            }else{
                pathTextMedia = path;
            }
            pathTextMedia = pathTextMedia.replaceAll(File.separator, " > ");
            if ( (MainActivity.inputSource!=InputSource.INTERNAL) &&(pathTextMedia.equals("")) ){
                pathTextView.setText(appContext.getResources().getString(R.string.usb));
            }else{
                pathTextView.setText(pathTextMedia);
            }
        }

        if (MainActivity.browseMode== BrowseMode.BROWSE_DIR || MainActivity.mediaMode == MediaType.AUDIO){
            mRecyclerView.setLayoutManager(new GridLayoutManager(appContext, 1));
        }else{
            mRecyclerView.setLayoutManager(new GridLayoutManager(appContext, 3));
        }
        listProcessor();
        adapter=new ImgDataAdapter(appContext, playFilteredList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Strips the current source's URL prefix from a Uri. With usb1url U and a Uri of U +
     * "/Music/a.mp3", this returns "/Music/a.mp3". For INTERNAL the prefix is empty, and the Uri's
     * file path comes back.
     */
    private String usbUriToFilestring(Uri usbUri){
        String path = (MainActivity.inputSource==InputSource.INTERNAL) ? usbUri.getPath() : usbUri.toString();
        String usbUrlStr = (MainActivity.inputSource==InputSource.USB1) ? usb1url :
                (MainActivity.inputSource==InputSource.USB2) ? usb2url : "";
        if (path.startsWith(usbUrlStr)){
            path = path.replace(usbUrlStr,"");
        }
        return(path);
    }

    /**
     * Rebuilds playFilteredList from playFullList, keeping entries of the current source and media
     * type. In BROWSE_DIR these become one DIRECTORY entry per distinct parent folder; in
     * BROWSE_MEDIA only files directly inside currentPath stay. The result is sorted by URI
     * string.
     */
    private void listProcessor(){
        playFilteredList.clear();
        for (int i=0; i < playFullList.size(); i++){
            if ((playFullList.get(i).getSource()==inputSource) &&
                    (playFullList.get(i).getMediaType() ==mediaMode)){
                playFilteredList.add(playFullList.get(i));
            }
        }
        if (MainActivity.browseMode == BrowseMode.BROWSE_DIR){
            Set<Uri> dirSet =new LinkedHashSet<>();
            for (int i=0; i < playFilteredList.size(); i++){
                Uri tempUri= playFilteredList.get(i).getUri();
                String tempStr;
                if (MainActivity.inputSource == InputSource.INTERNAL){
                    tempStr= tempUri.getPath();
                }else{
                    tempStr= usbUriToFilestring(tempUri);
                }
                // "/x/Music/a.mp3" gives "/x/Music". A string ending in a separator is kept as it
                // is.
                if (tempStr.contains(File.separator) && (!tempStr.endsWith(File.separator)) ){
                    tempStr= tempStr.substring(0,tempStr.lastIndexOf(File.separator));
                }
                Uri tempUri2;
                if (MainActivity.inputSource== InputSource.INTERNAL) {
                    tempUri2 = Uri.fromFile(new File(tempStr));
                }else{
                    String tempUrlStr = (MainActivity.inputSource == InputSource.USB1) ? usb1url :
                            (MainActivity.inputSource == InputSource.USB2) ? usb2url : "";
                    // A parent containing a dot is listed as the drive URL itself, the same entry
                    // a root-level file such as "/a.mp3" gets from its empty parent.
                    if (tempStr.contains(".")){
                        tempUri2=Uri.parse(tempUrlStr);
                    }else {
                        tempUri2 = Uri.parse(tempUrlStr + tempStr);
                    }
                }
                // The LinkedHashSet drops repeated folders and keeps the order of first
                // appearance, before the sort at the end reorders them.
                dirSet.add(tempUri2);
            }
            // replace the list with the directory entries
            playFilteredList.clear();
            for( Uri tempUri : dirSet){
                playFilteredList.add(new PlayFileAttrib(MainActivity.inputSource,MediaType.DIRECTORY,tempUri));
            }
        }else if (MainActivity.browseMode == BrowseMode.BROWSE_MEDIA){
            Iterator<PlayFileAttrib> it =  playFilteredList.iterator();
            while (it.hasNext()) {
                Uri tempUri= it.next().getUri();
                String tempStr;
                if (MainActivity.inputSource == InputSource.INTERNAL){
                    tempStr= tempUri.getPath();
                }else{
                    tempStr= usbUriToFilestring(tempUri);
                }
                // With currentPath "/x/Music", "/x/Music/a.mp3" stays, since "a.mp3" has no
                // separator left, while "/x/Music/Live/b.mp3" is removed because "Live/b.mp3"
                // still has one.
                if (tempStr.startsWith(currentPath)){
                    // replaceFirst takes a regular expression, so the folder path is quoted to be
                    // matched as it is: the first call strips the folder prefix and the second
                    // strips the leading separator ("/" has no special meaning).
                    String remainStr = tempStr.replaceFirst(Pattern.quote(currentPath),"").replaceFirst(File.separator,"");
                    if (remainStr.contains(File.separator)){
                        //hide sub-dir
                        it.remove();
                    }
                }else{
                    //hide the rest
                    it.remove();
                }
            }
        }
        Collections.sort(playFilteredList,new Sortbyname());
    }

    /**
     * Orders by the full URI string, so folders sort before the names within them and upper case
     * sorts before lower case.
     */
    private class Sortbyname implements Comparator<PlayFileAttrib> {
        public int compare(PlayFileAttrib a, PlayFileAttrib b) {
            return a.getUri().toString().compareTo(b.getUri().toString());
        }
    }

    /**
     * Keeps the song info and the list highlight in step with the player in audio mode, and closes
     * the video render dialog in video mode.
     */
    private class PlayerEventListener implements Player.EventListener {
        /**
         * In audio, the metadata comes from the current audio format, so a play or pause also
         * rebroadcasts the playing flag.
         */
        public void onIsPlayingChanged(boolean isPlaying) {
            if (mediaMode == MediaType.AUDIO){
                if (exoPlayer.getAudioFormat() != null) {
                    if (exoPlayer.getAudioFormat().metadata != null) {
                        final Audio audio = HelperMetadataGet.getMetadata(exoPlayer.getAudioFormat().metadata);
                        updateSongInfo(audio);
                    }
                }
            }else if(mediaMode ==MediaType.VIDEO){
                //only for video rendering dialog
                nDialog_test.dismiss();
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (mediaMode ==MediaType.AUDIO){
                // Every format carrying metadata updates the song info, so with several the last
                // one wins. The highlight then follows the new window.
                for (int i=0; i<trackGroups.length; i++) {
                    TrackGroup group = trackGroups.get(i);
                    for (int j = 0; j < group.length; j++) {
                        if (group.getFormat(j)!=null) {
                            if (group.getFormat(j).metadata != null) {
                                final Audio audio = HelperMetadataGet.getMetadata(group.getFormat(j).metadata);
                                updateSongInfo(audio);
                            }
                        }
                    }
                }
                updateListSelection();
            }
        }
    }

    /**
     * Stops and clears the player, then adds one progressive source per playFilteredList entry:
     * file data for internal storage, HTTP with the app name as user agent for USB. It records
     * each window's list index, then prepares and seeks to position's window at time 0. For
     * example, position 2 in a 5-entry list gives playPosition 2, since each entry adds one
     * source.
     */
    private void startPlayItem(int position) {
        // Audio highlights the tapped row right away; the listener moves the highlight as the
        // window changes.
        if (mediaMode ==MediaType.AUDIO) {
            ((ImgDataAdapter) mRecyclerView.getAdapter()).setSelection(position);
        }
        // Passing true also drops the current media and position before the source is rebuilt.
        exoPlayer.stop(true);
        concatenatedSource.clear();
        MediaSource newSource;
        int ConcatenatedSourceIndex=0;
        int playPosition= 0;
        playItemPositionList.clear();
        try {
            for (int i = 0; i < playFilteredList.size(); i++) {
                newSource = null;
                if (MainActivity.inputSource == InputSource.INTERNAL) {
                    Uri uri = Uri.fromFile(new File(playFilteredList.get(i).getUri().getPath()));
                    newSource = new ProgressiveMediaSource.Factory( new FileDataSourceFactory()).createMediaSource(uri);
                } else {
                    Uri uri = playFilteredList.get(i).getUri();
                    newSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory(appContext.getResources().getString(R.string.app_name))).createMediaSource(uri);
                }
                if (newSource != null) {
                    concatenatedSource.addMediaSource(newSource);
                    playItemPositionList.add(i);
                    if (position == i) {
                        playPosition = ConcatenatedSourceIndex;
                    }
                    ConcatenatedSourceIndex++;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        playerView.setVisibility(View.INVISIBLE);
        exoPlayer.prepare(concatenatedSource);
        // Seeking after prepare starts the queue at the chosen window instead of the first.
        exoPlayer.seekTo(playPosition, 0);
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
            playerView.setVisibility(View.VISIBLE);
            nDialog_test.dismiss();
        }
    }

    /**
     * Runs on the Timer's own thread, so it only sends a local broadcast; the receiver presses the
     * next button on the main thread.
     */
    private class imageSlideshowTask extends TimerTask {
        @Override
        public void run() {
            Intent intent = new Intent(ACTION_VCUMEDIA_SLIDESHOW);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }
    }

    /**
     * Removes a pending hide runnable, cancels a running fade and shows the controls at full
     * alpha. Acts only in full screen.
     */
    private void forceShowImageButtons() {
        if (mExoPlayerFullscreen) {
            imageControlLayout.removeCallbacks(hideImageButtonsRunnable);
            imageControlLayout.animate().cancel();
            imageButtonVisAnim =false;
            imageControlLayout.setAlpha(1f);
            imageControlLayout.setVisibility(View.VISIBLE);
        }
    }

    // BroadcastReceiver to listen to slideshow timer invocation...
    private BroadcastReceiver mSlideshowNextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each slideshow tick steps through the next button's handler, so wrap-around and the
            // empty-list check happen there.
            imageButtonNext.callOnClick();
        }
    };

    /**
     * A new helper is created on every create and stored in the static field.
     */
    private void startMqtt(Context mContext) {
        mqttHelper = new MQTTHelper(mContext);
    }


    /**
     * Appends a line to the log panel and scrolls to its end. bindView must have run before the
     * first call.
     */
    private void setMsg(String str) {
        tv_msg.append(str+"\n");
        sv.fullScroll(View.FOCUS_DOWN);
    }

    private void bindView() {
        sv = findViewById(R.id.main_sv);
        tv_msg = findViewById(R.id.main_tv_msg);
        tv_title = findViewById(R.id.main_tv_title);
    }
    /**
     * Switches between the media pages and the home page. Each selection first disables the image
     * buttons and sets up the full-screen button copies, as initButtons does. The audio, video and
     * image items show the media layout and return; any other item falls through to the home
     * layout below the switch.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // findViewById returns the same views as in initButtons, so the listeners set there
            // stay attached.
            final ImageButton mmAudioButton =  findViewById(R.id.button_mm_audio);
            final ImageButton mmVideoButton =  findViewById(R.id.button_mm_video);
            final ImageButton mmImageButton =  findViewById(R.id.button_mm_image);
            final TextView mmAudioButtonTxt =  findViewById(R.id.button_mm_audio_txt);
            final TextView mmVideoButtonTxt =  findViewById(R.id.button_mm_video_txt);
            final TextView mmImageButtonTxt =  findViewById(R.id.button_mm_image_txt);
            final TextView sourceInternalTxt =  findViewById(R.id.button_source_internal);
            final TextView sourceUsb1Txt =  findViewById(R.id.button_source_usb1);
            final TextView sourceUsb2Txt =  findViewById(R.id.button_source_usb2);
            final ImageButton playModeButton = playerControlView.findViewById(R.id.button_playmode);
            final ImageButton settingButton = playerControlView.findViewById(R.id.button_setting);
            imageButtonRotateLeft = findViewById(R.id.image_rotate_left);
            imageButtonFullscreen = findViewById(R.id.image_fullscreen);
            imageButtonPrev = findViewById(R.id.image_prev);
            imageButtonPlay = findViewById(R.id.image_play);
            imageButtonNext = findViewById(R.id.image_next);
            buttonPlayAll = findViewById(R.id.button_list_playall);
            //Hide Play All button
            buttonPlayAll.setVisibility(View.GONE);

            // Disabled on every selection, so after a page change an image must be tapped before
            // previous, next or the slideshow respond.
            imageButtonRotateLeft.setEnabled(false);
            imageButtonFullscreen.setEnabled(false);
            imageButtonPrev.setEnabled(false);
            imageButtonPlay.setEnabled(false);
            imageButtonNext.setEnabled(false);
            final ImageButton playerFullscreenPlayMode = playerView.findViewById(R.id.button_playmode);
            playerFullscreenPlayMode.setVisibility(View.GONE);
            final ImageButton playerSettingButton = playerView.findViewById(R.id.button_setting);
            playerSettingButton.setImageResource(R.drawable.exo_controls_fullscreen_exit);
            playerSettingButton.setBackgroundColor(Color.TRANSPARENT);
            switch (item.getItemId()) {
                // Always forces mediaMode to AUDIO and rebuilds the list, even when audio was
                // already the type.
                case R.id.navigation_gifts:
                    if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                        if (MainActivity.browseMode == BrowseMode.BROWSE_MEDIA) {
                            noMediaText_check.setText("                                External USB Drive Connected");
                        } else {
                            noMediaText_check.setText("                                External USB Drive Connected : 0 Media");
                        }
                    } else {
                        noMediaText_check.setText("                                 External USB Drive NOT Connected ");
                    }

                    homepage=false;
                    findViewById(R.id.banner_container).setVisibility(View.GONE);
                    greyline.setVisibility(View.GONE);
                    usbstatus_lay.setVisibility(View.GONE);
                    usbstatus_lay_mode.setVisibility(View.GONE);
                    usbstatus_lay2.setVisibility(View.VISIBLE);
                    pathLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.local).setVisibility(View.INVISIBLE);
                    findViewById(R.id.mp4).setVisibility(View.INVISIBLE);
                    findViewById(R.id.hls).setVisibility(View.INVISIBLE);
                    findViewById(R.id.mp3).setVisibility(View.INVISIBLE);
                    main_tv_msg.setVisibility(View.GONE);
                    findViewById(R.id.homemain).setVisibility(View.GONE);
                    browse_buttons.setVisibility(View.VISIBLE);
                    browse_buttonshome.setVisibility(View.INVISIBLE);
                    otg_status.setVisibility(View.INVISIBLE);

                    // Set after the status text, so the rest of this branch and updateListView see
                    // the audio type.
                    mediaMode = MediaType.AUDIO;
                    media_control_main.setVisibility(View.VISIBLE);

                    mmAudioButton.setSelected(true);
                    mmVideoButton.setSelected(false);
                    mmImageButton.setSelected(false);
                    mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                    mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                    mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));

                    buttonPlayAll.setVisibility(View.GONE);
                    imageView.setVisibility(View.INVISIBLE);
                    playerView.setVisibility(View.VISIBLE);
                    imageControlLayout.setVisibility(View.GONE);
                    playerControlView.setVisibility(View.VISIBLE);
                    songTitleTextView.setVisibility(View.VISIBLE);
                    artistTextView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);

                    // Same icon and repeat restore as the audio button.
                    switch (MainActivity.playbackMode) {
                        case NORMAL:
                            playModeButton.setImageResource(R.drawable.icon_player_circle);
                            break;
                        case RANDOM:
                            playModeButton.setImageResource(R.drawable.icon_player_random);
                            break;
                        case REPEAT_ONE:
                            playModeButton.setImageResource(R.drawable.icon_player_single);
                            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                            break;
                    }
                    if (MainActivity.browseMode == BrowseMode.BROWSE_ALL) {
                        currentPath = File.separator;
                        updateListView(currentPath);
                    } else {
                        browseAllTextView.performClick();
                    }

                    return true;
                // Acts only on a change to VIDEO, with the same player settings as the video
                // button: repeat off, no shuffle, REPEAT_ONE kept for the return to audio.
                case R.id.navigation_cart:
                    homepage=false;
                    if (MainActivity.mediaMode != MediaType.VIDEO) {
                        MainActivity.mediaMode = MediaType.VIDEO;

                        if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                            if (MainActivity.browseMode == BrowseMode.BROWSE_MEDIA) {
                                noMediaText_check.setText("                                External USB Drive Connected");
                            } else {
                                noMediaText_check.setText("                                External USB Drive Connected : 0 Media");
                            }
                        } else
                        {
                            noMediaText_check.setText("External USB Drive NOT Connected ");
                        }
                        findViewById(R.id.banner_container).setVisibility(View.GONE);
                        media_control_main.setVisibility(View.VISIBLE);
                        usbstatus_lay.setVisibility(View.GONE);
                        usbstatus_lay_mode.setVisibility(View.GONE);
                        usbstatus_lay2.setVisibility(View.VISIBLE);
                        greyline.setVisibility(View.INVISIBLE);
                        pathLayout.setVisibility(View.VISIBLE);
                        mmAudioButton.setSelected(false);
                        mmVideoButton.setSelected(true);
                        main_tv_msg.setVisibility(View.GONE);
                        mmImageButton.setSelected(false);
                        browse_buttons.setVisibility(View.VISIBLE);
                        browse_buttonshome.setVisibility(View.INVISIBLE);
                        otg_status.setVisibility(View.INVISIBLE);
                        mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                        mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                        mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                        buttonPlayAll.setVisibility(View.GONE);
                        imageView.setVisibility(View.INVISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        imageControlLayout.setVisibility(View.GONE);
                        playerControlView.setVisibility(View.VISIBLE);
                        songTitleTextView.setVisibility(View.GONE);
                        artistTextView.setVisibility(View.GONE);
                        findViewById(R.id.local).setVisibility(View.INVISIBLE);
                        findViewById(R.id.mp4).setVisibility(View.INVISIBLE);
                        findViewById(R.id.hls).setVisibility(View.INVISIBLE);
                        findViewById(R.id.mp3).setVisibility(View.INVISIBLE);
                        findViewById(R.id.homemain).setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        MainActivity.playbackMode = PlaybackMode.REPEAT_ONE;
                        exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                        exoPlayer.setShuffleModeEnabled(false);
                        playModeButton.setImageResource(R.drawable.icon_img_fullscreen);
                        if (MainActivity.browseMode == BrowseMode.BROWSE_ALL) {
                            currentPath = File.separator;
                            updateListView(currentPath);
                        } else {
                            browseAllTextView.performClick();
                        }

                    }
                    return true;
                // Acts only on a change to IMAGE. It shows the image view and its controls and
                // hides the player and its control bar.
                case R.id.navigation_profile:
                    if (MainActivity.mediaMode != MediaType.IMAGE) {
                        if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                            if (MainActivity.browseMode == BrowseMode.BROWSE_MEDIA) {
                                noMediaText_check.setText("                                External USB Drive Connected");
                            } else {
                                noMediaText_check.setText("                                External USB Drive Connected : 0 Media");
                            }
                        } else
                        {
                            noMediaText_check.setText("External USB Drive NOT Connected ");
                        }
                        MainActivity.mediaMode = MediaType.IMAGE;
                        findViewById(R.id.banner_container).setVisibility(View.GONE);
                        media_control_main.setVisibility(View.VISIBLE);
                        usbstatus_lay.setVisibility(View.GONE);
                        usbstatus_lay_mode.setVisibility(View.GONE);
                        usbstatus_lay2.setVisibility(View.VISIBLE);
                        homepage=false;
                        pathLayout.setVisibility(View.VISIBLE);
                        greyline.setVisibility(View.INVISIBLE);
                        main_tv_msg.setVisibility(View.GONE);
                        mmAudioButton.setSelected(false);
                        mmVideoButton.setSelected(false);
                        mmImageButton.setSelected(true);
                        browse_buttons.setVisibility(View.VISIBLE);
                        browse_buttonshome.setVisibility(View.INVISIBLE);
                        mmAudioButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                        mmVideoButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextNotSelected));
                        mmImageButtonTxt.setTextColor(ContextCompat.getColor(appContext, R.color.colorText));
                        buttonPlayAll.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.GONE);
                        playerControlView.setVisibility(View.GONE);
                        songTitleTextView.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        artistTextView.setVisibility(View.GONE);
                        imageControlLayout.setVisibility(View.VISIBLE);
                        findViewById(R.id.local).setVisibility(View.INVISIBLE);
                        findViewById(R.id.mp4).setVisibility(View.INVISIBLE);
                        findViewById(R.id.hls).setVisibility(View.INVISIBLE);
                        findViewById(R.id.mp3).setVisibility(View.INVISIBLE);
                        otg_status.setVisibility(View.INVISIBLE);
                        findViewById(R.id.homemain).setVisibility(View.GONE);
                        if (MainActivity.browseMode == BrowseMode.BROWSE_ALL) {
                            currentPath = File.separator;
                            updateListView(currentPath);
                        } else {
                            browseAllTextView.performClick();
                        }
                    }

                    return true;
            }
            // Reached by any item other than the three media items. It restores the banner, the
            // status panels, the log and the home buttons, and hides the player, the image and the
            // list.
            homepage=true;
            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                noMediaText_check.setText("         ");
            } else
            {
                noMediaText_check.setText("         ");
            }

            findViewById(R.id.banner_container).setVisibility(View.VISIBLE);
            media_control_main.setVisibility(View.GONE);
            usbstatus_lay_mode.setVisibility(View.VISIBLE);
            pathLayout.setVisibility(View.INVISIBLE);
            usbstatus_lay.setVisibility(View.VISIBLE);
            usbstatus_lay2.setVisibility(View.GONE);
            greyline.setVisibility(View.VISIBLE);
            mmAudioButton.setSelected(false);
            mmVideoButton.setSelected(false);
            mmImageButton.setSelected(false);
            main_tv_msg.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.INVISIBLE);
            buttonPlayAll.setVisibility(View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            playerView.setVisibility(View.GONE);
            playerControlView.setVisibility(View.GONE);
            songTitleTextView.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            imageControlLayout.setVisibility(View.INVISIBLE);
            browse_buttons.setVisibility(View.VISIBLE);
            browse_buttonshome.setVisibility(View.VISIBLE);
            mNoMediaTextView.setVisibility(View.GONE);
            otg_status.setVisibility(View.VISIBLE);
            buttonPlayAll.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            findViewById(R.id.local).setVisibility(View.VISIBLE);
            findViewById(R.id.mp4).setVisibility(View.VISIBLE);
            findViewById(R.id.hls).setVisibility(View.VISIBLE);
            findViewById(R.id.mp3).setVisibility(View.VISIBLE);
            findViewById(R.id.homemain).setVisibility(View.VISIBLE);

            return true;
        }
    };



    /**
     * Runs one scan. onPreExecute shows the blocking dialog and, when the receiver reported
     * success, starts two test activities. doInBackground runs buildFileListing. onPostExecute
     * rebuilds the list from the new entries, restores the highlight, closes the dialog, writes
     * the status and calls checkInfo.
     */
    private class asyncFileListingUpdate extends AsyncTask<Void,Void,Void>  {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible to onPostExecute.
         */
        String pathText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mNoMediaTextView.setVisibility(View.VISIBLE);
            pathLayout.setVisibility(View.GONE);
            buttonPlayAll.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            nDialog.show();
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            setMsg("Log# onPreExecute" + "   "  + usbBroadcastReceiver.log_usbBroadcastReceiver + "  " + time);

            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                // Two activities start in order, so pop_usbotgtest_main, started second, ends up
                // in front.
                Intent intent = new Intent(MainActivity.this, pop_usbotgtest_main_hardware.class);
                startActivity(intent);


                Intent intent_pathname = new Intent(MainActivity.this, pop_usbotgtest_main.class);
                startActivity(intent_pathname);
                setMsg("Log# Detected OTG Signal" + "   "  + time);
            }
            else {
                setMsg("Log# Waiting OTG Signal"  + "   " + time);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the file listing runs off the main thread; every view change stays in the two
            // callbacks.
            pathText = buildFileListing();
            return  null;
        }

        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            mNoMediaTextView.setVisibility(View.GONE);
            pathLayout.setVisibility(View.INVISIBLE);
            buttonPlayAll.setVisibility(View.GONE);
            // The list stays hidden on the home page and is shown on a media page.
            if (homepage ==false){
                mRecyclerView.setVisibility(View.VISIBLE);}
            else{
                mRecyclerView.setVisibility(View.INVISIBLE);
            }
            // After a USB attach, currentPath is the root, and the browse mode was reset to
            // BROWSE_ALL before this scan.
            updateListView(pathText);
            // The list exists only now, so a later start highlights the player's song here.
            if (mediaMode == MediaType.AUDIO && exoPlayer.getAudioFormat() != null) {
                updateListSelection();
            }

            // Closes the dialog that onPreExecute showed, so the screen takes input again.
            nDialog.dismiss();
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            setMsg("Log# onPreExecute" + "   "  + usbBroadcastReceiver.log_usbBroadcastReceiver + "  " + time);

            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                setMsg("Log# Detected OTG Signal" + "   "  + time);
            }
            else {
                setMsg("Log# Waiting OTG Signal"  + "   " + time);
            }

            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                usb_devicetxt1.setText("USB OTG Signal Detected");
                usb_devicetxt2.setText("-   -   -   -   -   -");
                usb_connect.setVisibility(View.INVISIBLE);
                usb_xconnect.setVisibility(View.INVISIBLE);
                usb_devicetxt1.setTextColor(getResources().getColor(R.color.green));
            }
            else
            {
                usb_devicetxt1.setText("            ");
                usb_devicetxt2.setText("               ");
                usb_devicetxt1.setTextColor(getResources().getColor(R.color.red_btn_bg_pressed_color));
                usb_xconnect.setVisibility(View.INVISIBLE);
                usb_connect.setVisibility(View.INVISIBLE);
            }
            // Runs last, so its device lines follow the scan's status lines in the log.
            checkInfo();
        }
    }

    /**
     * Gains one text block per attached USB device on each checkInfo call, and is written to
     * logcat at its end.
     */
    String deviceString = "";
    ProgressDialog nDialog;
    ProgressDialog nDialog_test;
    /**
     * Which of the three not-detected hints the next mp4 tap logs.
     */
    public  String logstep="first";
    /**
     * Set by onResume so the first mp4 tap after resuming shows the connect dialog; that tap
     * clears it.
     */
    public Boolean firsttime_test=false;
    private UsbManager usbManager;
    ProgressDialog nDialog_Xotg;

    /**
     * Request code sent with the storage permission request in onCreate.
     */
    private final int EXT_STORAGE_REQUEST_CODE =42;
    /**
     * Per-instance record that the USB receivers were registered; onDestroy unregisters them only
     * when it is set.
     */
    private  boolean appInstanceStartednonStatic =false;
    /**
     * Logs the storage volume descriptions, on API 24 and later, and every attached USB device to
     * logcat and the log panel, then sets the status texts. usbVolume ends up as the description
     * of the last volume in the list.
     */
    private void checkInfo() {
        usbManager= (UsbManager) getSystemService(Context.USB_SERVICE);


        StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
        String usbVolume = null;
        List<StorageVolume> list = null;
        // StorageManager.getStorageVolumes exists only from API 24, so it is called once, under
        // the SDK check, and the device lines log that list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getStorageVolumes exists from API 24 on; on older versions list and usbVolume stay
            // null and are logged as null.
            list = storageManager.getStorageVolumes();
            for (StorageVolume storageVolume : list) {
                Log.d("STORAGE", "Device name:" + storageVolume.getDescription(this));
                usbVolume= storageVolume.getDescription(this);
            }
        }

        // Devices attached in USB host mode. A HashMap has no defined order, so the device left in
        // usbDevice after the loop can be any of them.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while (deviceIterator.hasNext()) {
            usbDevice = deviceIterator.next();
            deviceString += "\n" +
                    "DeviceID: " + usbDevice.getDeviceId() + "\n" +
                    "DeviceName: " + usbDevice.getDeviceName() + "\n" +
                    "DeviceClass: " + usbDevice.getDeviceClass() + " - " +
                    "VendorID: " + usbDevice.getVendorId() + "\n"+
                    "storage: " + list +"\n" +
                    "USB_volum: " + usbVolume +"\n" ;

            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            setMsg("DeviceName" + "   "  + usbDevice.getDeviceName() + "   "  + time);
            setMsg("DeviceClass" + "   "  + usbDevice.getDeviceClass() + "   "  + time);
            setMsg("VendorID" + "   "  + usbDevice.getVendorId() + "   "  + time);
            setMsg("storage" + "   "  + usbVolume + "   "  + time);
        }
        // On success the second status line shows the name of the device the loop left in
        // usbDevice.
        if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
            usb_connect.setVisibility(View.INVISIBLE);
            usb_devicetxt1.setText("External USB Drive Detected");
            usb_devicetxt2.setText(usbDevice.getDeviceName());
        }
        else
        {
            usb_devicetxt1.setText("            ");
            usb_devicetxt2.setText("               ");
            usb_devicetxt1.setTextColor(getResources().getColor(R.color.red_btn_bg_pressed_color));
            usb_xconnect.setVisibility(View.INVISIBLE);
            usb_connect.setVisibility(View.INVISIBLE);
        }

        Log.d("USB Info", "USB " + deviceString);
    }

    /**
     * Handles the local attach broadcast. An intent carrying USB, URL and filelist extras makes
     * that drive the current source, stores its URL and name list, marks the labels, resets to
     * BROWSE_ALL at the root and starts a new scan. An intent missing any of these extras only
     * logs and closes the wait dialog.
     */
    private  BroadcastReceiver mUsbAttachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            setMsg("Log# onReceive" + "   " + usbBroadcastReceiver.log_usbBroadcastReceiver + "  " + time);
            nDialog_Xotg.dismiss();
            if (intent.hasExtra("USB") && intent.hasExtra("URL") && intent.hasExtra("filelist")) {
                // inputSource is set before the scan starts, so buildFileListing reads the new
                // drive's list.
                inputSource = (InputSource) intent.getSerializableExtra("USB");
                if (inputSource == InputSource.USB1) {
                    usb1url = intent.getExtras().getString("URL");
                    tempUsb1fileList = intent.getExtras().getStringArrayList("filelist");
                } else if (inputSource == InputSource.USB2) {
                    usb2url = intent.getExtras().getString("URL");
                    tempUsb2fileList = intent.getExtras().getStringArrayList("filelist");
                }
                updateSourceStatus();
                // The all-media label's selection is updated together with the mode, so the labels
                // match the list the scan builds.
                if (MainActivity.browseMode != BrowseMode.BROWSE_ALL) {
                    browseAllTextView.setSelected(true);
                    browseDirTextView.setSelected(false);
                    MainActivity.browseMode = BrowseMode.BROWSE_ALL;
                }
                currentPath = File.separator;
                new asyncFileListingUpdate().execute();
            }
        }
    };

    /**
     * Handles the local detach broadcast. It clears the drive's URL, which greys out and locks its
     * label, and drops its entries from playFullList.
     */
    private  BroadcastReceiver mUsbDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            InputSource detachedSource = (InputSource) intent.getSerializableExtra("USB");
            if (detachedSource == InputSource.USB1) {
                usb1url = "";
            } else if (detachedSource == InputSource.USB2) {
                usb2url = "";
            }
            // drop the files of the detached drive
            removeSourceFiles(detachedSource);
            // If the detached drive was the current source, the view falls back to internal
            // storage in BROWSE_ALL at the root and is refiltered from existing entries, without a
            // rescan.
            if (inputSource == detachedSource) {
                inputSource = InputSource.INTERNAL;
                if (MainActivity.browseMode != BrowseMode.BROWSE_ALL) {
                    browseAllTextView.setSelected(true);
                    browseDirTextView.setSelected(false);
                    MainActivity.browseMode = BrowseMode.BROWSE_ALL;
                }
                currentPath = File.separator;
                updateListView(currentPath);
            }
            updateSourceStatus();
            nDialog.dismiss();
            // The scan and video dialogs close and the reconnect dialog opens, until the next
            // attach dismisses it.
            nDialog_Xotg.show();
            nDialog_test.dismiss();
            String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
            setMsg("Log# " + usbBroadcastReceiver.log_usbBroadcastReceiver + "  " + time);
            if (usbBroadcastReceiver.log_usbBroadcastReceiver.equals("SUCESSS")) {
                usb_connect.setVisibility(View.INVISIBLE);
                usb_devicetxt1.setText("External USB Drive Detected");
                usb_devicetxt2.setText(usbDevice.getDeviceName());
            }
            else
            {
                usb_devicetxt1.setText("            ");
                usb_devicetxt2.setText("               ");
                usb_devicetxt1.setTextColor(getResources().getColor(R.color.red_btn_bg_pressed_color));
                usb_xconnect.setVisibility(View.INVISIBLE);
                usb_connect.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Drive-relative names from the attach broadcast's filelist extra, replaced on each attach of
     * that drive. buildFileListing and recursiveScanDir read them for USB1 and USB2.
     */
    ArrayList<String> tempUsb1fileList =new ArrayList<>();
    ArrayList<String> tempUsb2fileList =new ArrayList<>();
}
