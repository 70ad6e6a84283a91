/*
 * Singleton that performs silent install, uninstall and package moves, keeping one mode field per
 * operation that starts unchecked and is settled lazily by the check methods. Install and
 * uninstall use a bound external installer service when it is enabled and present, and otherwise
 * call SilentInstaller directly. Moves run through PackageManager on a shared worker thread or, in
 * shell mode, through a root helper reached by su or a local socket. Results from the helper
 * arrive as broadcasts, pass through the main-thread IntentHandler and land on shared observers,
 * which the blocking move methods wait on with timeouts.
 */
package com.lenovo.leos.appstore.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.leos.appstore.install.SilentInstaller;
import com.lenovo.leos.appstore.observer.PackageMoveObserver;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class SilentInstallAssistant implements SilentInstallConstant {
    // modes: 0 = not checked yet, 1 = not supported, 2 = normal permission, 3 = root
    int silentInstallMode = SLIENT_INSTALL_MODE_UNKNOW;
    /**
     * Uninstall mode; a root check that succeeds during the install or uninstall check sets it to
     * shell as well.
     */
    int silentUninstallMode = SLIENT_UNINSTALL_MODE_UNKNOW;
    /**
     * Settled to normal or unable only by checkMovePermission, or raised to shell as a side effect
     * of a root check or a passing test result.
     */
    private int silentMoveMode = SLIENT_MOVE_MODE_UNKNOW;
    private final SlientInstallReceiver receiver = new SlientInstallReceiver();
    /**
     * Tells free whether the receiver is still registered; it is cleared after unregistering, so a
     * second free call does nothing.
     */
    private volatile boolean pmReceiverRegisted = false;
    /**
     * Starts with the install-result action; the constructor adds the test, uninstall, socket-port
     * and move actions before registering.
     */
    private final IntentFilter filter = new IntentFilter("action_com.lenovo.leos.appstore.INSTALL_RESULT");

    /**
     * Time of the last helper broadcast, shared by all instances; zero means no recorded activity,
     * which isSocketOverTime treats as fresh.
     */
    private static long lastPmhWorkTime = 0;
    /**
     * Cached result of the local branch of checkNormalInstallPermission; the remote branch leaves
     * it unchanged.
     */
    private boolean hasNormalInstallPermission = false;

    /**
     * Bound to the main looper, so broadcast results reach the observers on the main thread.
     */
    private Handler handler = new IntentHandler(Looper.getMainLooper());

    /**
     * Message codes for IntentHandler; each broadcast action is turned into one of them.
     */
    static final int PM_TEST_MSG = 0;
    static final int PM_INSTALL_MSG = 1;
    static final int PM_UNINSTALL_MSG = 2;
    static final int PM_MOVE_MSG = 3;

    /**
     * Turned on by the first root move, after which root moves may use the socket helper; its
     * value is also appended to every shell command.
     */
    private static boolean isUseSocketMode = false;

    private final class IntentHandler extends Handler {
        IntentHandler(Looper looper) {
            super(looper);
        }

        /**
         * A non-String obj, as with the test message, leaves the name empty; each code goes to its
         * own shared observer, with arg1 as the result.
         */
        @Override
        public void handleMessage(Message msg) {
            LogHelper.d("SilentInstall", "what = " + msg.what);
            Object obj = msg.obj;
            String packageName = "";
            if (obj instanceof String)
                packageName = (String) obj;
            switch (msg.what) {
                case PM_INSTALL_MSG:
                    packageInstallObserver.packageInstalled(packageName, msg.arg1);
                    break;
                case PM_UNINSTALL_MSG:
                    packageUninstallObserver.packageUninstalled(packageName, msg.arg1);
                    break;
                case PM_MOVE_MSG:
                    packageMoveObserver.packageMoved(packageName, msg.arg1);
                    break;
                case PM_TEST_MSG:
                    // The test result is always reported under the name "test"; the observer then
                    // settles all three modes from it.
                    pmTestObserver.packageInstalled("test", msg.arg1);
            }
        }
    }

    /**
     * Port of the root helper's local socket, taken from the socket-port broadcast and shared by
     * all instances.
     */
    private static int serverSocketProt = INVALIDE_SOCKET_PORT;

    /**
     * Turns each result broadcast into a main-thread message carrying the packageName extra and
     * the resultCode extra, which defaults to 0.
     */
    public class SlientInstallReceiver extends BroadcastReceiver implements SilentInstallConstant {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("action_com.lenovo.leos.appstore.INSTALL_RESULT".equals(intent.getAction())) {
                // Every result action refreshes the activity time that isSocketOverTime compares
                // against.
                lastPmhWorkTime = System.currentTimeMillis();
                String packageName = intent.getStringExtra("packageName");
                int returnCode = intent.getIntExtra("resultCode", 0);
                LogHelper.d("SilentInstall", "packageName:" + packageName + ",resultCode:" + returnCode);
                Message msg = handler.obtainMessage(PM_INSTALL_MSG, packageName);
                msg.arg1 = returnCode;
                msg.sendToTarget();
            } else if ("action_com.lenovo.leos.appstore.UNINSTALL_RESULT".equals(intent.getAction())) {
                lastPmhWorkTime = System.currentTimeMillis();
                String packageName = intent.getStringExtra("packageName");
                int returnCode = intent.getIntExtra("resultCode", 0);
                LogHelper.d("SilentInstall", "packageName:" + packageName + ",resultCode:" + returnCode);
                Message msg = handler.obtainMessage(PM_UNINSTALL_MSG, packageName);
                msg.arg1 = returnCode;
                msg.sendToTarget();
            } else if ("action_com.lenovo.leos.appstore.MOVE_RESULT".equals(intent.getAction())) {
                lastPmhWorkTime = System.currentTimeMillis();
                String packageName = intent.getStringExtra("packageName");
                int returnCode = intent.getIntExtra("resultCode", 0);
                LogHelper.d("SilentInstall", "packageName:" + packageName + ",resultCode:" + returnCode);

                Message msg = handler.obtainMessage(PM_MOVE_MSG, packageName);
                msg.arg1 = returnCode;
                msg.sendToTarget();
            } else if ("action_com.lenovo.leos.appstore.TEST_RESULT".equals(intent.getAction())) {
                lastPmhWorkTime = System.currentTimeMillis();
                int returnCode = intent.getIntExtra("resultCode", 0);
                LogHelper.d("SilentInstall", "test PM resultCode:" + returnCode);

                Message msg = handler.obtainMessage(PM_TEST_MSG);
                msg.arg1 = returnCode;
                msg.sendToTarget();
            } else if ("action_com.lenovo.leos.appstore.SOCKET_PORT".equals(intent.getAction())) {
                // A missing port yields the invalid value and resets the activity time to zero;
                // movePackageByRoot still takes the shell path because the port is invalid.
                serverSocketProt = intent.getIntExtra("port", INVALIDE_SOCKET_PORT);
                if (serverSocketProt == INVALIDE_SOCKET_PORT)
                    lastPmhWorkTime = 0;
                LogHelper.d("SilentInstall", "serverSocketProt:" + serverSocketProt);
            }

        }
    }

    /**
     * Binder proxy to the external installer, set when the connection arrives and cleared on
     * disconnect; null until bound.
     */
    private ISilentInstallerService mSilentInstallerService;

    private static SilentInstallAssistant instance = null;
    /**
     * Also serves as the monitor that getSilentService waits on and that onServiceConnected
     * notifies.
     */
    private SlientInstallConnection mSlientInstallConnection = new SlientInstallConnection();
    PackageManager pm;
    Context context;

    /**
     * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only this
     * app's broadcasts reach it. The external service is bound only when that feature is enabled.
     */
    protected SilentInstallAssistant(Context context) {
        this.context = context;

        filter.addAction("action_com.lenovo.leos.appstore.TEST_RESULT");
        filter.addAction("action_com.lenovo.leos.appstore.UNINSTALL_RESULT");
        filter.addAction("action_com.lenovo.leos.appstore.SOCKET_PORT");
        filter.addAction("action_com.lenovo.leos.appstore.MOVE_RESULT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
        pmReceiverRegisted = true;
        if (AppUtil.isEnableExternalSilentInstaller()) {
            initSilentService();
        }
    }

    /**
     * Returns the cached flag without probing; it stays false until the local branch of
     * checkNormalInstallPermission succeeds.
     */
    public boolean hasNormalInstallPermission() {
        return hasNormalInstallPermission;
    }

    /**
     * Asks the external service when it is enabled and present. Otherwise it returns false at once
     * when shouldDirectInstallLca holds, and else asks SilentInstaller, marking install mode
     * normal on success and caching the result.
     */
    public boolean checkNormalInstallPermission() {
        boolean result = false;

        if (AppUtil.isEnableExternalSilentInstaller()
                && SilentInstallUtil.existSilentInstaller(this.context)) {
            result = checkNormalPermissionRemote();
        } else {
            if (InstallHelper.shouldDirectInstallLca(this.context)) {
                return result;
            }
            result = SilentInstaller.hasNormalInstallPermission(this.context);
            if (result)
                silentInstallMode = SLIENT_INSTALL_MODE_NORMAL;
            hasNormalInstallPermission = result;
        }
        return result;
    }

    /**
     * Same split as the install check, but a remote answer does not change the uninstall mode.
     */
    public boolean checkNormalUninstallPermission() {
        boolean result = false;
        if (AppUtil.isEnableExternalSilentInstaller()
                && SilentInstallUtil.existSilentInstaller(this.context)) {
            result = checkNormalUninstallPermissionRemote();
        } else {
            result = SilentInstaller.hasNormalUninstallPermission(this.context);
            if (result)
                silentUninstallMode = SLIENT_UNINSTALL_MODE_NORMAL;
        }
        return result;
    }

    /**
     * Succeeds when this process or its caller holds MOVE_PACKAGE; a denial leaves the mode for
     * checkMovePermission to mark unable.
     */
    public boolean checkNormalMovePermission() {
        boolean result = this.context
                .checkCallingOrSelfPermission("android.permission.MOVE_PACKAGE")
                == PackageManager.PERMISSION_GRANTED;
        if (result)
            silentMoveMode = SLIENT_MOVE_MODE_NORMAL;
        return result;
    }

    /**
     * Goes through getSilentService, which waits about two seconds for the binding. Calling on a
     * null proxy throws, the general catch takes it, and false is returned.
     */
    public boolean checkNormalUninstallPermissionRemote() {

        boolean result = false;
        try {
            result = getSilentService().checkNormalUninstallPermission();
        } catch (RemoteException e) {
            e.printStackTrace();
            LogHelper.i("SilentInstall", "exp=", e);
        } catch (Exception e) {
            LogHelper.i("SilentInstall", "exp=", e);
        }
        return result;
    }

    /**
     * With the external service in use it asks the service every time; otherwise it is true only
     * once install mode is normal or shell, with no probing.
     */
    public boolean haveFastInstallPermission() {
        boolean result =false;
        if (AppUtil.isEnableExternalSilentInstaller()&&
                SilentInstallUtil.existSilentInstaller(this.context)) {
            result = haveFastInstallPermissionRemote();
        }else{
            result = (silentInstallMode == SLIENT_INSTALL_MODE_NORMAL || silentInstallMode == SLIENT_INSTALL_MODE_SHELL) ;
        }
        return result;
    }

    /**
     * Calls the current proxy without waiting for a binding; any failure, including no proxy yet,
     * yields false.
     */
    public boolean haveFastInstallPermissionRemote() {
        boolean result = false;
        try {
            result = mSilentInstallerService.haveFastInstallPermission();
        } catch (RemoteException e) {
            e.printStackTrace();
            LogHelper.i("SilentInstall", "exp", e);
        } catch (Exception e) {
            LogHelper.i("SilentInstall", "exp", e);
        }

        return result;
    }

    /**
     * Uninstall counterpart of haveFastInstallPermission.
     */
    public boolean haveFastUninstallPermission() {
        boolean result =false;
        if (AppUtil.isEnableExternalSilentInstaller()&&
                SilentInstallUtil.existSilentInstaller(this.context)) {
            result = haveFastUninstallPermissionRemote();
        }else{
            result = (silentUninstallMode == SLIENT_UNINSTALL_MODE_NORMAL || silentUninstallMode == SLIENT_UNINSTALL_MODE_SHELL);
        }
        return result;
    }

    /**
     * Moves have no remote branch, so the answer comes only from the local move mode.
     */
    public boolean haveFastMovePermission() {
        return (silentMoveMode == SLIENT_MOVE_MODE_NORMAL || silentMoveMode == SLIENT_MOVE_MODE_SHELL);
    }

    public boolean haveFastUninstallPermissionRemote() {

        boolean result = false;
        try {
            result = mSilentInstallerService.haveFastUninstallPermission();
        } catch (RemoteException e) {
            e.printStackTrace();
            LogHelper.i("SilentInstall", "exp=", e);
        } catch (Exception e) {
            LogHelper.i("SilentInstall", "exp=", e);
        }

        return result;
    }

    /**
     * All remote checks share one shape: fetch the service, call it, and return false on any
     * exception.
     */
    private boolean checkInstallPermissionRemote() {
        boolean result = false;
        try {
            result = getSilentService().checkInstallPermission();
        } catch (RemoteException e) {
            e.printStackTrace();
            LogHelper.i("SilentInstall", "exp", e);
        } catch (Exception e) {
            LogHelper.i("SilentInstall", "exp", e);
        }

        return result;
    }

    private boolean checkUninstallPermissionRemote() {
        boolean result = false;
        try {
            result = getSilentService().checkUninstallPermission();
        } catch (RemoteException e) {
            e.printStackTrace();
            LogHelper.i("SilentInstall", "exp", e);
        } catch (Exception e) {
            LogHelper.i("SilentInstall", "exp", e);
        }

        return result;
    }

    private boolean checkNormalPermissionRemote() {
        boolean result = false;
        try {
            result = getSilentService().checkNormalPermission();
        } catch (RemoteException e) {
            e.printStackTrace();
            LogHelper.e("SilentInstall", "exp", e);
        } catch (Exception e) {
            LogHelper.i("SilentInstall", "exp=", e);
        }

        return result;
    }

    /**
     * Its result decides whether the install and uninstall checks fall back to shell mode.
     */
    private boolean checkRootPermission() {
        LogHelper.i("SilentInstall", "checking super user permission...");
        return SilentInstaller.hasRootPermission();
    }

    /**
     * Returns true at once when fast permission is already known, and false when an earlier check
     * found none. Otherwise it tries normal permission and then root, and a root grant raises all
     * three modes to shell. With the external service in use, the service's answer is returned as
     * is.
     */
    public boolean checkInstallPermission() {
        boolean result = true;
        if (AppUtil.isEnableExternalSilentInstaller()
                && SilentInstallUtil.existSilentInstaller(this.context)) {
            result = checkInstallPermissionRemote();
        } else if (!haveFastInstallPermission()) {
            if (silentInstallMode == SLIENT_INSTALL_MODE_UNABLE) {
                result = false;
            } else {
                // Both states are checked again under the lock, since another thread may have
                // settled the mode while this one waited.
                synchronized(this) {
                    if (haveFastInstallPermission())
                        return result;
                    if (silentInstallMode == SLIENT_INSTALL_MODE_UNABLE) {
                        return false;
                    }

                    if (checkNormalInstallPermission()) {
                        silentInstallMode = SLIENT_INSTALL_MODE_NORMAL;
                        LogHelper.i("SilentInstall", "silentInstallMode = SLIENT_INSTALL_MODE_NORMAL");
                    } else {
                        if (checkRootPermission()) {
                            silentInstallMode = SLIENT_INSTALL_MODE_SHELL;
                            silentUninstallMode = SLIENT_UNINSTALL_MODE_SHELL;
                            silentMoveMode = SLIENT_MOVE_MODE_SHELL;

                        } else {
                            silentInstallMode = SLIENT_INSTALL_MODE_UNABLE;
                        }
                    }
                }
                if (silentInstallMode == SLIENT_INSTALL_MODE_UNABLE || silentInstallMode == SLIENT_INSTALL_MODE_UNKNOW) {
                    result = false;
                } else {
                    // Every enabled mode still needs a PackageManager; if getPm finds none, the
                    // mode goes back to unknown so a later call probes again.
                    getPm();
                    if (pm == null) {
                        silentInstallMode = SLIENT_INSTALL_MODE_UNKNOW;
                        result = false;
                    }
                }
            }

        }
        return result;
    }

    /**
     * Mirrors checkInstallPermission, but an install mode already at shell counts as root without
     * running su again, and a failed root check marks only uninstall as unable.
     */
    public boolean checkUninstallPermission() {
        boolean result = true;

        if (AppUtil.isEnableExternalSilentInstaller()
                && SilentInstallUtil.existSilentInstaller(this.context)) {
            result = checkUninstallPermissionRemote();
        } else if (!haveFastUninstallPermission()) {
            if (silentUninstallMode == SLIENT_UNINSTALL_MODE_UNABLE) {
                result = false;
            } else {
                synchronized(this) {
                    if (haveFastUninstallPermission())
                        return result;
                    if (silentUninstallMode == SLIENT_UNINSTALL_MODE_UNABLE) {
                        return false;
                    }
                    // checkNormalUninstallPermission can already set normal mode on its local
                    // path; the assignment here repeats it for the log line.
                    if (checkNormalUninstallPermission()) {
                        silentUninstallMode = SLIENT_UNINSTALL_MODE_NORMAL;
                        LogHelper.i("SilentInstall", "silentUninstallMode = SLIENT_UNINSTALL_MODE_NORMAL");
                    } else if (silentInstallMode == SLIENT_INSTALL_MODE_SHELL || checkRootPermission()) {
                        silentInstallMode = SLIENT_INSTALL_MODE_SHELL;
                        silentUninstallMode = SLIENT_UNINSTALL_MODE_SHELL;
                        silentMoveMode = SLIENT_MOVE_MODE_SHELL;

                    } else {
                        silentUninstallMode = SLIENT_UNINSTALL_MODE_UNABLE;
                    }
                }
                if (silentUninstallMode == SLIENT_UNINSTALL_MODE_UNABLE || silentUninstallMode == SLIENT_UNINSTALL_MODE_UNKNOW) {
                    result = false;
                } else {
                    getPm();
                    if (pm == null) {
                        silentUninstallMode = SLIENT_UNINSTALL_MODE_UNKNOW;
                        result = false;

                    }
                }
            }
        }

        return result;
    }

    /**
     * Mirrors the install check without a remote branch or root probe: a move is normal when
     * MOVE_PACKAGE is held and unable otherwise. Shell mode comes only from a root check in
     * another operation or a passing test result.
     */
    public boolean checkMovePermission() {
        boolean result = true;
        if (!haveFastMovePermission()) {
            if (silentMoveMode == SLIENT_MOVE_MODE_UNABLE) {
                result = false;
            } else {
                synchronized(this) {
                    if (haveFastMovePermission())
                        return result;
                    if (silentMoveMode == SLIENT_MOVE_MODE_UNABLE) {
                        return false;
                    }
                    if (checkNormalMovePermission()) {
                        silentMoveMode = SLIENT_MOVE_MODE_NORMAL;
                        LogHelper.i("SilentInstall", "silentMoveMode = SLIENT_MOVE_MODE_NORMAL");
                    } else {
                        silentMoveMode = SLIENT_MOVE_MODE_UNABLE;
                    }

                }
                if (silentMoveMode == SLIENT_MOVE_MODE_UNABLE || silentMoveMode == SLIENT_MOVE_MODE_UNKNOW) {
                    result = false;
                } else {
                    getPm();
                    if (pm == null) {
                        silentMoveMode = SLIENT_MOVE_MODE_UNKNOW;
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * onServiceConnected stores the proxy and wakes any thread blocked in getSilentService; a
     * disconnect only clears it.
     */
    private class SlientInstallConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized(this) {
                mSilentInstallerService = ISilentInstallerService.Stub
                        .asInterface(service);
                this.notifyAll();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mSilentInstallerService = null;
        }
    }

    /**
     * Returns the proxy at once when it is bound. Otherwise it waits up to 20 rounds of 100 ms,
     * about two seconds, and stops early once the proxy appears. It returns null if no binding has
     * arrived by then.
     */
    ISilentInstallerService getSilentService() {
        if (mSilentInstallerService != null)
            return mSilentInstallerService;

        synchronized(mSlientInstallConnection) {
            // Each round re-checks the field, because a wait can end by timeout or by the notify
            // from onServiceConnected.
            for (int i = 0; i < 20; i++) {
                try {
                    mSlientInstallConnection.wait(100);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (mSilentInstallerService != null) {
                    break;
                }
            }
        }
        return mSilentInstallerService;
    }

    /**
     * Binds only when there is no proxy yet and the external installer is installed; a failure to
     * bind is printed and otherwise ignored.
     */
    public synchronized void initSilentService() {

        if (mSilentInstallerService == null && SilentInstallUtil.existSilentInstaller(this.context)) {

            Intent i = new Intent("com.lenovo.leos.appstore.silentinstaller.intent.INSTALL_SERVICE");
            try {
                this.context.getApplicationContext().bindService(i, mSlientInstallConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the singleton from the application context; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized SilentInstallAssistant prepareInstance(Context context) {
        if (SilentInstallAssistant.instance == null) {
            instance = new SilentInstallAssistant(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The inner call takes the same class lock again, which Java allows because the lock is
     * reentrant.
     */
    public static SilentInstallAssistant getInstance(Context context) {
        if (SilentInstallAssistant.instance != null)
            return instance;

        synchronized(SilentInstallAssistant.class) {
            if (SilentInstallAssistant.instance != null)
                return instance;

            return prepareInstance(context);
        }
    }

    /**
     * Unregisters the receiver and drops the singleton, so the next getInstance builds a new one
     * and registers again.
     */
    public static void freeInstance() {
        if (instance != null) {
            instance.free();
            instance = null;
        }
    }

    /**
     * An unregister error, such as a receiver already removed, is logged and the flag is still
     * cleared.
     */
    private void free() {
        if (pmReceiverRegisted) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogHelper.w("SilentInstall", "erro:", e);
            }
            pmReceiverRegisted = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }

    /**
     * Asks for the PackageManager up to 20 times with 50 ms pauses, about one second, while it is
     * null; an interrupt is logged and the loop continues.
     */
    private void getPm() {

        int retries = 20;
        while (pm == null && retries-- > 0) {
            pm = this.context.getPackageManager();
            if (pm == null) {
                try {
                    sleep(50);
                }
                catch (InterruptedException e) {
                    LogHelper.e("SilentInstall", "", e);
                }
            }
        }

    }

    private final Object waitObject = new Object();

    /**
     * Timed wait on a private monitor, used as an interruptible pause; nothing in this class
     * notifies waitObject, so each call lasts about the given time unless interrupted.
     */
    private void sleep(long millis) throws InterruptedException {
        synchronized(waitObject) {
            waitObject.wait(millis);
        }
    }

    /**
     * Sends a move command to the root helper. The shell is used when there is no port, socket
     * mode is not yet on, or the helper is stale; otherwise the socket gets up to three tries 100
     * ms apart before the shell takes over. The method then waits on the observer for the result
     * broadcast, and in all cases an unfinished observer is given code 2 and the su process and
     * its stream are released.
     */
    private synchronized void movePackageByRoot(String packageName,
            PackageMoveObserver observer, int flags) {
        try {
            if (serverSocketProt == INVALIDE_SOCKET_PORT || !isUseSocketMode || isSocketOverTime()) {

                // The first root move always goes through the shell and switches socket mode on
                // before the command is built, so that command already carries true.
                isUseSocketMode = true;
                movePackageByShell(packageName, flags);
            } else {
                for (int i = 0; i < 3; i++) {
                    try {
                        movePackageBySocket(packageName, flags);
                        break;
                    } catch (Exception e) {
                        LogHelper.e("SilentInstall", "erro in installPackageBySocket", e);
                        // On the third failed try the shell is used instead of a fourth socket
                        // attempt.
                        if (i == 2) {
                            movePackageByShell(packageName, flags);
                        } else {
                            sleep(100);
                        }
                    }
                }

            }

            // Up to 60 rounds of 2 seconds, about two minutes; each round ends early on a notify
            // and then re-checks isFinished.
            synchronized(observer) {
                int retries = 60;
                while (!observer.isFinished() && retries-- > 0) {
                    try {
                        observer.wait(2000);
                    } catch (InterruptedException e) {
                        // keep waiting for the result
                    }
                }
            }
        } catch (Exception e) {
        	LogHelper.e("SilentInstall", "fail to installPackageByRoot", e);
        }
        finally {
            if (!observer.isFinished()) {
                observer.packageMoved(packageName, 2);
            }
			
            // The su process is destroyed only after the wait, so the helper had the whole wait to
            // report back.
            if (processShell != null) {
                try {
                    processShell.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                processShell = null;
            }
            if (osShell != null) {
                try {
                    osShell.close();
                    osShell = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Starts su and writes the move script to its standard input without waiting for it; the
     * process and stream stay in fields for movePackageByRoot to release.
     */
    private void movePackageByShell(String packageNme, int flags) throws IOException {

        String command = getMovePackageShellScript(packageNme, flags);
        processShell = Runtime.getRuntime().exec("su");
        osShell = new DataOutputStream(processShell.getOutputStream());
        osShell.writeBytes(command);
        osShell.flush();
        LogHelper.d("SilentInstall", "install by shell.");
    }

    private void movePackageBySocket(String packageNme, int flags) throws IOException {

        LogHelper.d("SilentInstall", "connect socket by port:" + serverSocketProt);

        Socket socket = new Socket("127.0.0.1", serverSocketProt);
        try {

        String command = getMoveScoketCommands(packageNme, flags);

        LogHelper.d("SilentInstall", command);

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        writer.write(command);
        writer.flush();
        writer.close();
        } finally {
            socket.close();
        }
        LogHelper.d("SilentInstall", "install by socket in port:" + serverSocketProt);
    }

    private Process processShell = null;
    private DataOutputStream osShell = null;
    /**
     * Success sets all three modes to shell; any other result resets them to unknown, so the next
     * operation probes again. It then marks itself finished and wakes one waiter.
     */
    final PmTestObserver pmTestObserver = new PmTestObserver() {
        @Override
        public void packageInstalled(String packageName, int returnCode) {
            if (returnCode == PM_TEST_SUCCESS) {
                silentInstallMode = SLIENT_INSTALL_MODE_SHELL;
                silentUninstallMode = SLIENT_UNINSTALL_MODE_SHELL;
                silentMoveMode = SLIENT_MOVE_MODE_SHELL;
            } else {
                silentInstallMode = SLIENT_INSTALL_MODE_UNKNOW;
                silentUninstallMode = SLIENT_UNINSTALL_MODE_UNKNOW;
                silentMoveMode = SLIENT_MOVE_MODE_UNKNOW;
            }
            synchronized(this) {
                finished = true;
                notify();
            }
        }
    };

    /**
     * Drops the shared worker handler and quits its looper, so the next getBusinessHandler starts
     * a fresh thread instead of queuing behind an unfinished task.
     */
    private static void resetBusinessHandler() {
        if (businessHandler != null) {
            Handler temHandler = businessHandler;
            businessHandler = null;
            temHandler.getLooper().quit();
        }
    }

    /**
     * Posts a MovePackageTask to the worker thread, or reports code 3 at once when no
     * PackageManager can be found, then blocks on the caller's observer until it finishes or time
     * runs out.
     */
    private synchronized void movePackageByNormal(String packageName,
            final PackageMoveObserver observer, int flags) {
        LogHelper.d("SilentInstall", "movePackageByNormal method");
        if (pm == null) {
            getPm();
        }
		// The do-while always waits once, and up to 36 more rounds follow while unfinished: 37
		// rounds of 5 seconds, about 185 seconds.
		int retries = 36;
        if (pm != null)
            getBusinessHandler().post(new MovePackageTask(this, packageName, observer, flags));
        else
            observer.packageMoved(packageName, 3);


        synchronized(observer) {
            do {
                try {
                    observer.wait(5000);
                } catch (InterruptedException e) {
                    Log.i("SilentInstall", "movePackageByNormal InterruptedException");
                }
            } while (!observer.isFinished() && retries-- > 0);
        }

        LogHelper.d("SilentInstall", "movePackageByNormal observer finish");
        
        // On timeout the worker thread is replaced, so later moves run on a new thread, and the
        // observer is given code 2.
        if (!observer.isFinished()) {
            resetBusinessHandler();
           observer.packageMoved(packageName, 2);
            LogHelper.e("SilentInstall", "movePackageByNormal observer time out for "+packageName);
        }

    }

    /**
     * The move check runs only while the mode is unknown, and a failed check gives the caller's
     * observer code 6. Normal mode waits on the caller's observer directly; shell mode waits on
     * the shared move observer, which receives the broadcast results.
     */
    public synchronized void movePackage(String packageName, PackageMoveObserver observer, int flags) {
        Log.i("SilentInstall", "install methord");
        if (silentMoveMode == SLIENT_MOVE_MODE_UNKNOW && !checkMovePermission()) {
            LogHelper.w("SilentInstall", "unable to do slient install:");
            observer.packageMoved(packageName, 6);
        } else {
            // Reset with the caller's observer before either path runs, so state from an earlier
            // move is not reused.
            packageMoveObserver.reset(observer);
            if (silentMoveMode == SLIENT_MOVE_MODE_NORMAL) {
                movePackageByNormal(packageName, observer, flags);
            } else if (silentMoveMode == SLIENT_MOVE_MODE_SHELL) {
                movePackageByRoot(packageName, packageMoveObserver, flags);
            }
        }
    }

    /**
     * Shared install observer, reset before each local install and read afterwards for its code;
     * IntentHandler also delivers install broadcasts to it.
     */
    final PackageInstallObserver packageInstallObserver = new PackageInstallObserver();

    /**
     * One worker thread for all instances, created on first use at maximum priority; it runs
     * MovePackageTask and can be replaced by resetBusinessHandler.
     */
    private static Handler businessHandler;

    private static Handler getBusinessHandler() {
        if (businessHandler == null) {
            HandlerThread ht = new HandlerThread("SilentInstallBusinessHandler");
            ht.setPriority(HandlerThread.MAX_PRIORITY);
            ht.start();
            businessHandler = new Handler(ht.getLooper());
        }
        return businessHandler;
    }

    final PackageUninstallObserver packageUninstallObserver = new PackageUninstallObserver();

    final PackageMoveObserver packageMoveObserver = new PackageMoveObserver();

    /**
     * Installs synchronously through SilentInstaller, so the observer is marked finished before
     * its result is set. Each listed installer result maps to its SilentInstallConstant code, and
     * any other result becomes INSTALL_FAILED.
     */
    private synchronized void installPackageByNewMethod(String filePath, PackageInstallObserver observer, int flags, String packageName) {
        LogHelper.d("SilentInstall", "installPackage2 method");

        int returnCode;

        int res = SilentInstaller.install(this.context, filePath);
        // The packageName passed in is the name argument that installPackage receives.
        observer.setFinished();
        // map the installer result to the code reported to the observer
        switch (res) {
            case SilentInstaller.INSTALL_PERMISSION_INVALID:
                returnCode = SilentInstallConstant.INSTALL_FAILED_SECURITY;
                break;
            case SilentInstaller.INSTALL_SUCCESS:
                returnCode = SilentInstallConstant.INSTALL_SUCCEEDED;
                break;
            case SilentInstaller.INSTALL_FAILED_PACKAGE_INVALID:
                returnCode = SilentInstallConstant.INSTALL_FAILED_FILE_NOT_EXIT;
                break;
            case SilentInstaller.INSTALL_FAILED_PACKAGE_CONTENT_ERROR:
                returnCode = SilentInstallConstant.INSTALL_FAILED_FILE_INVALIDE;
                break;
            case SilentInstaller.INSTALL_FAILED_PACKAGE_CERTIFICATE_ERROR:
                returnCode = SilentInstallConstant.INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES;
                break;
            case SilentInstaller.INSTALL_FAILED_MISSING_SHARED_LIBRARY:
                returnCode = SilentInstallConstant.INSTALL_FAILED_MISSING_SHARED_LIBRARY;
                break;
            case SilentInstaller.INSTALL_FAILED_INSUFFICIENT_STORAGE:
                returnCode = SilentInstallConstant.INSTALL_FAILED_INSUFFICIENT_STORAGE;
                break;
            default:
                returnCode = SilentInstallConstant.INSTALL_FAILED;
        }
        observer.packageInstalled(packageName, returnCode);
        LogHelper.d("SilentInstall", "installPackage2 observer finish");
    }
    
    // the socket helper is considered stale when no result arrived for 115 seconds
    private boolean isSocketOverTime() {
        // A zero time, from no broadcast yet or from an invalid port, counts as fresh, so only a
        // recorded helper that has gone quiet is stale.
        return lastPmhWorkTime == 0 ? false : (System.currentTimeMillis() - lastPmhWorkTime) > SOCKET_CLIENT_OVER_TIME;
    }

    private void installPackageByShell(String packageNme, int flags) throws IOException {

        String command = getInstallShellScript(packageNme, flags);
        this.processShell = Runtime.getRuntime().exec("su");
        this.osShell = new DataOutputStream(this.processShell.getOutputStream());
        this.osShell.writeBytes(command);
        this.osShell.flush();
        LogHelper.d("SilentInstall", "install by shell.");
    }

    /**
     * When no proxy exists it binds and gives the service 2 seconds. If the proxy is still null,
     * the resulting NullPointerException leads to one more try after 2 more seconds. Any failure
     * that remains returns INSTALL_FAILED.
     */
    public int installBySuperInstallerRemote(String filePath, String packageName, String versionCode) {
        int returnCode = INSTALL_FAILED;
        try {
            Log.i("SilentInstall", "mSilentInstallerService:" + mSilentInstallerService + " filePath" + filePath
                    + " packageName" + packageName + " versionCode:" + versionCode);
            if (mSilentInstallerService == null) {
                initSilentService();
                Thread.sleep(2000);
            }
            returnCode = mSilentInstallerService.installBySuperInstaller(filePath, packageName, versionCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            try {
                Thread.sleep(2000);
                returnCode = mSilentInstallerService.installBySuperInstaller(filePath, packageName, versionCode);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (RemoteException e1) {
                e.printStackTrace();
            } catch (NullPointerException e1) {
                e1.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return returnCode;
    }

    /**
     * The external service wins when it is enabled and present. Otherwise an unknown mode is
     * probed first and a failed probe returns INSTALL_FAILED_SECURITY. Any settled mode goes to
     * SilentInstaller and returns the shared observer's code.
     */
    public synchronized int installPackage(String filePath, int flags, String name, String packageName, String versionCode) {
        Log.i("SilentInstall", "install methord");
        int result;
        if (AppUtil.isEnableExternalSilentInstaller()
                && SilentInstallUtil.existSilentInstaller(this.context)) {
            result = installBySuperInstallerRemote(filePath, packageName, versionCode);
        } else if (silentInstallMode == SLIENT_INSTALL_MODE_UNKNOW && !checkInstallPermission()) {
            LogHelper.w("SilentInstall", "unable to do slient install:");
            result = INSTALL_FAILED_SECURITY;
        } else {
            packageInstallObserver.reset();
            installPackageByNewMethod(filePath, packageInstallObserver, flags, name);
            result = packageInstallObserver.getReturnCode();
        }
        return result;
    }

    //**********************************************卸载*********************************************************

    private void uninstallPackageByShell(String packageNme, int flags) throws IOException {

        String command = getUninstallShellScript(packageNme, flags);
        this.processShell = Runtime.getRuntime().exec("su");
        this.osShell = new DataOutputStream(this.processShell.getOutputStream());
        this.osShell.writeBytes(command);
        this.osShell.flush();
    }

    private void uninstallPackageBySocket(String packageNme, int flags) throws UnknownHostException, IOException {
        LogHelper.d("SilentInstall", "connect socket by prot:" + serverSocketProt);
        Socket socket = new Socket("127.0.0.1", serverSocketProt);

        String command = getUninstallScoketCommands(packageNme, flags);

        LogHelper.d("SilentInstall", command);

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        writer.write(command);
        writer.flush();
        writer.close();
    }

    /**
     * Synchronous uninstall through SilentInstaller; only the permission and success results get
     * their own codes, and everything else becomes UNINSTALL_FAILED.
     */
    private synchronized void uninstallPackageByNewMethod(String packagename , PackageUninstallObserver observer,
            int flags) {
        LogHelper.d("SilentInstall", "uninstallPackageByNewMethod methord");
        int returnCode;
        int res = SilentInstaller.uninstall(this.context, packagename);
        observer.setFinished();
        switch (res) {
            case SilentInstaller.UNINSTALL_PERMISSION_INVALID:
                returnCode = SilentInstallConstant.UNINSTALL_FAILED_SECURITY;
                break;
            case SilentInstaller.UNINSTALL_SUCCESS:
                returnCode = SilentInstallConstant.UNINSTALL_SUCCEEDE;
                break;
            default:
                returnCode = SilentInstallConstant.UNINSTALL_FAILED;
        }
        observer.packageUninstalled(packagename, returnCode);

        LogHelper.d("SilentInstall", "installPackage2 observer finish");

    }

    /**
     * Same gating as installPackage, written the other way round: the check runs only while the
     * mode is unknown, and its failure returns UNINSTALL_FAILED_SECURITY.
     */
    public synchronized int uninstallPackage(String packagename, int flags) {
        Log.i("SilentInstall", "uninstall methord");
        int result;
        if (AppUtil.isEnableExternalSilentInstaller()
                && SilentInstallUtil.existSilentInstaller(this.context)) {
            result = uninstallBySuperInstallerRemote(packagename, flags);
        } else if (silentUninstallMode != SLIENT_UNINSTALL_MODE_UNKNOW
                || checkUninstallPermission()) {
            packageUninstallObserver.reset();
            uninstallPackageByNewMethod(packagename,packageUninstallObserver,flags);
            result = packageUninstallObserver.getReturnCode();
        } else {
            LogHelper.w("SilentInstall", "unable to do slient uninstall:");
            result = UNINSTALL_FAILED_SECURITY;
        }
        return result;
    }

    /**
     * Unlike the remote install there is no binding step; with no proxy the NullPointerException
     * is caught and UNINSTALL_FAILED is returned.
     */
    public int uninstallBySuperInstallerRemote(String packagename, int flags) {
        int returnCode = UNINSTALL_FAILED;
        try {
            returnCode = this.mSilentInstallerService.uninstallPackage(packagename, flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return returnCode;
    }
    //*************************************************卸载结束***************************
    public int getSilentInstallMode() {
        // Raw mode value, unknown until a check or a test result has set it.
        return silentInstallMode;
    }

    /**
     * Two-line script: put this app's code path on CLASSPATH, then exec app_process so the Pm
     * class runs with the installTest argument.
     */
    String getTestInstallShellScript() {
        StringBuffer sb = new StringBuffer();
        sb.append("export CLASSPATH=").append(this.context.getPackageCodePath());
        sb.append("\n");
        sb.append(
                "exec app_process /system/bin ").append(
                Pm.class.getName());
        sb.append(" ").append("installTest").append("\n");
        return sb.toString();

    }

    /**
     * Same script shape with a move command. Bit 2 of flags selects -e, otherwise bit 1 selects
     * -i, and with neither bit -e is used. The quoted name and the socket-mode flag follow; for
     * example, flags 1 with socket mode on ends in move -i 'a.b' true.
     */
    String getMovePackageShellScript(String packageName, int flags) {
        StringBuffer sb = new StringBuffer();
        sb.append("export CLASSPATH=").append(this.context.getPackageCodePath());
        sb.append("\n");
        sb.append(
                "exec app_process /system/bin ").append(
                Pm.class.getName());
        sb.append(" ").append("move");
        if ((flags & 2) != 0) {
        	sb.append(" ").append("-e");
        }else if ((flags & 1) != 0) {
        	sb.append(" ").append("-i");
        }else{
        	sb.append(" ").append("-e");
        }
        sb.append(" ").append(shellQuote(packageName));
        sb.append(" ").append(isUseSocketMode);
        sb.append("\n");
        return sb.toString();
    }
    /**
     * Install script: bit 2 of flags adds -r before the quoted name, followed by the socket-mode
     * flag.
     */
    String getInstallShellScript(String packageName, int flags) {
        StringBuffer sb = new StringBuffer();
        sb.append("export CLASSPATH=").append(this.context.getPackageCodePath());
        sb.append("\n");
        sb.append(
                "exec app_process /system/bin ").append(
                Pm.class.getName());
        sb.append(" ").append("install");

        if ((flags & 2) != 0) {
            sb.append(" ").append("-r");
        }

        sb.append(" ").append(shellQuote(packageName));
        sb.append(" ").append(isUseSocketMode);
        sb.append("\n");
        return sb.toString();

    }

    /**
     * Uninstall script: bit 1 of flags adds -k before the quoted name.
     */
    String getUninstallShellScript(String packageName, int flags) {
        StringBuffer sb = new StringBuffer();
        sb.append("export CLASSPATH=").append(this.context.getPackageCodePath());
        sb.append("\n");
        sb.append(
                "exec app_process /system/bin ").append(
                Pm.class.getName());
        sb.append(" ").append("uninstall");

        if ((flags & 1) != 0) {
            sb.append(" ").append("-k");
        }

        sb.append(" ").append(shellQuote(packageName));
        sb.append(" ").append(isUseSocketMode);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' so the shell reads one word;
     * null becomes an empty quoted word. Example: a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        if (value == null) {
            return "''";
        }
        return "'" + value.replace("'", "'\\''") + "'";
    }

    private String getInstallScoketCommands(String packageName, int flags) {
        StringBuffer sb = new StringBuffer();

        sb.append("install").append(":");

        if ((flags & 2) != 0) {
            sb.append("-r").append(":");
        }

        sb.append(packageName).append("\n");
        return sb.toString();
    }

    private String getUninstallScoketCommands(String packageName, int flags) {
        StringBuffer sb = new StringBuffer();

        sb.append("uninstall").append(":");

        if ((flags & 1) != 0) {
            sb.append("-k").append(":");
        }

        sb.append(packageName).append("\n");
        return sb.toString();
    }

    /**
     * Colon-separated line with the same flag choice as the move script; for example, flags 2
     * gives move:-e: and then the unquoted name and a newline.
     */
    private String getMoveScoketCommands(String packageName, int flags) {
        StringBuffer sb = new StringBuffer();

        sb.append("move").append(":");

        if ((flags & 2) != 0) {
        	sb.append("-e").append(":");
        }else if ((flags & 1) != 0) {
        	sb.append("-i").append(":");
        }else{
        	sb.append("-e").append(":");
        }
        sb.append(packageName).append("\n");
        return sb.toString();
    }
}
