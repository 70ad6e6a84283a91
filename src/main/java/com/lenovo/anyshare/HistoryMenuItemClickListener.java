/*
 * Handles a tap in a history item's popup menu. It dismisses the popup, then picks the action by
 * matching the tapped entry's icon resource against four named drawables: remove record, remove
 * record and file, resend, or view. The action is forwarded to the owning HistoryItemView2.
 */
package com.lenovo.anyshare;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import java.util.List;

class HistoryMenuItemClickListener implements AdapterView.OnItemClickListener {

	final HistoryItemView2 owner;
	final PopupWindow popupWindow;
	final List menuItems;

	HistoryMenuItemClickListener(HistoryItemView2 owner, PopupWindow popupWindow, List menuItems) {
		this.owner = owner;
		this.popupWindow = popupWindow;
		this.menuItems = menuItems;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		popupWindow.dismiss();
		// The icon id is the only dispatch key. An entry with any other icon just closes the
		// popup.
		if (((MenuItem2) menuItems.get(position)).iconRes == ResourceHelper.getResourceId(owner.context, "drawable",
				"anyshare_history_menu_remove_record")) {
			// 删除记录
			Analytics.getInstance().logEvent(owner.context, "HistoryAction", "Clear");
			// The boolean given to onStateChanged decides whether the downloaded file goes too. It
			// is false here and true in the delete-file branch.
			owner.onStateChanged(owner.shareItem, false);
		} else if (((MenuItem2) menuItems.get(position)).iconRes == ResourceHelper.getResourceId(owner.context, "drawable",
				"anyshare_history_menu_delete_file")) {// 删除记录和已下载的文件
			Analytics.getInstance().logEvent(owner.context, "HistoryAction", "Remove");
			owner.onStateChanged(owner.shareItem, true);

		} else if (((MenuItem2) menuItems.get(position)).iconRes == ResourceHelper.getResourceId(owner.context,
				"drawable", "anyshare_history_menu_resend")) {// 重新发送或接收
			// Resend is the only branch that logs no analytics event.
			owner.resendItem(owner.shareItem);
		} else if (((MenuItem2) menuItems.get(position)).iconRes == ResourceHelper.getResourceId(owner.context,
				"drawable", "anyshare_history_menu_view")) {// 查看
			Analytics.getInstance().logEvent(owner.context, "HistoryAction", "View");
			owner.openItem(owner.shareItem);
		}
	}
}
