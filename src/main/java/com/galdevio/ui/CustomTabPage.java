/*
 * Draws a tab strip for a ViewPager: a row of equal-weight text tabs with a bar image that slides
 * under the selected one. setItems must supply the titles and pager before the first layout.
 * onLayout records the width and, on its first pass only, calls setupTabs to size and build
 * everything. setupTabs derives each tab's slot from pageWidth and tabCount, then places the bar
 * under the pager's current item. After that, selectTab slides the bar and recolours the tabs,
 * while a tab click changes the pager's page and recolours.
 */
package com.galdevio.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.cleanmanager.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义标签页
 */
public class CustomTabPage extends RelativeLayout implements View.OnClickListener {

	private Context context;
	/**
	 * Width in pixels from the most recent layout; setupTabs derives itemWidth and tabSpacing,
	 * also in pixels, from it.
	 */
	public int pageWidth = 1;
	public int itemWidth = 1;
	public int tabSpacing = 1;
	private TextView tabView = null;
	private List<TextView> tabViews = null;
	private RelativeLayout.LayoutParams indicatorParams = null;
	private LinearLayout.LayoutParams tabParams = null;
	private LinearLayout tabContainer = null;
	private ImageView indicator = null;
	private String[] titles = null;
	private ViewPager viewPager = null;
	private int tabCount = 1;
	/**
	 * Set on the first layout; selectTab does nothing until then, because the indicator and its
	 * params do not exist yet.
	 */
	private boolean initialized = false;
	private int currentIndex = 0;
	private int lastIndex = 0;

	public CustomTabPage(Context context) {
		super(context);
		this.context = context;
	}

	public CustomTabPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTabPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 切换位置
	 * @param cur 当前
	 * @param last 上一个
	 */
	private void animateIndicator(int cur, int last) {
		// Offsets are in pixels, relative to the indicator's laid-out position. Both branches give
		// toX = cur * slot. For example, with spacing 25, item 200, last 1 and cur 2, fromX is 250
		// and toX is 500.
		int fromX = last * (tabSpacing * 2 + itemWidth);
		int toX;
		if (cur > last) {
			toX = cur * (tabSpacing * 2 + itemWidth);
		} else {
			toX = fromX - ((last - cur) * (tabSpacing * 2 + itemWidth));
		}

		Animation animationDown = new TranslateAnimation(fromX, toX, 0, 0);
		animationDown.setFillAfter(true);
		animationDown.setDuration(200);
		indicator.startAnimation(animationDown);
	}
	
	/**
	 * 选中
	 * @param selectedPos
	 */
	private void highlightTab(int selectedPos) {
		for (TextView tabView : tabViews) {
			tabView.setTextColor(0xFF7E7E7E);
		}
		tabViews.get(selectedPos).setTextColor(Color.WHITE);
	}

	/**
	 * 初始化
	 */
	public void setupTabs() {
		// Each tab's slot is pageWidth / tabCount; the bar takes eight tenths of it and a tenth
		// goes on each side. With width 1000 and four tabs the slot is 250, itemWidth is 200 and
		// tabSpacing is 25, so 2 * spacing + item rebuilds the slot.
		itemWidth = (pageWidth / tabCount / 10) * 8;
		tabSpacing = (pageWidth / tabCount) / 10;

		tabViews = new ArrayList<TextView>(); // 确保每次重新加载tabView都是新的
		tabContainer = new LinearLayout(getContext());
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setWeightSum(tabCount);
		addView(tabContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tabParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tabParams.weight = 1;
		if (titles != null) {
			for (String title : titles) {
				tabView = new TextView(getContext());
				tabView.setText(title);
				tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				tabView.setTextColor(Color.WHITE);
				tabView.setGravity(Gravity.CENTER);
				tabContainer.addView(tabView, tabParams);
				tabView.setClickable(true);
				tabView.setOnClickListener(this);
				tabViews.add(tabView);
			}
		}
		
		int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()); //装换dip为px
		Log.i("ydp", "w ="+indicatorHeight);
		indicator = new ImageView(getContext());
		indicator.setBackgroundResource(ResUtil.getResourceId(getContext(), "drawable", "tab_select"));
		// The bar is itemWidth wide and 4 dp tall, pinned to the bottom left and pushed right by
		// tabSpacing so it sits centred under the first tab.
		indicatorParams = new RelativeLayout.LayoutParams(itemWidth, indicatorHeight);
		indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
		indicatorParams.addRule(ALIGN_PARENT_LEFT);
		indicatorParams.leftMargin = tabSpacing;
		addView(indicator, indicatorParams);

		setBackgroundResource(ResUtil.getResourceId(getContext(), "drawable", "tab_normal"));

		if (viewPager != null) {
			// Puts the bar straight under the pager's starting page without animating; for page 2
			// with the sizes above, the margin is 25 + 2 * 250 = 525.
			if (viewPager.getCurrentItem() != 0) {
				indicatorParams.leftMargin = tabSpacing + (viewPager.getCurrentItem() * (tabSpacing * 2 + itemWidth));
			}
			highlightTab(viewPager.getCurrentItem());
			currentIndex = viewPager.getCurrentItem();
		}
	}

	/**
	 * 选项卡选择
	 * @param index
	 */
	public void selectTab(int index) {
		if(!initialized){
			return;
		}
		// The slide offsets count from the first slot, so a margin that setupTabs shifted is put
		// back to tabSpacing before animating; the fill-after animation then holds the bar at the
		// new slot.
		if (tabSpacing != indicatorParams.leftMargin) {
			indicatorParams.leftMargin = tabSpacing;
			updateViewLayout(indicator, indicatorParams);
		}
		lastIndex = currentIndex;
		currentIndex = index;
		animateIndicator(currentIndex, lastIndex);
		highlightTab(currentIndex);
	}

	@Override
	public void onClick(View view) {
		// The clicked view's position in tabViews is the page number, because the tabs were added
		// in title order.
		viewPager.setCurrentItem(tabViews.indexOf(view));
		highlightTab(viewPager.getCurrentItem());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Updated on every layout, but the tabs are sized only once, so later width changes leave
		// itemWidth and tabSpacing as they were.
		pageWidth = getWidth();

	 	if(!initialized){
			initialized = true;
	    	setupTabs();
		}
	}

	public void setItems(int[] stringIds, ViewPager viewPager) {
		String[] titles = new String[stringIds.length];
		for (int i = 0; i < stringIds.length; i++) {
			titles[i] = getContext().getString(stringIds[i]);
		}

		setItems(titles, viewPager);
	}

	public void setItems(String[] titles, ViewPager viewPager) {
		this.titles = titles;
		this.viewPager = viewPager;
		// tabCount divides pageWidth in setupTabs, so the title array must not be empty.
		tabCount = titles.length;
	}

}
