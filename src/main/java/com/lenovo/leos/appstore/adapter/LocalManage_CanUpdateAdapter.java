/*
 * Binds each application that has a pending update to a list row, showing its name, full and patch
 * sizes, old and new versions, icon, download state and a description that can be expanded.
 * createView reuses or builds a ViewHolder and shows either the update button or the ignored
 * button, depending on whether the app is ignored. It gives each row one MyOnClickListener for the
 * detail area, the ignore toggle and the description toggle. adjustableMap holds the package names
 * of expanded rows, so the click handler and later rebinds of recycled rows agree on whether a row
 * is expanded.
 */
package com.lenovo.leos.appstore.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.leos.appstore.Application;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.fragment.LocalManage_CanUpdateFragment;
import com.lenovo.leos.appstore.activities.listener.SingleListDownloadClickListener;
import com.lenovo.leos.appstore.activities.view.LeAppTextView;
import com.lenovo.leos.appstore.activities.view.LeDownLoadButton;
import com.lenovo.leos.appstore.download.DownloadUtil;
import com.lenovo.leos.appstore.download.model.AbstractLocalManager;
import com.lenovo.leos.appstore.download.model.DataModel;
import com.lenovo.leos.appstore.image.ImageUtil;
import com.lenovo.leos.appstore.localmanage.LocalManageDBSync;
import com.lenovo.leos.appstore.localmanage.LocalManageTools;
import com.lenovo.leos.appstore.observer.AppStatusBean;
import com.lenovo.leos.appstore.observer.StatusManager;
import com.lenovo.leos.appstore.ui.Toast;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.ToolKit;
import com.lenovo.leos.appstore.utils.Tracer;
import com.lenovo.leos.download.DownloadInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalManage_CanUpdateAdapter extends LeMultiCanUpdateAppAdapter {

    /**
     * Handles clicks for one row, keeping the position and holder from bind time; the item itself
     * is looked up again through getItem when the click happens.
     */
    class MyOnClickListener implements View.OnClickListener {
        private int mPosition = -1;
        private ViewHolder viewHolder;

        public MyOnClickListener(int position, ViewHolder vh) {
            mPosition = position;
            viewHolder = vh;
        }

        @Override
        public void onClick(final View view) {
            // The click position is recorded before the item lookup, so it is stored even when
            // getItem returns null and nothing else happens.
            setLastClickPosition(mPosition);
            final Context context = view.getContext();
            final Application item = (Application) getItem(mPosition);
            if (item == null)
                return;
            // These values carry the package name and version code into every Tracer user action
            // below.
            ContentValues cv = new ContentValues();
            cv.put("packagename", item.getPackageName());
            cv.put("versioncode", item.getVersioncode());
            if(view.getId() == R.id.middleLayout) { // 打开详情页
                Tracer.userAction("Popbtn_detail", curPageName, cv);
                // The row position is appended to the referer, so a click on position 3 sets the
                // referer plus "#3".
                LeApp.setReferer(referer + "#" + mPosition);
                LocalManageTools.showAppDetail(item, context);
            } else if(view.getId() == R.id.app_update_ignore) { // 取消or忽略
                // Status is looked up by "packagename#versioncode", for example
                // "com.example.app#120", the same key createView uses to drive the download
                // button.
                AppStatusBean appStatusBean = DataModel.getAppStatusBean(item.getPackageName()+"#"+item.getVersioncode());
                // Because && binds tighter than ||, the toggle runs when there is no status or
                // when the status equals neither literal value; otherwise the busy toast is shown
                // and nothing changes.
                if(appStatusBean == null || (!"\u5b89\u88c5\u4e2d".equals(appStatusBean.getStatus())) &&
                (!"\u51c6\u5907\u4e2d".equals(appStatusBean.getStatus()))){
                    if(AbstractLocalManager.isIgnoredApp(item)){
                        AbstractLocalManager.cancelIgnoredApp(context, item);
                        LocalManageDBSync.cancelIgnoredApp(context, item.getPackageName());
                        Tracer.userAction("IgnoredAppCancel", curPageName,cv);
                    } else {
                        AbstractLocalManager.ignoredApp(context, item);
                        LocalManageDBSync.ignoredApp(context, item.getPackageName());
                        // Only the ignore path removes the pending download, and it posts that
                        // work to the business handler instead of running it inside the click.
                        LeApp.getBusiness3Handler().post(new Runnable(){
                            @Override
                            public void run() {
                                DownloadInfo download = DownloadInfo.getInstance(item.getPackageName(),item.getVersioncode());
                                download.setVersionCode(item.getVersioncode());
                                DownloadUtil.deleteDownload(context, download);
                            }
                        });
                        Tracer.userAction("IgnoredApp", curPageName,cv);
                    }
                    // Dropping the package from adjustableMap makes the rebind from
                    // notifyDataSetChanged draw the row collapsed; the "IgnoreAction" broadcast
                    // then notifies receivers outside this adapter.
                    adjustableMap.remove(item.getPackageName());
                    notifyDataSetChanged();
                    context.sendBroadcast(new Intent("IgnoreAction"));
                }  else {
                    Toast.makeText(context, R.string.application_is_busy, Toast.LENGTH_SHORT).show();
                }
            } else if (view.getId() == R.id.popView){ // 点击更多描述
                String desc =  item.getUpdateDesc();
                // A non-null tag on the description view marks the row as expanded. createView
                // sets and clears the same tag, so both places must keep this convention.
                if (viewHolder.mAppDescTv.getTag() == null) {
                    viewHolder.mAppDescTv.setMaxLines(100);
                    viewHolder.mAppDescTv.setTag(new Object());
                    viewHolder.mAdjustableBtn.setImageResource(R.drawable.arrow_up);
                    viewHolder.mAppUpdateIgnore.setVisibility(View.VISIBLE);
                    // Only expanding the last row calls selectLastItem; with five rows that is
                    // position 4.
                    if (mPosition == getCount() - 1) {
                        selectLastItem.doAction();
                    }
                    adjustableMap.put(item.getPackageName(), item.getPackageName());
                    Tracer.userAction("PopAdjustable_open", curPageName,cv);
                } else {
                    viewHolder.mAppDescTv.setMaxLines(2);
                    viewHolder.mAppDescTv.setTag(null);
                    viewHolder.mAdjustableBtn.setImageResource(R.drawable.arrow_down);
                    viewHolder.mAppUpdateIgnore.setVisibility(View.GONE);
                    adjustableMap.remove(item.getPackageName());
                    Tracer.userAction("PopAdjustable_close", curPageName,cv);
                    // Collapsing flattens line breaks so the text fits in two lines, while
                    // expanding shows the original description.
                    desc = getNewUpdateDesc(desc);
                }
                
                // An empty description, or the literal text "null", leaves whatever text the view
                // already had.
                if(!TextUtils.isEmpty(desc) && !"null".equals(desc)){
                    viewHolder.mAppDescTv.setText(desc);
                }
            }
        }

    }
    /**
     * One download listener is shared by the update buttons of all rows. It is attached only when
     * a holder is first built, because it does not depend on position.
     */
    private SingleListDownloadClickListener dcl;
    private String curPageName = "CanUpdateAcitivity";
    /**
     * Both key and value are the package name; only whether a key is present is ever checked.
     */
    private Map<String, String> adjustableMap = new HashMap<String, String>();
    private LocalManage_CanUpdateFragment.ISelectedLastItem selectLastItem;
    /**
     * This value is passed to the download listener in the constructor, returned by getReferer,
     * and extended with the row position on detail clicks.
     */
    protected String referer = "magicplus://ptn/appmanager.do?page=update";
    public LocalManage_CanUpdateAdapter(Context mContext,
                                        final List<Application> mList, int layoutId, LocalManage_CanUpdateFragment.ISelectedLastItem selectLastItem) {
        super(mContext, mList, layoutId);
        dcl = new SingleListDownloadClickListener(this);
        dcl.setRefer(referer);
        this.selectLastItem = selectLastItem;
    }

    /**
     * Replaces every "\n" with two spaces, so "Fixes\nFaster" becomes "Fixes  Faster"; null or
     * empty input is returned unchanged.
     */
    private String getNewUpdateDesc(final String desc) {
        String result = desc;
        if (!TextUtils.isEmpty(result)) {
            result = result.replace("\n", "  ");
        }
        return result;
    }

    @Override
    protected View createView(final int position, View view) {
        // A null item returns the given view untouched, and a null view returns null, because this
        // method only fills an existing view and never inflates one.
        Application item = (Application) getItem(position);
        if (item == null)
            return view;
        if (view == null) {
            return null;
        }
        final Context context = view.getContext();
        ViewHolder vh;
        // A recycled view first detaches its button from the previous item's observer. The button
        // is registered again further down only if a status exists for the new item.
        if (view.getTag() != null) {
            vh = (ViewHolder) view.getTag();
            vh.mAppBtn.unregistOb();
        } else {
            vh = new ViewHolder();
            vh.mLayoutTop = (RelativeLayout) view
                    .findViewById(R.id.rlayout_top);
            vh.icon = (ImageView) view.findViewById(R.id.app_icon);
            vh.name = (TextView) view.findViewById(R.id.app_name);
            vh.size = (TextView) view.findViewById(R.id.appSize);
            vh.sizeNomal = (LeAppTextView) view.findViewById(R.id.appSizeNomal);
            vh.sizeLess = (TextView) view.findViewById(R.id.appSizeLess);
            vh.ver = (TextView) view.findViewById(R.id.app_ver);
            vh.mVerNew = (TextView) view.findViewById(R.id.app_ver_new);
            vh.mAppBtn = (LeDownLoadButton) view.findViewById(R.id.app_btn);
            vh.mIgnoredBtn = (LeDownLoadButton) view.findViewById(R.id.ignored_btn);
            vh.middleLayout = view.findViewById(R.id.middleLayout);
            vh.popView = (RelativeLayout) view.findViewById(R.id.popView);
            vh.mAppUpdateIgnore = (TextView) view.findViewById(R.id.app_update_ignore);
            vh.mAdjustableBtn = (ImageView) view.findViewById(R.id.app_update_desc_btn);
            vh.mAppDescTv = (TextView) view.findViewById(R.id.app_update_desc);
            view.setTag(vh);
            vh.mAppBtn.setOnClickListener(dcl);
        }

        // The three size views are stored on the button under update_less_id, so code that holds
        // the button can reach them.
        final View[] tVs = new View[] { vh.size, vh.sizeNomal, vh.sizeLess };
        vh.mAppBtn.setTag(R.id.update_less_id, tVs);

        // The button tag carries the current item, which the shared listener needs because it is
        // not bound to a position.
        vh.mAppBtn.setTag(item);
        // Both branches set the anchor, text, icon and visibility, because a recycled row may
        // still show the other state from a previous item.
        if (AbstractLocalManager.isIgnoredApp(item)){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vh.middleLayout.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.ignored_btn);
            vh.middleLayout.setLayoutParams(params);
            vh.mAppUpdateIgnore.setText(context.getText(R.string.localmanage_canupdate_item_popbtn_cancel_ignore));
            vh.mIgnoredBtn.setVisibility(View.VISIBLE);
            vh.mAppBtn.setVisibility(View.GONE);
            Drawable top = context.getResources().getDrawable(R.drawable.app_update_resume_update);
            vh.mAppUpdateIgnore.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vh.middleLayout.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.app_btn);
            vh.middleLayout.setLayoutParams(params);
            vh.mAppUpdateIgnore.setText(context.getText(R.string.localmanage_canupdate_item_popbtn_ignore));
            vh.mIgnoredBtn.setVisibility(View.GONE);
            vh.mAppBtn.setVisibility(View.VISIBLE);
            Drawable top = context.getResources().getDrawable(R.drawable.app_update_ignore_update);
            vh.mAppUpdateIgnore.setCompoundDrawablesWithIntrinsicBounds(top, null, null, null);
        }

        MyOnClickListener moc = new MyOnClickListener(position, vh);
        vh.middleLayout.setOnClickListener(moc);
        vh.mAppUpdateIgnore.setOnClickListener(moc);
        vh.popView.setOnClickListener(moc);
        vh.name.setText(Html.fromHtml(item.getName()));

        // 无增量包时只显示应用大小，否则同时显示应用大小和增量包大小
        if (0 == item.getPatchSize()) {
            vh.size.setText(ToolKit.getAppSize(item.getSize()));
            vh.size.setVisibility(View.VISIBLE);
            vh.sizeNomal.setVisibility(View.GONE);
            vh.sizeLess.setVisibility(View.GONE);
        } else {
            vh.size.setVisibility(View.GONE);

            vh.sizeNomal.setText(ToolKit.getAppSize(item.getSize()));
            vh.sizeLess.setText(ToolKit.getAppSize(item.getPatchSize() + ""));
            vh.sizeNomal.setVisibility(View.VISIBLE);
            vh.sizeLess.setVisibility(View.VISIBLE);
        }
        LogHelper.d("update_dev", item.getName()+" size:"+ item.getSize()+",pathSize:"+item.getPatchSize());

        // Without a stored old version, the installed package supplies it. If its versionName is
        // null, the version codes are shown on both sides instead. If the package is not
        // installed, only the label and the new version name appear.
        if (item.getOldVersion() == null) {
            PackageInfo packageInfo;
            try {
                packageInfo = context.getPackageManager().getPackageInfo(item.getPackageName(), 0);
                String oldVer = packageInfo.versionName;
                String newVer = item.getVersion();
                if (oldVer == null) {
                    oldVer = String.valueOf(packageInfo.versionCode);
                    newVer = item.getVersioncode();
                }
                vh.ver.setText(context.getString(R.string.app_version) + oldVer);
                vh.mVerNew.setText(newVer);
            } catch (PackageManager.NameNotFoundException e) {
                vh.ver.setText(context.getString(R.string.app_version));
                vh.mVerNew.setText(item.getVersion());
            }
        } else {
            String oldVer = item.getOldVersion();
            String newVer = item.getVersion();

            // 版本名称截断处理
            oldVer = ToolKit.truncateVersionName(oldVer, 10);
            newVer = ToolKit.truncateVersionName(newVer, 10);

            // 显示规则如下：如果新版本名不大于旧版本名，则在版本名后附加版本号显示
            if (newVer.compareTo(oldVer) <= 0) {
                // This branch shows the truncated names, while the else branch shows the full
                // untruncated version names.
                vh.ver.setText(context.getString(R.string.app_version) + oldVer +"("+item.getOldVersionCode()+")");
                vh.mVerNew.setText(newVer+"("+ item.getVersioncode()+")");
            } else {
                vh.ver.setText(context.getString(R.string.app_version) + item.getOldVersion());
                vh.mVerNew.setText(item.getVersion());
            }
        }

        String iconAddr = item.getIconAddr();
        vh.icon.setTag(iconAddr);
        ImageUtil.setAppLocIconDrawable(context, vh.icon, item.getPackageName());

        vh.mAppBtn.setTag(item);
        // The button is given status mode 2 and observes the item only when a status is known;
        // otherwise it keeps its default appearance.
        AppStatusBean appStatusBean = DataModel.getAppStatusBean(item.getPackageName()+"#"+item.getVersioncode());
        if (appStatusBean != null) {
            StatusManager.setStatus(appStatusBean, vh.mAppBtn, item, 2);
            vh.mAppBtn.registedOb(item);
        }
        // 更多描述
        if (!TextUtils.isEmpty(item.getUpdateDesc()) && !"null".equals(item.getUpdateDesc()) ) {
            if (adjustableMap.get(item.getPackageName()) != null) {
                vh.mAppDescTv.setText(item.getUpdateDesc());
            } else {
                vh.mAppDescTv.setText(getNewUpdateDesc(item.getUpdateDesc()));
            }
        } else {
            vh.mAppDescTv.setText(R.string.localmanage_canupdate_default_desc);
        }

        // Expansion is restored from adjustableMap rather than from the view's tag, because a
        // recycled view's tag may belong to another row.
        if (adjustableMap.get(item.getPackageName()) != null) {
            vh.mAppDescTv.setMaxLines(100);
            vh.mAppDescTv.setTag(new Object());
            vh.mAdjustableBtn.setImageResource(R.drawable.arrow_up);
            vh.mAppUpdateIgnore.setVisibility(View.VISIBLE);
        } else {
            vh.mAppDescTv.setMaxLines(2);
            vh.mAppDescTv.setTag(null);
            vh.mAdjustableBtn.setImageResource(R.drawable.arrow_down);
            vh.mAppUpdateIgnore.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Returns the base referer without the "#position" suffix that detail clicks add.
     */
    public String getReferer() {
        return referer;
    }

}
