/*
 * Base activity that adds a one-item options menu, built on first use, and a pair of setting
 * buttons that swap visibility. bindButtons wires the two buttons found in a caller's layout.
 * onCreate records the display density that showMenu passes to the menu dialog, so showMenu should
 * run after onCreate. Choosing the menu entry posts message 0 to the shared handler, closes the
 * menu and shows the down button in place of the up button, which assumes bindButtons has already
 * run.
 */
package com.lenovo.magicplus.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.magicplus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MainCommonActivity extends MainBaseActivity {
	private static final String TAG = "MainCommonActivity";

    /**
     * Created on the first showMenu call and reused afterwards, so the item text is read only
     * once.
     */
    MenuDialog menuDialog = null;
    Button settingDownButton;
    Button settingUpButton;
    public float density;

    void showMenu() {
        if (menuDialog == null) {

            String[] items = new String[1];
            items[0] = (String) getResources().getText(R.string.magic_menu_about);

            menuDialog = new MenuDialog(context, R.style.menu_style, items, 0, density);

            menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Pressing MENU while the dialog is open closes it. The repeat-count check
                    // ignores auto-repeated events from a held key, and other keys are passed on
                    // by returning false.
                    if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getRepeatCount() == 0)) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            menuDialog.setOnItemClickListener(new ItemClickListener());
            menuDialog.setOnMenuDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
        menuDialog.show();
    }

    public final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only position 0 can occur because showMenu builds a single item. That item's work is
            // handed to the handler as message 0 rather than done here.
            switch (position) {
                case 0:
                    handler.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }

            if (menuDialog != null) {
                menuDialog.dismiss();
            }

            // settingUpButton and settingDownButton stay null until bindButtons runs, so a menu
            // click before then would fail here.
            settingUpButton.setVisibility(View.INVISIBLE);

            settingDownButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built once per activity instance and shared by every ItemClickListener.
     */
    Handler handler = new MainCommonHandler(this);

    public void bindButtons(View aView) {
        settingDownButton = (Button) aView.findViewById(R.id.setting_icon_down);
        settingUpButton = (Button) aView.findViewById(R.id.setting_icon_up);
        settingDownButton.setOnClickListener(new SettingDownClickListener(this)); // menu 按钮

        settingUpButton.setOnClickListener(new SettingUpClickListener(this)); // 关闭菜单按钮
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context field from the base class. PcNoInstallActivity opens this same
        // preference file for its own flag.
        prefs = context.getSharedPreferences("AboutDialog", Context.MODE_PRIVATE);
        // Scale factor from dp to pixels, for example 2.0 on a screen with twice the baseline
        // density; showMenu passes it to MenuDialog.
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
