/*
 * Handles the OK button of the delete confirmation that FileRowItem.confirmDelete builds. It
 * deletes the file from disk, asks the media scanner to rescan that path, and removes image, audio
 * and video media store rows whose data path matches. It then deletes the row's record from the
 * received-files provider by id and drops the row from the list.
 */
package com.lenovo.magicplus.filelist;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.magicplus.providers.ReceivedContract;
import com.lenovo.magicplus.util.Logger;

import java.io.File;

class ConfirmDeleteListener implements android.content.DialogInterface.OnClickListener {
	final FileRowItem owner;

	ConfirmDeleteListener(FileRowItem owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.debug("delfile", owner.item.toString());
		// delete the file and its media store entries
		File file = new File(owner.item.getPath());
		if (file != null) {
			file.delete();
			Uri uri = Uri.fromFile(file);
			// Requests a media scan of the path that was just deleted.
			owner.context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			owner.context.getContentResolver().delete(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { owner.item.getPath() });
			owner.context.getContentResolver().delete(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { owner.item.getPath() });
			owner.context.getContentResolver().delete(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?",
					new String[] { owner.item.getPath() });
		}
		// delete the record from the provider
		owner.context
				.getContentResolver()
				.delete(ReceivedContract.ReceivedColumns.CONTENT_URI,
						"_id=" + owner.item.getId(), null);
		// refresh current listview view
		FileListAdapter adapter = (FileListAdapter) owner.listView
				.getExpandableListAdapter();
		// Removal matches this exact FileRowItem, which is the object the adapter holds. Every
		// group is then collapsed, so an open action row does not end up under a different entry
		// after positions shift.
		adapter.remove(owner);
		adapter.notifyDataSetChanged();
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			owner.listView.collapseGroup(i);
		}
	}
}
