/*
 * Moves the media stream volume by a signed step, clamped to the stream's range. It shows the
 * system volume UI and plays a feedback sound.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.media.AudioManager;

public class VolumeHelper {
    private static boolean volumeEnabled = true;
    private static boolean muteEnabled = true;

    public static void adjustVolume(Context context, int step) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + step;
        // For example, with a max of 15, a current volume of 14 and a step of 3 give 17, clamped
        // to 15; a step of -20 from 5 gives 0.
        volume = volume > maxVolume ? maxVolume : volume;
        volume = volume < 0 ? 0 : volume;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
    }
}
