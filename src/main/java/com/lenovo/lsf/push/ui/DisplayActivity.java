/*
 * Shows a pushed message either as a custom dialog layout or as a system alert, chosen by the
 * intent's showtype extra. The custom layout has an icon, an image gallery with indicator dots and
 * a description that gets a "more" icon when long. onCreate reads the title, feedback ID and
 * download URL from the launching intent and sends a display stat. An unknown type instead sends
 * an error stat and closes. onDownloadClicked cancels the notification, sends a click stat and
 * picks a normal or wifi-only download from the saved status and the current network. onStop
 * clears the notification unless a download was chosen. Layouts, ids, drawables and strings are
 * all looked up by name at runtime.
 */
package com.lenovo.lsf.push.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.service.AppInstallService;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.SysMessageIntentService;
import com.lenovo.lsf.push.stat.DynamicDataImpl;

import java.util.ArrayList;

public class DisplayActivity extends Activity {
    /**
     * Display Type of Dialog
     */
    private String showType;
    /**
     * Dialog title
     */
    private String title;
    /**
     * Feedback ID from the intent. It is suffixed with _d, _e or _c to form stat IDs, and is also
     * the key for download status and notification actions.
     */
    private String messageFbid;
    private String downloadUrl;
    /**
     * Stat Type: display
     */
    private final String statTypeDisplay = "display";
    /**
     * Stat Type: click
     */
    private final String statTypeClick = "click";
    /**
     * Created in setupDialogView and dropped in onDestroy; stays null for the Alert type.
     */
    private ImageAdapter imageAdapter = null;

    /**
     * Set at the start of onDownloadClicked; onStop checks it so that it does not clear the
     * notification after a download was chosen.
     */
    private boolean downloadClicked = false;

    /**
     * Builds one indicator dot: the first is preselected, and each later one gets a 20-pixel left
     * margin.
     */
    private View createIndicator(int index) {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (index > 0) {
            lp.leftMargin = 20;
        } else {
            iv.setSelected(true);
        }
        iv.setLayoutParams(lp);
        iv.setImageResource(DisplayManager.getResourceId(this, getPackageName(),
                "drawable", "push_indicator_selector"));
        return iv;
    }

    private void setupDialogView() {
        setContentView(DisplayManager.getResourceId(this, getPackageName(),
                "layout", "push_msg_dialog"));

        Intent intent = getIntent();
        String iconUrl = intent.getStringExtra("dialogiconurl");
        // Image URLs arrive as one comma-separated extra, so "a.png,b.png" gives two entries. A
        // value without a comma becomes one entry, and a missing extra leaves the gallery empty.
        String imgs = intent.getStringExtra("dialogimages");
        ArrayList<String> imgUrls = new ArrayList<String>();
        if (null != imgs && imgs.indexOf(",") != -1) {
            String[] split = imgs.split(",");
            if (split != null) {
                for (String t : split) {
                    Log.i("dialogImage url", t);
                    imgUrls.add(t);
                }
            }
        } else {
            if (imgs != null) {
                imgUrls.add(imgs);
            }
        }

        logDebug(this, "setupDialogView : title=" + title);
        findViewById(
                DisplayManager.getResourceId(this, getPackageName(), "id",
                        "msg_back")).setOnClickListener(
                new FinishViewClickListener(this));
        ((TextView) findViewById(DisplayManager.getResourceId(this,
                getPackageName(), "id", "msg_title"))).setText(title);
        ImageView icon;
        icon = (ImageView) findViewById(DisplayManager.getResourceId(this,
                getPackageName(), "id", "msg_icon"));
        // The notify drawable is set first, then the icon at iconUrl is requested with a callback
        // bound to this view; with no URL the layout's own icon stays.
        if (!TextUtils.isEmpty(iconUrl)) {
            icon.setImageResource(DisplayManager.getResourceId(this,
                    getPackageName(), "drawable", "push_sys_notify"));
            ResourcesManager.loadImage(iconUrl,
                    new ImageViewLoadCallback(this, icon));
        }

        imageAdapter = new ImageAdapter(this, imgUrls);
        Gallery gallery = (Gallery) findViewById(DisplayManager.getResourceId(
                this, getPackageName(), "id", "msg_imgs"));
        gallery.setAdapter(imageAdapter);
        gallery.setOnItemSelectedListener(new ItemSelectedListener(this));
        ViewGroup indicator = (ViewGroup) findViewById(DisplayManager
                .getResourceId(this, getPackageName(), "id",
                        "msg_imgs_indicator"));
        // One dot per image URL in gallery order, so indicator child i matches gallery position i;
        // updateIndicator relies on this.
        if (imgUrls != null && !imgUrls.isEmpty()) {
            for (int i = 0, ii = imgUrls.size(); i < ii; ++i) {
                indicator.addView(createIndicator(i));
            }
        }

        // With three or more images the gallery starts on the second one and the indicator is
        // moved to match; with one or two images it stays on the first.
        if (imgUrls.size() > 2) {
            gallery.setSelection(1, false);
            updateIndicator(1);
        }

        findViewById(
                DisplayManager.getResourceId(this, getPackageName(), "id",
                        "msg_download")).setOnClickListener(
                new ActionViewClickListener(this));

    }

