/*
 * Bridges a recharge web page to its host activity and the trade service. The window methods
 * finish the activity, and the loading methods post messages to the activity's handler. trade
 * checks connectivity and stores the decoded result-query URL from the trade JSON in
 * RechargeActivity's static query_url. It then hands the trade to LsfTradeService with an
 * observer, which appends the encoded result to that URL and loads it in the activity's web view,
 * so query_url must be set before the callback runs.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.RemoteException;
import android.webkit.WebView;
import android.widget.Toast;

import com.lenovo.lsf.payment.ApkInstallReceiver;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.WebSubmitInterface;
import com.lenovo.lsf.payment.link.PaymentLink;
import com.lenovo.lsf.payment.util.Log;
import com.lenovo.lsf.trade.ITradeObserver;
import com.lenovo.lsf.trade.LsfTradeService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeSubmitInterface extends WebSubmitInterface {
	private final static String TAG = "PAY_SDK";
	/**
	 * Kept with its concrete type so the methods below can reach the activity's handler, web view,
	 * dialogs and result code.
	 */
	RechargeActivity rechargeActivity;
	public RechargeSubmitInterface(Handler mHandler, RechargeActivity context, WebView mWebView, Handler mPayHandler){
		super(mHandler,context,mWebView,"recharge",mPayHandler);
		rechargeActivity = context;
	}
	
	/**
	 * 关闭充值窗口
	 */
	public void closeRechargeWindow(String param1, String param2){
		// Both parameters are ignored, and the activity finishes without setting a result, unlike
		// closeWindow.
		rechargeActivity.finish();
	}
	
	/**
	 * 关闭充值窗口
	 */
	public void closeWindow(){
		// The result code is set before finish() so that the caller receives 100.
		rechargeActivity.setResult(100);
		rechargeActivity.finish();
	}
	
	
	/**
	 * 隐藏正在处理的提示
	 */
	public void hideLoading() {
		
		Log.i(TAG,"SubmitInterface.hideLoading()");		
		rechargeActivity.mHandler.obtainMessage(2, 9, 0).sendToTarget();
		// Resetting the shared text means a later showLoading with a blank message shows the
		// default text rather than the last custom one.
		RechargeActivity.mProgressMsg = rechargeActivity.getString(PaymentLink.dlg_progress_default());
	}
	/**
	 * 显示正在处理的提示信息
	 * 如果入参为空，则显示默认文案
	 * @param message = 正在进行的提示信息数据
	 */
	public void showLoading(String message) {

		Log.i(TAG,"SubmitInterface.showLoading()"
				+"message = "+message);
				
		// Null, empty or whitespace-only messages leave the current static text unchanged; for
		// example "  " keeps whatever was stored before.
		if(message != null && !message.trim().equals("")) {
			RechargeActivity.mProgressMsg = message;
		}
		rechargeActivity.mHandler.obtainMessage(1, 9, 0).sendToTarget();
	}
	
	/**
	 * Returns early with a toast, without contacting the trade service, when no network is
	 * connected; otherwise the outcome arrives later through tradeResult below.
	 */
	public void trade(final String packageName, String packageType,String tradeCode,int partnerCode,String tradeData){		
	
			Log.i(TAG,"trade start "+"package_name:"+packageName+",package_type:"+packageType
					+",trade_code:"+tradeCode+",partner_code:"+partnerCode
					+",trade_data:"+tradeData);
			
			//检测手机网络是否通畅
			ConnectivityManager conn = (ConnectivityManager) rechargeActivity
			.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();
			if(info == null || info.getState() != NetworkInfo.State.CONNECTED){
				Toast.makeText(rechargeActivity, rechargeActivity.getResources().getString(PaymentLink.NETWORK_BREAK_FAILURE()), Toast.LENGTH_LONG).show();
				return;
			}
			ApkInstallReceiver.ISINSTALLNEWAPK = false;
			rechargeActivity.mHandler.obtainMessage(1, 8, 0).sendToTarget();
			
			
			//查询交易结果url
			try {
				JSONObject jsonObject = new JSONObject(tradeData);
				// getString throws if the key is absent, and the exception is only printed, so
				// query_url then keeps its value from any earlier trade.
				RechargeActivity.query_url = jsonObject.getString("queryPayResultUrl");
				if(RechargeActivity.query_url!=null){
					RechargeActivity.query_url = URLDecoder.decode(RechargeActivity.query_url);
				}			
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		

			LsfTradeService.closeServiceConnection(rechargeActivity);
			LsfTradeService.retry_conn = 10;
			
			LsfTradeService.trade(rechargeActivity, packageName, packageType, tradeCode, partnerCode, tradeData, new ITradeObserver.Stub() {
				
				@Override
				public void tradeResult(String signature, String result)
						throws RemoteException {
					
					//交易状态结果url+result
					if(result!=null){
						try {
							// Appends the URL-encoded result; for example a result of "a b&c" adds
							// "a+b%26c". A null result leaves the URL as decoded above.
							RechargeActivity.query_url =RechargeActivity.query_url+URLEncoder.encode(result,"utf-8");
						} catch (UnsupportedEncodingException e) {
							
						}
					}
					
					rechargeActivity.removeDialog(8);
					ConnectivityManager conn = (ConnectivityManager) rechargeActivity
			                .getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = conn.getActiveNetworkInfo();
				    // The network is checked a second time because it may have changed while the
				    // trade ran; only a connected state loads the query URL.
				    if (info != null
				    		&& info.getState() == NetworkInfo.State.CONNECTED) {    			    
				    	  rechargeActivity.mShowTransitionMsg = rechargeActivity.getString(PaymentLink.dlg_progress_recharge_result());           
				    	  rechargeActivity.mWebView.loadUrl(RechargeActivity.query_url);			    
				    } else {	    	
				    	Toast.makeText(rechargeActivity, rechargeActivity.getResources().getString(PaymentLink.RECHARGE_NETWORK_BREAK()), Toast.LENGTH_LONG).show();		    	
				    }	    
				}
				
			},PaymentService.authenCB);
		
	}
}
