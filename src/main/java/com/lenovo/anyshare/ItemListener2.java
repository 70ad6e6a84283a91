/*
 * Callback for a row's delete button, receiving the item shown in that row.
 */
package com.lenovo.anyshare;

public interface ItemListener2 {
    void onItemDelete(ContentItem item);
}
