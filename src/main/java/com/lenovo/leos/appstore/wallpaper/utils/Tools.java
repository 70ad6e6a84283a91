/*
 * Static helpers for wallpaper images. Two of them wrap MediaStore work: removing a file's gallery
 * row by its path, and asking the media scanner to index a file. The other three compute
 * display-sized Rects for the browse, full-screen and icon views. Those three share one lock and
 * cache each result in a static field, so the display is measured only on the first call for each
 * size.
 */
package com.lenovo.leos.appstore.wallpaper.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.WindowManager;

import java.io.File;

public final class Tools {
    /**
     * Lazy caches that are only assigned while still null, so every caller gets the same Rect
     * object back and must treat it as read-only.
     */
    private static Rect iconRect = null;
    private static Rect browseRect = null;
    private static Rect fullRect = null;
    private static final Object lock = new  Object();
	
	private Tools(){
		
	}
	
	public static void deleteFromGallery(String path, Context mContext) {
        ContentResolver cr = mContext.getContentResolver();
        String[] params = new String[1];
        params[0] = path;
        // Deletes every row whose DATA column equals path exactly; passing path as a selection
        // argument keeps its characters out of the query text.
        cr.delete(Media.EXTERNAL_CONTENT_URI, Media.DATA + " = ?", params);
    }
	
	public static Rect getWallPaperBrowseRect(Context context) {
        synchronized(lock) {
            if (browseRect == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // Height is three quarters of the screen width, e.g. a 1080-pixel-wide display
                // gives a 1080x810 rect.
                int height = (int) (width * 0.75);
                browseRect = new Rect(0, 0, width, height);
            }
        }
        return browseRect;
    }
	
    public static Rect getWallPaperFullScreenRect(Context context) {
        synchronized(lock) {
            if (fullRect == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                // 宽高比为1:1
                int width =  (int)(height * 1.00);
                fullRect = new Rect(0, 0, width, height);
            }
        }
        return fullRect;
    }

    public static Rect getWallPaperIconRect(Context context) {
        synchronized(lock) {
            if (iconRect == null) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // Half the screen width with the same 0.75 ratio, so 1080 pixels gives a 540x405
                // rect.
                int width = wm.getDefaultDisplay().getWidth() / 2;
                int height = (int) (width * 0.75);
                iconRect = new Rect(0, 0, width, height);
            }
        }
        return iconRect;
    }

    public static void scanPhotos(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));// 定义Uri
        context.sendBroadcast(intent);
    }
}
