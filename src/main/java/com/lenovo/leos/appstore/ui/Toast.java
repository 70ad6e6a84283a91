package com.lenovo.leos.appstore.ui;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast that also accepts durations other than LENGTH_SHORT/LENGTH_LONG, read as seconds, by
 * driving the private mTN object through reflection.
 */
public class Toast extends android.widget.Toast {
	
	private Toast(Context context) {
		super(context);
	}

	public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
    	Toast toast = new Toast(context);
    	
    	// expedient way to transfer properties from android.widget.Toast to this
        android.widget.Toast tmp = android.widget.Toast.makeText(context, text, duration); 
        
        // Properties are copied from a platform toast. Clearing tmp's view leaves this toast the
        // only one referring to it.
        toast.setView(tmp.getView());
        toast.setDuration(tmp.getDuration());
        toast.setGravity(tmp.getGravity(), tmp.getXOffset(), tmp.getYOffset());
        toast.setMargin(tmp.getHorizontalMargin(), tmp.getVerticalMargin());
        tmp.setView(null);        
        
        return toast;
    }

    @Override
	public void show() {
    	if (getView() == null) {
    		throw new RuntimeException("setView must have been called");
    	}

    	int duration = getDuration();
    	
    	// A custom duration, e.g. 3, is shown via mTN.show() and hidden after 3000 ms. If
    	// reflection fails, super.show() is used instead.
    	if (duration != LENGTH_LONG && duration != LENGTH_SHORT) {
			boolean showSuccess = true;
			try{
				Field field = android.widget.Toast.class.getDeclaredField("mTN");
				if(field == null){
					showSuccess = false;
				}
				else{
					field.setAccessible(true);

					Object tn = field.get(this);
					if(tn == null){
						showSuccess = false;
					}
					else{
						Method method = tn.getClass().getDeclaredMethod("show");

						if(method != null){
							method.invoke(tn);
						}
						else{
							showSuccess = false;
						}
					}

				}

			}catch(Exception e){
				showSuccess = false;
			}

			if(!showSuccess){
				super.show();
			}
			else{
				hideDelay(duration);
			}
    	} else {
    		super.show();
    	}
    }


    private static final class HideTask extends TimerTask {
        /**
         * Weak, so a pending timer does not keep the toast alive. If it has been collected, no
         * hide happens.
         */
        private WeakReference<Toast> container;
        
        public HideTask(Toast toast) {
        	container = new WeakReference<Toast>(toast);
        }
        
        @Override
        public void run() {	
        	Toast toast = container.get();
        	if (toast != null) {                
	        	// Reflection failures are swallowed, and the toast is then left to the platform.
	        	try{
					Field mTN=android.widget.Toast.class.getDeclaredField("mTN");
					mTN.setAccessible(true);
					Object tn=mTN.get(toast);
					Method method=tn.getClass().getDeclaredMethod("hide");
					method.invoke(tn);
				}catch (NoSuchFieldException e) {
					
				}catch (IllegalAccessException e) {
				
				}catch (IllegalArgumentException e) {
				
				}catch (NoSuchMethodException e) {
				
				}catch (InvocationTargetException e) {
				
				}
	        } 
        }
    };
    
    // duration is given in seconds
    private void hideDelay(int duration) {
		// The long multiply avoids int overflow for large second counts.
		new Timer().schedule(new HideTask(this), duration * 1000L);
	}

}
