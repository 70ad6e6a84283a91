/*
 * The four connection states the scan fragment can hold.
 */
package com.lenovo.anyshare;

public enum ConnectState {

	IDLE,

	CONNECTING,

	ERROR,

	CONNECTED

}
