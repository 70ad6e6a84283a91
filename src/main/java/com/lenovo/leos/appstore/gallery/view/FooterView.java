/*
 * Footer bar with a single delete action. It inflates its layout, resizes the delete label's
 * compound drawable to dimension resources, and forwards taps to an OnFooterActionListener. The
 * listener interface is shared with FooterViewWallpaper, which also calls the wallpaper and
 * lock-screen methods. This footer calls only doDelete.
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

public class FooterView extends RelativeLayout implements View.OnClickListener{

	private TextView mDelete;
	
	private Context mContext;
	
	private OnFooterActionListener mOnFooterActionListener;
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.gallery_footer, this, true);
		
		mDelete = (TextView) findViewById(R.id.txt_action_delete);
		mDelete.setOnClickListener(this);
		
		// Dimension resources are converted to pixels here so the icon keeps the same physical
		// size across screen densities.
		int iconWidth = mContext.getResources().getDimensionPixelSize(R.dimen.album_footer_icon_width);
		int iconHeight = mContext.getResources().getDimensionPixelSize(R.dimen.album_footer_icon_height);
		ToolKit.setTextViewDrawableSize(mDelete, iconWidth, iconHeight);
	}
	
	public FooterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	public FooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FooterView(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View view) {
		if(view.equals(mDelete)){
			// With no listener set, a delete tap is ignored.
			if(mOnFooterActionListener != null)
				mOnFooterActionListener.doDelete();
		}
	}
	
	public void setOnFooterActionListener(OnFooterActionListener l){
		this.mOnFooterActionListener = l;
	}
	
	/**
	 * Implementers must supply all three callbacks, even when hosted only by this delete-only
	 * footer.
	 */
	public interface OnFooterActionListener{
		public void doDelete();
		public void doSetAsWallpaper();
		public void doSetAsLockScreen();
	}
}
