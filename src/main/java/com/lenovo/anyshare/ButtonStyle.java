/*
 * Declares two constants, ONEBUTTON and TWOBUTTON, naming a button style choice.
 */
package com.lenovo.anyshare;

public enum ButtonStyle {
	ONEBUTTON, TWOBUTTON;
}
