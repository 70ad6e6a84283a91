/*
 * A composite view, inflated from a layout, that shows either a spinning loading image or a
 * progress ring. startAnimation shows the loading and top images, hides the green image and the
 * ring, and spins the loading image about its centre. stopAnimation hides the loading image, stops
 * it and shows the green image. setPercent passes the used share to the ring.
 */
package com.lenovo.cleanmanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.cleanmanager.ResUtil;

public class AnimationRing extends LinearLayout  {
	
	private ImageView mImageLoading = null;
	private ImageView mImageTop = null;
	private RotateAnimation mAnimation ;
	private ImageView mImageGreen = null;
	private ImageView mImageBackground = null;
	/**
	 * Field initialisers run after the superclass constructor, so this holds the context passed
	 * in; initview uses it for id lookups.
	 */
	Context ctx = getContext();
	private CleanCircleProgressCustomView mTestRing=null;

    /**
     * This constructor does not call initview, so the child views are set up only when the view is
     * built with attributes, as from a layout.
     */
    public AnimationRing(Context context) {  
        super(context);  
    }  
   
    public AnimationRing(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        initview(context,attrs);
    }  
   
    public void initview(Context context, AttributeSet attrs) {  
        View view = inflate(context, ResUtil.getResourceId(context,"layout","animationring"), this);
        Log.d("jdoe","initview AnimationRing11 inflate = "+view);
        // Pivots at half the view's own width and height, so the image turns about its centre from
        // 0 to 360 degrees.
        mAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mImageLoading = (ImageView) view.findViewById(ResUtil.getResourceId(ctx,"id","image_loading"));
        mImageTop = (ImageView) view.findViewById(ResUtil.getResourceId(ctx,"id","image_content_top"));
        mImageGreen=(ImageView) view.findViewById(ResUtil.getResourceId(ctx,"id","image_content_top_green"));
        mImageBackground=(ImageView) view.findViewById(ResUtil.getResourceId(ctx,"id","image_back"));
        mTestRing=(CleanCircleProgressCustomView) view.findViewById(ResUtil.getResourceId(ctx,"id","newringggg"));
  
          
    }
	public void setPercent(float freePercent, float usedPercent, int screenWidth) {
		// usedPercent is a fraction where 1 is a full circle, e.g. 0.25 gives a 90 degree wedge.
		mTestRing.setProgressPercentage(usedPercent);
	}
	public void startAnimation(){
		mImageLoading.setVisibility(View.VISIBLE);
		mImageTop.setVisibility(View.VISIBLE);
		mImageGreen.setVisibility(View.GONE);
        mTestRing.setVisibility(View.GONE);
		// 1800 ms per turn, repeating forever, with linear timing for constant speed.
		mAnimation.setDuration(1800);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setFillAfter(true);
		mImageLoading.setAnimation(mAnimation);
		mImageLoading.startAnimation(mAnimation);
	}
	public void stopAnimation(){		
		mImageLoading.setVisibility(View.GONE);
		mImageGreen.setVisibility(View.VISIBLE);
		mImageLoading.clearAnimation();
	}
    
}
