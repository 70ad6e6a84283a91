/*
 * Sorts app entries for the owning dispatcher by package and display name; each argument must be
 * an AppContent, or the cast fails. A package counts as marked when its name contains either of
 * two fixed substrings.
 */
package com.lenovo.anyshare;

import java.util.Comparator;

// Orders Lenovo apps before all others, and this app's own package first among them.
class ItemComparator implements Comparator {
    final EventDispatcher owner;

    ItemComparator(EventDispatcher owner) {
        this.owner = owner;
    }

    /**
     * Two unmarked apps, or two marked apps where neither is in the own package, compare by name.
     * A marked lhs against an unmarked rhs gives -1; the reverse gives 1, as does any marked pair
     * where only rhs is in the own package.
     */
    public int compareItems(MediaItem lhs, MediaItem rhs) {
        int result = 1;
        AppContent lhsApp = (AppContent) lhs;
        AppContent rhsApp = (AppContent) rhs;
        boolean lhsIsLenovo = lhsApp.getPackageName().contains(".lenovo.")
                || lhsApp.getPackageName().contains(".leos.");
        boolean rhsIsLenovo = rhsApp.getPackageName().contains(".lenovo.")
                || rhsApp.getPackageName().contains(".leos.");
        if (!lhsIsLenovo && !rhsIsLenovo) {
            result = lhsApp.getName().compareTo(rhsApp.getName());
        } else if (lhsIsLenovo && rhsIsLenovo) {
            // Own-package membership is a substring test against the package name of the
            // dispatcher's context, so a lhs in it gets -1 even when rhs is in it too.
            boolean lhsIsOwn = lhsApp.getPackageName().contains(this.owner.context.getPackageName());
            boolean rhsIsOwn = rhsApp.getPackageName().contains(this.owner.context.getPackageName());
            if (lhsIsOwn)
                result = -1;
            else if (!rhsIsOwn)
                result = lhsApp.getName().compareTo(rhsApp.getName());
        } else if (lhsIsLenovo) {
            result = -1;
        }
        return result;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.compareItems((MediaItem) lhs, (MediaItem) rhs);
    }
}
