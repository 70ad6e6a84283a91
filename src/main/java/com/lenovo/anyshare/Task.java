/*
 * Declares a unit of work with a single run method that takes no arguments.
 */
package com.lenovo.anyshare;

public interface Task {
	
	public void run();
}
