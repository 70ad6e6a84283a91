/*
 * Package install or uninstall task that carries the package name, action type, target and
 * callback, plus a static helper that builds a key from the package name, version code and action
 * code.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageTask extends PackageBaseTask {
	protected long startTime = 0;
    protected long endTime = 0;

    protected Object target;
	public PackageTask(String packageName, Object target, Object data, String authToken, PackageAction type, InstallCallback callback)
	{
        this.startTime = 0;
        this.endTime = 0;
		this.packageName = packageName;
		this.type = type;
		this.target = target;
		this.callback = callback;
		// The auth token is kept as the task's key.
		super.setKey(authToken);
		super.setData(data);
	}

	/**
	 * For INSTALL, packageName is read as an archive path, and for UNINSTALL as an installed
	 * package name. When info is found, the key uses the package name from that info, not the
	 * input; missing info, or any other action, gives version 0, as in "name|0|code".
	 */
	public static String getPackageKey(Context  context, String packageName, PackageAction action){
		PackageInfo info = null;
		if(action == PackageAction.INSTALL){
			info = context.getPackageManager().getPackageArchiveInfo(packageName, PackageManager.GET_ACTIVITIES);
		}else if(action == PackageAction.UNINSTALL){
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if(info == null){
			return packageName + "|" + 0 + "|" +action.getCode();
		}
		return (info.packageName + "|" + info.versionCode + "|" + action.getCode());
	}

	protected String packageName;
	protected PackageAction type;
	protected InstallCallback callback;
	protected int retries;

	public PackageAction getType()
	{
		return type;
	}
}
