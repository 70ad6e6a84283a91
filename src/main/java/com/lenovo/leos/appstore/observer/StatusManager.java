/*
 * Turns an app's download or install state, held in an AppStatusBean, into the look of three kinds
 * of controls: a plain TextView, a list-row image button and a detail-page progress bar. The
 * TextView and image-button paths first branch on the bean's integer status. They fall back to its
 * status string only when no integer constant matches. The progress-bar path branches on the
 * status string alone. setColor and setPercent are helpers that the setStatus overloads call;
 * every method is static, and the class keeps no state between calls other than its constant
 * colours and labels.
 */
package com.lenovo.leos.appstore.observer;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.common.CommonRes;
import com.lenovo.leos.appstore.common.R;
import com.lenovo.leos.appstore.common.mode.IAppDetailSynopsisAdapter;
import com.lenovo.leos.appstore.common.mode.LeImageButtonInterface;
import com.lenovo.leos.appstore.common.mode.LeTextProgressBarInterface;
import com.lenovo.leos.appstore.download.BtnStatus;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.utils.LeApp;

public final class StatusManager {
    /**
     * Text colours used by setColor for views tagged "best" on down_info; the image-button path
     * reuses CS_SINGLE_NORMAL as well.
     */
    static final ColorStateList CS_BESTUPDATE = ColorStateList.valueOf(0xFF35A705);
    static final ColorStateList CS_NORMAL = ColorStateList.valueOf(0xFF1E8BF0);
    static final ColorStateList CS_INSTALLING = ColorStateList.valueOf(0xFFABABAB);
    static final ColorStateList CS_LOCAL = ColorStateList.valueOf(0xFF303030);

    /**
     * Two-shade palette for untagged views: one shade while installing or preparing, the other for
     * every other state.
     */
    static final ColorStateList CS_SINGLE_INSTALLING = ColorStateList.valueOf(0xFF212121);
    static final ColorStateList CS_SINGLE_NORMAL = ColorStateList.valueOf(0xFF515151);

    /**
     * Button labels are read from resources once, when the class initializes, so
     * LeApp.getContext() must already return a usable context by then. The cached strings do not
     * follow a later change of resources.
     */
    private static final String BUTTON_STRING_DOWNLOAD = LeApp.getContext()
            .getResources().getString(R.string.app5_download);
    private static final String BUTTON_STRING_FREE = LeApp.getContext()
            .getResources().getString(R.string.app5_free);
    private static final String BUTTON_STRING_INSTALL = LeApp.getContext()
            .getResources().getString(R.string.app5_install);
    private static final String BUTTON_STRING_PREPAREING = LeApp.getContext()
            .getResources().getString(R.string.app5_prepareing);
    private static final String BUTTON_STRING_INSTALLING = LeApp.getContext()
            .getResources().getString(R.string.app5_installing);
    private static final String BUTTON_STRING_PERFORM = LeApp.getContext()
            .getResources().getString(R.string.app5_perform);
    private static final String BUTTON_STRING_UPDATE = LeApp.getContext()
            .getResources().getString(R.string.app5_update);
    private static final String BUTTON_STRING_BESTUPDATE = LeApp.getContext()
            .getResources().getString(R.string.app5_best_update);
    private static final String BUTTON_STRING_CONTINUE = LeApp.getContext()
            .getResources().getString(R.string.app5_continue);

