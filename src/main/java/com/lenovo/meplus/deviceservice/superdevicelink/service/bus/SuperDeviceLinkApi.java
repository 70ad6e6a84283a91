/*
 * Single entry point that wires the link components together and forwards calls to them. init
 * builds a VirtualBus, a LaunchService registered as both service and client under
 * "launch_service", and a MessageService, links them to each other, and picks up the auth helper
 * and the device cache. Nearly every other method dereferences these fields, so init must run
 * after getInstance or resetInstance before anything else. Messaging calls go to VirtualBus,
 * device lookups read LaunchService's device map, and service registration updates DeviceManager,
 * LaunchService and ServiceRegistry together.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.DeviceListener;
import com.lenovo.meplus.deviceservice.superdevicelink.MessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceManager;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * SuperDeviceLink核心API类
 */
public class SuperDeviceLinkApi {
	private static SuperDeviceLinkApi instance = null;
	private LogUtils logger = LogUtils.getInstance();
	private VirtualBus virtualBus = null;
	private LaunchService launchBus = null;
	private MessageService messageBus = null;
	private DeviceCache connectionManager = null;
	private MagicAuthManager apiHelper = null;

	/**
	 * 构造方法
	 */
	private SuperDeviceLinkApi() {
	}

	/**
	 * SuperDeviceLinkApi单例方法
	 * 
	 * @return SuperDeviceLinkApi实例
	 */
	public static SuperDeviceLinkApi getInstance() {
		if (instance == null) {
			instance = new SuperDeviceLinkApi();
		}
		return instance;
	}

	/**
	 * 断开指定的通道
	 * 
	 * @param channels 通道标识，按位组合
	 */
	private void disconnectChannels(int channels) {
		if (virtualBus != null) {
			// Each bit selects one channel key: channels 5 (bits 1 and 4) disconnects "1" and "4"
			// and leaves "2" connected.
			if ((channels & 1) != 0) {
				virtualBus.disconnectBus("1");
			}
			if ((channels & 2) != 0) {
				virtualBus.disconnectBus("2");
			}
			if ((channels & 4) != 0) {
				virtualBus.disconnectBus("4");
			}
		}
	}

	/**
	 * 断开网络连接
	 */
	private void disconnectAll(boolean isNetWorkConnected) {
		if (virtualBus != null) {
			// VirtualBus.disconnectBuses only acts when the flag is true, so with false nothing is
			// disabled here and the device cache is kept as well.
			virtualBus.disconnectBuses(isNetWorkConnected);
		}
		if (isNetWorkConnected) {
			closeConnection();
		}
	}
	
	/**
	 * 置空Api实例
	 */
	public static void resetInstance() {
		// After this, getInstance builds a new object whose fields stay null until init is called
		// on it; the components the old instance created are not touched here.
		instance = null;
	}

	/**
	 * 登陆连接方法
	 * 
	 * @param isNetWorkConnected 	网络是否连接
	 * @param mIp	IP地址
	 * @param user	用户名
	 * @param pwd	用户密码
	 * @param connectModel	连接方式
	 */
	private int[] loginBuses(boolean isNetWorkConnected, String mIp,
			String user, String pwd, int connectModel) {
        return virtualBus.busConnect(isNetWorkConnected, mIp, user, pwd, connectModel);
	}

	private void closeConnection() {
		// The field is nulled after clearing, so later calls do nothing until init fetches
		// DeviceCache again.
		if (connectionManager != null) {
			connectionManager.clear();
			connectionManager = null;
		}
	}

	/**
	 * SuperDeviceLinkApi初始化函数
	 * 
	 * @return 执行成功返回0；
	 */
	public int init(Context context) {
		int error;
		logger.log("superdevicelink", "SuperDeviceLinkAPI: superDeviceInit, API version : 1.0.0");
		error = 0;
		virtualBus = new VirtualBus();
		virtualBus.init(context);
		launchBus = new LaunchService(context, "launch_service");
		ServiceRegistry.getInstance().registerService(launchBus);
		ClientManager.getInstance().registerClient(launchBus, "launch_service");
		// After these setters LaunchService can send through VirtualBus, and VirtualBus can hand
		// device events and routed messages to the two services.
		launchBus.setConnector(virtualBus);
		virtualBus.setLaunchBus(launchBus);
		messageBus = new MessageService("message_service");
		ServiceRegistry.getInstance().registerService(messageBus);
		virtualBus.setMessageBus(messageBus);
		apiHelper = MagicAuthManager.getInstance(context);
		connectionManager = DeviceCache.getInstance();
		connectionManager.init(context);
		return error;
	}
    
