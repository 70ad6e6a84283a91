/*
 * Menu entry holding an icon resource id, which also serves as the click action key, and a label.
 */
package com.lenovo.anyshare;

public class MenuItem2 {

	public int iconRes;

	public String label;

	public MenuItem2(int iconRes, String label) {
		this.iconRes = iconRes;
		this.label = label;
	}

}
