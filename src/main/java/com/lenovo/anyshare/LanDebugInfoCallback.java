/*
 * Sets the lan_debug_info text on the scan fragment to a dot marker, chosen by the flag that
 * LanDiscoveryListener passed in. The exception argument is not read.
 */
package com.lenovo.anyshare;

import android.widget.TextView;

class LanDebugInfoCallback
        extends ErrorCallback {

    final LanDiscoveryListener outer;

    /**
     * true shows "." and false shows "...".
     */
    final boolean show;

    LanDebugInfoCallback(
            LanDiscoveryListener lanListener,
            boolean showTip) {
        outer = lanListener;
        this.show = showTip;
    }

    /**
     * The fragment's view must exist when this runs, because getView() is dereferenced directly.
     */
    @Override
    public void callback(Exception e) {
        ((TextView) outer.fragment.getView()
                .findViewById(
                        ResourceHelper
                                .getIdentifier(outer.fragment
                                        .getActivity(),
                                        "id",
                                        "lan_debug_info"))).setText(this.show ? "." : "...");
    }
}
