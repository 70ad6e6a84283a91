/*
 * Draws a green pie wedge for a progress value and lays a shade bitmap over it. The wedge's box is
 * the bitmap's size at the top-left, and setProgressPercentage turns a fraction into degrees and
 * redraws.
 */
package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.cleanmanager.ResUtil;

public class CleanCircleProgressCustomView extends View {
	private Paint mPaint;
	private static final String GREEN = "#68b60b";
	private int mProgress;// the progress of arc
	private Bitmap shade;
	private Context mContext ;
	
    public CleanCircleProgressCustomView(Context context) {	
        super(context);
        init();
    }
    public CleanCircleProgressCustomView(Context context, AttributeSet attrs) {	
        super(context, attrs);
        init();
    }
    
	private void init(){
    	setFocusable(true);
    	mPaint=new Paint();
    	shade=BitmapFactory.decodeResource(getResources(), ResUtil.getResourceId(getContext(), "drawable", "new11"));
    }
    @Override
	protected void onDraw(Canvas canvas){
    	canvas.save();
    	mPaint.setAntiAlias(true);
    	RectF rect=new RectF(0,0,shade.getWidth(),shade.getHeight());
		mPaint.setColor(Color.parseColor(GREEN));
	    // Starts at 270 minus the sweep and sweeps clockwise back to 270, the 12 o'clock point, so
	    // the wedge grows anticlockwise from the top: a 90 degree sweep covers 180 to 270, from 9
	    // o'clock to 12.
	    canvas.drawArc(rect, 360-mProgress-90, mProgress, true, mPaint);
	    // Clears the green colour and anti-aliasing before the same paint draws the bitmap.
	    mPaint.reset();
	    canvas.drawBitmap(shade, 0, 0, mPaint);
    	canvas.restore();
        super.onDraw(canvas);   	
    } 
    public void setProgressPercentage(float percent){
		this.mProgress=(int)(percent*360);// the progress is percent*360
		invalidate();
    }
}
