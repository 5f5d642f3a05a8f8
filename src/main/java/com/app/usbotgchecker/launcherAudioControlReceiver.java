/*
 * Handles broadcasts that control or query the audio player kept in static fields of MainActivity.
 * An AUDIO_PLAYER_CONTROL extra of PLAY, PREVIOUS or NEXT toggles playback or skips tracks. An
 * AUDIO_PLAYER_INFO extra of REQUEST_INFO reads the current audio format's metadata and sends it
 * back through MainActivity.broadcastMediaInfo. Nothing happens while the shared player is null,
 * and other extra values are ignored.
 */
package com.app.usbotgchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.usbotgchecker.vcumedia.model.Audio;
import com.app.usbotgchecker.vcumedia.model.InputSource;
import com.app.usbotgchecker.vcumedia.model.MediaType;
import com.app.usbotgchecker.vcumedia.utils.HelperMetadataGet;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class launcherAudioControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Read fresh on each broadcast, so the receiver acts on whatever player, source and mode
        // MainActivity holds at that moment.
        SimpleExoPlayer exoPlayer = MainActivity.exoPlayer;
        InputSource inputSource = MainActivity.inputSource;
        MediaType mediaType = MainActivity.mediaMode;

        if(exoPlayer != null) {

            if (intent.hasExtra("AUDIO_PLAYER_CONTROL")) {

                String AUDIO_PLAYER_CONTROL = intent.getStringExtra("AUDIO_PLAYER_CONTROL");

                // PLAY is a toggle: a playing player is stopped, and a stopped one is re-prepared
                // with retry.
                if (AUDIO_PLAYER_CONTROL.equals("PLAY")) {
                    if (exoPlayer.isPlaying())
                        exoPlayer.stop();
                    else
                        exoPlayer.retry();

                } else if (AUDIO_PLAYER_CONTROL.equals("PREVIOUS")) {
                    // While stopped, the player is re-prepared so it can move to the previous
                    // item, then stopped again, leaving it stopped on the new item; NEXT below
                    // follows the same pattern.
                    if (!exoPlayer.isPlaying()) {
                        exoPlayer.retry();
                        exoPlayer.previous();
                        exoPlayer.stop();
                    } else {
                        exoPlayer.previous();
                    }
                } else if (AUDIO_PLAYER_CONTROL.equals("NEXT")) {
                    if (!exoPlayer.isPlaying()) {
                        exoPlayer.retry();
                        exoPlayer.next();
                        exoPlayer.stop();
                    } else {
                        exoPlayer.next();
                    }
                }
            }
            else if (intent.hasExtra("AUDIO_PLAYER_INFO")){
                String AUDIO_PLAYER_INFO = intent.getStringExtra("AUDIO_PLAYER_INFO");

                if (AUDIO_PLAYER_INFO.equals("REQUEST_INFO")){
                    // Both the format and its metadata may be null, and then no info is sent.
                    if (exoPlayer.getAudioFormat() != null && exoPlayer.getAudioFormat().metadata != null){
                        Audio audioInfo = HelperMetadataGet.getMetadata(exoPlayer.getAudioFormat().metadata);

                        MainActivity.broadcastMediaInfo(audioInfo.getTitle(),audioInfo.getAlbum(),audioInfo.getArtist(),mediaType,inputSource,audioInfo.getAlbumArt());
                    }
                }
            }
        }
    }
}
