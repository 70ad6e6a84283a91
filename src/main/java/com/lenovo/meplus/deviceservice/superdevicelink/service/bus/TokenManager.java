/*
 * Keeps one connection token per remote device. generateToken derives the token from the device ID
 * and a version string, the map records which device owns it, and a flat list lets verifyToken
 * check a presented token without knowing the device. Every method locks the singleton, so the map
 * and the list always change together.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.util.Base64;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接tokenManager，负责生成/销毁连接token
 */
public class TokenManager {
	private LogUtils logger = LogUtils.getInstance();
	private Map<String, String> tokenByDevice = new HashMap<String, String>();
	private List<String> tokenList = new ArrayList<String>();
	private static TokenManager instance = null;

	/**
	 * 创建TokenManager静态实例
	 * 
	 * @return 实例对象
	 */
	public static synchronized TokenManager getInstance() {
		if (instance == null) {
			instance = new TokenManager();
		}
		return instance;
	}

	/**
	 * TokenManager构造方法
	 */
	private TokenManager() {}

	/**
	 * 删除连接token
	 *
	 * @param deviceId remote设备Id
	 * @return 是否删除token
	 */
	public synchronized boolean removeToken(String deviceId) {
		boolean removed = false;
		// An unknown ID returns false; otherwise the token leaves both structures, and the result
		// reports the list removal.
		if (tokenByDevice.containsKey(deviceId)) {
			String token = tokenByDevice.remove(deviceId);
			removed = tokenList.remove(token);
		}
		return removed;
	}

	/**
	 * 生成连接token
	 * @param deviceId 设备Id
	 * @param bundleVersion bundle版本号
	 * @return 是否生成新token
	 */
	public synchronized boolean generateToken(String deviceId, String bundleVersion) {
		boolean ret = false;
		// A device keeps its first token: a later call with a new bundleVersion returns false and
		// changes nothing until removeToken is called.
		if (!tokenByDevice.containsKey(deviceId)) {
			String byteString = deviceId + "<TOKEN_SALT>" + bundleVersion;
			try {
				// If MD5 is unavailable, the exception is swallowed and false is returned with
				// nothing stored.
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(byteString.getBytes());
				// The 16-byte MD5 digest becomes a 24-character Base64 string with no line break.
				String digestString = Base64.encodeToString(md5.digest(), Base64.NO_WRAP);
				tokenList.add(digestString);
				tokenByDevice.put(deviceId, digestString);
				logger.log("TokenManager", "device id = " + deviceId + "," + "build version = " + bundleVersion);
				ret = true;
			} catch (Exception e) {
				// Ignore
			}
		}
		return ret;
	}

	/**
	 * Whether a web client's token is one handed to a linked device.
	 */
	public synchronized boolean verifyToken(String token) {
		return tokenList.contains(token);
	}

	/**
	 * 清空tokens
	 */
	public synchronized void clear() {
		tokenByDevice.clear();
		tokenList.clear();
	}
}
