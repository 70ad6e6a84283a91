/*
 * Backs an ExpandableListView with one flat list in which every entry is a group. Section headers
 * and file rows are appended in display order, and each entry draws its own group view and child
 * view. A file row has at most one child, its delete row, and sections have none. Callers fill the
 * list with addSection and add and then call notifyDataSetChanged, because clear and remove change
 * the list without notifying.
 */
package com.lenovo.magicplus.filelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

public class FileListAdapter extends BaseExpandableListAdapter {
	protected ArrayList<ListEntry> items;
	private Context context;
	private LayoutInflater inflater;

	public FileListAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<ListEntry>();
	}

	public void clear() {
		items.clear();
	}

	public void remove(ListEntry item) {
		items.remove(item);
	}

	public void addSection(String title) {
		SectionItem item = new SectionItem();
		item.setTitle(title);
		items.add(item);
	}

	public void add(ListEntry item) {
		items.add(item);
	}

	/**
	 * No child data object is exposed; the entry itself builds the child view.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ListEntry entry = items.get(groupPosition);
		return entry.getChildView(inflater, context, convertView);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ListEntry entry = items.get(groupPosition);
		return entry.getChildCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ListEntry entry = items.get(groupPosition);
		return entry.getGroupView(inflater, context, convertView);
	}

	/**
	 * Ids are positions, which shift when an entry is removed, so they are not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
