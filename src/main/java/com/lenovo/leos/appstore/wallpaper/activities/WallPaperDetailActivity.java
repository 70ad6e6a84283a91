/*
 * Shows one wallpaper full-screen and offers footer actions to download it to external storage,
 * delete the local copy, set it as the device wallpaper or share it. onCreate builds the WallPaper
 * from the launch URI's id and url query parameters, or else from a parcelable extra, and finishes
 * at once if none is valid. onResume calls updateUI, which loads the image and picks the visible
 * footer actions from storage availability and whether a local copy exists. Each action logs a
 * Tracer event, opens a dialog and does its work in an AsyncTask; a successful download or delete
 * also returns the updated WallPaper via setResult before updateUI runs again.
 */
package com.lenovo.leos.appstore.wallpaper.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lenovo.leos.appstore.entry.AppstorePushReceiver;
import com.lenovo.leos.appstore.utils.AppUtil;
import com.lenovo.leos.appstore.utils.AppstoreNoSpaceUtil;
import com.lenovo.leos.appstore.utils.CacheManager;
import com.lenovo.leos.appstore.utils.DialogTool;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.appstore.wallpaper.Constant;
import com.lenovo.leos.appstore.wallpaper.R;
import com.lenovo.leos.appstore.wallpaper.WallPaper;
import com.lenovo.leos.appstore.wallpaper.data.ImageCenter;
import com.lenovo.leos.appstore.wallpaper.data.WallPaperDataCenter;
import com.lenovo.leos.appstore.wallpaper.view.WallpaperBrowseFooterView;

import java.io.File;

public class WallPaperDetailActivity extends Activity implements WallpaperBrowseFooterView.OnFooterActionListener {
    static final String TAG = "WallPaperDetailActivity";
    Context mContext;
    WallPaper wallPaper;
    private WallpaperBrowseFooterView mFooter;
    private ImageView imageView;
    /**
     * Starts true so the storage actions stay hidden by default; onCreate sets it once from the
     * external storage check and nothing rechecks it later.
     */
    private boolean extStorageDisable = true;
    /**
     * Kept so onDestroy can tell the placeholder apart from a loaded bitmap and never recycle the
     * placeholder.
     */
    private Drawable defaultDrawable;

    /**
     * Needs setContentView to have run first, since it looks up views; registering this activity
     * as the footer listener routes footer taps to the do* methods below.
     */
    private void initUI() {
        defaultDrawable = mContext.getResources().getDrawable(R.drawable.img_default);
        imageView = (ImageView) findViewById(R.id.wallpaper_detail_browse);
        imageView.setDrawingCacheEnabled(false);
        mFooter = (WallpaperBrowseFooterView) findViewById(R.id.footer_view_wallpaper);
        mFooter.setOnFooterActionListener(this);
    }

