/*
 * Listener for start, stop and clear events, with a per-ContactField change notice and a
 * ContentSource filter.
 */
package com.lenovo.anyshare;

public interface ShareEventListener {

    void onStart();

    void onItemChanged(ContactField contactField);

    boolean onFilter(ContentSource contentSource);

    void onStop();
    
    void onClear();
}
