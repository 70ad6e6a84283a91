/*
 * Produces user avatar drawables from four sources: built-in numbered icons, the user's own
 * picture stored as avatar.png in the app's files directory, peer pictures received as Base64
 * text, and image files. Pictures are cropped to a bordered circle by toCircleDrawable, and most
 * paths fall back to built-in icon 1 when decoding fails. getAvatarBase64 encodes the user's own
 * picture as JPEG Base64 for sending, and getIconFromBase64 turns such text back into a drawable.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class UserIconUtil {
    /**
     * Indexed by icon number: entry 0 repeats icon 1, and entries 1 to 8 match their numbers.
     * Index 9 has no entry because it means the user's own avatar.
     */
    public final static String[] userIconNames = {
            "share_user_icon_1",
            "share_user_icon_1",
            "share_user_icon_2",
            "share_user_icon_3",
            "share_user_icon_4",
            "share_user_icon_5",
            "share_user_icon_6",
            "share_user_icon_7",
            "share_user_icon_8",
            };
    /**
     * With nine entries this is 8.
     */
    public final static int maxIconIndex = userIconNames.length - 1;
    private final static int lastIconIndex = userIconNames.length - 1;

    public static Drawable getUserIcon(Context context, int index) {
        // Accepts 1 to 9; any other value, such as 0 or 10, becomes 1.
        if (index < 1 || index > 9) {
            Logger.d("UserIconUtil",
                    "Warning: icon index [" + index + "] is invalid, use default icon: 1");
            index = 1;
        }

        Drawable drawable = null;

        // Index 9 stands for the user's own avatar
        if( index == 9) {
            drawable = getDefaultAvatarDrawable(context);
        } else {
            int resId = ResourceHelper.getResourceId(context, "drawable", userIconNames[index]);
            drawable = context.getResources().getDrawable(resId);
        }
        return drawable;
    }

    public static Drawable getIconFromBase64(Context context, String avatar) {
        Drawable drawable = null;
        if( avatar == null ) {
            // A null string gives icon 1 as it is, without the circle crop the other branches
            // apply.
            int resId = ResourceHelper.getResourceId(context, "drawable", userIconNames[1]);
            drawable = context.getResources().getDrawable(resId);
        } else {
            Bitmap bitmap = null;
            try {
                byte[] data = Base64.decode(avatar, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (IllegalArgumentException e) {
                Logger.d("UserIconUtil", "Warning: avatar data is invalid, use default icon: 1");
            }
            drawable = bitmap != null ? toCircleDrawable(context, bitmap) : getUserIcon(context, 1);
        }
        return drawable;
    }

    public static String getAvatarBase64(Context context) {
        String imgStr = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // When no picture is stored, the result is null rather than an empty string.
        Bitmap bitmap = loadAvatar(context);
        if(bitmap == null) {
            return null;
        }

        // Quality 80 JPEG keeps the text small. Base64.DEFAULT adds line breaks, which
        // Base64.DEFAULT decoding accepts.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        imgStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        return imgStr;
    }

    public static void saveAvatar(Context context, Bitmap bmp) {
        final String filename = "avatar.png";

        File file = new File(context.getFilesDir(), filename);
        // Saved as lossless PNG under the same name that loadAvatar reads.
        ImageUtil2.saveBitmap(bmp, file, Bitmap.CompressFormat.PNG, 100);
    }

    public static Bitmap loadAvatar(Context context) {
        final String filename = "avatar.png";

        File file = new File(context.getFilesDir(), filename);
        // decodeFile returns null when the file is missing or can't be decoded.
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

        // A non-zero angle rotates the picture, with filtering, into a new bitmap; for 90 or 270
        // the width and height swap.
        int angle = ImageUtil2.getRotationDegree(file.getAbsolutePath());
        if (angle != 0) {
            Matrix m = new Matrix();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            m.setRotate(angle);
            bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
        }

        return bmp;
    }

    /**
     * The circle is centred, and its radius is half the larger side. For example, a 100x60 bitmap
     * gives centre (50,30) and radius 50, so the full height is kept and only the corners are cut
     * away.
     */
    public static Drawable toCircleDrawable(Context context, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        RectF r = new RectF(0, 0, width, height);
        BitmapDrawable bd = null;

        Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Draw round shape
        Canvas roundCanvas = new Canvas( temp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Red only marks the circle's area; SRC_IN keeps the bitmap's colours and takes just the
        // circle's alpha.
        paint.setColor(Color.RED);

        int cx = width / 2, cy = height / 2;
        int radius = (cx > cy) ? cx : cy;
        roundCanvas.drawCircle(cx, cy, radius, paint);

        // Draw the bitmap to round shape
        bd = new BitmapDrawable(bitmap);

        // The layer is saved with this paint, so on restore its content is combined with SRC_IN
        // over the circle, which leaves the bitmap visible only inside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bd.setBounds(0, 0, width, height);
        roundCanvas.saveLayer(r, paint, Canvas.ALL_SAVE_FLAG);
        bd.draw(roundCanvas);
        roundCanvas.restore();

        // Draw circle border
        Bitmap bordered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas( bordered);
        canvas.drawBitmap(temp, 0, 0, null);

        paint = new Paint();
        paint.setAntiAlias(true);
        // Draw white circle
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // Draws a white ring 3 px wide just inside the edge, then a 1 px light gray ring at the
        // full radius.
        canvas.drawCircle(cx, cy, radius - 2, paint);
        // Draw gray circle
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        canvas.drawCircle(cx, cy, radius, paint);

        bd = new BitmapDrawable(bordered);

        return bd;
    }

    /** A peer's own picture from its file, round; the first built-in icon when it can't be read. */
    public static Drawable getAvatarFromPath(Context context, String path) {
        // decodeFile returns null for a missing or undecodable path, which gives icon 1.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        return bmp != null ? toCircleDrawable(context, bmp) : getUserIcon(context, 1);
    }

    public static Drawable getDefaultAvatarDrawable(Context context) {
        Bitmap bmp = loadAvatar(context);
        return bmp != null ? toCircleDrawable(context, bmp) : getUserIcon(context, 1);
    }
}
