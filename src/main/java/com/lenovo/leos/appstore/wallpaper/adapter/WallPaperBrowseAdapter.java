/*
 * Supplies the pages of a ViewPager that browses wallpapers, one page per entry of the list given
 * to the constructor. instantiateItem builds a page with getView, adds it to the pager and returns
 * the view itself as the page key. isViewFromObject matches pages against that key, and
 * destroyItem removes them. Each page shows the wallpaper image at full screen width and a 4:3
 * height, and a tap on it opens the detail screen for that wallpaper.
 */
package com.lenovo.leos.appstore.wallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.activities.view.StrechImageView;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.wallpaper.Constant;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.activities.WallPaperDetailActivity;
import com.lenovo.leos.appstore.wallpaper.data.ImageCenter;

import java.util.List;

public class WallPaperBrowseAdapter extends PagerAdapter {
    

    Context mContext;
    private LayoutInflater inflater;
    /**
     * Placeholder that ImageCenter shows until the wallpaper image is available; it is loaded once
     * and shared by every page.
     */
    private Drawable defDrawable;

    
    
    /**
     * The list is kept by reference rather than copied, and a null list gives a pager with no
     * pages.
     */
    private List<WallPaper> mWallPaperList = null;

    public WallPaperBrowseAdapter(Context context, List<WallPaper> wallPaperList) {
        this.mContext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mWallPaperList = wallPaperList;
        defDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return mWallPaperList == null ? 0 : mWallPaperList.size();
    }
    
    
    public View getView(final int position, final WallPaper wallPaper) {
        View view = inflater.inflate(R.layout.wallpaper_brower_center, null);
		StrechImageView imageView = (StrechImageView)view.findViewById(R.id.brower_imageView);
		// Prefer the locally stored image, fall back to the remote browse image
		String url = wallPaper.getLocalUrl();
		if (TextUtils.isEmpty(url)) {
			url = wallPaper.getBrowseImageUrl();
		}

		android.view.ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
		layoutParams.width = LeApp.getScreenWidth(mContext);
		// The height is three quarters of the screen width, so a screen 1080 px wide gives a 1080
		// x 810 image area.
		layoutParams.height = LeApp.getScreenWidth(mContext) * 3 / 4;

		imageView.setLayoutParams(layoutParams);
		imageView.setStrechMode(1);

		ImageCenter.setDrawable(imageView, url, defDrawable, null);
		
        
        imageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                Intent intent = new Intent(mContext, WallPaperDetailActivity.class);
                // The whole WallPaper object is passed as the extra, so the detail screen receives
                // the tapped wallpaper rather than only an identifier.
                intent.putExtra("wallpaper_detail_uri", wallPaper);
                // Only an Activity context can start for a result. Other contexts fall back to a
                // plain start.
                if (mContext instanceof Activity) {
                    ((Activity)mContext).startActivityForResult(intent, Constant.REQUEST_WALLPAPER_DETAIL_CODE);
                } else {
                    mContext.startActivity(intent);
                }
            }
        });
        TextView from = (TextView) view.findViewById(R.id.source);
        String source = wallPaper.getSource();
		// An empty or null source hides the label entirely, so the page shows no blank caption
		// line.
		if (TextUtils.isEmpty(source)) {
			from.setVisibility(View.GONE);
		} else {
			from.setText(source);
			from.setVisibility(View.VISIBLE);
		}
        return view;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        ViewPager viewPager = (ViewPager)container;
        View view = getView(position, mWallPaperList.get(position));
        viewPager.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, so identity is the normal match; equals covers any
        // other object that compares equal.
        return view == object || view != null && view.equals(object);
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across a save and restore, which
        // is why restoreState does nothing.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }
}
