/*
 * Reads and writes per-account data for accounts of Constants.ACCOUNT_TYPE through AccountManager,
 * and decides whether an app id may use them. An id passes if it is in the built-in list sbSign,
 * or if storePermission recorded it for the account in a private shared preferences file. Both
 * lists take the form ",a,b,", so searching for ","+id+"," matches whole ids only. getUserData,
 * hasPermission and storePermission fall back to the first account of the type when given a null
 * account.
 */
package com.lenovo.lsf.account.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public final class AuthUser{

    /**
     * A leading comma plus a comma after each entry gives ",x,y,", so each entry has a comma on
     * both sides.
     */
    private static StringBuffer sbSign = new StringBuffer();
    /**
     * In-memory copy of each account's permission string, keyed by account name; static, so it
     * lasts as long as the class stays loaded, and storePermission fills it from preferences on
     * its first use for an account.
     */
    private static Bundle bundle = new Bundle();

    static{
		sbSign.append(",");
		sbSign.append("b4ff3646c0993ca9,");
		sbSign.append("e4f148e188d80813,");
        sbSign.append("e1d5ad8632c59795,");
        sbSign.append("5b4ffe7e09263c1b,");
        sbSign.append("451a38f5aaa9849d,");
        sbSign.append("27c691d026db1115,");
        sbSign.append("f262f444404ea056,");
        sbSign.append("15b9a5bd4cf140de,");
        sbSign.append("85a100f00ba73577,");
        sbSign.append("e4896c7347b5ba53,");
        sbSign.append("ebc7d883a5f3b396,");
        sbSign.append("f8ea99ebb3b3602f,");
        sbSign.append("29ccd8ca635b052f,");
        sbSign.append("b939ece453c4b3cf,");
        sbSign.append("b1a80837f753e588,");
        sbSign.append("a32485776e33dbf1,");
        sbSign.append("9accc22c4883ea2a,");
    }
    private AuthUser()
    {
    }

    /**
     * Returns null when no account of the type exists; otherwise whichever account AccountManager
     * lists first.
     */
    public static Account getAccount(Context context)
    {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
        
        if(accounts==null||accounts.length==0)
            return null;
        else
        	return accounts[0];
    }
    
    /**
     * Exact, case-sensitive match on the account name; null when nothing matches, including when
     * userName is null.
     */
    public static Account getAccountByName(Context context,String userName){
    	AccountManager am = AccountManager.get(context);
    	Account account=null;
        Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
        for(Account acc: accounts){
        	if(acc.name.equals(userName)){
        		account=acc;
        		break;
        	}        	
        }
        return account;
    }
    
    /**
     * Every exception is swallowed and null returned, so a null result cannot tell a missing key
     * from a failed read.
     */
    public static String getUserData(Context context,String key,Account account){
        AccountManager am;
        String data=null;
        try{
            am= AccountManager.get(context);
            if(account==null)account=getAccount(context);
            data=am.getUserData(account, key);
        }catch(Exception e){
        }
        return data;
    }
    
    /**
     * Starts true, so ids in sbSign pass without any account. Any other id needs an account and a
     * stored string holding ","+id+","; for example ",12,34," lets "34" pass but not "3". Any
     * exception gives false.
     */
    public static boolean hasPermission(Context context,String lapp_id,Account account)
    {
        boolean success=true;
        try{
            SharedPreferences shared=context.getSharedPreferences("LenovoApkPermission", Context.MODE_PRIVATE);
            if(sbSign.indexOf(","+lapp_id+",")<0){
            	success=false;
                if(account==null)account=getAccount(context);
                if(account==null){
                	  success = false;
                }else{ 
                    if(shared.contains(account.name)){
                        String permission = shared.getString(account.name, null);
                        if(permission!=null && permission.indexOf(","+lapp_id+",")>=0){
                           success=true;
                        }
                    }
                }
            }
        }catch(Exception e){
          success = false;
        }
        return success;
    }
    
    /**
     * No fallback here, unlike getUserData: the caller must supply the account. Returns false if
     * AccountManager throws.
     */
    public static boolean setUserData(Context context,String key,String data,Account account)
    {
    	boolean success;
        AccountManager am;
        try{
            am=AccountManager.get(context);
            am.setUserData(account, key, data);
            success=true;
        }catch(Exception e){
        	e.printStackTrace();
            success=false;
        }
        return success;
    }
    
    /**
     * Appends lapp_id to the account's permission string in both the cache and preferences. If
     * neither the cache nor preferences has a value for the account, the string starts as
     * ","+id+","; otherwise id+"," is appended, e.g. ",12," becomes ",12,34,". Ids are not checked
     * for duplicates, so storing one twice lists it twice. Exceptions are swallowed.
     */
    public static void storePermission(Context context,String lapp_id,Account account)
    {
    	SharedPreferences shared=context.getSharedPreferences("LenovoApkPermission", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = shared.edit();

        try{         
            if(account==null)account=getAccount(context);
            
            if(account!=null)
            {
               // Preferences are read only the first time an account is seen; after that the
               // cached value is the one extended.
               if(!bundle.containsKey(account.name) && shared.contains(account.name)) {
                   bundle.putString(account.name, shared.getString(account.name, ","));
               }
               if(!bundle.containsKey(account.name)) {
            	   bundle.putString(account.name, ","+lapp_id+",");
    			   
    			   editor.putString(account.name, ","+lapp_id+",");  
    			   // commit writes synchronously, so the value is saved before the method returns.
    			   editor.commit();
               } else {
            	   String per = bundle.getString(account.name);
            	   bundle.putString(account.name,per+lapp_id+",");
            	   
            	   editor.putString(account.name, per+lapp_id+",");  
                   editor.commit();
               }
            }else{
                return;
            }
        }catch(Exception e){
        }
    }
    
}
