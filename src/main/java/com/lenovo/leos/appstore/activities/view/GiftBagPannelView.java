/*
 * Stacks one GiftBagItemView per gift bag vertically, with a divider image between neighbours. It
 * reuses the children it already holds and adds new ones only when there are more bags than views.
 * When the list shrinks, surplus views and their dividers are hidden rather than removed, so a
 * later longer list can show them again.
 */
package com.lenovo.leos.appstore.activities.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.leos.ams.GiftBagListRequest.GiftBagItem;
import com.lenovo.leos.appstore.R;

import java.util.List;

public class GiftBagPannelView extends LinearLayout{
	private static final String TAG = "GiftBag";
	protected LayoutInflater mInflater;
	private Context mContext;
	private List<GiftBagItem> mGiftBags;
	private ImageView mGiftDriver ;
	private long mSysSticks;
	private long mLocalSticks;
	public GiftBagPannelView(Context context) {
		super(context);
		this.mContext = context;
		initUi();
	}
	
	public GiftBagPannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initUi();
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public GiftBagPannelView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initUi();
	}
	
	private void initUi(){
		setBackgroundResource(R.drawable.gift_tipbg);
		this.setOrientation(LinearLayout.VERTICAL);
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setGiftBags(List<GiftBagItem> bags, String packageName, final long sysSticksTime, final long localSticksTime) {
		mGiftBags = bags;
		mSysSticks = sysSticksTime;
		mLocalSticks = localSticksTime;
		// children alternate item views and dividers: item, divider, item, ...
		int childCount = (getChildCount()+1)/2;
		int len = bags == null ? 0: bags.size();
		for (int i=0; i<len; i++) {
			GiftBagItemView giftView;
			if (i < childCount) {
				giftView = (GiftBagItemView) getChildAt(i * 2);
				giftView.setVisibility(View.VISIBLE);
				// For i = 0 the index is -1, and getChildAt returns null, so the first item has no
				// divider to show.
				View driver = getChildAt(i * 2 - 1);
				if (driver != null) {
					driver.setVisibility(View.VISIBLE);
				}
			} else {
				giftView = new GiftBagItemView(mContext);
				// A divider is added before every item except the first, which keeps items at even
				// child indexes.
				if (i > 0) {
					mGiftDriver = (ImageView) mInflater.inflate(R.layout.gift_bag_driver, null);
					this.addView(mGiftDriver);
				}
				this.addView(giftView);
			}
			giftView.setGiftBagItem(mGiftBags.get(i), packageName, mSysSticks, mLocalSticks);
		}
		if (childCount > len) {
			// Example: 3 existing items and 1 bag hide items at children 4 and 2 and dividers at 3
			// and 1, while child 0 stays visible.
			for (int i=childCount-1; i>= len; i--) {
				View v = getChildAt(i * 2);
				v.setVisibility(View.GONE);
				if (i > 0) {
					View d = getChildAt(i * 2 - 1);
					d.setVisibility(View.GONE);
				}
			}
		}
	}

}
