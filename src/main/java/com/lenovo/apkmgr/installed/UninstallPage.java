/*
 * Lists APK files found on storage that are not installed, differ in version from the installed
 * app, or match a disabled app, and lets the user check them and delete the files. getView builds
 * the layout once and starts LoadTask. LoadTask filters SdcardApkInfoManager's items on a
 * background thread into installedApps, tags each with a version state, and hands an AppAdapter
 * over that same list to the UI thread. Row taps and the select-all box keep checkedApps in step
 * with each item's checked flag, and refreshBottomBar redraws the count and total size. The delete
 * button opens a confirm dialog whose yes listener calls deleteCheckedApks.
 */
package com.lenovo.apkmgr.installed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.galdevio.ui.DialogFactory;
import com.galdevio.ui.TextSwitcherEx;
import com.lenovo.apkmgr.ApkFileItem;
import com.lenovo.apkmgr.SdcardApkInfoManager;
import com.lenovo.cleanmanager.HttpUtils;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.media.AbsBrowser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The context field is assigned only in getView, and most resource lookups read it, so getView
 * must run before the other methods here.
 */
public class UninstallPage extends AbsBrowser implements ViewSwitcher.ViewFactory {
	AppAdapter adapter;
	private ListView listView;
	private long totalDeletedSize = 0;
	/**
	 * AppAdapter wraps this same list, so list positions equal adapter positions, and removals
	 * here appear after notifyDataSetChanged.
	 */
	final List<ApkFileItem> installedApps = new ArrayList();
	private Button deleteButton = null;
	private View rootView = null;
	/**
	 * Holds the last size text given to updateTopInfo, so the same text is not set again.
	 */
	private String lastTopInfo = null;
	private TextView bottomLeftText = null;
	private TextSwitcherEx bottomRightText = null;
	private LinearLayout progressLayout;
	/**
	 * Holds the items whose checked flag is set; the click handlers, setAllChecked and
	 * deleteCheckedApks keep it in step with installedApps.
	 */
	final List<ApkFileItem> checkedApps = new ArrayList();
	CheckBox selectAllCheckBox;
	private LoadTask loadTask;
	Context context;

	// State 1: the APK is newer than the installed app, 2: older, 3: damaged
	private int getStateStringId(int state) {
		int res = -1;
		if (state == 1) {
			res = ResUtil.getResourceId(context, "string", "appmgr_apks_manager_uninstall_new_version");
		} else if (state == 2) {
			res = ResUtil.getResourceId(context, "string", "appmgr_apks_manager_uninstall_old_version");
		} else if (state == 3) {
			res = ResUtil.getResourceId(context, "string", "appmgr_apks_manager_uninstall_damaged_version");
		}

		return res;
	}

