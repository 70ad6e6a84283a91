/*
 * Backs a download-management list. It keeps a private copy of applications, and on every
 * notifyDataSetChanged it reloads that copy from AbstractLocalManager.getDownloadManageList, moves
 * apps found in the best-update map to the front, and only then lets the base adapter notify
 * observers. postDataSetChanged sends refresh requests through one shared runnable on LeHandler,
 * so a burst of requests becomes a single reload. Subclasses supply createView, which fills an
 * inflated or recycled row and can call the set*View helpers to switch the row's download widgets
 * between waiting, downloading, paused, off, signature-error, preparing, installing and finished
 * states. changePopViewFlag opens the clicked row's pop view, closes the previously clicked one,
 * and scrolls so that a newly opened last row stays in view.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.listener.ApplicationListManager;
import com.lenovo.leos.appstore.activities.view.LeDownLoadView;
import com.lenovo.leos.appstore.activities.view.LeImageButton;
import com.lenovo.leos.appstore.common.mode.LeDownLoadViewInterface;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LeHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class LeMultiDownloadManageAdapter extends MultiDownloadManageAdapter implements ApplicationListManager{
    private LayoutInflater mInflater;
    private int mResource;
    /**
     * Rows per group of items; it is fixed at 1 here, so each list row maps to exactly one
     * application.
     */
    private int columnNumber = 1;
    private List<Application> mAppResult = new ArrayList<Application>();
    /**
     * Thirty minutes in milliseconds (1000 * 60 * 30 = 1,800,000); off and signature-error marks
     * older than this are ignored.
     */
    private static long offCacheTime = 1000 * 60 * 30L;
    /**
     * These labels are read once, when the class initialises, so LeApp.getContext() must already
     * return a context at that point, and the text will not follow a later locale change.
     */
    private static final String BUTTON_STRING_DETAIL_WAIT = LeApp.getContext().getResources().getString(R.string.app5_detail_wait);
    private static final String BUTTON_STRING_DETAIL_DOWNLOAD = LeApp.getContext().getResources().getString(R.string.app5_detail_download);
    private static final String BUTTON_STRING_DETAIL_PAUSE = LeApp.getContext().getResources().getString(R.string.app5_detail_pause);
    private static final String BUTTON_STRING_DETAIL_OFF = LeApp.getContext().getResources().getString(R.string.app5_detail_off);
    private static final String BUTTON_STRING_DETAIL_SIGNATURE_ERROR =LeApp.getContext().getResources().getString(R.string.app5_detail_signature_error);
    private static final String BUTTON_STRING_DELETE=LeApp.getContext().getResources().getString(R.string.app5_delete);

    /**
     * Copies the given list rather than keeping it, so later changes to the caller's list do not
     * reach the adapter, and a null list leaves the adapter empty. The initial order comes from
     * LocalManageTools.sortDownLoadManageList, but the first notifyDataSetChanged replaces both
     * the contents and that order.
     */
    public LeMultiDownloadManageAdapter(Context context, List<Application> list, int resource) {
        super(context);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (list != null){
            mAppResult.addAll(list);
        }
        mResource = resource;
        initPopViewFlagMap();
        LocalManageTools.sortDownLoadManageList(mAppResult);
    }
    
    /**
     * Keys are built as package name, '#', version name, and an entry counts only while its stored
     * time is no older than offCacheTime. Example: a mark stored at 1,000,000 ms is still honoured
     * at 2,800,000 ms (2,800,000 − 1,800,000 = 1,000,000 ≤ 1,000,000) but not one millisecond
     * later.
     */
    public static boolean isAppOff(String pkgName, String verName) {
        String key = pkgName + "#" + verName;
        return AbstractLocalManager.getOffAppMap().containsKey(key)
                && AbstractLocalManager.getOffAppMap().get(key) >= System.currentTimeMillis() - offCacheTime;
    }
    
    /**
     * Uses the same key format and thirty-minute window as isAppOff, but checks the
     * signature-error map.
     */
    public static boolean isAppSignatureError(String pkgName, String verName){
        String key = pkgName + "#" + verName;
        return AbstractLocalManager.getSignatureErrorAppMap().containsKey(key)
                && AbstractLocalManager.getSignatureErrorAppMap().get(key) >= System.currentTimeMillis() - offCacheTime;
    }
    
    /**
     * Converts with new BigDecimal(double), which keeps the exact binary value, then applies
     * setScale with the given BigDecimal rounding constant. Example: round(1.25, 1,
     * BigDecimal.ROUND_HALF_UP) gives 1.3 because 1.25 is exact in binary; ROUND_UNNECESSARY
     * throws ArithmeticException when digits would be dropped.
     */
    public static double round(double value, int scale, int roundingMode) {   
        BigDecimal bd = new BigDecimal(value);   
        bd = bd.setScale(scale, roundingMode);   
        return bd.doubleValue();
    } 

    /**
     * Collections.sort is stable, so apps whose package name is a key of the best-update map move
     * ahead of the rest while each group keeps its loaded order. A null map makes every pair
     * compare equal and leaves the list as loaded.
     */
    private void sortDownloadManageList() {
        final Map<String, Application> canBestUpdateApp = AbstractLocalManager.getCanBestUpdateApp();
        // apps that can take the best update are listed first
        Collections.sort(mAppResult, new Comparator<Application>() {
            @Override
            public int compare(Application lhs, Application rhs) {
                boolean lhsBest = canBestUpdateApp != null && canBestUpdateApp.containsKey(lhs.getPackageName());
                boolean rhsBest = canBestUpdateApp != null && canBestUpdateApp.containsKey(rhs.getPackageName());
                if (lhsBest == rhsBest) {
                    return 0;
                }
                return lhsBest ? -1 : 1;
            }
        });
    }
    
    /**
     * Sets the pop-view flag for the clicked id. With no earlier click it opens; clicking the same
     * id again toggles it; clicking a different id closes the earlier one and opens the new one.
     * The click is recorded before the refresh so that the next call compares against it.
     */
    @Override
    public void changePopViewFlag(String id) { 
        if(getLastClickPopItem() == null) {
            getPopViewFlagMap().put(id, true);
        }else if(id.equals(getLastClickPopItem())) {
            if(getPopViewFlagMap().containsKey(id) && getPopViewFlagMap().get(id)) {
                getPopViewFlagMap().put(id, false);
            } else {
                getPopViewFlagMap().put(id, true);
            }
        } else {
            getPopViewFlagMap().put(getLastClickPopItem(), false);
            getPopViewFlagMap().put(id, true);
        }
        setLastClickPopItem(id);
        // This refresh also reloads and re-sorts the list from AbstractLocalManager, so the rows
        // are redrawn with the new flags.
        notifyDataSetChanged();
        // When the clicked row is the last visible one and its pop view has just opened, the list
        // scrolls so the expanded content is not cut off. With more than two rows visible, the
        // first visible row advances by two; otherwise the clicked row is selected. Example: with
        // rows 4 to 9 visible and row 9 clicked, this calls setSelection(6). The flag for id was
        // written just above, so get(id) cannot return null here.
        if(getListView().getLastVisiblePosition() == getLastClickPosition()) {
            if(getPopViewFlagMap().get(id)) {
                if(getListView().getLastVisiblePosition() > getListView().getFirstVisiblePosition() + 1) {
                    getListView().setSelection(getListView().getFirstVisiblePosition() + 2);
                } else {
                    getListView().setSelection(getLastClickPosition());
                }
            }
        }
    }
    
    /**
     * Subclasses fill the row here; convertView is never null because getView inflates one first.
     */
    protected abstract View createView(int position, View convertView);
    
    /**
     * Uses List.indexOf, so a match depends on Application.equals; returns -1 for an empty list or
     * when nothing matches.
     */
    @Override
    public int findApp(Application application) {
        if (mAppResult != null && !mAppResult.isEmpty()) {
            return mAppResult.indexOf(application);
        }
        return -1;
    }
    
    /**
     * Ceiling division of the app count by columnNumber. With columnNumber 1 this is just the
     * size; 7 apps in 3 columns would give (7 + 2) / 3 = 3 rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mAppResult != null && columnNumber > 0) {
            count = (mAppResult.size() + columnNumber - 1) / columnNumber;
        }
        return count;
    }
    
    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Returns null instead of throwing for a position at or past the end of the list.
     */
    @Override
    public Object getItem(int position) {
        if (mAppResult != null && mAppResult.size() != 0 && position < mAppResult.size()) {
            return mAppResult.get(position);
        }
        return null;
    }

    /**
     * Ids are plain positions, so an app's id changes whenever a refresh re-sorts the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getResource() {
        return mResource;
    }

    /**
     * Inflates the layout resource only when no view is recycled; a recycled row goes to
     * createView as it is.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = mInflater.inflate(mResource, null);
        }        
        return createView(position, convertView);
    }
    
    /**
     * Order matters: the contents are reloaded and re-sorted before observers hear of the change,
     * so anything passed to setAppList is overwritten on every refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        setAppList(AbstractLocalManager.getDownloadManageList());
        sortDownloadManageList();
        super.notifyDataSetChanged();
    }
    
    /**
     * Removing the pending runnable before posting means several calls made before the handler
     * runs cause only one refresh, and that refresh runs on LeHandler's thread rather than the
     * caller's.
     */
    @Override
    public void postDataSetChanged() {
        LeHandler.getInstance().removeCallbacks(runForUpdateData);
        LeHandler.getInstance().post(runForUpdateData);
    }
    
    /**
     * A single shared instance, so that removeCallbacks can find an earlier post of it.
     */
    private Runnable runForUpdateData = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    /**
     * Clears the list and then copies into it, so a null or empty argument empties the adapter and
     * the caller's list is not retained.
     */
    public void setAppList(List<Application> appResult) {
        if (mAppResult != null){
            mAppResult.clear();
            if (appResult != null && appResult.size() > 0){
                mAppResult.addAll(appResult);
            }
        }
    }
    
    /**
     * Only shows the success icon and text; the progress bar and percent keep whatever an earlier
     * state set.
     */
    public void setFinishView(LeDownLoadViewInterface downloadView) {
        downloadView.getIvSuccess().setVisibility(View.VISIBLE);
        downloadView.getTvState().setText(R.string.download_succuss);
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's space so the row layout does not shift; the
     * percent text is cleared.
     */
    public void setInstallView(LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.INVISIBLE);
        downloadView.getIvSuccess().setVisibility(View.VISIBLE);
        downloadView.getTvState().setText(R.string.lcapackageinstaller_Installing_dlg_title);
        downloadView.getTvPercent().setText("");
    }
    
    /**
     * Unlike setInstallView, this leaves the percent text as it was.
     */
    public void setPreparinglView(LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.INVISIBLE);
        downloadView.getIvSuccess().setVisibility(View.VISIBLE);
        downloadView.getTvState().setText(R.string.ready_install);
    }
    
    /**
     * The in-progress states below all follow one pattern: the bar is visible with its primary and
     * secondary progress set, the success icon is GONE, the percent text is set, and only the
     * state label differs.
     */
    public void setWaitView(int progress, int secondProgress, String percent, LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.VISIBLE);
        downloadView.getProgressBar().setProgress(progress);
        downloadView.getProgressBar().setSecondaryProgress(secondProgress);
        downloadView.getIvSuccess().setVisibility(View.GONE);
        downloadView.getTvState().setText(BUTTON_STRING_DETAIL_WAIT);
        downloadView.getTvPercent().setText(percent);
    }
    
    public void setLoadingView(int progress, int secondProgress, String percent, LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.VISIBLE);
        downloadView.getProgressBar().setProgress(progress);
        downloadView.getProgressBar().setSecondaryProgress(secondProgress);
        downloadView.getIvSuccess().setVisibility(View.GONE);
        downloadView.getTvState().setText(BUTTON_STRING_DETAIL_DOWNLOAD);
        downloadView.getTvPercent().setText(percent);
    }

    public void setPauseView(int progress, int secondProgress, String percent, LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.VISIBLE);
        downloadView.getProgressBar().setProgress(progress);
        downloadView.getProgressBar().setSecondaryProgress(secondProgress);
        downloadView.getIvSuccess().setVisibility(View.GONE);
        downloadView.getTvState().setText(BUTTON_STRING_DETAIL_PAUSE);
        downloadView.getTvPercent().setText(percent);
    }
    
    public void setOffView(int progress, int secondProgress, String percent, LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.VISIBLE);
        downloadView.getProgressBar().setProgress(progress);
        downloadView.getProgressBar().setSecondaryProgress(secondProgress);
        downloadView.getIvSuccess().setVisibility(View.GONE);
        downloadView.getTvState().setText(BUTTON_STRING_DETAIL_OFF);
        downloadView.getTvPercent().setText(percent);
    }
    
    public void setSignatureErrorView(int progress, int secondProgress, String percent, LeDownLoadViewInterface downloadView) {
        downloadView.getProgressBar().setVisibility(View.VISIBLE);
        downloadView.getProgressBar().setProgress(progress);
        downloadView.getProgressBar().setSecondaryProgress(secondProgress);
        downloadView.getIvSuccess().setVisibility(View.GONE);
        downloadView.getTvState().setText(BUTTON_STRING_DETAIL_SIGNATURE_ERROR);
        downloadView.getTvPercent().setText(percent);
    }
    
    public static class PopViewHolder{
        private ImageView mAppPopview3;
        private ImageView mAppPopviewAbove;
        
        public ImageView getAppPopview() {
            return mAppPopview3;
        }
        
        public ImageView getAppPopviewAbove() {
            return mAppPopviewAbove;
        }
    }
    
    /**
     * Holds references to the views of one download row. Each field is written through its setter
     * and read through its getter; only getRlayoutTop is package-private.
     */
    static class HeadHolder{
        private ImageView icon;
        private TextView name;
        private ProgressBar pBar;
        private TextView mAppPercent;
        private TextView mDownloadState;
        private ImageView mBtnDownloadSuccess;
        private LeImageButton mAppBtn;
        private LeDownLoadView leDownloadView;
        private RelativeLayout mRlayoutTop;
        
        public LeImageButton getAppBtn() {
            return mAppBtn;
        }

        public TextView getAppPercent() {
            return mAppPercent;
        }

        public ImageView getBtnDownloadSuccess() {
            return mBtnDownloadSuccess;
        }

        public TextView getDownloadState() {
            return mDownloadState;
        }

        public ImageView getIcon() {
            return icon;
        }

        public LeDownLoadView getLeDownloadView() {
            return leDownloadView;
        }

        public TextView getName() {
            return name;
        }
        
        RelativeLayout getRlayoutTop() {
            return mRlayoutTop;
        }
        
        public ProgressBar getpBar() {
            return pBar;
        }

        public void setAppBtn(LeImageButton leImageButton) {
            mAppBtn = leImageButton;
        }

        public void setAppPercent(TextView textView) {
            mAppPercent = textView;
        }

        public void setBtnDownloadSuccess(ImageView imageView) {
            mBtnDownloadSuccess = imageView;
        }

        public void setDownloadState(TextView textView) {
            mDownloadState = textView;
        }

        public void setIcon(ImageView icon) {
            this.icon = icon;
        }

        public void setLeDownloadView(LeDownLoadView leDownloadView) {
            this.leDownloadView = leDownloadView;
        }

        public void setName(TextView name) {
            this.name = name;
        }
        
        public void setRlayoutTop(RelativeLayout layoutTop) {
            this.mRlayoutTop = layoutTop;
        }
        
        public void setpBar(ProgressBar pBar) {
            this.pBar = pBar;
        }        
    }
}
