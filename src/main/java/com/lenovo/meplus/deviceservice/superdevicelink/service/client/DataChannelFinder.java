/*
 * Runnable that scans a socket server's client sessions for the data-channel session and sends it
 * the given client id as a packet. Both the scan and the send happen while holding the clients
 * map's monitor.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.client;

import java.util.Iterator;
import java.util.Set;

class DataChannelFinder implements Runnable {
	final UsbBus.SocketServer outerBus;
	final String clientId;

	DataChannelFinder(UsbBus.SocketServer outerBus, String clientId) {
		this.outerBus = outerBus;
		this.clientId = clientId;
	}

	@Override
	public void run() {
		if (this.outerBus.clients != null) {
			synchronized (this.outerBus.clients) {
				UsbBus.ClientSession session = null;
				Set keys = this.outerBus.clients.keySet();
				if (keys != null && !keys.isEmpty()) {
					Iterator iterator = keys.iterator();

					// pick the first connected session registered as the data channel
					while (iterator.hasNext()) {
						session = (UsbBus.ClientSession) this.outerBus.clients
								.get(iterator.next());
						if (session != null
								&& session.channel != null
								&& session.clientName
										.equals("datachannel"))
							break;
					}
				}

				// The checks are repeated here because, when the loop ends without a break,
				// session holds the last visited entry. That entry may not be a data channel, and
				// then nothing is sent.
				if (session != null
						&& session.channel != null
						&& session.clientName
								.equals("datachannel")) {
					this.outerBus.bus.log.log("superdevicelink",
							"SFUSBBus: real client name ------> "
									+ session.clientName);
					this.outerBus
							.sendPacket(session.channel,
									this.clientId);
				}
			}
		}

	}
}
