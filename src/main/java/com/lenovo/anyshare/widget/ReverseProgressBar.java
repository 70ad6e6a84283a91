/*
 * Shows progress as a stretched nine-patch image whose inner pixels are cleared from the left as
 * progress grows. The layout inflated into this frame supplies an ImageView. On every onLayout a
 * view-sized bitmap is rebuilt from the background resource, its finished share is made
 * transparent, and it is set as that image's background. setMaxAndBackground should supply a
 * nine-patch resource and a positive maximum before layout; setProgress clamps its value and
 * requests a new layout to redraw.
 */
package com.lenovo.anyshare.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lenovo.anyshare.Preconditions;
import com.lenovo.anyshare.ResourceHelper;

public class ReverseProgressBar extends FrameLayout {
    /**
     * Alpha zero, so a pixel set to this shows whatever lies behind the image.
     */
    private static final int transparentColor = Color.argb(0x0, 0x0, 0x0, 0x0);

    /**
     * Zero until setMaxAndBackground is called. Each layout decodes it and wraps it as a NinePatch
     * using the bitmap's nine-patch chunk.
     */
    private int backgroundResId;

    private ImageView progressImage;

    private int maxProgress = 1000;
    private int progress = 0;

    public ReverseProgressBar(final Context context) {
        super(context);
        inflateView(context);
    }

    public ReverseProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflateView(context);
    }

    public ReverseProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflateView(context);
    }

    private void inflateView(final Context context) {
        // Inflates the layout into this view and finds the image by resource name through
        // ResourceHelper, so both names must exist in the app's resources.
        progressImage = (ImageView) View.inflate(context, ResourceHelper.getResourceId(context, "layout",
                "anyshare_progress_bar"), this).findViewById(ResourceHelper.getResourceId(context, "id",
                "progress"));
    }

    /**
     * Neither clamps the current progress to the new maximum nor requests a layout, so the values
     * take effect on the next layout pass.
     */
    public void setMaxAndBackground(final int max, final int backId) {
        maxProgress = max;
        backgroundResId = backId;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = right - left;
        final int height = bottom - top;
        // Skipped while the view has no area, since Bitmap.createBitmap rejects zero sizes.
        if (width > 0 && height > 0) {
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
            final NinePatch bd = new NinePatch(bitmap, bitmap.getNinePatchChunk(), null);

            final Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(target);
            bd.draw(canvas, new Rect(0, 0, width, height));

            // Example: width 200 and progress 250 of 1000 give 200*250/1000 = 50, so columns 1 to
            // 49 of rows 1 to height-2 turn transparent. Column 0 and the top and bottom rows are
            // never cleared.
            final int finishWidth = width * progress / maxProgress;
            // clip
            for (int x = 1; x < finishWidth; ++x) {
                for (int y = 1; y < height - 1; ++y) {
                    target.setPixel(x, y, transparentColor);
                }
            }

            // A new bitmap and drawable are created on every layout pass.
            progressImage.setBackgroundDrawable(new BitmapDrawable(target));
        }
    }

    public void setProgress(final int progress) {
        // Guards the division in onLayout; the check fails if the maximum was set to zero or less.
        Preconditions.checkArgument(maxProgress > 0);
        // Example with maximum 1000: -5 becomes 0 and 1200 becomes 1000.
        if (progress <= 0) {
            this.progress = 0;
        } else if (progress >= maxProgress) {
            this.progress = maxProgress;
        } else {
            this.progress = progress;
        }
        // The bitmap is rebuilt only in onLayout, so a layout, not just an invalidate, is needed
        // to show the new value.
        requestLayout();
    }
}
