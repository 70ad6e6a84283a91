/*
 * Extends SimpleExpandableListAdapter to tag each group view with its "groupName" value and each
 * child view with its "childName" value, so code that gets the view can read the name from its
 * tag. It keeps its own references to the group and child lists passed to the superclass, so the
 * positions it is given index the same data the superclass binds. Group views also get the
 * message_num background on their category_icon.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;

import com.lenovo.leos.appstore.R;

import java.util.List;
import java.util.Map;

public class CategoryListAdapter extends SimpleExpandableListAdapter {

    private List<? extends Map<String, ?>> mGroupData;

    private List<? extends List<? extends Map<String, ?>>> mChildData;

    public CategoryListAdapter(Context context,
            List<? extends Map<String, ?>> groupData, int groupLayout,
            String[] groupFrom, int[] groupTo,
            List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
            String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData,
                childLayout, childFrom, childTo);
        mGroupData = groupData;
        mChildData = childData;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the child view and binds the mapped fields; only the
        // tag is added here.
        View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        Map<String, ?> subData = mChildData.get(groupPosition).get(childPosition);
        // The tag is replaced on every bind, so a recycled view always carries the name of the
        // child it currently shows.
        v.setTag(subData.get("childName"));

        return v;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);

        Map<String, ?> groupData = mGroupData.get(groupPosition);
        v.setTag(groupData.get("groupName"));

        // The group layout must contain a category_icon view, since its background is set without
        // a null check.
        ImageView imageView = (ImageView)v.findViewById(R.id.category_icon);
        imageView.setBackgroundResource(R.drawable.message_num);
        Log.i("category", "groupLayout height = " + v.getHeight());
        return v;

    }
}
