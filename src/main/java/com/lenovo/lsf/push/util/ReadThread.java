/*
 * Copies lines from one process stream into a StringBuffer shared with a second reader, adding
 * "\n" after each, until the stream ends. Line text and its newline are two separate appends, so
 * the other reader's text can fall between them. An IO error is logged through the owner's
 * context.
 */
package com.lenovo.lsf.push.util;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class ReadThread extends Thread {

	ReadThread(CommandThread commandthread, InputStream inputstream,
			StringBuffer stringbuffer) {
		super();
		stream = null;
		output = null;
		this.owner = commandthread;
		stream = inputstream;
		output = stringbuffer;
	}

	@Override
	public void run() {
		BufferedReader bufferedreader = new BufferedReader(
				new InputStreamReader(stream));
		try {
			String line;
			do {
				line = bufferedreader.readLine();
				if (line == null)
					break;
				// Empty lines are dropped, so blank lines in the process output do not appear.
				if (line.length() > 0)
					output.append(line).append("\n");
			} while (true);
			bufferedreader.close();
		} catch (IOException ioexception) {
			PushLogger.log(owner.context, LogLevel.ERROR,
					"ReadThread.run", ioexception.toString());
			ioexception.printStackTrace();
			return;
		}
	}

	private InputStream stream;
	private StringBuffer output;
	/**
	 * The owner is used only for its context when logging.
	 */
	final CommandThread owner;
}
