/*
 * Checks whether the iptables rule list has an owner-UID rule for this app's own UID.
 * hasAppStoreForNac and hasAppStoreForRoot each write "iptables -L" into a script in the
 * app-private bin directory. They run it through NACProcess or RootProcess and search the text
 * output for the full UID and for the UID less 10000. The script must be written before it is run,
 * because the execute methods return null when the file does not exist. An I/O, interrupt or
 * package lookup failure leaves the answer false.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.leos.appstore.su.ConsoleOutput;
import com.lenovo.leos.appstore.su.NACProcess;
import com.lenovo.leos.appstore.su.RootProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来获取防火墙规则信息工具类。
 */
public final class IptablesRulesInfoForAppStore {

    private static final String UID_PRE = "";
    private static final String DIR_BIN = "bin";
    private static final String SHELL_FILE_NAME = "iptables_L.sh";
    private static final String TAG = "IptablesRulesInfoForAppStore";
    /**
     * Shared instance, created lazily by getInstance; the class holds no other instance state.
     */
    private static volatile IptablesRulesInfoForAppStore instance;

    private IptablesRulesInfoForAppStore() {

    }

    /**
     * Synchronized, so two threads making the first call at the same time still create only one
     * instance.
     */
    public static synchronized IptablesRulesInfoForAppStore getInstance() {
        if (instance == null) {
            instance = new IptablesRulesInfoForAppStore();
        }
        return instance;
    }

