/*
 * Inflates the footer layout into this view, finds its four text actions (delete, download, set as
 * wallpaper, share), resizes their compound icons to one fixed size, and sends each click to a
 * single optional listener. Both constructors run init, so the actions are wired as soon as the
 * view exists. The listener can be set or replaced at any time. Clicks that arrive while no
 * listener is set do nothing.
 */
package com.lenovo.leos.appstore.wallpaper.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.wallpaper.R;

/** 
 * 壁纸大图浏览底部操作栏：删除、下载、设为壁纸、分享
 */
public class WallpaperBrowseFooterView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private TextView mDelete;
	private TextView mSetAsWallpaper;
	private TextView mSetShare;
	private TextView mDownload;

	private OnFooterActionListener mOnFooterActionListener;

	public WallpaperBrowseFooterView(Context context) {
		this(context, null);
	}

	public WallpaperBrowseFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this with attachToRoot true adds the inflated children directly under this
		// RelativeLayout, so findViewById below can reach them.
		mInflater.inflate(R.layout.wallpaper_footer_setwallpaper, this,
				true);
		
		mDelete = (TextView) findViewById(R.id.txt_action_delete);
		mDownload = (TextView) findViewById(R.id.txt_action_download);
		mSetAsWallpaper = (TextView) findViewById(R.id.txt_action_set_wallpaper);
		mSetShare = (TextView) findViewById(R.id.txt_action_share);

		mDelete.setOnClickListener(this);
		mDownload.setOnClickListener(this);
		mSetAsWallpaper.setOnClickListener(this);
		mSetShare.setOnClickListener(this);

		resetBounds(mDelete);
		resetBounds(mDownload);
		resetBounds(mSetAsWallpaper);
		resetBounds(mSetShare);
	}
	
	/**
	 * Gives every non-null compound drawable the same bounds, from the footer icon width and
	 * height dimensions. For example, 24 by 24 px gives Rect(0, 0, 24, 24). This keeps all four
	 * icons the same size whatever their intrinsic sizes are.
	 */
	private void resetBounds(TextView v){
	     Drawable[] drawables=v.getCompoundDrawables();
	     if(drawables!=null){
		     int w=mContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_footer_icon_width);
		     int h=mContext.getResources().getDimensionPixelSize(R.dimen.wallpaper_footer_icon_height);
		     Rect rect=new Rect(0, 0, w, h);
	         for(Drawable d : drawables){
	        	 if(d!=null){
	        		 d.setBounds(rect);
	        	 }
	         }
	         // setCompoundDrawables uses the bounds already set on each drawable. Passing the
	         // array back in left, top, right, bottom order makes the TextView lay out the resized
	         // icons.
	         v.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
	     }
	}

	@Override
	public void onClick(View v) {
		// Delete, set as wallpaper and share are matched by view instance, and download by its id.
		// Any other view falls through with no action.
		if (v.equals(mDelete)) {
			if (mOnFooterActionListener != null) {
				mOnFooterActionListener.doDelete();
			}
		} else if (v.equals(mSetAsWallpaper)) {
			if (mOnFooterActionListener != null) {
				mOnFooterActionListener.doSetAsWallpaper();
			}
		} else if (v.equals(mSetShare)) {
			if (mOnFooterActionListener != null) {
				mOnFooterActionListener.doShare();
			}
		} else if(v.getId() == R.id.txt_action_download){
			if (mOnFooterActionListener != null) {
				mOnFooterActionListener.doDownload();
			}
		}
	}

	/**
	 * Replaces any earlier listener. Passing null turns every footer action into a no-op.
	 */
	public void setOnFooterActionListener(
			OnFooterActionListener actionListener) {
		mOnFooterActionListener = actionListener;
	}
	
	public interface OnFooterActionListener {
		void doDelete();

		void doSetAsWallpaper();

		void doShare();
		
		void doDownload();
	}
}
