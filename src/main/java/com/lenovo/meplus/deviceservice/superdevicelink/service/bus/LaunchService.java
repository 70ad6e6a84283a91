/*
 * Keeps a registry of peer devices reached over several buses and tells registered DeviceListener
 * objects when devices and their services appear, change or go. Bus events arrive through
 * onDeviceEvent, which records per-bus status in an Arbitrator and, for an online event, queries
 * the peer over the VirtualBus given to setConnector. Each answer goes through addDevice into the
 * shared devices map. Text messages reach handleMessage, which parses JSON actions to refresh
 * devices and services, or answers a peer's get_device_info with this device's own description
 * from selfInfo. Each device's version value is used as a bit set of the buses it is currently
 * reachable on.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.meplus.deviceservice.MacsInfo;
import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.DeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.EnhanceDevice;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as a channel on the bus and as the handler for its messages, pushes, responses and device
 * events. setConnector must be called before any device query or reply, because connector starts
 * as null.
 */
public class LaunchService extends BaseChannel implements ClientHandler {

    private LogUtils logger = LogUtils.getInstance();

    private VirtualBus connector = null;

    /**
     * Registered callbacks. A Vector locks each call on its own, so index loops over it read size
     * and element in separate steps.
     */
    private Vector<DeviceListener> listeners;

    /**
     * Describes the local device. Within this class only its services list is changed; the other
     * fields are read for the group check in addDevice and for the get_device_info reply.
     */
    private SFDeviceInfo selfInfo;

    /**
     * Known peers keyed by deviceId. Every access in this class locks on the map itself. Entries
     * are only added or updated here, never removed; a device that goes offline stays in the map
     * with state "offline".
     */
    private HashMap<String, SFDeviceInfo> devices;

    /**
     * Tracks the status of each device per bus reason. onDeviceEvent writes it,
     * response_device_info handling reads the status for reason "1", and the offline path asks it
     * whether the device is fully down.
     */
    private Arbitrator busTracker;

    public LaunchService(Context ctx, String serviceName) {

        listeners = new Vector<DeviceListener>();

        selfInfo = new SFDeviceInfo();

        devices = new HashMap<String, SFDeviceInfo>();

        busTracker = new Arbitrator();

        serviceInfo.setName(serviceName);
        // The id is the text after the first '@' in toString() with "1" appended; for example
        // "X@1a2b" becomes "1a2b1". toString() must therefore contain an '@', or the index 1
        // lookup throws.
        serviceInfo.setId(this.toString().split("@")[1] + "1");
        serviceInfo.setStatus("online");
        serviceInfo.setType("framework_internal");
        this.connected = false;

    }