    /**
     * Picks the text colour for a download label. For example, STATE_UPDATE gives CS_BESTUPDATE on
     * a view tagged "best", but CS_SINGLE_NORMAL on an untagged view.
     */
    public static void setColor(TextView commDown, int intStatus) {
        // Calling equals on the literal means a view with no tag (null) just takes the untagged
        // branch.
        if ("best".equals(commDown.getTag(CommonRes.id.down_info))) {
            if (intStatus == BtnStatus.STATE_COMPLETE) {
                commDown.setTextColor(CS_NORMAL);
            } else if (intStatus == BtnStatus.STATE_LOCAL) {
                commDown.setTextColor(CS_LOCAL);
            } else if (intStatus == BtnStatus.STATE_PAUSE) {
                commDown.setTextColor(CS_NORMAL);
            } else if (intStatus == BtnStatus.STATE_UPDATE) {
                commDown.setTextColor(CS_BESTUPDATE);
            } else if (intStatus == BtnStatus.STATE_PREPAREING) {
                // 状态为准备安装时，字体颜色用正在安装的颜色
                commDown.setTextColor(CS_INSTALLING);
            } else if (intStatus == BtnStatus.STATE_INSTALLING) {
                commDown.setTextColor(CS_INSTALLING);
            } else if (intStatus == BtnStatus.STATE_BESTUPDATE) {
                commDown.setTextColor(CS_BESTUPDATE);
            } else {
                // Any state not listed above, such as STATE_NONE or a download error, falls back
                // to CS_NORMAL.
                commDown.setTextColor(CS_NORMAL);
            }
        } else {
            // Untagged views only tell "busy installing" apart from everything else.
            if (intStatus == BtnStatus.STATE_INSTALLING
                    || intStatus == BtnStatus.STATE_PREPAREING) {
                commDown.setTextColor(CS_SINGLE_INSTALLING);
            } else {
                commDown.setTextColor(CS_SINGLE_NORMAL);
            }
        }
    }

    /**
     * Primary progress shows the patch point and secondary progress shows the current point. The
     * label comes from the current point alone, so a current point of 42 shows "42%" whatever the
     * patch point is.
     */
    private static void setPercent(AppStatusBean bean,
            LeTextProgressBarInterface ltpbi) {
        ltpbi.setProgress(bean.getPatchPoint());
        int currentPoint = bean.getCurrentPoint();
        ltpbi.setSecondaryProgress(currentPoint);
        ltpbi.setPercent(currentPoint + "%");
    }

    /**
     * Sets the colour first, then the label. The text argument is a price string: "1.5" becomes
     * "1.5" plus the yuan suffix, while an empty string or anything below 0.01, such as "0.00",
     * shows the download label.
     */
    public static void setStatus(AppStatusBean bean, TextView tv, String text) {
        int intStatus = bean.getIntStatus();
        setColor(tv, intStatus);

        if (intStatus == BtnStatus.STATE_NONE
                || intStatus == BtnStatus.STATE_DOWNLOAD_ERROR_SDCARD || intStatus == BtnStatus.STATE_DOWNLOAD_ERROR) {
            // isEmpty short-circuits, so Double.valueOf is never reached for a null or empty
            // price.
            if (!TextUtils.isEmpty(text)&& Double.valueOf(text) >= 0.01) {
                tv.setText(text + LeApp.Res.string.yuan);
            }else{
                tv.setText(BUTTON_STRING_DOWNLOAD);
            }
           
        } else if (intStatus == BtnStatus.STATE_BESTUPDATE) {
            tv.setText(BUTTON_STRING_BESTUPDATE);
        } else if (intStatus == BtnStatus.STATE_UPDATE) {
            tv.setText(BUTTON_STRING_UPDATE);
        } else if (intStatus == BtnStatus.STATE_INSTALLING) {
            tv.setText(BUTTON_STRING_INSTALLING);
        } else if (intStatus == BtnStatus.STATE_PREPAREING) {
            tv.setText(BUTTON_STRING_PREPAREING);
        } else if (intStatus == BtnStatus.STATE_COMPLETE) {
            tv.setText(BUTTON_STRING_INSTALL);
        } else if (intStatus == BtnStatus.STATE_LOCAL) {
            tv.setText(BUTTON_STRING_PERFORM);
        } else {
            // Integer states not matched above are resolved through the status string, which must
            // be non-null because equals is called on it directly.
            String status = bean.getStatus();
            if (status.equals("继续")) {
                tv.setText(BUTTON_STRING_CONTINUE);
            } else if (status.startsWith("暂停") || status.equals("等待")) {
                // A status starting with "暂停", or equal to "等待", shows the raw progress number,
                // e.g. 37 becomes "37%".
                tv.setText(bean.getCurrentPoint() + "%");
            } else {
                if (!TextUtils.isEmpty(text)&& Double.valueOf(text) >= 0.01) {
                    tv.setText(text + LeApp.Res.string.yuan);
                }else{
                    tv.setText(BUTTON_STRING_DOWNLOAD);
                }
            }
        }
    }

