/*
 * Contract for views that report a type tag and a size object and accept LinearLayout parameters.
 */
package com.lenovo.leos.appstore.activities.interfaces;

import android.widget.LinearLayout;

import com.lenovo.leos.appstore.activities.view.BaseViewSize;

public interface ILeView {
	public enum BaseViewType {
		CONTAINER(1, "container"), BUTTON(2, "lebutton");

		/**
		 * Both arguments are dropped, so constants keep no index or name.
		 */
		BaseViewType(int index, String type) {
		}
	}

	public BaseViewType getViewType();

	public BaseViewSize getBaseViewSize();

	public void setLayoutParams(LinearLayout.LayoutParams params);
}
