/*
 * Callbacks for one network request: server failure, other error, or success.
 */
package com.lenovo.leos.appstore.download;

public interface INetworkResult {

	//服务端返回错误
	public void onFail(String error);
	
	//其它错误
	public void onError(String error);
	
	//成功
	public void onSuccess(String error);
}
