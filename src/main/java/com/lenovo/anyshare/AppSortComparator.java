/*
 * Orders app folders by where their category sits in the apps view's category order.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.apps.AppsView;

import java.util.Comparator;

public class AppSortComparator implements Comparator {
	final AppsView view;

	public AppSortComparator(AppsView appsView) {
		this.view = appsView;
	}

	public int compareApps(ContentContainer item1, ContentContainer item2) {
		// Subtracting the indices gives negative, zero or positive as the first category comes
		// earlier, the same or later; for example, indices 1 and 3 give -2, so the first folder
		// sorts first.
		return AppsView.categoryIndexOf(this.view,
				((AppFolder) item1).getCategory())
				- AppsView.categoryIndexOf(this.view,
						((AppFolder) item2).getCategory());
	}

	@Override
	public int compare(Object o2, Object o1) {
		return compareApps((ContentContainer) o2, (ContentContainer) o1);
	}
}