    /**
     * List-row version. mode 2 turns the idle state into an update or best-update button, and mode
     * 1 suppresses the label text in the continue and pause branches.
     */
    public static void setStatus(AppStatusBean bean, LeImageButtonInterface lib,
            Application app, int mode) {
        // Re-enable first, because a reused button may still be disabled from the installing
        // branch below, which is the only branch that disables it.
        lib.setEnabled(true);
        int intStatus = bean.getIntStatus();

        if (intStatus == BtnStatus.STATE_NONE
                || intStatus == BtnStatus.STATE_DOWNLOAD_ERROR_SDCARD
                || intStatus == BtnStatus.STATE_DOWNLOAD_ERROR) {
            if (mode == 2) {
                lib.setButtonView2Update();
                // Packages present in the best-update map get the best-update look, which needs
                // the app passed through for its details.
                if (AbstractLocalManager.getCanBestUpdateApp().containsKey(  
                        app.getPackageName())) {
                    lib.setButtonView2BestUpdate(app);
                } else {
                    lib.setButtonView2Update();
                }
            } else {
                // Drawables from ImageUtil take priority; the bundled resource is used only when
                // ImageUtil has none loaded.
                if (ImageUtil.getListDownload() != null) {
                    lib.setImageDrawable(ImageUtil.getListDownload());
                } else {
                    lib.setImageDrawable(CommonRes.drawable.list_download);
                }
                lib.setTextColor(CS_SINGLE_NORMAL);
                // Paid apps show price plus the currency string; free apps show the free label.
                if (!app.isFree()) {
                    lib.setText(app.getPrice()+ LeApp.getContext().getString(
                            R.string.app_price_yuan));
                } else {
                    lib.setText(BUTTON_STRING_FREE);
                }
            }
            lib.setAppSizeToSpecial(app);
            lib.setAppDescriptionToVisible(app);
        } else if (intStatus == BtnStatus.STATE_UPDATE) {
            lib.setButtonView2Update();
            lib.setAppVersionToVisible(app);
        } else if (intStatus == BtnStatus.STATE_BESTUPDATE) {
            lib.setButtonView2BestUpdate(app);
            lib.setAppVersionToVisible(app);
        } else if (intStatus == BtnStatus.STATE_LOCAL) {
            lib.setButtonView2Perform();
            lib.setAppDescriptionToVisible(app);
        } else if (intStatus == BtnStatus.STATE_COMPLETE) {
            lib.setButtonView2Install(app);
            lib.setAppDescriptionToVisible(app);
        } else if (intStatus == BtnStatus.STATE_INSTALLING
                || intStatus == BtnStatus.STATE_PREPAREING) { // 准备安装或正在安装时
            // Disabled so the button cannot be pressed while the install is running or being
            // prepared.
            lib.setEnabled(false);
            lib.setImageDrawable(CommonRes.drawable.list_install);
            lib.setTextColor(ColorStateList.valueOf(0xFFA1A1A1)); // 灰色文字

            // Shared branch for both busy states; only the label differs.
            if (intStatus == BtnStatus.STATE_INSTALLING) {
                lib.setText(BUTTON_STRING_INSTALLING);
            } else {
                lib.setText(BUTTON_STRING_PREPAREING);
            }

            lib.setAppDescriptionToVisible(app);
        } else {
            // A status string matching none of the cases below leaves the button enabled with its
            // previous image and text.
            String status = bean.getStatus();
            if (status.equals("继续")) { // 暂停时--点击继续
                if (ImageUtil.getListContinue() != null) {
                    lib.setImageDrawable(ImageUtil.getListContinue());
                } else {
                    lib.setImageDrawable(CommonRes.drawable.list_continue);
                }
                lib.setTextColor(CS_SINGLE_NORMAL);
                if (mode != 1) {
                    lib.setText(BUTTON_STRING_CONTINUE);
                }
                lib.setAppSizeToSpecial(app);
                lib.setAppDescriptionToVisible(app);
            } else if (status.startsWith("暂停") || status.equals("等待")) { // 继续时--点击暂停
                if (ImageUtil.getListPause() != null) {
                    lib.setImageDrawable(ImageUtil.getListPause());
                } else {
                    lib.setImageDrawable(CommonRes.drawable.list_pause);
                }

                // Outside mode 1 the button shows the percentage in its own colour; mode 1 shows
                // no text and uses the normal colour.
                if (mode != 1) {
                    lib.setTextColor(ColorStateList.valueOf(0xFF2FA3E0));
                    lib.setText(bean.getCurrentPoint() + "%");
                } else {
                    lib.setTextColor(CS_SINGLE_NORMAL);
                }

                // Finished progress, whether reported as the integer 100 or the string "100%",
                // switches straight to the install look. This overrides the pause image and text
                // set just above.
                if (bean.getIntProgress() == 100
                        || bean.getProgress().equals("100%")) {
                    lib.setButtonView2Install(app);
                }
                lib.setAppSizeToSpecial(app);
                lib.setAppDescriptionToVisible(app);
            }
        }
    }

