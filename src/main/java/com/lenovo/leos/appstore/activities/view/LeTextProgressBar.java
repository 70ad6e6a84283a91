/*
 * Combines a download button and a progress row (a bar plus a status label), inflated from one
 * layout, into a single view that shows one or the other. Callers drive it through the interface
 * methods: the visibility methods swap button and row, the progress and text setters update the
 * row, and the text and image setters update the button. A highlight flag chooses between two
 * progress drawables that are loaded once at construction. The adapter is read back from a view
 * tag that other code has to set.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.mode.IAppDetailSynopsisAdapter;
import com.lenovo.leos.appstore.common.mode.LeTextProgressBarInterface;

public class LeTextProgressBar extends RelativeLayout implements LeTextProgressBarInterface {
	private LeImageButton downloadButton;
	private LeImageButton rightLeView;
	private LeImageButton leftLeView;
	private ProgressBar progressBar;
	private RelativeLayout progressLayout;
	private TextView status;
	/**
	 * Only stored and returned; nothing in this view changes with it.
	 */
	private boolean hadCollected=false;
	private boolean isShowInAppDetail = false;
	/**
	 * Starts true, so a first setBackgroundDrawable(true) does nothing and only a false call swaps
	 * in the dimmed drawable.
	 */
	private boolean isHighLight = true;
	private Drawable lightProgressDrawable , dimedProgressDrawable;

	public boolean isShowInAppDetail() {
		return isShowInAppDetail;
	}

	public void setIsShowInAppDetail(boolean isShowInAppDetail) {
		this.isShowInAppDetail = isShowInAppDetail;
	}

	@Override
	public boolean getBackgroundDrawable(){
		return this.isHighLight;
	}
	@Override
	public void setBackgroundDrawable(boolean isHighlight){
		//仅在 API 11 及以上才设置ProgressDrawable
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
			 // Below API 11 the flag is not updated either, so the getter keeps reporting the old
			 // value there.
			 if(this.isHighLight!=isHighlight){
				 this.isHighLight = isHighlight;
				 if(isHighLight){
					 progressBar.setProgressDrawable(lightProgressDrawable);
				 }else{
					 progressBar.setProgressDrawable(dimedProgressDrawable);
				 }
			 }
		 }
		
	}
	
	@Override
	public boolean getCollectedStatus(){
		return hadCollected;
	}
	public void setCollectedStatus(boolean Collected){
		this.hadCollected=Collected;
	}
	@Override
	public LeImageButton getRightLeView() {
		return rightLeView;
	}

	public void setRightLeView(LeImageButton rightLeView) {
		this.rightLeView = rightLeView;
	}

	@Override
	public LeImageButton getLeftLeView() {
		return leftLeView;
	}

	public void setLeftLeView(LeImageButton leftLeView) {
		this.leftLeView = leftLeView;
	}

	public LeTextProgressBar(Context context) {
		this(context, null);
	}

	public LeTextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors pass through here, so every child field is set before any setter can
		// run.
		retrieveUiElement(context);
	}

	private void retrieveUiElement(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_detail_bottom_download, this, true);
		this.downloadButton = (LeImageButton) findViewById(R.id.app_detail_download);
		this.progressLayout = (RelativeLayout) findViewById(R.id.app_detail_progress_line);
		// The bar and the label are looked up inside the progress row, so the layout must nest
		// them there.
		this.progressBar = (ProgressBar) progressLayout.findViewById(R.id.app_detail_download_progress);
		this.status = (TextView) progressLayout.findViewById(R.id.app_detail_download_status);	
		// The same two drawable instances are reused on every highlight toggle.
		lightProgressDrawable = context.getResources().getDrawable(R.drawable.rect_progress_horizontal);
		dimedProgressDrawable = context.getResources().getDrawable(R.drawable.rect_progress_horizontal_dimed);
	}

	/***
	 * 改变按钮可见状态
	 */
	public void changeVisible() {
		// Only VISIBLE counts as showing, so an INVISIBLE or GONE button is treated as hidden and
		// is brought back while the row is hidden.
		if (this.downloadButton.getVisibility() == View.VISIBLE) {
			this.downloadButton.setVisibility(View.GONE);
			this.progressLayout.setVisibility(View.VISIBLE);
		} else {
			this.progressLayout.setVisibility(View.GONE);
			this.downloadButton.setVisibility(View.VISIBLE);
		}
		Log.i("LeTextProgressBar", "downloadButton.visible = " + this.downloadButton.getVisibility());
	}

	/**
	 * 设置完全的button状态
	 * 
	 * @param visibility
	 */
	public void setButtonVisible(int visibility) {
		// Only VISIBLE has an effect; GONE or INVISIBLE leaves both views as they are, so this
		// cannot hide the button.
		if (visibility == View.VISIBLE) {
			progressLayout.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setDownloadButtonVisible(int visibility) {
		downloadButton.setVisibility(visibility);
	}

	public void setProgressVisible(int visibility) {
		// Mirrors setButtonVisible: only VISIBLE swaps to the row, and any other value is ignored.
		if (visibility == View.VISIBLE) {
			downloadButton.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setEnabled(Boolean enabled) {
		super.setEnabled(enabled);
		downloadButton.setEnabled(enabled);
	}

	@Override
	public void setImageDrawable(int resid) {
		downloadButton.setImageDrawable(resid);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		downloadButton.setImageDrawable(drawable);
	}

	@Override
	public void setProgressBarVisible(int visibility) {
		progressBar.setVisibility(visibility);
	}

	@Override
	public void setProgressLayoutVisible(int visibility) {
		progressLayout.setVisibility(visibility);
	}

	@Override
	public void setPercent(String text) {
		status.setText(text);
	}

	@Override
	public void setPercentColor(ColorStateList textColor) {
		status.setTextColor(textColor);
	}

	@Override
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void setSecondaryProgress(int secondaryProgress) {
		progressBar.setSecondaryProgress(secondaryProgress);
	}

	@Override
	public void setStatus(String text) {
		status.setText(text);
	}

	public void setStatusColor(ColorStateList textColor) {
		status.setTextColor(textColor);
	}

	@Override
	public void setText(CharSequence text) {
		downloadButton.setText(text);
	}

	@Override
	public void setTextColor(ColorStateList textColor) {
		downloadButton.setTextColor(textColor);
	}

	@Override
	public IAppDetailSynopsisAdapter getAppDetailSynopsisAdapter() {
		// Returns null if nothing was stored under this tag, and throws ClassCastException if the
		// stored object has another type.
		return (IAppDetailSynopsisAdapter) getTag(R.id.update_less_id);
	}
	
	

}
