/*
 * Contract for a page in the media section: a title, an image for a dimension, a view, context and
 * tag.
 */
package com.lenovo.cleanmanager.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Browser接口
 *
 */
public interface Browser {

	String getTitle();

	Drawable getImage(int dimension);

	View getView(int dimension, ViewGroup parent);

	Context getContext();

	String getTag();
}
