/*
 * Waits on the acceptor's monitor for up to timeoutMs, then closes its pipe.
 */
package com.lenovo.anyshare;

class PipeWaitTask implements Runnable {
    final MessageAcceptor pipe;
	final long timeoutMs;

	PipeWaitTask(MessageAcceptor pipe, long timeoutMs) {
		this.pipe = pipe;
		this.timeoutMs = timeoutMs;
	}

	@Override
	public void run() {
	    synchronized (this.pipe) {
		    try {
				this.pipe.wait(timeoutMs);
			} catch (InterruptedException e) {
				Logger.error("MessageMonitor.Acceptor", "wait times for close pipe failed:", e);
			}finally{
			    // Runs after timeout, notify or interrupt, still under the monitor; zero timeoutMs
			    // waits until notified.
			    this.pipe.closePipe(null);
			}
        }
	}
}
