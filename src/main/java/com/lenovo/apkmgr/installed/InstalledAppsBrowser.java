/*
 * Shows the APK files on storage whose package is installed with the same version and is enabled,
 * lets the user check them, and deletes the checked files. getView() inflates the page once and
 * starts LoadAppsTask. That task filters the SdcardApkInfoManager items on a background thread and
 * builds the adapter, then on the UI thread fills the list and attaches the row, delete and
 * select-all listeners. Those listeners and the dialog handlers share installedApps, selectedApps,
 * the adapter and the select-all box with this class, and after each change they call
 * notifyDataSetChanged() and updateDeleteButton(). Deleting removes each file, its media-store row
 * and its manager entry, and adds the freed bytes to a running total kept in shared preferences.
 */
package com.lenovo.apkmgr.installed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class InstalledAppsBrowser extends AbsBrowser implements
		android.widget.ViewSwitcher.ViewFactory {

	/**
	 * Read and written by the item-click and select-all listeners; it stays null until getView()
	 * has inflated the page.
	 */
	CheckBox selectAllCheckBox;
	InstalledAppsAdapter adapter;
	private ListView listView;
	/**
	 * Bytes freed by the latest deleteSelectedApps() call; that method resets it to 0 at its
	 * start.
	 */
	private long freedSize = 0;
	/**
	 * Filled by LoadAppsTask and passed to the adapter as its backing list, so removals made here
	 * appear in the list after notifyDataSetChanged().
	 */
	final List<ApkFileItem> installedApps = new ArrayList<ApkFileItem>();//installed apps
	/**
	 * The checked subset of installedApps, kept in step with each item's checked flag by the
	 * listeners and by setAllChecked().
	 */
	final List<ApkFileItem> selectedApps = new ArrayList<ApkFileItem>(); //selected Apps
	
	private Button deleteButton = null;
	private View rootView = null; 
	/**
	 * Last text passed to setTopInfo(), used to skip updating the switcher when the text is
	 * unchanged.
	 */
	private String topInfoText = null;
	private TextView bottomLeftText = null;//底部left text
	private TextSwitcherEx bottomRightText = null;//底部right text
	private LinearLayout loadingView; //loading view
	
	/**
	 * An AsyncTask can run only once, so a single task is created here and getView() runs it only
	 * on the first inflation.
	 */
	private LoadAppsTask loadTask;


	/**
	 * Assigned from getContext() in getView() and used for most resource lookups, so dialogs,
	 * labels and makeView() depend on getView() having run first.
	 */
	Context viewContext = null;
	protected InstalledAppsBrowser(Context context) {
		super(context);
		loadTask = new LoadAppsTask();
	}

	/**
	 * Backs the ListView with the shared installedApps list. Its constructor sorts that list
	 * largest-first, replacing the ascending order LoadAppsTask applied just before.
	 */
	public class InstalledAppsAdapter extends BaseAdapter {
	    protected List<? extends ApkFileItem> apps;
	    protected Context context;
	    protected LayoutInflater inflater;
	    
	    /**
	     * Holds a row's child views in the row's tag so a recycled row skips findViewById;
	     * getView() fills only the name, icon, size, path and checkbox views.
	     */
	    public class ViewHolder {
			ImageView iconView;
			TextView nameText ;
			TextView versionText ;
			ImageView newBadge;
			TextView pathText;
			TextView sizeText;
			TextView flagText;
			CheckBox checkBox;
		};
		

		public InstalledAppsAdapter(Context context, List<? extends ApkFileItem> objects) {
			this.context = context;
			this.apps = objects;
			inflater = LayoutInflater.from(context);
			Collections.sort(apps,new SizeDescComparator(this));
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A new row is inflated and its views looked up once, while a recycled row reuses the
			// holder stored in its tag.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(ResUtil.getResourceId(context, "layout", "apkmgr_list_item_app_installed"), parent, false);
				viewHolder.iconView = (ImageView)convertView.findViewById(ResUtil.getResourceId(context, "id", "app_icon"));
				viewHolder.nameText = (TextView)convertView.findViewById(ResUtil.getResourceId(context, "id", "app_name"));
				viewHolder.versionText = (TextView)convertView.findViewById(ResUtil.getResourceId(context, "id", "app_version"));
				viewHolder.newBadge = (ImageView)convertView.findViewById(ResUtil.getResourceId(context, "id", "new_small"));
				viewHolder.pathText = (TextView)convertView.findViewById(ResUtil.getResourceId(context, "id", "app_path"));
				viewHolder.sizeText=(TextView)convertView.findViewById(ResUtil.getResourceId(context, "id", "app_size"));
				viewHolder.flagText=(TextView)convertView.findViewById(ResUtil.getResourceId(context, "id", "app_flag"));
				viewHolder.checkBox = (CheckBox)convertView.findViewById(ResUtil.getResourceId(context, "id", "checkbox_app_selected"));
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// For a position past the end, the row keeps whatever it last showed.
			if(position < apps.size()){
				ApkFileItem app = apps.get(position);
				viewHolder.nameText.setText(app.getLabel(getContext()));
		        viewHolder.iconView.setImageDrawable(app.getIcon());
		        viewHolder.sizeText.setText(app.getFormattedSize(getContext()));
		        final String version = app.getVersionName();
		        if (version != null) {
		            // The version goes into the path view. A name already starting with V or v is
		            // shown as it is; any other, such as 2.1, is inserted into the
		            // appmgr_app_version format string.
		            if (version.startsWith("V") || version.startsWith("v")) {
		            	viewHolder.pathText.setText(version);
		            } else {
		            	viewHolder.pathText.setText(getContext().getString(ResUtil.getResourceId(context, "string", "appmgr_app_version"), version));
		            }
		        } else {
		        	viewHolder.pathText.setText(getContext().getString(ResUtil.getResourceId(context, "string", "appmgr_app_version_null")));
		        }
				
				// The checkbox carries its item as its tag and is set from the item's flag every
				// time, because a recycled row may still show another app's state.
				viewHolder.checkBox.setTag(app);
				viewHolder.checkBox.setChecked(app.isChecked());
			}
			
			
			return convertView;
		}
	}

	
	private void setSpannableText(CharSequence charSequence, TextView textView) {
		SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
		textView.setText(builder);
	}
	
	/**
	 * Adds size to the total stored under apk_size in the Delete_Apk_Size preferences; for
	 * example, a stored 1000 plus 500 becomes 1500. commit() writes the value before returning.
	 */
	private void saveFreedSize(Long size){
		SharedPreferences sp = getContext().getSharedPreferences("Delete_Apk_Size", Context.MODE_PRIVATE);
		Long tempSize = sp.getLong("apk_size", 0);
		SharedPreferences.Editor ep = sp.edit();
		ep.putLong("apk_size", tempSize + size);
		ep.commit();
	}
	

	private void setTopInfo(String text) {
		// The switcher gets new text only on the first call or when the text changes, so repeated
		// calls with the same size leave it alone.
		if((topInfoText == null) || (topInfoText.equals(text) == false)) {
			bottomRightText.setText(text);
		}
		topInfoText = text;
		Log.d("apkmgr", "in updateTopInfoRight text = " + text);

	}

	/**
	 * Sets the checked flag of every installed item and mirrors it in selectedApps: checking adds
	 * each item not already there, and unchecking empties the list.
	 */
	void setAllChecked(boolean checked){
	    for (int i = 0; i < installedApps.size(); i++) {
	        installedApps.get(i).setChecked(checked);
	        if (checked) {
                if (selectedApps.contains(installedApps.get(i)) == false) {
                    selectedApps.add(installedApps.get(i));
                }
            } else {
                selectedApps.clear();
            }
	    }
	}
	
	/**
	 * Builds the delete confirmation, with the selected count in its message, but does not show
	 * it. One specific channel gets a standard AlertDialog and every other channel gets the
	 * DialogFactory dialog; in both, the confirm button leads to deleteSelectedApps().
	 */
	final Dialog createDeleteDialog() {
		Dialog dialog = null;
		String channel = HttpUtils.getChannel(viewContext);
		if (channel.equals("AQ200009")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(viewContext);
			builder.setTitle(ResUtil.getResourceId(viewContext, "string", "appmgr_confirm_delete_title"))
			.setMessage(getContext().getResources().getString(
				ResUtil.getResourceId(viewContext, "string", "appmgr_popup_delete_confirm_message"), selectedApps.size()))
			.setPositiveButton(ResUtil.getResourceId(viewContext, "string", "dialog_yes"), new ConfirmDeleteListener(this))
			.setNegativeButton(ResUtil.getResourceId(viewContext, "string", "dialog_cancel"), new CancelDeleteListener(this));
			dialog = builder.create();
		} else {
			DialogFactory.Builder builder = new DialogFactory.Builder(viewContext);
			builder.setTitle(ResUtil.getResourceId(viewContext, "string", "appmgr_confirm_delete_title"))
			.setMessage(getContext().getResources().getString(
				ResUtil.getResourceId(viewContext, "string", "appmgr_popup_delete_confirm_message"), selectedApps.size()))
			.setLeftButton(ResUtil.getResourceId(viewContext, "string", "dialog_yes"), new ConfirmDeleteDialogListener(this))
			.setMiddleButton(ResUtil.getResourceId(viewContext, "string", "dialog_cancel"), new DismissDialogListener(this));
			dialog = builder.create();
		}
		return dialog;
	}

	/**
	 * Sums the file lengths of the selected items, so 2 MB and 3 MB give 5 MB; the result is 0
	 * when nothing is selected.
	 */
	private long getSelectedSize() {
		long selectedSize = 0;
		for (int i = 0; i < selectedApps.size(); i++){
			selectedSize += selectedApps.get(i).getFileLength();
		}
		return selectedSize;
	}

	/**
	 * Puts the selected count into the delete button label and the formatted total size of the
	 * selected files into the bottom-right switcher. It needs the views that getView() looks up.
	 */
	final void updateDeleteButton() {
		int count = selectedApps.size();
		deleteButton.setText(getContext().getResources().getString(ResUtil.getResourceId(viewContext, "string", "appmgr_clear"), count));
		long selectedSize = getSelectedSize();
		String text = Formatter.formatFileSize(getContext(), selectedSize);
		setTopInfo(text);
	}

	private void updateInstalledTitle() {
		// Inserts the current installed count into the title format string for the bottom-left
		// text.
		String title=getContext().getResources().getString(ResUtil.getResourceId(viewContext, "string", "appmgr_install_title_installed"), installedApps.size());
		bottomLeftText.setText(title);
		setSpannableText(title,bottomLeftText);
	}


	/**
	 * Deletes the file of each selected item that is still checked. An item whose file is missing
	 * or cannot be deleted stays in both lists.
	 */
	public void deleteSelectedApps() {
		Iterator<ApkFileItem> it = selectedApps.iterator();
		// Successful deletions are collected here and removed after the loop, because removing
		// from selectedApps while its iterator runs would throw ConcurrentModificationException.
		ArrayList<ApkFileItem> deletedArray = new ArrayList<ApkFileItem>();
		freedSize = 0;
		
		while (it.hasNext()) {
			final ApkFileItem app= it.next();
			if (app.isChecked()) {
				File file = new File(app.getFilePath());
				long length = app.getFileLength();
				if(file.exists() && file.delete()){
					deletedArray.add(app);
					freedSize += length;
					SdcardApkInfoManager.getInstance().removeByPath(file.getAbsolutePath());
					// On API 14 and later, the file's media store row is deleted by its path
					// after the file itself is deleted.
					if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
							Uri uri= Uri.parse("content://media/external/file");
							getContext().getContentResolver().delete(uri, MediaStore.Images.Media.DATA + "=?" , new String[] {file.getAbsolutePath()});
					}
				}

			}
			
		}
		for (ApkFileItem app : deletedArray) {
			installedApps.remove(app);
			selectedApps.remove(app);
		}
		
		// Reports the number of files deleted and the bytes freed; for example, deleting files of
		// 3 MB and 1 MB reports 2 and about 4 MB.
		String toast = getContext().getResources().getString(ResUtil.getResourceId(viewContext, "string", "appmgr_delete_opti_cache_tip"),
				deletedArray.size(), Formatter.formatFileSize(getContext(), freedSize));
		// Runs even when nothing was deleted, which then adds 0 to the stored total.
		saveFreedSize(freedSize);
		Toast.makeText(getContext(), toast, Toast.LENGTH_LONG).show();
		deletedArray.clear();
		adapter.notifyDataSetChanged();
		updateInstalledTitle();
		updateDeleteButton();
		// Once the last item is removed, the content area is hidden and the empty view is shown,
		// just as onPostExecute does for an empty result.
		if (installedApps.size() == 0) {
			rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "content")).setVisibility(View.GONE);
			rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "noaudio")).setVisibility(View.VISIBLE);
		}	
	}

	/**
	 * Orders items by file length, smallest first; for example, lengths 5 and 9 give -1.
	 */
	public class AppSizeComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			ApkFileItem apkFileItem1 = (ApkFileItem)(o1);
			ApkFileItem apkFileItem2 = (ApkFileItem)(o2);
			if (apkFileItem1.getFileLength() > apkFileItem2.getFileLength())
				return 1;
			else if (apkFileItem1.getFileLength() < apkFileItem2.getFileLength())
				return -1;
			else {
				return 0;
			}
		}
	}

	@Override
	public String getTitle() {
		return getContext().getResources().getString(ResUtil.getResourceId(viewContext, "string", "appmgr_install_state_installed"));
	}

	
	@Override
	public View getView(int position, ViewGroup parent) {
		View ret = null;
		// Refreshed on every call, before any of the resource lookups below.
		viewContext = getContext();
		// The page is inflated only once. Later calls return the same root, which also keeps the
		// load task from being executed a second time.
		if (rootView != null)
		{
			ret = rootView;
		}
		else {
			
			rootView = LayoutInflater.from(getContext()).inflate(
					ResUtil.getResourceId(viewContext, "layout", "apkmgr_page_app_install_fragment"), null);
			loadingView = (LinearLayout)rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "progress_bar"));
			loadingView.setVisibility(View.VISIBLE);
			//底部布局
			bottomLeftText = (TextView)rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "bottom_bar_text_left"));
			
			//设置该view提供一个对内容就行转换的动画效果
			bottomRightText = (TextSwitcherEx) rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "bottom_bar_text_right"));
			// This browser serves as the switcher's factory, so makeView() supplies the TextViews
			// the switcher alternates between.
			bottomRightText.setFactory(this);
			
			//加载动画效果的xml
			Animation in = AnimationUtils.loadAnimation(getContext(), ResUtil.getResourceId(viewContext, "anim", "slide_in_up"));
			Animation out = AnimationUtils.loadAnimation(getContext(), ResUtil.getResourceId(viewContext, "anim", "slide_out_down"));
			//设置动画效果
			bottomRightText.setInAnimation(in);
			bottomRightText.setOutAnimation(out);
			
			deleteButton = (Button)rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "btn_delete"));
			selectAllCheckBox=(CheckBox)rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "checkbox_select_all"));
			listView = (ListView)rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "list"));
			// Loading starts only after every view has been looked up, because onPostExecute uses
			// loadingView, listView, rootView, deleteButton and selectAllCheckBox.
			loadTask.execute();
			ret = rootView;
		}
		return ret;
	}

	/**
	 * Builds each right-aligned TextView for the bottom-right switcher, colored with the highlight
	 * color resource.
	 */
	@Override
	public View makeView() {
		TextView textView = new TextView(getContext());
		textView.setGravity(Gravity.RIGHT);
		textView.setTextColor(getContext().getResources().getColor(ResUtil.getResourceId(viewContext, "color", "highlight")));
		return textView;
	}
	
	/**
	 * Builds the filtered, sorted list and the adapter on a background thread, then shows the
	 * result and attaches the listeners on the UI thread.
	 */
	class LoadAppsTask extends AsyncTask<Void, Void, InstalledAppsAdapter> {

		// lets the listeners created here reach the owning browser
		final InstalledAppsBrowser browser = InstalledAppsBrowser.this;

		private LoadAppsTask() {}

		@Override
		protected InstalledAppsAdapter doInBackground(Void... params) {
			// Keeps a scanned APK only when its package is installed, the version names agree
			// where both exist, the version codes are equal and the installed app is enabled.
			for(ApkFileItem apkFileItem:SdcardApkInfoManager.getInstance().getItems()){
				try {
					PackageInfo pi= getContext().getPackageManager().getPackageInfo(apkFileItem.getPackageName(), 0);
					// skip apk files that differ from the installed package or whose app is disabled
					if(apkFileItem.getVersionName()!= null && pi!= null && pi.versionName!= null && 
							!apkFileItem.getVersionName().equals(pi.versionName)){
						continue;
					}
					else if(apkFileItem.getVersionCode() != pi.versionCode){
						continue;
					}
					else if(pi.applicationInfo.enabled == false){
						continue;
					}
					installedApps.add(apkFileItem);
	            } catch (PackageManager.NameNotFoundException e) {
	            	e.printStackTrace();
	            }
			}
			//按照size对apkfile类型进行排序
			Comparator<ApkFileItem> comparator = new AppSizeComparator();
	        if(installedApps.size() > 1){
	        	Collections.sort(installedApps, comparator);
	        }	
			// Building the adapter here also runs its size-descending sort on this background
			// thread.
			return new InstalledAppsAdapter(getContext(), installedApps);
		}

		@Override
		protected void onPostExecute(InstalledAppsAdapter adapter) {
			// Runs on the UI thread, so the views can be changed safely from here.
			loadingView.setVisibility(View.GONE);
			if(adapter != null){
				InstalledAppsBrowser.this.adapter = adapter;
				listView.setAdapter(InstalledAppsBrowser.this.adapter);		
				if (InstalledAppsBrowser.this.adapter.getCount() == 0){
					rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "content")).setVisibility(View.GONE);
					rootView.findViewById(ResUtil.getResourceId(viewContext, "id", "noaudio")).setVisibility(View.VISIBLE);
				}
				// Clears every checked flag so the page starts with nothing selected, whatever
				// state the items had before.
				if (InstalledAppsBrowser.this.adapter.getCount() > 0) {
					setAllChecked(false);
				}
				updateInstalledTitle();
				updateDeleteButton();
				// The listeners are attached only now, after the adapter and lists exist, because
				// each of them uses browser.adapter and the shared lists.
				listView.setOnItemClickListener(new AppItemClickListener(this));
				deleteButton.setOnClickListener(new DeleteButtonClickListener(this));
				selectAllCheckBox.setOnTouchListener(new SelectAllTouchListener(this));
			}
		}
	}

	
	
}
