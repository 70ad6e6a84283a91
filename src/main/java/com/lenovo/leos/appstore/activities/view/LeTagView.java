/*
 * A TextView that shows one of several badge styles, each a background drawable plus a text
 * string, chosen by an int type code. The drawables are loaded into static fields when the class
 * is first initialized, using the application context, so LeApp must already have its context by
 * then. All instances share these Drawable objects. setTag picks the badge and the visibility, and
 * changeVisible switches between shown and gone.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.utils.LeApp;

public class LeTagView extends TextView {
	public static final int SPECIAL = 0;
	public static final int HOT = 1;
	public static final int FIRST = 2;
	public static final int DEFAULT = 3;
	public static final int OFFICIAL = 4;
	public static final int V = 5;
	public static final int CHINESE = 6;
	public static final int KILLAD = 7;
	public static final int ACTIVITY = 8;
	public static final int GIFT = 9;
	public static final int BOON = 10;
	
	public static Drawable drawable_TagV;
	public static Drawable drawable_TagOfficial;
	public static Drawable drawable_TagHot;
	public static Drawable drawable_TagFirst;
	public static Drawable drawable_TagChinese;
	public static Drawable drawable_TagKillAd;
	public static Drawable drawable_TagActivity;
	public static Drawable drawable_TagGift;
	public static Drawable drawable_TagBoon;

	static {
		// Runs once, on first use of the class; a null context here would throw during class
		// initialization.
		Context ctx = LeApp.getApplicationContext();
		drawable_TagV = ctx.getResources().getDrawable(R.drawable.tag_v);
		drawable_TagOfficial = ctx.getResources().getDrawable(R.drawable.tag_official);
		drawable_TagHot = ctx.getResources().getDrawable(R.drawable.tag_hot);
		drawable_TagFirst = ctx.getResources().getDrawable(R.drawable.tag_first);

		drawable_TagChinese = ctx.getResources().getDrawable(R.drawable.tag_chinese);
		drawable_TagKillAd = ctx.getResources().getDrawable(R.drawable.tag_kill_ad);
		drawable_TagActivity = ctx.getResources().getDrawable(R.drawable.tag_activity);

		drawable_TagGift = ctx.getResources().getDrawable(R.drawable.tag_gift);
		drawable_TagBoon = ctx.getResources().getDrawable(R.drawable.tag_boon);
	}

	public LeTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeTagView(Context context) {
		super(context);
	}

	/**
	 * Shows the badge for the given tag type; DEFAULT hides the view.
	 */
	public void setTag(int tag) {
		// This int overload is separate from View.setTag(Object); an argument of type Integer goes
		// to View.setTag(Object) instead.
		boolean gone = false;

		switch (tag) {
			case SPECIAL :
				this.setBackgroundDrawable(drawable_TagV);
				this.setText(R.string.app_store_secondary_category_recommend_boutique);
				break;
			case HOT :
				this.setBackgroundDrawable(drawable_TagHot);
				this.setText(R.string.hottest);
				break;
			case FIRST :
				this.setBackgroundDrawable(drawable_TagFirst);
				this.setText(R.string.first_release);
				break;
			case DEFAULT :
				gone = true;
				this.setVisibility(View.GONE);
				break;
			case OFFICIAL :
				this.setBackgroundDrawable(drawable_TagOfficial);
				this.setText(R.string.app_store_secondary_category_recommend_official);
				break;
			case CHINESE :
				this.setBackgroundDrawable(drawable_TagChinese);
				this.setText(R.string.tag_chinese);
				break;
			case KILLAD :
				this.setBackgroundDrawable(drawable_TagKillAd);
				this.setText(R.string.kill_ad);
				break;
			case ACTIVITY :
				this.setBackgroundDrawable(drawable_TagActivity);
				this.setText(R.string.tag_activity);
				break;
			case GIFT :
				this.setBackgroundDrawable(drawable_TagGift);
				this.setText(R.string.tag_gift);
				break;
			case BOON :
				this.setBackgroundDrawable(drawable_TagBoon);
				this.setText(R.string.tag_boon);
				break;
			// V and any other code not listed here match no case, so the view becomes visible with
			// whatever background and text it had before.
			default:
		}
		// Every branch except DEFAULT ends with the view visible, which undoes an earlier DEFAULT
		// call.
		if (!gone) {
			this.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both VISIBLE and INVISIBLE count as shown and become GONE; only GONE becomes VISIBLE.
	 */
	public void changeVisible() {
		if(getVisibility() == View.GONE) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
}
