/*
 * Copies the sign-in package from this app's raw resources to storage and starts installing it.
 * The listener type given to the overloaded installPassPort picks the way: an account-manager
 * request, the system installer, or a background UpgradeLSF upgrade whose boolean result is
 * reported back.
 */
package com.lenovo.lsf.upgrade;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lsf.upgrade.ipc.UpgradeLSF;
import com.lenovo.lsf.util.Allocator;

import java.io.File;

public class LsfInstaller {
	// The card's root, where the sign-in app takes the package in the silent (IPC) install; the
	// installs handed to the system installer copy it into this app's own files instead.
	private static final String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath()+"/";

	private static final String NAME = "lsf.apk";//安装包名称
	private static final String authTokenType = "com.lenovo.lsf.account";
	private static final String accountType = "com.lenovo.lsf.account";
	private Context mContext;
	private Activity mActivity;

	Activity activity = null;

	/**
	 * LsfInstaller
	 * <p>Title: LsfInstaller</p>
	 * <p>Description: 安装引导</p>
	 * @param context
	 */
	public LsfInstaller(Context context) {
		super();
		mContext = context;
		// The cast needs the context to be an Activity; any other context throws
		// ClassCastException here.
		mActivity = (Activity)mContext;
	}

	public void installPassPort(final InstallLimite.onIPCInstallFinishLisener lisener){
		
		Allocator.copyRawToStorage(mContext, PATH, NAME);
		
		Bundle addAccountOptions = new Bundle();
		addAccountOptions.putString("checkEnvironment", "valid");
		
		AccountManager am = AccountManager.get(mActivity);
		
		// The same bundle is passed twice, so checkEnvironment=valid goes out both as add-account
		// and token options; with a null handler the callback runs on the main thread.
		am.getAuthTokenByFeatures(authTokenType, accountType, null,  mActivity, 
				addAccountOptions, addAccountOptions, new AccountManagerCallback<Bundle>() {
			
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				
				Log.i("LenovoID_upgrade","###AccountManagerFuture callback");
				// The future is never read, so the listener fires whether the request succeeded,
				// failed or was cancelled.
				lisener.onIPCFinish();
				
			}
			
		}, null);
		
	}
	public void installPassPort(final InstallLimite.onInstallFinishLisener lisener){

		if (Allocator.getAvailableExternalMemorySize() > 15L) {
			try {
				Log.i("LenovoID_upgrade","begin install");
				String dir = mContext.getFilesDir().getAbsolutePath() + "/";
				Allocator.copyRawToStorage(mContext, dir, NAME);
				// Makes the copy readable by all users so the separate installer process can open
				// it from this app's private folder.
				new File(dir + NAME).setReadable(true, false);
				UpgradeBox.intall(new File(dir
						+ NAME), mContext);
			} catch (Exception e) {
				Log.i("LenovoID_upgrade","install or file Exception:"
						+ e.getMessage());
			}
		} else {
			Log.i("LenovoID_upgrade","ememory low");
		}

		// Called in every case, even on low space or a caught exception, and right after the
		// installer screen is requested rather than when the install ends.
		lisener.onFinish();
	}
	/**
	 * installPassPort
	 * <p>Title: installPassPort</p>
	 * <p>Description: 进行安装</p>
	 */
	public void installPassPort(final InstallLimite.onBackInstallFinishLisener lisener) {
		long ememorysize = Allocator.getAvailableExternalMemorySize();
		
		if (ememorysize > 15L) {
			Log.i("LenovoID_upgrade","###begin installPassPort");
			Log.i("LenovoID_upgrade","###begin copy file");
			String dir = mContext.getFilesDir().getAbsolutePath() + "/";
			Allocator.copyRawToStorage(mContext, dir, NAME);
			new File(dir + NAME).setReadable(true, false);
			Log.i("LenovoID_upgrade","###end copy file");
			Log.i("LenovoID_upgrade","###begin beginUpgrade");
			// Unlike the foreground way, nothing is caught here, so an exception from the copy or
			// from this call skips the listener.
			boolean result = UpgradeLSF.getInstance().beginUpgrade(mContext, dir + NAME,NAME);
			lisener.onBackFinish(result);
		} else {
			Log.i("LenovoID_upgrade","ememory low");
			lisener.onBackFinish(false);
		}
	
	}
	
}
