/*
 * Orders app items by the view's sort key, lowest first; when both keys are Integer.MAX_VALUE, the
 * names are compared with Chinese-locale collation.
 */
package com.lenovo.anyshare;

import com.lenovo.anyshare.content.apps.AppsView;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public class ItemSortComparator implements Comparator {
	final AppsView view;

	public ItemSortComparator(AppsView appsView) {
		this.view = appsView;
	}

	public int compareItems(MediaItem item1, MediaItem item2) {
		int val1 = AppsView.sortKeyOf(view, item1);
		int val2 = AppsView.sortKeyOf(view, item2);

		if ((val1 == Integer.MAX_VALUE) && (val2 == Integer.MAX_VALUE)) {
			return ((RuleBasedCollator) Collator.getInstance(Locale.CHINA)).compare(item1.getName(),
					item2.getName());
		}

		// The key difference decides the order: keys 2 and 5 give -3, so the first item sorts
		// earlier.
		return val1 - val2;
	}

	@Override
	public int compare(Object o2, Object o1) {
		return compareItems((MediaItem) o2, (MediaItem) o1);
	}
}
