package com.lenovo.lsf.push.base;

import android.content.Context;

import com.lenovo.lsf.push.service.PushDAONetAware;

/** Base of the push report: the registry, the push server's address and its service ticket. */
public class PushServiceBase extends PushDAONetAware {
    public PushServiceBase(Context context) {
        super(context);
    }
}
