/*
 * Static helpers for an Android app that probe the device and its storage, check installed
 * packages, network state and the foreground task, start installer-style view and uninstall
 * intents, unpack an APK from an archive, and run shell commands. Commands take two routes:
 * runCommandAndWait runs a process on a daemon thread and waits up to about 2.5 seconds, while
 * execCmdWithTimeout writes a script to the files directory, hands its path to a local server
 * through execCmdViaSocket and then polls a system property the script sets when done.
 * getAppFilesDir resolves and caches the app files directory in a static field, and isInLocalDir,
 * openFileInLocalDir and extractFileFromJar all rely on it. Both volume probes reach
 * StorageManager volume data through reflection. The app-store presence check caches its answer in
 * a static field for the life of the process.
 */
package com.lenovo.magicplus.util;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.internal.telephony.ITelephony;
import com.lenovo.magicplus.BackgroundHandlers;
import com.lenovo.usbdebugmode.UsbDebugModeService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class AppUtil2 {
    private static int lastVolumeCount = 0;
    private static String cachedExtractPath = null;
    static UsbDebugModeService config = null;
    /**
     * Cached files directory path; empty or null means getAppFilesDir has not resolved it yet, and
     * once set it is returned without repeating the mkdirs and chmod steps.
     */
    private static String appFilesDir = null;
    private static ServiceConnectionCallback connection = new MagicServiceConnection();

    /**
     * Parses the string Build.VERSION.SDK rather than reading SDK_INT; a value that is not a
     * number yields 0, which every caller comparing against a version code treats as older than
     * any release.
     */
    public static int getSdkVersion(Context mContext) {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK).intValue();
        } catch (NumberFormatException e) {
        }
        return version;
    }

    /**
     * The intent from createViewIntent carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context
     * such as a service can start it.
     */
    private static void startViewActivity(Context context, Uri u) {
        context.startActivity(createViewIntent(u));
    }

	/**
	 * Returns true at once when API 11+ reports that primary external storage is not emulated.
	 * Otherwise it lists volumes through getVolumeList and each volume's getPath, both reached by
	 * reflection, and counts those whose StatFs size is above zero; only a count of two or more
	 * gives true. A reflection failure is printed and the count reached so far is used, so a
	 * failure before the loop means false.
	 */
	public static boolean hasMultipleVolumes(Context mContext,
			ApplicationInfo info) {
		boolean multiVolumes = false;
		boolean atLeastHoneyComb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		// true when the primary external storage is a physical card
		boolean isExternal = false;
		if (atLeastHoneyComb) {
			// Before API 11 isExternalStorageEmulated is not available, so isExternal stays false
			// and older devices always go through the volume count.
			isExternal = !Environment.isExternalStorageEmulated();
		}
		if (!isExternal) {
			String sExternalDir = Environment.getExternalStorageDirectory()
					.getPath();
			Log.d("MagicAppUtil", "externalPath " + sExternalDir);
			int count = 0;
			StorageManager storageManager = (StorageManager) mContext
					.getSystemService(Context.STORAGE_SERVICE);
			try {
				Method getVolumeList = StorageManager.class
						.getMethod("getVolumeList");
				Parcelable[] vols = (Parcelable[]) getVolumeList
						.invoke(storageManager);
				if (vols != null) {
					for (Parcelable vol : vols) {
						Method getPath = vol.getClass().getMethod("getPath");
						String path = (String) getPath.invoke(vol);
						Log.d("MagicAppUtil", "############path " + path);
						if (sExternalDir != null && path != null) {
							// StatFs on a path that cannot be queried throws
							// IllegalArgumentException, which the catch below takes, ending the
							// loop early with the count so far.
							StatFs stat = new StatFs(path);
							// Casting to long before multiplying keeps large volumes from
							// overflowing int: 4,000,000 blocks of 4096 bytes is 16,384,000,000
							// bytes, far above Integer.MAX_VALUE.
							final long total = (long) stat.getBlockCount()
									* stat.getBlockSize();
							Log.d("MagicAppUtil", "total " + total);
							if (total > 0) {
								count++;
							}
						}
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			if (count > 1) {
				multiVolumes = true;
			}
		} else {
			multiVolumes = true;
		}
		return multiVolumes;
	}

    /**
     * Copies one jar entry to destDir in 8 KB chunks after deleting any existing file there. Paths
     * under getAppFilesDir are opened through openFileInLocalDir with the given mode; other paths
     * are created directly. Any exception while reading or writing is logged and makes the result
     * null, and both streams are closed in finally whatever happens. The result is also null when
     * the entry stream itself is null.
     */
    public static File extractFileFromJar(Context context, JarFile jarfile,
            JarEntry entry, String destDir) {
        Logger.info("MagicAppUtil", "begain extractFileFromJarFile");
        File result = null;
        FileOutputStream fos = null;
        InputStream is = null;
        boolean copied = false;
        try {
            int readByte = 0;
            byte buf[] = new byte[1024 * 8];
            is = jarfile.getInputStream(entry);
            if (is != null) {
                result = new File(destDir);
                if (result.exists()) {
                    result.delete();
                }
                if (isInLocalDir(destDir)) {
                    fos = openFileInLocalDir(context, destDir, Context.MODE_WORLD_READABLE);
                } else {
                    result.createNewFile();
                    fos = new FileOutputStream(result);
                }
                if (fos != null) {
                    while ((readByte = is.read(buf)) > 0) {
                        fos.write(buf, 0, readByte);
                    }
                    fos.flush();
                    copied = true;
                }
            } else {
                Logger.error("MagicAppUtil",
                        "Error to read file " + entry.getName());
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("MagicAppUtil",
                    "Error to write file " + destDir, e);
            ContentValues recordValues = new ContentValues();
            recordValues.put("apkFileName", destDir);
            recordValues.put("message", e.getMessage());
            result = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (copied) {
            Logger.info("MagicAppUtil", "end extractFileFromJarFile");
        }
        return result;
    }

    /**
     * The package-archive MIME type routes the view to the system package installer for the given
     * URI; REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
     * stacking another, and the apk_from extra tags the request with a fixed source value.
     */
    private static Intent createViewIntent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("apk_from", "com.lenovo.magicplus");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * Returns the cached path when set; otherwise takes the files directory of the
     * BackgroundHandlers singleton, falls back to a fixed path if that is null, creates the
     * directory when missing, and runs chmod 705 through runCommandAndWait, so this first call can
     * block for up to about 2.5 seconds.
     */
    public static final String getAppFilesDir() {
        if (!TextUtils.isEmpty(appFilesDir))
            return appFilesDir;

        File filesDir = (BackgroundHandlers.getInstance()).getFilesDir();
        if (filesDir != null) {
            appFilesDir = filesDir.getAbsolutePath();
        } else {
            // this is default path!!!!!!
            appFilesDir = "/data/data/com.lenovo.magicplus/files";
        }
        // mkdirs is only attempted for the directory actually returned by BackgroundHandlers; the
        // fallback path is not created here.
        if (filesDir != null && !filesDir.exists()) {
            filesDir.mkdirs();
        }
        // Mode 705 gives the owner full access and everyone else read and execute, letting other
        // processes enter and read the directory; the command's outcome does not change the
        // returned path.
        runCommandAndWait("chmod 705 " + appFilesDir);

        return appFilesDir;
    }

    /**
     * Copies the whole input stream into the file at to with a 32 KB buffer and closes only the
     * output, so the caller still owns and must close bis. Returns false when the output file
     * cannot be opened, for example because its parent directory is missing, or when a read or
     * write throws; true after a full copy.
     */
    public static boolean copyFileToLocal(String to, BufferedInputStream bis) {
        File localFile = new File(to);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(localFile));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        byte[] b = new byte[32 * 1024];

        int readCount = 0;
        if (bos != null) {
            try {
                while ((readCount = bis.read(b)) > 0) {
                    bos.write(b, 0, readCount);
                }
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    bos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                return false;
            }
        }

        Logger.debug("MagicAppUtil", "copyFileToLocal :  to : " + to
                + " done!!");
        return bos != null;
    }

    /**
     * Shorthand for execCmdWithTimeout with a 60 second window for the server's reply.
     */
    public static boolean execCmd(Context context, String cmd) {
        return execCmdWithTimeout(context, cmd, 60);
    }

    /**
     * Writes two scripts named after the current millisecond into the files directory: the first
     * runs cmd and then sets log.magicplus.cmd.done to true, the second runs the first with sh.
     * The first script's path is what goes to execCmdViaSocket. If the server replies success, the
     * property is polled once a second for up to 120 tries, so the command may run about two
     * minutes beyond timeoutSecond. Once both scripts are written they are deleted before
     * returning, whatever the result.
     */
    public static boolean execCmdWithTimeout(Context context, String cmd,
            int timeoutSecond) {
        boolean issuccess = false;
        FileOutputStream shn = null;
        Logger.debug("MagicAppUtil", "execCmd()------cmd: " + cmd);
        long curr_time = System.currentTimeMillis();

        String shname = context.getFilesDir().getPath() + "/" + curr_time
                + ".sh";
        String shnamer = context.getFilesDir().getPath() + "/" + curr_time
                + "r.sh";
        File fshn = null, fshnr = null;

        try {
            String command = "#!/system/bin/sh\n"
                    + "export LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin \n"
                    + "setprop log.magicplus.cmd.done flase\n" + cmd + "\n";
            // The done marker follows cmd regardless of cmd's exit status, so the polling below
            // learns only that the command ended, not whether it worked.
            command += "setprop log.magicplus.cmd.done" + " true\n";
            command += "echo endcmd\n";

			String rootCommand = "#!/system/bin/sh\n"
					+ "export LD_LIBRARY_PATH=/vendor/lib:/system/lib:/sbin \n"
					+ "sh " + shname + "\n";

            // openFileOutput writes into the same getFilesDir() directory that shname and shnamer
            // point at, so the File objects built below refer to these scripts.
            shn = context.openFileOutput(curr_time + ".sh",
                    Context.MODE_PRIVATE);
            shn.write(command.getBytes());
            shn.flush();
            shn.close();
            shn = context.openFileOutput(curr_time + "r.sh",
                    Context.MODE_PRIVATE);
            shn.write(rootCommand.getBytes());
            shn.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return issuccess;
        } finally {
            if (shn != null) {
                try {
                    shn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return issuccess;
                }
            }
        }

        fshn = new File(shname);
        fshnr = new File(shnamer);
        // setExecutable with ownerOnly false adds execute permission for all users, not just this
        // app, on files that MODE_PRIVATE created.
        fshn.setExecutable(true, false);
        fshnr.setExecutable(true, false);

        issuccess = execCmdViaSocket(context, shname, timeoutSecond);

        // A reply other than success skips the wait entirely and the scripts are deleted straight
        // away.
        if (issuccess) {
            int i = 0;
            while ((i < 120)
                    && (!PropertyUtils.get("log.magicplus.cmd.done",
                            "false").equalsIgnoreCase("true"))) {
                i++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Logger.debug("MagicAppUtil", "cmd done file loop");
            }

            Logger.debug("MagicAppUtil", "cmd done");

            // Resetting to false keeps a later call from seeing this run's true and returning
            // before its own script finishes.
            PropertyUtils.set("log.magicplus.cmd.done", "false");

            // After 120 one-second sleeps the loop exits with i at 120 and the call reports
            // failure without reading the property again.
            if (i >= 120) {
                issuccess = false;
            }
        }

        fshn.delete();
        fshnr.delete();

        return issuccess;
    }

    /**
     * Runs cmd on a daemon CommandThread and polls its finished flag every 500 ms; after five
     * sleeps, about 2.5 seconds, it stops waiting and interrupts the thread. The success flag is
     * read at once, so a command still running then reports false, and as a daemon the thread does
     * not keep the process alive.
     */
    public static boolean runCommandAndWait(String cmd)
            throws SecurityException {

        Logger.info("MagicAppUtil", "begain runResultWaitFor");

        int i = 0;

        final CommandThread commandThread = new CommandThread(cmd, false, false);
        commandThread.setDaemon(true);
        commandThread.start();

        while (!commandThread.isFinished()) {
            // Trace: i goes 0 to 1 with a sleep, up to 4 to 5 with a sleep; the sixth check finds
            // i at 5, breaks and leaves i at 6.
            if (i++ >= 5) {
                break;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // i is at least 5 only once all five sleeps have passed; interrupting a thread blocked in
        // waitFor makes it log the InterruptedException and mark itself finished with success
        // still false.
        if (i >= 5) {
            commandThread.interrupt();
        }

        Logger.info("MagicAppUtil", "end runResultWaitFor isSuccess :"
                + commandThread.isSuccess() + " runResultWaitFor isReturn "
                + commandThread.isFinished());

        return commandThread.isSuccess();
    }

    /** Opens or closes the sliding menu unless its touch mode keeps it shut. */
    public static void checkSlidingMenu(com.jeremyfeinstein.slidingmenu.lib.SlidingMenu slidingMenu) {
        if (slidingMenu != null && slidingMenu.getTouchModeAbove() != com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.TOUCHMODE_NONE) {
            slidingMenu.toggle();
        }
    }

    /**
     * Asks the telecom service to end the current call; any exception, such as a SecurityException
     * when the needed permission is missing, is printed and gives false, as does a false answer
     * from endCall.
     */
    public static boolean endPhoneCall(Context context, boolean is15) {
        try {
            // ITelephony.endCall is gone from the platform; the telecom service ends the call
            return ((android.telecom.TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Handles only paths ending in .lca or .apk; others return null untouched. Opens the file as a
     * jar and extracts the first entry whose name ends in .apk or .ltp to getExtractedApkPath of
     * the archive, stopping after that one. If extraction fails the jar is closed and null
     * returned with the archive kept; otherwise the archive is deleted, including when no entry
     * matched and the result is null.
     */
    public static File extractApkFromArchive(Context context,
            String lcaArchivePath) {
        File result = null;
        String apkNameInArchive;
        if (lcaArchivePath.endsWith(".lca")
                || lcaArchivePath.endsWith(".apk")) {
            JarFile jarfile;
            try {
                jarfile = new JarFile(lcaArchivePath);
            } catch (Exception e) {
                Logger.errorWithThrowable("MagicAppUtil",
                        "Error opening jarfile " + lcaArchivePath, e);
                return result;
            }
            Enumeration<?> entries = jarfile.entries();
            while (entries.hasMoreElements()) {
                JarEntry ze = (JarEntry) entries.nextElement();
                apkNameInArchive = ze.getName();
                if (apkNameInArchive.endsWith(".apk")
                        || apkNameInArchive.endsWith(".ltp")) {
                    String destDir = getExtractedApkPath(lcaArchivePath);
                    result = extractFileFromJar(context, jarfile, ze, destDir);
                    if (result == null) {
                        Logger.error("MagicAppUtil", "Error extract file "
                                + apkNameInArchive);
                        try {
                            jarfile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                    break;
                }
            }
            try {
                jarfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The extracted file is named lca_ plus the archive name, so for /sdcard/a/game.apk it
            // lands at /sdcard/a/lca_game.apk and deleting the archive leaves it in place.
            File downloadFile = new File(lcaArchivePath);
            if (downloadFile.exists()) {
                downloadFile.delete();
            }
        }
        return result;
    }

    /**
     * Keeps the directory and prefixes the file name with lca_, turning .lca into .apk:
     * /data/x/game.lca gives /data/x/lca_game.apk. replace changes every .lca in the name, not
     * just the suffix, and a path with no separator makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String getExtractedApkPath(String pluginArchivePath) {
        int idx = pluginArchivePath.lastIndexOf(File.separator);
        String dir = pluginArchivePath.substring(0, idx);
        String name = pluginArchivePath.substring(idx + 1);
        return dir + File.separator + "lca_"
                + name.replace(".lca", ".apk");
    }

    /**
     * Compares Build.MANUFACTURER with a fixed value ignoring case; isTablet repeats the same test
     * inline.
     */
    public static boolean isLenovoDevice() {
        return Build.MANUFACTURER.equalsIgnoreCase("LENOVO");
    }

    /**
     * HONEYCOMB_MR1 is API 12, so this is true for API 11 and below, and also when getSdkVersion
     * falls back to 0.
     */
    public static boolean isSdkBelow12(Context context) {
        return (getSdkVersion(context) < Build.VERSION_CODES.HONEYCOMB_MR1);
    }

	/**
	 * Runs one command through Runtime.exec and records the outcome in two volatile flags that
	 * runCommandAndWait reads from another thread without locking. Runtime.exec(String) splits the
	 * command on whitespace and starts the program directly with no shell, so quotes, pipes and
	 * redirection are not interpreted.
	 */
	private static class CommandThread extends Thread {
		private String command;
		private volatile boolean finished;
		private volatile boolean success;

		public CommandThread(String command, boolean finished,
				boolean success) {
			this.finished = finished;
			this.success = success;
			this.command = command;

		}

		public boolean isFinished() {
			return finished;
		}

		public boolean isSuccess() {
			return success;
		}

		@Override
        public void run() {
            try {
                Process p = Runtime.getRuntime().exec(command);
                // success becomes true only on exit code 0; an IOException such as a missing
                // program, or an interrupt, leaves it false, and finished is set after either
                // outcome so the poller can stop waiting.
                int result = p.waitFor();
                if (result == 0) {
                    success = true;
                }
            } catch (IOException e) {
                Logger.warn("MagicAppUtil", "IOException", e);
            } catch (InterruptedException e) {
                Logger.warn("MagicAppUtil", "InterruptedException", e);
            }
            finished = true;
        }
    }

	public static boolean execCmdViaSocket(Context context, String cmd,
			int timeoutSecond) {
		Logger.debug("MagicAppUtil", "execCmdReal()-----cmd---" + cmd);
		boolean issuccess = false;
		LocalSocket client = null;

		try {
			Logger.debug("MagicAppUtil", "execCmdReal()-------nac_server");
			// The one-argument LocalSocketAddress constructor uses the abstract namespace, so the
			// server must listen on an abstract-namespace socket of this name.
			LocalSocketAddress address = new LocalSocketAddress("nac_server");
			client = new LocalSocket();
			client.connect(address);
			PrintWriter writer = new PrintWriter(client.getOutputStream(),
					true);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					client.getInputStream()));
			writer.write(cmd);
			writer.flush();
			int i = 0;
			// The do-while polls at least once: with timeoutSecond 0 it still sleeps one second
			// before giving up, and with 60 it waits up to about 60 seconds.
			do {
				if (br.ready()) {
					char buffer[] = new char[16];
					// Unfilled slots in the 16-character buffer stay at the null character, which
					// does not affect startsWith, so a reply of exactly success passes.
					if (br.read(buffer, 0, 16) > 0) {
						issuccess = String.copyValueOf(buffer).startsWith(
								"success");
						break;
					}
				} else {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					++i;
				}
			} while (i < timeoutSecond);

			writer.close();
			br.close();
			client.close();
			Logger.debug("MagicAppUtil", "execCmdReal()-------nac_server = "
					+ issuccess);
			return issuccess;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.debug("MagicAppUtil", "execCmdReal IOException1: " + e);
			if (client != null) {
				try {
					client.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}

		Socket socket = null;
		try {
			Logger.debug("MagicAppUtil",
					"execCmdReal()-------127.0.0.1:30001");

			// The fallback repeats the same write, poll and 16-character check over TCP; its catch
			// takes any Exception, not only IOException.
			socket = new Socket("127.0.0.1", 30001);
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			writer.write(cmd);
			writer.flush();
			int i = 0;
			do {
				if (br.ready()) {
					char arr[] = new char[16];
					if (br.read(arr, 0, arr.length) > 0) {
						issuccess = String.copyValueOf(arr).startsWith("success");
						break;
					}
				} else {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					++i;
				}
			} while (i < timeoutSecond);

			writer.close();
			br.close();
			socket.close();
			Logger.debug("MagicAppUtil"
					+ "",
					"execCmdReal()-------127.0.0.1:30001 " + issuccess);
			return issuccess;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("MagicAppUtil", "execCmdReal IOException1: " + e);
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		Logger.debug("MagicAppUtil",
		"execCmdReal()-------finish " + issuccess);
		return issuccess;
	}

    /**
     * Turns a path under getAppFilesDir into a bare file name and opens it through
     * Context.openFileOutput with the given mode: with the directory /data/data/p/files, the path
     * /data/data/p/files/a.apk opens a.apk. Paths outside the directory, empty paths and a
     * FileNotFoundException give null. A name that still holds a separator, as for
     * files/sub/a.apk, makes openFileOutput throw IllegalArgumentException, which is not caught
     * here.
     */
    public static FileOutputStream openFileInLocalDir(Context context, String path, int mode) {
        String localDir = AppUtil2.getAppFilesDir();
        if (!TextUtils.isEmpty(path) && path.startsWith(localDir)) {
            // Skips the separator after the directory whether or not the cached path ends with
            // one.
            String name = path.substring(localDir.endsWith("/") ? localDir.length() : localDir.length() + 1);
            try {
                return context.openFileOutput(name, mode);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	/**
	 * Opens the system uninstall prompt for packageName through ACTION_DELETE on a package: URI,
	 * which the user confirms; NEW_TASK lets non-activity contexts start it.
	 */
	public static void uninstallApk(Context context, String packageName) {
		Logger.debug("MagicAppUtil", "uninstallAPK " + packageName);
		Uri uri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Looks only at the active network; no network, a disconnected one or any exception gives
	 * false.
	 */
	public static boolean isNetworkConnected(Context context) {
		try {
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * A plain prefix test against getAppFilesDir, which may resolve the directory and run chmod on
	 * its first call; a null path gives false.
	 */
	public static boolean isInLocalDir(String filePath) {
		String localPath = getAppFilesDir();
		return filePath != null && filePath.startsWith(localPath);
	}

    /**
     * Adds the file: scheme when missing, so /sdcard/a.apk becomes file:/sdcard/a.apk, then opens
     * it through the package-archive view intent.
     */
    public static void openLocalFile(Context context, final String filePath) {
        Uri uri;
        if (filePath.startsWith("file:")) {
            uri = Uri.parse(filePath);
        } else {
            uri = Uri.parse("file:" + filePath);
        }
        startViewActivity(context, uri);
    }

	/**
	 * Checks the Wi-Fi network specifically, even when another network is active; no Wi-Fi info, a
	 * disconnected one or any exception gives false.
	 */
	public static boolean isWifiConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni != null && ni.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only affects
	 * processes the system regards as background.
	 */
	public static void killBackgroundApp(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(packageName);
	}

	/**
	 * True only on API 14 or later when isLenovoDevice holds and a fixed package is installed; the
	 * && chain skips the package lookup once an earlier test fails.
	 */
	public static boolean hasLenovoSafeCenter(Context context) {
		return (getSdkVersion(context) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && isLenovoDevice()
				&& isPackageInstalled(context, "com.lenovo.safecenter");
	}

	/**
	 * A null context or a NameNotFoundException gives false, the latter also printing a stack
	 * trace.
	 */
	public static boolean isPackageInstalled(Context context,
			String packageName) {
		boolean isInstalled = false;
		if (context != null) {
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(packageName,
						0);
				if (info != null) {
					isInstalled = true;
				}
			} catch (NameNotFoundException e) {

				e.printStackTrace();
			}
		}
		return isInstalled;
	}

	/**
	 * Reads a string from this app's manifest meta-data. An empty string comes back when the
	 * lookup throws, including a NullPointerException when the app has no meta-data bundle; a key
	 * absent from an existing bundle gives null.
	 */
	public static String getMetaDataString(Context context, String key) {
		String res = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null) {
				res = appInfo.metaData.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same reflection-based count as hasMultipleVolumes with one more gate: on the counting path
	 * primary external storage must be MEDIA_MOUNTED, otherwise the answer is false without
	 * probing volumes. A non-emulated primary storage on API 11+ still gives true at once.
	 */
	public static boolean hasMultipleMountedVolumes(Context context) {
		boolean multiVolumes = false;
		boolean atLeastHoneyComb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		// true when the primary external storage is a physical card
		boolean isExternal = false;
		if (atLeastHoneyComb) {
			isExternal = !Environment.isExternalStorageEmulated();
		}
		if (!isExternal) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				String sExternalDir = Environment.getExternalStorageDirectory()
						.getPath();
				Log.d("MagicAppUtil", "externalPath " + sExternalDir);
				int count = 0;
				StorageManager storageManager = (StorageManager) context
						.getSystemService(Context.STORAGE_SERVICE);
				try {
					Method getVolumeList = StorageManager.class
							.getMethod("getVolumeList");
					Parcelable[] vols = (Parcelable[]) getVolumeList
							.invoke(storageManager);
					if (vols != null) {
						for (Parcelable vol : vols) {
							Method getPath = vol.getClass().getMethod(
									"getPath");
							String path = (String) getPath.invoke(vol);
							Log.d("MagicAppUtil", "############path " + path);
							if (sExternalDir != null && path != null) {
								StatFs stat = new StatFs(path);
								final long total = (long) stat.getBlockCount()
										* stat.getBlockSize();
								Log.d("MagicAppUtil", "total " + total);
								if (total > 0) {
									count++;
								}
							}
						}
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				if (count > 1) {
					multiVolumes = true;
				}
			}
		} else {
			multiVolumes = true;
		}
		return multiVolumes;
	}

	/**
	 * Decides in three stages: a system property that answers tablet or phone directly, ignoring
	 * case; then the physical diagonal in inches from the display metrics, where 7 or more means
	 * tablet; then a match of Build.DEVICE against two model strings. Example: 1280 by 800 pixels
	 * at 160 dpi gives 8 by 5 inches and sqrt(64 + 25), about 9.4, so true. Any exception while
	 * measuring gives false without reaching the model check.
	 */
	public static boolean isTablet(Context context) {		
		String deviceType = PropertyUtils.get("ro.lenovo.device", "null");

		if (deviceType.equalsIgnoreCase("tablet")) {
			return true;
		} else if (deviceType.equalsIgnoreCase("phone")) {
			return false;
		}

		float width, height = 0;
		double screenSize = 0;
		float wpi = 0;
		float hpi = 0;

		boolean isllenovo = false;

		try {
			isllenovo = "LENOVO".equalsIgnoreCase(Build.MANUFACTURER);

			DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();

			height = metrics.heightPixels;
			width = metrics.widthPixels;

			// For the manufacturer matched here densityDpi, a rounded density bucket, replaces the
			// measured xdpi and ydpi, so the two branches can give different sizes for the same
			// panel.
			wpi = isllenovo ? metrics.densityDpi : metrics.xdpi;
			hpi = isllenovo ? metrics.densityDpi : metrics.ydpi;
			screenSize = Math.sqrt(Math.pow((width / wpi), 2)
					+ Math.pow((height / hpi), 2));
			if (screenSize >= 7) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		Log.d("devuser", "screenSize " + screenSize);

		if ((Build.DEVICE.contains("A3500") || Build.DEVICE.contains("a3500"))
				|| (Build.DEVICE.contains("A5500") || Build.DEVICE
						.contains("a5500"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cache for isAppStoreInstalledSystem: -1 not yet checked, 1 found, 0 not found; once set it
	 * lasts for the process, so later installs or removals are not seen.
	 */
	private static int appStoreState = -1;
	/**
	 * True when either of two app-store package names is installed as an enabled system app, the
	 * first name checked before the second. A null context returns false without touching the
	 * cache; otherwise the answer is stored in appStoreState.
	 */
	public static boolean isAppStoreInstalledSystem(Context context) {
		if (appStoreState != -1) {
			return appStoreState == 1;
		}
		if (context == null) {
			return false;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.lenovo.leos.appstore", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// Both FLAG_SYSTEM and enabled must hold; a user-installed or disabled copy falls through
		// to the second name.
		if (packageInfo != null
				&& ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
				&& packageInfo.applicationInfo.enabled) {
			appStoreState = 1;
		}else {
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						"com.lenovo.leos.appstore.pad", 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo != null
					&& ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
					&& packageInfo.applicationInfo.enabled) {
				appStoreState = 1;
			}else {
				appStoreState = 0;
				return false;
			}
			
		}
		return true;
	}
	
	/**
	 * Checks the first app-store package's versionCode against 340 up to but not including 370;
	 * only when that package is absent is the second checked against 290 to 300 inclusive.
	 * Example: 369 passes and 370 fails for the first, and 300 passes for the second. A first
	 * package that is present but out of range gives false without checking the second, and
	 * nothing is cached.
	 */
	public static boolean isAppStoreVersionInRange(Context context) {
		boolean flag = false;
		if (context == null) {
			return false;
		}
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.leos.appstore", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			if (packageInfo.versionCode >= 340 && packageInfo.versionCode < 370) {
				flag = true;
			}
		}else {
			try {
				packageInfo = context.getPackageManager().getPackageInfo("com.lenovo.leos.appstore.pad", 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			if (packageInfo != null) {
				if (packageInfo.versionCode >= 290 && packageInfo.versionCode <= 300) {
					flag = true;
				}				
			}
		}		
		return flag;
	}

	/**
	 * Reads only the first entry of getRunningTasks, the most recently active task, and tests its
	 * top activity's package with contains, so com.example matches com.example.app. Since API 21
	 * the platform limits getRunningTasks to the caller's own tasks and some non-sensitive ones,
	 * so other apps' tasks may be missing.
	 */
	public static boolean isTopActivityInPackage(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return false;
		}
		List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
		if (taskList == null) {
			return false;
		}
		if (taskList.size() > 0) {
			String topActivityPackage = taskList.get(0).topActivity.getPackageName();
			if (topActivityPackage.contains(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds no methods to ServiceConnection; it gives the static connection field its declared
	 * type.
	 */
	public interface ServiceConnectionCallback extends ServiceConnection {
	}

}
