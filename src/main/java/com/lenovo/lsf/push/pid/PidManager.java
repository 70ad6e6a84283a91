/*
 * Returns the stored pid or password, and when the store has none, registers a new pid with the
 * server and saves it. registerPid is the one path that calls GetPidRequest. It is serialized
 * within the process by synchronized and across processes by an InterProcessLock named
 * "RegisteringPID". After locking it re-reads the store, so a pid that another caller registered
 * in the meantime is reused rather than requested again.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;

import org.apache.http.client.HttpClient;

import com.lenovo.lsf.device2.InterProcessLock;
import com.lenovo.lsf.http.HttpClientPool;
import com.lenovo.lsf.http.HttpRequestException;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

public class PidManager {
	
	/**
	 * Returns null when registration fails or another process holds the registration lock. The
	 * store is re-read because registerPid saves into it rather than returning the password.
	 */
	public static String getPidPassword(Context context) {
	    SharedPidDataStore dataStore = SharedPidDataStore.getInstance(context);
	    String password = dataStore.getPassword();
	
	    if (password == null) {
	        requestPid(context);
	        password = dataStore.getPassword();
	    }
	    
	    return password;
	}
	
	public static String getOrRegisterPid(Context context, HttpClient client) {
		SharedPidDataStore dataStore = SharedPidDataStore.getInstance(context);
		String pid = dataStore.getPid();
		PushLogger.logWithLevel(context, LogLevel.DEBUG, "PidManager.getPid", "store pid=" + pid);
		if (pid == null) {
			pid = registerPid(context, client, true);
		}
		PushLogger.logWithLevel(context, LogLevel.DEBUG, "PidManager.getPid", "return pid=" + pid);
		return pid;
	}
	
	/**
	 * Returns null at once, without waiting, when the inter-process lock is already held.
	 * needLoginHost is passed through unchanged to execute.
	 */
	public static synchronized String registerPid(Context context, HttpClient client, boolean needLoginHost) {
		String pid = null;
        InterProcessLock lock = new InterProcessLock();
        boolean locked = lock.tryLock("RegisteringPID");
        if (!locked) {
            return pid;
        }
		try {
			SharedPidDataStore psm = SharedPidDataStore.getInstance(context);
			pid = psm.getPid();
			if (pid != null) {
				return pid;
			}
			GetPidRequest getPidRequest = new GetPidRequest(client, context);
			// The pair is saved only when both values are present. A pid that arrives without a
			// password is still returned, but the next lookup will register again.
			if (getPidRequest.execute(needLoginHost)) {
				pid = getPidRequest.getPid();
				String password = getPidRequest.getPassword();
				PushLogger.logWithLevel(context, LogLevel.DEBUG, "PidManager.registerPid", "pid=" + pid);
				if (pid != null && password != null) {
					psm.save(pid, password);
				}
			}
		} catch (HttpRequestException e) {
			PushLogger.logWithLevel(context, LogLevel.DEBUG, "PidManager.registerPid", "Error :" + e.getMessage());
		} finally {
            lock.unlock();
        }
		
		return pid;
	}
	
    /**
     * Borrows a pooled client under the key "RequestPID" and releases it under the same key once
     * registration returns.
     */
    private static String requestPid(Context context) {
        SharedPidDataStore dataStore = SharedPidDataStore.getInstance(context);
        String pid = dataStore.getPid();

        if (pid == null) {
            HttpClient client = HttpClientPool.getClient("RequestPID");
            pid = registerPid(context, client, true);
            HttpClientPool.releaseClient("RequestPID");
        }

        return pid;
    }
}
