package com.lenovo.magicplus.device;

import android.media.MediaPlayer;

/**Rewinds the player to the start when playback completes.*/
class LoopCompletionListener implements MediaPlayer.OnCompletionListener {

    final DeviceService service;

    LoopCompletionListener(DeviceService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
    }
}
