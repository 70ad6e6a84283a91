/*
 * Opens the recommendation screen for the app shown in an AppDetailRecommandView, reading that
 * view's mContext and mApplication fields when clicked.
 */
package com.lenovo.leos.appstore.activities.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lenovo.leos.appstore.activities.RecommendActivity;
import com.lenovo.leos.appstore.utils.LeApp;

class RecommandClickListener implements View.OnClickListener {
	final AppDetailRecommandView recommandView;
	RecommandClickListener(AppDetailRecommandView recommandView){
		this.recommandView = recommandView;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(recommandView.mContext, RecommendActivity.class);
		intent.putExtra("tag", "recommend");
		Bundle bundle = new Bundle();
		// The application is passed as a Serializable under LeApp's APPDETAILDATA key, alongside
		// the "tag" extra "recommend".
		bundle.putSerializable(LeApp.Constant.AppDetailData.APPDETAILDATA, recommandView.mApplication);
		intent.putExtras(bundle);
		recommandView.mContext.startActivity(intent);
	}
}