    private static void logDebug(Context context, String s){
        PushLogger.log(context, LogLevel.DEBUG, "DisplayActivity", s);
    }

    private void startDownload(String name){
        logDebug(this, "startDownload : title="+name);
        startService(DisplayService.createDownloadIntent(this, downloadUrl, name, messageFbid));
    }

    /**
     * Stat intents go to SysMessageIntentService with the caller's package name added; msgid
     * already carries its _d, _e or _c suffix.
     */
    private void sendStat(String type, String msgid) {
        Intent intent = PackageIntentHelper.addPackageName(this,
                SysMessageIntentService.createIntent(this, "com.lenovo.leos.push.intent.SYS_NOTIFICATION_STAT"));
        intent.putExtra("statType", type);
        intent.putExtra("messagefbid", msgid);
        startService(intent);
    }

    /**
     * Show alert style dialog
     *
     */
    private void showAlertDialog() {
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        Intent intent = getIntent();
        // The alert reads its own text from the alert* extras, and reads title again rather than
        // using the field.
        String t = intent.getStringExtra("title");
        String backBtn = intent.getStringExtra("alertnegativebutton");
        String downloadBtn = intent.getStringExtra("alertpositivebutton");
        String dialogDesc = intent.getStringExtra("alertdesc");

        new AlertDialog.Builder(this)
                .setTitle(t)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(dialogDesc)
                .setNegativeButton(backBtn,
                        new FinishDialogClickListener(this))
                .setPositiveButton(downloadBtn,
                        new ActionDialogClickListener(this))
                .setOnCancelListener(new FinishOnCancelListener(this)).create()
                .show();
    }

    /**
     * Deselects the dot stored in the indicator's tag (0 when there is no tag yet), selects index,
     * and stores index as the new tag. For example, tag 1 and index 2 turn dot 1 off, turn dot 2
     * on, and set the tag to 2. index must be below the dot count.
     */
    final void updateIndicator(int index) {
        ViewGroup indicator = (ViewGroup) findViewById(DisplayManager
                .getResourceId(this, getPackageName(), "id",
                        "msg_imgs_indicator"));
        Integer i = (Integer) indicator.getTag();
        if (i == null) {
            i = 0;
        }
        indicator.getChildAt(i).setSelected(false);
        indicator.getChildAt(index).setSelected(true);
        indicator.setTag(index);
    }

    final void onDownloadClicked() {
        downloadClicked = true;
        Intent cancelNotificationIntent = DisplayService.createIntent(this, "com.lenovo.lsf.intent.internal.CANCEL_NOTIFICATION");
        cancelNotificationIntent.putExtra("messagefbid", messageFbid);
        startService(cancelNotificationIntent);
        sendStat("click", messageFbid + "_c");
        int status = ResourcesManager.getInstance(this)
                .getDownloadStatus(messageFbid);
        // Saved statuses 8 and 2 go straight to a wifi-only download, and the activity closes
        // without any network check.
        if (status == 8 || status == 2) {
            startWifiOnlyDownload();
            finish();
            return;
        }
        Intent intent = getIntent();
        String netmodes = intent.getStringExtra("netmodes");
        String currentNet = DynamicDataImpl.getInstance(this)
                .getNetworkMode(this);
        // A null network mode becomes empty, and any other mode is trimmed and lowercased before
        // the contains and equals checks below.
        if (currentNet == null){
            currentNet = "";
        } else {
            currentNet = currentNet.trim().toLowerCase();
        }
        logDebug(this, "downloadApp : currentNet="+currentNet+", S.netmodes="+netmodes);
        // With no known network, a message whose netmodes is exactly "wifi" (any case) queues a
        // wifi-only download. Any other message clears the old record and starts now. Dialog 1,
        // the no-network warning, is then shown instead of finishing.
        if (TextUtils.isEmpty(currentNet)) { // unknown network type
            if (netmodes.equalsIgnoreCase("wifi")){
                startWifiOnlyDownload();
            } else {
                removeDownloadRecord();
                startDownloadTask();
            }
            showDialog(1);
            return;
        }
        // A substring test: netmodes "wifi,3g" with current "3g" matches. A netmodes of exactly
        // "wifi" still takes the wifi-only path; anything else clears the record and downloads
        // now.
        if (netmodes.contains(currentNet)) {
            if (netmodes.equalsIgnoreCase("wifi")){
                startWifiOnlyDownload();
            } else {
                removeDownloadRecord();
                startDownloadTask();
            }
            finish();
            return;
        }
        // On Wi-Fi that netmodes does not list, the download starts at once without clearing the
        // old record.
        if (currentNet.equals("wifi")) {
            startDownloadTask();
            finish();
            return;
        }
        // On a network that netmodes does not list and that is not Wi-Fi, a wifi-only download is
        // queued and dialog 0, the mobile-network warning, is shown.
        startWifiOnlyDownload();
        showDialog(0);
    }

