/*
 * Shows screenshots full screen in a swipeable pager, starting at a requested index. The URLs come
 * from a serialized string list extra, or failing that from the single snapshot address of an
 * Application extra; with neither, the screen stays empty. Each page is an ImageView, created when
 * the pager asks for it and removed when the pager drops it, with its image loaded by ImageUtil.
 */
package com.lenovo.leos.appstore.activities;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;

import java.util.Collections;
import java.util.List;

public class SnapShotFullScreenActivity extends BaseFragmentActivity{
    public static final int URL = 1;

    @Override
    protected void createActivityImpl() {
        View v = getLayoutInflater().inflate(R.layout.full_screen_gallery,null);
        this.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // the screenshots the detail screen hands on, opened at the one tapped
        @SuppressWarnings("unchecked")
        List<String> list = (List<String>) getIntent().getSerializableExtra(LeApp.Constant.SnapShotData.NETSNAPLIST);
        // a search result hands on its app, with the one screenshot it shows
        Application app = (Application) getIntent().getSerializableExtra("applicationBase");
        if (list == null && app != null) {
            list = Collections.singletonList(app.getSnapAddress());
        }
        // With no list and no app, this returns before any pager is added.
        if (list == null) {
            return;
        }
        // A final copy, so the anonymous adapter can read it.
        final List<String> urls = list;
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison finds it.
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ImageView image = new ImageView(SnapShotFullScreenActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageUtil.setSnapShotDrawable(image, urls.get(position));
                ((ViewPager) container).addView(image);
                return image;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });
        // INDEX defaults to 0, the first screenshot; ViewPager clamps an index past the end to the
        // last page.
        pager.setCurrentItem(getIntent().getIntExtra(LeApp.Constant.SnapShotData.INDEX, 0));
        ((ViewGroup) v).addView(pager);
    }
    
    @Override
    protected void onDestroy() {
        // Requests a garbage collection before the activity is torn down.
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void destroyActivityImpl() {
        
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }
        
    @Override
    protected String getCurPageName() {
        return "SnapShotFullScreen";
    }

    @Override
    protected String getReferer() {
        return "magicplus://ptn/other.do?param=snapshot";
    }
}