	/**
	 * 发送信息到指定的模块
	 * 
	 * @param chatMsg 	信息的统一结构
	 * @param selfFlag	是否是本机回路
	 * @return 通道的处理结果；-1--失败
	 */
	public int sendMessage(DiscardingStringCollector chatMsg, boolean selfFlag) {
		// With selfFlag true the message goes straight to MessageService; otherwise it goes to the
		// bus registered for chatMsg.channel, and -1 means no such bus exists.
		return virtualBus.sendMessage(chatMsg, selfFlag);
	}

	/**
	 * 推送信息到指定的模块
	 * 
	 * @param pong 	推送信息结构
	 * @return 总是返回0
	 */
	public int pushMessage(ServiceNameCollector pong) {
		// The routing result, -1 when no bus matches the channel, is dropped, so callers always
		// see 0.
		virtualBus.routePush(pong);
		return 0;

	}

	/**
	 * 查询指定设备上是否注册指定名称的服务
	 * 
	 * @param ping 整个待查询的服务信息结构
	 * @return 成功或者失败；
	 */
	public int requestMessage(DeviceIdCollector ping) {
		// A query whose sender equals its receiver is answered by ServiceRegistry directly; any
		// other goes to the channel's bus, or returns -1 if there is none.
		return virtualBus.routeRequest(ping);
	}

	/**
	 * 发送服务注册响应到指定的模块
	 * 
	 * @param pub 整个服务注册响应信息的结构
	 * @return 总是返回0
	 */
	public int responseMessage(MacAddressCollector pub) {
		virtualBus.routeResponse(pub);
		return 0;
	}

	/**
	 * 注册服务
	 * 
	 * @param service 待注册的服务信息
	 * @return 成功或者失败
	 */
	public int registerService(BaseChannel service) {
		int result = 0;
		if (service == null) {
			logger.log("superdevicelink", "service is null");
			result = -1;
		} else {
			// The service is recorded in DeviceManager and in LaunchService's own service list
			// before ServiceRegistry registers it; the returned value is the registry's result
			// alone.
			DeviceManager.getInstance().addService(service.serviceInfo);
			launchBus.addSelfService(service.serviceInfo);
			result = ServiceRegistry.getInstance().registerService(service);
		}
		return result;
	}

	/**
	 * 注销已注册的服务
	 * 
	 * @param name 待注销的服务名称
	 * @return 成功或者失败
	 */
	public int unregisterService(String name) {
		int result = 0;
		if (name == null) {
			logger.log("superdevicelink", "service is null");
			result = -1;
		} else {
			// Empties the same three stores as registerService, in the same order; the result
			// comes from ServiceRegistry.
			DeviceManager.getInstance().removeService(name);
			launchBus.removeSelfService(name);
			result = ServiceRegistry.getInstance().unregisterService(name);
		}
		return result;
	}

	/**
	 * 不同的通道连接方式
	 * 
	 * @param channels 各种表示信息的集合
	 * @param isNetWorkConnected  网络是否连接 
	 * @return 成功或者失败
	 */
	public int connect(boolean isNetWorkConnected, int channels) {
		// A mask of 0 means all channels: every bus is shut down, and the device cache is cleared
		// when isNetWorkConnected is true. Any other mask drops only the named channels and
		// ignores the flag. The method always returns 0.
		if (channels == 0) {
			disconnectAll(isNetWorkConnected);
		} else {
			disconnectChannels(channels);
		}
		return 0;
	}

	/**
	 * This and the next four methods pass their arguments unchanged to the MagicAuthManager
	 * obtained in init (getAccessToken, refusePcAccess, permitPcAccess, queryAuthorizedPc,
	 * cancelAuthorizedPc) and return its string.
	 */
	public String encryptData(String savedToken, String accountCode, String authUrl) {
		return apiHelper.getAccessToken(savedToken, accountCode, authUrl);
	}

