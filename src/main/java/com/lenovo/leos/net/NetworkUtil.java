/*
 * On a mobile connection, while the "browsemode_common" setting is on (it defaults to on), offers
 * a popup anchored at a view. Tapping the popup's highlighted, underlined text changes the
 * browse-mode settings. A static flag for logging network traffic data is also kept here, with a
 * getter and a setter.
 */
package com.lenovo.leos.net;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.PopupWindowUtil;
import com.lenovo.leos.appstore.utils.Tool;

public final class NetworkUtil {

	private static boolean logNetworkTrafficData = false;

	public static void checkNetworkSpeed(final Context context,View viewLocation) {
		if (Tool.isMobile(context)
				&& Setting.getBoolean("browsemode_common", true)) {

			CharSequence message = context.getString(R.string.load_auto);
			
			message = Tool.replceHighLight(message.toString(), "#31a3e1");
			message=Tool.replceUnderLine(message.toString());
			
			PopupWindowUtil.showPopUpWindow(context, viewLocation, Html.fromHtml(message.toString()) ,new PopupWindowUtil.PopupWindowListener() {
						
						@Override
						public void textClicked() {
							Setting.putBoolean("browsemode_common",
									false);
							Setting.putBoolean(
									"browsemode_onlywlan", true);
							Setting.putBoolean(
									"browsemode_noimage", false);
							Setting.commit();
							LeApp.setLoadImage(false);
							Toast.makeText(context, R.string.load_auto_success,
									1).show();
						}

						@Override
						public void cancelClicked() {
							
						}
					},0.725);
			
		}
	}
	public static boolean isLogNetworkTrafficData() {
		return logNetworkTrafficData;
	}
	public static void setNetworkTrafficDataLog(boolean networkTrafficDataLog) {
		
		logNetworkTrafficData = networkTrafficDataLog;
	}

}
