/*
 * Shows one promotional banner chosen from a list of ads, skipping any the user has closed before.
 * Closed ads are remembered in the Ad_List shared preferences, keyed by ad image path, where true
 * means closed. LoadContentTask picks the first unclosed ad in doInBackground and applies it to
 * the views in onPostExecute. initUi starts that task once, and setNewAdList starts it again with
 * a new list. Taps on the image, the editor text or the enter button open the ad target; the close
 * button hides the banner, records the ad as closed and notifies OnAdClickListener.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.AdBitmapUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeAsyncTask;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class FeaturedTopAdView extends RelativeLayout implements
		OnClickListener {

	private static final String TAG = "FeaturedTopAdView";

	private View adTop;
	private TextView adTitle;
	private TextView adContents;
	private ImageView adBackground;
	private TextView adEditer;
	private ImageView adIcon;
	private View adClose;
	private TextView adEnter;

	private OnAdClickListener mOnAdClickListener;

	/**
	 * Stays empty for views created from XML, since only the list constructor sets it; it goes
	 * into the referer and into tracking on ad clicks.
	 */
	private String pageName = "";

	/**
	 * The ad currently shown, set only when filtering yields a non-null ad; clicks, closing and
	 * updateIconView act on it.
	 */
	private NewAdEnty curNewAdEnty = null;

	/**
	 * Kept to find the shown ad's position for click tracking; entries are compared by identity,
	 * not equality.
	 */
	private List<NewAdEnty> newAdList = null;

	public static final String PREFERENCE = "Ad_List";

	public FeaturedTopAdView(Context context, String currPageName,
			List<NewAdEnty> adList) {
		super(context);
		this.pageName = currPageName;
		initUi(context, adList);
	}

	public FeaturedTopAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Starts filtering with a null list, which fails inside filterOldAd and yields null, so
		// the banner stays hidden until setNewAdList is called.
		initUi(context, null);
	}

	public FeaturedTopAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context, null);
	}

	protected class LoadContentTask extends LeAsyncTask<Object, Void, NewAdEnty> {
		public LoadContentTask() {
		}

		@Override
		protected NewAdEnty doInBackground(Object... params) {
			NewAdEnty enty = null;
			try {
				// Unchecked cast of the single parameter; any failure is logged and the task
				// returns null, which hides the banner.
				List<NewAdEnty> adList = (List<NewAdEnty>) params[0];
				enty = filterOldAd(adList);
			} catch (Exception e) {
				LogHelper.e(TAG, e.getMessage());
			}

			return enty;
		}

		@Override
		protected void onPostExecute(NewAdEnty entry) {
			try {
				updateUiAfterFilter(entry);
			} catch (Exception e) {
				LogHelper.e(TAG, e.getMessage());
			}
			super.onPostExecute(entry);
		}
	}

	public void setNewAdList(List<NewAdEnty> ads) {
		// Stored before the task runs, so onClick can find the chosen entry by identity in this
		// same list.
		newAdList = ads;
		new LoadContentTask().execute(ads);
	}

	/**
	 * Returns the first ad whose path is not marked closed, and writes false for every unclosed
	 * path so each ad it sees gets an entry. For ads A, B and C with only A closed, it returns B
	 * and stores false for B and C. Returns null for an empty or null list, or when every ad is
	 * closed.
	 */
	private NewAdEnty filterOldAd(List<NewAdEnty> adList) {
		NewAdEnty current = null;
		try {
			SharedPreferences pref = getContext().getSharedPreferences(
					PREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editer = pref.edit();
			for (NewAdEnty enty : adList) {
				// A missing key defaults to false, so new ads count as unclosed.
				if (pref.getBoolean(enty.getAdPath(), false)) {
					LogHelper.d("edison", "continue" + enty.getAdPath());
					continue;
				} else {
					if (current == null) {
						current = enty;
					}
					LogHelper.d("edison", "insert" + enty.getAdPath());
					editer.putBoolean(enty.getAdPath(), false);
				}
			}
			// commit writes synchronously, so the flags are stored before this method returns.
			editer.commit();
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage());
		}
		return current;
	}

	public void setOnAdClickListener(OnAdClickListener listener) {
		mOnAdClickListener = listener;
	}

	private String getCurrPageName() {
		return pageName;
	}

	public interface OnAdClickListener {
		void onClose();
	}

	private void initUi(Context context, List<NewAdEnty> adEntyList) {

		newAdList = adEntyList;

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.top_ad_layout_new, this, true);

		adTop = findViewById(R.id.top_ad);

		adTitle = (TextView) findViewById(R.id.ad_top_title);

		adContents = (TextView) findViewById(R.id.ad_top_content);

		adBackground = (ImageView) findViewById(R.id.ad_top_bg);
		adBackground.setOnClickListener(this);

		adIcon = (ImageView) findViewById(R.id.ad_top_editer_icon);
		adEditer = (TextView) findViewById(R.id.ad_top_editer);
		adEditer.setOnClickListener(this);

		adClose = findViewById(R.id.ad_top_close_btn);
		adClose.setOnClickListener(this);

		adEnter = (TextView) findViewById(R.id.ad_top_enter_btn);
		adEnter.setOnClickListener(this);

		// Sets the image height from AdBitmapUtil up front, independent of the image that is later
		// loaded.
		ViewGroup.LayoutParams adBackgroundLp = adBackground.getLayoutParams();
		adBackgroundLp.height = AdBitmapUtil
				.getFeatureAdBitmapHeight(context);
		adBackground.setLayoutParams(adBackgroundLp);

		new LoadContentTask().execute(adEntyList);
	}

	private void updateUiAfterFilter(NewAdEnty enty) {
		if (enty != null) {
			ImageUtil.setAdDrawable(adBackground, enty.getAdPath());
			ImageUtil.setAppIconDrawable(adIcon, enty.getHeadPath());
			// The description is always set, while the title, editor text and button text replace
			// the layout's defaults only when non-empty.
			adContents.setText(enty.getDesc());

			String title = enty.getDescTitle();
			if (!TextUtils.isEmpty(title)) {
				adTitle.setText(title);
			}

			String editer = enty.getShortDesc();
			if (!TextUtils.isEmpty(editer)) {
				adEditer.setText(editer);
			}

			String enter = enty.getButtonDesc();
			if (enter != null && enter.length() > 0) {
				adEnter.setText(enter);
			}
			curNewAdEnty = enty;
			adTop.setVisibility(View.VISIBLE);
		} else {
			adTop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		final int id = v.getId();

		// The image, the editor text and the enter button all open the same target.
		if (id == R.id.ad_top_enter_btn || id == R.id.ad_top_editer
				|| id == R.id.ad_top_bg) {
			if (curNewAdEnty != null) {
				final NewAdEnty currEnty = curNewAdEnty;
				// sign is the shown ad's index in newAdList, or -1 when it is not there; for a
				// list A, B, C showing B it is 1. It goes into the referer after '#' and into
				// Tracer.clickAd.
				int sign = 0;
				boolean find = false;
				if (newAdList != null) {
					for (NewAdEnty enty : newAdList) {
						if (enty == currEnty) {
							find = true;
							break;
						}
						sign++;
					}
				}
				if (!find) {
					sign = -1;
				}
				final String pageName = getCurrPageName();

				LeApp.setReferer("magicplus://ptn/page.do?param=adv"
						+ "&pageName=" + pageName + "#" + sign);

				Tracer.clickAd(currEnty.getTargetUrl(), pageName, sign);

				final Intent intent = new Intent();

				String url = currEnty.getTargetUrl();

				if (url != null && url.contains("magicplus://ptn")) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					getContext().startActivity(intent);
				} else {
					intent.setAction("com.lenovo.leos.appstore.Goto_Web_Page");
					intent.putExtra("Url", url);
					if (url != null && url.contains("letaope")) {
						intent.putExtra("Target", "1");
					}
					getContext().sendBroadcast(intent);
				}
			}
		} else if (id == R.id.ad_top_close_btn) {
			// Hides the banner even with no current ad, then marks the ad's path true so
			// filterOldAd skips it on later loads.
			adTop.setVisibility(View.GONE);
			if (curNewAdEnty != null) {
				NewAdEnty currEnty = curNewAdEnty;

				SharedPreferences pref = getContext().getSharedPreferences(
						PREFERENCE, Context.MODE_PRIVATE);
				SharedPreferences.Editor editer = pref.edit();
				editer.putBoolean(currEnty.getAdPath(), true);
				editer.commit();
				ContentValues values = new ContentValues();
				values.put("path", currEnty.getAdPath());
				values.put("url", currEnty.getTargetUrl());
				Tracer.userAction("closeAdv", values);
			}
			if (mOnAdClickListener != null) {
				// The listener is told of every close tap, whether or not an ad was shown.
				mOnAdClickListener.onClose();
			}
		}
	}

	/**
	 * Reloads the shown ad's icon from its head path; does nothing until an ad has been shown.
	 */
	public void updateIconView() {
		if (curNewAdEnty != null) {
			ImageUtil.setAppIconDrawable(adIcon, curNewAdEnty.getHeadPath());
		}
	}

}
