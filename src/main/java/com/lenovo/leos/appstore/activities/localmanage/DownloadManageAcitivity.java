package com.lenovo.leos.appstore.activities.localmanage;

import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.NullViewUtil;

/**
 * Page 0 of the app manager (LocalManageContainer): the download list, LocalManage_DownloadManageFragment
 * in localmanage_downloadmanage. Once the list is empty the fragment shows the "downloads finished"
 * view with its four menu buttons.
 */
public class DownloadManageAcitivity extends BaseFragmentActivity {
	private View fourMenuView;

	@Override
	protected void createActivityImpl() {
		setContentView(R.layout.localmanage_downloadmanage);
		fourMenuView = NullViewUtil.getView(this, LeApp.Constant.NullViewCode.DOWNLOAD_MANAGE_ACTIVITY);
		fourMenuView.setVisibility(View.GONE);
		addContentView(fourMenuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setFourMenuVisible(boolean visible) {
		fourMenuView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void destroyActivityImpl() {
	}

	@Override
	protected String getCurPageName() {
		return "DownloadManage";
	}

	@Override
	protected String getReferer() {
		return "magicplus://ptn/appmanager.do?page=download";
	}
}