    /**
     * The image is requested only while the ImageView has no drawable, so later calls from
     * onResume or after an action change only the footer.
     */
    final void updateUI() {
        if (imageView.getDrawable() == null) {
            Drawable _default = defaultDrawable;
            // When a browse preview exists it takes the placeholder, and _default is set to null
            // so the second request for the full image gets none; the placeholder is passed on
            // only when there is no preview.
            if (wallPaper.canBrowse()) {
                String icon = wallPaper.getBrowseImageUrl();
                LogHelper.i(TAG, "setDrawable: wpId=" + wallPaper.getId() + ", icon=" + icon);
                ImageCenter.setDrawable(imageView, icon, _default, null, -1);
                _default = null;
            }
            {
                // Full image source in order: local file, then detail URL, then a download URL
                // built from the id. With no local copy and an empty detail URL, the download URL
                // is used.
                String url = wallPaper.getLocalUrl();
                if (TextUtils.isEmpty(url)) {
                    url = wallPaper.getDetailUrl();
                }
                if ( TextUtils.isEmpty(url) ) {
                    url = WallPaperDataCenter.getWallPaperDownloadUrl(this, wallPaper.getId());
                }
                LogHelper.i(TAG, "setDrawable: wpId=" + wallPaper.getId() + ", url=" + url);
                ImageCenter.setDrawable(imageView, url, _default, null, -1);
            }
        }
        // Without external storage, download, delete and share are hidden; set-as-wallpaper keeps
        // its own visibility.
        if (extStorageDisable) {
            mFooter.findViewById(R.id.txt_action_download).setVisibility(View.GONE);
            mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.GONE);
            mFooter.findViewById(R.id.txt_action_share).setVisibility(View.GONE);
        } else {
            // A local copy replaces the download action with delete.
            if (wallPaper.hasLocal()) {
                mFooter.findViewById(R.id.txt_action_download).setVisibility(View.GONE);
                mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.VISIBLE);
            } else if (wallPaper.hasLocal()) {
                mFooter.findViewById(R.id.txt_action_download).setVisibility(View.GONE);
                mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.VISIBLE);
            } else {
                mFooter.findViewById(R.id.txt_action_download).setVisibility(View.VISIBLE);
                mFooter.findViewById(R.id.txt_action_delete).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void doDelete() {
        // A positive count from deleteLocalWallPaperList counts as success; zero or less gives the
        // failure toast.
        ContentValues values = new ContentValues();
        values.put("id", wallPaper.getId());
        Tracer.userAction("deleteWallPaper", getCurPageName(), values);
        final DialogTool mDialogTool = DialogTool.createDialog(mContext, DialogTool.DELETE_WALLPAPER);
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                return WallPaperDataCenter
                        .deleteLocalWallPaperList(wallPaper.getId());
            }

            @Override
            protected void onPostExecute(Integer ret) {
                int tip = -1;
                if (ret > 0) {
                    // Clearing the local URL stops updateUI and doShare from choosing the deleted
                    // file; the updated WallPaper goes back as the result under the key wallPaper.
                    wallPaper.setLocalUrl("");
                    tip = R.string.delete_wallpaper_success;
                    Intent intent = new Intent();
                    intent.putExtra("wallPaper", wallPaper);
                    setResult(Activity.RESULT_OK, intent);
                }
                else {
                    tip = R.string.delete_wallpaper_fail;
                }

                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                // With no browse image URL the screen closes right after the toast, dismissing the
                // dialog first; otherwise it stays open.
                if ( TextUtils.isEmpty(wallPaper.getBrowseImageUrl()) ) {
                    if (null != mDialogTool) {
                        mDialogTool.dismiss();
                    }
                    finish();
                }
                Handler h = LeApp.getMainHandler();
                // The dialog is dismissed one second later; the isFinishing check skips that once
                // the activity is going away.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && null != mDialogTool) {
                            mDialogTool.dismiss();
                        }}
                }, 1000);
                // The drawable is already set, so this refresh only swaps the delete action back
                // to download.
                updateUI();
            }
        }.execute("");
    }

    @Override
    public void doDownload() {
        final DialogTool mDialogTool = DialogTool.createDialog(mContext, DialogTool.DOWNLOAD_WALLPAPER);
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                ContentValues values = new ContentValues();
                values.put("id", wallPaper.getId());
                Tracer.userAction("downloadWallPaper", getCurPageName(), values);

                String filePath = null;
                // An empty path or one on internal storage counts as no SD card: nothing is saved,
                // a no-space notice is shown and filePath stays null.
                String savePath = AppUtil.getStorageFullFolder(Constant.DOWNLOAD_WALLPAPER_REQUEST_EXT_STORGAGE_MIN);
                boolean sdcard =  !TextUtils.isEmpty(savePath) && !AppUtil.isInternalStoragePath(savePath);
                if ( sdcard ) {
                    filePath = WallPaperDataCenter.saveWallPaper(WallPaperDetailActivity.this,
                            wallPaper.getId(), true);
                }
                else {
                    AppstoreNoSpaceUtil.showNoSpaceToast(mContext, AppstoreNoSpaceUtil.NO_SPACE_ALTER_HEIGH, 2);
                }

                return filePath;
            }

            @Override
            protected void onPostExecute(String filePath) {
                int tip = -1;
                // A non-empty path marks success and becomes the local URL, so updateUI then shows
                // delete instead of download.
                if (!TextUtils.isEmpty(filePath)) {
                    wallPaper.setLocalUrl(filePath);
                    tip = R.string.download_wallpaper_success;
                    Intent intent = new Intent();
                    intent.putExtra("wallPaper", wallPaper);
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    tip = R.string.download_wallpaper_fail;
                }

                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                Handler h = LeApp.getMainHandler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && null != mDialogTool) {
                            mDialogTool.dismiss();
                        }}
                }, 1000);
                updateUI();
            }

        }.execute("");
    }

    @Override
    public void doSetAsWallpaper() {
        ContentValues values = new ContentValues();
        values.put("id", wallPaper.getId());
        Tracer.userAction("setWallPaper", getCurPageName(), values);
        final DialogTool mDialogTool = DialogTool.createDialog(mContext, DialogTool.SAVE_WALLPAPER);
        // Unlike download and delete, no result is set and updateUI is not called; only a toast
        // reports the Boolean outcome.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                return WallPaperDataCenter.setWallPaper(WallPaperDetailActivity.this,
                        wallPaper);
            }

            @Override
            protected void onPostExecute(Boolean ret) {
                int tip = ret ? R.string.save_wallpaper_success : R.string.save_wallpaper_fail;
                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_LONG).show();

                Handler h = LeApp.getMainHandler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && null != mDialogTool) {
                            mDialogTool.dismiss();
                        }}
                }, 1000);
            }
        }.execute("");
    }

    @Override
    public void doShare() {
        if (wallPaper == null) return;
        ContentValues values = new ContentValues();
        values.put("id", wallPaper.getId());
        Tracer.userAction("shareWallPaper", getCurPageName(), values);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");

        // Shares the local copy, or else the cached file that CacheManager maps to the browse
        // image URL.
        String fileName = wallPaper.getLocalUrl();
        if ( TextUtils.isEmpty(fileName) ) {
            fileName = CacheManager.getImgFileName(wallPaper.getBrowseImageUrl());
        }

        File f = new File(fileName);
        // If that file does not exist nothing happens, with no message. Otherwise it is sent as an
        // image/jpeg file URI with an empty subject and text made of the share string plus this
        // package name.
        if (f.exists()) {
            Resources res = mContext.getResources();
            String title = res.getString(R.string.share_title);
            String text =
                    mContext.getString(R.string.share_image_from_app) + mContext.getPackageName();
            Uri uri = Uri.fromFile(f);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, title));
        }
    }

    protected String getCurPageName() {
        return "WallPaperDetail";
    }
    /**
     * Default referer; onCreate replaces it once the id is known, so id 42 gives the same address
     * ending in ?id=42.
     */
    private String referer = "magicplus://ptn/wpdetail.do";
    protected String getReferer() {
        return referer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        // A MsgId extra marks a launch from a push message: a push referer is saved and the click
        // is reported with the stored push ticket.
        String msgId = getIntent().getStringExtra("MsgId");
        if (!TextUtils.isEmpty(msgId)) {
            LeApp.saveReferer("magicplus://ptn/push.do?msgId="+msgId);
            String ticket = AppstorePushReceiver.getPushTicket(this);
            Tracer.notifyClick(ticket, msgId);
        }

        // A data URI wins over extras. With no id query parameter, wallPaper stays null and the
        // check below finishes; the url parameter is applied only after an id has built a
        // WallPaper.
        Uri uri = getIntent().getData();
        if (null != uri && uri.toString().length() > 0) {
            LogHelper.i(TAG, "wallpaper: url=" + uri);
            LeApp.setReferer(uri.toString());
            String id = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(id))
                wallPaper = new WallPaper(id);
            String icon = uri.getQueryParameter("url");
            if (!TextUtils.isEmpty(icon) && wallPaper != null)
                wallPaper.setIcon(icon);
        } else {
            // An exception while reading the parcelable is swallowed, leaving wallPaper null so
            // the same check finishes the activity.
            try {
                if (getIntent().getExtras() != null)
                    wallPaper = getIntent().getParcelableExtra("wallpaper_detail_uri");
            } catch (Exception e) {
            }
        }

        // Returning before setContentView means initUI never runs, so onDestroy finds imageView
        // null and skips the recycle step.
        if (wallPaper == null || wallPaper.isInvalid()) {
            finish();
            return;
        }
        // Built here because it needs the wallpaper id; onResume hands it to LeApp on every
        // resume.
        referer = "magicplus://ptn/wpdetail.do" +"?id="+wallPaper.getId();
        LogHelper.i(TAG, "wallpaper: wpId=" + wallPaper.getId() + ", icon=" + wallPaper.getIcon());

        setContentView(R.layout.wallpaper_detail);
        extStorageDisable = !AppUtil.isExternalStorageAvailable();
        initUI();
    }

    @Override
    public void onDestroy() {
        try {
            if (imageView != null) {
                // The bitmap is recycled only when it is not the placeholder, not already
                // recycled, not the bitmap cached under the browse or local URL, and the view's
                // tag matches neither URL, so a bitmap still held by the image cache is left
                // alone.
                if ( imageView.getDrawable() instanceof BitmapDrawable ) {
                    Drawable d = imageView.getDrawable();
                    if (d != defaultDrawable) {
                        Bitmap b = ((BitmapDrawable) d).getBitmap();
                        String tag = (String) imageView.getTag();
                        imageView = null;
                        String origUrl = wallPaper.getBrowseImageUrl();
                        String fileUrl = wallPaper.getLocalUrl();
                        Bitmap cachedBrowseBitmap = ImageCenter.getBitmapFromCache(origUrl);
                        Bitmap cachedLocalBitmap = ImageCenter.getBitmapFromCache(fileUrl);
                        if ( b != null && b != cachedBrowseBitmap && b != cachedLocalBitmap && !b.isRecycled() &&
                                (tag == null || (!tag.equals(origUrl) && !tag.equals(fileUrl)) )) {
                            b.recycle();
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any failure in the recycle step is only printed, so super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with onResume: the running flag is cleared and page timing paused each time the
        // screen leaves the foreground.
        LeApp.setLeStoreRunning(false);
        Tracer.pausePage();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the footer reflects the current local state after returning
        // from another screen.
        updateUI();
        LeApp.setLeStoreRunning(true);
        // The referer is set again on each resume, so returning to this screen restores its own
        // id-based referer.
        LeApp.setReferer(getReferer());
        ContentValues values = new ContentValues();
        values.put("id", wallPaper.getId());

        Tracer.resumePage(getCurPageName(), values);
        super.onResume();
    }
}
