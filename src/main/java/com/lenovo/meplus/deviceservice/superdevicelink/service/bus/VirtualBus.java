/*
 * Routes link traffic between this device's services and the transport buses. Outgoing messages,
 * pushes, queries and responses find their bus by channel string in busMap, and those sent from a
 * device to itself are handled locally instead. As the listener the buses call back into, it
 * receives incoming traffic: requests, responses and routed messages each get a new thread, while
 * pushes, discovery events and connection status run on the caller's thread. busConnect and the
 * disconnect methods add and remove buses, and all busMap access goes through synchronized methods
 * of this object.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.content.Context;
import android.util.Base64;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventHandler;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceEventListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.discovery.DiscoveryService;
import com.lenovo.meplus.deviceservice.superdevicelink.service.lan.LanBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.usb.UsbBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟通道类
 */
public class VirtualBus implements DeviceEventListener {
	LogUtils logger = LogUtils.getInstance();
	private Map<String, DeviceEventHandler> busMap = new HashMap<String, DeviceEventHandler>();
	private UsbBus usbBus = null;
    private LanBus lanBus = null;
    private DiscoveryService igrsBus = null;
    private InternalBus loopbackBus = null;
    /**
     * Result array returned by busConnect: index 0 reports USB, 1 LAN and 3 IGRS discovery. Index
     * 2 is never written here, so it keeps its initial 10001. The same array object is returned on
     * every call.
     */
    private int[] connectPorts = {10001, 10001, 10001, 10001};
	/**
	 * Set by SuperDeviceLinkApi.init through the setters below; the callbacks that use these
	 * fields rely on that having happened.
	 */
	MessageService messageBus;
	LaunchService launchBus;

    /**
     * 发送消息：本机回路交给MessageService，否则交给对应的通道
     * 
     * @return 处理结果；-1--没有对应的通道
     */
	public int sendMessage(DiscardingStringCollector chatMsg, boolean selfFlag) {
    	logger.log("superdevicelink", "SFVirtualBus: sendMessage selfFlag = " + selfFlag + " chatmsg.channel =" + chatMsg.channel);
        // A loopback send skips busMap entirely, so it works even when no bus is connected.
        if (selfFlag) {
        	return messageBus.handleMessage(chatMsg);
     	}
        
        DeviceEventHandler bus = findBus(chatMsg.channel);
        if (bus != null)
        	return bus.handleEvent(chatMsg);
         else
            return -1;
    }

    /**
     * Locked like the methods that add and remove buses, so a lookup never sees busMap in the
     * middle of a change.
     */
    private synchronized DeviceEventHandler findBus(String channel) {
        return busMap.get(channel);
    }
	
    /**
     * buscallback，处理推送信息
     *
     * @param pong 推送信息
     * @see DeviceEventListener#onServiceList(ServiceNameCollector)
     */
    @Override
    public int onServiceList(ServiceNameCollector pong) {
    	logger.log("superdevicelink", "SFVirtualBus: onPush: recv push from " + pong.fromDevice);
    	// Pushes are dispatched on the calling bus thread, unlike the requests, responses and
    	// messages below, which get one new thread each; the method always returns 0.
    	ClientManager.getInstance().dispatchPush(pong);
        return 0;
    }

    /**
     * buscallback，处理请求信息
     *
     * @param ping 待查询的服务信息
     * @see DeviceEventListener#onDeviceList(DeviceIdCollector)
     */
    @Override
    public int onDeviceList(DeviceIdCollector ping) {
        RequestTask task = new RequestTask(this, ping);
        // A new thread per request lets the bus callback return 0 at once; the result of answering
        // the request is not reported back.
        new Thread(task).start();
        return 0;
    }

    /**
     * buscallback，处理响应信息
     *
     * @param pub 响应信息
     * @see DeviceEventListener#onMacList(MacAddressCollector)
     */
    @Override
    public int onMacList(MacAddressCollector pub) {
        ResponseTask task = new ResponseTask(this, pub);
        new Thread(task).start();
        return 0;
    }

    /**
     * buscallback，处理发现信息
     *
     * @param address 发现的设备
     * @see DeviceEventListener#sendMessage(String, String, String, String)
     */
    @Override
    public int sendMessage(String address, String port, String model, String status) {
        logger.log("superdevicelink", "SFVirtualBus:  discovery: device = " + address + ", status  = " + status);
        // Discovery events go straight to LaunchService, and its result is returned to the bus.
        return launchBus.onDeviceEvent(address, port, model, status);
    }

