/*
 * Gathers the device's changing radio and network state for statistics reporting: cell location,
 * network mode, IP address, APN or SSID, operator code and IMSI. Several lookups ask
 * MultiSimDeviceInfo for a given SIM slot first, then fall back to the platform TelephonyManager,
 * and in some cases to reflective calls, when the per-slot answer is null or empty. getCellInfo
 * and getDataAccessInfo are the aggregate entry points: each picks a slot with getReadySim and
 * fills a value object from the single-field getters. The cell-location getters keep their latest
 * reading in instance fields and can block the calling thread for about five seconds while
 * retrying. One lazily created instance is shared through getInstance.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.stat.vo.DynamicData.CellInfo;
import com.lenovo.lsf.push.stat.vo.DynamicData.DataAccessInfo;
import com.lenovo.lsf.device.MultiSimDeviceInfo;
import com.lenovo.lsf.device2.Reflect;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DynamicDataImpl extends AbstractData implements IDynamicData {
    /**
     * Context from the first getInstance call; it is used only for logging, while the queries use
     * their own context argument.
     */
    private Context mContext = null;
    /**
     * Latest CDMA reading from the retry loop, overwritten on every attempt, so after five failed
     * tries it holds the last, possibly null or incomplete, reading.
     */
    CdmaCellLocation cdmaCellLocation = null;
    GsmCellLocation gsmCellLocation = null;
    /**
     * Slot chosen by the most recent getDataAccessInfo call.
     */
    int readySimId = 0;
    TelephonyManager tm = null;
    private static IDynamicData instance = null;

    private DynamicDataImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Not synchronized; once the instance exists, the context passed to later calls is ignored.
     */
    public static IDynamicData getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicDataImpl(context);
        }
        return instance;
    }

    /**
     * Tries three sources in order: the per-slot location from MultiSimDeviceInfo, the default
     * TelephonyManager location, then the reflective getCellLocationGemini for the slot. It
     * returns null if all three give nothing. Callers cast the result to the CDMA or GSM subtype.
     */
    private CellLocation getCellLocation(Context context, int simId) {
        MultiSimDeviceInfo manager = MultiSimDeviceInfo.getInstance(context);

        CellLocation cellLocation = manager.getCellLocation(simId);
        if (cellLocation == null)
        {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // The default-slot location is read only when a SIM is present, and this fallback
            // ignores simId.
            if (tMgr.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
            {
                cellLocation = tMgr.getCellLocation();
            }
        }
        if (cellLocation == null)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            cellLocation = (CellLocation) Reflect.invokeMethod(tm, "getCellLocationGemini", new Class[]{int.class}, simId);
        }
        return cellLocation;
    }

    /**
     * Also treats the literal text "null" as empty: "" and "null" give true, "abc" gives false.
     */
    private boolean isEmpty(String str) {
        return (str == null || str.length() == 0 || "null".equals(str));
    }

    /**
     * Uses the same per-slot-then-default fallback, and turns an empty or "null" result into null
     * so callers see a single empty value.
     */
    private String getNetworkOperator(Context context, int simId) {
        // always get from mutiSim utils firstly.
        MultiSimDeviceInfo manager = MultiSimDeviceInfo.getInstance(context);
        String ret = manager.getNetworkOperator(simId);
        if (isEmpty(ret))
        {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getNetworkOperator();
        }

        if (isEmpty(ret))
        {
            ret = null;
        }
        return ret;
    }

    /**
     * @see IDynamicData#getAPN(Context)
     */
    @Override
    public String getAPN(Context context) {
        // The extra info of the active network serves as the APN; with no active network the
        // result is "", and the extra info itself may be null.
        ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.getExtraInfo();
        } else {
            return "";
        }
    }

    /**
     * @see IDynamicData#getCdmaCellLocation(Context, int)
     */
    @Override
    public CdmaCellLocation getCdmaCellLocation(Context context, int simId) {
        // Makes up to five attempts, sleeping one second after each failure, including the last. A
        // reading counts as complete only when no id is -1 and neither coordinate is
        // Integer.MAX_VALUE. An interrupt is swallowed and the loop goes on. If the location is
        // not a CdmaCellLocation, the cast throws, and getCellInfo's catch absorbs it.
        for (int i = 0; i < 5; ++i) {
            cdmaCellLocation = (CdmaCellLocation) getCellLocation(context, simId);
            if (cdmaCellLocation != null && cdmaCellLocation.getBaseStationId() != -1 && cdmaCellLocation.getNetworkId() != -1 && cdmaCellLocation.getSystemId() != -1 &&
                    cdmaCellLocation.getBaseStationLatitude() != Integer.MAX_VALUE && cdmaCellLocation.getBaseStationLongitude() != Integer.MAX_VALUE) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        return cdmaCellLocation;
    }

    /**
     * @see IDynamicData#getCellInfo(Context)
     */
    @Override
    public CellInfo getCellInfo(Context context) {
        // A CDMA phone fills all five fields; a GSM phone fills cell id, LAC and the network
        // operator string as system id, but no coordinates. Any other phone type, or an exception,
        // leaves the remaining fields unset.
        CellInfo cellInfo = new CellInfo();
        int readySim = getReadySim(context);
        try {
            if (getPhoneType(context, readySim) == TelephonyManager.PHONE_TYPE_CDMA) {
                CdmaCellLocation location = getCdmaCellLocation(context, readySim);
                if (location != null) {
                    cellInfo.setCellID("" + location.getBaseStationId());
                    cellInfo.setLocationID("" + location.getNetworkId());
                    cellInfo.setSystemID("" + location.getSystemId());
                    cellInfo.setLatitude("" + location.getBaseStationLatitude());
                    cellInfo.setLongitude("" + location.getBaseStationLongitude());
                }
            } else if (getPhoneType(context, readySim) == TelephonyManager.PHONE_TYPE_GSM) {
                GsmCellLocation location = getGsmCellLocation(context, readySim);
                if (location != null) {
                    cellInfo.setCellID("" + location.getCid());
                    cellInfo.setLocationID("" + location.getLac());
                    cellInfo.setSystemID(getNetworkOperator(context, readySim));
                }

            }
        } catch (Exception e) {
            // do nothing
        }
        // Fields that were never set are logged as whatever CellInfo holds by default.
        PushLogger.log(mContext, LogLevel.DEBUG, "DynamicDataImpl.CdmaListener.CdmaCellLocation", "cellID:" + cellInfo.getCellID() + " locationID:" +
                cellInfo.getLocationID() + " systemID:" + cellInfo.getSystemID() + " latitude:" + cellInfo.getLatitude() + " longitude:" + cellInfo.getLongitude());
        return cellInfo;
    }

    /**
     * @see IDynamicData#getDataAccessInfo(Context)
     */
    @Override
    public DataAccessInfo getDataAccessInfo(Context context) {
        DataAccessInfo dataAccessInfo = new DataAccessInfo();
        // Network mode must be set first, because the next line chooses SSID for "wifi" and APN
        // for every other mode, including "".
        dataAccessInfo.setNetworkMode(getNetworkMode(context));
        dataAccessInfo.setIp(getIP(context));
        dataAccessInfo.setApn((("wifi").equals(dataAccessInfo.getNetworkMode())) ? getSSID(context) : getAPN(context));
        // The operator code follows the ready slot, but the IMSI below always tries slot 0 first
        // and uses slot 1 only if slot 0 gives null or "", whatever slot is ready.
        readySimId = getReadySim(context);
        dataAccessInfo.setOperatorCode(getOperatorCode(context, readySimId));
        String sim1IMSI = getIMSI(context, 0);
        if (sim1IMSI == null || sim1IMSI.length() == 0) {
            sim1IMSI = getIMSI(context, 1);
        }
        dataAccessInfo.setImsi(sim1IMSI);

        PushLogger.log(mContext, LogLevel.DEBUG, "DynamicDataImpl.setDataAccessInfo",
                "DataAccessInfo is, networkMode:" + dataAccessInfo.getNetworkMode() + " ip:" +
                        dataAccessInfo.getIp() + " apn:" + dataAccessInfo.getApn() + " operatorCode:" + dataAccessInfo.getOperatorCode() + " imsi:" + dataAccessInfo.getImsi());
        return dataAccessInfo;
    }

    /**
     * @see IDynamicData#getGsmCellLocation(Context, int)
     */
    @Override
    public GsmCellLocation getGsmCellLocation(Context context, int simId) {

        // Uses the same five-try, one-second retry as the CDMA getter; here a reading is complete
        // when neither cid nor LAC is -1.
        for (int i = 0; i < 5; ++i) {
            gsmCellLocation = (GsmCellLocation) getCellLocation(context, simId);
            if (gsmCellLocation != null && gsmCellLocation.getCid() != -1 && gsmCellLocation.getLac() != -1) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // do nothing
            }
        }
        return gsmCellLocation;
    }

    /**
     * @see IDynamicData#getIMSI(Context, int)
     */
    @Override
    public String getIMSI(Context context, int simId) {
        MultiSimDeviceInfo manager = MultiSimDeviceInfo.getInstance(context);
        // Four sources are tried in order: MultiSimDeviceInfo, reflective getSubscriberId(int),
        // reflective getSubscriberIdGemini(int), then the default getSubscriberId. Each is tried
        // only while the result is still null or "". Unlike isEmpty, the text "null" is accepted
        // as a value.
        String ret = manager.getSubscriberId(simId);
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (ret == null || ret.length() == 0) {
            try {
                ret = (String) Reflect.invokeMethod(tm, "getSubscriberId", new Class[] { int.class }, simId);
            } catch (Exception e) {
                // do nothing
            }
        }
        if (ret == null || ret.length() == 0) {
            try {
                ret = (String) Reflect.invokeMethod(tm, "getSubscriberIdGemini", new Class[] { int.class }, simId);
            } catch (Exception e) {
                // do nothing
            }
        }

        if (ret == null || ret.length() == 0) {
            try {
                ret = tm.getSubscriberId();
            } catch (Exception e) {
                // do nothing
            }
        }

        return ret;
    }

    /**
     * @see IDynamicData#getIP(Context)
     */
    @Override
    public String getIP(Context context) {
        // Returns the first non-loopback address, IPv4 or IPv6, in the order the interfaces and
        // addresses are enumerated. It returns "" when there is none or on SocketException.
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress().toString();
                        return ip;
                    }
                }
            }
        } catch (SocketException ex) {
            // do nothing
        }
        return ip;
    }

    /**
     * @see IDynamicData#getNetworkMode(Context)
     */
    @Override
    public String getNetworkMode(Context context) {
        String ret = "";
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts as UNKNOWN so that a missing mobile or Wi-Fi NetworkInfo, whose getState call
        // fails and is caught, counts as not connected.
        NetworkInfo.State statemobile = NetworkInfo.State.UNKNOWN;
        try {
            statemobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
        } catch (Exception e) {
            // do nothing
        }
        NetworkInfo.State statewifi = NetworkInfo.State.UNKNOWN;
        try {
            statewifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
            // do nothing
        }
        // Wi-Fi wins over mobile when both are connected; with neither connected the result stays
        // "".
        if (statewifi == NetworkInfo.State.CONNECTED) {
            ret = "wifi";
        } else if (statemobile == NetworkInfo.State.CONNECTED) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ret = "2g";
                break;
            // Every network type other than GPRS, EDGE and CDMA maps to "3g", including unknown or
            // newer types.
            default:
                ret = "3g";
                break;
            }
        }
        return ret;
    }

    /**
     * @see IDynamicData#getOperatorCode(Context, int)
     */
    @Override
    public String getOperatorCode(Context context, int simId) {
        MultiSimDeviceInfo manager = MultiSimDeviceInfo.getInstance(context);
        // Falls back to the default SIM operator when the slot value is null or "", and may still
        // return "" or null.
        String ret = manager.getSimOperator(simId);
        if (ret == null || ret.length() == 0) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getSimOperator();
        }
        return ret;
    }

    /**
     * Not part of IDynamicData; getCellInfo compares its result with the CDMA and GSM constants,
     * calling it up to twice.
     */
    public int getPhoneType(Context context, int simId) {
        MultiSimDeviceInfo manager = MultiSimDeviceInfo.getInstance(context);
        // the phone type is read for the given SIM slot
        int ret = manager.getPhoneType(simId);
        // The TelephonyManager value is taken only when the manager reports
        // PHONE_TYPE_NONE.
        if (ret == TelephonyManager.PHONE_TYPE_NONE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ret = tm.getPhoneType();
        }

        return ret;
    }

    /**
     * @see IDynamicData#getReadySim(Context)
     */
    @Override
    public int getReadySim(Context context) {
        // Returns 1 only when slot 0 is not ready and slot 1 is ready; every other case, including
        // no ready SIM, gives 0. Example: slot 0 absent and slot 1 ready gives 1.
        int ret = 0;
        MultiSimDeviceInfo manager = MultiSimDeviceInfo.getInstance(context);
        if ((manager.getSimState(0) == TelephonyManager.SIM_STATE_READY)) {
            ret = 0;
        } else if ((MultiSimDeviceInfo.getInstance(context).getSimState(1) != TelephonyManager.SIM_STATE_READY)) {
            ret = 0;
        } else {
            ret = 1;
        }

        return ret;
    }

    /**
     * @see IDynamicData#getSSID(Context)
     */
    @Override
    public String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * @see IDynamicData#getBatteryState()
     */
    @Override
    public boolean getBatteryState() {
        // Reports false until stateChange has been set.
        return (stateChange != null) ? stateChange.getBatteryState() : false;
    }

    /**
     * @see IDynamicData#setBarraryState(boolean)
     */
    @Override
    public void setBarraryState(boolean old) {
        // Stores the flag through stateChange() and then logs the value read back.
        stateChange().setBatteryState(old);
        PushLogger.log(mContext, LogLevel.DEBUG, "DynamicDataImpl.setBarraryState", "BarraryState is :" + stateChange.getBatteryState());
    }

}
