/*
 * Exercises MainActivity's media pages against real files written under AppHarness.SD: three
 * tagged songs in two folders, two videos with a faked duration and three PNGs of different
 * widths. setUp writes the files and starts the app, so every test begins on the home page with
 * its scans done, and open switches the bottom navigation to one media type. Tests then tap rows
 * and controls and read titles, row selection, button icons and picture widths. They also read the
 * MediaInfoBroadcast intents, which mediaInfos collects from every broadcast recorded since start.
 */
package com.app.usbotgchecker;

import static com.app.usbotgchecker.AppHarness.SD;
import static com.app.usbotgchecker.AppHarness.click;
import static com.app.usbotgchecker.AppHarness.row;
import static com.app.usbotgchecker.AppHarness.rows;
import static com.app.usbotgchecker.AppHarness.settle;
import static com.app.usbotgchecker.AppHarness.start;
import static com.app.usbotgchecker.AppHarness.tapRow;
import static com.app.usbotgchecker.AppHarness.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    /**
     * Picture bytes for the first song; they are compared only with the broadcast's albumart
     * extra, so they need not form a real image.
     */
    private static final byte[] ART = {1, 2, 3};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        AppHarness.song(new File(SD, "Music/a.mp3"), "Alpha", "Band A", "First", ART);
        AppHarness.song(new File(SD, "Music/b.mp3"), "Bravo", "Band B", "First", null);
        // Each song has its own title and artist so a test can tell which one is playing; c.mp3
        // sits in a subfolder of Music, so the folder view has two entries.
        AppHarness.song(new File(SD, "Music/Live(2020)/c.mp3"), "Charlie", "Band C", "Second", null);
        for (String video : new String[] {"Video/clip.mp4", "Video/trip+50%.mp4"}) {
            // The videos are 16 zero bytes; their duration of 61550 ms is handed to the shadow
            // retriever by path, and that is where the list's duration text comes from.
            AppHarness.write(new File(SD, video), new byte[16]);
            ShadowMediaMetadataRetriever.addMetadata(new File(SD, video).getPath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "61550");
        }
        // Widths 10, 20 and 30 tell the shown picture apart.
        AppHarness.picture(new File(SD, "Pics/one.png"), 10, 11);
        AppHarness.picture(new File(SD, "Pics/two.png"), 20, 21);
        AppHarness.picture(new File(SD, "Pics/three.png"), 30, 31);
        controller = start();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.deleteSd();
    }

    private void open(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        settle();
    }

    private int spans() {
        // The list uses one column for audio and three for video, read from its GridLayoutManager.
        return ((GridLayoutManager) AppHarness.list(activity).getLayoutManager()).getSpanCount();
    }

    private int icon(View button) {
        // The resource id the button's drawable was made from, used to tell play-mode icons apart.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private View control(int id) {
        return activity.findViewById(R.id.player_control_view).findViewById(id);
    }

    private static List<Intent> mediaInfos() {
        List<Intent> infos = new java.util.ArrayList<>();
        // The shadow application records every broadcast sent; only those with the
        // MediaInfoBroadcast action are kept.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getAction().equals("MediaInfoBroadcast")) {
                infos.add(intent);
            }
        }
        return infos;
    }

    private Intent lastMediaInfo() {
        List<Intent> infos = mediaInfos();
        // Null when no media info has been sent yet.
        return infos.isEmpty() ? null : infos.get(infos.size() - 1);
    }

    @Test
    public void browserListsAllThenFoldersAndOpensOne() {
        open(R.id.navigation_gifts);
        // Browse-all lists c.mp3 before a.mp3 and b.mp3, so the subfolder's song comes first; this
        // order fixes the row positions the other tests tap.
        assertEquals(Arrays.asList("c.mp3", "a.mp3", "b.mp3"), rows(activity, R.id.list_content));
        assertEquals(1, spans());
        // button_list_browsedir switches to the list of folders that hold audio.
        click(activity, R.id.button_list_browsedir);
        assertEquals("Internal Folder List", text(activity, R.id.path_text_view));
        assertEquals(Arrays.asList("Music", "Live(2020)"), rows(activity, R.id.list_content));
        // Row 1 is the subfolder; its path text joins the folder names from sdcard down with " >
        // ".
        tapRow(activity, 1);
        assertEquals("sdcard > otgtest > Music > Live(2020)", text(activity, R.id.path_text_view));
        assertEquals(Arrays.asList("c.mp3"), rows(activity, R.id.list_content));
        // path_layout goes up one level; row 0 there is Music, whose list holds only its own two
        // songs.
        click(activity, R.id.path_layout);
        tapRow(activity, 0);
        assertEquals("sdcard > otgtest > Music", text(activity, R.id.path_text_view));
        assertEquals(Arrays.asList("a.mp3", "b.mp3"), rows(activity, R.id.list_content));
        // From Music, path_layout goes back up to the folder list.
        click(activity, R.id.path_layout);
        assertEquals(Arrays.asList("Music", "Live(2020)"), rows(activity, R.id.list_content));

        open(R.id.navigation_cart);
        assertEquals(3, spans());
        assertEquals(Arrays.asList("clip", "trip+50%"), rows(activity, R.id.imgTitleView));
        // 61550 ms is 61.55 s, shown as 0:01:02 rather than cut down to 0:01:01.
        assertEquals(Arrays.asList("0:01:02", "0:01:02"), rows(activity, R.id.vidDurationLabel));
        open(R.id.navigation_profile);
        // Pictures are sorted by name: one, three, two.
        assertEquals(Arrays.asList("one", "three", "two"), rows(activity, R.id.imgTitleView));
    }

    @Test
    public void sourceBarHighlightsInternalAndOffersNoDetachedUsb() {
        open(R.id.navigation_gifts);
        // No USB drive is attached, so the USB buttons leave the source on INTERNAL, and going
        // back to internal still lists all three songs.
        click(activity, R.id.button_source_usb1);
        assertEquals(com.app.usbotgchecker.vcumedia.model.InputSource.INTERNAL, MainActivity.inputSource);
        click(activity, R.id.button_source_usb2);
        click(activity, R.id.button_source_internal);
        assertEquals(3, rows(activity, R.id.list_content).size());
    }

    @Test
    public void tappedSongPlaysFromThereWithItsTagsAndHighlight() {
        open(R.id.navigation_gifts);
        // Row 1 is a.mp3, the only song with a picture, so its broadcast carries album art.
        tapRow(activity, 1);
        assertEquals("Alpha", text(activity, R.id.song_title_view));
        assertEquals("Band A", text(activity, R.id.song_artist_view));
        // Only the playing row is selected and shows its play icon.
        assertTrue(row(activity, 1).isSelected());
        assertFalse(row(activity, 0).isSelected());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.list_play_icon).getVisibility());
        Intent info = lastMediaInfo();
        assertEquals("Alpha", info.getStringExtra("title"));
        assertEquals("First", info.getStringExtra("album"));
        assertEquals("Band A", info.getStringExtra("artist"));
        // source carries the InputSource name, and playing is start once playback has begun.
        assertEquals("INTERNAL", info.getStringExtra("source"));
        assertArrayEquals(ART, info.getByteArrayExtra("albumart"));
        assertEquals("start", info.getStringExtra("playing"));

        // The player control's button_setting steps from row 1 back to row 0, which is Charlie.
        control(R.id.button_setting).performClick();
        settle();
        assertEquals("Charlie", text(activity, R.id.song_title_view));
    }

    @Test
    public void playModeButtonCyclesAllShuffleAndRepeatOne() {
        open(R.id.navigation_gifts);
        View playMode = control(R.id.button_playmode);
        tapRow(activity, 2);
        // Starting from REPEAT_ONE, as reset sets it, each click moves to the next mode: repeat
        // all (circle), shuffle (random), then repeat one (single).
        playMode.performClick();
        assertEquals(R.drawable.icon_player_circle, icon(playMode));
        // Under repeat all, next from Bravo in the last row wraps to Charlie in row 0.
        MainActivity.exoPlayer.next();
        settle();
        assertEquals("Charlie", text(activity, R.id.song_title_view));
        playMode.performClick();
        assertEquals(R.drawable.icon_player_random, icon(playMode));
        playMode.performClick();
        assertEquals(R.drawable.icon_player_single, icon(playMode));
    }

    @Test
    public void videoPlaysUnderTheRenderingDialogAndGoesFullscreen() {
        open(R.id.navigation_cart);
        // The rendering dialog shows as soon as a row is tapped, before settle runs the queued
        // work that hides it.
        row(activity, 0).performClick();
        ProgressDialog rendering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("RAM Rendering....", shadowOf(rendering).getMessage());
        assertTrue(rendering.isShowing());
        settle();
        assertFalse(rendering.isShowing());
        assertTrue(MainActivity.exoPlayer.isPlaying());
        row(activity, 1).performClick();
        assertTrue(rendering.isShowing());
        settle();
        assertFalse(rendering.isShowing());
        assertTrue(MainActivity.exoPlayer.isPlaying());
        // The tapped row's index is the player's window index, so both videos sit in one playlist.
        assertEquals(1, MainActivity.exoPlayer.getCurrentWindowIndex());

        View playerView = activity.findViewById(R.id.video_view);
        View frame = activity.findViewById(R.id.main_media_frame);
        // In video mode button_playmode opens a fullscreen dialog and moves video_view into it.
        control(R.id.button_playmode).performClick();
        Dialog fullscreen = ShadowDialog.getLatestDialog();
        assertTrue(fullscreen.isShowing());
        assertNotSame(frame, playerView.getParent());
        // button_setting inside the moved player view closes fullscreen and puts the view back
        // into main_media_frame.
        playerView.findViewById(R.id.button_setting).performClick();
        assertSame(frame, playerView.getParent());
        assertFalse(fullscreen.isShowing());

        control(R.id.button_playmode).performClick();
        // Pressing back in the fullscreen dialog also puts the player view back.
        fullscreen.onBackPressed();
        assertSame(frame, playerView.getParent());
    }

    private int shownWidth() {
        return ((ImageView) activity.findViewById(R.id.image_frame)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void imagesShowStepRotateGoFullscreenAndSlide() throws Exception {
        open(R.id.navigation_profile);
        // Next stays disabled until a picture is shown.
        assertFalse(activity.findViewById(R.id.image_next).isEnabled());
        // Row 0 is one.png, 10 pixels wide. From there prev wraps to the last row, two at 20; next
        // returns to 10 and then reaches three at 30.
        tapRow(activity, 0);
        assertEquals(10, shownWidth());
        assertTrue(activity.findViewById(R.id.image_next).isEnabled());
        click(activity, R.id.image_prev);
        assertEquals(20, shownWidth());
        click(activity, R.id.image_next);
        assertEquals(10, shownWidth());
        click(activity, R.id.image_next);
        assertEquals(30, shownWidth());

        ImageView image = activity.findViewById(R.id.image_frame);
        activity.findViewById(R.id.image_rotate_left).performClick();
        // The rotation is animated, so the looper runs 400 ms of clock for it to end at -90
        // degrees.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(-90f, image.getRotation(), 0.01f);

        View controls = activity.findViewById(R.id.image_control);
        // Fullscreen moves the image out of main_media_frame and resets its rotation to 0.
        click(activity, R.id.image_fullscreen);
        assertNotSame(activity.findViewById(R.id.main_media_frame), image.getParent());
        assertEquals(0f, image.getRotation(), 0.01f);
        // After 5.5 s without a touch the controls are hidden; tapping the image shows them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        assertEquals(View.INVISIBLE, controls.getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
        controls.findViewById(R.id.image_fullscreen).performClick();
        assertSame(activity.findViewById(R.id.main_media_frame), image.getParent());

        click(activity, R.id.image_play);
        // The slideshow steps on real time, hence the sleep of 3.5 s. From three, one step lands
        // on two, 20 pixels wide, and the second click on image_play stops the slideshow.
        Thread.sleep(3500);
        settle();
        click(activity, R.id.image_play);
        assertEquals(20, shownWidth());
    }

    @Test
    public void launcherControlsPlayStepAndAnswersInfo() {
        open(R.id.navigation_gifts);
        tapRow(activity, 1);
        // Three clicks take the play mode from repeat one round to repeat one again, after which
        // NEXT and PREVIOUS step through the list in order.
        control(R.id.button_playmode).performClick();
        control(R.id.button_playmode).performClick();
        control(R.id.button_playmode).performClick();
        // PLAY toggles: the first one pauses the playing song and the second resumes it.
        RuntimeEnvironment.getApplication().sendBroadcast(command("AUDIO_PLAYER_CONTROL", "PLAY"));
        settle();
        assertFalse(MainActivity.exoPlayer.isPlaying());
        RuntimeEnvironment.getApplication().sendBroadcast(command("AUDIO_PLAYER_CONTROL", "PLAY"));
        settle();
        assertTrue(MainActivity.exoPlayer.isPlaying());
        // NEXT goes from Alpha in row 1 to Bravo in row 2 and moves the selection there; PREVIOUS
        // goes back.
        RuntimeEnvironment.getApplication().sendBroadcast(command("AUDIO_PLAYER_CONTROL", "NEXT"));
        settle();
        assertEquals("Bravo", text(activity, R.id.song_title_view));
        assertTrue(row(activity, 2).isSelected());
        RuntimeEnvironment.getApplication().sendBroadcast(command("AUDIO_PLAYER_CONTROL", "PREVIOUS"));
        settle();
        assertEquals("Alpha", text(activity, R.id.song_title_view));

        // REQUEST_INFO makes the app send one more media info broadcast for the current song.
        RuntimeEnvironment.getApplication().sendBroadcast(command("AUDIO_PLAYER_INFO", "REQUEST_INFO"));
        settle();
        assertEquals("Alpha", lastMediaInfo().getStringExtra("title"));
        assertEquals("start", lastMediaInfo().getStringExtra("playing"));
    }

    private static Intent command(String extra, String value) {
        // Launcher commands share one action; the extra's name picks control or info, and its
        // value picks the command.
        return new Intent("com.app.usbotgchecker.AUDIO_CONTROL").putExtra(extra, value);
    }

    @Test
    public void mediaInfoIsBroadcastAtStartAndAtEachTrackChange() {
        // Before anything plays, start-up has already sent a broadcast with no title and the state
        // stop.
        assertEquals("", lastMediaInfo().getStringExtra("title"));
        assertEquals("stop", lastMediaInfo().getStringExtra("playing"));
        open(R.id.navigation_gifts);
        int before = mediaInfos().size();
        tapRow(activity, 1);
        List<Intent> sent = mediaInfos();
        assertTrue(sent.size() > before);
        // Every broadcast sent for the tap names Alpha, so no stale title goes out during the
        // change.
        for (Intent intent : sent.subList(before, sent.size())) {
            assertEquals("Alpha", intent.getStringExtra("title"));
        }
        MainActivity.exoPlayer.next();
        settle();
        assertEquals("Bravo", lastMediaInfo().getStringExtra("title"));
    }

    @Test
    public void browsePathIsSavedAndALaterStartShowsThePlayersSong() throws Exception {
        open(R.id.navigation_gifts);
        click(activity, R.id.button_list_browsedir);
        // Opens Music from the folder list, then plays its row 0, a.mp3.
        tapRow(activity, 0);
        tapRow(activity, 0);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The saved PATH is the folder being browsed.
        assertEquals(new File(SD, "Music").getPath(), saved.getString("PATH"));

        // d.mp3 is added before recreate, so the new activity's rescan has to find it.
        AppHarness.song(new File(SD, "Music/d.mp3"), "Delta", "Band D", "First", null);
        // exoPlayer is static and outlives recreate, so the new activity shows the saved folder
        // and the song still playing, with its row selected.
        controller.recreate();
        settle();
        MainActivity later = controller.get();
        assertEquals("sdcard > otgtest > Music", text(later, R.id.path_text_view));
        assertEquals(Arrays.asList("a.mp3", "b.mp3", "d.mp3"), rows(later, R.id.list_content));
        assertEquals("Alpha", text(later, R.id.song_title_view));
        assertTrue(row(later, 0).isSelected());
        assertTrue(MainActivity.exoPlayer.isPlaying());
        // Browse-all scans again, so d.mp3 follows the other three.
        click(later, R.id.button_list_browseall);
        assertEquals(Arrays.asList("c.mp3", "a.mp3", "b.mp3", "d.mp3"), rows(later, R.id.list_content));

        controller.pause().stop().destroy();
        // A full teardown and a new start without reset keep the statics from before.
        activity = start().get();
        open(R.id.navigation_gifts);
        tapRow(activity, 1);
        assertTrue(MainActivity.exoPlayer.isPlaying());
        // A USB file-list broadcast with a URL and an empty list takes the first free input, USB1,
        // in the order reset gave inputStack, so its URL lands in usb1url.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.app.usbotgchecker.USB_LIST_INTENT")
                .putExtra("URL", "http://127.0.0.1:6001").putStringArrayListExtra("filelist", new java.util.ArrayList<String>()));
        settle();
        assertEquals("http://127.0.0.1:6001", MainActivity.usb1url);
    }
}
