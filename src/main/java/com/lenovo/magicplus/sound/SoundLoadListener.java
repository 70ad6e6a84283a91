package com.lenovo.magicplus.sound;

import android.media.SoundPool;

import com.lenovo.magicplus.util.Logger;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener{
	SoundPlayer player;
	int number;

	public SoundLoadListener(SoundPlayer player, int number) {
		super();
		this.player = player;
		this.number = number;
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		Logger.debug("devuser", "streamMaxVolume "+player.maxVolume+" streamVolume "+player.currentVolume);
		soundPool.play(sampleId, (float) player.currentVolume / player.maxVolume, (float) player.currentVolume / player.maxVolume, 1, number, 1);
	} 
	
}
