package com.lenovo.lsf.upgrade;

/** Callbacks of LsfInstaller's installs of the sign-in app. */
public class InstallLimite {
	public interface onIPCInstallFinishLisener {
		void onIPCFinish();
	}

	public interface onInstallFinishLisener {
		void onFinish();
	}

	public interface onBackInstallFinishLisener {
		void onBackFinish(boolean success);
	}
}
