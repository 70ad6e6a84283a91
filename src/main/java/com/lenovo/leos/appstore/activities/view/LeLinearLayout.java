/*
 * A linear layout that reports itself as a CONTAINER view type and exposes a BaseViewSize built
 * from its XML attributes. Measuring and layout params are passed straight through to
 * LinearLayout.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.lenovo.leos.appstore.activities.interfaces.ILeView;

@RemoteViews.RemoteView
public class LeLinearLayout extends LinearLayout implements ILeView {
    /**
     * Stays null when the view is created with only a Context, so callers of getBaseViewSize must
     * handle a null result.
     */
    private BaseViewSize baseViewSize = null;

    public LeLinearLayout(Context context) {
        super(context);
    }

    public LeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseViewSize = new BaseViewSize(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public BaseViewSize getBaseViewSize() {
        return baseViewSize;
    }

    @Override
    public BaseViewType getViewType() {
        return BaseViewType.CONTAINER;
    }

    @Override
    public void setLayoutParams(LinearLayout.LayoutParams params) {
        super.setLayoutParams(params);
    }

}
