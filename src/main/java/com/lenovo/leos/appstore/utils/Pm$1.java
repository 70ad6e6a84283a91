/*
 * Accept loop run on its own thread. It takes a port from pm.newServerSocket and reports it with
 * sendPort. While pm.blRun holds, it turns each connection into a message via pm.getMessgae,
 * queues it on pm.installMessage and signals pm.listCondition under pm.lock. On any exit it closes
 * pm.serverScoket.
 */
package com.lenovo.leos.appstore.utils;

import java.io.IOException;
import java.net.Socket;

// 在本地 socket 上接收安装消息并放入队列
 class Pm$1 extends Thread {
	final Pm pm;

	Pm$1(Pm pm) {
		super();
		this.pm = pm;
	}	

	@Override
	public void run() {
		try {
			int port = pm.newServerSocket();
			pm.sendPort(port);
			if (-1 == port) {
				pm.blRun=false;
			} else {
				// blRun is rechecked only after accept returns, so clearing it does not end a wait
				// already in progress.
				while (pm.blRun) {
					LogHelper.d("SilentInstall", "ServerSocket wait...");
					Socket socket = pm.serverScoket.accept();
					LogHelper.d("SilentInstall", "getMessage from client:" + socket);
					pm.installMessage.add(pm.getMessgae(socket));
					pm.lock.lock();
					try {
						pm.listCondition.signal();
					} catch (Exception signalException) {
						LogHelper.printStackTrace("SilentInstall");
					} finally {
						// Unlocking in finally keeps pm.lock from staying held if signal throws.
						pm.lock.unlock();
					}
				}
			}
		} catch (IOException ioException) {
			LogHelper.e("SilentInstall", "", ioException);
			// Reports -1 even when a valid port was already sent before the failure.
			pm.sendPort(-1);
			pm.blRun=false;
		} finally {
			if (pm.serverScoket != null) {
				try {
					pm.serverScoket.close();
				} catch (IOException closeException) {
					LogHelper.e("SilentInstall", "", closeException);
				}
			}

		}

	}
}
