/*
 * When run, delivers one named event with its data to each listener in EventDispatcher's static
 * list, in list order.
 */
package com.lenovo.anyshare;

import java.util.List;

class ListenerNotifier implements Runnable {
    final EventDispatcher owner;
    final String eventName;
    final String eventData;

    ListenerNotifier(EventDispatcher owner, String eventName, String eventData) {
        this.owner = owner;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public void run() {
        for (ResultListener listener : (List<ResultListener>) EventDispatcher.listeners)
            listener.onEvent(this.eventName, this.eventData);
    }
}
