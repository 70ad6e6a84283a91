/*
 * Keeps one static binding to the payment service and forwards pay, balance-query and recharge
 * requests over it. Each request calls openServiceConnection with an observer that makes the
 * remote call: if already bound it runs at once, otherwise onServiceConnected runs it when the
 * binder arrives. A dead binder is retried a bounded number of times, and failures become error
 * codes reported on a new thread. Balance and recharge first put the caller's observer in the
 * shared contexts map, which the single ILepayRPCObserverimpl reads when the service answers.
 */
package com.lenovo.lsf.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.payment.IAuthenCallback;
import com.lenovo.lsf.payment.ILepayObserver;
import com.lenovo.lsf.payment.ILepayRPCObserver;
import com.lenovo.lsf.payment.IPayObserver;
import com.lenovo.lsf.payment.IPayService;
import com.lenovo.lsf.payment.util.Log;

import java.util.HashMap;

public class LsfPayService {

	private static final String TAG = "PAY_SDK";
	/**
	 * Attempts per request on DeadObjectException: with 3, a call is tried at most three times
	 * before SCU-0003 is reported.
	 */
	private static final int retry_conn = 3;
	/**
	 * Non-null only while bound; every entry point checks it to choose between binding and calling
	 * directly.
	 */
	static IPayService mPayService = null;
	static ServiceConnection mNewConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mCloseObserver != null) {
				mCloseObserver.onFinished();
			}

			// Clearing the binder makes the next request bind again instead of calling a dead
			// service.
			mPayService = null;
			mCloseObserver = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "start pay ServiceConnection");
			mPayService = IPayService.Stub.asInterface(service);

			if (mPayService != null) {
				// The pending observer is taken and cleared before it runs, so a later reconnect
				// does not repeat the request.
				IConnectionObserver observer = mOpenObserver;
				mOpenObserver = null;
				if (observer != null) {
					observer.onFinished();
				}
			}
		}
	};
	static IConnectionObserver mOpenObserver = null;
	static IConnectionObserver mCloseObserver = null;

	/**
	 * Unbinds only when a binder is held; unbind errors are logged, and the binder is cleared so
	 * the next open binds again.
	 */
	public static synchronized void closeServiceConnection(Context context) {
		Log.i(TAG, "closeServiceConnection");
		if (context != null) {
			if (mPayService != null) {

				try {
					context.getApplicationContext().unbindService(
							mNewConnection);
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
				mPayService = null;
			}
		}
	}

	/**
	 * With no binder the observer is told at once; otherwise the service is unbound and the
	 * observer is then called on the same thread.
	 */
	public static synchronized void closeServiceConnection(Context context,
			IConnectionObserver observer) {
		if (mPayService == null) {
			if (observer != null) {
				observer.onFinished();
			}
			return;
		}

		mCloseObserver = null;
		if (context != null) {
			if (mPayService != null) {

				try {
					context.getApplicationContext().unbindService(
							mNewConnection);
				} catch (Exception e) {
					Log.i(TAG, e.toString());
				}
			}
		}
		mPayService = null;
		if (observer != null) {
			observer.onFinished();
		}
	}

	/**
	 * Created once around the shared contexts map, so observers registered later by queryBalance
	 * or recharge are still found.
	 */
	public static ILepayRPCObserver getILepayRPCObserverimpl() {
		if (iLepayRPCObserverimpl != null) {
			return iLepayRPCObserverimpl;
		}

		iLepayRPCObserverimpl = new ILepayRPCObserverimpl(contexts);
		return iLepayRPCObserverimpl;
	}

	private static ILepayRPCObserverimpl iLepayRPCObserverimpl = null;

	public static boolean isOpenConnection() {
		return mPayService != null;
	}

	public static synchronized void openServiceConnection(Context context) {
		if (context != null && mPayService == null) {
			Intent intent = new Intent();
			intent.setAction("com.lenovo.lsf.payment.PaymentService");

			// This form always binds within the calling app's own package.
			intent.setPackage(context.getApplicationInfo().packageName);
			context.getApplicationContext().bindService(intent,
					mNewConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static synchronized void openServiceConnection(Context context,
			IConnectionObserver observer) {
		// Already bound: the observer runs synchronously on the caller's thread and no bind
		// happens.
		if (mPayService != null) {
			if (observer != null) {
				observer.onFinished();
			}
			return;
		}

		// One pending observer is held at a time; it runs from onServiceConnected once the binder
		// arrives.
		mOpenObserver = observer;
		if (context != null && mPayService == null) {
			Intent intent = new Intent();
			intent.setAction("com.lenovo.lsf.payment.PaymentService");
			PackageInfo pi = null;
			try {
				pi = context.getPackageManager().getPackageInfo(
						"com.lenovo.lsf.payment", 0);
			} catch (Exception e) {
			}
			// The standalone payment package is used when installed; otherwise the service is
			// looked up inside the calling app.
			if (pi == null) {
				intent.setPackage(context.getApplicationInfo().packageName);
			} else {
				intent.setPackage("com.lenovo.lsf.payment");
			}

			Log.i(TAG, "openServiceConnection bindservice");
			context.getApplicationContext().bindService(intent,
					mNewConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public static void pay(final Context context, final String jsonStr,
			final IPayObserver observer, final IAuthenCallback authenCB) {
		pay(context, jsonStr, observer, authenCB, retry_conn);
	}

	static void pay(final Context context, final String jsonStr,
			final IPayObserver observer, final IAuthenCallback authenCB,
			final int retryConn) {
		openServiceConnection(context, new IConnectionObserver() {

			@Override
			public void onFinished() {
				if (mNewConnection != null && mPayService != null) {
					// Trace with retryConn 3: the first dead binder leaves trys at 2 and retries,
					// the second leaves 1 and retries, the third leaves 0 and reports SCU-0003.
					// Each retry first sleeps 200 ms on the current thread and goes back through
					// openServiceConnection, which calls straight in while mPayService is still
					// set.
					int trys=retryConn;
					
					try {
						mPayService.pay(jsonStr, observer, authenCB);
						Log.i(TAG, "pay finish");
					} catch (DeadObjectException es) {
						Log.e(TAG, "111" +es.toString(), es);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						
						trys--;
						if(trys>0){
							Log.e(TAG, "retry times:" +trys);
							
							pay(context, jsonStr,
									observer, authenCB, trys);
						}else{
							Log.e(TAG, "222" +es.toString(), es);
							callback(observer, "SCU-0003");
						}
					
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
						callback(observer, "SCU-0003");
					}
				} else {
					Log.i(TAG, "pay --> ServiceConnection is no Connection");
					// Reached when the binder is already gone by the time this observer runs.
					callback(observer, "SCU-0002");// pay
													// service connection is
													// fail
				}
			}
		});
	}

	public static void queryBalance(final Context context,
			final String token, final ILepayObserver observer,
			final IAuthenCallback authenCB) {
		queryBalance(context, token, observer, authenCB,retry_conn);
	}
	static void queryBalance(final Context context,
			final String token, final ILepayObserver observer,
			final IAuthenCallback authenCB, final int retryConn) {
		// Registered before binding so the RPC observer finds it under key 2 when the answer
		// arrives; a later query replaces it.
		contexts.put("2", observer);
		openServiceConnection(context, new IConnectionObserver() {

			@Override
			public void onFinished() {
				if (mNewConnection != null && mPayService != null) {
					int trys=retryConn;
					try {
						// The code 2 passed here comes back in getResult and selects that map
						// entry.
						mPayService.queryBalance("2", token,
								getILepayRPCObserverimpl(), authenCB);
						Log.i(TAG, "queryBalance finish");
					} catch (DeadObjectException es) {
						Log.e(TAG, "111" +es.toString(), es);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						trys--;
						if(trys>0){
							Log.e(TAG, "retry times:" +trys);
							
							queryBalance(context, token,
									observer, authenCB, trys);
						}else{
							Log.e(TAG, "222" +es.toString(), es);
							callback(observer, "SCU-0003");
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
						callback(observer, "SCU-0003");
					}
				} else {
					Log.i(TAG, "pay --> ServiceConnection is no Connection");
					callback(observer, "SCU-0002");// pay
													// service connection is
													// fail
				}
			}

		});

	}

	public static void recharge(final Context context,
			final String token, final ILepayObserver observer,
			final IAuthenCallback authenCB) {
		recharge(context, token, observer, authenCB, retry_conn);
	}

	static void recharge(final Context context,
			final String token, final ILepayObserver observer,
			final IAuthenCallback authenCB, final int retryConn) {
		// Registered under key 1; the RPC observer answers it with a null result, so only
		// completion is signalled.
		contexts.put("1", observer);
		openServiceConnection(context, new IConnectionObserver() {
			@Override
			public void onFinished() {
				if (mNewConnection != null && mPayService != null) {
					
					int trys=retryConn;
					try {
						mPayService.recharge("1", token,
								getILepayRPCObserverimpl(), authenCB);
						Log.i(TAG, "recharge finish");
					} catch (DeadObjectException es) {
						Log.e(TAG, "111" +es.toString(), es);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						
						trys--;
						if(trys>0){
						   Log.e(TAG, "retry times:" +trys);
						   
						   recharge(context, token, observer, authenCB, trys);
						}else{
							Log.e(TAG, "222" +es.toString(), es);
							callback(observer, "SCU-0003");
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString(), e);
						callback(observer, "SCU-0003");
					}
				} else {
					Log.i(TAG, "pay --> ServiceConnection is no Connection");
					callback(observer, "SCU-0002");// pay
													// service connection is
													// fail
				}
			}

		});
	}

	public interface IConnectionObserver {
		public void onFinished();
	};

	/**
	 * Keyed by request code, one observer per key; entries are never removed here.
	 */
	public static HashMap<String, ILepayObserver> contexts = new HashMap<String, ILepayObserver>();

	/**
	 * Reports the code on a new thread so the caller is not blocked by the remote call; only an
	 * IPayObserver receives it, any other object is ignored, and RemoteException is logged.
	 */
	static void callback(final Object resultInfo, final String code) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					if (resultInfo instanceof IPayObserver) {
						((IPayObserver) resultInfo).payResult(code);
					}
				} catch (RemoteException e) {
					Log.e(TAG, e.toString());
				}

			}
		};
		t.start();

	}

}
