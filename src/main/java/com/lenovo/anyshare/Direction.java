/*
 * Declares two constants, FORWARD and REVERSE, naming a direction choice.
 */
package com.lenovo.anyshare;

public enum Direction {
	FORWARD, REVERSE;
}
