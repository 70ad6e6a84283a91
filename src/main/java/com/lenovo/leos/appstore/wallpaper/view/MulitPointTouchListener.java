/*
 * Lets the user drag an ImageView's image sideways, then snaps its horizontal translation back
 * into range on release. One shared instance serves every view it is attached to, so prevXPos and
 * maxOffset are common state. setMaxOffset should be given the most negative translation allowed.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

public final class MulitPointTouchListener implements OnTouchListener {
    private float prevXPos = 0f;
    private float maxOffset = 0f;

    private static final MulitPointTouchListener instance = new MulitPointTouchListener();

    public static MulitPointTouchListener getInstance() {
        return instance;
    }

    private MulitPointTouchListener() {

    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = true;
        ImageView imageView = (ImageView) v;
        // Without a drawable the event is left unconsumed by returning false, so other handlers
        // can take it.
        if (imageView.getDrawable() == null) {
            ret = false;
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
             case MotionEvent.ACTION_DOWN:
                 prevXPos = event.getX();
                 break;
             case MotionEvent.ACTION_UP:
                 Matrix currentMatrix = new Matrix(imageView.getImageMatrix());
                 float[] vs = new float[9];
                 currentMatrix.getValues(vs);
            	 // Clamps translation X into [maxOffset, 0]: with maxOffset -200, a release at 30
            	 // snaps to 0 and one at -250 snaps to -200, while values in between are left
            	 // alone.
            	 if (vs[Matrix.MTRANS_X] > 0){
            		 vs[Matrix.MTRANS_X] = 0;
            		 currentMatrix.setValues(vs);
            		 imageView.setImageMatrix(currentMatrix);
            	 } else if (vs[Matrix.MTRANS_X] < maxOffset) {
            		 vs[Matrix.MTRANS_X] = maxOffset;
            		 currentMatrix.setValues(vs);
            		 imageView.setImageMatrix(currentMatrix);
            	 }
                 break;
                 
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = new Matrix(imageView.getImageMatrix());
                float offset = event.getX() - prevXPos;
                // Moves of 3 pixels or less are ignored and prevXPos is kept, so small jitters add
                // up until they pass the threshold and are then applied at once.
                if (Math.abs(offset) > 3) {
                    prevXPos = event.getX();
                    matrix.postTranslate(offset, 0);
                    imageView.setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:

                break;
             case MotionEvent.ACTION_CANCEL:
                 break;
            default:
            }
        }
        return ret;
    }
    
    public void setMaxOffset(float maxOffset) {
    	this.maxOffset = maxOffset;
    }
}