    final void removeDownloadRecord() {
        ResourcesManager.getInstance(this).removeDownload(messageFbid);
    }

    /**
     * Differs from startDownloadTask only by the _wifi_only suffix appended to the title handed to
     * DisplayService.
     */
    private void startWifiOnlyDownload() {
        startDownload(title+"_wifi_only");
    }

    final void startDownloadTask() {
        startDownload(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any content view is set, and setupDialogView sets one later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Intent intent = getIntent();

        showType = intent.getStringExtra("showtype");
        title = intent.getStringExtra("title");
        messageFbid = intent.getStringExtra("messagefbid");
        downloadUrl = intent.getStringExtra("url");
        logDebug(this, "onCreate >>>> info[showType="+showType+", intent="+intent.toURI());

        // Dialog and Alert both send a display stat with the _d suffix; any other type sends _e
        // and closes at once.
        if ("Dialog".equals(showType)) {
            setupDialogView();
            sendStat("display", messageFbid + "_d");
        } else if ("Alert".equals(showType)) {
            showAlertDialog();
            sendStat("display", messageFbid + "_d");
        } else {
            sendStat("display", messageFbid + "_e");
            logDebug(this, "onCreate >> unknow showType, finish my self");
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Resource ids are resolved by name in this package, like the layout and view ids
        // elsewhere.
        final int warring_network_mobile = DisplayManager.getResourceId(this,
                getPackageName(), "string", "warring_network_mobile");
        final int warring_no_network = DisplayManager.getResourceId(this,
                getPackageName(), "string", "warring_no_network");
        final int text_set_wifi = DisplayManager.getResourceId(this,
                getPackageName(), "string", "text_set_wifi");
        final int text_start_task = DisplayManager.getResourceId(this,
                getPackageName(), "string", "text_start_task");
        final int text_set_later = DisplayManager.getResourceId(this,
                getPackageName(), "string", "text_set_later");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Ids 0 and 1 come only from showDialog calls in onDownloadClicked; any other id yields an
        // empty alert.
        switch (id) {
            case 0: // network is available but not wifi
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(warring_network_mobile);
                builder.setPositiveButton(text_start_task,
                        new ClearAndFinishClickListener(this));
                builder.setNegativeButton(text_set_wifi,
                        new WifiSettingsOkListener(this));
                break;
            case 1: // don't have any network
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(warring_no_network);
                builder.setPositiveButton(text_set_wifi,
                        new WifiSettingsButtonListener(this));
                builder.setNegativeButton(text_set_later,
                        new FinishOnClickListener(this));
                break;

            default:
                break;
        }
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResourcesManager.release();
        imageAdapter = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once a download was chosen the notification is kept. Any other stop sends CLEAR_NOTIF
        // for this feedback ID, with the package name added.
        if (downloadClicked) {
            logDebug(this, "## onStop : Already click download button.");
            return;
        }
        logDebug(this, "## onStop : Already click back/home/cancel, remove download="+messageFbid);
        // Remove the notification
        Intent intent = AppInstallService.createIntent(this, "com.lenovo.lsf.intent.internal.CLEAR_NOTIF");
        intent.putExtra("fbid", messageFbid);
        PackageIntentHelper.addPackageName(this, intent);
        startService(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The Alert type has no custom layout, so the description views do not exist there.
        if ("Alert".equals(showType)) {
            return;
        }
        // root is used only for the sizes written to the debug log.
        View root = findViewById(android.R.id.content);
        String desc = getIntent().getStringExtra("dialogdesc");
        final ImageView descMore = (ImageView) findViewById(DisplayManager
                .getResourceId(this, getPackageName(), "id", "msg_desc_more"));
        final TextView descText = (TextView)findViewById(DisplayManager
                .getResourceId(this, getPackageName(), "id", "msg_desc"));
        descText.setText(desc);
        // The limit is four times the view width, measured with a fresh 19-pixel Paint rather than
        // the TextView's own font. For example, a width of 300 gives 1200, so a description
        // measuring 1500 shows the more icon and attaches a toggle listener. This runs again on
        // each focus change and resets the text each time.
        float textMaxLength = descText.getWidth() * 4.0f;
        logDebug(this, "w,h="+descText.getWidth()+","+descText.getHeight()
                +", root w,h="+root.getWidth()+","+root.getHeight());
        Paint pt = new Paint();
        pt.setTextSize(19);

        float currentLen = pt.measureText(desc);
        if (currentLen > textMaxLength) {
            descMore.setVisibility(View.VISIBLE);
            descMore.setOnClickListener(new ExpandToggleListener(this, descText, descMore));
        } else {
            descText.setText(desc);
            descMore.setVisibility(View.GONE);
        }
    }
}
