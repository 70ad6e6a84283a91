/*
 * Shows the results of an earlier junk scan on three swipeable pages (app cache, leftover files
 * and system junk) and lets the user clear what is selected on each page. onCreate takes the scan
 * lists from the AllRubbishInfoManager singleton and groups the system junk into five typed
 * categories. findViews then inflates each page, binds an adapter subclass to its list, wires the
 * clear buttons and row toggles, and hands the pages to a ViewPager with a tab strip. The adapter
 * subclasses call back into the activity's refresh methods; when a clear finishes they show a
 * toast and add the freed bytes to a running total in shared preferences.
 */
package com.lenovo.cleanmanager.allRubbish;

import util.text.HighlightText;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevio.ui.CustomTabPage;
import com.lenovo.cleanmanager.CacheItem;
import com.lenovo.cleanmanager.HttpUtils;
import com.lenovo.cleanmanager.RemanentItem;
import com.lenovo.cleanmanager.ResUtil;
import com.lenovo.cleanmanager.filesystem.AllRubbishInfoManager;
import com.lenovo.cleanmanager.filesystem.JunkFile;
import com.lenovo.cleanmanager.filesystem.JunkTypeFiles;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AllRubbish extends Activity implements
		android.widget.ViewSwitcher.ViewFactory {

	/**
	 * Returns false here, so every root-only branch is skipped: the root cache layout, the cache
	 * select-all checkbox, initViewsRoot and refreshClearButtonRoot. The cache page therefore
	 * clears all trash rather than a selection.
	 */
	public boolean hasRootPermission() {
		return false;
	}

	/**
	 * Set in onCreate to the base context and used for every ResUtil resource lookup, so it must
	 * be assigned before findViews runs.
	 */
	private Context context;
	private ImageView mTitleBack = null;

	CheckBox cacheAllCheckbox;
	CheckBox remanentAllCheckbox;

	private ListView sysListView;

	private CheckBox sysAllCheckbox;
	private Button mCacheClearBtn;
	private Button mRemanentClearBtn;
	private Button mSysClearBtn;

	private Context mContext;

	/**
	 * Replaced in onCreate by the manager's list; the adapter built in findViews keeps whatever
	 * reference this field holds at that moment.
	 */
	private List<CacheItem> mCacheList = new ArrayList<CacheItem>();
	private LinkedList<RemanentItem> mRemanentList = new LinkedList<RemanentItem>();
	/**
	 * Filled in onCreate with exactly five category entries in a fixed order.
	 * NewSysAdapter.onSysClearFinished walks indices 0 to 4 on that basis.
	 */
	private List<JunkTypeFiles> systemResult= null;

	private ListView cacheListView;
	private ListView remanetListview;

	NewCacheAdatper mCacheAdapter;

	NewRemanentAdapter mRemanentAdapter;

	NewSysAdapter mSystemAdapter;

	private TextView mRemanentbarleft, mSysbarleft, mCachebarleft;

	private TextSwitcher mCachebarright, mSysbarright, mRemanentbarright;

	private LayoutInflater mLayoutInflater;

	private View clearCache;

	private View clearSys;

	private View clearRemanent;

	/**
	 * Page order is cache, leftover, system, which matches the order of the tab titles given to
	 * ctp.setItems.
	 */
	private List<View> mListViews;
	/**
	 * Set true by the cache adapter's onClearFinished and never reset in this class; it switches
	 * the cache bar from scan totals to cleaned totals.
	 */
	private boolean afterclean;
	/**
	 * Made visible when a system clear starts and hidden again in onSysClearFinished.
	 */
	LinearLayout progressBar;

	/**
	 * Runs from onCreate after setContentView and after the scan lists are loaded, because each
	 * adapter wraps the list reference it receives at construction.
	 */
	private void findViews() {

		TextView clear_title = (TextView) findViewById(ResUtil.getResourceId(context,"id", "title_bar_title"));
		clear_title.setText(ResUtil.getResourceId(context, "string","rubbish_clear"));

		if (hasRootPermission()) {
			clearCache = mLayoutInflater.inflate(ResUtil.getResourceId(context, "layout","sysclear_cache_root"), null);
		} else {
			clearCache = mLayoutInflater.inflate(ResUtil.getResourceId(context, "layout","sysclear_cache"), null);
		}

		mCacheAdapter = new NewCacheAdatper(this.getBaseContext(), mCacheList);

		if (hasRootPermission()) {
			cacheAllCheckbox = (CheckBox) clearCache.findViewById(ResUtil.getResourceId(context, "id","checkbox_select_all"));
			cacheAllCheckbox.setChecked(true);// 默認情況全選按鈕設為選中
			cacheAllCheckbox.setVisibility(View.VISIBLE);
		}

		// Must come before refreshViews, which writes into mCachebarleft and mCachebarright; those
		// fields stay null until initTopbar finds them.
		initTopbar();
		refreshViews();

		// The button is looked up after refreshViews. That method may return early on an empty
		// list, so this lookup and the listener do not depend on it.
		mCacheClearBtn=(Button) clearCache.findViewById(ResUtil.getResourceId(context, "id","clean_btn_all"));
		mCacheClearBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Nothing happens when no item counts as selected. With the root flag false the
				// count is taken in the non-root sense.
				if (mCacheAdapter.getSelectedItemCount(hasRootPermission()) > 0) {

					if (hasRootPermission())
						mCacheAdapter.clearSelectedTrash();
					else
						mCacheAdapter.clearAllTrash(getBaseContext());

					// Refreshes at once; the adapter later calls onClearFinished, which refreshes
					// again with afterclean set.
					refreshViews();
				}

			}
		});

		cacheListView = (ListView) clearCache.findViewById(ResUtil.getResourceId(context, "id", "list"));
		cacheListView.setAdapter(mCacheAdapter);



		// initViewsRoot uses cacheListView and mCacheClearBtn, so it has to run after both are
		// assigned.
		if (hasRootPermission()) {
			initViewsRoot();
		}

		clearRemanent = mLayoutInflater.inflate(ResUtil.getResourceId(context,"layout", "sysclear_remanent"), null);

		remanetListview = (ListView) clearRemanent
				.findViewById(ResUtil.getResourceId(context, "id", "list"));

		mRemanentAdapter = new NewRemanentAdapter(getBaseContext(),mRemanentList);

		remanetListview.setAdapter(mRemanentAdapter);
		remanentAllCheckbox = (CheckBox) clearRemanent.findViewById(ResUtil.getResourceId(context, "id","checkbox_select_all"));
		remanentAllCheckbox.setChecked(true);// 默认设为选中
		remanentAllCheckbox.setVisibility(View.VISIBLE);

		initRemanentTopbar();
		// initRemanentTopbar must run first because refreshRemanentView writes into the bar views
		// it finds.
		refreshRemanentView();

		mRemanentClearBtn=(Button) clearRemanent.findViewById(ResUtil.getResourceId(context, "id","clean_btn_all"));
		mRemanentClearBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only starts the clear and redraws the rows; the bar text and toast are updated
				// later by the adapter's onClearFinished.
				mRemanentAdapter.clearSelectedTrash();
				mRemanentAdapter.notifyDataSetChanged();

			}
		});

		remanetListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Tapping a row flips that item's checked flag. The refresh then recounts
						// the selection for the button label and the select-all checkbox.
						mRemanentAdapter.getItem(position).toggle();
						mRemanentAdapter.notifyDataSetChanged();
						refreshRemanentView();
					}
				});

		clearSys = mLayoutInflater.inflate(ResUtil.getResourceId(context,"layout", "sysclear_system"), null);

		sysListView = (ListView) clearSys.findViewById(ResUtil.getResourceId(context, "id", "list"));

		mSystemAdapter = new NewSysAdapter(getBaseContext(), systemResult);


        sysListView.setAdapter(mSystemAdapter);

		initSysTopbar();
		refreshSysView();

		progressBar = (LinearLayout)clearSys.findViewById(ResUtil.getResourceId(context, "id", "progress_bar"));

		mSysClearBtn=(Button) clearSys.findViewById(ResUtil.getResourceId(context, "id","clean_btn_all"));
		mSysClearBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The progress bar stays up until NewSysAdapter.onSysClearFinished hides it.
				progressBar.setVisibility(View.VISIBLE);

				mSystemAdapter.clearSelectedTrash();

			}
		});

		sysListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						mSystemAdapter.getItem(position).toggle();
						mSystemAdapter.notifyDataSetChanged();
						refreshSysView();
					}
				});

		// view pager
		mListViews = new ArrayList<View>();
		mListViews.add(clearCache);
		mListViews.add(clearRemanent);
		mListViews.add(clearSys);
		
		// The tab titles passed below follow the same cache, leftover, system order as mListViews,
		// so tab index equals page index.
		viewPager = (ViewPager) findViewById(ResUtil.getResourceId(context, "id", "clearpager"));
		viewPager.setAdapter(new ViewPagerAdapter());
		ctp = (CustomTabPage) findViewById(ResUtil.getResourceId(context, "id",
				"clear_tab_group"));
		ctp.setItems(
				new int[] {
                        ResUtil.getResourceId(context, "string",
                                "sysclear_cache_title"),
                        ResUtil.getResourceId(context, "string",
                                "sysclear_trash_title"),
                        ResUtil.getResourceId(context, "string",
                                "sysclear_system_title") },
				viewPager);
		
		// Keeps the highlighted tab in step when the user swipes between pages instead of tapping
		// a tab.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				ctp.selectTab(index);				
			}
		});

	}

	
	/**
	 * Serves the three page views prebuilt in findViews instead of creating new ones. Each page's
	 * key object is its own view, so isViewFromObject compares the view to the key. saveState
	 * returns null, so the pager keeps no state across restores.
	 */
	class ViewPagerAdapter extends PagerAdapter {   

        @Override  
        public void destroyItem(View container, int position, Object object) {   
                ((ViewGroup) container).removeView((View) object); 
        }  
  
        @Override  
        public void finishUpdate(View container) { } 
        
        @Override  
        public int getCount() {    
                return mListViews.size();  
        }

		@Override  
        public Object instantiateItem(View container, int position){  
                // The view is added only when the container is a ViewPager, but it is returned
                // either way so that the key still matches in isViewFromObject.
                if(container instanceof ViewPager){  
                    ((ViewPager)container).addView(mListViews.get(position), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                }
                return mListViews.get(position);   
        }

        @Override  
        public boolean isViewFromObject(View view, Object object) {   
                return view.equals(object);  
        } 

        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override  
        public Parcelable saveState() { return null; }

        @Override  
        public void startUpdate(View container) {} 

}

	CustomTabPage ctp;
	private ViewPager viewPager;	
    
	/**
	 * The guard skips setup once the switcher has children. ViewSwitcher accepts at most two
	 * children, so a second setFactory would try to add more and fail.
	 */
	private void initRemanentTopbar() {
		// top bar text
		if (mRemanentbarright == null || mRemanentbarright.getChildCount() == 0) {
			mRemanentbarleft = (TextView) clearRemanent
					.findViewById(ResUtil.getResourceId(context, "id",
							"bottom_bar_text_left"));
			mRemanentbarright = (TextSwitcher) clearRemanent
					.findViewById(ResUtil.getResourceId(context, "id",
							"bottom_bar_text_right"));
			Log.d("cleanlog", "mbottom_bar_right = " + mCachebarright);
			// setFactory calls makeView twice, creating the two TextViews that the switcher
			// alternates between on each setText.
			mRemanentbarright.setFactory(this);

			// New text slides in upward and the old text slides out downward each time setText
			// changes the value.
			Animation in = AnimationUtils.loadAnimation(getBaseContext(),
					ResUtil.getResourceId(context, "anim", "slide_in_up"));
			Animation out = AnimationUtils.loadAnimation(getBaseContext(),
					ResUtil.getResourceId(context, "anim", "slide_out_down"));
			mRemanentbarright.setInAnimation(in);
			mRemanentbarright.setOutAnimation(out);
		}

	}

	/**
	 * Same setup as initRemanentTopbar, applied to the system page's bar views.
	 */
	private void initSysTopbar() {
		// top bar text
		if (mSysbarright == null || mSysbarright.getChildCount() == 0) {
			mSysbarleft = (TextView) clearSys.findViewById(ResUtil.getResourceId(context, "id", "bottom_bar_text_left"));
					
			mSysbarright = (TextSwitcher) clearSys
					.findViewById(ResUtil.getResourceId(context, "id",
							"bottom_bar_text_right"));

			mSysbarright.setFactory(this);

			Animation in = AnimationUtils.loadAnimation(getBaseContext(),
					ResUtil.getResourceId(context, "anim", "slide_in_up"));
			Animation out = AnimationUtils.loadAnimation(getBaseContext(),
					ResUtil.getResourceId(context, "anim", "slide_out_down"));
			mSysbarright.setInAnimation(in);
			mSysbarright.setOutAnimation(out);
		}

	}

	/**
	 * Same setup as initRemanentTopbar, applied to the cache page's bar views.
	 */
	private void initTopbar() {
		// top bar text
		if (mCachebarright == null || mCachebarright.getChildCount() == 0) {
			
			mCachebarleft = (TextView) clearCache.findViewById(ResUtil.getResourceId(context, "id", "bottom_bar_text_left"));
			
			mCachebarright = (TextSwitcher) clearCache
					.findViewById(ResUtil.getResourceId(context, "id",
							"bottom_bar_text_right"));
			Log.d("cleanlog", "mbottom_bar_right = " + mCachebarright);
			mCachebarright.setFactory(this);

			Animation in = AnimationUtils.loadAnimation(getBaseContext(),
					ResUtil.getResourceId(context, "anim", "slide_in_up"));
			Animation out = AnimationUtils.loadAnimation(getBaseContext(),
					ResUtil.getResourceId(context, "anim", "slide_out_down"));
			mCachebarright.setInAnimation(in);
			mCachebarright.setOutAnimation(out);
		}

	}

	/**
	 * Reached only in the root case. It enables per-row toggling and labels the clear button with
	 * the current selected count.
	 */
	private void initViewsRoot() {
		cacheListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						mCacheAdapter.getItem(position).toggle();
						mCacheAdapter.notifyDataSetChanged();
						refreshViews();
					}
				});

		mCacheClearBtn.setText(getResources().getString(ResUtil.getResourceId(context, "string", "sysclear_clear_one_key_process"),
						mCacheAdapter.getSelectedItemCount(true)));

	}

	/**
	 * Does work only when hasRootPermission is true; otherwise the cache clear button keeps its
	 * label.
	 */
	private void refreshClearButton() {
		if (hasRootPermission()) {
			refreshClearButtonRoot();
		}
		if (mCacheAdapter != null && mCacheClearBtn == null) {
		}
	}

	private void refreshClearButtonRoot() {
		// Recounts the selection in the root sense, relabels the button with that count and syncs
		// the select-all checkbox.
		final int count = mCacheAdapter.getSelectedItemCount(true);
		mCacheClearBtn=(Button) clearCache.findViewById(ResUtil.getResourceId(context, "id","clean_btn_all"));
		mCacheClearBtn.setText(getResources().getString(ResUtil
						.getResourceId(context, "string",
								"sysclear_clear_one_key_process"), count));
		// Checked only when every item is selected and the list is not empty. For example, 3 of 3
		// gives checked, 2 of 3 gives unchecked, and 0 of 0 gives unchecked.
		boolean checked = count == mCacheAdapter.getCount() && count != 0;
		cacheAllCheckbox.setChecked(checked);
		cacheAllCheckbox
				.setOnCheckedChangeListener(mCacheAllCheckboxChangeListenr);
		cacheAllCheckbox.setOnClickListener(mCacheAllCheckboxListener);
	}

	/**
	 * For an empty or missing adapter, hides the content, shows the empty placeholder and returns
	 * before any bar view is touched. Otherwise it fills the bar with the item count and total
	 * size, labels the clear button with the selected file count and syncs the select-all
	 * checkbox.
	 */
	@SuppressWarnings("deprecation")
	final void refreshRemanentView() {
		if (mRemanentAdapter == null || mRemanentAdapter.getCount() == 0) {
			clearRemanent.findViewById(ResUtil.getResourceId(context, "id","content")).setVisibility(View.GONE);
			clearRemanent.findViewById(ResUtil.getResourceId(context, "id","noremanent")).setVisibility(View.VISIBLE);
			return;
		}
		
		// The format string receives the item count, for example 12, and that part of the text is
		// highlighted from a fixed start offset up to but not including the last character.
		String baseString = getResources().getString(ResUtil.getResourceId(context,"string","sysclear_trash_total_file_num"),mRemanentAdapter.getCount());
		HighlightText span_gone = new HighlightText(baseString);
		span_gone.highlight(getResources().getColor(
				ResUtil.getResourceId(context, "color", "highlight")), 5,
				baseString.length() - 1);

		mRemanentbarleft.setText(span_gone.build());
		String sumHumanSize = mRemanentAdapter.getRemanentHumenSize();
		mRemanentbarright.setText(sumHumanSize);

		final int count = mRemanentAdapter.getSelectedRemanentFileCount();
		Button clearBtn = (Button) clearRemanent.findViewById(ResUtil.getResourceId(context, "id","clean_btn_all"));
		clearBtn.setText(getResources().getString(ResUtil
				.getResourceId(context, "string",
						"sysclear_clear_one_key_process"), count));
		// Example: 4 selected of 4 items gives checked, and 0 selected of 4 gives unchecked; the
		// empty case already returned above.
		boolean checked = count == mRemanentAdapter.getCount() && count != 0;
		// If this flips the state, the previously attached change listener fires and refreshes
		// again. The nested call sets the same value, so no further change event follows.
		remanentAllCheckbox.setChecked(checked);
		remanentAllCheckbox
				.setOnCheckedChangeListener(mRemanentAllCheckboxChangeListenr);
		remanentAllCheckbox.setOnClickListener(mRemanentAllCheckboxListener);
	}

	/**
	 * Has no empty check, so it always formats the junk file count and total size into the system
	 * bar. It relies on initSysTopbar having assigned mSysbarleft and mSysbarright.
	 */
	@SuppressWarnings("deprecation")
	final void refreshSysView() {

		String baseString = getResources().getString(ResUtil.getResourceId(context, "string", "sysclear_cate_scan_result"),mSystemAdapter.getJunkFileCount());
		HighlightText span_gone = new HighlightText(baseString);
		span_gone.highlight(getResources().getColor(
				ResUtil.getResourceId(context, "color", "highlight")), 5,
				baseString.length() - 1);

		mSysbarleft.setText(span_gone.build());
		String sumHumanSize = mSystemAdapter.getJunkFileHumenSize();
		mSysbarright.setText(sumHumanSize);

	}

	final void refreshViews() {

		// The bar text is set before the empty check, so the totals still update when the list is
		// empty.
		mCachebarleft.setText(getLeftTitleNotice());
		mCachebarright.setText(getRightTitleNotice());

		// An empty list swaps the content for the no-cache placeholder and skips the button
		// refresh.
		if (mCacheAdapter == null || mCacheAdapter.getCount() == 0) {
			clearCache.findViewById(ResUtil.getResourceId(context, "id","content")).setVisibility(View.GONE);
			clearCache.findViewById(ResUtil.getResourceId(context, "id","nocache")).setVisibility(View.VISIBLE);
			return;
		}

		refreshClearButton();
	}

	/**
	 * After a clear, shows the cleaned file count with a highlight starting at a fixed offset.
	 * Otherwise it shows the scanned item count through the HighlightText constructor that takes
	 * only a colour.
	 */
	private CharSequence getLeftTitleNotice() {
		CharSequence notice = null;
		if (afterclean) {
			String realtitle = getResources().getString(ResUtil.getResourceId(context,"string", "sysclear_opti_cache_tip"),mCacheAdapter.getCleanCacheFileNum());
			HighlightText spannable = new HighlightText(realtitle);
			spannable.highlight(getResources().getColor(ResUtil.getResourceId(context,"color", "highlight")), 2,realtitle.length() - 1);
			notice = spannable.build();
		} else {
			String realtitle = getResources().getString(ResUtil.getResourceId(context,"string", "sysclear_cache_tips"),mCacheAdapter.getCount());
			notice = new HighlightText(realtitle, getResources().getColor(ResUtil.getResourceId(context, "color", "highlight"))).build();
		}
		return notice;
	}

	/**
	 * Shows the cleaned size after a clear, otherwise the summed size for the current root mode.
	 */
	private CharSequence getRightTitleNotice() {
		CharSequence notice = null;
		if (afterclean) {
			notice = mCacheAdapter.getCleanCacheFileHumenSize();
		} else {
			notice = mCacheAdapter.getSumHumanSize(hasRootPermission());
		}
		return notice;
	}

	/**
	 * Adds size to a running total shared by all three pages: a stored 1000 plus a size of 250
	 * leaves 1250, and a missing key starts from 0. The size must not be null, because unboxing a
	 * null Long throws.
	 */
	private void setShareForOneClick(Long size) {
		SharedPreferences mPreferences = getSharedPreferences("Delete_Rubbish_Size", Context.MODE_PRIVATE);
		Long rubbish_size = mPreferences.getLong("rubbish_size", 0);
		mPreferences.edit().putLong("rubbish_size", rubbish_size+size).commit();
	}

	/**
	 * Routes the cache adapter's callbacks into this activity's cache-page refresh and clean-toast
	 * logic.
	 */
	public class NewCacheAdatper extends CacheAdapter {
		public NewCacheAdatper(Context context, List<CacheItem> cacheList) {
			super(context, cacheList);
		}

		@Override
		public void refesh() {
			refreshViews();
		}

		@Override
		public void onClearFinished() {
			// Must be set before refreshViews so that both bar texts switch to the cleaned totals.
			afterclean = true;
			showCleanToast();
			mCacheAdapter.notifyDataSetChanged();
			refreshViews();
		}
	}

	/**
	 * Routes the leftover-file adapter's callbacks into refreshRemanentView. On completion it also
	 * shows a toast built from the cleaned count plus the cleaned size and records that size.
	 */
	public class NewRemanentAdapter extends RemanentAdapter {

		public NewRemanentAdapter(Context c,
				LinkedList<RemanentItem> canliuInfos) {
			super(c, canliuInfos);
		}

		@Override
		public void remanentrefesh() {
			refreshRemanentView();
		}
		
		@Override
		public void onClearFinished() {
			refreshRemanentView();															
			String tips = AllRubbish.this.getResources().getString(ResUtil.getResourceId(AllRubbish.this.context,"string", "sysclear_opti_cache_tip"),													
			mRemanentAdapter.getCleanJunkFileNum());													
			tips = tips + mRemanentAdapter.getCleanJunkFileHumenSize();
			setShareForOneClick(mRemanentAdapter.getAllCleanJunkFileSize());															
			Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Routes the system adapter's callbacks into refreshSysView. On completion it empties the
	 * cleared categories, hides the progress bar, shows a toast and records the freed size.
	 */
	public class NewSysAdapter extends MySystemAdapter {

		public NewSysAdapter(Context c,
				List<JunkTypeFiles> canliuInfos) {
			super(c, canliuInfos);
		}

		@Override
		public void sysrefesh() {
			refreshSysView();
		}
		
		@Override
		public void onSysClearFinished() {
			// Five is the number of categories added in onCreate. Emptying the file lists of the
			// checked categories makes the counts and sizes drop in the refresh below.
			for (int i = 0; i < 5; i++) {
				if(getItem(i).isChecked() == true)
					getItem(i).getFiles().clear();
			}
			progressBar.setVisibility(View.GONE);

			notifyDataSetChanged();
			refreshSysView();															
			String tips = AllRubbish.this.getResources().getString(ResUtil.getResourceId(AllRubbish.this.context,"string", "sysclear_opti_cache_tip"),													
			mSystemAdapter.getCleanJunkFileNum());													
			tips = tips + mSystemAdapter.getCleanJunkFileHumenSize();
			setShareForOneClick(mSystemAdapter.getAllCleanSize());						
			Toast.makeText(AllRubbish.this.getBaseContext(), tips, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Only redraws the rows and refreshes the bar; changing the item selection is left to the
	 * click listener.
	 */
	private CompoundButton.OnCheckedChangeListener mCacheAllCheckboxChangeListenr = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mCacheAdapter.notifyDataSetChanged();
			refreshViews();
		}
	};

	/**
	 * Reads the checkbox state at click time, sets the box and every item to the opposite state,
	 * then redraws. refreshViews recomputes the box from the item counts afterwards.
	 */
	private View.OnClickListener mCacheAllCheckboxListener = new View.OnClickListener() {
		public void onClick(View v) {
			int count = mCacheAdapter.getCount();
			boolean checked = cacheAllCheckbox.isChecked();
			cacheAllCheckbox.setChecked(!checked);
			for (int i = 0; i < count; i++) {
				mCacheAdapter.getItem(i).setChecked(!checked);
			}
			mCacheAdapter.notifyDataSetChanged();
			refreshViews();
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mRemanentAllCheckboxChangeListenr = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mRemanentAdapter.notifyDataSetChanged();
			refreshRemanentView();
		}
	};

	/**
	 * Same scheme as the cache select-all click listener, applied to the leftover-file items and
	 * refreshRemanentView.
	 */
	private View.OnClickListener mRemanentAllCheckboxListener = new View.OnClickListener() {
		public void onClick(View v) {
			int count = mRemanentAdapter.getCount();
			boolean checked = remanentAllCheckbox.isChecked();
			remanentAllCheckbox.setChecked(!checked);
			for (int i = 0; i < count; i++) {
				mRemanentAdapter.getItem(i).setChecked(!checked);
			}
			mRemanentAdapter.notifyDataSetChanged();
			refreshRemanentView();
		}
	};

	/**
	 * Used by all three TextSwitchers: each gets two right-aligned TextViews in the highlight
	 * colour.
	 */
	public View makeView() {
		TextView t = new TextView(this.getBaseContext());
		t.setGravity(Gravity.RIGHT);
		t.setTextColor(getResources().getColor(
				ResUtil.getResourceId(context, "color", "highlight")));
		return t;
	}

	private void showCleanToast() {
		String tips = getResources().getString(ResUtil.getResourceId(context,
				"string", "sysclear_opti_cache_tip"),
				mCacheAdapter.getCleanCacheFileNum());
		tips = tips + mCacheAdapter.getCleanCacheFileHumenSize();
		Log.d("cleanlog","cache size = " + tips + " realsize " + mCacheAdapter.getCacheSize());
		setShareForOneClick(mCacheAdapter.getCacheSize());
		Toast.makeText(getBaseContext(), tips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the new screen width after rotation and rebuilds the tab strip at that width before
	 * handing the change to the superclass.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		/**************************
		 * 为适应方向变化的重绘
		 *****************************/
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.i("cleanlog", "onConfigurationChanged:" + dm.widthPixels);
		ctp.pageWidth = dm.widthPixels;
		ctp.removeAllViews();
		ctp.setupTabs();

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned first because every ResUtil lookup below needs it.
		context = getBaseContext();

		// Only pads follow the sensor orientation; other devices keep the orientation they already
		// have.
		if (HttpUtils.detectDeviceType(context) == HttpUtils.DEVICETYPE.DEVICE_PAD) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResUtil.getResourceId(context, "layout", "rubbish_main"));

		ImageView setButton = (ImageView) findViewById(ResUtil.getResourceId(
				context, "id", "title_bar_set_btn"));
		mTitleBack = (ImageView) findViewById(ResUtil.getResourceId(context,
				"id", "title_bar_back"));
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setButton.setVisibility(View.INVISIBLE);

		// These lists replace the field defaults and must be in place before findViews wraps them
		// in adapters.
		mCacheList = AllRubbishInfoManager.getInstance().getCacheInfos();

		mRemanentList = AllRubbishInfoManager.getInstance()
				.getmCanliuResultInfos();
		
		// The insertion order fixes each category's index, which onSysClearFinished depends on
		// when it walks indices 0 to 4.
		systemResult = new ArrayList<JunkTypeFiles>();
		systemResult.add(new JunkTypeFiles(JunkFile.JunkFileType.TEMP_FILE, AllRubbishInfoManager.getInstance().getmTmpFilesInfos()));
		systemResult.add(new JunkTypeFiles(JunkFile.JunkFileType.THUMB_FILE, AllRubbishInfoManager.getInstance().getmThumbFilesInfos()));
		systemResult.add(new JunkTypeFiles(JunkFile.JunkFileType.LOG_FILE, AllRubbishInfoManager.getInstance().getmLogFilesInfos()));
		systemResult.add(new JunkTypeFiles(JunkFile.JunkFileType.LOST_FILE, AllRubbishInfoManager.getInstance().getmLostFilesInfos()));
		systemResult.add(new JunkTypeFiles(JunkFile.JunkFileType.EMPTY_DIR, AllRubbishInfoManager.getInstance().getmEmptyDirsInfos()));
		
		Log.d("cleanlog", "nnnnnn = " + mCacheList.size() + " empty num = " + AllRubbishInfoManager.getInstance().getmEmptyDirsInfos().size());
		mLayoutInflater = getLayoutInflater();
		mContext = getBaseContext();

		findViews();

	}

	/**
	 * onCreate has already run findViews, so mCacheAdapter exists here. If it reports a package
	 * awaiting refresh, that package is rescanned.
	 */
	@Override
	protected void onResume() {
		Log.d("cleanlog", "clear cache resume");		
		if (mCacheAdapter.getAppNeedRefresh()!= null){
			mCacheAdapter.startScanPkg(mCacheAdapter.getAppNeedRefresh());
		}
		super.onResume();
	}
}
