/*
 * Resolves which list to show from the launching intent and stores it for the hosted content under
 * "code" and, when read from the URI, "typeCode". It also builds the referer and page name used
 * for tracking, then inflates the list layout into the screen. All resolution happens once in
 * createActivityImpl; getCurPageName and getReferer only return the strings it stored.
 */
package com.lenovo.leos.appstore.activities;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.appstore.R;
import com.lenovo.leos.appstore.activities.base.BaseFragmentActivity;

public class GroupSingleListActivity extends BaseFragmentActivity {

    private final static String TYPE_CODE_ZTZQ = "ztzq";
    private final static String TYPE_CODE_YX = "yx";
    private final static String TYPE_CODE_YX_PREFIX = "yx_";

    private String curPageName = "";
    private String referer = "";

    @Override
    protected void destroyActivityImpl() {
    }

    /**
     * Takes the list code from the "g5" extra; without it, code and type code
     * are resolved from the "typecode" and "subcode" parameters of the intent data.
     */
    @Override
    protected void createActivityImpl() {
        String code = getIntent().getStringExtra("g5");

        Uri uri = getIntent().getData();
        String typecode = "";
        // The intent data is consulted only when no "g5" extra was given, and only that path
        // stores "typeCode"; with the extra present, only "code" is stored.
        if (null == code && null != uri && uri.toString().length() > 0) {
            typecode = uri.getQueryParameter("typecode");
            if (!TextUtils.isEmpty(typecode)) {
                // Exact names match case-insensitively, but the "yx_" and "nrzq_" prefixes match
                // case-sensitively. Every typecode in this group maps to one fixed shelf code and
                // keeps its typecode; e.g. typecode=yx_abc gives code AMS_APP_NEW_SHELFT and
                // typecode yx_abc.
                if (typecode.equalsIgnoreCase(TYPE_CODE_YX) || typecode.startsWith(TYPE_CODE_YX_PREFIX)
                        || typecode.equalsIgnoreCase("Nrzq")
                        || typecode.startsWith("nrzq_")
                        || typecode.equalsIgnoreCase("yl")
                        || typecode.equalsIgnoreCase("sh")
                        || typecode.equalsIgnoreCase("tx")
                        || typecode.equalsIgnoreCase("yd")
                        || typecode.equalsIgnoreCase("sw")
                        || typecode.equalsIgnoreCase("cj")
                        || typecode.equalsIgnoreCase("gj")
                        || typecode.equalsIgnoreCase("zt")) {
                    code = "AMS_APP_NEW_SHELFT";
                }
                else if (TYPE_CODE_ZTZQ.equalsIgnoreCase(typecode)) {
                    code = uri.getQueryParameter("subcode");
                    typecode = "";
                }
                else {
                    // Any other non-empty typecode becomes the code itself; e.g. typecode=abc
                    // gives code abc and an empty typecode.
                    code = typecode;
                    typecode = "";
                }
            }
            // When the URI has no typecode parameter, getQueryParameter yields null, and that
            // value is what gets stored here.
            putData("typeCode", typecode);
        }

        putData("code", code);
        referer = "magicplus://ptn/speciallist.do?code=" + code + "&typecode=" + typecode;
        curPageName = typecode + code;

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.group_single_list, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected String getCurPageName() {
        return curPageName;
    }

    @Override
    protected String getReferer() {
        return referer;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
