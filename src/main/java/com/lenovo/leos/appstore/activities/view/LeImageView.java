/*
 * Draws the view's drawable clipped to a shape. The drawable is painted into an offscreen layer,
 * and then a mask is drawn over it with DST_IN, so only pixels under the mask's opaque parts
 * remain. The mask is the default app icon's bitmap when ImageUtil returns one, and otherwise a
 * rounded rectangle with a fixed radius of 15 pixels. A single static Paint carries the
 * compositing mode and is shared by every instance.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lenovo.leos.appstore.image.ImageUtil;

public class LeImageView extends ImageView {

    /**
     * DST_IN keeps the destination, which is the image already drawn, and scales its alpha by the
     * source's alpha. A fully opaque mask pixel leaves the image pixel unchanged, and a
     * transparent one erases it.
     */
    private static final Xfermode mXferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private static final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.DITHER_FLAG);
    private final int cornerRadius;
    private final Context mContext;
    private RectF mRectf;

    static {
        mPaint.setFilterBitmap(false);
        mPaint.setXfermode(mXferMode);
        // Opaque black gives the rounded rectangle full alpha. Under DST_IN only the alpha counts,
        // so the black itself never shows.
        mPaint.setColor(0xff000000);
    }


    public LeImageView(Context context) {
        super(context);
        mContext = context;
        cornerRadius = 15;
    }

    public LeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        cornerRadius = 15;
    }

    public LeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        cornerRadius = 15;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if(mRectf == null){
                mRectf = new RectF();
            }
            mRectf.set(0, 0, getWidth(), getHeight());
            // The layer confines the compositing to this view. Without it, DST_IN would also erase
            // whatever the parent drew behind the view. restoreToCount later merges the masked
            // layer back onto the canvas.
            int sc = canvas.saveLayer(mRectf, null, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);

            // Mask the content with the default icon's shape, or a rounded rectangle
            BitmapDrawable bitMapdrawable = (BitmapDrawable)ImageUtil.getDefaultAppIcon(mContext);
            if(bitMapdrawable != null){
                bitMapdrawable.setBounds(0,0,getWidth(), getHeight());
                // A null source rect scales the whole icon bitmap to fill the view's bounds.
                canvas.drawBitmap(bitMapdrawable.getBitmap(), null, mRectf, mPaint);
            } else{
                canvas.drawRoundRect(mRectf, cornerRadius, cornerRadius, mPaint);
            }
            canvas.restoreToCount(sc);
        }


    }

}
