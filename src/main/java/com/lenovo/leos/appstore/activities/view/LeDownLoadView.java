/*
 * A View used as a holder for the widgets of one download row: the app button, progress bar,
 * success icon, state and percent labels, and an optional auto-update label. It implements
 * LeDownLoadViewInterface. Code elsewhere reaches those widgets through its getters and replaces
 * them through its setters, either one at a time or all together with setNewLeDownLoadView. The
 * holder keeps the references only and adds no drawing or logic of its own.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.leos.appstore.common.mode.LeDownLoadViewInterface;

public class LeDownLoadView extends View implements LeDownLoadViewInterface{
	
	private LeImageButton appBtn;
	private ProgressBar progressBar;
	private ImageView ivSuccess;
	private TextView tvState;
	private TextView tvPercent;
	private TextView autoUpdateView;
	
	public LeDownLoadView(Context context) {
		super(context);
	}
	
	/**
	 * This five-widget form leaves autoUpdateView null, so getAutoUpdateView returns null until it
	 * is set.
	 */
	public LeDownLoadView(Context context, LeImageButton appBtn,
			ProgressBar progressBar,
			ImageView ivSuccess, TextView tvState, TextView tvPercent) {
		super(context);
		this.appBtn = appBtn;
		this.progressBar = progressBar;
		this.ivSuccess = ivSuccess;
		this.tvState = tvState;
		this.tvPercent = tvPercent;
	}

	public LeDownLoadView(Context context, LeImageButton appBtn,
			ProgressBar progressBar,
			ImageView ivSuccess, TextView tvState, TextView tvPercent,
			TextView autoUpdateView) {
		super(context);
		this.appBtn = appBtn;
		this.progressBar = progressBar;
		this.ivSuccess = ivSuccess;
		this.tvState = tvState;
		this.tvPercent = tvPercent;
		this.autoUpdateView = autoUpdateView;
	}

	public LeImageButton getAppBtn() {
		return appBtn;
	}

	public TextView getAutoUpdateView() {
		return autoUpdateView;
	}

	public ImageView getIvSuccess() {
		return ivSuccess;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getTvPercent() {
		return tvPercent;
	}

	public TextView getTvState() {
		return tvState;
	}

	public void setAppBtn(LeImageButton appBtn) {
		this.appBtn = appBtn;
	}

	public void setAutoUpdateView(TextView autoUpdateView) {
		this.autoUpdateView = autoUpdateView;
	}

	public void setIvSuccess(ImageView ivSuccess) {
		this.ivSuccess = ivSuccess;
	}

	/**
	 * Replaces all six widget references at once, including setting autoUpdateView to whatever is
	 * passed, even null. The context argument is not stored.
	 */
	public void setNewLeDownLoadView(Context context,
			LeImageButton appBtn,
			ProgressBar progressBar,
			ImageView ivSuccess, TextView tvState, TextView tvPercent,
			TextView autoUpdateView) {
		this.appBtn = appBtn;
		this.progressBar = progressBar;
		this.ivSuccess = ivSuccess;
		this.tvState = tvState;
		this.tvPercent = tvPercent;
		this.autoUpdateView = autoUpdateView;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setTvPercent(TextView tvPercent) {
		this.tvPercent = tvPercent;
	}

	public void setTvState(TextView tvState) {
		this.tvState = tvState;
	}
	
	
	
}
