/*
 * Holds the outcome of one package install. packageInstalled stores the package name and return
 * code, but the finished flag is set only through setFinished and cleared by reset, which leaves
 * the name and code as they were. getResultCode and getReturnCode read the same field.
 */
package com.lenovo.leos.appstore.utils;

@SuppressWarnings("unused")
public class PackageInstallObserver implements SilentInstallConstant {

	private boolean finished;
	private String packageName;
	private int returnCode;

	public PackageInstallObserver() {
		finished = false;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getResultCode() {
		return returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public boolean isFinished() {
		return finished;
	}

	public void packageInstalled(String pkg, int returnCode) {
		packageName = pkg;
		this.returnCode = returnCode;
	}

	public void reset() {
		finished = false;
	}

	public void setFinished() {
		finished = true;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
}