	public String encryptDataWithKey(String savedToken, String accountCode, String authUrl,
			String tokenFlag) {
		return apiHelper.refusePcAccess(savedToken, accountCode, authUrl, tokenFlag);
	}

	public String encryptDataWithMode(String savedToken, String accountCode, String authUrl,
			String tokenFlag, int mode) {
		return apiHelper.permitPcAccess(savedToken, accountCode, authUrl, tokenFlag, mode);
	}

	public String decryptData(String tokenFlag, String encryptedData, String errorCode) {
		return apiHelper.queryAuthorizedPc(tokenFlag, encryptedData, errorCode);
	}

	public String decryptDataWithKey(String tokenFlag, String key, String encryptedData,
			String errorCode) {
		return apiHelper.cancelAuthorizedPc(tokenFlag, key, encryptedData, errorCode);
	}

	/**
	 * 注册设备状态监听回调
	 * 
 	 * @param deviceListener
     */
	public void registerStatusCallback(DeviceListener deviceListener) {
		launchBus.addListener(deviceListener);
	}

	/**
	 * 注册消息监听回调
	 * 
	 * @param messageListener
     */
	public void registerMessageCallback(MessageListener messageListener) {
		messageBus.registerReceiver(messageListener);
	}

	/**
	 * 网络连接
	 * @param isNetWorkConnected 网络是否连接
	 * @param loginParam
	 * @param connectModel
	 * @return 各通道的连接结果，0--成功
	 */
	public int[] loginWithParams(boolean isNetWorkConnected, String[] loginParam, int connectModel) {
		// loginParam must hold at least seven entries, because the log loop reads indexes 0 to 6;
		// entry 5 becomes busConnect's address, and entries 2 and 4 its next two string arguments.
		String mUser = loginParam[2];
		String mPwd = loginParam[4];
		String mUsb = loginParam[5];
		for (int i = 0; i < 7; i++) {
			logger.log("superdevicelink", "SuperDeviceLinkAPI: loginParam[" + i + "]: "
					+ (i == 1 || i == 4 ? "******" : loginParam[i]));
		}
		int[] ret = loginBuses(isNetWorkConnected, mUsb, mUser, mPwd, connectModel);
		boolean connectRet = false;
		// A single channel returning 0 counts as a successful login; for example, [44444, 0,
		// 10001, 0] succeeds because entry 1 is 0.
		for (int i = 0; i < ret.length; i++) {
			if (ret[i] == 0) {
				connectRet = true;
			}
		}
		if (connectRet == false) {
			// When no channel succeeded, everything is torn down as with mask 0 and the network
			// flag set, which also clears the device cache.
			connect(true, 0);
			logger.log("superdevicelink", "SuperDeviceLinkAPI: all bus login failed");
		} else {
			logger.log("superdevicelink", "SuperDeviceLinkAPI: :):):):):):)  login with errcode: " + ret[0] + " " + ret[1] + " " + ret[2]);
		}
		return ret;
	}

	/**
	 * 获取指定设备ID的所有属性
	 * @param deviceId (不为null)
	 * @return 设备信息；
	 */
	public SFDeviceInfo getDeviceInfo(String deviceId) {
		SFDeviceInfo info = null;
		if (deviceId != null) {
			// The self check ignores case, but the map lookup below uses the exact key, so a
			// remote ID that differs only in case returns null.
			if (deviceId.equalsIgnoreCase(getSelfId())) {
				info = launchBus.getSelfInfo();
			} else {
				HashMap<String, SFDeviceInfo> map = launchBus.getDevices();
				if (map.containsKey(deviceId)) {
					info = map.get(deviceId);
				}
			}
		}
		return info;
	}

	/**
	 * 注销指定的服务监听回调
	 * 
	 * @param deviceListener 服务监听回调；
	 */
	public void unregisterStatusCallback(DeviceListener deviceListener) {
		launchBus.removeListener(deviceListener);
	}

	/**
	 * 注销指定的消息监听回调
	 * 
	 * @param messageListener 消息监听回调；
	 */
	public void unregisterMessageCallback(MessageListener messageListener) {
		messageBus.unregisterReceiver(messageListener);
	}

