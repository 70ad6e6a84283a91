package com.lenovo.lsf.push.service;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.address.ServerAddressHelper;
import com.lenovo.lsf.push.base.RegistryDao;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.pid.TicketManager;
import com.lenovo.lsf.push.util.DataLimitChecker;

import java.net.URI;

/** The registry plus what the engines need from outside: switch, network, server addresses and the service ticket. */
public class PushDAONetAware extends RegistryDao {
    protected Context context2;

    public PushDAONetAware(Context context) {
        super(context);
        this.context2 = context;
    }

    public boolean isSwitchOn() {
        return DataLimitChecker.isSwitchOn(context2);
    }

    public void setSwitch(Context context, boolean on) {
        DataLimitChecker.setSwitch(context, on);
    }

    public boolean isNetAvailable() {
        return !TextUtils.isEmpty(getNetworkType());
    }

    public String getNetworkType() {
        return DataLimitChecker.getNetworkType(context2);
    }

    /** The UDP engine runs while there is a network and an app registered. */
    public boolean shouldStartEngine() {
        return isNetAvailable() && !isEmpty();
    }

    /** An app registered whose push ticket has not come yet. */
    public boolean hasPending() {
        for (String sid : getOutdatedApps(0L)) {
            ContentValues info = getRegInfoBySid(sid);
            if (info != null && TextUtils.isEmpty(info.getAsString("pt"))) {
                return true;
            }
        }
        return false;
    }

    public String getServerAddr(String sid) {
        return ServerAddressHelper.getServerAddress(context2, sid);
    }

    /** The service ticket of the push server (a fresh one after the server refused the last, 401). */
    public String getServerSt() {
        boolean refresh = PushTicketImpl.authFailed;
        PushTicketImpl.authFailed = false;
        return new TicketManager(context2, "psb").getServiceTicket(refresh);
    }

    public String getSt() {
        return getServerSt();
    }

    public String getPollRequestUrl() {
        String server = getServerAddr("true".equalsIgnoreCase("false") ? "prw" : "psb");
        String st = getServerSt();
        if (server == null || st == null) {
            PushLogger.log(context2, LogLevel.INFO, "PushDAONetAware.getPollRequestUrl", "server=" + server + ", st=" + st);
            return null;
        }
        return server + "pushservice/2.0/poll?lpsst=" + st;
    }

    /** "host:port" of the UDP push server. */
    public String getPushUdpRequestUrl() {
        String server = getServerAddr("pudp");
        if (server == null) {
            return null;
        }
        try {
            URI uri = new URI(server);
            return uri.getHost() + ":" + uri.getPort();
        } catch (Exception e) {
            PushLogger.log(context2, LogLevel.ERROR, "PushDAONetAware.getPushUdpRequestUrl", "e=" + e);
            return null;
        }
    }
}
