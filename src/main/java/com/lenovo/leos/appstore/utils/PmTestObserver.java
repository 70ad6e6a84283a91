/*
 * Holds the return code of a test. onResult and packageInstalled both only store the code and
 * ignore any package name. The finished flag is raised by setFinished, or directly by subclasses
 * through the protected field, and reset clears only that flag.
 */
package com.lenovo.leos.appstore.utils;

@SuppressWarnings("unused")
class PmTestObserver implements SilentInstallConstant {

	protected boolean finished;
	private int returnCode;

	public PmTestObserver() {
		finished = false;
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

	public void onResult(int returnCode) {
		this.returnCode = returnCode;
	}

	/** The root helper's answer to the install test; like onResult it stores only the code. */
	public void packageInstalled(String packageName, int returnCode) {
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

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

}