    /**
     * buscallback，处理连接状态信息
     *
     * @param channel 连接状态信息
     * @see DeviceEventListener#onMessage(String, String)
     */
    @Override
    public void onMessage(String channel, String status) {
        logger.log("superdevicelink", "SFVirtualBus: notifyConnStatus : " + channel);
        launchBus.notifyConnectStatus(channel, status);
    }
    
    /**
     * buscallback，处理路由信息
     * @param chatMsg 待路由的消息体
     * @see DeviceEventListener#onEvent(DiscardingStringCollector)
     */
    @Override
    public void onEvent(DiscardingStringCollector chatMsg) {
        logger.log("superdevicelink", "SFVirtualBus: onRecvMessage");
        MessageTask task = new MessageTask(this, chatMsg);
        // One thread per incoming message; MessageTask drops messages that came from this device.
        new Thread(task).start();
    }

    /**
     * 绑定LaunchService，处理各个通道到LaunchService的消息传递；
     * 
     * @param service 
     */
    public void setLaunchBus(LaunchService service) {
    	launchBus = service;
    }

    /**
     * 绑定MessageService，处理各个通道到消息路由的消息传递；
     * @param service 
     */
    public void setMessageBus(MessageService service) {
    	messageBus = service;
    }

	/**
	 * 虚拟总线初始化函数
	 * 
	 * @param ctx Context对象
	 */
	public synchronized void init(Context ctx) {
        // Only the loopback bus is put in busMap here, under "100"; the other three are created
        // now but registered by busConnect. The loopback's sink is this object, so its traffic
        // returns through the callbacks above.
        usbBus = new UsbBus(ctx);
        lanBus = new LanBus(ctx);
        igrsBus = new DiscoveryService(ctx);
        loopbackBus = new InternalBus();
        busMap.put("100", loopbackBus);
        loopbackBus.setSink(this);
	}

	/**
     * 如果网络断开连接，对应的servicebus需要注销；
     * 
     * @param bus 通道索引号
	 */
    public synchronized void disconnectBus(String bus) {
        logger.log("superdevicelink", "SFVirtualBus: busDisconnect " + bus);
        // The handler is disabled before its key is removed; an unknown key does nothing.
        if (busMap.containsKey(bus)) {
        	busMap.get(bus).setEnabled(false);
        	busMap.remove(bus);
        }
    }

    /**
     * 断开相应的通道
     * 
     * @param isNetWorkConnected  为true时断开所有通道
     */
    public synchronized int disconnectBuses(boolean isNetWorkConnected) {
        // Each bus is disabled and its key dropped only when isNetWorkConnected is true, so with
        // false this method changes nothing; it always returns 0.
        if (usbBus != null && isNetWorkConnected) {
            usbBus.setEnabled(false);
            busMap.remove("4");
        }
        if (lanBus != null && isNetWorkConnected) {
            lanBus.setEnabled(false);
            busMap.remove("8");
        }
        
        if (igrsBus != null && isNetWorkConnected) {
            igrsBus.setEnabled(false);
            busMap.remove("2");
        }
        
        if (loopbackBus != null && isNetWorkConnected) {
        	loopbackBus.setEnabled(false);
        	busMap.remove("100");
        }
        return 0;
    }
    
