/*
 * Static service behind Lenovo ID sign-in that turns server replies into stored login state,
 * system accounts and status broadcasts. Every server reply is either an error code starting with
 * "USS" or colon-separated fields. The password, token, third-party and binding logins all end in
 * saveLoginInfo, which stores each user's TGT, its ttl and the time it was stored. getStData and
 * newStData turn that TGT into a service ticket for a realm, renewing the TGT at half its life and
 * maybe opening a permission page, then blocking until its callback sets the shared fields tgt and
 * islock. logout sets isLogoutting, which makes ticket requests return USS-0202 until
 * removeLenovoAccount clears it; the methods at the end serve PsLoginActivity's sign-in, captcha
 * and one-key SMS screens.
 */
package com.lenovo.lsf.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.account.model.LoginResultInfo;
import com.lenovo.lsf.account.model.ThirdPartyInfo;
import com.lenovo.lsf.account.model.UserInfo;
import com.lenovo.lsf.payment.util.PsLogUtil;
import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.util.AnalyticsDataHelper;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

class LenovoIDSdkInnerService
{
  private static final String TAG = "LenovoIDManagerSdkInnerService";
  /**
   * Ticket result shared between getStData or newStData and the permission page's callback. Both
   * methods set it to null on entry; it stays null unless the callback writes to it, and the
   * server's own reply is used only while it is null.
   */
  static String tgt = null;

  /**
   * True while no permission-page result has arrived. The callback sets it false to end the
   * polling loop, and the waiting method sets it back to true afterwards so the next wait blocks
   * again.
   */
  static volatile boolean islock = true;
  /**
   * Set just before renewTgtData is called and cleared inside it once the server replies, so a
   * caller that finds it set skips starting a second renewal.
   */
  private static boolean isRenewTgting;
  private static final Uri USERDATA_URI = Uri.parse("content://com.android.provider.pushsetting/userdata");

  /**
   * Set by logout and logout2 and cleared at the end of removeLenovoAccount. While it is set,
   * getStData, newStData and renewTgtData return USS-0202, and the USS-0120 handling in newStData
   * and renewTgtData does not start another logout.
   */
  public static boolean isLogoutting = false;

  /**
   * Password login. An empty name gives USS-0103 and an empty password gives USS-0101. An error
   * code from the server is passed back unchanged. Otherwise the reply is split as
   * tgt:ttl:userId:username; for example "T:86400:42:alice" stores TGT "T" with ttl 86400 for user
   * "alice" with id 42, and the result holds "T" and "alice".
   */
  public static LoginResultInfo RefreshTgt(Context context, String userName, String password, boolean saveLogin, boolean thirdLogin, String authtokenType) {
    Log.i("LenovoIDTrace", "RefreshTgt");
    LoginResultInfo loginResInfo = new LoginResultInfo();

    if ((userName == null) || (userName.equalsIgnoreCase("")))
    {
      loginResInfo.setResultData("USS-0103");
      return loginResInfo;
    }
    if ((password == null) || (password.equalsIgnoreCase(""))) {
      loginResInfo.setResultData("USS-0101");
      return loginResInfo;
    }
    String tgt = PsUserServerRequestL.getTgtData(context, userName, password, thirdLogin);

    // A reply whose first three characters are "USS", in any case, is treated as an error code and
    // returned as it is.
    if (tgt.substring(0, 3).equalsIgnoreCase("USS"))
    {
      loginResInfo.setResultData(tgt);
      return loginResInfo;
    }
    Time mTime = new Time();
    mTime.setToNow();

    String[] tgtDatas = tgt.split(":");

    if ((tgtDatas[0] == null) || (tgtDatas[1] == null) || (tgtDatas[2] == null)) {
      loginResInfo.setResultData("USS-0200");
      return loginResInfo;
    }

    // The name the server returns takes the place of the one typed for everything stored below.
    String tempUsername = tgtDatas[3];

    if (tempUsername == null) {
      tempUsername = userName;
    }

    // The system account is added only when the caller asks for the login to be saved and
    // PsCheckEnvUtil allows single sign-on. The local cache is written by saveLoginInfo in either
    // case.
    if ((saveLogin) && (PsCheckEnvUtil.canSsoLogin(context)))
    {
      Log.i("LenovoIDTrace", "canSsoLogin --> ok");
      addLenovoAccount2(context, authtokenType, tgtDatas[2], tempUsername, password, tgtDatas[0], tgtDatas[1]);
    }

    saveLoginInfo(context, tempUsername, tgtDatas[0], tgtDatas[1], tgtDatas[2], saveLogin);

    loginResInfo.setResultData(tgtDatas[0]);
    loginResInfo.setUsername(tempUsername);
    return loginResInfo;
  }

  /**
   * Same login but the result is dropped, and it is not a third-party login and has no token type.
   */
  public static void RefreshTgt(Context context, String userName, String password, boolean saveLogin) {
    RefreshTgt(context, userName, password, saveLogin, false, null);
  }

