/*
 * Keeps a fixed list of two lazily built browsers, audio at index 0 and video at index 1, each
 * held by a Singleton whose create() builds it from the stored context. Callers fetch a browser by
 * index, or the audio one directly, and the list size tells a pager how many pages to show.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;

import com.lenovo.cleanmanager.ui.Singleton;

import java.util.ArrayList;

public final class BrowsersHolder {
    public static final int INDEX_AUDIO_BROWSER = 0;
    public static final int INDEX_VIDEO_BROWSER = 1;
    /**holds all the browsers,start from index 0;*/
    private ArrayList<Singleton<? extends Browser>> mBrowsers = new ArrayList<Singleton<? extends Browser>> ();
    Context mContext;
    
    /**
     * @param context : context holder to init all browsers
     */
    public BrowsersHolder(Context context){
        this.mContext = context;
        // The insertion order must match the index constants: add(index, item) on an empty list
        // accepts only 0 and then 1, so swapping these two calls would throw.
        mBrowsers.add(INDEX_AUDIO_BROWSER , new Singleton<AudioBrowser>(){

            @Override
            protected AudioBrowser create() {
                return new AudioBrowser(mContext);
            }
            
        });
        mBrowsers.add(INDEX_VIDEO_BROWSER, new Singleton<VideoBrowser>(){
            @Override
            protected VideoBrowser create() {
                return new VideoBrowser(mContext);
            }
        });
        mBrowsers.trimToSize();
    }
    
    /**get AudioBrowser object*/
    public AudioBrowser getAudioBrowser(){
        return (AudioBrowser) mBrowsers.get(INDEX_AUDIO_BROWSER).get();
    }
    
    /**get Browser*/
    public Browser getBrowser(int index){
        // Any index below 0 or at or past the size gives null, e.g. getBrowser(2) with two
        // browsers, so callers must check the result.
        Browser brs = null;
        if(index >=0 && index < mBrowsers.size()){
            brs = mBrowsers.get(index).get();
        }
        return brs;
    }
    
    /**get count of browsers*/
    public int getBrowserSize(){
        return mBrowsers.size();
    }
}