    /**
     * 网络重连逻辑
     * 
     * @param isNetWorkConnected 网络是否连接
     * @param connectModel 按位标记的不连接的通道
     * @return 各通道的连接结果
     */
    public synchronized int[] busConnect(boolean isNetWorkConnected, String mIp,
    		String package_version, String bundle_version, int connectModel)
    {
        logger.log("superdevicelink", "SFVirtualBus: busConnect,the connect model is " + connectModel);
        // USB is registered only when it is not already present and bit 4 of connectModel is
        // clear; an already registered USB bus leaves connectPorts[0] at its previous value.
        if (!busMap.containsKey("4")) {
        		logger.log("superdevicelink", "SFVirtualBus: Arriving USB connection");
        	if (usbBus != null && (connectModel & 4) == 0) {
        		logger.log("superdevicelink", "SFVirtualBus: really enter USB connec");
        		usbBus.setListener(this);
        		busMap.put("4", usbBus);
        		connectPorts[0] = 0;
        	} else {
        		connectPorts[0] = 44444;
        	}
        }
        
        // LAN is put in busMap whenever it is absent, even when bit 2 of connectModel is set. The
        // bit and the network flag only decide the reported value: 0 when allowed and connected,
        // 10001 when offline, and 44444 when masked.
        if (!busMap.containsKey("2")) {
        	logger.log("superdevicelink", "SFVirtualBus: Arriving LAN connection");
           	if (lanBus != null) {
           		lanBus.setListener(this);
              	busMap.put("2", lanBus);
              	logger.log("superdevicelink", "SFVirtualBus: Lan Bus setCallback and put to BusMap");
           	}
            
           	if ((connectModel & 2) == 0) {
           		logger.log("superdevicelink", "SFVirtualBus: really enter LAN connection and network is enable ? " + isNetWorkConnected);
           		if (isNetWorkConnected) {
            		connectPorts[1] = 0;
            	} else {
            		connectPorts[1] = 10001;
            	}
           	} else {
           		connectPorts[1] = 44444;
           	}
        } else {
            // When LAN is already registered and the network is connected, the value from
            // lanBus.reconnect() is reported directly.
            logger.log("superdevicelink", "lan reconnect");
            if (lanBus != null && ((connectModel & 2) == 0)) {
            	lanBus.setListener(this);
            	if (isNetWorkConnected) {
                	connectPorts[1] = lanBus.reconnect();
            	} else {
            		connectPorts[1] = 10001;
            	}
            } else {
            	connectPorts[1] = 44444;
            }
        }
        
        int lanPort = 10005;
        logger.log("superdevicelink", "SFVirtualBus: lanPort is " + lanPort);
        // IGRS follows the LAN pattern under key "8": it is registered and started whenever
        // absent. Unlike LAN, nothing is written to connectPorts[3] when it is already present.
        if (!busMap.containsKey("8")) {
        	logger.log("superdevicelink", "SFVirtualBus: Arriving IGRS connection");
        	if (igrsBus != null) {
        		igrsBus.setListener(this);
        		busMap.put("8", igrsBus);
        		igrsBus.startDiscovery(lanPort);
                logger.log("superdevicelink", "SFVirtualBus: IGRS Bus setCallback and put to BusMap");
        	}
        	if ((connectModel & 8) == 0) {
        		logger.log("superdevicelink", "SFVirtualBus: really enter IGRS connection and network is enable ? " + isNetWorkConnected);
        		if (isNetWorkConnected) {
            		connectPorts[3] = 0;
            	} else {
            	   	connectPorts[3] = 10001;
            	}
        	} else {
        		connectPorts[3] = 44444;
        	}
        }
        
        // Example of a first call with connectModel 4 and the network up: USB is skipped (index 0
        // becomes 44444), LAN and IGRS are registered (indexes 1 and 3 become 0), so the result is
        // [44444, 0, 10001, 0].
        return connectPorts;
    }

    /**
     * 路由推送信息到指定的通道
     * 
     * @param pong  推送信息
     * @return 0--成功；-1--失败
     */
    public int routePush(ServiceNameCollector pong) {
        // The bus is looked up first but used only for remote targets. fromDevice must not be
        // null, because equals is called on it. A push addressed to this device goes straight to
        // ClientManager.
        DeviceEventHandler bus = findBus(pong.channel);
        if (pong.fromDevice.equals(pong.toDevice)) {
            return ClientManager.getInstance().dispatchPush(pong);
        } else if (bus != null) {
        	return bus.handleServiceList(pong);
        } else {
            return -1;
        }
    }

    /**
     * 查询指定的通道来分类处理服务信息
     * 
     * @param ping
     * @return 0--成功；-1--失败
     */
    public int routeRequest(DeviceIdCollector ping) {
        DeviceEventHandler bus = findBus(ping.channel);
        // Same pattern as routePush: a query addressed to this device is answered by
        // ServiceRegistry without any bus.
        if (ping.fromDevice.equals(ping.toDevice)){
            return ServiceRegistry.getInstance().answerRequest(ping);
        } else if (bus != null) {
        	return bus.handleDeviceList(ping);
        } else {
            return -1;
        }
    }

