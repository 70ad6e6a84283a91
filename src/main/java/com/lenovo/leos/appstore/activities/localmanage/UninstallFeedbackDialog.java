/*
 * Runs as a dialog-style activity when an app is being uninstalled. It reads the offered feedback
 * items and the app's package, name and version from the launching intent, and shows up to eight
 * checkboxes labelled with the items' descriptions plus a text box limited to 1000 characters. On
 * "uninstall", the checked items' type ids are joined into a comma list. The feedback is stored on
 * a background thread that then broadcasts the commit action. The uninstall action, carrying the
 * package and app name, is broadcast at once and the activity finishes. Cancel only finishes.
 */
package com.lenovo.leos.appstore.activities.localmanage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.leos.ams.LocalManageUninstallFeedbackCommitRequest;
import com.lenovo.leos.ams.LocalManageUninstallFeedbackItemlistRequest;
import com.lenovo.leos.uss.PsDeviceInfo;
import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;
import com.lenovo.leos.appstore.activities.view.LocalManageUninsatallFeedbackCheckbox;
import com.lenovo.leos.appstore.utils.LeApp;
import com.lenovo.leos.appstore.utils.LogHelper;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 卸载时展示的反馈对话框。
 */
public class UninstallFeedbackDialog extends BaseFragmentActivity implements View.OnClickListener {
    private final static String TAG = "AppUninstallFeedbackDialogActivity";

    private LinkedList<LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem> feedbackItems;// 接收卸载反馈项列表
    private String packageName;// 接收卸载包名
    private String applicationName;// 接收应用程序名
    private String versionCode;// 接收应用程序版本号
    private String versionName;// 接收应用程序版本
    private TextView titleTextView;
    private LocalManageUninsatallFeedbackCheckbox item0CheckBox;// 反馈项选择框
    private LocalManageUninsatallFeedbackCheckbox item1CheckBox;
    private LocalManageUninsatallFeedbackCheckbox item2CheckBox;
    private LocalManageUninsatallFeedbackCheckbox item3CheckBox;
    private LocalManageUninsatallFeedbackCheckbox item4CheckBox;
    private LocalManageUninsatallFeedbackCheckbox item5CheckBox;
    private LocalManageUninsatallFeedbackCheckbox item6CheckBox;
    private LocalManageUninsatallFeedbackCheckbox item7CheckBox;
    private TableLayout itemsTableLayout;
    private LinkedList<LocalManageUninsatallFeedbackCheckbox> arrayCheckBox = new LinkedList<LocalManageUninsatallFeedbackCheckbox>();// 反馈项
    private EditText feedbackInputEditText;
    private Button uninstallButton;
    private Button cancelButton;
    private int itemsNumber;// 初始反馈项数

    public static final String INTENT_UNINSTALL_ACTION = "com.lenovo.leos.appstore.intent.UNINSTALL_APPLICATION";
    public static final String INTENT_FEEDBACK_COMMIT_ACTION = "com.lenovo.leos.appstore.intent.FEEDBACK_COMMIT_APPLICATION";

    /**
     * The order matters: `initViewContent` reads `feedbackItems` and `applicationName` from
     * `getIntentData` and the views from `getView`.
     */
    @Override
    protected void createActivityImpl() {
        setContentView(R.layout.localmanage_uninstall_feedback_dialog);
        getIntentData();
        getView();
        initViewContent();
    }

    /**
     * 获取传送的intent数据 5个数据
     */
    private void getIntentData() {
        feedbackItems = new LinkedList<LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem>();
        Intent intent = getIntent();
        // The "FeedbackItems" extra is a precondition, since its length is read directly. Items
        // are kept in the order received, so item i later pairs with checkbox i.
        Parcelable[] parcelables = intent.getParcelableArrayExtra("FeedbackItems");
        for (int i = 0; i < parcelables.length; i++) {
            feedbackItems.add((LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem) parcelables[i]);
        }
        packageName = intent.getStringExtra("packageName");
        applicationName = intent.getStringExtra("appName");

        versionCode = intent.getStringExtra("versionCode");
        versionName = intent.getStringExtra("versionName");
    }

