/*
 * Static helpers for the gallery: formatting byte counts as megabytes, choosing an image MIME type
 * from a path, telling the media scanner and MediaStore about changed files, and resizing a
 * TextView's compound drawables.
 */
package com.lenovo.leos.appstore.gallery.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Common helper functions for the gallery.
 * 
 */
public final class ToolKit {
    private ToolKit() {
    }

    /**
     * Bytes per megabyte, 1024 times 1024.
     */
    private static final double MAGE_BYTES = 1048576.0;

    private static final int COMP_LEFT = 0;
    private static final int COMP_TOP = 1;
    private static final int COMP_RIGHT = 2;
    private static final int COMP_BOTTOM = 3;

    /**
     * Empty or null input gives an empty string and the text "null" gives a single space; text
     * already containing M or K is returned unchanged. Otherwise the text is parsed as a byte
     * count and shown in megabytes with at most two decimals. Example: "1572864" gives "1.5M";
     * "1000" rounds to "0" and is shown as "0.01M". Text that fails to parse, including values
     * above Integer.MAX_VALUE, counts as 0 and also gives "0.01M".
     */
    public static String convertToSize(String size) {
        String result;
        if (TextUtils.isEmpty(size)) {
            return "";
        } else {
            if (size.equals("null") || size.equals("")) {
                result = " ";
            } else {
                if (size.contains("M") || size.contains("K")) {
                    result = size;
                } else {
                    double megabytes = 0;
                    DecimalFormat df = new DecimalFormat(
                            "###.##");
                    int filesize = 0;
                    try {
                        filesize = Integer.parseInt(size);
                    } catch (Exception e) {
                    }

                    megabytes = ((filesize / MAGE_BYTES));
                    String sizestr = df.format(megabytes);
                    if ("0".equals(sizestr)) {
                        sizestr = "0.01";
                    }
                    result = sizestr + "M";
                }
            }
        }

        return result;
    }

    /**
     * Removes the MediaStore image rows whose data column equals the path exactly.
     */
    public static void deleteFromGallery(String path, Context context) {
        context.getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + " = ?", new String[] { path });
    }

    /**
     * Takes the text after the last dot and lowercases it; a listed suffix gives "image/" plus
     * that suffix, and anything else gives "image/jpg". Example: "/a/B.PNG" gives "image/png"; for
     * a path with no dot the whole lowercased path is compared, so it falls back to the default.
     */
    public static String getMimeType(String filePath) {
        int dot_pos = filePath.lastIndexOf('.');
        String suffix_image = filePath.substring(dot_pos + 1, filePath.length())
                .toLowerCase();
        String mime_type = "image/jpg";
        String[] suffix = { "jpg", "png", "jpeg", "bmp", "gif" };
        for (String item : suffix) {
            if (item.equals(suffix_image)) {
                mime_type = "image/" + suffix_image;
                break;
            }
        }
        return mime_type;
    }

    /**
     * Broadcasts a media scanner request for the file URI of the path.
     */
    public static void scanPhotos(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    public static void setTextViewDrawableSize(TextView tv, int width,
            int height) {
        Drawable[] drawables = tv.getCompoundDrawables();
        if (drawables != null) {
            // setCompoundDrawables uses each drawable's own bounds, so every non-null drawable
            // first gets the same width-by-height rectangle; the index constants follow the left,
            // top, right, bottom order of getCompoundDrawables.
            Rect bound = new Rect(0, 0, width, height);
            int count = drawables.length;
            for (int i = 0; i < count; i++) {
                if (drawables[i] != null) {
                    drawables[i].setBounds(bound);
                }
            }

            tv.setCompoundDrawables(drawables[COMP_LEFT], drawables[COMP_TOP],
                    drawables[COMP_RIGHT], drawables[COMP_BOTTOM]);

        }
    }

}
