package com.lenovo.magicplus.device;

import android.media.MediaPlayer;

/**Rewinds the player to the start when playback completes.*/
class LoopCompletionListener implements MediaPlayer.OnCompletionListener {

    final DeviceService service;

    LoopCompletionListener(DeviceService s) {
        service = s;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
    }
}
