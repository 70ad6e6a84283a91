/*
 * Callback that wires the main fragment's buttons to its stored listeners: icon and name both go
 * to the account listener, and send, receive and clone each get their own.
 */
package com.lenovo.anyshare;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FragmentBindViewsTask extends AsyncCallback {
    final MainFragment owner;

    FragmentBindViewsTask(MainFragment owner) {
        this.owner = owner;
    }

    /**
     * Needs the fragment's view to exist and every id to resolve, since a null from findViewById
     * throws here. The icon, name, send and receive views must be of the cast types, while
     * btn_clone may be any View.
     */
    @Override
    public void callback(Exception e) {
        ((ImageView) owner.getView().findViewById(ResourceHelper.getId(owner.getActivity(), "id", "icon"))).setOnClickListener(owner.accountClickListener);
        ((TextView) owner.getView().findViewById(ResourceHelper.getId(owner.getActivity(), "id", "name"))).setOnClickListener(owner.accountClickListener);
        ((Button) owner.getView().findViewById(ResourceHelper.getId(owner.getActivity(), "id", "btn_send"))).setOnClickListener(owner.sendClickListener);
        ((Button) owner.getView().findViewById(ResourceHelper.getId(owner.getActivity(), "id", "btn_receive"))).setOnClickListener(owner.receiveClickListener);
        owner.getView().findViewById(ResourceHelper.getId(owner.getActivity(), "id", "btn_clone")).setOnClickListener(owner.cloneClickListener);
    }
}
