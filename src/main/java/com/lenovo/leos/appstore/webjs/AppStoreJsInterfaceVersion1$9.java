/*
 * Authentication listener for the extended token request, logged under getStDataEx. It calls the
 * captured JavaScript function with the returned string in single quotes on success, or with an
 * empty string on failure.
 */
package com.lenovo.leos.appstore.webjs;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.uss.PsAuthenServiceL;

class AppStoreJsInterfaceVersion1$9 implements PsAuthenServiceL.OnAuthenListener
{

	public void onFinished(boolean paramBoolean, String paramString)
	{
		LogHelper.i("AppStoreJsInterface", "getStDataEx.onFinished(" + paramBoolean + ")");
		if (paramBoolean)
			outer.execJavaScript(fcallback + "('" + paramString + "');");
		else
			outer.execJavaScript(fcallback + "('');");

	}

	final String fcallback;

	AppStoreJsInterfaceVersion1$9(final AppStoreJsInterfaceVersion1 paramAppStoreJsInterface, final String paramFcall)
	{
		outer = paramAppStoreJsInterface;
		fcallback = paramFcall;
	}

	final AppStoreJsInterfaceVersion1 outer;
}