    /**
     * Uses the adapter the bar itself holds; passing that adapter through means displayAppSize
     * runs on it at the end.
     */
    public static void setStatus(AppStatusBean bean, LeTextProgressBarInterface lb) {
        setStatus(bean, lb, lb.getAppDetailSynopsisAdapter());
    }

    /**
     * 按下载状态设置详情页进度条及按钮的显示。
     * 
     * @param bean
     * @param lb
     * @param adapter
     *            可为null；不为null时最后调用displayAppSize()
     */
    public static void setStatus(AppStatusBean bean, LeTextProgressBarInterface lb,
            IAppDetailSynopsisAdapter adapter) {
        // Reset to enabled so a bar reused after a disabled state starts clickable; the waiting,
        // installing, preparing and unknown branches disable it again.
        lb.setEnabled(true);

        // Matching here is exact, unlike the list path: a status that only starts with "暂停"
        // reaches the final else branch.
        String status = bean.getStatus();
        // Waiting shows the progress area with the delete and pause icons, but the whole control
        // stays disabled.
        if (status.equals("等待")) {
            lb.setEnabled(false); // 禁止所有控件如无法点击
            lb.setProgressLayoutVisible(View.VISIBLE);
            lb.setDownloadButtonVisible(View.GONE);
            lb.setBackgroundDrawable(false);
            setPercent(bean, lb);
            lb.setImageDrawable(null);
            lb.getLeftLeView().setImageDrawable(ImageUtil.getListDelete());
            lb.getRightLeView().setImageDrawable(ImageUtil.getListPause());
        } else if (status.equals("暂停")) {
            lb.setProgressLayoutVisible(View.VISIBLE);
            lb.setDownloadButtonVisible(View.GONE);
            // The background flag set to true here is what the "继续" branch checks next.
            lb.setBackgroundDrawable(true);
            setPercent(bean, lb);
            lb.setImageDrawable(null);
            lb.getLeftLeView().setImageDrawable(ImageUtil.getListDelete());
            lb.getRightLeView().setImageDrawable(ImageUtil.getListPause());
        } else if (status.equals("继续")) {
            lb.setProgressLayoutVisible(View.VISIBLE);
            lb.setDownloadButtonVisible(View.GONE);
            // Progress is refreshed only when the flag is still true, and the flag is then
            // cleared. For example, after "暂停" the first "继续" call updates the bars; later "继续"
            // calls leave them as they are until the flag is set true again.
            if (lb.getBackgroundDrawable()) {
                lb.setBackgroundDrawable(false);
                setPercent(bean, lb);
            }
            lb.setImageDrawable(null);
            lb.getLeftLeView().setImageDrawable(ImageUtil.getListDelete());
            lb.getRightLeView().setImageDrawable(ImageUtil.getListContinue());
        } else if (status.equals("安装")) {
            // Installed-ready state swaps the progress area for the action button and the
            // share/favourite icons.
            lb.setProgressLayoutVisible(View.GONE);
            lb.setDownloadButtonVisible(View.VISIBLE);
            lb.setBackgroundDrawable(true);
            lb.setText(BUTTON_STRING_INSTALL);
            lb.setImageDrawable(ImageUtil.getDetailInstall());
            lb.getLeftLeView().setImageDrawable(ImageUtil.getDetailShare());
            // The favourite icon reflects whether the bar reports the app as collected; every
            // button-style branch below repeats this choice.
            if (lb.getCollectedStatus()) {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavorite());
            } else {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavoriteOff());
            }
        } else if (status.equals("安装中")) {
            // While installing, the progress bar is hidden and the status text shows the
            // installing label instead of a percentage.
            lb.setEnabled(false); // 禁止所有控件如无法点击
            lb.setProgressLayoutVisible(View.VISIBLE);
            lb.setDownloadButtonVisible(View.GONE);
            lb.setBackgroundDrawable(false);
            lb.setProgressBarVisible(View.GONE);
            lb.setStatus(BUTTON_STRING_INSTALLING);
            lb.setImageDrawable(null);
            lb.getLeftLeView().setImageDrawable(ImageUtil.getDetailShare());
            if (lb.getCollectedStatus()) {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavorite());
            } else {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavoriteOff());
            }
        } else if (status.equals("准备中")) {
            // Same layout as installing, but with the preparing label.
            lb.setEnabled(false); // 禁止所有控件如无法点击
            lb.setProgressLayoutVisible(View.VISIBLE);
            lb.setDownloadButtonVisible(View.GONE);
            lb.setBackgroundDrawable(false);
            lb.setProgressBarVisible(View.GONE);
            lb.setStatus(BUTTON_STRING_PREPAREING);
            lb.setImageDrawable(null);
            lb.getLeftLeView().setImageDrawable(ImageUtil.getDetailShare());
            if (lb.getCollectedStatus()) {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavorite());
            } else {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavoriteOff());
            }
        } else if (status.equals("下载")
                || status.equals("下载")) {
            // Idle download state shows the download button and makes the progress bar visible
            // again, undoing the hiding done by the installing and preparing branches.
            lb.setProgressLayoutVisible(View.GONE);
            lb.setDownloadButtonVisible(View.VISIBLE);
            lb.setBackgroundDrawable(true);
            lb.setProgressBarVisible(View.VISIBLE);
            lb.setText(BUTTON_STRING_DOWNLOAD);
            lb.setImageDrawable(ImageUtil.getDetailDownload());
            lb.getLeftLeView().setImageDrawable(ImageUtil.getDetailShare());
            if (lb.getCollectedStatus()) {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavorite());
            } else {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavoriteOff());
            }
        } else if (status.equals("更新")
                || status.equals("省流量更新")) {
            lb.setProgressLayoutVisible(View.GONE);
            lb.setDownloadButtonVisible(View.VISIBLE);
            lb.setProgressBarVisible(View.VISIBLE);
            lb.setBackgroundDrawable(true);
            // The two update strings share one layout and image and differ only in the label.
            if (status.equals("更新")) {
                lb.setText(BUTTON_STRING_UPDATE);
            } else {
                lb.setText(BUTTON_STRING_BESTUPDATE);
            }
            lb.setImageDrawable(ImageUtil.getDetailUpdate());
            lb.getLeftLeView().setImageDrawable(ImageUtil.getDetailShare());
            if (lb.getCollectedStatus()) {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavorite());
            } else {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavoriteOff());
            }
        } else if (status.equals("打开")) { // “打开”时
            // Already-installed apps get the open label and image.
            lb.setProgressLayoutVisible(View.GONE);
            lb.setDownloadButtonVisible(View.VISIBLE);
            lb.setBackgroundDrawable(true);
            lb.setText(BUTTON_STRING_PERFORM);
            lb.setImageDrawable(ImageUtil.getDetailPerform());
            lb.getLeftLeView().setImageDrawable(ImageUtil.getDetailShare());
            if (lb.getCollectedStatus()) {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavorite());
            } else {
                lb.getRightLeView().setImageDrawable(
                        ImageUtil.getDetailFavoriteOff());
            }
        } else {
            // Any other status disables the bar and clears its image, but leaves layout visibility
            // as the previous call left it.
            lb.setEnabled(false); // 禁止所有控件如无法点击
            lb.setBackgroundDrawable(false);
            lb.setImageDrawable(null);
        }

        if (adapter != null) {
            adapter.displayAppSize();
        }
    }
}
