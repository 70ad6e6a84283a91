/*
 * Shows a dialog offering a download, built from the query parameters of the data uri, and
 * finishes the activity when the dialog is dismissed. Confirm runs checkDownload, which either
 * chooses a wifi status from network state and size or first asks through the 3G dialog.
 * addDownload then dismisses the dialog and queues the download on the business3 handler. The
 * package is this app's own package name; only version, title, picture, message, size and name
 * come from the uri.
 */
package com.lenovo.leos.appstore.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.common.activities.base.BaseActivityGroup;
import com.lenovo.leos.appstore.common.activities.view.BaseCustomDialogView;
import com.lenovo.leos.appstore.data.FourCellEntry;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadHelpers;
import com.lenovo.leos.download.DownloadInfo;

public class FourCellDialogActivity extends BaseActivityGroup {
	final private String TAG = "FourCellDialogActivity";
	
	Context mContext;
	private Dialog mDialog = null;
	
	private String refer = "";

	@Override
	protected void createActivityImpl() {
		mContext = this;
		Intent intent = this.getIntent();
		Uri uri = intent.getData();

		// getUpdateInfoFromUri never returns null, though fields it could not parse stay unset.
		FourCellEntry fce = getUpdateInfoFromUri(uri);
		DownloadInfo downloadInfo = DownloadInfo.getInstance(fce.getPkg(),
				fce.getVc());
		downloadInfo.setTotalBytes(fce.getSize());
		BaseCustomDialogView.Builder builder = new BaseCustomDialogView.Builder(this, R.layout.four_cell_dialog_layout);
		builder.setcancelButton(new FourCellDialogDialogNegativeClickListener());

		builder.setconfirmButton(new FourCellDialogDialogPositiveClickListener(fce,
				downloadInfo));

		builder.setTitle(R.id.dialog_title, fce.getTitle());

		builder.setMessage(R.id.dialog_message, fce.getMsg());

		// The image is set only when a picture url was given.
		if (!TextUtils.isEmpty(fce.getPictureUrl())) {
			LogHelper.d(TAG, "picture url:"+fce.getPictureUrl());
			builder.setImageViewDrawable(R.id.dialog_drawable,
					fce.getPictureUrl());
		}

		mDialog = builder.create();
		
        // Any dismissal of the dialog, including the one in addDownload, ends the activity.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
       });
		mDialog.show();
	}

	private class FourCellDialogDialogPositiveClickListener implements
			DialogInterface.OnClickListener {
		private DownloadInfo downloadInfo;

		FourCellDialogDialogPositiveClickListener(FourCellEntry entry,
				DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			checkDownload(downloadInfo);
		}
	}

	private class FourCellDialogDialogNegativeClickListener implements
			DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			dialog.dismiss();
			finish();
		}
	}

	/**
	 * Dismissing first also finishes the activity through the dismiss listener. The queueing
	 * itself is posted to the business3 handler and uses the application context.
	 */
	final void addDownload(DownloadInfo downloadInfo, int wifistatus) {
		mDialog.dismiss();
		downloadInfo.setWifistatus(wifistatus);
		LeApp.getBusiness3Handler().post(new Runnable() {

			@Override
			public void run() {
				DownloadHelpers.addDownload(getApplicationContext(), downloadInfo,
						true);
			}
		});
	}
	
	/**
	 * No network, and wifi with a size needing the prompt, both queue with status 2. A size not
	 * needing the prompt queues with status 0. Off wifi with a large size, the 3G dialog decides.
	 */
	final void checkDownload(DownloadInfo downloadInfo) {
		if (Tool.isNetworkAvailable(this)) {
			long size = downloadInfo.getTotalBytes();
			boolean isNeedshow = DownloadUtil
					.isNeedShow3GDialog(size);
			if (isNeedshow) {
				if (!Tool.isWifi(this)) {
					DownloadUtil.showDownOn3GDialog(
							this,
							downloadInfo,
							new DownloadDialogForWifiOnClickListener(
									downloadInfo), downloadInfo.getPackageName());
				} else {
					addDownload(downloadInfo, 2);
				}
			} else {
				addDownload(downloadInfo, 0);
			}
		} else {
			addDownload(downloadInfo, 2);
		}
	}

	class DownloadDialogForWifiOnClickListener implements
			DownloadUtil.OnDownOn3GCallback {

		DownloadInfo downloadInfo;

		DownloadDialogForWifiOnClickListener(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@Override
		public void onResult(boolean isContinue) {
			// Declining leaves the download unqueued.
			if (isContinue) {
				addDownload(downloadInfo, 2);
			}
		}
	}

	@Override
	protected void destroyActivityImpl() {

	}

	/**
	 * Each parameter is applied only when non-empty. A null uri, or a vc or size that is not a
	 * number, throws inside the try. The error is logged, the entry comes back with the fields set
	 * so far, and refer stays empty.
	 */
	private FourCellEntry getUpdateInfoFromUri(Uri uri) {
		FourCellEntry entry = new FourCellEntry();
		try {
			entry.setPkg(getPackageName());
			
			if (!TextUtils.isEmpty(uri.getQueryParameter("vc"))) {
				entry.setVc(Integer.valueOf(uri.getQueryParameter("vc")));
			}
			
			if (!TextUtils.isEmpty(uri.getQueryParameter("title"))) {
				entry.setTitle(uri.getQueryParameter("title"));
			}
			
			if (!TextUtils.isEmpty(uri.getQueryParameter("pic"))) {
				entry.setPictureUrl(uri.getQueryParameter("pic"));
			}
			
			if (!TextUtils.isEmpty(uri.getQueryParameter("msg"))) {
				entry.setMsg(uri.getQueryParameter("msg"));
			}
			
			if (!TextUtils.isEmpty(uri.getQueryParameter("size"))) {
				entry.setSize(Long.valueOf(uri.getQueryParameter("size")));
			}
			
			if (!TextUtils.isEmpty(uri.getQueryParameter("name"))) {
				entry.setName(uri.getQueryParameter("name"));
			}
			
			// Builds the referer that onResume reports, from the parsed entry.
			setRefer("magicplus://ptn/initiativeDown.do?pic="+entry.getPictureUrl()+"&title= "+entry.getTitle()+"&msg="+getPackageName()+"&pkg="+entry.getPkg()+"&vc="+entry.getVc());

		} catch (Exception e) {
			LogHelper.w(TAG, e.getMessage());
		}
		return entry;
	}

	@Override
	public void onPause() {
		super.onPause();
		Tracer.pausePage(getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the referer and page name before Tracer marks the page resumed.
		LeApp.setReferer(getRefer());
		LeApp.setCurrPageName(getPageName());
		Tracer.resumePage(getPageName());
	}

	private String getPageName() {
		return "initiativeDown";
	}

	private String getRefer() {
		return refer;
	}

	private void setRefer(String refer) {
		this.refer = refer;
	}
}
