/*
 * Shows one received file as a list row: an icon, name, size and an action label chosen from the
 * file's type and path suffix, plus an expandable child row with a delete button. The adapter
 * calls getGroupView, which also stores the Context that later dialogs and intents use, so open
 * and confirmDelete only work after the row has been drawn. Tapping the label runs open, which
 * launches a viewer, starts an apk install, or falls back to the delete prompt. The dialog field
 * holds whichever dialog is currently showing, so the listeners can dismiss it.
 */
package com.lenovo.magicplus.filelist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.magicplus.R;
import com.lenovo.magicplus.ui.CustomDialog2;
import com.lenovo.magicplus.util.AppUtil2;

import java.io.File;

public class FileRowItem implements ListEntry {

	/**
	 * Set on every getGroupView call; it is null until the row has been drawn.
	 */
	Context context;
	/**
	 * Must be set with setListView before a delete is confirmed, because ConfirmDeleteListener
	 * reads its adapter.
	 */
	ExpandableListView listView;
	/**
	 * Holds the latest dialog this row showed; the dismiss listeners close this one.
	 */
	Dialog dialog = null;

	/**
	 * Holds one provider record. Fields default to -1 or an empty string, so the string getters
	 * return null only if a setter was given null.
	 */
	public static class FileInfo {
		private int id = -1;
		private String name = "";
		private String path = "";
		private String type = "";
		private String size = "";

		public int getId() {
			return this.id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return this.type;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getSize() {
			return this.size;
		}

		@Override
		public String toString() {
			String str = "id " + id + " name " + name + " path " + path
					+ " type " + type + " size " + size;
			return str;
		}
	}

	FileInfo item;

	/**
	 * Photo, music and video each get their own icon. For type "other", the path suffix chooses
	 * the apk icon or the document icon, and any other type or suffix keeps the generic icon. The
	 * match is on the suffix only, so a path ending in "mytxt" also gets the document icon.
	 */
	private int getIconResource() {

		int res = R.drawable.magicplus_list_icon_other;
		String type = item.getType();
		if (type.equalsIgnoreCase("photo")) {
			res = R.drawable.magicplus_list_icon_photo;
		} else if (type.equalsIgnoreCase("music")) {
			res = R.drawable.magicplus_list_icon_music;
		} else if (type.equalsIgnoreCase("video")) {
			res = R.drawable.magicplus_list_icon_vedio;
		} else if (type.equalsIgnoreCase("other")) {
			String name = item.getPath().toLowerCase();
			if (name.endsWith("apk")) {
				res = R.drawable.magicplus_list_icon_apk;
			} else if (name.endsWith("txt") || name.endsWith("doc")
					|| name.endsWith("ppt") || name.endsWith("xls")
					|| name.endsWith("pdf") || name.endsWith("docx")
					|| name.endsWith("pptx") || name.endsWith("xlsx")) {
				res = R.drawable.magicplus_list_icon_file;
			}
		}

		return res;
	}

	/**
	 * Media types read Open. All other types go by suffix: apk reads Install, the document
	 * suffixes read Open, and anything else reads Delete. Unlike getIconResource, this branch
	 * covers every non-media type, not only "other".
	 */
	private int getOperationLabelResource() {
		int res = R.string.file_open;

		String type = item.getType();
		if (type.equalsIgnoreCase("photo") || type.equalsIgnoreCase("music")
				|| type.equalsIgnoreCase("video")) {
			res = R.string.file_open;
		} else {
			String name = item.getPath().toLowerCase();
			if (name.endsWith("apk")) {
				res = R.string.file_install;
			} else if (name.endsWith("txt") || name.endsWith("doc")
					|| name.endsWith("ppt") || name.endsWith("xls")
					|| name.endsWith("pdf") || name.endsWith("docx")
					|| name.endsWith("pptx") || name.endsWith("xlsx")) {
				res = R.string.file_open;
			} else {
				res = R.string.file_delete;
			}
		}

		return res;
	}

