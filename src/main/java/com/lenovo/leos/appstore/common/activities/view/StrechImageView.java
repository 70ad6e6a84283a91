/*
 * An ImageView that, before showing a bitmap, resizes one side of its layout params to match the
 * bitmap's aspect ratio, chosen by the mode set through setStrechMode. It only changes the layout
 * params of a view that already has them.
 */
package com.lenovo.leos.appstore.common.activities.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class StrechImageView extends ImageView{
	
	public final static int FIX_X_STRECH_Y = 1;
	public final static int FIX_Y_STRECH_X = 2;
	
	/**
	 * The default of -1 matches neither mode, so bitmaps are shown without any resize.
	 */
	int strechMode = -1;
	
	public StrechImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public StrechImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public StrechImageView(Context context) {
		super(context);
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		if(bm!=null){
			if (strechMode == FIX_X_STRECH_Y) {
				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				// Only a positive, fixed pixel width is used; MATCH_PARENT and WRAP_CONTENT are
				// negative and skip the resize. A width of 300 with a 600x400 bitmap gives a
				// height of 300*400/600 = 200, truncated by integer division.
				if(layoutParams.width>0){
					layoutParams.height = layoutParams.width*bm.getHeight()/bm.getWidth();
					requestLayout();
				}
			}else if (strechMode == FIX_Y_STRECH_X) {
				ViewGroup.LayoutParams layoutParams = getLayoutParams();
				if(layoutParams.height>0){
					layoutParams.width = layoutParams.height*bm.getWidth()/bm.getHeight();
					requestLayout();
				}
			}
		}
		super.setImageBitmap(bm);
	}
	
	
	/**
	 * 设置拉伸模式
	 * 
	 * @param strechMode
	 *            FIX_X_STRECH_Y, FIX_Y_STRECH_X
	 */
	public void setStrechMode(int strechMode) {
		this.strechMode = strechMode;
	}
}