  /**
   * Signs in with an auth token in place of a password. It returns the user name on success and a
   * USS code otherwise. The reply fields are tgt:ttl:userId:username, as in RefreshTgt, and the
   * login is always stored with its login time.
   */
  public static String addAccountByToken(Context context, String authToken, String authTokenType)
  {
    String result = PsUserServerRequestL.addAccountByToken(context, authToken, authTokenType);
    Log.d("LenovoIDManagerSdkInnerService", "addAccountByToken :  result === " + ((result != null && result.startsWith("USS")) ? result : "***"));

    if (result.substring(0, 3).equalsIgnoreCase("USS")) {
      return result;
    }
    Time mTime = new Time();
    mTime.setToNow();

    String[] tgtDatas = result.split(":");

    if ((tgtDatas[0] == null) || (tgtDatas[1] == null) || (tgtDatas[2] == null) || (tgtDatas[3] == null)) {
      return "USS-0200";
    }

    String tempUsername = tgtDatas[3];
    String src = tgtDatas[0];

    if (PsCheckEnvUtil.canSsoLogin(context)) {
      addLenovoAccount2(context, authToken, tgtDatas[2], tempUsername, null, src, tgtDatas[1]);
    }

    saveLoginInfo(context, tempUsername, src, tgtDatas[1], tgtDatas[2], true);
    // Called with the auth token in the realm position, which caches a ticket for that key right
    // after the login is stored. Its result is not used.
    getStData(context, authToken, tempUsername);

    return tempUsername;
  }

  /**
   * Adds a system account of type com.lenovo.lsf.account directly under the given name and
   * password. Any exception is logged and swallowed, so the caller is not told about a failure.
   */
  static void addLenovoAccount(Context context, String userName, String password)
  {
    Log.d("LenovoIDManagerSdkInnerService", "HHHHHHHHHHHHHHHHH addLenovoAccount");
    Log.d("LenovoIDTrace", " addLenovoAccount ");
    try
    {
      AccountManager accountManager = AccountManager.get(context);
      Account account = new Account(userName, "com.lenovo.lsf.account");
      accountManager.addAccountExplicitly(account, password, null);
      Log.d("LenovoIDTrace", " addLenovoAccount is ok ");
    } catch (Exception e) {
      Log.d("LenovoIDTrace", " addLenovoAccount is exception ");
      e.printStackTrace();
    }
  }

  /**
   * Asks AccountManager to add an account of type com.lenovo.lsf.account, passing the user's id,
   * name, password, TGT and its expiry in the options bundle. Because the context is cast to
   * Activity, callers must pass an Activity. Afterwards the name is recorded under "hasSsoLogin".
   */
  static void addLenovoAccount2(Context context, String authtokenType, String userid, String username, String password, String tgtData, String tgtExpiredTime)
  {
    Log.d("LenovoIDManagerSdkInnerService", "HHHHHH addLenovoAccount2 ");
    Log.d("LenovoIDTrace", " addLenovoAccount2 ");

    Log.d("LenovoIDTrace", " invoke accountManager UI and add auto ");

    AccountManager accountManager = AccountManager.get(context);
    Bundle dataBundle = new Bundle();
    dataBundle.putString("source", PsDeviceInfo.getSource(context));

    dataBundle.putString("userId", userid);
    dataBundle.putString("username", username);

    dataBundle.putString("password", password);
    dataBundle.putString("tgtData", tgtData);
    dataBundle.putString("tgtExpiredTime", tgtExpiredTime);

    accountManager.addAccount("com.lenovo.lsf.account", authtokenType, null, dataBundle, (Activity)context, null, null);
    LenovoIDSdkInnerDataCatche.setCommenData(context, "hasSsoLogin", username);
  }

  /**
   * Returns a service ticket for the realm and user, or a USS code. A cached ticket is returned
   * while it has more than an hour left. Otherwise the TGT is renewed if it is past half its life,
   * and the server is asked for a ticket using the app's package name, label and signing key. The
   * reply can be "st:ttl" or "st:ttl:newTgt:newTgtTtl", and the 4-field form also replaces the
   * stored TGT.
   */
  public static String getStData(Context context, String realm, String iUsername)
  {
    tgt = null;
    String [] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
    Log.i("LenovoIDTrace","[getStData] username is :" + iUsername);
    
    if(accounts==null)
    {
      Log.i("LenovoIDTrace","[new sdk]====================");
    }
    String Tgt ="";
    String Oldst = null ; 
    
    if ((accounts == null) || (accounts.length == 0) || (isLogoutting)) {
      return "USS-0202";
    }else
    {
      // Cached ticket, its store time in seconds and its ttl are kept per user and realm.
      Oldst = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context, iUsername, realm,"authtoken");
      Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache oldst == " + (Oldst != null ? "***" : null));
      if(Oldst != null)
      {
         String tokenTime = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context, iUsername, realm,"authtokenTime");
         String tokenttl = LenovoIDSdkInnerDataCatche.getAuthTokenByColumName(context, iUsername, realm,"authtokenTtl");
         Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache soldtime == " + tokenTime);
         Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache soldttl == " + tokenttl);
       
          if ( tokenTime!=null && tokenttl!=null)
          {
            // Refresh point is the store time plus ttl minus one hour. For example, stored at 1000
            // with ttl 7200 gives 4600, so the cached ticket is returned until second 4600.
            long stdata_needRefresh = Long.valueOf(tokenTime).longValue() + Long.valueOf(tokenttl).longValue() - 3600L;
            Time temptime = new Time();
            temptime.setToNow();
            long tempoldtime = temptime.toMillis(false) / 1000L;
            if (tempoldtime < stdata_needRefresh)
            {
              if (PsLogUtil.getDebugLevel(context) > 0) {
                Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache stdata is valid");
              }
              
              return Oldst;
            }
          }
      }
      // Renewal runs on this thread before the ticket request, so the request below reads the
      // renewed TGT from the cache.
      if (!isTgtValid(context, iUsername)) {
        if (!isRenewTgting) {
          isRenewTgting = true;
          renewTgtData(context, iUsername);
        }
      }
      