	/**
	 * Follows the same cases as getOperationLabelResource: each case labelled Open builds an
	 * intent, apk starts an install, and files labelled Delete leave intent null.
	 */
	final void open() {
		Intent intent = null;
		String type = item.getType();
		if (type.equalsIgnoreCase("photo")) {
			intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(item.getPath())), "image/*");
		} else if (type.equalsIgnoreCase("music")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			intent.setDataAndType(Uri.fromFile(new File(item.getPath())), "audio/*");
		} else if (type.equalsIgnoreCase("video")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("oneshot", 0);
			intent.putExtra("configchange", 0);
			intent.setDataAndType(Uri.fromFile(new File(item.getPath())), "video/*");
		} else {
			String name = item.getPath().toLowerCase();
			if (name.endsWith("apk")) {
				// the install is started directly, so return before the delete prompt below
				AppUtil2.openLocalFile(context, item.getPath());
				return;
			} else if (name.endsWith("doc") || name.endsWith("docx")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(item.getPath())),
						"application/msword");
			} else if (name.endsWith("xls") || name.endsWith("xlsx")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(item.getPath())),
						"application/vnd.ms-excel");
			} else if (name.endsWith("ppt") || name.endsWith("pptx")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(item.getPath())),
						"application/vnd.ms-powerpoint");
			} else if (name.endsWith("pdf")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(item.getPath())),
						"application/pdf");
			} else if (name.endsWith("txt")) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(item.getPath())),
						"text/plain");
			}
		}
		if (intent != null) {
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				String content = context.getResources().getString(
						R.string.file_open_fail);
				dialog = new CustomDialog2.Builder(context)
						.setMessage(content)
						.setPositiveButton(R.string.alert_dialog_ok,
								new DismissOkListener(this))
						.create();
				dialog.show();
			}
		} else {
			// Reached only for files labelled Delete, so tapping that label asks for confirmation.
			confirmDelete();
		}
	}

	/**
	 * The message is the localized prompt with the file name appended directly, for example prompt
	 * + "a.zip".
	 */
	final void confirmDelete() {
		String content = context.getResources().getString(
				R.string.file_delete_content);
		content += item.getName();
		dialog = new CustomDialog2.Builder(context)
				.setMessage(content)
				.setPositiveButton(R.string.alert_dialog_ok,
						new ConfirmDeleteListener(this))
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DismissCancelListener(this)).create();
		// The title area is looked up after create() and hidden; this expects the dialog's layout
		// to contain rel_title.
		dialog.findViewById(R.id.rel_title).setVisibility(View.GONE);
		dialog.show();
	}

	public int getLayoutId() {
		return R.layout.magicplus_list_content_item;
	}

	@Override
	public View getGroupView(LayoutInflater inflater, Context context,
			View convertView) {
		this.context = context;
		// convertView is not reused; a fresh row is inflated on every call.
		LinearLayout view = (LinearLayout) inflater.inflate(getLayoutId(),
				null);

		ImageView icon = (ImageView) view.findViewById(R.id.row_icon);
		icon.setBackgroundResource(getIconResource());

		TextView title = (TextView) view.findViewById(R.id.row_title);
		title.setText(item.getName());

		TextView description = (TextView) view.findViewById(R.id.row_summary);
		description.setText(item.getSize());

		TextView operation = (TextView) view.findViewById(R.id.row_operation);
		operation.setText(getOperationLabelResource());
		// A new open listener is attached each time the row is drawn.
		operation.setOnClickListener(new OpenClickListener(this));

		return view;
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
	}

	public void setItem(FileInfo item) {
		this.item = item;
	}

	/**
	 * Files labelled Delete get no child row, because their main action already deletes. Every
	 * other file gets exactly one delete row.
	 */
	@Override
	public int getChildCount() {
		if (getOperationLabelResource() == R.string.file_delete) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getChildView(LayoutInflater inflater, Context context,
			View convertView) {

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.magicplus_list_children_content_item, null);

		// Attached again on each call, since the child layout is always inflated fresh.
		View operation = view.findViewById(R.id.row_delete);
		operation.setOnClickListener(new DeleteClickListener(this));

		return view;
	}
}
