/*
 * Base for Browser implementations that stores the constructor's Context and serves it to
 * subclasses. getImage loads a drawable from that context's resources. The default tag is the
 * runtime class name, so each subclass gets its own tag.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsBrowser implements Browser {

    private Context mContext;

    protected AbsBrowser(Context aContext) {
        mContext = aContext;
    }

    /**
     * get the Context of this Browser
     *
     * @return Context of the Browser
     */
    @Override
    public final Context getContext() {
        return mContext;
    }

    @Override
    public final Drawable getImage(int resId) {
        return getContext().getResources().getDrawable(resId);
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    /**
     * Because attachToRoot is true and viewGroup is non-null, LayoutInflater adds the layout to
     * viewGroup and returns viewGroup itself, not the new child.
     */
    static public View inflate(Context ctx, int resId, ViewGroup viewGroup) {
        return LayoutInflater.from(ctx).inflate(resId, viewGroup, true);
    }

    /**
     * Browser mode
     */
    public enum BrowserMode {
        LIST_MODE, GRID_MODE
    }

}
