package com.lenovo.anyshare;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A screen of the sharing part in dialog form: a title bar (back, title, right button) above the
 * content set by setContentView, and a button bar (confirm, neutral, cancel) below it. The
 * sharing service is bound while the screen lives.
 */
public abstract class BaseDialogActivity extends FragmentActivity {

    protected AccountProfile service;
    protected AccountProfile profile;
    private boolean cancelable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(ResourceHelper.getId(this, "layout", "anyshare_common_activity_base_title"));
        findViewById(ResourceHelper.getId(this, "id", "return_view")).setOnClickListener(new TitleBarBackListener(this));
        getRightButton().setOnClickListener(new PrimaryClickListener(this));
        findViewById(ResourceHelper.getId(this, "id", "btn_continue")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onConfirm();
            }
        });
        findViewById(ResourceHelper.getId(this, "id", "btn_retry")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNeutral();
            }
        });
        findViewById(ResourceHelper.getId(this, "id", "btn_quit")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onCancel();
            }
        });
        ServiceHolder.bind(getApplicationContext(), new Task() {
            public void run() {
                service = profile = ServiceHolder.get();
                onDataChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        service = profile = null;
        ServiceHolder.unbind(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = (ViewGroup) findViewById(ResourceHelper.getId(this, "id", "content_view"));
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    public View getButtonBar() {
        return findViewById(ResourceHelper.getId(this, "id", "bottom_buttons"));
    }

    public Button getRightButton() {
        return (Button) findViewById(ResourceHelper.getId(this, "id", "right_button"));
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(ResourceHelper.getId(this, "id", "title_text"))).setText(resId);
    }

    public void setDialogTitle(int resId) {
        setTitleText(resId);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onBackPressed() {
        if (cancelable) {
            super.onBackPressed();
        }
    }

    /** The title bar's back button. */
    protected void onBackClick() {
        closeHistory();
    }

    /** The title bar's right button. */
    protected void onPrimaryClick() {
        showClearDialog();
    }

    protected void closeHistory() {
        finish();
    }

    protected void showClearDialog() {
    }

    /** Called once the sharing service is bound. */
    public void onDataChanged() {
    }

    public void onConfirm() {
    }

    protected void onNeutral() {
    }

    protected void onCancel() {
        finish();
    }
}
