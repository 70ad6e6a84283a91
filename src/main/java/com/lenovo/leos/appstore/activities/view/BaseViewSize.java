/*
 * Reads six size attributes and a weight from a view's XML attributes under the LeStyle styleable,
 * and keeps them for later reads through the getters. Each size is converted from dip to pixels
 * using the density from BaseActivityGroup. All reading happens in the constructor. The setters
 * are final, so a subclass cannot change what the constructor's calls do.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;

public class BaseViewSize {
    /**
     * After construction, the six int fields hold pixel values, and 0 means the attribute was
     * missing.
     */
    private int maxWidth;
    private int minWidth;
    private int perWidth;
    private int maxHeight;
    private int minHeight;
    private int perHeight;
    private float weight = 0.0f;

    public BaseViewSize(Context context, AttributeSet attrs) {
        // The TypedArray stays open until it is recycled after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LeStyle);
        // An attribute that is absent reads as 0 and stays 0 after conversion.
        this.setMinWidth(a.getInt(R.styleable.LeStyle_min_width, 0));
        // The raw dip value is stored first and then overwritten with its pixel value, so the
        // getters never return dip.
        this.setMinWidth(dip2px(BaseActivityGroup.getDensity(), this.getMinWidth()));
        this.setPerWidth(a.getInt(R.styleable.LeStyle_per_width, 0));
        this.setPerWidth(dip2px(BaseActivityGroup.getDensity(), this.getPerWidth()));
        this.setMaxWidth(a.getInt(R.styleable.LeStyle_max_width, 0));
        this.setMaxWidth(dip2px(BaseActivityGroup.getDensity(), this.getMaxWidth()));
        this.setMinHeight(a.getInt(R.styleable.LeStyle_min_height, 0));
        this.setMinHeight(dip2px(BaseActivityGroup.getDensity(), this.getMinHeight()));
        this.setPerHeight(a.getInt(R.styleable.LeStyle_per_height, 0));
        this.setPerHeight(dip2px(BaseActivityGroup.getDensity(), this.getPerHeight()));
        this.setMaxHeight(a.getInt(R.styleable.LeStyle_max_height, 0));
        this.setMaxHeight(dip2px(BaseActivityGroup.getDensity(), this.getMaxHeight()));
        // The weight is stored as read, with no density conversion.
        this.setWeight(a.getFloat(R.styleable.LeStyle_weight, 0));
        // Recycling before the reads would invalidate the array.
        a.recycle();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates; for example, 7 dip
     * at density 1.5 gives 10.5, then 11.0, then 11.
     */
    public static int dip2px(float density, float dipValue) {
        return (int) (dipValue * density + 0.5f);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getPerHeight() {
        return perHeight;
    }

    public int getPerWidth() {
        return perWidth;
    }

    public float getWeight() {
        return weight;
    }

    public final void setMaxHeight(int maxheight) {
        this.maxHeight = maxheight;
    }

    public final void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public final void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    public final void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public final void setPerHeight(int perHeight) {
        this.perHeight = perHeight;
    }

    public final void setPerWidth(int perWidth) {
        this.perWidth = perWidth;
    }

    public final void setWeight(float weight) {
        this.weight = weight;
    }
}
