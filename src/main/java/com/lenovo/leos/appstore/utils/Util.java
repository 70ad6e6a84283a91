/*
 * Static helpers for the store. They parse numbers with a fallback of zero, keep a shared count of
 * business tasks in progress, read total memory from /proc/meminfo, swap a URL's host, check
 * network type, cache a lookup for an su binary and run external commands. run executes a command
 * synchronously and collects its merged output, and getTotalMem builds on it. runShell and
 * runShellWaitForResult hand a command to a daemon RunShellThread; the second polls the thread's
 * volatile flags for about a second. ensurePostBusinessLaunch pairs increaseBusinessCount with a
 * delayed decreaseBusinessCount on its own thread.
 */
package com.lenovo.leos.appstore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * General service
 *
 */
public final class Util {

    /** Shows the text as the store's short toast. */
    public static void showToast(int resId, Context context) {
        com.lenovo.leos.appstore.ui.Toast.makeText(context.getApplicationContext(), resId, com.lenovo.leos.appstore.ui.Toast.LENGTH_SHORT).show();
    }

    private Util() {
    }
    /**
     * Atomic because ensurePostBusinessLaunch decrements it from a separate thread while other
     * callers read or change it.
     */
    private static final AtomicInteger businessCount = new AtomicInteger();

    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;

    /**
     * Stays unknown until isRootSystem first runs, then keeps the answer for the life of the
     * process.
     */
    private static int systemRootState = kSystemRootStateUnknow;

    private static final String TAG = "Util";

    public static int convertInteger(String in) {
        int result = 0;
        try {
            // Null, blank, padded, decimal or out-of-range text throws and yields 0. For example
            // "12a" gives 0 and "120" gives 120.
            result = Integer.valueOf(in);
        } catch (Exception e) {
            // not a number, keep 0
        }
        return result;
    }

    public static long convertLong(String in) {
        // Same fallback as convertInteger, but "3000000000" parses here while convertInteger
        // returns 0 for it.
        long result = 0;
        try {
            result = Long.valueOf(in);
        } catch (Exception e) {
            // not a number, keep 0
        }
        return result;
    }

    public static int decreaseBusinessCount(String tag) {
        if (TextUtils.isEmpty(tag))
            LogHelper.d(TAG, "decreaseBusinessCount");
        else
            LogHelper.d(TAG, "decreaseBusinessCount for " + tag);

        // Not clamped: more decrements than increments drive the count below zero.
        return businessCount.decrementAndGet();
    }

