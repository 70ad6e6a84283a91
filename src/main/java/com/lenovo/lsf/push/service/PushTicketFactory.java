/*
 * Hands out small ticket ids and builds PushTicketImpl objects with them. nextTicketId is
 * synchronized so the wrap check and the counter reset happen together. createTicket logs each new
 * id and passes it with the context to the ticket constructor.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.util.concurrent.atomic.AtomicInteger;

public class PushTicketFactory {
    private static AtomicInteger ticketCounter = new AtomicInteger(0);
    public static synchronized int nextTicketId() {
        int res;
        int curTicketId = ticketCounter.getAndIncrement();
        // Example: calls return 0, 1, ..., 255. The next call draws 256, installs a counter at 2
        // and returns 1, then the following call returns 2. After the first wrap, ids run 1..255
        // and 0 is not returned again.
        if(curTicketId > 255){
            ticketCounter = new AtomicInteger(2);
            res = 1;
        }else{
            res = curTicketId;
        }
        return res;
    }

    public static PushTicketImpl createTicket(Context context) {
        int currTicketId = nextTicketId();
        PushLogger.log(context,LogLevel.INFO,"PushTicketFactory.getPushTicketImpl",
                "new PushTicketImpl(PT_WAKE_LOCK-"+currTicketId+") instance created !!!");
        return new PushTicketImpl(context, currTicketId);
    }
}
