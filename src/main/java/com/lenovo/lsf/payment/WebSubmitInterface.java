/*
 * Base for the objects a payment page's script calls into. It holds the hosting activity, that
 * activity's message handler and its WebView, and answers queries about the device, the installed
 * packages and their versions. Device values are read through PsDeviceInfo, with the activity as
 * context. UI actions are not done here but posted to the handler as messages, so the handler's
 * owner carries them out on the handler's thread. checkVersion also fills four static fields that
 * outlive the instance and are shared by every subclass.
 */
package com.lenovo.lsf.payment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.webkit.WebView;

import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.payment.util.PsDeviceInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebSubmitInterface implements PayString
{
    /**
     * Update state parsed by checkVersion. Because the fields are static, the last parsed values
     * are visible to every instance and to outside code until the next call overwrites them.
     */
    public static String mUpdateUrl = null;
    public static String mNeedUpdate = null;
    public static String mCallbackMethod = null;
    public static String mUpdateMsg = null;
    String paytype = null;
    Handler unionPayHandler = null;
    String TAG = "PAY_SDK";

    Activity mContext = null;
    Handler mHandler = null;
    WebView mWebView = null;

    /**
     * Every message this class posts goes to this handler. The activity is the context for the
     * package and device lookups.
     */
    public WebSubmitInterface(Handler handler, Activity activity,
            WebView paymentWebView, String paytype, Handler unionPayHandler)
    {
        mHandler = handler;
        mContext = activity;
        mWebView = paymentWebView;
        this.paytype = paytype;
        this.unionPayHandler = unionPayHandler;
    }

    /**
     * 版本更新js回调函数
     * 
     */
    public void checkVersion(String pUpdateUrl, String pCallbackMethod)
    {
        JSONObject object;
        try
        {
            Log.i(TAG, "checkUpdateResult:" + pUpdateUrl);
            // pUpdateUrl is JSON text, not a URL. It must hold need_update, update_url and
            // update_msg, since getString throws JSONException for a missing key.
            object = new JSONObject(pUpdateUrl);

            // The fields are assigned one at a time. If a later key is missing, the earlier
            // statics already hold the new values while the rest keep the old ones, and
            // mCallbackMethod is not updated.
            mNeedUpdate = object.getString("need_update").toString();
            mUpdateUrl = object.getString("update_url");
            mUpdateMsg = object.getString("update_msg");
            mCallbackMethod = pCallbackMethod;
            // need_update "Y" posts what 1 with arg1 10, and "S" posts what 1 with arg1 13. Any
            // other value, including lower case, posts what 22.
            if ("Y".equals(mNeedUpdate))
            {

                if (mUpdateMsg != null)
                {
                    mHandler.obtainMessage(1, 10, 0).sendToTarget();
                }
            }
            else if ("S".equals(mNeedUpdate))
            {
                if (mUpdateMsg != null)
                {
                    mHandler.obtainMessage(1, 13, 0)
                            .sendToTarget();
                }
            }
            else
            {// 不需要更新
                mHandler.obtainMessage(22)
                        .sendToTarget();
            }

        }
        catch (JSONException e)
        {
            // On malformed JSON nothing is posted, so the handler gets no message for this check.
            e.printStackTrace();
        }

    }

    /**
     * 更新cookie
     */
    public void freshCookie()
    {
        // This only posts message 16; the refresh itself happens wherever the handler processes
        // it.
        mHandler.obtainMessage(16).sendToTarget();
    }

    /**
     * 读取设备CATEGORY
     * 
     * @return String
     */
    public String getDeviceCategory()
    {
        // Each device getter here delegates to PsDeviceInfo with the activity as context;
        // getDeviceOS returns PsDeviceInfo.getLeosApiLevel.
        return PsDeviceInfo.getDeviceCategory(mContext);
    }

    /**
     * 读取设备FAMILY
     * 
     * @return String
     */
    public String getDeviceFamily()
    {
        return PsDeviceInfo.getDeviceFamily(mContext);
    }

    /**
     * 读取设备id
     * 
     * @return String
     */
    public String getDeviceId()
    {
        return PsDeviceInfo.getDeviceId(mContext);
    }

    /**
     * 读取设备Model
     * 
     * @return String
     */
    public String getDeviceModel()
    {
        return PsDeviceInfo.getDeviceModel(mContext);
    }

    /**
     * 读取设备OS
     * 
     * @return String
     */
    public String getDeviceOS()
    {
        return PsDeviceInfo.getLeosApiLevel(mContext);
    }

    /**
     * 读取设备Type
     * 
     * @return String
     */
    public String getDeviceidType()
    {
        return PsDeviceInfo.getDeviceidType(mContext);
    }

    /**
     * 读取Language
     * 
     * @return String
     */
    public String getLanguage()
    {
        return PsDeviceInfo.getLanguage(mContext);
    }

    /**
     * 读取LeosVersion
     * 
     * @return String
     */
    public String getLeosVersion()
    {
        return PsDeviceInfo.getLeosVersion(mContext);
    }

    /**
     * 获取已安装应用的包名列表，以逗号分隔
     */
    public String getPackageList()
    {
        // Builds a comma-joined list with no trailing comma, because the separator goes before
        // each name after the first. For example, packages a and b give "a,b", and an empty
        // package list gives "".
        StringBuffer temp = new StringBuffer();
        PackageManager Packagemanager = mContext.getPackageManager();
        List<PackageInfo> packagelist = Packagemanager.getInstalledPackages(0);
        for (int i = 0; i < packagelist.size(); i++)
        {
            PackageInfo info = packagelist.get(i);
            if (i > 0)
            {
                temp.append(",");
            }
            temp.append(info.packageName);
        }
        String ack = temp.toString();
        return ack;
    }

    /**
     * 获取app的版本信息
     * 
     * @param str
     * @param packageName
     * @return int
     */
    public int getPaymentVersionCode(String str, String packageName)
    {
        int versionCode = 0;
        try
        {
            // The package name is recorded on ApkInstallReceiver before the lookup, so it is set
            // even when the package is not installed.
            ApkInstallReceiver.mPackageName = packageName;
            // Any exception, including a package that does not exist, leaves versionCode at 0.
            versionCode = mContext.getPackageManager()
                    .getPackageInfo(packageName, 0).versionCode;
        }
        catch (Exception e)
        {// 包不存在时返回0
        }
        return versionCode;
    }

    /**
     * 获取app的版本信息
     */

    public String getPaymentVersionName(String string, String packageName)
    {
        String versionName = null;
        try
        {
            // Returns null when the lookup fails, after logging the exception.
            versionName = mContext.getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;

        }
        catch (Exception e)
        {// 捕获NameNotFoundException,包错误异常
            Log.e(TAG, "", e);
        }
        return versionName;
    }

    /**
     * 读取SubscriberId
     * 
     * @return String
     */
    public String getSubscriberId()
    {
        return PsDeviceInfo.getSubscriberId(mContext);
    }

    /**
     * 使用Toast显示一条信息。
     * 
     * @param message
     *            显示内容
     * @param duration
     *            持续时间
     */
    public void showToast(String message, int duration)
    {
        Log.i(TAG, "SubmitInterface.showToast()");
        Log.i(TAG, "message = " + message);
        Log.i(TAG, "duration = " + duration);
        // Posts what -1 with the duration as arg1 and the text as obj; the handler decides how the
        // message is shown.
        mHandler.obtainMessage(-1, duration, 0,
                message).sendToTarget();
    }
}
