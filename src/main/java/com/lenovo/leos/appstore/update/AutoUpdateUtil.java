/*
 * Shows a popup that offers automatic updates and stores the user's answer in Setting. The popup
 * text comes from a string resource whose highlight and underline markup is turned into a Spanned.
 * Both choices mark the prompt as answered. Accepting also turns on the auto-update mode, shows a
 * toast and queues a refresh of local management data on the business handler.
 */
package com.lenovo.leos.appstore.update;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.Setting;
import com.lenovo.leos.appstore.localmanage.LocalManageDataLoad;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.PopupWindowUtil;
import com.lenovo.leos.appstore.utils.Tool;
import com.lenovo.leos.appstore.utils.Tracer;

public final class AutoUpdateUtil {
    
    /**
     * 显示自动更新弹出窗口
     * @param parentView
     * @param anchorRightPading
     */
    public static void showAutoPopupWindow(final Context context, View parentView, double anchorRightPading) {
        // Any exception while building the text or showing the window is caught and only printed,
        // so no setting changes in that case.
        try {
            Spanned autoUpdate = Html.fromHtml(Tool.replceUnderLine(Tool.replceHighLight(
                    context.getResources().getString(R.string.dialog_auto_udpate), "#31a3e1")));
            PopupWindowUtil.showPopUpWindow(context, parentView, autoUpdate, new PopupWindowUtil.PopupWindowListener() {

                @Override
                public void cancelClicked() {
                    // Cancelling still sets the answered flag, so both choices record that the
                    // prompt was handled; only acceptance changes the update mode.
                    Setting.putBoolean("autoupdateseted", true);
                    Setting.commit();
                    Tracer.userAction("autoUpdateCancel");
                }

                @Override
                public void textClicked() {
                    Setting.putBoolean("autoupdateseted", true);
                    Setting.putBoolean("auto_update_model", true);
                    Setting.commit();
                    Toast.makeText(context, R.string.toast_auto_update_success, Toast.LENGTH_SHORT).show();

                    // The refresh is posted to the business handler, so it runs there after this
                    // click callback has returned rather than inside it.
                    LeApp.getBusiness0Handler().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            // 刷新本地管理数据
                            LocalManageDataLoad.refresh(context, "PopWindow", false);     
                        }
                    });
                    
                }
                
            }, anchorRightPading);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
