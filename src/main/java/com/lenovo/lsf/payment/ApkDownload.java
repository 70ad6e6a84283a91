/*
 * Runs a background APK download for a payment flow, reports its progress and failures, and starts
 * installation. createDownThread downloads on a new thread and reports to the caller's Handler. It
 * stores the finished file path in a static field of Payment or RechargeActivity, chosen by the
 * pay type given to the constructor. DownloadPauseMsg turns a download stop code into a localized
 * toast and, unless told not to, calls a JavaScript function in a WebView. installApk records the
 * path on ApkInstallReceiver and opens the system package installer for the file.
 */
package com.lenovo.lsf.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.download.FileDownloader;
import com.lenovo.lsf.download.GetDownloadInfo;
import com.lenovo.lsf.download.callback.DownloadCallBack;
import com.lenovo.lsf.download.oper.DownLoadTask;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.model.PayString;
import com.lenovo.lsf.payment.util.Log;

import java.io.File;

/**
 * 
* @ClassName: ApkDownload 
* @Description: 后台下载APK工具类
*
 */
public class ApkDownload implements PayString{
	/**
	 * 上下文对象
	 */
	Context mContext;
	/**
	 * 支付类型
	 */
	String mtypePay;
	
	/**
	 * 
	 *<p>Description:(构造方法) </p> 
	 * @param context 上下文对象 
	 * @param typePay 支付类型
	 */
	public ApkDownload(Context context,String typePay){
		this.mContext = context;
		// Compared with "payment" inside the download's finish callback, so it must be non-null by
		// the time a download completes.
		this.mtypePay = typePay;
	}
	/**
	 * 
	 *<p>Description:(下载中断，显示错误信息) </p> 
	 * @param errorCode 要显示的错误信息
	 * @param methodName H5回调方法名
	 * @param type 回调参数，为"Y"时不回调
	 * @param webView webview实例
	 */
	private void showPauseMsg(String errorCode,String methodName,String type,WebView webView){
		Toast.makeText(mContext, errorCode, Toast.LENGTH_SHORT).show();
		String msgCode = type;
		// The type value is also the JavaScript argument. With any type other than "Y" the webView
		// must be non-null; with "Y" only the toast appears.
		if(!"Y".equals(msgCode)){
			//H5界面回调
			String errorInfo = "javascript:" + methodName + "(" + msgCode + ")";
			webView.loadUrl(errorInfo);
		}
	}
	/**
	 * 
	 *<p>Description:(根据下载中断代码显示错误信息) </p> 
	 */
	public void DownloadPauseMsg(Object retType,String methodName,String type,WebView webView) {
		//显示APK下载时错误信息
		String msgreturn = "";
		// A null code falls back to a fixed interruption message. A non-null code is matched
		// against the DWN_ strings below, each mapped to a string resource id from PaymentLink. A
		// code matching none of them shows no toast and makes no JavaScript call.
		if(retType!=null){
			msgreturn = retType.toString();
			Log.i("PAY_SDK","msgreturn==========================>"+msgreturn);
			if(msgreturn.equals("DWN_011")){
				msgreturn = mContext.getString(PaymentLink.dld_filenotfound());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_012")){
				msgreturn = mContext.getString(PaymentLink.dld_downinitfaild());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_013")){
				msgreturn = mContext.getString(PaymentLink.dld_downoverinitfaild());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_014")){
				msgreturn = mContext.getString(PaymentLink.dld_downoverpowererr());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_015")){
				msgreturn = mContext.getString(PaymentLink.dld_downoverdatafaild());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_006")){
				msgreturn = mContext.getString(PaymentLink.dld_devicenotenough());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_007")){
				msgreturn = mContext.getString(PaymentLink.dld_stopdown());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			//网络异常
			else if(msgreturn.equals("DWN_008")){
				msgreturn = mContext.getString(PaymentLink.dld_networkerror());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			//下载IO异常
			else if(msgreturn.equals("DWN_009")){
				msgreturn = mContext.getString(PaymentLink.dld_ioerror());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_010")){
				msgreturn = mContext.getString(PaymentLink.dld_runtimeerror());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
			else if(msgreturn.equals("DWN_0041")){
				msgreturn = mContext.getString(PaymentLink.dld_stopdowngoon());
				showPauseMsg(msgreturn,methodName,type,webView);
			}
		}
		else{
			msgreturn = "文件下载中断,请稍后再试";
			showPauseMsg(msgreturn,methodName,type,webView);
		}
	}
	/**
	 * 
	 *<p>Description:(开启下载线程下载) </p> 
	 * @param handler handler处理器
	 */
	public void createDownThread(final Handler handler){
		// The work runs on this new thread, so the caller sees results only as messages on the
		// given Handler.
		new Thread(){
			public void run(){
				final Handler processHandler = handler;
				// The runnable is queued on the handler's own thread, which then sends what=1,
				// arg1=11 before the downloader is set up.
				handler.post(new Runnable(){
					public void run(){
						processHandler.obtainMessage(1,11,0).sendToTarget();
					}
				});
				Log.i("PAY_SDK","开始下载====?");
				Log.i("PAY_SDK","mUpdateUrl====?"+WebSubmitInterface.mUpdateUrl);
				FileDownloader mFileloader = new FileDownloader(mContext);
				Log.i("PAY_SDK","mFileloader====?"+mFileloader);
				Log.i("PAY_SDK","开始下载====?");
				mFileloader.downloadTask(new DownloadCallBack() {
					public void onFinish(String path, String data) {
						Log.i("PAY_SDK","文件正常下载完成"+path);
						Log.i("PAY_SDK","mtypePay===>"+mtypePay);
						// Resets the shared download state in GetDownloadInfo and DownLoadTask so
						// a later task can start; onPauseFinish does the same.
						GetDownloadInfo.notStopTaskInfo = true;
						DownLoadTask.downloadTaskInfo = null;
						// Any pay type other than "payment" sends the path to RechargeActivity.
						if(mtypePay.equals("payment")){
							Payment.saveAPKLocalPath = path;
						}
						else{
							RechargeActivity.saveAPKLocalPath = path;
						}
						// Completion is signalled with what=18 and obj 0; receivers read the path
						// from the static field set above.
						handler.obtainMessage(18, Integer.valueOf(0)).sendToTarget();
					}

					public void onPauseFinish(String path) {
						Log.i("PAY_SDK","文件下载被中断!!"+path);
						DownLoadTask.downloadTaskInfo = null;
						GetDownloadInfo.notStopTaskInfo = true;
						// On interruption two messages go out in order: what=2 with arg1=11, then
						// what=19 carrying the path.
						handler.obtainMessage(2, 11,0).sendToTarget();
						handler.obtainMessage(19, path).sendToTarget();
						
					}

				}, WebSubmitInterface.mUpdateUrl);
			}
		}.start();
	}
	/**
	 * 
	 *<p>Description:(安装APK) </p> 
	 * @param filePath APK文件路径
	 */
	public void installApk(String filePath,String broadcastClass,String pkgName) {		
		Log.i("PAY_SDK", filePath);
		
		// These are stored statically on ApkInstallReceiver before the installer starts, so they
		// are already set when any install broadcast arrives.
		ApkInstallReceiver.broadtype = broadcastClass;
		ApkInstallReceiver.filesavePath = filePath;
		
		String apkPath = filePath;
		Log.i("PAY_SDK", "apkPath===>"+apkPath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work when mContext is not an Activity. The apk_from extra
		// travels with the intent to the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("apk_from","com.lenovo.appstore");
		// The path is trimmed before the file URI is built, so leading or trailing whitespace from
		// the caller is dropped.
		intent.setDataAndType(Uri.fromFile(new File(apkPath.trim())), "application/vnd.android.package-archive");
		mContext.startActivity(intent);		
	}	
}
