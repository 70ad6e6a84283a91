/*
 * The contract every adapter entry meets: it builds its own group view, reports its number of
 * child rows, and builds a child view.
 */
package com.lenovo.magicplus.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public interface ListEntry {

	View getGroupView(LayoutInflater inflater, Context context,
			View convertView);

	int getChildCount();
	
	View getChildView(LayoutInflater inflater, Context context,
			View convertView);

}