    /**
     * 获取view
     */
    private void getView() {
        // Checkboxes are appended in id order 0 to 7, so an index into `arrayCheckBox` matches the
        // same index in `feedbackItems`. Calling this method a second time would append duplicates
        // after the first eight.
        titleTextView = (TextView) findViewById(R.id.tv_uninstall_feedback_title);
        item0CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check0);
        arrayCheckBox.add(item0CheckBox);
        item1CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check1);
        arrayCheckBox.add(item1CheckBox);
        item2CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check2);
        arrayCheckBox.add(item2CheckBox);
        item3CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check3);
        arrayCheckBox.add(item3CheckBox);
        item4CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check4);
        arrayCheckBox.add(item4CheckBox);
        item5CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check5);
        arrayCheckBox.add(item5CheckBox);
        item6CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check6);
        arrayCheckBox.add(item6CheckBox);
        item7CheckBox = (LocalManageUninsatallFeedbackCheckbox) findViewById(R.id.cb_uninstall_feedback_item_check7);
        arrayCheckBox.add(item7CheckBox);
        itemsTableLayout = (TableLayout) findViewById(R.id.tl_uninstall_feedback_items);
        feedbackInputEditText = (EditText) findViewById(R.id.et_uninstall_feedback_input);
        uninstallButton = (Button) findViewById(R.id.dialog_uninstall);
        cancelButton = (Button) findViewById(R.id.dialog_cancel);
    }

    /**
     * 初始化View中的内容
     */
    private void initViewContent() {
        String allStr = getResources().getString(R.string.localmanage_uninstall_feedback_dialog_title, applicationName);
        SpannableStringBuilder builder = new SpannableStringBuilder(allStr);
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#5f6c74"));
        // Only the text from character 4 to the end is recoloured; the first four characters keep
        // the default colour. The formatted title must be at least four characters long for
        // `setSpan` to accept the range.
        builder.setSpan(whiteSpan, 4, allStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        titleTextView.setText(builder);
        // With no items the whole table is hidden and `itemsNumber` stays 0, so `onClick` collects
        // no selections.
        if (feedbackItems.size() == 0) {
            itemsTableLayout.setVisibility(View.GONE);
        } else {
            itemsNumber = feedbackItems.size();
            // The count is capped at the eight available checkboxes: with 11 items, the first 8
            // are shown and the last 3 can't be chosen. Boxes beyond the count keep the visibility
            // set in the layout.
            if (feedbackItems.size() > 8) {
                itemsNumber = 8;
            }
            for (int i = 0; i < itemsNumber; i++) {
                arrayCheckBox.get(i).setVisibility(View.VISIBLE);
                arrayCheckBox.get(i).setText(feedbackItems.get(i).describe);
            }
        }
        // 添加监听
        uninstallButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        feedbackInputEditText.setFilters(new InputFilter[]{new LengthFilter(this, 1000)});
    }

    @Override
    protected void destroyActivityImpl() {
    }

    @Override
    protected String getCurPageName() {
        return null;
    }

    @Override
    protected String getReferer() {
        return null;
    }

    /**
     * Follows the `InputFilter` contract: return null to accept `source` unchanged, "" to reject
     * it, or a shorter sequence to accept part of it.
     */
    public class LengthFilter implements InputFilter {
        private Context mContext;

        private int mMax;

        // 输入内容最多可输入的长度
        public LengthFilter(Context context, int max) {
            mContext = context;
            mMax = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // `keep` is the room left once the replaced range `dstart..dend` is removed. For
            // example, with max 1000, 998 existing characters and a 5-character paste replacing
            // nothing, keep is 2. That is less than 5, so a toast shows and the first 2 pasted
            // characters are returned. Typing into a full box gives keep 0, and the input is
            // rejected.
            int keep = mMax - (dest.length() - (dend - dstart));
            if (keep <= 0) {
                showLengthHintToast();
                return "";
            } else if (keep >= end - start) {
                // keep original
                return null;
            } else {
                showLengthHintToast();
                keep += start;
                // If the cut would end on a high surrogate, that character is dropped so a
                // surrogate pair is never split; if nothing remains, the input is rejected.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

        private void showLengthHintToast() {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.localmanage_uninstall_feedback_dialog_input_length_hint, "" + mMax), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_uninstall) {
            ArrayList<LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem> selectedItemsArray = new ArrayList<LocalManageUninstallFeedbackItemlistRequest.UninstallFeedbackItem>();
            // Looping to `itemsNumber` keeps indices within the boxes that were labelled.
            for (int i = 0; i < itemsNumber; i++) {
                if (arrayCheckBox.get(i).isChecked()) {
                    selectedItemsArray.add(feedbackItems.get(i));
                }
            }
            LogHelper.i(TAG, selectedItemsArray.size() + "");

            final LocalManageUninstallFeedbackCommitRequest localManageUninstallFeedbackCommitRequest = new LocalManageUninstallFeedbackCommitRequest();
            final String content = feedbackInputEditText.getText().toString().trim();

            // Joins the selected ids with commas and no trailing comma: ids 3, 5 and 9 give
            // "3,5,9"; no selection gives "".
            String strFeedbackTypeId = "";
            for (int i = 0; i < selectedItemsArray.size(); i++) {
                if (i == selectedItemsArray.size() - 1) {
                    strFeedbackTypeId = strFeedbackTypeId + selectedItemsArray.get(i).typeid;
                } else {
                    strFeedbackTypeId = strFeedbackTypeId + selectedItemsArray.get(i).typeid + ",";
                }
            }

            // The timestamp is taken at the click, and the fields are copied into finals so the
            // thread can capture them.
            final long tempFeedbackTime = System.currentTimeMillis();
            final String tempPackageName = packageName;
            final String tempVersionCode = versionCode;
            final String tempApplicationName = applicationName;
            final String tempVersionName = versionName;

            final String finFeedbackTypeId = strFeedbackTypeId;
            // The feedback is kept off the UI thread; the commit broadcast follows once it is kept.
            // The uninstall broadcast and finish() below do not wait for it.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // The class-level lock serializes `doStore` calls from every instance's
                    // thread, so two submissions never store at the same time.
                    synchronized (UninstallFeedbackDialog.class) {
                    localManageUninstallFeedbackCommitRequest.doStore(tempFeedbackTime, tempPackageName, content, finFeedbackTypeId, tempVersionCode, tempApplicationName,
                            tempVersionName, PsDeviceInfo.getLanguage(UninstallFeedbackDialog.this), String.valueOf(Build.VERSION.SDK_INT));
                    }
                    // The commit broadcast is sent only after `doStore` returns.
                    Intent intent_commit_feedback = new Intent(INTENT_FEEDBACK_COMMIT_ACTION);
                    sendBroadcast(intent_commit_feedback);
                }
            }).start();
            // 发个广播,在发生了卸载动作之后,有反馈的操作被执行
            Intent intent_uninstall = new Intent(INTENT_UNINSTALL_ACTION);
            // Listeners read the "packageName" and "appName" extras to identify the app being
            // removed.
            intent_uninstall.putExtra("packageName", packageName);
            intent_uninstall.putExtra("appName", applicationName);
            sendBroadcast(intent_uninstall);
            finish();
        } else if (v.getId() == R.id.dialog_cancel) {
            // Cancel stores no feedback and sends neither broadcast.
            finish();
        }
    }


}
