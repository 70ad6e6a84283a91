/*
 * Dialog callback for the main fragment whose confirm and cancel both do nothing beyond the base
 * class.
 */
package com.lenovo.anyshare;

class FragmentEmptyCallback extends BaseDialogFragment {
    final MainFragment owner;

    FragmentEmptyCallback(MainFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }
}
