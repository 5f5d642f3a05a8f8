/*
 * Checks three app rules with Robolectric: how a file name maps to a media type, how ID3 frames
 * become an Audio record, and how a broadcast list of drive paths is filtered, decoded and browsed
 * in the activity's folder view.
 */
package com.app.usbotgchecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.app.usbotgchecker.vcumedia.model.Audio;
import com.app.usbotgchecker.vcumedia.model.MediaType;
import com.app.usbotgchecker.vcumedia.utils.HelperFileFilter;
import com.app.usbotgchecker.vcumedia.utils.HelperMetadataGet;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void fileFilterTellsMediaTypesByExtension() {
        // The extension match ignores case, so "MP4" counts as video, and the folders in the path
        // play no part.
        assertEquals(MediaType.VIDEO, HelperFileFilter.getMediaType("/a/Clip.MP4"));
        assertEquals(MediaType.AUDIO, HelperFileFilter.getMediaType("song.aac"));
        // Only the text after the last dot decides, so "x.y.jpeg" is an image.
        assertEquals(MediaType.IMAGE, HelperFileFilter.getMediaType("x.y.jpeg"));
        // A name made only of a dot and an extension stays UNKNOWN, as do names with no dot or
        // with an extension the filter does not list.
        assertEquals(MediaType.UNKNOWN, HelperFileFilter.getMediaType(".mp3"));
        assertEquals(MediaType.UNKNOWN, HelperFileFilter.getMediaType("Music"));
        assertEquals(MediaType.UNKNOWN, HelperFileFilter.getMediaType("notes.txt"));
    }

    @Test
    public void metadataTakesTheTextAfterValueTheLaterArtistAndThePicture() {
        byte[] art = {9, 8};
        // The title frame's text "A value=B" yields only "B", the part after "value=". Of the two
        // artist frames, TPE2 comes later and wins. No album frame is given, so the album is an
        // empty string.
        Audio audio = HelperMetadataGet.getMetadata(new Metadata(Arrays.<Metadata.Entry>asList(
                new TextInformationFrame("TIT2", "A value=B"),
                new TextInformationFrame("TPE1", "Singer"),
                new TextInformationFrame("TPE2", "Band"),
                new ApicFrame("image/png", art))));
        assertEquals("B", audio.getTitle());
        assertEquals("", audio.getAlbum());
        assertEquals("Band", audio.getArtist());
        assertArrayEquals(art, audio.getAlbumArt());
        // Null metadata gives an Audio with an empty title rather than an exception.
        assertEquals("", HelperMetadataGet.getMetadata(null).getTitle());
    }

    @Test
    public void usbFolderRowsAreDecodedAndTheDriveRootOpens() throws Exception {
        AppHarness.reset();
        MainActivity activity = AppHarness.start().get();
        // The list holds two audio paths, one inside a %20-encoded folder, and a text file that
        // must not appear.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.app.usbotgchecker.USB_LIST_INTENT")
                .putExtra("URL", "http://127.0.0.1:6001")
                .putStringArrayListExtra("filelist", new ArrayList<>(Arrays.asList("/a.mp3", "/My%20Music/b.mp3", "/c.txt"))));
        AppHarness.settle();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_gifts);
        AppHarness.settle();
        // c.txt is dropped, and the audio rows come out as b.mp3 then a.mp3, the reverse of the
        // order sent.
        assertEquals(Arrays.asList("b.mp3", "a.mp3"), AppHarness.rows(activity, R.id.list_content));
        AppHarness.click(activity, R.id.button_list_browsedir);
        assertEquals("USB Folder List", AppHarness.text(activity, R.id.path_text_view));
        // Row 1 is the folder name, with %20 decoded to a space.
        assertEquals("My Music", AppHarness.rows(activity, R.id.list_content).get(1));
        // Row 0 opens the drive root, whose only media file is a.mp3; the file inside My Music is
        // not listed there.
        AppHarness.tapRow(activity, 0);
        assertEquals("USB", AppHarness.text(activity, R.id.path_text_view));
        assertEquals(Arrays.asList("a.mp3"), AppHarness.rows(activity, R.id.list_content));
    }
}