    /**
     * Merges a peer description into devices and notifies listeners. Only peers whose group equals
     * selfInfo.group are accepted; the others are logged and dropped. connType is the bus bit the
     * description came over: 1, 2 or 4.
     */
    private void addDevice(SFDeviceInfo deviceInfo, int connType) {

        logger.log("superdevicelink", "LaunchService: ##################addDevice deviceInfo "+deviceInfo);

        String deviceId = deviceInfo.deviceId;

        if (deviceInfo.group != null && deviceInfo.group.equals(selfInfo.group)) {

            // A token for the peer is generated before the map is locked. This happens on every
            // accepted call, including refreshes of a known device.
            TokenManager.getInstance().generateToken(deviceId, deviceInfo.ssid);

            synchronized (devices) {

                // A known device keeps its stored object, so references listeners already hold
                // stay valid. Its fields are overwritten and the new bus bit is OR'd into version.
                // For example, stored version 1 refreshed with connType 2 gives 3.
                if (devices.containsKey(deviceId)) {
                    logger.log("superdevicelink", "LaunchService: found an exist device in server, refresh it! ");
                    SFDeviceInfo tmpInfo = devices.get(deviceId);
                    tmpInfo.mac = deviceInfo.mac;
                    tmpInfo.brand = deviceInfo.brand;
                    tmpInfo.model = deviceInfo.model;
                    tmpInfo.port = deviceInfo.port;
                    tmpInfo.deviceName = deviceInfo.deviceName;
                    tmpInfo.type = deviceInfo.type;
                    tmpInfo.extra = deviceInfo.extra;
                    tmpInfo.address = deviceInfo.address;
                    tmpInfo.location = deviceInfo.location;
                    tmpInfo.group = deviceInfo.group;
                    tmpInfo.ssid = deviceInfo.ssid;
                    tmpInfo.setVersion(tmpInfo.getVersion() | connType);
                    tmpInfo.state = "online";
                    tmpInfo.services = deviceInfo.services;

                } else {

                    // A new device starts with only the bus it arrived on. Its version is set, not
                    // OR'd, so any earlier value in the incoming object is discarded.
                    deviceInfo.state = "online";
                    deviceInfo.setVersion(connType);
                    devices.put(deviceId, deviceInfo);

                }

                SFDeviceInfo device = devices.get(deviceId);
                // Every bus except 4 resets the extra (net type) to "default". Later a "ready_ok"
                // message or a P2P response may overwrite it.
                if (connType != 4) {
                    device.setExtra("default");
                }

                // Listeners are called while the devices lock is held, and receive connType as a
                // string such as "2". A RemoteException from one listener is printed, and the loop
                // goes on to the next one.
                for (int i = 0; i < listeners.size(); i++) {
                    try {
                        logger.log("superdevicelink", "LaunchService: listener : online occured ----> " + getDeviceAlias(device.deviceId));

                        listeners.get(i).onDeviceInfoUpdated(device, "" + connType);

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            logger.log("superdevicelink", "LaunchService: " + deviceId + " is a newly added device, but protocol is incapable, drop it");
        }

        // Runs even when the device was dropped. In that case printDeviceInfo finds no entry for
        // the id and logs only the separator lines.
        printDeviceInfo(deviceInfo.deviceId, "showdevicelist");

    }

    /**
     * Logs the stored entry for one deviceId under the given tag. It walks all keys but logs only
     * the matching one. The labels are fixed text and do not name the fields they print; for
     * example, "ip" shows mac and "port" shows model.
     */
    private void printDeviceInfo(String deviceId, String tag) {
        synchronized (devices) {
            Iterator<String> deviceIterator = devices.keySet().iterator();
            logger.log(tag, "LaunchService: ###################################################################");
            String connectType = "";
            while (deviceIterator.hasNext()) {
                String key = deviceIterator.next();
                if (key.equals(deviceId)) {
                    SFDeviceInfo deviceInfo = devices.get(key);
                    logger.log(tag, "LaunchService:  usename : " + deviceInfo.serialNumber);
                    logger.log(tag, "LaunchService:  ip : " + deviceInfo.mac);
                    logger.log(tag, "LaunchService:  port : " + deviceInfo.model);
                    logger.log(tag, "LaunchService:  desc : " + deviceInfo.brand);
                    logger.log(tag, "LaunchService:  deviceid : " + deviceInfo.deviceId);
                    logger.log(tag, "LaunchService:  devicetype : " + deviceInfo.type);
                    logger.log(tag, "LaunchService:  lenovoid : " + deviceInfo.deviceName);
                    logger.log(tag, "LaunchService:  protocol type : " + deviceInfo.sessionKey);
                    logger.log(tag, "LaunchService:  device alias : " + deviceInfo.address);
                    logger.log(tag, "LaunchService:  device download path : " + deviceInfo.location);
                    logger.log(tag, "LaunchService:  device protocol version : " + deviceInfo.group);
                    logger.log(tag, "LaunchService:  device build version : " + deviceInfo.ssid);

                    // Decodes the version bit set. The labels used here are 4 as USB, 2 as IGRS
                    // and 1 as XMPP.
                    if ((deviceInfo.getVersion() & 4) != 0) {
                        connectType += "USB ";
                    }

                    if ((deviceInfo.getVersion() & 2) != 0) {
                        connectType += "IGRS ";
                    }

                    if ((deviceInfo.getVersion() & 1) != 0) {
                        connectType += "XMPP ";
                    }

                    logger.log(tag, "LaunchService:  device connect type : " + connectType);
                    connectType = "";
                    logger.log(tag, "LaunchService:  status : " + deviceInfo.state);

                    logger.log(tag, "LaunchService:  services info: ");

                    if (deviceInfo.services == null || deviceInfo.services.isEmpty()) {
                        logger.log(tag, "LaunchService:        no service in device: " + deviceInfo.deviceId);
                    } else {
                        for (int i = 0; i < deviceInfo.services.size(); i++) {
                            SFServiceInfo serviceInfo = deviceInfo.services.get(i);
                            logger.log(tag, "LaunchService:           --------------------------------------------------");
                            logger.log(tag, "LaunchService:  serviceid : " + serviceInfo.getId());
                            logger.log(tag, "LaunchService:  servicename : " + serviceInfo.getName());
                            logger.log(tag, "LaunchService:  servicetype : " + serviceInfo.getType());
                            logger.log(tag, "LaunchService:  servicestatus : " + serviceInfo.getStatus());
                        }
                    }
                }
            }
        }
        logger.log(tag, "LaunchService: ###################################################################");
    }

    /**
     * Asks the peer for its details over channel "2" through the connector. A non-null answer is
     * merged with bus bit 2. The answer is returned, or null if the query gave nothing.
     */
    private SFDeviceInfo requestDevInfoByIgrs(String deviceId) {

        logger.log("superdevicelink", "LaunchService: requestDevInfoByIgrs " + deviceId);

        SFDeviceInfo deviceInfo;

        DeviceIdCollector request = new DeviceIdCollector();

        request.channel = "2";
        request.fromDevice = selfInfo.deviceId;
        request.toDevice = deviceId;

        deviceInfo = connector.queryDeviceInfo(request, deviceId);

        if (deviceInfo != null) {
            addDevice(deviceInfo, 2);
        }

        return deviceInfo;

    }

    /**
     * Same query as requestDevInfoByIgrs, but over channel "4", and a non-null answer is merged
     * with bus bit 4.
     */
    private SFDeviceInfo requestDevInfoByXmpp(String deviceId) {

        SFDeviceInfo deviceInfo = null;

        DeviceIdCollector request = new DeviceIdCollector();

        request.channel = "4";
        request.fromDevice = selfInfo.deviceId;
        request.toDevice = deviceId;

        deviceInfo = connector.queryDeviceInfo(request, deviceId);

        if (deviceInfo == null) {

            deviceInfo = null;

        } else {

            addDevice(deviceInfo, 4);
        }

        return deviceInfo;
    }

    @Override
    public int handleMessage(DiscardingStringCollector wrapper) {

        logger.log("superdevicelink", "LaunchService: onRecvMessage, chat message body : " + wrapper.content);

        // A literal "ready_ok" body is handled before any JSON parsing, because it is not JSON.
        if (wrapper.content.equals("ready_ok")) {

            // Holds this object's monitor so that notify() below is legal. notify() wakes one
            // thread, if any, waiting on this instance.
            synchronized (this) {
                logger.log("superdevicelink", "LaunchService: recv LAN(igrs) connected message from: " + wrapper.fromDevice);

                SFDeviceInfo deviceInfo;

                synchronized (devices) {
                deviceInfo = devices.get(wrapper.fromDevice);

                if (deviceInfo != null) {

                    // Adds bus bit 2 and marks the net type "lan" for an already known device. An
                    // unknown sender is only logged, and no entry is created for it.
                    deviceInfo.setVersion(deviceInfo.getVersion() | 2);
                    deviceInfo.setExtra("lan");

                } else {

                    logger.log("superdevicelink", "LaunchService: lan active when wan not active, PC side status is wrong");

                }
                }

                notify();
            }

            dumpAllDevices("superdevicelink");

        } else {

            JSONTokener jsonParser = new JSONTokener(wrapper.content);

            try {

                // The body must be a JSON object. A malformed body throws JSONException, which the
                // catch below prints, and then the method returns 0.
                JSONObject newObject = (JSONObject) jsonParser.nextValue();

                String action = newObject.optString("action");

                logger.log("superdevicelink", "LaunchService: onRecvMessage action = " + action);

                if ("device_change".equalsIgnoreCase(action)) {

                    logger.log("superdevicelink", "LaunchService: recv D change message from: " + wrapper.fromDevice + " " + wrapper.content);

                    // Listeners receive a new, empty SFDeviceInfo; nothing from the message body
                    // is copied into it.
                    SFDeviceInfo deviceInfo = new SFDeviceInfo();

                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDeviceFound(deviceInfo);
                    }

                } else if ("service_change".equalsIgnoreCase(action)) {

                    logger.log("superdevicelink", "LaunchService: recv S change message from: " + wrapper.fromDevice + " " + wrapper.content);

                    SFServiceInfo service = new SFServiceInfo();

                    service.setId(newObject.optString("service_id"));
                    service.setName(newObject.optString("service_name"));
                    service.setType(newObject.optString("service_type"));

                    String serviceState = newObject.optString("service_status");

                    service.setStatus(serviceState);

                    String deviceId = wrapper.fromDevice;

                    // The service update is applied to the stored device only if the sender is
                    // known. The listener calls below run for both known and unknown senders.
                    synchronized (devices) {

                        SFDeviceInfo deviceInfo = devices.get(deviceId);
                        if (deviceInfo != null) {
                            deviceInfo.updateService(service);
                        }
                    }

                    // Only "online" and "offline" (in any case) reach the listeners. Any other
                    // status updates the stored device silently.
                    if ("online".equalsIgnoreCase(serviceState)) {

                        for (int i = 0; i < listeners.size(); i++) {

                            listeners.get(i).onServiceFound(wrapper.fromDevice, service);

                        }

                    } else if ("offline".equalsIgnoreCase(serviceState)) {

                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onServiceLost(wrapper.fromDevice, service);
                        }

                    }

                } else if ("response_device_info".equalsIgnoreCase(action)) {

                    logger.log("superdevicelink", "LaunchService: recv response_device_info message,from: " + wrapper.fromDevice + " " + wrapper.content);

                    // The JSON keys map onto fields whose names differ, for example device_ip to
                    // mac, device_port to model, device_model to ip, protocol_version to group and
                    // build_version to ssid. The get_device_info branch below writes the same
                    // mapping in reverse, so both must change together.
                    SFDeviceInfo deviceInfo = new SFDeviceInfo();

                    deviceInfo.deviceId = newObject.optString("device_id");
                    deviceInfo.mac = newObject.optString("device_ip");
                    deviceInfo.model = newObject.optString("device_port");
                    deviceInfo.port = newObject.optInt("device_lanport");
                    deviceInfo.deviceName = newObject.optString("lenovo_id");
                    deviceInfo.type = newObject.optString("device_type");
                    deviceInfo.extra = newObject.optString("nettype");
                    deviceInfo.address = newObject.optString("device_alias");
                    deviceInfo.state = newObject.optString("status");
                    deviceInfo.ip = newObject.optString("device_model");
                    deviceInfo.publicKey = newObject.optString("device_longitude");
                    deviceInfo.platform = newObject.optString("device_tatitude");
                    deviceInfo.group = newObject.optString("protocol_version");
                    deviceInfo.ssid = newObject.optString("build_version");

                    if (newObject.has("services")) {
                        JSONArray services = newObject.getJSONArray("services");
                        int servlen = services.length();
                        for (int i = 0; i < servlen; i++) {
                            JSONObject serviceThree = services.getJSONObject(i);
                            // getString throws JSONException when a service entry lacks
                            // service_name or service_id. That stops handling of the whole message
                            // at the catch, so the device is not added.
                            String serviceName = serviceThree.getString("service_name");
                            String serviceId = serviceThree.getString("service_id");

                            SFServiceInfo serviceInfo = new SFServiceInfo();
                            serviceInfo.setId(serviceId);
                            serviceInfo.setName(serviceName);

                            deviceInfo.services.add(serviceInfo);
                        }
                    }

                    if (newObject.has("device_mac")) {
                        JSONArray macs = newObject.getJSONArray("device_mac");
                        for (int i = 0; i < macs.length(); i++) {
                            JSONObject macInfo = macs.getJSONObject(i);
                            String interfaceName = macInfo.getString("interface");
                            String macAddress = macInfo.getString("mac");
                            MacsInfo mi = new MacsInfo();
                            mi.setInterfaceName(interfaceName);
                            mi.setMac(macAddress);
                            deviceInfo.macs.add(mi);
                        }
                    }

                    // The device is added with bus bit 1 unless the tracker already holds
                    // "offline" for it on reason "1". This keeps a late reply from bringing back a
                    // device that dropped while the query was in flight.
                    if (!"offline".equals(busTracker.getStatus(deviceInfo.deviceId, "1"))) {
                        addDevice(deviceInfo, 1);
                        DeviceCache.getInstance().addDevice(deviceInfo);
                    } else {
                        logger.log("superdevicelink", "LaunchService: receive response_device_info from PC, but its already offline...");
                    }

                } else if ("get_device_info".equalsIgnoreCase(action)) {

                    logger.log("superdevicelink", "LaunchService: recv get_device_info message from: " + wrapper.fromDevice + " " + wrapper.content);

                    DiscardingStringCollector response = new DiscardingStringCollector();

                    response.fromDevice = selfInfo.deviceId;
                    // The reply is addressed as selfInfo.serialNumber, then '@', then the sender's
                    // id, for example "sn@dev42". It is sent on channel "1".
                    response.toDevice = selfInfo.serialNumber + "@" + wrapper.fromDevice;
                    response.serviceName = "launch_service";
                    response.senderName = "launch_service";
                    response.channel = "1";

                    JSONObject newJson = new JSONObject();
                    newJson.put("action", "response_device_info");
                    newJson.put("protocol_version", selfInfo.group);
                    newJson.put("build_version", selfInfo.ssid);
                    newJson.put("device_id", selfInfo.deviceId);
                    newJson.put("device_alias", selfInfo.address);
                    newJson.put("nettype", selfInfo.extra);
                    newJson.put("status", selfInfo.state);
                    newJson.put("device_type", selfInfo.type);
                    newJson.put("device_model", selfInfo.ip);    //model
                    newJson.put("lenovo_id", selfInfo.deviceName);
                    newJson.put("device_ip", selfInfo.mac);
                    // selfInfo.model holds the port as text and must parse as a decimal integer.
                    // Integer.parseInt throws NumberFormatException otherwise, and that exception
                    // is not one of those caught below.
                    newJson.put("device_port", Integer.parseInt(selfInfo.model)); //port
                    newJson.put("device_lanport", selfInfo.port); //lanport
                    newJson.put("device_longitude", selfInfo.publicKey);
                    newJson.put("device_tatitude", selfInfo.platform);

                    EnhanceDevice localDeviceObj = DeviceCache.getInstance().getLocalDevice();
                    newJson.put("deviceManufacturer", localDeviceObj.getDeviceManufacturer());
                    newJson.put("deviceBrand", localDeviceObj.getDeviceBrand());
                    newJson.put("lang", localDeviceObj.getLang());
                    newJson.put("os", "android");
                    newJson.put("osVersion", localDeviceObj.getOsVersion());
                    newJson.put("sdkVersion", String.valueOf(localDeviceObj.getSdkVersion()));
                    newJson.put("horizontalResolution", String.valueOf(localDeviceObj.getHorizontalResolution()));
                    newJson.put("verticalResolution", String.valueOf(localDeviceObj.getVerticalResolution()));
                    newJson.put("dpi", String.valueOf(localDeviceObj.getDpi()));
                    newJson.put("deviceIdType", localDeviceObj.getDeviceIdType());
                    newJson.put("clientVersion", localDeviceObj.getClientVersion());
                    newJson.put("packageName", localDeviceObj.getPackageName());
                    newJson.put("channel", String.valueOf(localDeviceObj.getChannel()));
                    newJson.put("is_lenovo", String.valueOf(localDeviceObj.isLenovo()));
                    newJson.put("is_root", String.valueOf(localDeviceObj.isRoot()));
                    newJson.put("has_sim", String.valueOf(localDeviceObj.hasSim()));
                    newJson.put("has_sd", String.valueOf(localDeviceObj.isTablet()));

                    List<SFServiceInfo> services = selfInfo.services;

                    // The services array is added only when the local device has at least one
                    // service. Port entries are added only when greater than zero, so 0 or a
                    // negative value leaves the key out.
                    if (services.size() > 0) {

                        JSONArray serviceArray = new JSONArray();

                        for (SFServiceInfo sFServiceInfo : services) {

                            String name = sFServiceInfo.getName();
                            String id = sFServiceInfo.getId();

                            JSONObject service = new JSONObject();
                            service.put("service_name", name);
                            service.put("service_id", id);
                            service.put("service_status", sFServiceInfo.getStatus());
                            service.put("service_type", sFServiceInfo.getType());
                            int dataPort = sFServiceInfo.getDataPort();
                            if (dataPort > 0) {
                                service.put("data_port", dataPort);
                            }

                            int commandPort = sFServiceInfo.getCommandPort();
                            if (commandPort > 0) {
                                service.put("command_port", commandPort);
                            }

                            serviceArray.put(service);
                        }

                        newJson.put("services", serviceArray);

                    }

                    response.content = newJson.toString();

                    connector.sendMessage(response, false);
                }

            } catch (RemoteException re) {

                logger.log("superdevicelink", "LaunchService: get recvd msg error");
                re.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return 0;
    }

    /**
     * Pushes are accepted and ignored. The method always returns 0.
     */
    @Override
    public int handlePush(ServiceNameCollector inst) {
        return 0;
    }

    /**
     * Returns -1 unconditionally, unlike the other handlers here, which return 0.
     */
    @Override
    public int request(DeviceIdCollector inst) {

        return -1;

    }

    /**
     * Accepts only responses whose serviceName is "p2p_checker". Their first item must be a JSON
     * object string. For "rsp_net_type", the reported address and net type are written into the
     * stored device.
     */
    @Override
    public int handleResponse(MacAddressCollector inst) {
        if (!inst.serviceName.equals("p2p_checker")) {
            logger.log("superdevicelink", "LaunchService: not a P2P checker response, ignore it~~~");
            return 0;
        }

        try {
            String rawStr = inst.items.get(0);
            JSONTokener jsonParser = new JSONTokener(rawStr);
            JSONObject newObject = (JSONObject) jsonParser.nextValue();
            String action = newObject.optString("action");

            if (action.equalsIgnoreCase("rsp_net_type")) {
                String desDevId = newObject.optString("des_devid");
                String desIp = newObject.optString("des_ip");
                String proxyPort = newObject.optString("p2pproxy_port");
                String netType = newObject.optString("net_type");
                logger.log("superdevicelink", "LaunchService: P2P response status to launcher ~~~~~~~~" + desDevId + " " + desIp + ":" + proxyPort);
                synchronized (devices) {
                    if (devices.containsKey(desDevId)) {
                        SFDeviceInfo dev = devices.get(desDevId);
                        dev.setExtra(netType);
                        dev.mac = desIp;
                        if (netType.equalsIgnoreCase("wlan")) {
                            dev.model = proxyPort;
                        }
                    }
                }

                printDeviceInfo(desDevId, "p2pchecker");
            }

            // Logged for every parsed action, including ones other than rsp_net_type.
            logger.log("superdevicelink", "LaunchService: ######### P2P module has reset the device information");
        } catch (JSONException e) {
            logger.log("superdevicelink", "LaunchService: ######### P2P module parse netType error");
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int onDeviceEvent(String username, String sender, String reason, String status) {

        logger.log("superdevicelink", "LaunchService: discovery," + "userName = " + username + " fullJid =" + sender + " pType =" + reason + " Status = " + status);

        String fullJid = sender;

        // The device id is the last '/'-separated segment of sender; for example
        // "user@host/abc123" gives "abc123", and a sender with no '/' is used whole.
        String deviceId = fullJid.split("/")[fullJid.split("/").length - 1];

        // The tracker is updated before anything else, so the status checks below already see this
        // event.
        busTracker.setStatus(deviceId, reason, status);

        //change the arbitrate bus status, XMPP, IGRS, USB

        if (status.equals("online")) {
            // Only reasons "2" and "4" trigger a details query. An online event with any other
            // reason only updates the tracker.
            if ("2".equalsIgnoreCase(reason)) {
                requestDevInfoByIgrs(deviceId);
            } else if ("4".equalsIgnoreCase(reason)) {
                requestDevInfoByXmpp(deviceId);
            }
        } else if (status.equals("offline")) {
            // The peer's token is removed on any offline event, even if other buses are still up
            // or the device is unknown.
            TokenManager.getInstance().removeToken(deviceId);
            synchronized (devices) {
                if (devices.containsKey(deviceId)) {
                    if ("2".equalsIgnoreCase(reason)) {
                        devices.get(deviceId).setVersion(devices.get(deviceId).getVersion() & ~2);
                    } else if ("4".equalsIgnoreCase(reason)) {
                        devices.get(deviceId).setVersion(devices.get(deviceId).getVersion() & ~4);
                    } else if ("1".equalsIgnoreCase(reason)) {
                        // Reason "1" clears bits 1 and 2 together and also marks reason "2"
                        // offline in the tracker. For example, version 7 becomes 7 & ~3 = 4.
                        devices.get(deviceId).setVersion(devices.get(deviceId).getVersion() & ~3);
                        busTracker.setStatus(deviceId, "2", status);
                    } else {
                        logger.log("superdevicelink", "LaunchService: not found such protocol ");
                    }
                } else {
                    logger.log("superdevicelink", "LaunchService: not contain" + deviceId);
                }

                if (devices.containsKey(deviceId)) {
                    // Both branches call onDeviceInfoRemoved with the event's reason. The
                    // difference is that this branch also sets the stored state to "offline".
                    if (busTracker.isAllOnline(deviceId, status)) {
                        devices.get(deviceId).state = "offline";
                        for (int i = 0; i < listeners.size(); i++) {
                            try {
                                logger.log("superdevicelink", "LaunchService: listener : offline occured ---->  " + getDeviceAlias(deviceId));
                                SFDeviceInfo dev = devices.get(deviceId);
                                listeners.get(i).onDeviceInfoRemoved(dev, reason);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        logger.log("superdevicelink", "LaunchService: Not all buses are offline, still connect");
                        for (int i = 0; i < listeners.size(); i++) {
                            try {
                                logger.log("superdevicelink", "LaunchService: listener : partical bus offline occured ---->  " + getDeviceAlias(deviceId));
                                SFDeviceInfo dev = devices.get(deviceId);
                                listeners.get(i).onDeviceInfoRemoved(dev, reason);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
        return 0;
    }

    /**
     * Returns the live local description, not a copy. It locks on this, the same monitor used by
     * addSelfService and removeSelfService.
     */
    public synchronized SFDeviceInfo getSelfInfo() {
        return selfInfo;
    }

    /**
     * Returns the stored alias (the address field), or "" when the device is unknown.
     */
    public String getDeviceAlias(String deviceId) {
        synchronized (devices) {
            if (devices.containsKey(deviceId)) {
                return devices.get(deviceId).address;
            }

            return "";
        }
    }

    /**
     * Locks on this, not on selfInfo. Code that edits selfInfo.services elsewhere must hold the
     * same monitor to stay consistent with this method.
     */
    synchronized void addSelfService(SFServiceInfo serviceInfo) {

        selfInfo.services.add(serviceInfo);

    }

    public void addListener(DeviceListener listener) {
        this.listeners.addElement(listener);
    }

    public void setConnector(VirtualBus t) {
        this.connector = t;
    }

    /**
     * Forwards a connection status and type to each listener's onServiceValueChanged. A listener
     * that throws RemoteException is skipped.
     */
    public void notifyConnectStatus(String status, String type) {

        for (int i = 0; i < listeners.size(); i++) {
            try {
                Log.d("superdevicelink", "LaunchService: notifyConnectStatus status = " + status + " type = " + type);
                listeners.get(i).onServiceValueChanged(status, type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the internal map itself. The lock covers only the return, so a caller that iterates
     * the map must lock on it too, as this class does.
     */
    public HashMap<String, SFDeviceInfo> getDevices() {
        synchronized (devices) {
            return devices;
        }
    }
    
    public void removeListener(DeviceListener listener) {
        this.listeners.removeElement(listener);
    }

    /**
     * Logs every stored device and then the local device under the given tag. It uses the same
     * labels and bit decoding as printDeviceInfo, all while holding the devices lock.
     */
    public void dumpAllDevices(String tag) {
        synchronized (devices) {
            Iterator<String> deviceIterator = devices.keySet().iterator();
            logger.log(tag, "LaunchService: ###################################################################");
            while (deviceIterator.hasNext()) {
                String key = deviceIterator.next();
                SFDeviceInfo deviceInfo = devices.get(key);
                logger.log(tag, "LaunchService:  usename : " + deviceInfo.serialNumber);
                logger.log(tag, "LaunchService:  ip : " + deviceInfo.mac);
                logger.log(tag, "LaunchService:  port : " + deviceInfo.model);
                logger.log(tag, "LaunchService:  desc : " + deviceInfo.brand);
                logger.log(tag, "LaunchService:  deviceid : " + deviceInfo.deviceId);
                logger.log(tag, "LaunchService:  devicetype : " + deviceInfo.type);
                logger.log(tag, "LaunchService:  lenovoid : " + deviceInfo.deviceName);
                logger.log(tag, "LaunchService:  protocol type : " + deviceInfo.sessionKey);
                logger.log(tag, "LaunchService:  device alias : " + deviceInfo.address);
                logger.log(tag, "LaunchService:  device download path : " + deviceInfo.location);
                logger.log(tag, "LaunchService:  device protocol version : " + deviceInfo.group);
                logger.log(tag, "LaunchService:  device build version : " + deviceInfo.ssid);

                String connectType = "";
                if ((deviceInfo.getVersion() & 4) != 0) {
                    connectType += "USB ";
                }

                if ((deviceInfo.getVersion() & 2) != 0) {
                    connectType += "IGRS ";
                }

                if ((deviceInfo.getVersion() & 1) != 0) {
                    connectType += "XMPP ";
                }

                logger.log(tag, "LaunchService:  device connect type : " + connectType);
                logger.log(tag, "LaunchService:  status : " + deviceInfo.state);

                logger.log(tag, "LaunchService:  services info: ");

                if (deviceInfo.services == null || deviceInfo.services.isEmpty()) {
                    logger.log(tag, "LaunchService:        no service in device: " + deviceInfo.deviceId);
                } else {
                    for (int i = 0; i < deviceInfo.services.size(); i++) {
                        SFServiceInfo serviceInfo = deviceInfo.services.get(i);
                        logger.log(tag, "LaunchService:           --------------------------------------------------");
                        logger.log(tag, "LaunchService:  serviceid : " + serviceInfo.getId());
                        logger.log(tag, "LaunchService:  servicename : " + serviceInfo.getName());
                        logger.log(tag, "LaunchService:  servicetype : " + serviceInfo.getType());
                        logger.log(tag, "LaunchService:  servicestatus : " + serviceInfo.getStatus());
                    }
                }
                logger.log(tag, "LaunchService: ================================================================");
            }

            logger.log(tag, "LaunchService: SelfDeviceInfo: ");
            logger.log(tag, "LaunchService:  usename : " + selfInfo.serialNumber);
            logger.log(tag, "LaunchService:  ip : " + selfInfo.mac);
            logger.log(tag, "LaunchService:  deviceid : " + selfInfo.deviceId);
            logger.log(tag, "LaunchService:  devicetype : " + selfInfo.type);
            logger.log(tag, "LaunchService:  lenovoid : " + selfInfo.deviceName);
            logger.log(tag, "LaunchService:  protocol type : " + selfInfo.sessionKey);
            logger.log(tag, "LaunchService:  device alias : " + selfInfo.address);
            logger.log(tag, "LaunchService:  device download path : " + selfInfo.location);
            logger.log(tag, "LaunchService:  device protocol version : " + selfInfo.group);
            logger.log(tag, "LaunchService:  device build version : " + selfInfo.ssid);

            String connectType = "";
            if ((selfInfo.getVersion() & 4) != 0) {
                connectType += "USB ";
            }

            if ((selfInfo.getVersion() & 2) != 0) {
                connectType += "IGRS ";
            }

            if ((selfInfo.getVersion() & 1) != 0) {
                connectType += "XMPP ";
            }

            logger.log(tag, "LaunchService:  device connect type : " + connectType);

            logger.log(tag, "LaunchService:  services info: ");

            if (selfInfo.services == null || selfInfo.services.isEmpty()) {
                logger.log(tag, "LaunchService:        no service in selfdevice ");
            } else {
                for (int i = 0; i < selfInfo.services.size(); i++) {
                    SFServiceInfo serviceInfo = selfInfo.services.get(i);
                    logger.log(tag, "LaunchService:           --------------------------------------------------");
                    logger.log(tag, "LaunchService:  serviceid : " + serviceInfo.getId());
                    logger.log(tag, "LaunchService:  servicename : " + serviceInfo.getName());
                    logger.log(tag, "LaunchService:  servicetype : " + serviceInfo.getType());
                    logger.log(tag, "LaunchService:  servicestatus : " + serviceInfo.getStatus());
                }
            }

            logger.log(tag, "LaunchService: ================================================================");

            logger.log(tag, "LaunchService: ####################################################################");

        }
    }

    /**
     * Removes every service whose name equals serviceName. A null or empty list is left unchanged.
     */
    synchronized void removeSelfService(String serviceName) {

        if (selfInfo.services == null || selfInfo.services.isEmpty()) {

            return;

        } else {

            for (int i = 0; i < selfInfo.services.size(); i++) {

                if (selfInfo.services.get(i).getName().equals(serviceName)) {
                    selfInfo.services.remove(selfInfo.services.get(i));
                    // The removal shifts the next element into index i, so i is stepped back to
                    // check that element too. For example, two adjacent matches at 0 and 1 are
                    // both removed.
                    i--;
                }
            }

        }
    }
}
