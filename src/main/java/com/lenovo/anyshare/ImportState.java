/*
 * Import progress of a transfer item; new items start as UNIMPORTED.
 */
package com.lenovo.anyshare;

public enum ImportState {
	UNIMPORTED,

	IMPORTING,

	IMPORTED
}
