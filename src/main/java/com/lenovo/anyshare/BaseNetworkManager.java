/*
 * Keeps the shared state of a peer network session and passes its changes on to listeners. That
 * state is the role, the connect mode and state, the known connections, and an optional tone
 * sender and receiver. Subclasses implement connect and refresh, fill connections and set
 * localConnection. This class picks a connection by exact name or by a tone prefix and hands it to
 * connect. Each notify method calls every listener inside its own try block, so a listener that
 * throws is logged and the rest still run. The listener lists are copy-on-write, so listeners may
 * be added or removed while a notification is iterating.
 */
package com.lenovo.anyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseNetworkManager extends ConnectionManager {
    protected final Context context;
    /**
     * The device's own connection. getLocalConnection asserts it is set, and getToneId needs its
     * name to be at least four characters long.
     */
    protected Connection localConnection;
    private final NetworkStatusListener listener;
    private NetworkRole role;
    /**
     * Mode starts as auto and state as disconnected. Both are private and change only through the
     * synchronized setters below.
     */
    private ConnectMode connectMode = ConnectMode.MODE_AUTO;
    private ConnectState connectState = ConnectState.STATE_DISCONNECTED;
    private boolean scanEnabled;
    /**
     * The connection currently joined, or null. matchAndConnect compares its name with the tone
     * match to tell whether the same server is already reached.
     */
    protected Connection connectedConnection;
    /**
     * Candidates kept by subclasses. Being copy-on-write, it can be iterated by lookups and copied
     * for new scan listeners while it is being changed.
     */
    protected final List connections = new CopyOnWriteArrayList();
    private final List connectListeners = new CopyOnWriteArrayList();
    private ReceiverCallback receiverCallback;
    private ToneReceiver toneReceiver;
    private boolean toneReceiverEnabled;
    private ToneSender toneSender;
    private boolean toneSenderEnabled;
    private final List scanListeners;
    /**
     * Prefix to resolve against connection names. matchAndConnect requires it to be non-null and
     * clears it after one lookup, and enableToneReceiver clears it on every call.
     */
    protected String targetName;

    /**
     * Context and status listener must be non-null or the assertions fail. Tone sender and
     * receiver may be null, in which case the tone methods skip them but still record their
     * enabled flags.
     */
    protected BaseNetworkManager(Context paramContext, NetworkStatusListener paramNetworkStatusListener, ToneSender paramToneSender, ToneReceiver paramToneReceiver)
    {
        this.role = NetworkRole.IDLE;
        this.scanEnabled = false;
        this.scanListeners = new CopyOnWriteArrayList<ScanListener>();
        this.toneSenderEnabled = false;
        this.toneReceiverEnabled = false;
        // Built once, so every toneReceiver.start call, in enableToneReceiver and resumeTones,
        // gets the same callback object.
        this.receiverCallback = new ReceiverStateListener(this);
        Assert.notNull(paramContext);
        Assert.notNull(paramNetworkStatusListener);
        this.context = paramContext;
        this.listener = paramNetworkStatusListener;
        this.toneSender = paramToneSender;
        this.toneReceiver = paramToneReceiver;
    }

    /**
     * Exceptions from the status listener are logged, not rethrown, so notifyNetworkStatus still
     * reaches the scan listeners after it.
     */
    private void notifyListener(NetworkRole paramNetworkRole, boolean paramBoolean)
    {
        try
        {
            this.listener.onNetworkStatus(paramNetworkRole, paramBoolean);
        }
        catch (Exception localException)
        {
            Logger.w("NetworkManager", localException);
        }
    }

    protected abstract void connect(Connection paramConnection, ConnectMode paramConnectMode);

    /**
     * Connects in user mode to the first connection whose name equals the argument and returns it.
     * Returns null and connects nothing when no name matches.
     */
    public Connection connectByName(String paramString)
    {
        Iterator localIterator = this.connections.iterator();
        while (localIterator.hasNext())
        {
            Connection localConnection = (Connection)localIterator.next();
            if (localConnection.getName().equals(paramString))
            {
                connect(localConnection, ConnectMode.MODE_USER);
                return localConnection;
            }
        }
        return null;
    }

    public void addConnectListener(ConnectListener paramConnectListener)
    {
        Assert.notNull(paramConnectListener);
        this.connectListeners.add(paramConnectListener);
        // Catches a new listener up on a tone connection that is already in place. The client role
        // is announced again to the status and scan listeners, then only this listener gets
        // onConnectingByTone. This is also how a tone match made while no listener existed is
        // delivered later.
        if ((getConnectMode() == ConnectMode.MODE_TONE) && (getConnectState() == ConnectState.STATE_AUTO_CONNECTED))
        {
            connectAsClient();
            paramConnectListener.onConnectingByTone(getConnectedConnection().getDisplayName());
        }
    }

    /**
     * The new listener at once receives a copy of the current connections, so later changes to
     * connections do not alter the list it was handed.
     */
    public void addScanListener(ScanListener paramScanListener)
    {
        this.scanListeners.add(paramScanListener);
        ArrayList localArrayList = new ArrayList();
        localArrayList.addAll(this.connections);
        paramScanListener.onScanResult(localArrayList);
    }

    public void enableToneReceiver(boolean paramBoolean)
    {
        Logger.v("NetworkManager", "enableToneReceiver(%b)", new Object[] { Boolean.valueOf(paramBoolean) });
        // The flag is stored even with no receiver, because resumeTones reads it later. The
        // receiver is only started or stopped when its running state differs, so repeated calls do
        // not restart it.
        this.toneReceiverEnabled = paramBoolean;
        this.targetName = null;
        if (this.toneReceiver != null)
        {
            if ((this.toneReceiverEnabled) && (!this.toneReceiver.isRunning()))
                this.toneReceiver.start(this.receiverCallback);
            if ((!this.toneReceiverEnabled) && (this.toneReceiver.isRunning()))
                this.toneReceiver.stop();
        }
    }

    public void enableToneSender(boolean paramBoolean)
    {
        Logger.v("NetworkManager", "enableToneSender(%b)", new Object[] { Boolean.valueOf(paramBoolean) });
        // Starting calls getToneId, so localConnection must be set with a name of at least four
        // characters before the sender is enabled.
        this.toneSenderEnabled = paramBoolean;
        if (this.toneSender != null)
        {
            if ((this.toneSenderEnabled) && (!this.toneSender.isRunning()))
                this.toneSender.start(getToneId());
            if ((!this.toneSenderEnabled) && (this.toneSender.isRunning()))
                this.toneSender.stop();
        }
    }

    // Matches the prefix against the characters following the first one of each connection name.
    protected Connection findConnectionByPrefix(String paramString)
    {
        int i = paramString.length();
        // An empty prefix fails this assertion. For prefix "AB", the name "xAB9" matches because
        // substring(1, 3) is "AB". "ABxx" does not match, and neither does "AB", which is not
        // longer than the prefix. Names that are null are skipped, and the first match in list
        // order wins.
        Assert.isTrue(i > 0);
        Iterator localIterator = this.connections.iterator();
        while (localIterator.hasNext())
        {
            Connection localConnection = (Connection)localIterator.next();
            String str = localConnection.getName();
            if ((str != null) && (str.length() > i) && (str.substring(1, i + 1).equals(paramString)))
                return localConnection;
        }
        return null;
    }

    protected boolean hasConnectListeners()
    {
        return !this.connectListeners.isEmpty();
    }

    public boolean isConnected()
    {
        ConnectState localConnectState = getConnectState();
        // The connecting states count as connected too, so this is true from the start of an auto
        // or manual attempt.
        return (localConnectState == ConnectState.STATE_AUTO_CONNECTED) || (localConnectState == ConnectState.STATE_AUTO_CONNECTING) || (localConnectState == ConnectState.STATE_MANUAL_CONNECTED) || (localConnectState == ConnectState.STATE_MANUAL_CONNECTING);
    }

    public boolean isScanEnabled()
    {
        return this.scanEnabled;
    }

    protected void matchAndConnect()
    {
        // targetName must be set before this call. It is cleared right after the lookup, whether
        // or not a match is found, so each target is tried only once.
        String str = this.targetName;
        Assert.notNull((Object)str);
        ConnectMode localConnectMode = getConnectMode();
        Logger.v("NetworkManager", "matchAndConnect target is '%s', connectMode is %s", new Object[] { str, localConnectMode });
        Connection localConnection1 = findConnectionByPrefix(str);
        this.targetName = null;
        if (localConnection1 != null)
        {
            Connection localConnection2 = this.connectedConnection;
            Logger.v("NetworkManager", "origin " + localConnection2);
            Logger.v("NetworkManager", "target " + localConnection1);
            boolean sameServer = (localConnection2 != null) && (localConnection2.getName().equals(localConnection1.getName()));
            // An auto connection already at the matched server is not redone: the mode only
            // switches to tone. If connect listeners exist, the client role and the tone
            // connection are announced now. Otherwise addConnectListener announces them when a
            // listener arrives.
            if ((localConnectMode == ConnectMode.MODE_AUTO) && (getConnectState() == ConnectState.STATE_AUTO_CONNECTED) && sameServer)
            {
                setConnectMode(ConnectMode.MODE_TONE);
                if (hasConnectListeners())
                {
                    connectAsClient();
                    notifyConnectingByTone(localConnection1.getDisplayName());
                    Logger.v("NetworkManager", "matchAndConnect(): connected to the same server,  just notify (user & ConnectingTone), already connecting to by auto: " + localConnection1);
                }
            }
            else
            {
                // Covers every other case: a different server, no current connection, or another
                // mode or state. Each starts a tone-mode connect to the match.
                connect(localConnection1, ConnectMode.MODE_TONE);
            }
        }
    }

    protected void notifyServerStatus(boolean paramBoolean)
    {
        Iterator localIterator = this.scanListeners.iterator();
        while (localIterator.hasNext())
        {
            ScanListener localScanListener = (ScanListener)localIterator.next();
            try
            {
                localScanListener.onServerStatus(paramBoolean);
            }
            catch (Exception localException)
            {
                Logger.w("NetworkManager", localException);
            }
        }
    }

    /**
     * Tells every connect listener, then records a statistics event when statistics are enabled,
     * even if no listener was registered.
     */
    protected void notifyConnectingByTone(String paramString)
    {
        Logger.v("NetworkManager", "notifyConnectingByTone(%s), listeners: %d", new Object[] { paramString, Integer.valueOf(this.connectListeners.size()) });
        Iterator localIterator = this.connectListeners.iterator();
        while (localIterator.hasNext())
        {
            ConnectListener localConnectListener = (ConnectListener)localIterator.next();
            try
            {
                localConnectListener.onConnectingByTone(paramString);
            }
            catch (Exception localException)
            {
                Logger.w("NetworkManager", localException);
            }
        }
        if (Stats.enabled)
            Stats.getInstance().onEvent(this.context, "ConnectedByTone");
    }

    protected void notifyClientStatus(boolean paramBoolean)
    {
        Iterator localIterator = this.scanListeners.iterator();
        while (localIterator.hasNext())
        {
            ScanListener localScanListener = (ScanListener)localIterator.next();
            try
            {
                localScanListener.onClientStatus(paramBoolean);
            }
            catch (Exception localException)
            {
                Logger.w("NetworkManager", localException);
            }
        }
    }

    protected void notifyNetworkStatus(NetworkRole paramNetworkRole, boolean paramBoolean)
    {
        Logger.v("NetworkManager", "notifyNetworkStatusConnected(%s, %b) %s/%s", new Object[] { paramNetworkRole, Boolean.valueOf(paramBoolean), getConnectMode(), getConnectState() });
        notifyListener(paramNetworkRole, paramBoolean);
        // The status listener is called first. Then SERVER goes to onServerStatus and CLIENT to
        // onClientStatus of each scan listener, while IDLE reaches only the status listener.
        switch (paramNetworkRole)
        {
        case SERVER:
            notifyServerStatus(paramBoolean);
            break;
        case CLIENT:
            notifyClientStatus(paramBoolean);
            break;
        default:
            break;
        }
    }

    /**
     * Hands the caller's own list, not a copy, to every scan listener.
     */
    protected void notifyScanResult(List paramList)
    {
        Logger.d("NetworkManager", "notifyScanResult(" + paramList.size() + ")");
        Iterator localIterator = this.scanListeners.iterator();
        while (localIterator.hasNext())
        {
            ScanListener localScanListener = (ScanListener)localIterator.next();
            try
            {
                localScanListener.onScanResult(paramList);
            }
            catch (Exception localException)
            {
                Logger.w("NetworkManager", localException);
            }
        }
    }

    protected void notifyScanStarted()
    {
        Iterator localIterator = this.scanListeners.iterator();
        while (localIterator.hasNext())
        {
            ScanListener localScanListener = (ScanListener)localIterator.next();
            try
            {
                localScanListener.onScanStarted();
            }
            catch (Exception localException)
            {
                Logger.w("NetworkManager", localException);
            }
        }
    }

    /**
     * Stops whatever is running but keeps the enabled flags, so resumeTones restarts exactly the
     * tones that were enabled before the pause.
     */
    public void pauseTones()
    {
        if ((this.toneSenderEnabled) && (this.toneSender != null) && (this.toneSender.isRunning()))
            this.toneSender.stop();
        if ((this.toneReceiverEnabled) && (this.toneReceiver != null) && (this.toneReceiver.isRunning()))
            this.toneReceiver.stop();
    }

    public abstract void refresh();

    public void removeConnectListener(ConnectListener paramConnectListener)
    {
        this.connectListeners.remove(paramConnectListener);
    }

    public void removeScanListener(ScanListener paramScanListener)
    {
        this.scanListeners.remove(paramScanListener);
    }

    public void resumeTones()
    {
        if ((this.toneSenderEnabled) && (this.toneSender != null) && (!this.toneSender.isRunning()))
            this.toneSender.start(getToneId());
        if ((this.toneReceiverEnabled) && (this.toneReceiver != null) && (!this.toneReceiver.isRunning()))
            this.toneReceiver.start(this.receiverCallback);
    }

    /**
     * Goes through getLocalConnection, so it fails the assertion when no local connection is set.
     */
    public void sendMessage(String paramString, int paramInt)
    {
        getLocalConnection().sendMessage(paramString, paramInt);
    }

    protected void setRole(NetworkRole paramNetworkRole)
    {
        this.role = paramNetworkRole;
    }

    public NetworkRole getRole()
    {
        return this.role;
    }

    public void setScanEnabled(boolean paramBoolean)
    {
        this.scanEnabled = paramBoolean;
    }

    /**
     * Mode and state are read and written under this manager's lock. setConnectState changes both
     * in one locked step, so a synchronized reader never sees a new mode paired with the old
     * state.
     */
    public synchronized ConnectMode getConnectMode()
    {
        return this.connectMode;
    }

    public synchronized ConnectState getConnectState()
    {
        return this.connectState;
    }

    public Connection getConnectedConnection()
    {
        return this.connectedConnection;
    }

    public Connection getLocalConnection()
    {
        Assert.notNull(this.localConnection);
        return this.localConnection;
    }

    /**
     * Only announces the client role to listeners; it neither sets role nor starts a connection.
     */
    protected void connectAsClient() {
        notifyNetworkStatus(NetworkRole.CLIENT, true);
    }

    // The tone id is the three characters following the first one of the local name.
    protected String getToneId() {
        // A local name "X123abc" gives the tone id "123", the same slice findConnectionByPrefix
        // compares for a three-character prefix. A name shorter than four characters fails the
        // assertion.
        String str = this.localConnection.getName();
        Assert.isTrue(str.length() >= 4);
        return str.substring(1, 4);
    }

    public synchronized void setConnectMode(ConnectMode paramConnectMode) {
        this.connectMode = paramConnectMode;
    }

    public synchronized void setConnectState(ConnectMode paramConnectMode, ConnectState paramConnectState) {
        this.connectMode = paramConnectMode;
        this.connectState = paramConnectState;
    }

    public synchronized void setState(ConnectState paramConnectState) {
        this.connectState = paramConnectState;
    }

}
