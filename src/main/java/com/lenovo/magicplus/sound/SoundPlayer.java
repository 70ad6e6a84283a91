package com.lenovo.magicplus.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {
	private SoundPool soundPool;
	private Context context;
    int currentVolume, maxVolume;
    int soundId;
	
	
	public SoundPlayer(Context context) {
		super();
		this.context = context;
		initSoundPool();
	}
	
	public void initSoundPool()
    { 
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        currentVolume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    } 
	
	public void playSound(int sound, int number){ 
    	if (soundId != 0) {
    		soundPool.unload(soundId);
    	}
    	soundId = soundPool.load(context, sound, 1); 
    	soundPool.setOnLoadCompleteListener(new SoundLoadListener(this, number));
    } 


}
