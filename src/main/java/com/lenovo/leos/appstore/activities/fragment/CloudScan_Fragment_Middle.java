/*
 * Supplies a fragment whose whole view is the app_cloud_scan_middle layout, inflated without extra
 * setup or kept state.
 */
package com.lenovo.leos.appstore.activities.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragment;

public class CloudScan_Fragment_Middle extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent returns the unattached layout root, so its layout_
		// attributes are not resolved against container before the fragment host adds it.
		View view = inflater.inflate(
				R.layout.app_cloud_scan_middle, null);
		return view;
	}
}