	/**
	 * 获取当前设备ID信息
	 * @return 设备ID；
	 */
    public String getSelfId() {
        return launchBus.getSelfInfo().deviceId;
    }

    /**
     * 获取指定设备ID的Mac地址
     * @param deviceId
     * @return Mac地址
     */
    public String getDeviceName(String deviceId) {
        // deviceId must not be null here, because equalsIgnoreCase is called on it; the value
        // returned is the mac field of the matching device.
        if (deviceId.equalsIgnoreCase(getSelfId())) {
            return launchBus.getSelfInfo().mac;
        }
        HashMap<String, SFDeviceInfo> map = launchBus.getDevices();
        if (map.containsKey(deviceId)) {
            return map.get(deviceId).mac;
        }
        return null;
    }

    /**
     * 获取指定设备ID的Model信息
     * @param deviceId
     * @return Model信息
     */
    public String getDeviceModel(String deviceId) {
        if (deviceId.equalsIgnoreCase(getSelfId())) {
            return launchBus.getSelfInfo().model;
        }
        HashMap<String, SFDeviceInfo> map = launchBus.getDevices();
        if (map.containsKey(deviceId)) {
            return map.get(deviceId).model;
        }
        return null;
    }

    /** 
     * 获取所有已知的其它设备
     * @return 设备列表
     */     
    public ArrayList<SFDeviceInfo> getDeviceInfos() {
        HashMap<String, SFDeviceInfo> map = launchBus.getDevices();
        // The list follows HashMap iteration order, which is not stable, and holds the same
        // objects as the map.
        Iterator<String> iter = map.keySet().iterator(); 
        ArrayList<SFDeviceInfo> list = new ArrayList<SFDeviceInfo>();
        while (iter.hasNext()){
            String deviceID = iter.next();
            list.add(map.get(deviceID));
        }
        return list;
    }
    
    /** 
     * 获取所有已知的其它设备的ID
     * @return ID列表
     */
    public ArrayList<String> getDeviceIds() {
        HashMap<String, SFDeviceInfo> map = launchBus.getDevices();
        Iterator<String> iter = map.keySet().iterator(); 
        ArrayList<String> list = new ArrayList<String>();
        while (iter.hasNext()){
            String deviceID = iter.next();
            list.add(map.get(deviceID).deviceId);
        }
        return list;
    }

    /**
     * 判断ServiceRegistry中是否存在指定的项
     * @param deviceId (不为null)
     * @return true or false;
     */
    public boolean hasDevice(String deviceId) {
        // Checks ServiceRegistry, not LaunchService's device map: the result is true only when
        // getService returns a non-null entry for this string.
        return ServiceRegistry.getInstance().getService(deviceId) != null;
    }
     
    /**
     * 扫一扫之后，通过二维码数据进行LAN连接
     * 
     * @param aByCode 二维码解析出来的数据
     * @return 成功或者失败
     */
    public int discoverByCode(String aByCode) {
    	// The result is 0 once the code is decoded and its version compared, even on a version
    	// mismatch, and -1 on null or malformed input.
    	return virtualBus.discoverByCode(aByCode);
    }
    
    /**
     * 返回所有连接设备的ip地址
     * 
     * @return String ip地址信息列表
     */
	public ArrayList<String> getDeviceAddresses() {
		HashMap<String, SFDeviceInfo> map = launchBus.getDevices();
		Iterator<String> iter = map.keySet().iterator();
		ArrayList<String> list = new ArrayList<String>();
		while (iter.hasNext()) {
			String deviceID = iter.next();
			list.add(map.get(deviceID).address);
		}
		return list;
	}
	
    /**
     * get the LaunchService object
     * @return Launch Service instance
     */
	public LaunchService getLaunchBus() {
		return launchBus;
	}

	/**
	 * 获取VirtualBus对象
	 * @return VirtualBus instance
	 */
	public VirtualBus getVirtualBus() {
		return virtualBus;
	}

	public int resetRouter() {
		// Only ServiceRegistry is cleared; DeviceManager and LaunchService's own service list keep
		// their entries.
		ServiceRegistry.getInstance().clearServices();
		return 0;
	}
	
	public int getLanPort() {
		// Returns LanBus.getConnectionState() through VirtualBus.
		return virtualBus.getLanPort();
	}
}