	/**
	 * Returns the installed app's versionCode, or -1 when the package is not installed, because
	 * NameNotFoundException is swallowed.
	 */
	private int getInstalledVersionCode(String packageName) {
		int versionCode = -1;

		try {
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null) {
				versionCode = pi.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}

	/**
	 * Orders items by file length, smallest first: lengths 10 and 20 compare as -1.
	 */
	public class ApkSizeComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			ApkFileItem item1 = (ApkFileItem) object1;
			ApkFileItem item2 = (ApkFileItem) object2;
			int result;
			if (item1.getFileLength() > item2.getFileLength()) {
				result = 1;
			} else if (item1.getFileLength() < item2.getFileLength()) {
				result = -1;
			} else {
				result = 0;
			}
			return result;
		}
	}

    /**
     * Runs loadApps off the UI thread and showResult on it; an AsyncTask can be executed only
     * once, and getView's cached rootView makes sure execute is reached once.
     */
    class LoadTask extends AsyncTask<Void, Object, UninstallPage.AppAdapter> {

        private LoadTask() {
        }

        @Override
        protected UninstallPage.AppAdapter doInBackground(Void... params) {
            return loadApps(params);
        }

        protected UninstallPage.AppAdapter loadApps(Void... params) {
            List<ApkFileItem> items = SdcardApkInfoManager.getInstance().getItems();

            for (ApkFileItem item : items) {
                try {
                    PackageManager pm = getContext().getPackageManager();
                    // Without a PackageManager the item is skipped entirely and is not listed.
                    if (pm == null) {
                        continue;
                    }
                    PackageInfo packageInfo = pm.getPackageInfo(item.getPackageName(), 0);
                    // The versions count as equal when the version codes match and the names
                    // either match or one is missing; for example an APK 1.0 with code 10 against
                    // an installed 1.0 with code 10 is a match.
                    if ((item.getVersionName() == null || packageInfo == null || packageInfo.versionName == null
                            || item.getVersionName().equals(packageInfo.versionName))
                            && item.getVersionCode() == packageInfo.versionCode) {
                        // Same version is installed: list it only when the app is disabled
                        if (!packageInfo.applicationInfo.enabled) {
                            installedApps.add(item);
                        }
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // The package is not installed, so control falls through and the item is
                    // listed.
                    e.printStackTrace();
                }
                // Reached for packages that are not installed and for any version mismatch.
                installedApps.add(item);
            }

            // AppAdapter's constructor sorts this same list again, largest first, so the order
            // shown is by descending size.
            ApkSizeComparator cmp = new ApkSizeComparator();
            if (installedApps.size() > 1)
                Collections.sort(installedApps, cmp);
            // Tags each listed item with its version state before the adapter is built.
            updateInstallStates();

            return new UninstallPage.AppAdapter(UninstallPage.this.getContext(), installedApps);
        }

        /**
         * Runs on the UI thread with the adapter built in the background; the row, delete and
         * select-all handlers are attached here, once the data exists.
         */
        protected void showResult(UninstallPage.AppAdapter result) {
            progressLayout.setVisibility(View.GONE);
            adapter = result;
            listView.setAdapter(adapter);
            // With no items, the content area is swapped for the empty view.
            if (adapter.getCount() == 0) {
                rootView.findViewById(ResUtil.getResourceId(context, "id", "content")).setVisibility(View.GONE);
                rootView.findViewById(ResUtil.getResourceId(context, "id", "noaudio")).setVisibility(View.VISIBLE);
            }
            if (adapter.getCount() > 0)
                setAllChecked(false);
            UninstallPage.this.refreshNoInstallTitle();
            UninstallPage.this.refreshBottomBar();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // installedApps is the adapter's own list, so position indexes the tapped item
                    // directly.
                    ApkFileItem item = installedApps.get(position);
                    item.toggle();
                    if (item.isChecked()) {
                        checkedApps.add(item);
                    } else {
                        checkedApps.remove(item);
                    }
                    // The select-all box shows whether every listed item is now checked: 3 of 3
                    // checks it, 2 of 3 unchecks it.
                    if (checkedApps.size() == installedApps.size()) {
                        selectAllCheckBox.setChecked(true);
                    } else {
                        selectAllCheckBox.setChecked(false);
                    }
                    adapter.notifyDataSetChanged();
                    UninstallPage.this.refreshBottomBar();
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked, a toast is shown instead of the dialog.
                    if (checkedApps.size() == 0) {
                        Toast.makeText(getContext(), ResUtil.getResourceId(context, "string", "appmgr_no_target_to_delete"),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Dialog dialog = createDeleteConfirmDialog();
                        dialog.show();
                    }
                }
            });

            selectAllCheckBox.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = true;
                    // The toggle is done by hand on ACTION_UP and the event is consumed, so the
                    // CheckBox's own click handling does not toggle it a second time; other
                    // actions return false and reach the view as usual.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        boolean checked = !selectAllCheckBox.isChecked();
                        selectAllCheckBox.setChecked(checked);
                        UninstallPage.this.setAllChecked(checked);
                        adapter.notifyDataSetChanged();
                        UninstallPage.this.refreshBottomBar();
                    } else {
                        result = false;
                    }
                    return result;
                }
            });
        }

        @Override
        protected void onPostExecute(UninstallPage.AppAdapter result) {
            showResult(result);
        }
    }

	/**
	 * The constructor sorts the passed list in place, largest file first, so the caller's list is
	 * reordered too.
	 */
	public class AppAdapter extends BaseAdapter {
		protected Context context;
		protected List<? extends ApkFileItem> items;
		protected LayoutInflater inflater;

		public AppAdapter(Context context, List<? extends ApkFileItem> items) {
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(context);
			Collections.sort(this.items, new DescendingSizeComparator(this));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is supplied; the ViewHolder tag caches
			// its child views for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(ResUtil.getResourceId(context, "layout", "apkmgr_list_item_app_installed"), parent, false);
				holder.iconView = (ImageView) convertView.findViewById(ResUtil.getResourceId(context, "id", "app_icon"));

				holder.nameView = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "app_name"));
				holder.newIconView = (ImageView) convertView.findViewById(ResUtil.getResourceId(context, "id", "new_small"));
				holder.appPathView = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "app_path"));
				holder.sizeView = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "app_size"));
				holder.flagView = (TextView) convertView.findViewById(ResUtil.getResourceId(context, "id", "app_flag"));

				holder.selectCheckBox = (CheckBox) convertView.findViewById(ResUtil.getResourceId(context, "id", "checkbox_app_selected"));

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position past the end returns the row without rebinding it.
			if (position < items.size()) {
				ApkFileItem item = items.get(position);

				holder.nameView.setText(item.getLabel(getContext()));
				holder.iconView.setImageDrawable(item.getIcon());

				holder.sizeView.setText(item.getFormattedSize(getContext()));

				String version = item.getVersionName();
				// Versions starting with V or v are shown as they are, and others go through the
				// appmgr_app_version format: 1.2 is formatted while v1.2 is not.
				if (version != null) {
					if (version.startsWith("V") || version.startsWith("v")) {
					} else {
						version = getContext().getString(ResUtil.getResourceId(context, "string", "appmgr_app_version"), version);
					}
					holder.appPathView.setText(version);
				} else {
					String temp = getContext().getString(ResUtil.getResourceId(context, "string", "appmgr_app_version_null"));
					holder.appPathView.setText(temp);
				}

				// getPosition holds the version state set by updateInstallStates.
				int stateId = getStateStringId(item.getPosition());
				if (stateId == -1) {
					holder.flagView.setVisibility(View.GONE);
					holder.flagView.setText("");
				} else {
					holder.flagView.setVisibility(View.VISIBLE);
					// Damaged APKs are flagged in red, and newer or older ones in the comment
					// color.
					if (stateId == ResUtil.getResourceId(context, "string", "appmgr_apks_manager_uninstall_damaged_version")) {
						holder.flagView.setTextColor(getContext().getResources().getColor(
								ResUtil.getResourceId(context, "color", "red")));
					} else {
						holder.flagView.setTextColor(getContext().getResources().getColor(
								ResUtil.getResourceId(context, "color", "listitem_comment")));
					}
					holder.flagView.setText(stateId);
				}

				// Binds the checkbox to the item it shows and mirrors the item's checked flag.
				holder.selectCheckBox.setTag(item);
				holder.selectCheckBox.setChecked(item.isChecked());
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView iconView;
			TextView nameView;
			TextView appPathView;
			ImageView newIconView;
			TextView sizeView;
			TextView flagView;
			CheckBox selectCheckBox;
		}
	}

	/**
	 * Sets each item's state to 3 when it has no package name, 1 when the installed versionCode is
	 * below the APK's, and 2 when it is above. Equal codes or a package that is not installed
	 * leave the state unchanged. Example: installed 5 and APK 7 gives 1.
	 */
	private void updateInstallStates() {
		if ((installedApps == null) || (installedApps.isEmpty())) {
			return;
		}
		
        for (ApkFileItem app : installedApps) {
            if (app.getPackageName() == null) {
                app.setPosition(3);
            } else {
                int installedVersionCode = getInstalledVersionCode(app.getPackageName());

                if (installedVersionCode == -1) {
                } else if (installedVersionCode < app.getVersionCode()) {
                    app.setPosition(1);
                } else if (installedVersionCode > app.getVersionCode()) {
                    app.setPosition(2);
                }
            }
        }
	}

	/**
	 * Only creates the task; getView starts it.
	 */
	protected UninstallPage(Context context) {
		super(context);
		loadTask = new LoadTask();
	}

	private void setSpannableText(CharSequence text, TextView tv) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);

		tv.setText(ssb);
	}

	/**
	 * Sets the switcher text only when it differs from the previous value, and records the text
	 * either way.
	 */
	private void updateTopInfo(String text) {
		if ((lastTopInfo == null) || (!lastTopInfo.equals(text))) {
			bottomRightText.setText(text);
		}
		lastTopInfo = text;
		Log.d("apkmgr", "in updateTopInfoRight text = " + text);
	}

	/**
	 * Sums getFileLength over checkedApps; the result is 0 when none are checked.
	 */
	private long getCheckedSizeSum() {
		long sizeSum = 0;
		for (int i = 0; i < checkedApps.size(); i++) {
			sizeSum += checkedApps.get(i).getFileLength();
		}

		return sizeSum;
	}

	/**
	 * Shows the checked count on the delete button and their total size; checked items of
	 * 1,048,576 and 524,288 bytes sum to 1,572,864, which Formatter turns into readable text.
	 */
	final void refreshBottomBar() {
		String bottomDeleteText = getContext().getResources().getString(
				ResUtil.getResourceId(context, "string", "appmgr_clear"), checkedApps.size());
		deleteButton.setText(bottomDeleteText);

		String size = Formatter.formatFileSize(getContext(), getCheckedSizeSum());
		updateTopInfo(size);
	}

	/**
	 * Shows the number of listed items through the appmgr_install_title_no_install format.
	 */
	private void refreshNoInstallTitle() {
		String df = getContext().getResources().getString(
				ResUtil.getResourceId(context, "string", "appmgr_install_title_no_install"), installedApps.size());
		bottomLeftText.setText(df);
		setSpannableText(df, bottomLeftText);
	}

	/**
	 * Adds size to the running total stored under apk_size, so totals build up across deletions: a
	 * stored 1000 plus 500 saves 1500. commit writes synchronously.
	 */
	private void saveDeletedSize(Long size) {
		SharedPreferences sp = getContext().getSharedPreferences("Delete_Apk_Size", Context.MODE_PRIVATE);
		Long mDeleteSize = sp.getLong("apk_size", 0);
		size += mDeleteSize;
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("apk_size", size);
		editor.commit();
	}

	/**
	 * One channel value gets a platform AlertDialog and every other value a DialogFactory dialog.
	 * Both show the checked count, their yes buttons call deleteCheckedApks, and their other
	 * buttons only dismiss.
	 */
	final Dialog createDeleteConfirmDialog() {
		Dialog dialog;
		if (HttpUtils.getChannel(context).equals("AQ200009")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(ResUtil.getResourceId(context, "string", "appmgr_confirm_delete_title")) 
					.setMessage(getContext().getResources().getString(
							ResUtil.getResourceId(context, "string", "appmgr_popup_delete_confirm_message"), checkedApps.size()))
					.setPositiveButton(ResUtil.getResourceId(context, "string", "dialog_yes"), new DeleteConfirmClickListener(this))
					.setNegativeButton(ResUtil.getResourceId(context, "string", "dialog_cancel"), new DeleteDialogNoListener(this));

			dialog = builder.create();
		} else {
			DialogFactory.Builder builder = new DialogFactory.Builder(context);
			builder.setTitle(ResUtil.getResourceId(context, "string", "appmgr_confirm_delete_title"))
					.setMessage(
							getContext().getResources().getString(
									ResUtil.getResourceId(context, "string", "appmgr_popup_delete_confirm_message"),
									checkedApps.size()))
					.setLeftButton(ResUtil.getResourceId(context, "string", "dialog_yes"),
							new DeleteDialogYesListener(this))
					.setMiddleButton(ResUtil.getResourceId(context, "string", "dialog_cancel"),
							new DeleteDialogCancelListener(this));

			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * Deletes the file of each checked item and drops the item from both lists only if File.delete
	 * succeeded; items whose file is missing or not deleted stay listed and checked.
	 */
	final void deleteCheckedApks() {
		Iterator<ApkFileItem> iterator = checkedApps.iterator();
		// Reset here so the toast and the saved total cover only this run.
		totalDeletedSize = 0;
		// Removals are collected and applied after the loop, since removing from checkedApps while
		// its iterator is live would throw ConcurrentModificationException.
		ArrayList itemsToDeleteFromAdapter = new ArrayList();

		while (iterator.hasNext()) {
			ApkFileItem item = iterator.next();
			// Only items whose checked flag is still set are deleted.
			if (item.isChecked()) {
				File apkFile = new File(item.getFilePath());
				long length = item.getFileLength();
				if (apkFile.exists() && apkFile.delete()) {
					itemsToDeleteFromAdapter.add(item);
					totalDeletedSize += length;
					SdcardApkInfoManager.getInstance().removeByPath(apkFile.getAbsolutePath());
					// VERSION.SDK is the API level as a string; the media store row is removed
					// only on API 14 and above.
					int sdk = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
					if (sdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// Also drop the file from the media store
						Uri fileNameUri = Uri.parse("content://media/external/file");
						ContentResolver cr = getContext().getContentResolver();
						// Deletes the files-table row whose _data column equals the deleted path.
						cr.delete(fileNameUri, "_data=?", new String[] { apkFile.getAbsolutePath() });
					}
				}
			}
		}

		Iterator deletedIterator = itemsToDeleteFromAdapter.iterator();
		while (deletedIterator.hasNext()) {
			ApkFileItem item = (ApkFileItem) deletedIterator.next();
			installedApps.remove(item);
			checkedApps.remove(item);
		}

		String apklable = getContext().getResources().getString(
				ResUtil.getResourceId(context, "string", "appmgr_delete_opti_cache_tip"), itemsToDeleteFromAdapter.size(),
				Formatter.formatFileSize(getContext(), totalDeletedSize));

		Toast.makeText(getContext(), apklable, Toast.LENGTH_LONG).show();

		saveDeletedSize(Long.valueOf(totalDeletedSize));
		itemsToDeleteFromAdapter.clear();
		adapter.notifyDataSetChanged();
		refreshNoInstallTitle();
		refreshBottomBar();

		// Once the list is empty, the empty view replaces the content, as after loading.
		if (installedApps.size() == 0) {
			rootView.findViewById(ResUtil.getResourceId(context, "id", "content")).setVisibility(View.GONE);
			rootView.findViewById(ResUtil.getResourceId(context, "id", "noaudio")).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With true, each item is flagged and added to checkedApps unless it is already there, which
	 * avoids duplicates; with false, each flag is cleared and checkedApps is emptied. An empty
	 * list leaves checkedApps untouched.
	 */
	private void setAllChecked(boolean checked) {
		for (int i = 0; i < installedApps.size(); i++) {
			installedApps.get(i).setChecked(checked);
			if (checked) {
				if (!checkedApps.contains(installedApps.get(i))) {
					checkedApps.add(installedApps.get(i));
				}
			} else {
				checkedApps.clear();
			}
		}
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(
				ResUtil.getResourceId(context, "string", "appmgr_install_state_no_install"));
	}

	/**
	 * Builds the page once and returns the cached root after that, so the load task is executed a
	 * single time.
	 */
	@Override
	public View getView(int position, ViewGroup parent) {
		// Assigned first because every ResUtil lookup below reads this field.
		context = getContext();
		if (this.rootView != null) {
			return this.rootView;
		}

		this.rootView = LayoutInflater.from(getContext()).inflate(
				ResUtil.getResourceId(context, "layout", "apkmgr_page_app_uninstall_fragment"), null);
		progressLayout = (LinearLayout) rootView.findViewById(ResUtil.getResourceId(context, "id", "progress_bar"));
		progressLayout.setVisibility(View.VISIBLE);

		bottomLeftText = ((TextView) this.rootView.findViewById(ResUtil.getResourceId(context, "id", "bottom_bar_text_left")));
		bottomRightText = ((TextSwitcherEx) this.rootView.findViewById(ResUtil.getResourceId(context, "id", "bottom_bar_text_right")));
		bottomRightText.setFactory(this);
		Animation inAnim = AnimationUtils.loadAnimation(getContext(),
				ResUtil.getResourceId(context, "anim", "slide_in_up"));
		Animation outAnim = AnimationUtils.loadAnimation(getContext(),
				ResUtil.getResourceId(context, "anim", "slide_out_down"));

		bottomRightText.setInAnimation(inAnim);
		bottomRightText.setOutAnimation(outAnim);

		deleteButton = ((Button) this.rootView.findViewById(ResUtil.getResourceId(context, "id", "btn_delete")));
		selectAllCheckBox = (CheckBox) this.rootView.findViewById(ResUtil.getResourceId(context, "id", "checkbox_select_all"));

		listView = ((ListView) rootView.findViewById(ResUtil.getResourceId(context, "id", "list")));

		// Starts the background load; all the views that showResult touches have been looked up
		// above.
		loadTask.execute();
		return this.rootView;
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		// Aligns the size text to the right edge.
		t.setGravity(Gravity.RIGHT);
		t.setTextColor(getContext().getResources().getColor(ResUtil.getResourceId(context, "color", "highlight")));
		return t;
	}
}
