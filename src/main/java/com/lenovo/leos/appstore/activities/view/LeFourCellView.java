/*
 * Inflates the four_cell_view layout into this RelativeLayout from every constructor and exposes
 * the inflated image view. Click listeners set on this view are handed to the inner top view
 * instead.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lenovo.leos.appstore.R;

/**
 * 四块图的View
 *
 */
public class LeFourCellView extends RelativeLayout {
    private ImageView imageView;
    private View topView;

    public LeFourCellView(Context context) {
        super(context);
        initUI(context);
    }

    public LeFourCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public LeFourCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's children become children of this view and v
        // is this view itself, so the lookups below search inside it.
        View v = inflater.inflate(R.layout.four_cell_view, this, true);
        imageView = (ImageView) v.findViewById(R.id.imageView);
        topView = v.findViewById(R.id.topView);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener goes only to topView, so only taps on that child trigger it. This outer
        // layout gets no listener of its own.
        topView.setOnClickListener(l);
    }
}