    public static void ensurePostBusinessLaunch(final String tag,
            final long parent) {
        // Incremented before the thread starts, so getBusinessCount counts the task at once.
        increaseBusinessCount(tag);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    // Interruptions are swallowed, so an interrupt only cuts the current sleep
                    // short.
                    Thread.sleep(parent);
                } catch (InterruptedException e) {
                    // ignore
                }
                long interval = System.currentTimeMillis() - start;
                LogHelper.d(
                        TAG,
                        "time interval since BusinessLaunch=" + interval
                                + " for " + tag);
                // Tops the wait up to five seconds from thread start. A parent of 2000 adds about
                // 3000 more; a parent of 7000 skips this sleep.
                if (interval < 5000) {
                    try {
                        Thread.sleep(5000 - interval);
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
                decreaseBusinessCount(tag);
            };
        }).start();
    }

    public static int getBusinessCount() {
        return businessCount.get();
    }

	public static String getTotalMem() {
        try {
			List<String> output = run(new String[] { "/system/bin/cat",
					"/proc/meminfo"}, "/system/bin/");
			if(output == null) return "0";

			for (int i = 0; i < output.size(); i++) {

				String line = output.get(i);

				if (line == null)
					continue;

				// A line like "MemTotal:  3891204 kB" yields "3891204", which is still kilobytes
				// and still a string.
				if (line.startsWith("MemTotal:")) {
					String memStr = line.substring("MemTotal:".length())
							.trim();
					int index = memStr.length();
					if (memStr.endsWith("kB")) {
						index = index - 2;
						memStr = memStr.substring(0, index);
					}
					memStr = memStr.trim();
					return memStr;

				}
			}

		} catch (IOException e) {
			LogHelper.i("fetch_process_info", "ex", e);
		}
        // Returns null when no MemTotal line is found or run throws.
        return null;
    }

    /**
     * Replace the host of a url with a new host. If the new host is itself a
     * url starting with "http", only its host part is used.
     *
     * @param orignUrl
     * @param newHost
     * @return
     */
    public static String getUrlBynewHost(String orignUrl, String newHost) {
        URL url = null;
        try {
            url = new URL(orignUrl);
        } catch (MalformedURLException e) {
            LogHelper.e(TAG, "", e);
            return orignUrl;
        }
        // If newHost is a full URL, only its host is used; its scheme, port and path are dropped.
        if (!TextUtils.isEmpty(newHost) && newHost.startsWith("http")) {
            URL serverRoot = null;
            try {
                serverRoot = new URL(newHost);
                newHost = serverRoot.getHost();
            } catch (MalformedURLException e) {
                LogHelper.e(TAG, "", e);
                return orignUrl;
            }
        }
        String vhost = url.getHost();
        // Splices at the first occurrence of the host text, so the original scheme, port, path and
        // query are kept around the new host.
        int start = orignUrl.indexOf(vhost);
        String pre = orignUrl.substring(0, start) + newHost;
        String post = orignUrl.substring(start + vhost.length());
        String uri = pre + post;
        return uri;
    }

    public static int increaseBusinessCount(String tag) {
        if (TextUtils.isEmpty(tag))
            LogHelper.d(TAG, "increaseBusinessCount");
        else
            LogHelper.d(TAG, "increaseBusinessCount for " + tag);

        return businessCount.incrementAndGet();
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected())
                return true;
        }
        return false;
    }

    public static boolean isNetworkRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Counts as roaming only when the active network is mobile. Wi-Fi while the SIM roams
            // returns false.
            if (networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    && tm.isNetworkRoaming()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRootSystem() {
        // After the first call, answers come from the cache with no file checks.
        if (systemRootState == kSystemRootStateEnable) {
            return true;
        } else if (systemRootState == kSystemRootStateDisable) {
            return false;
        }

        try {
            String[] paths = new String[] { "/system/bin/", "/system/xbin/",
                    "/system/sbin/", "/sbin/", "/vendor/bin/" };
            for (int i = 0; i < paths.length; i++) {
                // Looks only for a file named su in five fixed directories. If one exists the
                // device counts as rooted; the file is never run.
                File file = new File(paths[i] + "su");
                if (file != null && file.exists()) {
                    systemRootState = kSystemRootStateEnable;
                    return true;
                }
            }

        } catch (Exception e) {
            // treat as not rooted
        }

        // An exception while checking is cached as not rooted, the same as finding no su.
        systemRootState = kSystemRootStateDisable;

        return false;
    }

    public static boolean isWifiNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Unlike isNetworkAvailable, this checks only the active network's type, not whether
            // it is connected.
            if (networkInfo != null
                    && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
        }
        return false;
    }

    /**
     * Synchronized on the class, so concurrent callers run their commands one at a time. Start and
     * read failures are caught and logged, and the caller gets the lines read so far, possibly an
     * empty list.
     */
    public static synchronized List<String> run(String command[], String dir)
            throws IOException {
        List<String> reta = new ArrayList<String>();
        Process process = null;
        InputStream in = null;
        InputStreamReader inr = null;
        BufferedReader br = null;
        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (dir != null) {
                builder.directory(new File(dir));
            }
            // Merging stderr into stdout lets one reader drain both streams, so the child cannot
            // stall on a full error pipe.
            builder.redirectErrorStream(true);
            process = builder.start();
            in = process.getInputStream();
            inr = new InputStreamReader(in);
            br = new BufferedReader(inr);
            String line = null;
            while ((line = br.readLine()) != null) {
                reta.add(line);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.w(TAG, "", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogHelper.w(TAG, "", e);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    LogHelper.w(TAG, "", e);
                }
            }
            if (inr != null) {
                try {
                    inr.close();
                } catch (Exception e) {
                    LogHelper.w(TAG, "", e);
                }
            }
            if (process != null) {
                // Runs even after all output has been read, and ends the child if it is still
                // alive.
                process.destroy();
            }
        }
        return reta;
    }

    public static void runShell(String cmd) throws SecurityException {
        // The thread object is not kept, so the command's outcome cannot be observed.
        RunShellThread mRunShellThread = new RunShellThread(cmd, false, false);
        mRunShellThread.setDaemon(true);
        mRunShellThread.start();
    }

    public static boolean runShellWaitForResult(String cmd)
            throws SecurityException {
        LogHelper.i(TAG, "begain runResultWaitFor");

        // 20 polls of 50 ms give about one second before giving up.
        int count = 0;
        final int MAX_COUNT = 20;

        RunShellThread mRunShellThread = new RunShellThread(cmd, false, false);
        mRunShellThread.setDaemon(true);
        mRunShellThread.start();
        // poll every 50ms until the command returns or the wait times out
        while (count < MAX_COUNT) {
            if (mRunShellThread.isReturn()) {
                break;
            }
            count++;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // On timeout the thread is interrupted but not joined. isSuccess is read right away, so a
        // command still running after about a second reports false.
        if (count >= MAX_COUNT) {
            mRunShellThread.interrupt();
        }

        LogHelper.i(TAG, "end runResultWaitFor isSuccess :"
                + mRunShellThread.isSuccess() + " runResultWaitFor isReturn "
                + mRunShellThread.isReturn);

        return mRunShellThread.isSuccess();
    }

    private static class RunShellThread extends Thread {
        /**
         * volatile because the polling caller reads flags that this thread writes. isSuccess is
         * written before isReturn, so a caller that sees isReturn true also sees the final
         * isSuccess.
         */
        private volatile boolean isReturn;
        private volatile boolean isSuccess;
        private String cmd;

        public RunShellThread(String cmd, boolean isReturn, boolean isSuccess) {
            this.isReturn = isReturn;
            this.isSuccess = isSuccess;
            this.cmd = cmd;
        }

        public boolean isReturn() {
            return isReturn;
        }

        public boolean isSuccess() {
            return isSuccess;

        }

        @Override
        public void run() {

            Runtime runtime = Runtime.getRuntime();
            Process proc = null;
            try {
                // exec(String) splits cmd on whitespace with no shell, so pipes and redirections
                // in cmd reach the program as plain arguments.
                proc = runtime.exec(cmd);

                if (proc == null) {
                    LogHelper.i(TAG, "runResultWaitFor proc == null ");
                } else if (proc.waitFor() == 0) {
                    isSuccess = true;
                }

            } catch (IOException e) {
                LogHelper.w(TAG, "IOException", e);
            } catch (InterruptedException e) {
                LogHelper.w(TAG, "InterruptedException", e);
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }

            // Set after an IOException or interrupt as well, so a polling caller stops waiting on
            // failure too.
            isReturn = true;
        }

    }

}
