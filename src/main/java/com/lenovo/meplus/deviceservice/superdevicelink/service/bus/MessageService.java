/*
 * Passes incoming messages to remote MessageListener clients, which are kept in a concurrent map
 * keyed by each listener's getMessageId. registerReceiver and unregisterReceiver maintain that
 * map. handleMessage broadcasts a message to every registered listener, while routeMessage
 * delivers it only to the listener whose id equals the message's serviceName. The push, request
 * and response callbacks of ClientHandler do nothing and return 0. The constructor fills the
 * inherited serviceInfo and sets connected to false.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.superdevicelink.MessageListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceIdCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DiscardingStringCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MacAddressCollector;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceNameCollector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageService extends BaseChannel implements ClientHandler
{
	private LogUtils logger = LogUtils.getInstance();
	/**
	 * The concurrent map lets listeners register or unregister while handleMessage is iterating;
	 * there is one listener per id, and a later registration with the same id replaces the earlier
	 * one.
	 */
	private Map<String, MessageListener> receivers = new ConcurrentHashMap<String, MessageListener>();
	
	public MessageService(String hostString)
	{
		serviceInfo.setName(hostString);
		// The id is the text after the first '@' in toString() with "1" appended, so
		// "MessageService@1a2b3c" gives "1a2b3c1".
		serviceInfo.setId(toString().split("@")[1] + "1" );
		serviceInfo.setStatus("online" );
		serviceInfo.setType("framework_internal" );
		connected = false;
	}
	
	@Override
	public int handleMessage(DiscardingStringCollector msgData) {
		{
			logger.log("superdevicelink", "SFMessageService:: Recv a new message from : " + msgData.fromDevice + " "
					+ msgData.content );
			if (receivers.isEmpty())
			{
				logger.log("superdevicelink", "no message receivers found");
			}
			else
			{
				logger.log("superdevicelink", "SFMessageService:: general message received, dispatch to all application" );
				// Broadcasts to every receiver. A RemoteException from one listener is logged and
				// the remaining receivers still get the message.
				for (Map.Entry<String, MessageListener> entry : receivers.entrySet())
				{
					logger.log("superdevicelink", "SFMessageService:: send to client-->" + entry.getKey() );
					try
					{
						entry.getValue().onMessageReceived(msgData.fromDevice, msgData.clientName,
								msgData.content );
					}
					catch (RemoteException e)
					{
						logger.log("superdevicelink", "get recvd msg error" );
						e.printStackTrace();
					}
				}
			}
			
		}
		
		// Returns 0 whether or not any listener received the message.
		return 0;
	}
	
	/**
	 * Not handled by this service.
	 */
	@Override
	public int handlePush(ServiceNameCollector data)
	{
		return 0;
	}
	
	@Override
	public int request(DeviceIdCollector data)
	{
		return 0;
	}
	
	@Override
	public int handleResponse(MacAddressCollector data)
	{
		return 0;
	}
	
	/**
	 * @param listener - remote message listener, stored under its message id.
	 */
	public void registerReceiver(MessageListener listener)
	{
		if (null != listener)
		{
			String clientId = null;
			try
			{
				// A RemoteException leaves clientId null, which the emptiness check treats like an
				// empty id, so the listener is not stored.
				clientId = listener.getMessageId();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(clientId))
			{
				return;
			}
			else
			{
				receivers.put(clientId, listener);
			}
		}
	}
	
	public void unregisterReceiver(MessageListener listener)
	{
		if (null != listener)
		{
			String clientId = null;
			try
			{
				clientId = listener.getMessageId();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(clientId))
			{
				return;
			}
			else
			{
				// Removal is by id, so any listener reporting the same id removes the stored
				// entry, even if it is a different object.
				if (receivers.containsKey(clientId) )
				{
					receivers.remove(clientId);
				}
			}
		}
	}
	
	public void routeMessage(DiscardingStringCollector msgData)
	{
		logger.log("superdevicelink", "~~~~Enter uncertain message procedure! ~~~");
		// A null message, or one without a serviceName, is dropped silently.
		if (msgData == null || msgData.serviceName == null)
		{
			return;
		}
		// Here serviceName is matched against listener message ids, so only that one listener is
		// called.
		if (receivers.containsKey(msgData.serviceName ))
		{
			try
			{
				MessageListener ml = receivers.get(msgData.serviceName );
				ml.onMessageReceived(msgData.fromDevice, msgData.clientName, msgData.content );
			}
			catch (RemoteException e)
			{
				logger.log("superdevicelink", "get recvd msg error" );
				e.printStackTrace();
			}
			// Logged as found even when the listener threw a RemoteException.
			logger.log("superdevicelink", "found message receiver " + msgData.serviceName );
		}
		else
		{
			logger.log("superdevicelink", "not found message receiver " + msgData.serviceName );
		}
		
	}
}
