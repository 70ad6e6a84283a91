package com.lenovo.lsf.push.util;

import android.util.Log;

public class Engine extends Thread {
	// 3 = stateless, 1 = ready, 0 = starting
	public int state;
	public String label;

	public Engine(String name) {
		super(name);
		// A new engine starts stateless (3).
		state = 3;
		label = "";
		label = new String(name);
	}

	/**
	 * Waits up to 50 ms for the engine's state to change, unless the engine
	 * is stateless or ready.
	 */
	public static void waitForStateChange(Engine engine) {
		int orig = engine.state;
		if (orig != 3 && orig != 1) {
			long start = System.currentTimeMillis();
			// Polls in 5 ms naps, so it can return a little after 50 ms whether or not the state
			// has changed.
			while (engine.state == orig
					&& System.currentTimeMillis() - start <= 50L) {
				nap();
			}
		}
	}

	/**
	 * Sleeps for 5 ms.
	 */
	public static void nap() {
		try {
			Engine.sleep(5L);
		} catch (Exception e) {
			Log.e("Engine.nap", e.getMessage());
		}
	}

	/**
	 * Check if the state of current engine is in ready state
	 * 
	 * @return true, ready to work
	 */
	public boolean isReady() {
		return state == 1;
	}

	/**
	 * Starts the thread unless the engine is already starting or ready.
	 */
	public void startEngine() {
		// Thread.start throws IllegalThreadStateException if this thread was started before, for
		// example when it has fallen back to stateless.
		if (state != 0 && state != 1) {
			state = 0;
			start();
		}
	}
}
