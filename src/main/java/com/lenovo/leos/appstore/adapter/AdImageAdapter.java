package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lenovo.leos.appstore.image.ImageUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * drawable广告图片的Adapter类
 */
public class AdImageAdapter extends BaseAdapter {

    private Context context;

    private String[] urlArray;

    private Map<Integer, ImageView> viewMap;

    private Gallery.LayoutParams layoutParams;

    public AdImageAdapter(Context context, String[] drawableArray) {
        this.context = context;
        this.layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
        this.urlArray = new String[drawableArray.length];
        // Copy the array so later changes to the caller's array do not change what the gallery
        // shows.
        System.arraycopy(drawableArray, 0, this.urlArray, 0, drawableArray.length);
        this.viewMap = new HashMap<Integer, ImageView>();
    }

    // 循环显示，返回极大值
    public int getCount() {
        // A near-endless count lets the gallery scroll round and round; every position is mapped
        // back to an image by modulo, so an empty array gives a count of zero.
        return urlArray.length == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getDrawableCount() {
        return urlArray.length;
    }

    public Object getItem(int position) {
        return urlArray[position % urlArray.length];
    }

    public long getItemId(int position) {
        return position % urlArray.length;
    }

    //给定位置上的图片视图
    public View getView(int position, View convertView, ViewGroup parent) {
        // With 3 images, position 7 maps to image 1.
        int realPosition = position % urlArray.length;
        ImageView imageView = null;
        // One ImageView is cached per image and convertView is ignored; a cached view that still
        // has a parent is not reused, so another position showing the same image gets a new view.
        if (viewMap.containsKey(realPosition)) {
            imageView = viewMap.get(realPosition);
            if (null != imageView && null == imageView.getParent()) {
                return imageView;
            }
        }
        imageView = new ImageView(context);
        ImageUtil.setAdDrawable(imageView, urlArray[realPosition]);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        viewMap.put(realPosition, imageView);

        return imageView;
    }

    /**
     * Gets whether this adapter is empty. An adapter is empty if it has no items.
     *
     * @return true if the adapter is empty (has no items), false otherwise.
     */
    @Override
    public boolean isEmpty() {
        return (this.urlArray == null || this.urlArray.length == 0);
    }
}
