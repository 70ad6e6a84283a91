/*
 * Builds the top ad banner: a looping gallery of ads with a row of page dots, sized as a list row
 * whose height comes from the ad bitmap settings. Ad data flows through setAdList into a new
 * adapter, the gallery's start position and the indicator's dot count. Selecting an item updates
 * the dots; clicking one records a referer and a tracking event, then opens the ad target. Auto
 * scroll runs only while three flags all hold: the caller allows it, the page is visible, and the
 * view is attached to a window.
 */
package com.lenovo.leos.appstore.activities.view.newtopad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.data.NewAdEnty;
import com.lenovo.leos.appstore.utils.AdBitmapUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.List;

public class NewTopAdView extends FrameLayout{

    private static final long clickDuration = 1000L;
    NewTopAdAdapter adapter;
    List<NewAdEnty> newAdEnties;
    private NewTopAdGallery gallery;
    private PageIndicatorView pageIndicatorView;

    /** 上次触发点击事件的时间 **/
    private long clickTime = System.currentTimeMillis();

    /** 自动滚动的条件：广告栏滚动，并且页面可见时滚动 **/
    private boolean autoScrollforAdapter = true;
    private boolean autoScrollforPage = true;
    private boolean autoScrollforFragment = false;
    private String pageName;

    /**
     * The layout must be built before setAdList, which needs the gallery and indicator found in
     * initUi.
     */
    public NewTopAdView(Context context,String pageName, List<NewAdEnty> list,ListView listView) {
        super(context);
        this.pageName = pageName;
        int height = AdBitmapUtil.getOtherAdBitmapHeight(context);
        // Width -1 matches the parent; the height is taken from the ad bitmap height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, height);
        initUi(context, params,listView);
        setAdList(list);
    }

    private void initGallery() {
        gallery.setAdapter(adapter);
        if(adapter.getRealCount()>0) {//避免除以零
            // Starts near the middle of the virtual range at a multiple of the ad count, so the
            // first ad shows and the user can scroll far either way; with 4 ads, 1073741823 / 4 *
            // 4 = 1073741820, and 1073741820 % 4 = 0.
            int pos = (Integer.MAX_VALUE / 2) / adapter.getRealCount() * adapter.getRealCount();
            gallery.setSelection(pos);
        }

        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the virtual gallery position to the ad index the same way the adapter does.
                if (newAdEnties.size() > 0) {
                    final int adPosition = position % newAdEnties.size();
                    NewAdEnty enty = newAdEnties.get(adPosition);
                    if (enty != null) {
                        final String pn = getCurrPageName();
                        LeApp.setReferer("magicplus://ptn/page.do?param=adv&pageName="
                                + pn + "#"
                                + adPosition);
                        Tracer.clickAd(enty.getTargetUrl(), pn, adPosition);
                        LeApp.onClickGoTarget(getContext(), enty.getTargetUrl());
                    }
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The modulo turns the virtual position into a page index for the dots.
                syncViewLinerLayout(position % adapter.getRealCount());
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initLinerLayout() {
        // One dot per ad; the indicator hides any extra dots left over from a larger list.
        pageIndicatorView.setTotalPageNum(newAdEnties.size());
    }

    private void initUi(Context context, ViewGroup.LayoutParams params, ListView listView) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.new_top_ad, null);
        addView(rootView, params);

        this.gallery = ((NewTopAdGallery) rootView.findViewById(R.id.top_ad));
        gallery.setListView(listView);
        // Looked up through this view, which finds it inside the inflated layout added just above.
        this.pageIndicatorView = ((PageIndicatorView)findViewById(R.id.page_indi));

        //调整下Gallery组件的参数，让讲话滚动不会出现大小不一致的情况
        LayoutParams layoutParams2 = new LayoutParams(-1, -1);
        gallery.setLayoutParams(layoutParams2);
        gallery.requestLayout();
    }

    /**
     * Subclasses may override this to report a different page name for the referer and the click
     * tracking.
     */
    protected String getCurrPageName() {
        return pageName;
    }

    @Override
    protected void onAttachedToWindow() {
        // Attaching sets the fragment condition to true, so the banner resumes scrolling once it
        // is shown again.
        setAutoScrollForFragment(true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the timer so no slide runs on a view that is off screen.
        setAutoScrollForFragment(false);
        super.onDetachedFromWindow();
    }

    public void setAdList(List<NewAdEnty> newAdEnties) {
        this.newAdEnties = newAdEnties;
        // A new adapter is built for each list; the gallery is then reset to the middle position
        // and the indicator is resized.
        adapter = new NewTopAdAdapter(this.newAdEnties, getContext());
        initGallery();
        initLinerLayout();
    }

    /**
     * 设置自动滚动，只在获取到设置时再让滚动
     * 如果调用该方法设置为false，直接停止滚动
     *
     * @param isAutoScroll 根据外面的需求来设置自动滚动
     */
    public void setAutoScrollForAdpter(boolean isAutoScroll) {
        autoScrollforAdapter = isAutoScroll;
        // Re-applies the combined condition using the stored fragment flag.
        setAutoScrollForFragment(autoScrollforFragment);
    }

    /**
     * 内部滚动把控，当广告栏和所在的fragment都设置为true时，才真正允许滚动
     *
     * @param isAutoScroll 如果该值为false，直接停止滚动
     */
    public void setAutoScrollForFragment(boolean isAutoScroll) {
        autoScrollforFragment = isAutoScroll;
        if (gallery != null) {
            // All three flags must be true; any false one stops the gallery timer.
            if (autoScrollforPage && autoScrollforAdapter && isAutoScroll) {
                gallery.setAutoScroll(true);
            } else {
                gallery.setAutoScroll(false);
            }
        }
    }

    /**
     * 设置所在的fragment是否可见
     *
     * @param visible 页面是否可见
     */
    public void setAutoScrollForPage(boolean visible) {
        autoScrollforPage = visible;
        // Same re-evaluation as for the adapter flag.
        setAutoScrollForFragment(autoScrollforFragment);
    }

    /**
     * 同步页面指示器的当前页
     * @param position 当前页序号
     */
    public void syncViewLinerLayout(int position){
        pageIndicatorView.setCurrentPage(position);
    }

}
