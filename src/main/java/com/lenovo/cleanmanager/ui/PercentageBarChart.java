package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A horizontal bar split into coloured segments, each a fraction of the width.
 */
public class PercentageBarChart extends View {

    public static class Entry {
        public final float percentage;
        public final Paint paint;

        protected Entry(float percentage, Paint paint) {
            this.percentage = percentage;
            this.paint = paint;
        }
    }

    private Collection<Entry> mEntries = new ArrayList<Entry>();

    public PercentageBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static Entry createEntry(float percentage, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return new Entry(percentage, paint);
    }

    public void setEntries(Collection<Entry> entries) {
        mEntries = entries;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int width = right - left;
        float lastX = left;
        for (Entry e : mEntries) {
            if (!(e.percentage > 0)) {
                continue;
            }
            float nextX = Math.min(right, lastX + width * e.percentage);
            canvas.drawRect(lastX, top, nextX, bottom, e.paint);
            lastX = nextX;
        }
    }
}
