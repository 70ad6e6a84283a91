/*
 * Turns package install and removal broadcasts into JSON messages sent through the DeviceService
 * singleton. onReceive refreshes the service and context on each broadcast. For an added package
 * it loads the PackageInfo and hands it to broadcastInstall, which collects size, storage, system,
 * enabled and movability flags, saves the launcher icon as a PNG through saveIcon and sends a type
 * 603 message. For a removed package that is not being replaced, broadcastRemove sends a type 604
 * message with the package name. Neither sender does anything when no DeviceService instance is
 * available.
 */
package com.lenovo.magicplus.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.magicplus.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AppInOrUnInstallReceiver extends BroadcastReceiver implements PackageEventSink
{
    /**
     * Re-read from DeviceService.getInstance() at the start of every onReceive, so both senders
     * use the current singleton, which may be null.
     */
    private DeviceService deviceService;

    /**
     * Set from the service on each install message; removal messages read the id straight from the
     * service instead.
     */
    private String        deviceId;

    /**
     * Context of the latest broadcast; broadcastInstall needs its PackageManager to load the icon
     * and label, so onReceive must set it first.
     */
    private Context       context = null;

    /**
     * Builds the 603 message: an envelope with the source device id and an app_info object
     * describing the package. Any exception while collecting data or building JSON is logged, and
     * the message is dropped rather than sent partly built.
     */
    private void broadcastInstall(PackageInfo packageInfo)
    {

        if (deviceService != null)
        {
            deviceId = deviceService.getDeviceId();

            try
            {
                JSONObject message = new JSONObject();
                message.put("msg_type", 603).put("src_device_id", deviceId);


                String sourceDir = packageInfo.applicationInfo.sourceDir;
                String iconUrl = null;

                String iconName = null;
                String isSdcard = null;
                long packageSize = 0;
                // An empty sourceDir leaves size 0 and both is_sdcard and icon null;
                // JSONObject.put with a null value removes the key, so those fields are absent
                // from app_info.
                if (!TextUtils.isEmpty(sourceDir))
                {
                    File file = new File(sourceDir);
                    // A missing APK file reports size 0 instead of failing.
                    if (file.exists())
                    {
                        packageSize = file.length();
                    } else
                    {
                        packageSize = 0;
                    }
                    Drawable iconDw = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                    // Only bitmap-backed icons can be saved; any other drawable type leaves
                    // iconName null, so no icon field is sent.
                    BitmapDrawable bitDw = iconDw instanceof BitmapDrawable ? (BitmapDrawable) iconDw : null;
                    Bitmap bitmap = null;
                    if (bitDw != null)
                    {
                        bitmap = bitDw.getBitmap();
                    }
                    if (bitmap != null)
                    {
                        // The file name depends only on package name plus version name, so
                        // reinstalling the same version overwrites the same file; the int hash can
                        // be negative, giving a name such as ICON_DIR followed by "-12345.png".
                        iconName = ICON_DIR + String.valueOf((packageInfo.packageName + packageInfo.versionName).hashCode()) + ".png";
                        saveIcon(bitmap, iconName);

                    }
                    // FLAG_EXTERNAL_STORAGE set means the app is installed on external storage,
                    // reported as "y".
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0)
                        isSdcard = "n";
                    else
                        isSdcard = "y";
                } else
                {
                    packageSize = 0;
                    isSdcard = null;
                    iconName = null;
                }

                if (null != iconName)
                {
                    // The whole icon name, including any directory separators, is percent-encoded
                    // as UTF-8 before being appended to the storage route.
                    iconUrl = "/api/v1/file/storage" + URLEncoder.encode(iconName, "utf-8");
                } else
                {
                    iconUrl = iconName;
                }

                String isSystem = "n";

                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                {
                    isSystem = "y";
                }
                String isHedden = "n";
                // A disabled application is reported through is_hedden = "y".
                if (packageInfo.applicationInfo.enabled)
                {
                    isHedden = "n";
                }
                else
                {
                    isHedden = "y";
                }
                String canMove = "n";
                if (AppUtils.isMovable(packageInfo.applicationInfo))
                {
                    canMove = "y";
                }
                else
                {
                    canMove = "n";
                }
                // Flags travel as "y"/"n" strings while package_size and version_code are numbers;
                // path prefixes the APK location with the storage route, and local_path keeps the
                // raw location.
                JSONObject appInfo = new JSONObject()
                        .put("install_time", "" + AppUtils.formatDate(Long.valueOf(packageInfo.firstInstallTime)))
                        .put("is_sdcard", isSdcard)
                        .put("is_system", isSystem)
                        .put("can_move", canMove)
                        .put("package_size", packageSize)
                        .put("version_name", packageInfo.versionName).put("version_code", packageInfo.versionCode)
                        .put("package_name", packageInfo.packageName)
                        .put("app_name", packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString())
                        .put("icon", iconUrl)
                        .put("path", "/api/v1/file/storage" + sourceDir)
                        .put("local_path", sourceDir)
                        .put("is_hedden",isHedden);
                message.put("app_info", appInfo);

                String insmessage = message.toString();
                Log.i("AppInOrUnInstallReceiver", "**Install app broadcast****message =" + insmessage);
                deviceService.sendMessage(insmessage);

            } catch (Exception e)
            {
                e.printStackTrace();
                Log.i("AppInOrUnInstallReceiver", "***Install app broadcast*******e =" + e);
            }
        }
    }

    /**
     * Sends the 604 removal message, which carries only the device id and the package name.
     */
    private void broadcastRemove(String packageName)
    {
        String message = "";
        if (deviceService != null)
        {
            try
            {
                message = new JSONObject().put("msg_type", 604)
                        .put("src_device_id", deviceService.getDeviceId())
                        .put("package_name", packageName)
                        .toString();
            } catch (JSONException e)
            {
                e.printStackTrace();
                Log.i("AppInOrUnInstallReceiver", "sendRemoveAppBroadcast*******JSONException");
            }
            deviceService.sendMessage(message);
        }
    }

    /**
     * Encodes the bitmap to PNG in memory, then writes the bytes to the given path; returns true
     * only when the write completes without an IOException. The quality argument has no effect for
     * lossless PNG, and the stream is closed in finally even when writing fails.
     */
    private static boolean saveIcon(Bitmap mBitmap, String uri)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] photoBytes = baos.toByteArray();
        FileOutputStream outStream = null;
        boolean bResult = false;
        try
        {
            File out = new File(uri);
            outStream = new FileOutputStream(out);
            outStream.write(photoBytes);
            bResult = true;
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (outStream != null)
                try
                {
                    outStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        return bResult;
    }

    /**
     * The two action checks are independent. Exceptions, such as a package that can no longer be
     * found, are printed and swallowed so the receiver does not fail.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Fetched on every broadcast so the senders below use the current singleton and context.
        deviceService = DeviceService.getInstance();
        this.context = context;

        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED"))
        {
            try
            {
                // strip the "package:" prefix of the data URI
                String packageName = intent.getDataString().substring(8);
                Log.v("AppInOrUnInstallReceiver", "AppInOrUnInstallReceiver******have install an app***************" + packageName);
                // The fields read later come from applicationInfo, versionName, versionCode and
                // firstInstallTime.
                broadcastInstall(context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED"))
        {
            try
            {
                String packageName = intent.getDataString().substring(8);
                Log.v("AppInOrUnInstallReceiver", "AppInOrUnInstallReceiver********have uninstall an app*********" + packageName);
                // During an upgrade the system sends PACKAGE_REMOVED with EXTRA_REPLACING true
                // followed by PACKAGE_ADDED, so skipping it here yields one install message
                // instead of a removal followed by an install.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                {
                    broadcastRemove(packageName);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
};
