/*
 * Script-callable bridge for the Payment activity: each method either changes Payment's fields,
 * posts to its handler, or starts another component. Indicators are driven by paired handler
 * messages: the show methods post what 1 and the hide methods post what 2, with the same arg1 (23
 * for loading, 9 for the transition dialog). trade runs the full flow. It checks connectivity,
 * posts a dialog message and starts the trade service. When the service reports back, it appends
 * the result to the query URL and fetches the payment result over HTTP for
 * Payment.returnPayResult. refresh reloads Payment.url, which PaymentWebviewClient records for
 * each URL it intercepts while connected.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.payment.ApkInstallReceiver;
import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.WebSubmitInterface;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PayUtil;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.LsfTradeService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSubmitInterface extends WebSubmitInterface
{
    /**
     * This is the same object the superclass holds as mContext, kept here with its Payment type so
     * Payment's fields and methods can be reached without casts.
     */
    Payment payment = null;

    public PaymentSubmitInterface(Handler handler, Payment p,
            WebView paymentWebView, Handler unionPayHandler)
    {
        // paytype is fixed to "payment" for this subclass.
        super(handler, p, paymentWebView, "payment", unionPayHandler);
        payment = p;
    }

    private static final String TAG = "PAY_SDK";

    /**
     * 开始充值，启动充值页面
     * 
     * @param url
     *            充值页面地址
     */
    public void beginToRecharge(String url)
    {
        // The intent names RechargeActivity and is limited to the app's own package. The result
        // returns to Payment under request code 100, which is also sent as the requestCode extra.
        Intent intent = new Intent(payment, RechargeActivity.class);
        intent.setData(Uri.parse(url));
        intent.setPackage(payment.getApplicationContext()
                .getApplicationInfo().packageName);
        intent.putExtra("requestCode", 100);
        payment.startActivityForResult(intent, 100);

        // Posts the same what 2, arg1 9 message as hideTransitionDialog once the recharge screen
        // has been started.
        payment.mHandler.obtainMessage(2,
                9, 0).sendToTarget();
    }

    public boolean changeWap(String flag)
    {
        Log.i(TAG, "SubmitInterface.changeWap()");
        Log.i(TAG, "flag = " + flag);

        // The comparison is case-sensitive, so null or any other value, such as "WAP", returns
        // false.
        if ("wap".equals(flag) || "net".equals(flag))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Javascript调用此方法关闭Activity
     */
    public void close()
    {
        Log.i(TAG, "SubmitInterface.close()");
        payment.finish();
    }

    public void closeWindow()
    {
        Log.i(TAG, "SubmitInterface.closeWindow()");
        // Only RESULT[0] and RESULT[3] are reported to PaymentService before closing; any other
        // code, or none, closes the activity without a report.
        if (payment.resultCode != null)
        {
            if (payment.resultCode.equals(Payment.RESULT[0]))
            {
                PaymentService.onResult(payment.resultCode);
            }
            else if (payment.resultCode.equals(Payment.RESULT[3]))
            {
                PaymentService.onResult(payment.resultCode);
            }
        }
        payment.finish();
    }

    public void getLpsust()
    {
        Log.i(TAG, "SubmitInterface.getLpsust()");
        // Message 7 is posted only while payment.pullLpsust is false.
        if (!payment.pullLpsust)
        {
            payment.mHandler.obtainMessage(7)
                    .sendToTarget();
        }
    }

    public void hideLoading()
    {
        Log.i(TAG, "SubmitInterface.hideLoading()");
        payment.mHandler.obtainMessage(2,
                23, 0).sendToTarget();
    }

    /**
     * 隐藏过渡对话框
     */
    public void hideTransitionDialog()
    {
        payment.mHandler.obtainMessage(2,
                9, 0).sendToTarget();

    }

    /**
     * 弹出消息
     */
    public void onMessage(String message)
    {
        Log.i(TAG, "SubmitInterface.onMessage()");
        Log.i(TAG, "message=" + message);
        Toast.makeText(payment, message, Toast.LENGTH_LONG).show();
    }

    public void openWebActivity(String url)
    {
        Log.i(TAG, "SubmitInterface.openWebActivity()");
        Log.i(TAG, "url = " + PayUtil.parseLpsustInLog(url));
        // 功能无实现
    }

    public boolean refresh()
    {
        Log.i(TAG, "SubmitInterface.refresh()");
        Log.i(TAG,
                "refresh url = " + PayUtil.parseLpsustInLog(payment.url));
        // Reloads only when both the recorded URL and the WebView exist, yet it returns true in
        // every case.
        if (payment.url != null)
        {
            if (payment.mWebView != null)
            {
                payment.mWebView.loadUrl(payment.url);
            }
        }
        return true;
    }

    /**
     * 网页返回结果后调用此方法，并关闭页面
     * 
     * @param xmlString
     *            返回的XML格式字符串信息
     */
    public void setResult(String xmlString)
    {
        Log.i(TAG, "SubmitInterface.setResult()");
        Log.i(TAG, "xmlString=" + xmlString);

        // Passes mode 1 and then finishes the activity, whereas setResult2 passes mode 2 and
        // leaves it open.
        payment.resultMessage(xmlString, 1);
        payment.finish();
    }

    /**
     * 网页返回结果后调用此方法，不关闭页面
     * 
     * @param xmlString
     *            返回的XML格式字符串信息
     */
    public void setResult2(String xmlString)
    {
        Log.i(TAG, "SubmitInterface.setResult2()");
        Log.i(TAG, "xmlString=" + xmlString);

        payment.resultMessage(xmlString, 2);
    }

    public void setTitle(String title)
    {
        Log.i(TAG, "SubmitInterface.setTitle()");
        Log.i(TAG, "title = " + title);

        // The title travels as the obj of a what 11 message, and the handler applies it.
        payment.mHandler.obtainMessage(11, 0, 0, title)
                .sendToTarget();
    }

    /**
     * Javascript调用此方法设置webview中url的过滤信息，不匹配的url将调用外部应用访问 filters数组下,url格式：filters[0] url
     * ;filters[1] url 通配符：.*
     */
    public boolean setURLFilter(String[] filters)
    {
        Log.i(TAG, "SubmitInterface.setURLFilter()");

        // A null or empty array leaves the current filter unchanged and returns false.
        if (filters != null && filters.length > 0)
        {
            Log.i(TAG, "filters = " + Arrays.asList(filters));

            StringBuffer urlFilter = new StringBuffer();
            for (String str : filters)
            {
                // Joins the patterns into one regex alternation. For example, {"a.*","b"} builds
                // "a.*|b|", and deleteCharAt strips the final bar to give "a.*|b".
                // PaymentWebviewClient then matches whole URLs against it.
                urlFilter.append(str).append("|");
            }
            payment.urlFilter = urlFilter.deleteCharAt(urlFilter.length() - 1)
                    .toString();
            Log.i(TAG, "urlFilter = " + payment.urlFilter);

            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * 显示加载对话框
     */
    public void showLoading(String message)
    {
        Log.i(TAG, "SubmitInterface.showLoading()");
        Log.i(TAG, "message = " + message);
        // progressmsg is set before the message is posted, so it is already in place when the
        // handler processes what 1, arg1 23.
        payment.progressmsg = message;

        payment.mHandler.obtainMessage(1,
                23, 0).sendToTarget();
    }

    /**
     * 显示过渡对话框
     */
    public void showTransitionDialog()
    {
        payment.mHandler.obtainMessage(1,
                9, 0).sendToTarget();
    }

    /**
     * Javascript调用此方法提交数据
     */
    public void submit(String xmlString, String text)
    {
        Log.i(TAG, "SubmitInterface.submit()");
        Log.i(TAG, "query = " + xmlString);

        // Hands both strings to Payment.pay unchanged.
        payment.pay(xmlString, text);
    }

    /**
     * 发起交易，交易完成后查询支付结果
     * 
     * @param urlParams
     *            JSON字符串，含queryPayResultUrl
     */
    public void trade(String merchantId, String xmlString, String payWay,
            int requestType, String urlParams)
    {
        Log.i(TAG, "payment trade start");

        // Without a connected network, only a toast is shown and the trade is not started.
        ConnectivityManager cm = (ConnectivityManager) payment
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null
                || network.getState() != NetworkInfo.State.CONNECTED)
        {
            Toast.makeText(payment,
                    payment.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()),
                    Toast.LENGTH_LONG).show();
            return;
        }

        ApkInstallReceiver.ISINSTALLNEWAPK = false;// 不安装新APK
        // Posts what 1 with arg1 7; tradeResult later calls removeDialog(7).
        payment.mHandler.obtainMessage(1,
                7, 0).sendToTarget();

        try
        {
            // urlParams must be JSON containing queryPayResultUrl. The URL is stored decoded so
            // the encoded result can be appended later. If parsing fails, query_url keeps its
            // previous value and the trade still starts.
            JSONObject obj = new JSONObject(urlParams);
            payment.query_url = obj.getString("queryPayResultUrl");
            if (payment.query_url != null)
            {
                payment.query_url = URLDecoder.decode(payment.query_url);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Any earlier service connection is closed first, and retry_conn is reset to 10 for this
        // attempt.
        LsfTradeService.closeServiceConnection(payment);
        LsfTradeService.retry_conn = 10;
        LsfTradeService.trade(payment, merchantId, xmlString, payWay,
                requestType, urlParams, new ITradeObserver.Stub()
                {
                    @Override
                    public void tradeResult(String resultCode, String result)
                            throws RemoteException
                    {
                        try
                        {
                            // tradeResult runs when the trade service reports back, and the raw
                            // result is stored in a static field of Payment before anything else
                            // happens.
                            Payment.unionPayRequestData = result;
                            payment.removeDialog(7);
                            Log.i(TAG,
                                    "1------"
                                            + PayUtil.parseLpsustInLog(payment.query_url)
                                            + "-----result:String" + result);

                            if (result != null)
                            {
                                payment.query_url = payment.query_url
                                        + URLEncoder.encode(result, "utf-8");
                            }
                            Log.i(TAG,
                                    "2------"
                                            + PayUtil.parseLpsustInLog(payment.query_url));
                            // Fetches the payment result from the built URL. A response goes to
                            // returnPayResult with its code and body, and a failure posts what 3
                            // with "NETWORK_BREAK".
                            payment.mWebClientMethod
                                    .executeHttpMethod(
                                            payment,
                                            payment.query_url,
                                            2,
                                            null,
                                            payment.getString(PaymentLink.dlg_progress_pay_result()),
                                            new IHttpResponse()
                                            {

                                                @Override
                                                public void onResult(
                                                        int responseCode,
                                                        String responseContent)
                                                {
                                                    payment.returnPayResult(
                                                            responseCode,
                                                            responseContent);
                                                }

                                                @Override
                                                public void onError(
                                                        String responseContent)
                                                {
                                                    Log.i(TAG,
                                                            "payUnion NETWORK_BREAK");
                                                    payment.mHandler
                                                            .obtainMessage(
                                                                    3,
                                                                    "NETWORK_BREAK")
                                                            .sendToTarget();
                                                }

                                            }, true);
                        }
                        catch (UnsupportedEncodingException e)
                        {
                            // An encoding failure makes no request and is reported with the same
                            // what 3, "NETWORK_BREAK" message as an HTTP error.
                            Log.i(TAG,
                                    "UnsupportedEncodingException---"
                                            + e.toString());
                            payment.mHandler.obtainMessage(
                                    3,
                                    "NETWORK_BREAK").sendToTarget();
                        }

                    }

                }, PaymentService.authenCB);

    }
}
