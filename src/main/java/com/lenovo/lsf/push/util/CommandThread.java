/*
 * Runs a command line as a process. Two ReadThreads copy its stderr and stdout lines into a shared
 * StringBuffer, and this thread waits for the process to exit. A failure is logged and the thread
 * ends.
 */
package com.lenovo.lsf.push.util;

import android.content.Context;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

public class CommandThread extends Thread {

	public CommandThread(String s, StringBuffer stringbuffer, Context context) {
		args = null;
		output = null;
		// No shell is used: "ls  -l /x" becomes ["ls","-l","/x"], and quotes or pipes pass through
		// as plain arguments.
		args = s.trim().split("\\s+");
		output = stringbuffer;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			Process process;
			ReadThread errorReader;
			ReadThread inputReader;
			process = Runtime.getRuntime().exec(args);
			errorReader = new ReadThread(this, process.getErrorStream(), output);
			inputReader = new ReadThread(this, process.getInputStream(), output);
			errorReader.start();
			inputReader.start();
			// waitFor does not join the reader threads, so the output may still grow after run
			// returns.
			process.waitFor();
		} catch (Exception exception) {
			PushLogger.log(context, LogLevel.ERROR, "CommandThread.run",
					exception.toString());
			exception.printStackTrace();
			return;
		}
	}

	private String args[];
	private StringBuffer output;
	Context context;
}
