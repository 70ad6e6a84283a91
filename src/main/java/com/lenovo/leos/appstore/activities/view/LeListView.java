/*
 * A list view that ignores its parent's height limit and sizes itself to the full height of its
 * items.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class LeListView extends ListView {

    public LeListView(Context context) {
        super(context);
    }

    public LeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Measures with a very large height limit so that all items are laid out.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so Integer.MAX_VALUE would not fit in
        // the size field, while shifting it right by two gives a size that does. AT_MOST lets the
        // list take its content height up to that bound.
        final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
