/*
 * Callback receiving an image object after its selected state changes.
 */
package com.lenovo.leos.appstore.gallery.data;

public interface OnSelectedChangedListener {

    public void onSelectedChanged(ImageObject object);
}
