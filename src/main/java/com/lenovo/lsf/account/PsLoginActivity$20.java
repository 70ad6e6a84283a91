/*
 * Web view client that decides where a tapped link opens. A URL containing wauthen/serviceterms/
 * is loaded in the same web view. Every other URL, including a null one, is parsed and sent out in
 * an ACTION_VIEW intent so that another app handles it. If that parse or activity start throws, a
 * long toast shows the open_browser_error string. Because the method always returns true, the web
 * view never loads the URL on its own; only the explicit loadUrl call does.
 */
package com.lenovo.lsf.account;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class PsLoginActivity$20 extends WebViewClient
{
    final PsLoginActivity activity;

    PsLoginActivity$20(PsLoginActivity psloginactivity)
    {
        super();
        activity = psloginactivity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Log.d("PsLoginActivity", "HHHHHHHHHHH shouldOverrideUrlLoading : url = " + url);
        // service terms stay in the web view, other links open in a browser
        if (url != null && url.contains("wauthen/serviceterms/"))
        {
            view.loadUrl(url);
        }
        else
        {
            try
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
            catch (Exception ex)
            {
                Toast.makeText(activity, PsLoginActivity.getIdentifier(activity, "string", "open_browser_error"),Toast.LENGTH_LONG).show();
            }
        }

        return true;
    }

}
