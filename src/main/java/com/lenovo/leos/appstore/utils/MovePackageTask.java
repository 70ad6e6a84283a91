package com.lenovo.leos.appstore.utils;

import android.content.pm.IPackageMoveObserver;

class MovePackageTask implements Runnable {

	MovePackageTask(final SilentInstallAssistant suservice,final String packageName, final IPackageMoveObserver observer, int flags) {
		this.assistant =suservice;
		this.packageName = packageName;
		this.observer = observer;
		this.flags = flags;
	}

	final SilentInstallAssistant assistant;
	final String packageName;
	final IPackageMoveObserver observer;
	final int flags;

	@Override
	public void run() {
		assistant.pm.movePackage(packageName, observer, flags);
	}
}
