/*
 * Keeps one process-wide binding to the remote trade service and sends payment requests through
 * it. openServiceConnection binds by package name and stores the caller's observer, which
 * onServiceConnected runs once the proxy exists; when already bound, the observer runs at once.
 * trade opens the connection with an observer that makes the remote trade call, rebinding and
 * retrying on DeadObjectException and otherwise reporting a failure code to the result observer on
 * a background thread. All state lives in static fields shared by every caller.
 */
package com.lenovo.lsf.trade;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.payment.IAuthenCallback;
import com.lenovo.lsf.payment.util.Log;

public class LsfTradeService {
    private static final String TAG = "PAY_SDK";

    /**
     * Proxy to the bound service; null means not connected, and the open, close and trade paths
     * all branch on it.
     */
    static ITradeService mTradeService = null;
    /**
     * Single connection object used for every bind and unbind; unbindService must receive this
     * same instance.
     */
    static ServiceConnection mNewConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder obj) {
            Log.i(TAG, "start pay ServiceConnection");
            // asInterface gives null for a null binder, in which case the pending open observer is
            // kept and not run.
            mTradeService = ITradeService.Stub.asInterface(obj);
            Log.i(TAG, mTradeService + "");
            // Only notified when asInterface produced a service; the open observer is cleared
            // first, so a later rebind does not send the old trade again.
            IConnectionObserver observer = mOpenObserver;
            if (mTradeService != null && observer != null) {
                mOpenObserver = null;
                observer.onFinished();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "unbindService finish");
            // Clearing the proxy makes the next openServiceConnection bind again rather than reuse
            // a dead one.
            mTradeService = null;
            if (mCloseObserver != null) {
                mCloseObserver.onFinished();
            }
            // Cleared after the call so a close observer runs at most once.
            mCloseObserver = null;
        }
    };
    
    /**
     * Observer of an open still in progress; onServiceConnected or a failed bindService takes it
     * and clears it.
     */
    static IConnectionObserver mOpenObserver = null;

    static IConnectionObserver mCloseObserver = null;

	/**
	 * Retries left after DeadObjectException; it is static and only ever decremented here, so all
	 * trades share it until setRetryConnTimes sets it again.
	 */
	public static int retry_conn = 10;
	public static final int max_retry_conn=10;

    /**
     * Runs on a new thread so the caller never waits on the remote call; anything not an
     * ITradeObserver, null included, is ignored, and RemoteException is only logged.
     */
    static void callback(final Object result_observer,
            final String tradeResultCode, final String message) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (result_observer instanceof ITradeObserver) {
                        ((ITradeObserver) result_observer).tradeResult(
                                tradeResultCode, message);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "callback", e);
                }
            }
        }.start();
    }
    
    /**
     * Unbinds without notifying anyone, and does nothing when context is null or no proxy is held.
     */
    public static synchronized void closeServiceConnection(Context context) {
        Log.i(TAG, "closeServiceConnection LsfTradeService");
        if (context != null&& mTradeService != null) {
            try {
                Log.i(TAG, "unbindService start1");
                // The application context is used because openServiceConnection binds through it
                // too.
                context.getApplicationContext().unbindService(mNewConnection);
            } catch (Exception e) {
                Log.i(TAG, "", e);
            }
            // Cleared even when unbindService threw.
            mTradeService = null;
        }
    }
    
    /**
     * 关闭到服务端的信道
     * @param context
     * @param observer
     */
    public static synchronized void closeServiceConnection(Context context, IConnectionObserver observer) {
        Log.i(TAG, "closeServiceConnection LsfTradeService");
        if (mTradeService == null) {
            Log.i(TAG, "mTradeService is null");
            // With no connection, the observer is still called, synchronously.
            if (observer != null) {
                observer.onFinished();
            }
            return;
        }
        // An explicit unbind never calls onServiceDisconnected, so the observer is notified here.
        mCloseObserver = null;

        Log.i(TAG, "unbindService start1");
        // With a null context the proxy stays set and the observer is never called.
        if (context != null&& mTradeService != null) {
            Log.i(TAG, "unbindService start1");
            try {
                context.getApplicationContext().unbindService(mNewConnection);
            } catch (Exception e) {
                Log.i(TAG, "", e);
            }
            mTradeService = null;
            if (observer != null) {
                observer.onFinished();
            }
        }
    }
    
    public static boolean isOpenConnection() {
        return mTradeService != null;
    }
    
	/**
	 * 打开到服务端的信道
	 * @param context
	 * @param observer
	 * @param packageName
	 */
    public static synchronized void openServiceConnection(Context context, IConnectionObserver observer,
        String packageName) {
        Log.i(TAG, "openServiceConnection mTradeService"+mTradeService);
        // When already connected, the observer runs synchronously while the class lock is held, so
        // trade's remote call happens inside that lock.
        if (mTradeService != null) {
            if (observer != null) {
                observer.onFinished();
            }
            return;
        }
        // Stored before binding so onServiceConnected can find it; a second open before the
        // connection arrives replaces it, and the earlier observer is never called.
        mOpenObserver = observer;
        // With a null context the observer stays pending and nothing is bound.
        if (context != null && mTradeService == null) {
            Log.i(TAG, "openServiceConnection mTradeService is bind start packageName:"+packageName);
            Intent intent = new Intent();
            // Package and class name the target explicitly, so packageName decides which app is
            // bound.
            intent.setClassName(packageName,
                    "com.lenovo.lsf.trade.TradeService");
            if (!context.getApplicationContext().bindService(intent, mNewConnection,
                    Context.BIND_AUTO_CREATE)) {
                // bindService returned false, so no connection callback will follow; the observer
                // runs here with the proxy still null, which makes trade report SCU-0002.
                IConnectionObserver failed = mOpenObserver;
                mOpenObserver = null;
                if (failed != null) {
                    failed.onFinished();
                }
            }
        }
    }

	/**
	 * Because the counter is decremented before it is checked, a value of 1 or less makes the
	 * first DeadObjectException fail at once.
	 */
	public static void setRetryConnTimes(int times){
		retry_conn=times;
	}
    /**
     * 发起支付请求
     * @param context                       上下文.
     * @param packageName                   服务端的包名.
     * @param packageType                   包类型.
     * @param tradeType                     交易类型.
     * @param partnerType                   支付渠道.
     * @param tradeData                     交易数据.
     * @param observer                      接收支付返回信息的接口.
     * @param authCallback                  验证ID&PW的回调接口
     */
	public static void trade(Context context, final String packageName,
        final String packageType, final String tradeType, final int partnerType,
        final String tradeData, final ITradeObserver observer, final IAuthenCallback authCallback) {
        Log.i(TAG, "tradeService start package_name:"+packageName+",package_type:"+packageType+",trade_type:"+tradeType+",partner_type:"+partnerType
            +",trade_data:"+tradeData);
        // The remote call happens inside this observer, either at once or later from
        // onServiceConnected.
        openServiceConnection(context, new IConnectionObserver() {
            public void onFinished() {
                Log.i(TAG, "mNewConnection = "+mNewConnection+"-----"+"mTradeService = "+mTradeService);
                Log.i(TAG, "package_name:"+packageName+",package_type:"+packageType+",trade_type:"+tradeType+",partner_type:"+partnerType
                    +",trade_data:"+tradeData);
                // A null proxy here means binding failed or the service could not be wrapped.
                if (mNewConnection != null&& mTradeService != null) {
                    try {
                        mTradeService.trade(tradeType,partnerType,tradeData,observer,authCallback);
					} catch (DeadObjectException e) {
						Log.e(TAG, "111"+e.toString(), e);
						//重试
						try {
							// Pauses 200 ms before rebinding, blocking whichever thread is running
							// this observer.
							Thread.sleep(200);
						} catch (InterruptedException e1) {
						}
						// With retry_conn at 10, each DeadObjectException drops it to 9, then 8
						// and so on, retrying down to 1; the next failure takes it to 0 and
						// reports SCU-0003, so 9 retries in all.
						retry_conn--;
						if(retry_conn>0){
							Log.e(TAG, "retry times:" + retry_conn);
							// Dropping the dead proxy forces openServiceConnection to bind again
							// instead of calling back at once with the broken one.
							mTradeService=null;
							trade(context, packageName, packageType, tradeType,
									partnerType, tradeData, observer, authCallback);
						}else{
							Log.e(TAG, "222"+e.toString(), e);
							callback(observer, tradeType, "SCU-0003");
						}
					} catch (Exception e) {
						Log.e(TAG, "333"+e.toString(), e);
						// Any other failure is reported at once, with no retry.
						callback(observer, tradeType, "SCU-0003");
					}
                } else {
                    Log.i(TAG, "pay --> ServiceConnection is no Connection");
                    callback(observer, tradeType, "SCU-0002");
                }
            }
        },packageName);
    }

}