    /**
     * 查询指定的通道来分类处理服务注册响应信息
     * 
     * @param pub
     * @return 0--成功；-1--失败
     */
    public int routeResponse(MacAddressCollector pub) {
        DeviceEventHandler bus = findBus(pub.channel);
        // A local response goes to ClientManager and a remote one to the channel's bus, with -1
        // returned when that bus is not registered.
        if (pub.fromDevice.equals(pub.toDevice))
            return ClientManager.getInstance().dispatchResponse(pub);
        else if (bus != null)
        	return bus.handleMacList(pub);
        else
            return -1;
    }
    

    /**
     * 通过二维码进行网络连接
     */
    public int discoverByCode(String code) {
    	logger.log("superdevicelink", "SFVirtualBus: ##############dimensionalCodeDiscover");
    	int flag = -1;
    	if (code != null) {
    		try {
    			// The decoded text is expected to be fields joined by '#': a version, a
    			// comma-separated address list, a port, and optionally two more fields passed to
    			// setConnectParams when exactly five fields are present. For example,
    			// "ver#ipA,ipB#port" yields ipList [ipA, ipB].
    			byte[] titleByte = Base64.decode(code,Base64.DEFAULT); 
    			if (titleByte.length > 0) {
    			    String backBase64Code = new String(titleByte);
    			    if (backBase64Code.indexOf("#") > 0) {
    			    	String[] result = backBase64Code.split("#");
	            
    			    	// split always returns at least one element, so a missing address or port
    			    	// field raises ArrayIndexOutOfBoundsException into the catch below and
    			    	// leaves flag at -1; a non-numeric port does the same.
    			    	if (result.length > 0) {
    			    		String pcVersion = result[0];
    			    		// A result of 0 means the version fits and LAN connects. A positive
    			    		// result is reported as version_mismatch_pc_higher and a negative one
    			    		// as version_mismatch_phone_higher, and both are followed by a LAN
    			    		// disconnect.
    			    		int versionResult = DeviceUtils.comparePcVersion(pcVersion, 2);
    			    		if (versionResult == 0) {
    			    			String address = result[1];
    			    			int port = Integer.parseInt(result[2]);
    			    			logger.log("superdevicelink", "SFVirtualBus: ips =" + address + " port = " + port + " version=" + pcVersion);
    			    			String[] ipList = null;
    			    			if (address.indexOf(",") > -1) {
    			    				ipList = address.split(",");
    			    			} else {
    			    				ipList = new String[1];
    			    				ipList[0] = address;
    			    			}
    			    			if (result.length == 5) {
    			    				lanBus.setConnectParams(pcVersion, result[3], result[4]);
    			    			}
    			    			lanBus.connectWithRetry(ipList, port);
    			    		} else if (versionResult > 0) {
    			    			//推送手机版本低，空间升级
    			    			onMessage("version_mismatch_pc_higher", "2");
    			    			lanBus.disconnect();
    			    		} else if (versionResult < 0) {
    			    			//推送PC 版本低，空间升级
    			    			onMessage("version_mismatch_phone_higher", "2");
    			    			lanBus.disconnect();
    			    		}
    			    		
    			    		// Any code that gets this far counts as success, including a version
    			    		// mismatch.
    			    		flag = 0;
    			    	}
    			    }
    			}
			} catch (Exception e) {
				// Bad Base64, missing fields and parse errors are only logged, and the method then
				// returns -1.
				logger.log("superdevicelink", "SFVirtualBus: " + e.toString() + " message " + e.getMessage());
			}
    	}
		return flag;
    }

    
	public UsbBus getUsbBus() {
		return usbBus;
	}

	public LanBus getLanBus() {
		return lanBus;
	}

	public int getLanPort() {
		return lanBus.getConnectionState();
	}

	/**
	 * 向对应的通道查询远端设备信息，本机请求返回null
	 */
	public SFDeviceInfo queryDeviceInfo(DeviceIdCollector pong,String string) {
		// A local query and a channel with no registered bus both return null.
		if (!pong.fromDevice.equals(pong.toDevice)) {
			DeviceEventHandler bus = findBus(pong.channel);
			if (bus != null) {
				return bus.findDevice(pong, string);
			}else {
				return null;
			}
		}
		return null;
	}
	
}
