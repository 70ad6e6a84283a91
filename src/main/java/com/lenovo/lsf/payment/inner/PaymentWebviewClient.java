/*
 * Routes page navigation for the payment WebView and reports load failures to the Payment
 * activity. While a network is connected, each intercepted URL is recorded in Payment.url. The URL
 * is then loaded into Payment.mWebView, handed to another app through an intent, or left to the
 * WebView, depending on its scheme and on Payment.urlFilter. With no filter set, a URL stays in
 * the WebView when the last path segment before its query matches a fixed name list, or when it
 * starts with Payment.BASE_URL, which is fetched on first need. Network and authentication
 * failures are posted to the activity's handler as messages.
 */
package com.lenovo.lsf.payment.inner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;

public class PaymentWebviewClient extends WebViewClient
{
    private Payment payment;

    private static final String TAG = "PAY_SDK";

    public PaymentWebviewClient()
    {

    }

    public PaymentWebviewClient(Payment paymentSdk)
    {
        payment = paymentSdk;
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        Log.i(TAG, "onLoadResource url:" + url);
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Each finished page resets the activity title to the app-name string resource.
        payment.setTitle(PaymentLink.payment_app_name());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl)
    {
        ConnectivityManager cm = (ConnectivityManager) payment
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // When network info is present, the error is posted as what 3, "NETWORK_BREAK"; when there
        // is none, only a toast is shown.
        if (network != null)
        {
            Log.i(TAG, network.toString());
            Log.i(TAG, "WebView.onReceivedError()====errorCode===>"
                    + errorCode + "====description=====" + description
                    + "=====failingUrl====" + failingUrl);

            payment.mHandler
                    .obtainMessage(3, "NETWORK_BREAK")
                    .sendToTarget();
        }
        else
        {
            Toast.makeText(payment,
                    payment.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()),
                    Toast.LENGTH_LONG).show();
            Log.i(TAG, "NetWorkInfo is null");
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm)
    {
        // The default implementation cancels the authentication request, so no credentials are
        // sent. alertMessage is set before what 5, "PAY_FAILED" is posted, so it is ready when the
        // handler processes the message.
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
        Log.d(TAG, "receive server reponse 401 !!!");
        Log.i(TAG,
                "401:"
                        + PayUtil.parseLpsustInLog(payment.mWebView.getUrl()));
        Payment.alertMessage = payment.getResources().getString(
                PaymentLink.NO_ACCOUNT_INFO());
        payment.mHandler.obtainMessage(5,
                "PAY_FAILED").sendToTarget();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error)
    {
        // 证书校验失败时不继续加载
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        ConnectivityManager cm = (ConnectivityManager) payment
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getActiveNetworkInfo();

        // Returning true stops the WebView from loading the URL itself. The branches below instead
        // load it explicitly, hand it to another app, or return false to let the WebView proceed.
        if (network != null
                && network.getState() == NetworkInfo.State.CONNECTED)
        {
            boolean blockLoad = false;
            Log.i(TAG, "shouldOverrideUrlLoading---"//
                    + "url:" + PayUtil.parseLpsustInLog(url));
            // The URL is recorded before any routing so that PaymentSubmitInterface.refresh can
            // reload it.
            payment.url = url;
            // mailto: links open a send intent and then close the payment activity, whether or not
            // a mail app was found.
            if (url.startsWith("mailto:"))
            {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SENDTO);
                i.setData(Uri.parse(url));
                try
                {
                    payment.startActivity(i);
                }
                catch (ActivityNotFoundException ex)
                {
                    Log.d(TAG, "mail to exception", ex);
                }
                payment.finish();
            }
            else if (url.startsWith("wtai://wp/"))
            {
                if (url.startsWith("wtai://wp/mc;"))
                {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("tel:"
                                    + url.substring(
                                            "wtai://wp/mc;"
                                                    .length(), url.length())));
                    payment.startActivity(intent);
                    return true;
                }
                else if (url.startsWith("wtai://wp/sd;"))
                {
                    // The sd and ap forms return false so the WebView handles them itself. Any
                    // other wtai URL falls through and returns true with no action.
                    return blockLoad;
                }
                else if (url.startsWith("wtai://wp/ap;"))
                {
                    return blockLoad;
                }
            }
            else
            {
                int pos = -1;
                pos = url.indexOf("?");
                String temp = null;
                if (pos > 0)
                {
                    temp = url.substring(0, pos);
                    pos = temp.lastIndexOf("/") + 1;
                    if (pos > 0)
                    {
                        temp = temp.substring(pos);
                    }
                }
                Log.i(TAG, "temp = " + temp);
                Log.i(TAG, "urlFilter = " + payment.urlFilter);

                if (payment.urlFilter == null)
                {
                    boolean isReg = false;
                    if (temp == null)
                    {
                        isReg = false;
                    }
                    else
                    {
                        // matches requires the whole segment to equal one alternative, and the
                        // unescaped dots match any character.
                        isReg = temp
                                .matches("wm_trustpay_manage.cgi|stdSignAgreement.htm|payMode.do|gateway.do|acceptOrder.do|exterfaceAssign.htm|returnUrl.htm|receiveBindNotify.do|mobilegateway|payment|accountmanager|alipaySignManage|tenpaySignManage|gateway.do|lepayorder|wm_static_page.cgi|wm_trustpay_modify.cgi");
                    }

                    // BASE_URL is filled from getBaseUrl("URL_PAY_MODE") on the first unfiltered
                    // URL and reused afterwards.
                    if (Payment.BASE_URL == null)
                    {
                        Log.i(TAG, "shouldOverrideUrlLoading");
                        Payment.BASE_URL = payment
                                .getBaseUrl("URL_PAY_MODE");
                    }

                    // Either a listed segment or the BASE_URL prefix is enough to load the URL in
                    // this WebView. Anything else goes to an ACTION_VIEW intent, and if no app can
                    // handle it the failure is only logged.
                    boolean webviewLoad = isReg | url.startsWith(Payment.BASE_URL);
                    if (webviewLoad)
                    {
                        Log.i(TAG,
                                "loadUrl****=" + PayUtil.parseLpsustInLog(url));
                        if (payment.mWebView != null)
                        {
                            payment.mWebView.loadUrl(url);
                        }
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try
                        {
                            payment.startActivity(intent);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Log.d(TAG, "view url exception", ex);
                        }
                    }
                }
                else
                {
                    // With a filter set, the whole URL must match it. A null WebView also sends
                    // the URL out to another app.
                    if (url.matches(payment.urlFilter) && payment.mWebView != null)
                    {
                        Log.i(TAG, "~!loadUrl="
                                + PayUtil.parseLpsustInLog(url));
                        payment.mWebView.loadUrl(url);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try
                        {
                            payment.startActivity(intent);
                        }
                        catch (ActivityNotFoundException ex)
                        {
                            Log.d(TAG, "view url exception", ex);
                        }
                    }
                }
            }
            // Every path that reaches this point returns true, because the URL was already loaded
            // explicitly, sent out, or ignored.
            blockLoad = true;
            return blockLoad;
        }
        else
        {
            // When not connected, a toast is shown, the current load is stopped and false is
            // returned.
            Log.i(TAG, "shouldOverrideUrlLoading NetWorkInfo is null");
            Toast.makeText(payment,
                    payment.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()),
                    Toast.LENGTH_LONG).show();
            view.stopLoading();
            return false;
        }
    }
}
