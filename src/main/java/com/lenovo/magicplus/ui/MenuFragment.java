/*
 * Shows the slide-out menu as a four-row list and forwards row clicks as message codes to the
 * Handler given through setHandler. The adapter builds each row from a title and an icon resource.
 * The first row also shows the number of new files from FileActivity.countNewFiles, hidden when it
 * is zero. refreshSummary reuses the first row's summary view that getView last bound, so it has
 * an effect only after that row has been drawn.
 */
package com.lenovo.magicplus.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.magicplus.R;

public class MenuFragment extends ListFragment {
	/**
	 * This stays null until setHandler is called; a click before then throws inside the try blocks
	 * and is only printed.
	 */
	private Handler handler = null;
	
	/**
	 * Returning this lets the call be chained right after construction.
	 */
	public MenuFragment setHandler(Handler handler)
	{
		this.handler = handler;
		return this;
	}
	
	/**
	 * The host activity must be a MainBaseActivity; any other host fails the cast.
	 */
	public void toggle() {
		((MainBaseActivity) getActivity()).getSlidingMenu().toggle();
	}

	public void refreshSummary() {
		MenuAdapter adapter = (MenuAdapter) getListAdapter();
		adapter.updateSummary();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The order of adding fixes the click positions: 0 is file, 1 feedback, 2 update, 3 about.
		MenuAdapter adapter = new MenuAdapter(getActivity());
		adapter.add(new MenuItem2(R.string.magic_menu_file,
				R.drawable.magicplus_ic_menu_file));
		adapter.add(new MenuItem2(R.string.magic_menu_feedback,
				R.drawable.magicplus_ic_menu_feedback));
		adapter.add(new MenuItem2(R.string.magic_menu_update,
				R.drawable.magicplus_ic_menu_update));
		adapter.add(new MenuItem2(R.string.magic_menu_about,
				R.drawable.magicplus_ic_menu_about));
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicplus_menu_list, null);
		return view;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Position 0 sends 105, 1 sends 102, 2 sends 101 and 3 sends 100; other positions do
		// nothing.
		switch (position) {
		case 0:
			try {	
				handler.sendEmptyMessage(105);
				// reset the new-file count shown in the row
				TextView img = (TextView) (v.findViewById(R.id.row_summary));
				img.setText(getResources().getString(R.string.magic_menu_file_summary,"0"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				handler.sendEmptyMessage(102);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				handler.sendEmptyMessage(101);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	private class MenuItem2 {
		public int titleRes;
		public int iconRes;

		public MenuItem2(int titleRes, int iconRes) {
			this.titleRes = titleRes;
			this.iconRes = iconRes;
		}
	}

	public class MenuAdapter extends ArrayAdapter<MenuItem2> {
		private Context context = null;
		/**
		 * getView assigns this when it binds row 0; before that it is null, and the empty catch in
		 * updateSummary absorbs the resulting exception.
		 */
		private TextView summaryView = null;

		public MenuAdapter(Context context) {
			super(context, 0);
			this.context = context;
		}
		
		public void updateSummary() {
			try {
				int newfileNum = FileActivity.countNewFiles(context);
				// For example, with three new files the view is made visible and its text is the
				// summary string formatted with "3".
				if (newfileNum == 0) {
					summaryView.setVisibility(View.GONE);
				} else {
					summaryView.setVisibility(View.VISIBLE);
					summaryView.setText(getResources().
							getString(R.string.magic_menu_file_summary, "" + newfileNum));
				}
			} catch (Exception e) {
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below sets the summary's visibility explicitly;
			// otherwise a row could keep another position's count.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.magicplus_menu_row, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.row_icon);
			img.setImageResource(getItem(position).iconRes);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(getItem(position).titleRes);
			TextView summary = (TextView) convertView.findViewById(R.id.row_summary);
			if (position == 0) {
				int newfileNum = FileActivity.countNewFiles(context);
				if (newfileNum == 0) {
					summary.setVisibility(View.GONE);
				}else{
					summary.setVisibility(View.VISIBLE);
					summary.setText(getResources().
							getString(R.string.magic_menu_file_summary, "" + newfileNum));
				}
				// The view is remembered for updateSummary, and the latest binding of row 0
				// replaces any earlier one.
				summaryView = summary;
			} else {
				summary.setVisibility(View.GONE);
			}						
			return convertView;

		}
	}
}
