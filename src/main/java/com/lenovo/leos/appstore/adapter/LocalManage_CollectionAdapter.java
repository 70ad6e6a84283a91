/*
 * Backs a list of favorited apps. Each row shows the name, star rating, size, download count and
 * icon, a download button kept in step with its download status, and a pop panel with detail and
 * remove buttons. Clicks go through MyOnClickListener, which opens details, starts a removal, or
 * passes the package name to the collection adapter held by LocalManageData. A removal runs
 * AppDataProvidor.delFavoritesApps on an AsyncTask. On success it drops the app from a list,
 * broadcasts the count change and shows a toast. The inherited isCanCancelCollect flag is false
 * while a removal runs, and the click listener starts no new removal until it is true again.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.activities.view.StarRatebar;
import com.lenovo.leos.appstore.data.LocalManageData;
import com.lenovo.leos.appstore.datacenter.provider.AppDataProvidor;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;

import java.util.ArrayList;
import java.util.List;

public class LocalManage_CollectionAdapter extends LeMultiCollectionAdapter {

	private String curPageName = "CollectionAcitivity";
	protected String referer = "magicplus://ptn/applist.do?type=collection";

	/**
	 * One listener is shared by every row's download button, so its referer is set once in the
	 * constructor rather than per row.
	 */
	private SingleListDownloadClickListener dcl;

	public LocalManage_CollectionAdapter(Context context, List<Application> list, int style) {
		super(context, list, style);

		dcl = new SingleListDownloadClickListener(this);
		dcl.setRefer(this.referer);
	}

	/**
	 * 取消收藏app
	 * 
	 * @param context
	 * @param pos
	 */
	public void cancelCollect(Context context, final int pos) {
		// Removes the favorite at list position pos. The item is read in the background step, and
		// on success the same index is removed from mAppResult, so pos must still point at that
		// app when the task finishes.
		LeApp.setReferer(getReferer());
		// Cleared before the task starts and restored in onPostExecute whatever the outcome,
		// including when an exception is caught there.
		isCanCancelCollect = false;
		AsyncTask<String, Object, Boolean> asyn = new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean flag = false;
				try {
					Application app = (Application) getItem(pos);
					AppDataProvidor dataProvidor = new AppDataProvidor();
					List<Application> appList = new ArrayList<Application>();
					appList.add(app);
					// Only a result whose isSuccess() is true counts as success; any exception in
					// this step leaves flag false, which leads to the failure toast.
					if (dataProvidor.delFavoritesApps(context, appList).isSuccess()) {
						flag = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean flag) {
				super.onPostExecute(flag);
				try {
					if (flag) {
						// Removes by index, not by object.
						mAppResult.remove(pos);
						LocalManageTools.sendAppNumChangeBroadcast(context, "com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity");
						Toast.makeText(context, R.string.delete_favorite_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.delete_favorite_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(context, R.string.delete_favorite_failed, Toast.LENGTH_SHORT).show();
				}
				isCanCancelCollect = true;
			}
		};
		asyn.execute("");
	}

	/**
	 * Removes the given app rather than an index, and on success takes it out of
	 * AbstractLocalManager.getCollectionList() instead of mAppResult. The click handler uses this
	 * variant.
	 */
	public void cancelCollect(final Application application) {
		LeApp.setReferer(getReferer());
		isCanCancelCollect = false;
		AsyncTask<Object, Object, Boolean> asyn = new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				boolean flag = false;
				try {
					AppDataProvidor dataProvidor = new AppDataProvidor();
					List<Application> appList = new ArrayList<Application>();
					appList.add(application);
					if (dataProvidor.delFavoritesApps(getContext(), appList).isSuccess()) {
						flag = true;
					}
				} catch (Exception e) {
					// Any failure, including a failed isSuccess(), reports false, so onPostExecute
					// shows the failure toast and keeps the list unchanged.
					flag = false;
				}
				return flag;
			}

			@Override
			protected void onPostExecute(Boolean flag) {
				super.onPostExecute(flag);
				try {
					if (flag) {
						// Removes by object equality from the shared collection list, which the
						// top-row click handler also indexes by position.
						AbstractLocalManager.getCollectionList().remove(application);
						LocalManageTools.sendAppNumChangeBroadcast(getContext(), "com.lenovo.leos.appstore.activities.localmanage.CollectionAcitivity");

						Toast.makeText(getContext(), R.string.delete_favorite_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), R.string.delete_favorite_failed, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getContext(), R.string.delete_favorite_failed, Toast.LENGTH_SHORT).show();
				}
				isCanCancelCollect = true;
			}
		};
		asyn.execute("");
	}

	public String getReferer() {
		return referer;
	}

	class MyOnClickListener implements View.OnClickListener {

		/**
		 * The row position captured when the row was bound; it is used both for getItem and for
		 * building the per-click referer.
		 */
		private int mPosition;

		public MyOnClickListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View view) {
			// Recorded before the branch on the view id, so it is set for every click, including
			// clicks whose id matches no branch.
			setLastClickPosition(mPosition);
			Context context = view.getContext();
			if (view.getId() == R.id.popbtn_detail) {
				Tracer.userAction("Popbtn_detail", curPageName);
				Application app = (Application) getItem(mPosition);
				if (app != null) {
					LeApp.setReferer(referer + "#" + mPosition);
					LocalManageTools.showAppDetail(app, context);
				}
			} else if (view.getId() == R.id.popbtn_cancelcollect) {
				// Clicks that arrive while a removal is still running are ignored, without a
				// toast.
				if (isCanCancelCollect) {
					Tracer.userAction("Popbtn_cancelcollect", curPageName);
					Application app = (Application) getItem(mPosition);
					if (app != null) {
						LeApp.setReferer(referer + "#" + mPosition);

						cancelCollect(app);
					}
				}
			} else if (view.getId() == R.id.rlayout_top) {
				// Any exception is swallowed, for example when mPosition is outside the shared
				// collection list, so the click then does nothing.
				try {
					if (LocalManageData.getCollectionAdapter() != null) {
						// Reads the app from AbstractLocalManager.getCollectionList() by position,
						// not from this adapter's getItem.
						Application currentApp = AbstractLocalManager.getCollectionList().get(mPosition);
						if (currentApp != null)
							LocalManageData.getCollectionAdapter().changePopViewFlag(currentApp.getPackageName());
					}
				} catch (Exception ex) {
				}
			}
		}
	}

	@Override
	protected View createView(int position, View convertView) {
		Application app = (Application) this.getItem(position);
		View itemView = convertView;
		SingleViewHolder holder = null;
		Drawable result = null;
		if (app != null) {
			if (itemView == null) {
				itemView = null;
			} else {
				if (itemView.getTag() != null) {
					holder = (SingleViewHolder) itemView.getTag();
					// A reused row's button still observes the app it showed before, so it is
					// unregistered here and registered again for the new app further down.
					holder.mAppBtn.unregistOb();
				} else {
					holder = new SingleViewHolder();
					holder.mLayoutTop = (RelativeLayout) itemView.findViewById(R.id.rlayout_top);
					holder.icon = (ImageView) itemView.findViewById(R.id.app_icon);
					holder.mAppName = (TextView) itemView.findViewById(R.id.app_name);
					holder.mAppCompany = (TextView) itemView.findViewById(R.id.app_company);
					holder.mAppRatingbar = (ImageView) itemView.findViewById(R.id.app_ratingbar_img);
					holder.mAppSize = (TextView) itemView.findViewById(R.id.appSize);
					holder.mAppSizeNomal = (LeAppTextView) itemView.findViewById(R.id.appSizeNomal);
					holder.mAppSizeLess = (TextView) itemView.findViewById(R.id.appSizeLess);
					holder.mAppBtn = (LeDownLoadButton) itemView.findViewById(R.id.app_btn);
					holder.mAppPopview3 = (ImageView) itemView.findViewById(R.id.app_popview3);
					holder.popView = (RelativeLayout) itemView.findViewById(R.id.popView);
					holder.mPopBtnDetail = (LeImageButton) itemView.findViewById(R.id.popbtn_detail);
					holder.mPopBtnCancelCollect = (LeImageButton) itemView.findViewById(R.id.popbtn_cancelcollect);

					// The three size views are stored under a separate keyed tag on the button,
					// apart from the plain tag that holds the holder or the app.
					View[] updateLessView = {holder.mAppSize, holder.mAppSizeNomal, holder.mAppSizeLess };
					holder.mAppBtn.setTag(R.id.update_less_id, updateLessView);
					// 绑定holder
					itemView.setTag(holder);
					holder.mAppBtn.setTag(holder);
					holder.mAppBtn.setOnClickListener(dcl);

				}
				//绑定可见性
				if (getPopViewFlagMap().containsKey(app.getPackageName())) {
					boolean isShowFlag = getPopViewFlagMap().get(app.getPackageName());
					if (isShowFlag) {
						holder.mAppPopview3.setVisibility(View.VISIBLE);
						holder.popView.setVisibility(View.VISIBLE);
					} else {
						holder.mAppPopview3.setVisibility(View.GONE);
						holder.popView.setVisibility(View.GONE);
					}
				} else {
					holder.mAppPopview3.setVisibility(View.GONE);
					holder.popView.setVisibility(View.GONE);
				}
				// Clears any listener left on the panel from earlier binding; only its two buttons
				// get the row listener.
				holder.popView.setOnClickListener(null);

				MyOnClickListener listener = new MyOnClickListener(position);
				holder.mLayoutTop.setOnClickListener(listener);

				holder.mPopBtnDetail.setOnClickListener(listener);
				holder.mPopBtnCancelCollect.setOnClickListener(listener);
				// 名字、星级、包大小、下载次数直接赋值，图标采用异步加载图片
				holder.mAppName.setText(Html.fromHtml(app.getName()));
				// Rounds the average star value to a whole step, so 3.6 becomes 4 and 3.4 becomes
				// 3, and that picks the rating drawable.
				int appRating = Math.round(ToolKit.convertFloat(app.getAverageStar()));
				holder.mAppRatingbar.setImageDrawable(StarRatebar.getStarDrawable(appRating));
				holder.mAppSize.setText(ToolKit.getAppSize(app.getSize()));
				holder.mAppCompany.setText(app.getDownloadCount());
				// Replaces the holder set as the button's plain tag when the holder was built, so
				// the download listener sees the current app; the keyed size-view tag is not
				// touched.
				holder.mAppBtn.setTag(app);
				String iconHttpPath = app.getIconAddr();
				holder.icon.setTag(iconHttpPath);
				// The cache lookup runs only when LeApp.isLoadImage() is true; when it is false,
				// or the lookup gives null, ImageUtil.setAppIconDrawable supplies the icon from
				// the path stored in the icon's tag.
				if ((LeApp.isLoadImage())) {
					result = ImageUtil.getDrawable(iconHttpPath);
				}
				if (result == null) {
					ImageUtil.setAppIconDrawable(holder.icon, iconHttpPath);
				} else {
					holder.icon.setImageDrawable(result);
				}

				// 按钮与下载状态保持实时同步
				AppStatusBean status = DataModel.getAppStatusBean(app.getPackageName() + "#" + app.getVersioncode());
				if (status != null) {
					StatusManager.setStatus(status, holder.mAppBtn, app, 0);
					holder.mAppBtn.registedOb(app);
				}
			}
		}
		return itemView;
	}
}