    /**
     * iptables -L 命令返回数据中是否包含 指定的 uid 规则
     * 
     * @param result
     *            返回数据的String
     * @param uid
     *            应用的 uid
     * @return ture 包含 指定的 uid 规则 false 没有 指定的 uid 规则
     */
    private static boolean hasAppInIptables(String result, String uid) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(uid)) {
            return false;
        }
        // A rule row must show anywhere twice, then the owner UID match text, then the UID with a
        // non-digit just before it and no digit after it. With uid "57", text ending in "u0_a57"
        // matches, while "570" does not, because the lookahead rejects the trailing digit.
        String patterRegexString = "anywhere[\\s]+anywhere[\\s]+owner UID match[\\s]+(.*)[^\\d]+" + uid + "(?!\\d)[\\s]*";
        Pattern pattern = Pattern.compile(patterRegexString);
        Matcher matcher = pattern.matcher(result);
        return matcher.find();
    }

    /**
     * 手机root后，先保存"iptables -L"命令到shell脚本文件中，然后执行该shell获取数据 优点：执行一次 iptables
     * 支持多次访问其中数据，仅需保存 第一次 命令到文件中。
     * 
     * @param context
     *            context
     * @throws IOException
     * @throws InterruptedException
     */
    private void saveShellCommandToFile(Context context, String command) throws IOException, InterruptedException {
        // The script goes in the app-private "bin" directory, the same path both execute methods
        // rebuild, and any earlier script there is overwritten.
        File fileBin = context.getDir(DIR_BIN, Context.MODE_PRIVATE);
        File fileShellIptables = new File(fileBin, SHELL_FILE_NAME);
        FileOutputStream fileOutputStream = new FileOutputStream(fileShellIptables);
        try {
            fileOutputStream.write(command.getBytes("UTF-8"));
            fileOutputStream.flush();
        } finally {
            fileOutputStream.close();
        }
        // chmod runs as its own process, and waitFor blocks until it ends. The finally block
        // closes all three pipes and destroys the process even if the wait is interrupted.
        Process process = Runtime.getRuntime().exec("chmod 755 " + fileShellIptables.getAbsolutePath());
        try {
            process.waitFor();
        } finally {
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
            process.destroy();
        }
    }

    /**
     * 执行"iptables -L"命令的shell脚本文件
     * 
     * @param context
     *            Context
     * @return "iptables -L"命令的shell脚本文件返回的结果，失败时返回null
     */
    public String executeSavedShellFileForNac(Context context) {
        // Stays null when the script file is missing or NACProcess returns no output.
        String result = null;
        File fileShellIptables = new File(context.getDir(DIR_BIN, Context.MODE_PRIVATE), SHELL_FILE_NAME);
        if (fileShellIptables.exists()) {
            ConsoleOutput consoleOutput = NACProcess.execCommand("sh " + fileShellIptables.getAbsolutePath());
            if (consoleOutput == null) {
                LogHelper.d(TAG, "Excute " + SHELL_FILE_NAME + " failed, return string is null");
            } else {
                LogHelper.d(TAG, "shell command content: " + consoleOutput.contents);
                LogHelper.d(TAG, "shell command error: " + consoleOutput.error);
                // isSuccess depends only on whether the output text contains "exit 0"; the output
                // string is returned whatever that flag is.
                if (consoleOutput.contents.toString().contains("exit 0")) {
                    consoleOutput.isSuccess = true;
                } else {
                    consoleOutput.isSuccess = false;
                }
                if (consoleOutput.contents != null) {
                    result = consoleOutput.contents.toString();
                }
            }
        }
        return result;
    }
	public String executeSavedShellFileForRoot(Context context) {
		String result = null;
		ConsoleOutput consoleOutput = null;
		// Same flow as executeSavedShellFileForNac, except that the script runs through
		// RootProcess.
		File fileShellIptables = new File(context.getDir(DIR_BIN, Context.MODE_PRIVATE), SHELL_FILE_NAME);
		if (fileShellIptables.exists()){
			consoleOutput = RootProcess.execCommand(
					"sh "+fileShellIptables.getAbsolutePath());
			if (consoleOutput == null){
				LogHelper.d(TAG, "Excute "+SHELL_FILE_NAME+" failed, return string is null");
			} else {
				LogHelper.d(TAG, "shell command content: "+ consoleOutput.contents);
				LogHelper.d(TAG, "shell command error: "+ consoleOutput.error);
				if(consoleOutput.contents.toString().contains("exit 0")){
					consoleOutput.isSuccess = true;
				}else{
					consoleOutput.isSuccess = false;
				}
				if (consoleOutput.contents != null)
					result = consoleOutput.contents.toString();
			}
		}
		return result;
	}


    /**
     * 判断"iptables -L"里面的内容是否含有联网权限
     * @param context
     *            Context
     * @return 是否有联网权限(true or false)
     */
    public boolean hasAppStoreForNac(Context context) {
        boolean hasAppStore = false;
        try {
            // Own UID read from the package info; NameNotFoundException is swallowed below, so the
            // method returns false.
            int myUid = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).applicationInfo.uid;
            String shortUid = "";
            // The short form removes the 10000 offset, so UID 10057 gives "57" and rules listed
            // under the short number also match. UIDs at or below 10000 keep their full value.
            if (myUid > 10000) {
                shortUid +=  (myUid - 10000);
            } else {
                shortUid +=  myUid;
            }
            // 先保存 "iptables -L",然后执行
            saveShellCommandToFile(context, "iptables -L");
            String result = executeSavedShellFileForNac(context);
            if (result != null) {
                // A match on either form counts. A null result, from a missing script or a failed
                // run, keeps the value false.
                hasAppStore = hasAppInIptables(result, String.valueOf(myUid))
                        || hasAppInIptables(result, shortUid);
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasAppStore;
    }
	
    /**
     * Same as hasAppStoreForNac, except that the saved script is run through
     * executeSavedShellFileForRoot.
     */
    public boolean hasAppStoreForRoot(Context context) {
        boolean hasAppStore = false;
        try {
            int myUid = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).applicationInfo.uid;
            String shortUid = "";
            if (myUid > 10000) {
                shortUid +=  (myUid - 10000);
            } else {
                shortUid +=  myUid;
            }
                // 先保存 "iptables -L",然后执行
                saveShellCommandToFile(context, "iptables -L");
                String result = executeSavedShellFileForRoot(context);
                if(result != null){
                    hasAppStore = hasAppInIptables(result, String.valueOf(myUid)) ||
                            hasAppInIptables(result, shortUid);
                }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } catch (PackageManager.NameNotFoundException e) {
        }
        return hasAppStore;
    }	
}
