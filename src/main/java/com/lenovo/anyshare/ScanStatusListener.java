/*
 * Receives scan status updates: a boolean toggle and a text, such as a user or device id.
 */
package com.lenovo.anyshare;

public interface ScanStatusListener {

	void onToggle(boolean special);

	void onText(String text);

}