      if (PsLogUtil.getDebugLevel(context) > 0) {
          Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache stdata is invalid");
      }
      
      String pkgname = context.getPackageName();

      PackageManager pm = context.getPackageManager();
      PackageInfo packageInfo = null;
      try {
        // Flag 64 is PackageManager.GET_SIGNATURES, which is needed for the signature read below.
        // If the lookup fails, USS-998 is returned.
        packageInfo = pm.getPackageInfo(pkgname, 
          64);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
        return "USS-998";
      } catch (Exception e) {
        e.printStackTrace();
        return "USS-998";
      }
      String label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

      // The public key of the first signing certificate is sent as "sign".
      String sign = ToolUtil.getPublicKey(packageInfo.signatures[0].toByteArray());

      Tgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", iUsername);
      
      String st = PsUserServerRequestL.getStCredentialByServer(context, realm, iUsername, Tgt, pkgname, sign, label);
      
      // The server may add "#" and a permission page address after the ticket reply. When there is
      // no "#", the address stays null.
      String tempst[] = st.split("#");
      
      st = tempst[0];
      String permmsionUrl = null;
      if (tempst.length > 1)
      {
        permmsionUrl = tempst[1];
      }
      Log.i("LenovoID:", "getStData_06E permmsion url::::" + permmsionUrl);
      // USS-0701 means the user must grant this app access on a web page. The page address gets
      // the TGT, realm, package, URL-encoded label, signing key, language and SDK version as query
      // parameters.
      if (st.startsWith("USS-0701"))
      {
          try {
             permmsionUrl = permmsionUrl + "?ticket=" + Tgt + "&realm=" + realm + "&app_pkg=" + pkgname + "&app_name=" + URLEncoder.encode(label, "utf-8") + "&sign=" + sign + "&lang=" + PsDeviceInfo.getLanguage(context) + "&lsf_version=" + PsDeviceInfo.getAppVersion(context);
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
          Log.i("LenovoID:", "PsUserServerToolkitL,result Maybe 0701:" + st);
          // The listener copies the page's result into the shared tgt field and releases the
          // polling loop below.
          stcallback(context, permmsionUrl, new OldPsAuthenServiceL.OnAuthenListener() {
            @Override
            public void onFinished(boolean success, String result) {
              LenovoIDSdkInnerService.islock = false;
              LenovoIDSdkInnerService.tgt = result;
            }
          });
          // block until the permission page reports its result
          while (islock) {
            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          islock = true;
        }
          // When the permission page was not used, or it returned null, the server's own reply is
          // used.
          if (tgt == null) {
            tgt = st;
          }
          if (tgt.substring(0, 3).equalsIgnoreCase("USS"))
          {
            // USS-0120 means the TGT was rejected. The event is tracked and the user is logged
            // out, and the code is still returned.
            if (tgt.equalsIgnoreCase("USS-0120"))
            {
              Log.i("LenovoIDManagerSdkInnerService", "getStData(): TGT invalid");
              AnalyticsDataHelper.trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0, new ParamMap());
              logout(context, iUsername);
            }

            return tgt;
          }

          Time mTime = new Time();
          mTime.setToNow();

          String[] stDatas = tgt.split(":");
          // Ticket and its ttl are cached with the current time in seconds, which is the time the
          // one-hour check above reads back.
          LenovoIDSdkInnerDataCatche.setAuthToken(context, iUsername, realm, stDatas[0], stDatas[1], String.valueOf(mTime.toMillis(false) / 1000L));

          if (stDatas.length == 4) {
            LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", stDatas[2], iUsername);
            LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl", stDatas[3], iUsername);
            LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatatime", String.valueOf(mTime.toMillis(false) / 1000L), iUsername);
          }
          return stDatas[0];
        }
  }

  /**
   * A TGT counts as valid during the first half of its ttl. For example, stored at 1000 with ttl
   * 600 gives 1000 + 600 - 300 = 1300, so it is valid before second 1300. A missing store time or
   * ttl makes Long.valueOf throw NumberFormatException, and that counts as not valid.
   */
  private static boolean isTgtValid(Context context, String tempUsername) {
    boolean valid = false;
    String oldTgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", tempUsername);

    Log.i("LenovoIDManagerSdkInnerService", "regetTgtData(): cache oldtgt === " + (oldTgt != null ? "***" : null));
    if (oldTgt != null)
      try {
        String lastRefreshTime = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtDatatime", tempUsername);

        String oldTimettl = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtDatattl", tempUsername);

        long tgtdata_needRefresh = Long.valueOf(lastRefreshTime).longValue() + Long.valueOf(oldTimettl).longValue() - Long.valueOf(oldTimettl).longValue() / 2L;

        Time temptime = new Time();
        temptime.setToNow();
        long tempoldtime = temptime.toMillis(false) / 1000L;
        if (tempoldtime < tgtdata_needRefresh) {
          valid = true;
          if (PsLogUtil.getDebugLevel(context) > 0)
            Log.i("LenovoIDManagerSdkInnerService", "regetTgtData(): cache tgtdata is valid");
        }
      }
      catch (NumberFormatException e) {
      }
    return valid;
  }

  /**
   * Synchronized so that only one login runs at a time. It always passes true for saveLogin,
   * whatever the caller gave.
   */
  public static synchronized LoginResultInfo loginUser(Context context, String userName, String password, boolean saveLogin, boolean thirdLogin, String authtokenType) {
    return RefreshTgt(context, userName, password, true, thirdLogin, authtokenType);
  }

  /**
   * Gets a new TGT from the server for a stored user. It returns the new TGT, or a USS code. The
   * reply is tgt:ttl:userId, and all three are stored along with the current time in seconds.
   */
  private static String renewTgtData(Context context, String iUsername) {
    String str = "USS-0202";

    String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
    if ((accounts == null) || (accounts.length == 0) || (isLogoutting)) {
      return str;
    }

    if (PsLogUtil.getDebugLevel(context) > 0) {
      Log.i("LenovoIDManagerSdkInnerService", "regetTgtData(): cache tgtdata is invalid");
    }
    String Tgt = PsUserServerRequestL.getNewTgtData(context, iUsername);
    // The flag is cleared only once the server call returns. During the call it keeps getStData
    // and newStData from starting a second renewal.
    if (isRenewTgting) {
      isRenewTgting = false;
    }
    if (Tgt.substring(0, 3).equalsIgnoreCase("USS"))
    {
      // USS-0120 logs the user out unless a logout is already running.
      if (Tgt.equalsIgnoreCase("USS-0120") && !isLogoutting) {
        AnalyticsDataHelper.trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0, new ParamMap());
        logout(context, iUsername);
      }
      return Tgt;
    }

    Time mTime = new Time();
    mTime.setToNow();

    String[] userInfo = Tgt.split(":");

    if ((userInfo[0] == null) || (userInfo[1] == null) || (userInfo[2] == null)) {
      return "USS-0200";
    }

    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", userInfo[0], iUsername);
    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl", userInfo[1], iUsername);
    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatatime", String.valueOf(mTime.toMillis(false) / 1000L), iUsername);

    LenovoIDSdkInnerDataCatche.setUserData(context, "Userid", userInfo[2], iUsername);

    return userInfo[0];
  }

  /**
   * True when a new ticket is needed: the token is null, its time or ttl is missing, or less than
   * an hour of its life is left. It uses the same one-hour rule as getStData, with times in
   * seconds.
   */
  static boolean shouldGetNewToken(String token, String ttl, String timeStamp)
  {
    if (token != null) {
      Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache soldtime == " + timeStamp);
      Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache soldttl == " + ttl);

      if ((timeStamp != null) && (ttl != null)) {
        long stdata_needRefresh = Long.valueOf(timeStamp).longValue() + Long.valueOf(ttl).longValue() - 3600L;

        Time temptime = new Time();
        temptime.setToNow();
        long tempoldtime = temptime.toMillis(false) / 1000L;

        if (tempoldtime < stdata_needRefresh) {
          Log.i("LenovoIDManagerSdkInnerService", "getStData(): cache stdata is valid");
          return false;
        }
      }
    }
    return true;
  }

  /**
   * First account of type com.lenovo.lsf.account, or null if there are none.
   */
  private static Account getAccount(Context context)
  {
    AccountManager accountManager = AccountManager.get(context);

    Account[] accounts = accountManager.getAccountsByType("com.lenovo.lsf.account");

    if ((accounts != null) && (accounts.length > 0)) {
      return accounts[0];
    }

    return null;
  }

  /**
   * Writes one value onto the first system account. It returns false if AccountManager throws, for
   * example when there is no account.
   */
  static boolean setUserDataTOAccount(Context context, String tagname, String data) {
    boolean saved = false;
    try {
      Account currentAccount = getAccount(context);
      AccountManager accountManager = AccountManager.get(context);
      accountManager.setUserData(currentAccount, tagname, data);
      saved = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return saved;
  }

  /**
   * Records a finished login for a user in the SDK cache: id, name, logged-on flag, TGT, ttl and
   * the store time in seconds. The analytics user id is also set. LoginTime, written only when
   * asked for, is in milliseconds, unlike the other times. Then the system setting
   * lenovoid_has_login is set to 1 and status 2 is broadcast.
   */
  public static void saveLoginInfo(Context context, String username, String tgt, String ttl, String userId, boolean iscachelogintime)
  {
    Log.i("LenovoIDTrace", "saveLoginInfo");
    LenovoIDSdkInnerDataCatche.addAccount(context, username);

    Time mTime = new Time();
    mTime.setToNow();
    AnalyticsTracker.getInstance().setUserId(userId);

    LenovoIDSdkInnerDataCatche.setUserData(context, "Userid", userId, username);

    LenovoIDSdkInnerDataCatche.setUserData(context, "UserName", username, username);
    LenovoIDSdkInnerDataCatche.setUserData(context, "IsLogon", "1", username);
    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", tgt, username);
    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl", ttl, username);
    LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatatime", String.valueOf(mTime.toMillis(false) / 1000L), username);

    if (iscachelogintime) {
      LenovoIDSdkInnerDataCatche.setUserData(context, "LoginTime", String.valueOf(System.currentTimeMillis()), username);
    }

    Settings.System.putInt(context.getContentResolver(), "lenovoid_has_login", 1);
    sendStatusIntent(context, 2);
  }

  /**
   * The action name starts with the app's own package name. Status "2" is sent after a login and
   * "1" after a logout.
   */
  private static void sendStatusIntent(Context context, int status) {
    Intent intent = new Intent(context.getPackageName() + ".android.intent.action.LENOVOUSER_STATUS");
    intent.putExtra("status", String.valueOf(status));
    context.sendBroadcast(intent);
  }

  /**
   * Marks a logout as running and reads the user's TGT while it is still stored. The server is
   * told on a background thread, while the local account is removed and status 1 is broadcast at
   * once. It always returns 0 and does not wait for the server.
   */
  public static synchronized int logout(Context context, String username) {
    isLogoutting = true;
    
    final String StUss00Tgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", username);
    new Thread()
    {
      @Override
      public void run() {
          Log.d("test"," logout case 1");
        PsUserServerRequestL.logout(context, username, StUss00Tgt);
      }
    }
    .start();
    Log.d("test"," logout case 2");
    AnalyticsTracker.getInstance().setUserId(null);
    removeLenovoAccount(context, username);
    Log.d("test"," logout case 3");
    sendStatusIntent(context, 1);

    return 0;
  }

  /**
   * Same steps as logout, without the trace logging.
   */
  public static synchronized int logout2(Context context, String username) {
    isLogoutting = true;

    final String StUss00Tgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", username);
    new Thread()
    {
      @Override
      public void run() {
        PsUserServerRequestL.logout(context, username, StUss00Tgt);
      }
    }
    .start();
    AnalyticsTracker.getInstance().setUserId(null);
    removeLenovoAccount(context, username);
    sendStatusIntent(context, 1);

    return 0;
  }

  /**
   * Removes the user from the SDK cache. If the login app is installed in either form, it also
   * deletes the "LenovoUser" rows of the push-setting provider. It ends by clearing isLogoutting,
   * which lets ticket requests run again.
   */
  public static void removeLenovoAccount(Context context, String username)
  {
    LenovoIDSdkInnerDataCatche.removeAccount(context, username);
    if ((PsLoginActivity.isInstalled(context)) || (PsLoginActivity.isInstalledOld(context))) {
      delAllValue(context, "LenovoUser");
    }

    isLogoutting = false;
  }

  /**
   * True when the delete removed at least one row.
   */
  private static boolean delAllValue(Context context, String sid)
  {
    String where = "(sid=\"" + sid + "\")";
    ContentResolver resolver = context.getContentResolver();
    int isSuccess = resolver.delete(USERDATA_URI, where, null);
    return isSuccess > 0;
  }

  /**
   * Passes straight through to PsUserServerRequestL.
   */
  public static UserInfo getUserInfoByTgt(Context context, String USERNAME) {
    return PsUserServerRequestL.getUserInfoByTgt(context, USERNAME);
  }

  public static String getverificationstatus(Context context, String pkgName) {
    return PsUserServerRequestL.getverificationstatus(context, pkgName);
  }

  public static int registerAccountNew(Context context, String username, String password, String tgtData, String loginname, String areacode)
  {
    return PsUserServerRequestL.registerAccount(context, username, password, tgtData, loginname, areacode);
  }

  public static int getVerifyInfo(Context context, String username, String modle)
  {
    return PsUserServerRequestL.getVerifyInfo(context, username, modle);
  }

  public static int forgetPassword(Context context, String modle, String email, String areacode)
  {
    return PsUserServerRequestL.forgetPassword(context, modle, email, areacode);
  }

  public static int setPasswdInfo(Context context, String Newpass, String ConfirmPass, String tgt)
  {
    return PsUserServerRequestL.setPasswdInfo(context, Newpass, ConfirmPass, tgt);
  }

  public static ThirdPartyInfo getAppKey(Context context, String tgt) {
    return PsUserServerRequestL.getAppKey(context, tgt);
  }

  /**
   * Third-party login. A USS result is returned as it is, and a result missing its TGT, name, id
   * or ttl is turned into USS-0200. Success is stored like a password login, including the login
   * time.
   */
  public static LoginResultInfo thirdSsoLogin(Context context, String app_id, String openid, String token, String third_appkey)
  {
    LoginResultInfo loginResInfo = PsUserServerRequestL.thirdSsoLogin(context, app_id, openid, token, third_appkey);

    String resultData = loginResInfo.getResultData();
    if ((resultData != null) && (resultData.startsWith("USS")))
    {
      return loginResInfo;
    }

    String tgt = loginResInfo.getTgtData();
    String username = loginResInfo.getUsername();
    String userId = loginResInfo.getUserId();
    String ttl = loginResInfo.getTtl();
    if ((tgt == null) || (username == null) || (userId == null) || (ttl == null))
    {
      loginResInfo.setResultData("USS-0200");
      return loginResInfo;
    }

    if (PsCheckEnvUtil.canSsoLogin(context)) {
      addLenovoAccount2(context, null, userId, username, null, tgt, ttl);
    }

    saveLoginInfo(context, username, tgt, ttl, userId, true);

    // saveLoginInfo has already broadcast status 2 just above, so on this path listeners receive
    // it twice.
    sendStatusIntent(context, 2);

    return loginResInfo;
  }

  /**
   * Links a third-party account. An empty appId gives USS-0103. On success the reply
   * tgt:ttl:userId:username is stored as a login, and "tgt:username" is returned.
   */
  public static String bindingThirdPartyAccount(Context context, String appId, String thirdUserId, String thirdAppKey, String thirdToken, String sdkVersion, String deviceId, String accessTime, String expiresIn, boolean isSibChange, int userActType)
  {
    String userName;
    String result;
    if ((appId == null) || (appId.equalsIgnoreCase("")))
    {
      result = "USS-0103";
      return result;
    }

    result = PsUserServerRequestL.bindingThirdPartyAccount(context, appId, thirdUserId, thirdAppKey, thirdToken, sdkVersion, deviceId, accessTime, expiresIn, isSibChange, userActType);

    if (result.substring(0, 3).equalsIgnoreCase("USS"))
    {
      return result;
    }

    String[] tgt = result.split(":");
    for (int i = 0; i < tgt.length; i++)
      Log.i("LenovoIDTrace", "[tgt values]: part " + i + " received");
    if ((tgt[0] == null) || (tgt[1] == null) || (tgt[2] == null) || (tgt[3] == null))
    {
      return "USS-0200";
    }

    userName = tgt[3];
    String tgtData = tgt[0];

    if (PsCheckEnvUtil.canSsoLogin(context)) {
      addLenovoAccount2(context, null, tgt[2], userName, null, tgtData, tgt[1]);
    }

    // Also adds a system account directly, with the third-party user id in the password slot.
    addLenovoAccount(context, userName, thirdUserId);

    saveLoginInfo(context, userName, tgtData, tgt[1], tgt[2], true);
    result = new StringBuilder().append(tgtData).append(":").append(userName).toString();

    return result;
  }

  /**
   * Registers the listener on WebViewActivity before the page starts, so the result has somewhere
   * to go, then opens the given address.
   */
  private static void stcallback(Context context, String Url, OldPsAuthenServiceL.OnAuthenListener mst) {
    WebViewActivity.setCallBack(mst);
    Intent i = new Intent();
    i.setClass(context, WebViewActivity.class);
    i.putExtra("url", Url);
    context.startActivity(i);
  }

  /**
   * Same as getStData except that the cached ticket is never checked, so the server is asked for a
   * ticket every time. Permission-page handling, USS-0120 logout and caching of the reply are the
   * same. Unlike getStData, it skips the logout when one is already running.
   */
  public static String newStData(Context context, String realm, String iUsername)
  {
    tgt = null;
    String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
    
    if ((accounts == null) || (accounts.length == 0) || (isLogoutting)) {
      return "USS-0202";
    }

    if (!isTgtValid(context, iUsername)) {
      if (!isRenewTgting) {
        isRenewTgting = true;
        renewTgtData(context, iUsername);
      }
    }

    String pkgname = context.getPackageName();

    PackageManager pm = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      packageInfo = pm.getPackageInfo(pkgname, 
        64);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return "USS-998";
    } catch (Exception e) {
      e.printStackTrace();
      return "USS-998";
    }
    String label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

    String sign = ToolUtil.getPublicKey(packageInfo.signatures[0].toByteArray());

    String Tgt = LenovoIDSdkInnerDataCatche.getUserData(context, "TgtData", iUsername);
    String st = PsUserServerRequestL.getStCredentialByServer(context, realm, iUsername, Tgt, pkgname, sign, label);

    String tempst[] = st.split("#");
    st = tempst[0];
    String permmsionUrl = null;

    if (tempst.length > 1) {
      permmsionUrl = tempst[1];

    }

    if (st.startsWith("USS-0701"))
    {
      try {
        permmsionUrl = permmsionUrl + "?ticket=" + Tgt + "&realm=" + realm + "&app_pkg=" + pkgname + "&app_name=" + URLEncoder.encode(label, "utf-8") + "&sign=" + sign + "&lang=" + PsDeviceInfo.getLanguage(context) + "&lsf_version=" + PsDeviceInfo.getAppVersion(context);
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      Log.i("LenovoID:", "PsUserServerToolkitL,result Maybe 0701:" + st);
      stcallback(context, permmsionUrl, new OldPsAuthenServiceL.OnAuthenListener() {
        @Override
        public void onFinished(boolean success, String result) {
          LenovoIDSdkInnerService.islock = false;
          LenovoIDSdkInnerService.tgt = result;
        }
      });
      // block until the permission page reports its result
      while (islock) {
        try {
          Thread.sleep(500L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      islock = true;
    }
    if (tgt == null) {
      tgt = st;
    }
    if (tgt.substring(0, 3).equalsIgnoreCase("USS"))
    {
      if (tgt.equalsIgnoreCase("USS-0120")) {
        if (!isLogoutting) {
          AnalyticsDataHelper.trackEvent("lenovoid_logout", "tgt_invalid_logout", null, 0, new ParamMap());
          logout(context, iUsername);
        }
      }
      return tgt;
    }

    Time mTime = new Time();
    mTime.setToNow();

    String[] stDatas = tgt.split(":");
    LenovoIDSdkInnerDataCatche.setAuthToken(context, iUsername, realm, stDatas[0], stDatas[1], String.valueOf(mTime.toMillis(false) / 1000L));

    if (stDatas.length == 4) {
      LenovoIDSdkInnerDataCatche.setUserData(context, "TgtData", stDatas[2], iUsername);
      LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatattl", stDatas[3], iUsername);
      LenovoIDSdkInnerDataCatche.setUserData(context, "TgtDatatime", String.valueOf(mTime.toMillis(false) / 1000L), iUsername);
    }
    return stDatas[0];
  }

  /**
   * Fetches user details for an auth token and caches the user id and location under that token.
   * If the token or its type is null, nothing is fetched and null is returned.
   */
  public static UserInfo getUserInfoByToken(Context context, String authToken, String authTokenType)
  {
    UserInfo userInfo = null;
    if ((authToken != null) && (authTokenType != null)) {
      userInfo = PsUserServerRequestL.getUserInfoByToken(context, authToken, authTokenType);
      if (userInfo != null) {
        String userId = userInfo.getUserId();
        if (userId != null) {
          LenovoIDSdkInnerDataCatche.catcheUserId(context, authToken, userId);
        }
        String location = userInfo.getLocation();
        if (location != null)
          LenovoIDSdkInnerDataCatche.catcheLocation(context, authToken, location);
      }
    }
    else {
      Log.i("LenovoID:", "authToken::" + authToken + "::" + "authTokenType::" + authTokenType);
    }

    return userInfo;
  }

  /**
   * Password sign-in of PsLoginActivity. Returns the service ticket for the screen's realm (the
   * ticket itself when it has none), the server's error code after showing its text, or null
   * when the server was not reached (the screen offers a retry).
   */
  static String run(final PsLoginActivity activity, String username, String password, boolean timeout) {
    // Always saves the login, and passes the screen's realm as the token type.
    LoginResultInfo info = loginUser(activity, username, password, true, false, PsLoginActivity.rid);
    String result = info.getResultData();
    if (result.startsWith("USS")) {
      if (result.equals("USS-0-1")) {
        return null;
      }
      showError(activity, result);
      return result;
    }
    // Keeps the typed password under "onkey" when the account has no password of its own set.
    if (!activity.isPasswordSet) {
      LenovoIDSdkInnerDataCatche.setUserData(activity, "onkey", password, info.getUsername());
    }
    if (PsLoginActivity.rid == null) {
      return result;
    }
    String st = getStData(activity, PsLoginActivity.rid, info.getUsername());
    if (st.startsWith("USS")) {
      showError(activity, st);
    } else {
      OldPsAuthenServiceL.mErrorCode = "";
      OldPsAuthenServiceL.setErrorString(activity);
    }
    return st;
  }

  /** Shows the error's text and keeps its code for getLastError. */
  private static void showError(final Activity activity, final String code) {
    // Cutting off five characters removes the "USS-0" prefix. For example, "USS-0101" leaves
    // "101", which is kept as the error code and used to look up the error text. USS-0195 sets the
    // code but shows no toast.
    OldPsAuthenServiceL.mErrorCode = code.substring(5);
    OldPsAuthenServiceL.setErrorString(activity);
    if (code.equalsIgnoreCase("USS-0195")) {
      return;
    }
    // Toast is posted to the UI thread, so this can be called from a worker thread.
    activity.runOnUiThread(new Runnable() {
      public void run() {
        Toast.makeText(activity, PsErrorInfo.getErrorString(activity, code.substring(5)), Toast.LENGTH_LONG).show();
      }
    });
  }

  /** The current account's service ticket for the realm. */
  static String getStData(Context context, String realm, boolean renew) {
    // Uses the first cached account. With renew set, that account's cached tokens are removed
    // first, so the ticket comes from the server rather than the cache.
    String[] accounts = LenovoIDSdkInnerDataCatche.getAccounts(context);
    if (accounts == null || accounts.length == 0) {
      return "USS-0202";
    }
    if (renew) {
      LenovoIDSdkInnerDataCatche.removeAuthTokenByAccount(context, accounts[0]);
    }
    return getStData(context, realm, accounts[0]);
  }

  /** Registration with the captcha the screen shows; true when the server created the account. */
  static boolean register(PsLoginActivity activity, String username, String password, String verifyId, String verifyCode, String countryCode) {
    // A nonzero result is shown as "USS-0" followed by the number. For example, 105 becomes
    // "USS-0105", which is shown as code "105".
    int ret = registerAccountNew(activity, username, password, verifyId, verifyCode, countryCode);
    if (ret != 0) {
      showError(activity, "USS-0" + ret);
    }
    return ret == 0;
  }

  /** A new captcha id for the screen, and the address of its image. */
  static String queryUrl(PsLoginActivity activity) {
    // The new id is stored on the screen first, so that register can send it with the code the
    // user types.
    activity.VerifyId = newVerifyId();
    return captchaUrl(activity, activity.VerifyId);
  }

  static String newVerifyId() {
    // A random UUID without its dashes has 32 hex characters, and the first 20 of them are kept.
    return UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);
  }

  static String captchaUrl(Context context, String verifyId) {
    return ServerAddressManager.getServerAddress(context, "uss") + "accounts/1.2/captcha/get?t=" + verifyId;
  }

  /** The captcha image, scaled to the screen density; null when it cannot be had. */
  static Bitmap getRandImage(Context context, String url, float density) {
    // Expects the image body to be Base64 text. Any status other than 200, or bytes that do not
    // decode to an image, give null.
    PsPushHttpReturn ret = new PsPushHttpRequest(true).executeHttpGet(context, url);
    if (ret.getCode() != 200) {
      return null;
    }
    byte[] data = Base64.decode(ret.getBody(), Base64.DEFAULT);
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    if (bitmap == null || density == 1f) {
      return bitmap;
    }
    // Scales both sides by the density, rounded. For example, 100x40 at density 1.5 becomes
    // 150x60. At density 1 the image is returned unscaled.
    return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * density), Math.round(bitmap.getHeight() * density), true);
  }

  /** Asks the server to send the account's activation again. */
  static boolean isResendSucess(PsLoginActivity activity, String username, String password) {
    // getVerifyInfo returns 0 on success.
    return getVerifyInfo(activity, username, password) == 0;
  }

  /** 0 when a verification message may be sent for this name, 1 when the name is not a phone number or mail address. */
  static int canSendSMS(PsLoginActivity activity, String username) {
    return ToolUtil.checkUserName(username) ? 0 : 1;
  }

  static boolean clickSendSMS(PsLoginActivity activity, String username) {
    return getVerifyInfo(activity, username, activity.password) == 0;
  }

  /** Fetches the one-key (SMS) sign-in data ahead; true when the server offered it. */
  static boolean getServerInfo(PsLoginActivity activity) {
    // The fetched data is kept on the screen, where sendOneKeyLoginRequest and oneKeyAccount use
    // it. There must be at least one number to send to and a non-empty message body.
    activity.oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(activity.getApplicationContext());
    return activity.oneKeyInfo.getNumberSendList().size() > 0 && !"".equals(activity.oneKeyInfo.getSendBody());
  }

  /** One-key sign-in: the account's name once the server created it from the SMS, else null. */
  static String sendOneKeyLoginRequest(PsLoginActivity activity, boolean isPasswordSet) {
    // Fresh data is fetched again here instead of reusing what getServerInfo stored.
    activity.oneKeyInfo = ToolUtil.getOneKeyRegisterDataNew(activity.getApplicationContext());
    String[] account = oneKeyAccount(activity, activity.oneKeyInfo);
    if (account == null) {
      return null;
    }
    // Only a "0" in the fourth field means the account has no password set.
    activity.isPasswordSet = !"0".equals(account[3]);
    return account[0];
  }

  /**
   * Sends the SMS the server asked for and polls (one minute) for the account it made of it:
   * {name, ?, state, passwordSet}. Its password is kept under "onkey".
   */
  static String[] oneKeyAccount(Context context, ToolUtil.OneKeyInfo info) {
    // Nothing is sent without a message body and at least one number.
    if ("".equals(info.getSendBody()) || info.getNumberSendList().size() <= 0) {
      return null;
    }
    ToolUtil.sendMessage(context, info.getSendBody(), info.getNumberSendList());
    // Polls once a second for 60 tries. USS-0-1 and state -1 mean not ready yet. Any other USS
    // code, any other negative state, an interrupt or running out of tries gives null.
    for (int i = 0; i < 60; i++) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        return null;
      }
      String msg = ToolUtil.getOneKeyRegisterResultNew(context.getApplicationContext(), info.getQueryMessage());
      if ("USS-0-1".equals(msg)) {
        continue;
      }
      if (msg.startsWith("USS")) {
        return null;
      }
      String[] parts = msg.split(":");
      int state = Integer.parseInt(parts[2]);
      if (state == -1) {
        continue;
      }
      if (state < 0) {
        return null;
      }
      // Password from the one-key data is stored under "onkey" for the new account's name before
      // the fields are returned.
      LenovoIDSdkInnerDataCatche.setUserData(context, "onkey", info.getPassword(), parts[0]);
      return parts;
    }
    return null;
  }
}
