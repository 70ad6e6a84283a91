/*
 * Keeps, for each channel name, the last reported status of each protocol, and answers whether
 * every protocol on a channel is in a given state. setStatus is the only writer: on first mention
 * it creates the channel's group and the protocol's entry (starting at "offline"), then overwrites
 * the status. isAllOnline and getStatus only read. All three public methods lock the groups map,
 * so the inner ProtocolGroup code always runs under that lock. Protocol names match ignoring case;
 * channel names match exactly as HashMap keys.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.bus;

import java.util.HashMap;
import java.util.Vector;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

public class Arbitrator {

	/**
	 * Description:     for protocol coordinator
	 * Encloses:
	 * 1.ProtocolEntry  a protocol and its status
	 * 2.ProtocolGroup  the group of ProtocolEntry of one channel
	 *****************************************************************************************************/
	private class ProtocolEntry {
		private String protocol;
		private String status;

		private String getProtocol() {
			return protocol;
		}

		private void setProtocol(String protocol) {
			this.protocol = protocol;
		}

		private String getStatus() {
			return status;
		}

		private void setStatus(String status) {
			this.status = status;
		}
	}


	/**
	 * Ordered entries for one channel. Every lookup is a linear scan using equalsIgnoreCase on the
	 * protocol name, so "WiFi" and "wifi" share one entry.
	 */
	private class ProtocolGroup {
		private Vector<ProtocolEntry> entries;

		ProtocolGroup() {
			entries = new Vector<ProtocolEntry>();
		}

		/**
		 * Updates only the first matching entry. An unknown name just logs; setStatus never
		 * reaches that case because it adds the protocol before calling here.
		 */
		private void setProtocolStatus(String protocol, String status) {
			boolean bFind = false;
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getProtocol().equalsIgnoreCase(protocol)) {
					entries.get(i).setStatus(status);
					bFind = true;
					break;
				}

			}
			if (!bFind) {
				logger.log("ARBIT", " arbitration--> No such Protocol!");
			}
		}

		/**
		 * Returns true only when a new entry was appended. A name already present in any letter
		 * case leaves the list unchanged and returns false.
		 */
		private boolean addProtocol(String protocol) {
			boolean bFind = false;
			boolean bAdd = false;
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getProtocol().equalsIgnoreCase(protocol)) {
					bFind = true;
					logger.log("ARBIT", " arbitration--> exist same protocol");
					break;
				}
			}
			if (!bFind) {
				ProtocolEntry newPro = new ProtocolEntry();
				newPro.setProtocol(protocol);
				newPro.setStatus("offline");
				entries.addElement(newPro);
				logger.log("ARBIT", " arbitration--> add a new protocol : " + newPro.getProtocol());
				bAdd = true;
			}

			return bAdd;
		}

		/**
		 * Counts entries whose status equals valueStatus ignoring case, and succeeds only if all
		 * entries matched. For example, statuses [online, ONLINE, offline] give 2 of 3, so the
		 * result is false. An empty group would give 0 == 0, but setStatus never leaves a group
		 * empty.
		 */
		private boolean isAndOk(String valueStatus) {
			int iAndSum = 0;
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getStatus().equalsIgnoreCase(valueStatus)) {
					iAndSum++;
				}
			}
			logger.log("ARBIT", " arbitration--> AND-OK protocol count : " + iAndSum);
			return iAndSum == entries.size();
		}

		private boolean hasProtocol(String protocol) {
			boolean bFind = false;

			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getProtocol().equalsIgnoreCase(protocol)) {
					bFind = true;
					break;
				}
			}

			return bFind;
		}

		private String getProtocolStatus(String protocol) {
			for (int i = 0; i < entries.size(); i++) {
				if (entries.get(i).getProtocol().equalsIgnoreCase(protocol)) {
					return entries.get(i).getStatus();
				}
			}
			logger.log("ARBIT", " arbitration--> No such Protocol!");
			return null;
		}

	}

	private LogUtils logger = LogUtils.getInstance();
	private HashMap<String, ProtocolGroup> groups = null;

	public Arbitrator() {
		groups = new HashMap<String, ProtocolGroup>();
	}

	private boolean containsProtocol(String channel, String protocol) {
		ProtocolGroup protocols = groups.get(channel);
		return protocols != null && protocols.hasProtocol(protocol);
	}

	/**
	 * Creates the group and entry on demand, so callers need no registration step. For example,
	 * setStatus("c1","wifi","online") on a fresh Arbitrator creates group c1 with wifi=offline,
	 * then sets wifi to online.
	 */
	public void setStatus(String channel, String protocol, String status) {
		synchronized (groups) {
			if (!groups.containsKey(channel)) {
				logger.log("ARBIT", " arbitration--> add pMgr ==== " + channel);
				ProtocolGroup pOMgr = new ProtocolGroup();
				pOMgr.addProtocol(protocol);
				groups.put(channel, pOMgr);
			} else {
				if (!containsProtocol(channel, protocol)) {
					logger.log("ARBIT", " arbitration--> modify pMgr for new type ==== " + protocol + " " + status + " for " + channel);
					groups.get(channel).addProtocol(protocol);
				}
			}
			logger.log("ARBIT", " arbitration--> set status: " + protocol + " " + status);
			groups.get(channel).setProtocolStatus(protocol, status);

		}
	}

	/**
	 * An unknown channel returns false, instead of the true an empty group check would give.
	 */
	public boolean isAllOnline(String channel, String value) {
		logger.log("ARBIT", " arbitration--> AND logic of " + channel);
		synchronized (groups) {
			if (groups.containsKey(channel)) {
				return groups.get(channel).isAndOk(value);
			}
			return false;
		}
	}

	/**
	 * Falls back to "offline" when the channel or protocol was never set, which matches the
	 * initial status addProtocol gives new entries.
	 */
	public String getStatus(String channel, String protocol) {
		String status = "offline";
		synchronized (groups) {
			if (containsProtocol(channel, protocol)) {
				status = groups.get(channel).getProtocolStatus(protocol);
			}
		}
		return status;
	}
}
