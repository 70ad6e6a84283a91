/*
 * A ReceiverCallback bound to the network manager that created it.
 */
package com.lenovo.anyshare;

class ReceiverStateListener
        implements ReceiverCallback
{
    final BaseNetworkManager receiver;

    ReceiverStateListener(BaseNetworkManager paramBaseNetworkManager)
    {
        this.receiver = paramBaseNetworkManager;
    }
}
