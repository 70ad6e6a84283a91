/*
 * Contract for an item source: it reports whether more items remain, accepts a list together with
 * an int, and returns a ContactField.
 */
package com.lenovo.anyshare;

import java.util.List;

public interface ContentSource {
    boolean hasMore();

    void setItems(List list, int i);

    ContactField getPager();
}
