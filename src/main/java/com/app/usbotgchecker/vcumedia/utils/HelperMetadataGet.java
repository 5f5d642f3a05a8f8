/*
 * Builds an Audio from ExoPlayer metadata. Each entry's toString prefix is matched against ID3
 * frame ids, and the text after the last "value=" is copied into the field. For APIC entries the
 * picture bytes are copied instead. Any field with no matching entry keeps its empty string.
 */
package com.app.usbotgchecker.vcumedia.utils;

import com.app.usbotgchecker.vcumedia.model.Audio;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;

public class HelperMetadataGet {
    public static Audio getMetadata(Metadata metadata) {
        Audio audio = new Audio("", "", "");
        if (metadata != null) {
            for (int i = 0; i < metadata.length(); i++) {
                // The value starts six characters past the last "value=", which skips that marker,
                // so a string ending in "value=Song" sets the title to "Song".
                if (metadata.get(i).toString().startsWith("TIT2")) {
                    audio.setTitle(metadata.get(i).toString().substring(metadata.get(i).toString().lastIndexOf("value=") + 6));
                }
                if (metadata.get(i).toString().startsWith("TALB")) {
                    audio.setAlbum(metadata.get(i).toString().substring(metadata.get(i).toString().lastIndexOf("value=") + 6));
                }
                if (metadata.get(i).toString().startsWith("TPE1")) {
                    audio.setArtist(metadata.get(i).toString().substring(metadata.get(i).toString().lastIndexOf("value=") + 6));
                }
                // TPE1 and TPE2 both write the artist, so whichever comes later in the metadata
                // wins.
                if (metadata.get(i).toString().startsWith("TPE2")) {
                    audio.setArtist(metadata.get(i).toString().substring(metadata.get(i).toString().lastIndexOf("value=") + 6));
                }
                if (metadata.get(i).toString().startsWith("APIC")) {
                    ApicFrame imageFrame = (ApicFrame) metadata.get(i);
                    audio.setAlbumArt(imageFrame.pictureData);
                }
            }
        }
        return audio;
    }
}
