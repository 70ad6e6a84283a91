package com.lenovo.leos.appstore.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.services.InitService;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAppStoreUtil;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.NotificationUtil;
import com.lenovo.leos.appstore.utils.SysProp;
import com.lenovo.leos.appstore.utils.Tracer;

/**
 * Drives the splash screen. setActivity must be called before any lifecycle method, since every
 * method uses mActivity.
 */
public class Loft {


	Activity mActivity;
    private static boolean launched = false;

	public Loft() {
	}

	static final String TAG = "Loading";
	private static final long DEFAULT_Loading_Time = 2000;
	private static final long NEW_PIC_Loading_Time = 5000;

	private ImageView imageView = null;
	private Bitmap mSplashBitmap = null;
	private String splashName = "splash.jpg";


	private long launchTime = 0;

	/**
	 * 使用默认启动画面时等待2秒转入主界面，否则等待5秒
	 */
	boolean isUseDefaultPic = true;
	
	void createShortCut() {
	}

    public static boolean isLaunched() {
        return launched;
    }

    public static void setLaunched(boolean launched) {
        Loft.launched = launched;
    }

	public void onCreate(Bundle savedInstanceState) {
		// Like the store's other entries: before the store gate opens, LeApplication has not set
		// the store up, so the splash does nothing.
		if (LeAppStoreUtil.isAppStoreExist(mActivity)) return;

		LogHelper.i("LeApp", "Loft.onCreate( @ " + SystemClock.elapsedRealtime());
		
		// Recorded here so onStart can subtract the time already spent on the splash.
		launchTime = SystemClock.elapsedRealtime();
		Tracer.resetStartTime();
		
		final String action = mActivity.getIntent().getAction();
		// A shortcut request finishes at once without starting InitService.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			createShortCut();
			mActivity.finish();
		}
		else {
			LogHelper.i(TAG, "To start Loft @ " + Tracer.getTick());            
			Context context = mActivity.getApplicationContext();
			// With background data off, InitService is not started here. onStart shows the fee
			// dialog instead, and its agree button starts the service.
			if (SysProp.isBgDataEnable(context)) {
                Intent intent = new Intent(mActivity.getIntent());
				intent.setClass(context, InitService.class);
				mActivity.startService(intent);
			}

			// 有时候可能由于异常退出程序而导致图标数字没有去除，首页进入后再去除一次。
			NotificationUtil.resetUpdateNumToSystemFlag(context);
			
            LogHelper.d(TAG, "load splash end @: " + Tracer.getTick());

            LogHelper.d(TAG, "Loft onCreate @: " + Tracer.getTick());
		}
	}
	
	public void onDestroy() {
        LogHelper.i(TAG, "Loft onDestroy @ " + Tracer.getTick());
		try {
            imageView.setImageDrawable(null);
            if (mSplashBitmap != null && !mSplashBitmap.isRecycled()) {
                mSplashBitmap.recycle();
                mSplashBitmap = null;
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

    public void onPause() {
        // Once the splash leaves the foreground, it finishes itself after 5 s unless it is already
        // finishing.
        LeApp.getMainHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
	        	if (! mActivity.isFinishing()) {
                    LogHelper.d(TAG, "Loft toFinish @ " + Tracer.getTick());
	        		mActivity.finish();
	        	}
            }
        }, 5000);
        
		LeApp.setLeStoreRunning(false);
	}
    
	public void onResume() {
		LeApp.setLeStoreRunning(true);
	}

	public void onStart() { 
		if (LeAppStoreUtil.isAppStoreExist(mActivity)) return;
		LogHelper.i(TAG, "Loft onStart@ " + Tracer.getTick());
		
		Context applicationContext = mActivity.getApplicationContext();
        Tracer.init(applicationContext);
		Tracer.launch(mActivity.getIntent().getIntExtra("isShortCut", 0) != 0, SystemClock.elapsedRealtime() - launchTime);
        launched = true;
		Tracer.splash(splashName);
		
		if (!SysProp.isBgDataEnable(applicationContext)) {
			showFeeDialog(mActivity, null);
		} else {
			// The wait is shortened by the time already passed. With a 2000 ms wait and onStart
			// 300 ms after onCreate, the main page opens after 1700 ms; once the wait has elapsed
			// it opens immediately.
			long defaultLoadingTime = isUseDefaultPic?DEFAULT_Loading_Time:NEW_PIC_Loading_Time;
			long passed = SystemClock.elapsedRealtime() - launchTime;
			if (defaultLoadingTime > passed) {
				InitService.launchMainPage(mActivity, defaultLoadingTime - passed, defaultLoadingTime);
			} else {
				InitService.launchMainPage(mActivity, 0, defaultLoadingTime);
			}
		}

		LogHelper.d(TAG, "Loft onStart end@ " + Tracer.getTick());
	}
	
	public void onStop() {
		if (! mActivity.isFinishing()) {
            LogHelper.d(TAG, "Loft toFinish @ " + Tracer.getTick());
            mActivity.finish();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Tracer.userAction("loading", "launcher");
		}

        // All touches are consumed.
        return true;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	private void showFeeDialog(final Context context, final Runnable postDialogRunnable) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.network_fee_dialog, null);
		final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.fee_dialog_check);
		checkbox.setChecked(true);

		new AlertDialog.Builder(context).setIcon(null).setTitle(R.string.network_fee_dialog_title).setView(layout)
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					// Cancelling the dialog, e.g. with back, exits just like the exit button.
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						mActivity.finish();
					}
				})
				.setPositiveButton(R.string.network_fee_agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichBtn) {
						dialog.dismiss();

						// The checkbox starts checked and only its state is persisted. The
						// temporary flag is set to true whatever the checkbox says.
						SysProp.setAppstoreBgDataEnable(context, checkbox.isChecked());
						SysProp.setTempEnableData(true);

                        Intent intent = new Intent(mActivity.getIntent());
						intent.setClass(context, InitService.class);
						mActivity.startService(intent);

						InitService.launchMainPage(context, DEFAULT_Loading_Time, DEFAULT_Loading_Time);

						if(postDialogRunnable != null){
							postDialogRunnable.run();
						}
					}
                })
				.setNegativeButton(R.string.network_fee_exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichBtn) {
						dialog.dismiss();
						mActivity.finish();
					}
                }).create().show();
	}

    public void onBackPressed() {
        // Back ends the whole process, not just this activity.
        System.exit(0);
    }
}
