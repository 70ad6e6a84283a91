/*
 * Checks whether each configured server host resolves, through NetworkTool, to an IPv4 address
 * that appears in that server's configured provider IP string, and probes the server's reachable
 * URL. The AMS, CDN and backup CDN checks follow the same path: resolve, compare, probe, then pack
 * the IP, status code, messages and reach code into a new ServerStatus. The class keeps no fields,
 * so the checks share no state between calls.
 */
package com.lenovo.leos.appstore.net;

import android.text.TextUtils;

public class ConfigMatch {

	public ServerStatus checkAmsIpConfig(ServerConfig config) {
		ServerStatus amsStatus = new ServerStatus(config.getAmsServer());
		ServerStatus ipAmsStatus = NetworkTool.getIP4ByHostName(config
				.getAmsServer());
		String amsIp = ipAmsStatus.getIp();
		if (TextUtils.isEmpty(amsIp) == false && TextUtils.isEmpty(config.getIpAms()) == false && config.getIpAms().contains(amsIp)) {
			amsStatus.setStatusCode(ServerStatus.STATUS_OK);
		} else {
			amsStatus.setStatusCode(ServerStatus.STATUS_ERROR);
		}
		amsStatus.setMatchErrorMessage(ipAmsStatus.getMatchErrorMessage());
		// Reachability is probed whatever the match outcome, so a failed match still carries a
		// reach code and message.
		ServerStatus reachable = NetworkTool.checkCode(config.getAmsReachableUrl());
		amsStatus.setReachCode(reachable.getReachCode());
		amsStatus.setReachableErrorMessage(reachable.getReachableErrorMessage());
		amsStatus.setIp(amsIp);
		return amsStatus;
	}

	public ServerStatus checkCdnBackupConfig(ServerConfig config) {
		ServerStatus cdnStatus = new ServerStatus(config.getCdnBackupServer());
		ServerStatus ipcdnStatus = NetworkTool.getIP4ByHostName(config
				.getCdnBackupServer());
		String ipCondProvider = config.getIpCdnBackup();
		String cdnIp = ipcdnStatus.getIp();
		// The resolved IP is tested before the provider string, so when both are empty only the
		// "cdnIp is empty" reason is appended to the resolver's message.
		if (TextUtils.isEmpty(cdnIp)) {
			cdnStatus.setStatusCode(ServerStatus.STATUS_ERROR);
			cdnStatus.setMatchErrorMessage(ipcdnStatus.getMatchErrorMessage()+" Backup cdnIp is empty");
		} else if (TextUtils.isEmpty(ipCondProvider)) {
			cdnStatus.setStatusCode(ServerStatus.STATUS_ERROR);
			cdnStatus.setMatchErrorMessage(ipcdnStatus.getMatchErrorMessage()+" Backup provider is empty");
		} else {
			if (ipCondProvider.contains(cdnIp)) {
				cdnStatus.setStatusCode(ServerStatus.STATUS_OK);
			} else {
				cdnStatus.setStatusCode(ServerStatus.STATUS_ERROR);
				cdnStatus.setMatchErrorMessage(ipcdnStatus.getMatchErrorMessage()+" Backup match fail,Backup CdnIP is outof providers!");
			}
		}
		// The IP is stored even when empty, so callers see the resolution result as it came back.
		cdnStatus.setIp(cdnIp);
		ServerStatus reachable = NetworkTool.checkCode(config.getCdnBackupReachableUrl());
		cdnStatus.setReachCode(reachable.getReachCode());
		cdnStatus.setReachableErrorMessage(reachable.getReachableErrorMessage());
		return cdnStatus;
	}

	/**
	 * Same steps as the backup check, but the appended reasons have no leading space and read from
	 * the CDN host, IP and URL getters.
	 */
	public ServerStatus checkCdnConfig(ServerConfig config) {
		ServerStatus cdnStatus = new ServerStatus(config.getCdnServer());
		ServerStatus ipcdnStatus = NetworkTool.getIP4ByHostName(config
				.getCdnServer());
		String ipCondProvider = config.getIpCdn();
		String cdnIp = ipcdnStatus.getIp();
		if (TextUtils.isEmpty(cdnIp)) {
			cdnStatus.setStatusCode(ServerStatus.STATUS_ERROR);
			cdnStatus.setMatchErrorMessage(ipcdnStatus.getMatchErrorMessage()+"CdnIp is empty!");
		} else if (TextUtils.isEmpty(ipCondProvider)) {
			cdnStatus.setStatusCode(ServerStatus.STATUS_ERROR);
			cdnStatus.setMatchErrorMessage(ipcdnStatus.getMatchErrorMessage()+"Provider is empty!");
		} else {
			if (ipCondProvider.contains(cdnIp)) {
				cdnStatus.setStatusCode(ServerStatus.STATUS_OK);
			} else {
				cdnStatus.setStatusCode(ServerStatus.STATUS_ERROR);
				cdnStatus.setMatchErrorMessage(ipcdnStatus.getMatchErrorMessage()+"Match fail,cdnIP is outof providers!");
			}
		}
		ServerStatus reachable = NetworkTool.checkCode(config.getCdnReachableUrl());
		cdnStatus.setReachCode(reachable.getReachCode());
		cdnStatus.setReachableErrorMessage(reachable.getReachableErrorMessage());
		cdnStatus.setIp(cdnIp);
		return cdnStatus;
	}

	
}
