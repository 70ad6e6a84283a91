package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import java.util.HashMap;

/**
 * Maps service names to channels. Writes and lookups are synchronized, but the handlers run
 * outside the lock.
 */
public class ServiceRegistry
{
	private static ServiceRegistry instance = null;
	private HashMap<String, BaseChannel> services = null;
	private LogUtils logger = LogUtils.getInstance();

	public ServiceRegistry()
	{
		services = new HashMap<String, BaseChannel>();
	}

	/**
	 * Lazy singleton; the public constructor still allows separate instances.
	 */
	public static synchronized ServiceRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new ServiceRegistry();
		}
		return instance;
	}

	/**
	 * Hands the message to the service registered under its target name.
	 * 
	 * @param msgData
	 * @return the service's result, or -1 if no such service is registered
	 */
	protected int transferMessage(DiscardingStringCollector msgData)
	{
		String dst = msgData.serviceName;
		// Looks up in the shared instance, not in this object's map.
		BaseChannel ds = getInstance().getService(dst);
		if (ds != null)
		{
			return ds.handleMessage(msgData);
		}
		else
		{
			logger.log("superdevicelink", "did not find service to transfer message: " + dst );
		}
		return -1;
	}

	protected int answerRequest(DeviceIdCollector reqData)
	{
		String dst = reqData.serviceName;
		BaseChannel ds = getInstance().getService(dst);
		if (ds != null)
		{
			return ds.request(reqData);
		}
		else
		{
			logger.log("superdevicelink", "did not find service to answer request: " + dst );
		}
		return -1;
	}
	
	/**
	 * Registers a service under its name. If the name is already taken, the
	 * existing service only takes over the new link and -1 is returned.
	 * 
	 * @param ds
	 * @return 0 if the service was added, otherwise -1
	 */
	protected synchronized int registerService(BaseChannel ds)
	{
		if (ds == null)
		{
			return -1;
		}
		if (services == null)
		{
			return -1;
		}
		// On a duplicate name the registered channel is kept and only receives the new deviceLink;
		// the passed channel is not stored.
		if (services.containsKey(ds.serviceInfo.getName()))
		{
			services.get(ds.serviceInfo.getName()).deviceLink = ds.deviceLink;
			return -1;
		}
		services.put(ds.serviceInfo.getName(), ds);
		return 0;
	}
	
	protected synchronized int unregisterService(String name)
	{
		if (name == null)
		{
			return -1;
		}
		// Removing an unknown name still returns 0.
		services.remove(name);
		return 0;
	}

	protected synchronized BaseChannel getService(String serviceName)
	{
		return services.get(serviceName);
	}

	protected synchronized void clearServices()
	{
		services.clear();
	}

}
