package com.lenovo.magicplus.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The options menu as a dialog: one row per item; selected is the row marked at start.
 */
class MenuDialog extends Dialog {
	private final ListView listView;

	MenuDialog(Context context, int style, String[] items, int selected, float density) {
		super(context, style);
		listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setSelection(selected);
		int padding = (int) (8 * density);
		listView.setPadding(padding, padding, padding, padding);
		setContentView(listView);
		setCanceledOnTouchOutside(true);
	}

	void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	void setOnMenuDismissListener(DialogInterface.OnDismissListener listener) {
		setOnDismissListener(listener);
	}
}
