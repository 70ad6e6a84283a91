/*
 * Keeps a process-wide list of registered service descriptions and mirrors each add or remove into
 * the device info of an EnhanceDevice built during init. getInstance creates the single instance
 * lazily. init must run before addService or removeService, because both use the device field. One
 * static lock guards the list.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.base;

import android.content.Context;

import com.lenovo.meplus.deviceservice.SFServiceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.core.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public class ServiceRegistry {
	private static ServiceRegistry instance;
	private ArrayList<SFServiceInfo> services = new ArrayList();
	private Context context;
	private String localIp;
	private EnhanceDevice device;
	private static ReentrantLock lock = new ReentrantLock();

	private ServiceRegistry() {
	}

	public static synchronized ServiceRegistry getInstance() {
		if (instance == null) {
			instance = new ServiceRegistry();
		}

		return instance;
	}

	public void init(Context context) {
		this.context = context;
		this.localIp = DeviceUtils.getLocalIpAddress(context);
		this.device = DeviceUtils.buildDeviceInfo(context);
	}

	/**
	 * The list insert happens under the lock, but the device info is updated after the lock is
	 * released.
	 */
	public void addService(SFServiceInfo service) {
		lock.lock();

		try {
			this.services.add(service);
		} finally {
			lock.unlock();
		}

		this.device.getDeviceInfo().addService(service);
	}

	/**
	 * Names match case-insensitively, and only the first match is removed, from both the list and
	 * the device info. An unknown name changes nothing. The return right after the list removal
	 * means the iterator is never advanced again.
	 */
	public void removeService(String serviceName) {
		lock.lock();

		try {
			Iterator<SFServiceInfo> iterator = this.services.iterator();

			while (iterator.hasNext()) {
				SFServiceInfo service = iterator.next();
				if (serviceName.equalsIgnoreCase(service.getName())) {
					this.services.remove(service);
					this.device.getDeviceInfo().removeService(service);
					return;
				}
			}
		} finally {
			lock.unlock();
		}

	}

	public EnhanceDevice getDevice() {
		return this.device;
	}
}
