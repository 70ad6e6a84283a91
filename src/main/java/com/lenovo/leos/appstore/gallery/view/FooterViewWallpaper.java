/*
 * Footer bar offering delete, set-as-wallpaper and set-as-lock-screen actions. It inflates its
 * layout, gives all three labels the same compound-drawable size from dimension resources, and
 * routes each tap to the matching method of FooterView.OnFooterActionListener. It has no defStyle
 * constructor, so only the one- and two-argument forms are available, and both store the context
 * before init inflates with it.
 */
package com.lenovo.leos.appstore.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.gallery.R;
import com.lenovo.leos.appstore.gallery.util.ToolKit;

public class FooterViewWallpaper extends RelativeLayout implements View.OnClickListener{

	private TextView mDelete;
	private TextView mSetAsWallpaper;
	private TextView mSetAsLockScreen;
	
	private Context mContext;
	
	private FooterView.OnFooterActionListener mOnFooterActionListener;
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gallery_footer_setwallpaper, this, true);
		
		mDelete = (TextView) findViewById(R.id.txt_action_delete);
		mSetAsWallpaper = (TextView) findViewById(R.id.txt_action_set_wallpaper);
		mSetAsLockScreen = (TextView) findViewById(R.id.txt_action_set_lockscreen);
		
		mDelete.setOnClickListener(this);
		mSetAsWallpaper.setOnClickListener(this);
		mSetAsLockScreen.setOnClickListener(this);
		
		// One width and height pair from resources is shared by all three icons, so they line up
		// at the same pixel size.
		int iconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.album_footer_icon_width);
		int iconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.album_footer_icon_height);
		ToolKit.setTextViewDrawableSize(mDelete, iconWidth, iconHeight);
		ToolKit.setTextViewDrawableSize(mSetAsWallpaper, iconWidth, iconHeight);
		ToolKit.setTextViewDrawableSize(mSetAsLockScreen, iconWidth, iconHeight);
	}
	
	public FooterViewWallpaper(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		init();
	}
	
	public FooterViewWallpaper(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View view) {
		// The clicked view is matched against each label in turn, and each branch checks the
		// listener separately, so no callback fires until a listener is set.
		if(view.equals(mDelete)){
			if(mOnFooterActionListener != null)
				mOnFooterActionListener.doDelete();
		}else if(view.equals(mSetAsWallpaper)){
			if(mOnFooterActionListener != null)
				mOnFooterActionListener.doSetAsWallpaper();
		}else if(view.equals(mSetAsLockScreen)){
			if(mOnFooterActionListener != null)
				mOnFooterActionListener.doSetAsLockScreen();
		}
	}
	
	/**
	 * Replaces any earlier listener. Passing null stops all three callbacks.
	 */
	public void setOnFooterActionListener(FooterView.OnFooterActionListener l){
		this.mOnFooterActionListener = l;
	}
}
