package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observer of the last package: adds its cache size and answers get_mobile_trash with the total.
 */
class TaskResult extends IPackageStatsObserver.Stub {
    final DeviceRequestHandler owner;
    final SocketMessage request;
    final IoSession session;

    TaskResult(DeviceRequestHandler owner, SocketMessage request, IoSession session) {
        this.owner = owner;
        this.request = request;
        this.session = session;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) throws RemoteException {
        if (succeeded && stats != null) {
            owner.packageSizeTotal += stats.cacheSize;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("mobile_junk_size", owner.packageSizeTotal);
            JSONObject json = new JSONObject();
            json.put("success", 1);
            json.put("data", data);
            session.write(new SocketMessage("REP_DEVICE", json.toString(), request.getSequence(), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
