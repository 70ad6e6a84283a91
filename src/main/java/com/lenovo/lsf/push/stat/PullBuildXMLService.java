/*
 * Serializes statistics for upload as one UTF-8 XML document rooted at StaData, then encrypts it
 * with a fixed RSA public key. buildAllXml drives a single XmlSerializer through buildDevice,
 * buildDynamicData and buildFeedBackData in that order, and each helper writes nothing when its
 * input is null. Within a section, scalar child tags are written even when their value is null, as
 * empty elements. Optional groups such as AppInfo, ChannelInfo and DynaData appear only when their
 * data is present. StatisticsDataImpl calls buildAllXmlSecret, which returns the encryptor's
 * output, or null when building or encrypting throws.
 */
package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.sdac.RsaEncryptor;
import com.lenovo.lsf.upgrade.ipc.vo.AppInstall;
import com.lenovo.lsf.push.stat.vo.Device;
import com.lenovo.lsf.push.stat.vo.DeviceID;
import com.lenovo.lsf.push.stat.vo.DynamicData;
import com.lenovo.lsf.push.stat.vo.FeedBackData;
import com.lenovo.lsf.push.stat.vo.NacData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 *  构建统计XML数据
 */
public class PullBuildXMLService {

	/**
	 * 将数据存放进Xml数据
	 */
	public synchronized static String buildAllXml(Device device, DynamicData dynamicData, FeedBackData feedBackData) {
		// Stays null if any serializer step throws, so callers receive null rather than a partial
		// document.
		String xmldata = null;
		try {
			// The whole document is buffered in memory and decoded only after flush. Each call
			// uses its own serializer, and the class-level lock lets only one document be built at
			// a time.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			XmlSerializer serializer = Xml.newSerializer();
			// The output must be set before the first startTag. No startDocument call precedes it,
			// so the text begins directly with the StaData tag and carries no XML declaration.
			serializer.setOutput(bos, "utf-8");

			// <StaData>
			serializer.startTag(null, "StaData");

			// These three calls fix the section order inside StaData. Each helper can skip its
			// section (on null, or on empty feedback), so StaData may end up with no children.
			buildDevice(serializer, device);
			buildDynamicData(serializer, dynamicData);
			buildFeedBackData(serializer, feedBackData);

			serializer.endTag(null, "StaData");
			// endDocument closes any tags left open, and the flush pushes buffered characters into
			// bos before its bytes are read; reading bos earlier could give truncated XML.
			serializer.endDocument();
			serializer.flush();

			// Decoded with the same charset given to setOutput, so multi-byte text round-trips
			// intact.
			xmldata = new String(bos.toByteArray(), "utf-8");

		} catch (Exception e) {
			// Any IOException or serializer state error is only printed; xmldata stays null and is
			// returned as such.
			e.printStackTrace();
		}
		return xmldata;
	}

	/**
	 * 构建XML数据并用RSA公钥加密
	 */
	public static String buildAllXmlSecret(Context context, Device device, DynamicData dynamicData, FeedBackData feedBackData) {
		// The plain XML is built first and logged at DEBUG level before it is encrypted.
		String stat = buildAllXml(device, dynamicData, feedBackData);
		PushLogger.log(context, LogLevel.DEBUG, "StatisticsDataImpl.getStatDataXML", "stat is :" + stat);
		String statSecret = null;
		try {
            // The first argument is a fixed public-key string handed to the encryptor; the plain
            // XML is the second.
            statSecret = RsaEncryptor.encrypt("MFwwDQVDPiGHjzfCVORVOATHCuLuLQZHSVUsHdGWqRK06q3ksV0K9AcB1ONOayq_AcaHiZRBKxrUIRcsFpOEvH4Ol3aTF0jpPIqhGLADVhRB0t_cPaWtGhLHBpRFSW",
                    stat);
        } catch (Exception e) {
            // On failure statSecret stays null, and that null is what getStatDataXML passes on to
            // its caller.
            e.printStackTrace();
        }
        return statSecret;
	}

	/**
	 * <Device>
	 * 
	 * @throws java.io.IOException
	 */
	public static void buildDevice(XmlSerializer serializer, Device device) throws IOException {
		// A null device writes no Device element at all, and StaData then starts with DynaData or
		// FBData.
		if (device != null) {
			serializer.startTag(null, "Device");

			// Scalar children are always emitted. A null value gives an empty DevMod element
			// rather than a missing tag, so the element set stays the same whatever data is
			// present.
			serializer.startTag(null, "DevMod");
			if (device.getDeviceModel() != null) {
				serializer.text(device.getDeviceModel());
			}
			serializer.endTag(null, "DevMod");
			// </DevMod>
			
			// <DevVer>
			serializer.startTag(null, "DevVer");
			
				// <OSVer>
				serializer.startTag(null, "OSVer");
				// OSVer and CustVer are nested inside DevVer, not written as direct children of
				// Device.
				if (device.getDeviceOSVer() != null) {
					serializer.text(device.getDeviceOSVer());
				}
				serializer.endTag(null, "OSVer");
				// </OSVer>
				
				// <CustVer>
				serializer.startTag(null, "CustVer");
				if (device.getDeviceCustVer() != null) {
					serializer.text(device.getDeviceCustVer());
				}
				serializer.endTag(null, "CustVer");
				// </CustVer>
				
			serializer.endTag(null, "DevVer");
			// </DevVer>

			// <MAC>
			serializer.startTag(null, "MAC");
			if (device.getMac() != null) {
				serializer.text(device.getMac());
			}
			serializer.endTag(null, "MAC");
			// </MAC>

			// <OSName>
			serializer.startTag(null, "OSName");
			if (device.getOsName() != null) {
				serializer.text(device.getOsName());
			}
			serializer.endTag(null, "OSName");
			// </OSName>
			
			if (device.getAppInfo() != null) {
				//<AppInfo>
				serializer.startTag(null, "AppInfo");
				//<VerName>
				serializer.startTag(null, "VerName");
				// Inside the optional AppInfo group, which exists only when getAppInfo() is
				// non-null, all three children are still written, each empty when its value is
				// null.
				if (device.getAppInfo().getVerName()!=null){
					serializer.text(device.getAppInfo().getVerName());
				}
				serializer.endTag(null, "VerName");
				//<verCode>
				serializer.startTag(null, "VerCode");
				if (device.getAppInfo().getVerCode()!=null){
					serializer.text(device.getAppInfo().getVerCode());
				}
				serializer.endTag(null, "VerCode");
				//<pkgName>
				serializer.startTag(null, "PkgName");
				if (device.getAppInfo().getPkgName()!=null){
					serializer.text(device.getAppInfo().getPkgName());
				}
				serializer.endTag(null, "PkgName");
				serializer.endTag(null, "AppInfo");
				//</AppInfo>
			}

			// ChannelInfo follows the AppInfo pattern with the same child tags VerName, VerCode
			// and PkgName, read from getChannelInfo().
			if (device.getChannelInfo() != null) {
				//<ChannelInfo>
				serializer.startTag(null, "ChannelInfo");
				//<VerName>
				serializer.startTag(null, "VerName");
				if (device.getChannelInfo().getVerName()!=null){
					serializer.text(device.getChannelInfo().getVerName());
				}
				serializer.endTag(null, "VerName");
				//<verCode>
				serializer.startTag(null, "VerCode");
				if (device.getChannelInfo().getVerCode()!=null){
					serializer.text(device.getChannelInfo().getVerCode());
				}
				serializer.endTag(null, "VerCode");
				//<pkgName>
				serializer.startTag(null, "PkgName");
				if (device.getChannelInfo().getPkgName()!=null){
					serializer.text(device.getChannelInfo().getPkgName());
				}
				serializer.endTag(null, "PkgName");
				serializer.endTag(null, "ChannelInfo");
				//</ChannelInfo>
			}

			//<SN>
			serializer.startTag(null, "SN");
			if (device.getSn() != null) {
				serializer.text(device.getSn());
			}
			serializer.endTag(null, "SN");
			//</SN>
			
			// <DevIDs>
			serializer.startTag(null, "DevIDs");
			// getDeviceIDs() is iterated directly, so a non-null device must carry a non-null
			// collection. Null entries are skipped, and an empty collection yields an empty DevIDs
			// element.
			for (DeviceID deviceID : device.getDeviceIDs()) {
				if (deviceID != null) {
					// <DevID>
					serializer.startTag(null, "DevID");
					// <DevStand>
					serializer.startTag(null, "DevStand");
					// Each DevID always holds DevStand, then IMEI, each left empty when its value
					// is missing.
					if (deviceID.getDevStand() != null) {
						serializer.text(deviceID.getDevStand());
					}
					serializer.endTag(null, "DevStand");
					// </DevStand>
                    // <IMEI>	
					serializer.startTag(null, "IMEI");
					if (deviceID.getImei() != null) {
						serializer.text(deviceID.getImei());
					}
					serializer.endTag(null, "IMEI");
					// </IMEI>
					serializer.endTag(null, "DevID");
					// </DevID>
				}
			}
			serializer.endTag(null, "DevIDs");
			// </DevIDs>
			serializer.endTag(null, "Device");
			// </Device>
		}
	}

	/**
	 * 动态变化数据
	 * 
	 * @param dynamicData
	 * @throws java.io.IOException
	 */
	private static void buildDynamicData(XmlSerializer serializer,DynamicData dynamicData) throws IOException {
		if (dynamicData != null) {
			// DynaData is opened only when at least one of the three parts is set, so an all-null
			// DynamicData produces no element rather than an empty one.
			if ( dynamicData.getCellInfo() != null
				|| dynamicData.getDataAccessInfo() != null
				|| dynamicData.getStateChange() != null) {
				serializer.startTag(null, "DynaData");
				if (dynamicData.getCellInfo() != null) {
					// <CellInfo>
					serializer.startTag(null, "CellInfo");
					// <SysID>
					serializer.startTag(null, "SysID");
					if (dynamicData.getCellInfo().getSystemID() != null) {
						serializer.text(dynamicData.getCellInfo().getSystemID());
					}
					serializer.endTag(null, "SysID");
					// </SysID>
					// <LocID>
					serializer.startTag(null, "LocID");
					if (dynamicData.getCellInfo().getLocationID() != null) {
						serializer.text(dynamicData.getCellInfo().getLocationID());
					}
					serializer.endTag(null, "LocID");
					// </LocID>
					// <CellID>
					serializer.startTag(null, "CellID");
					if (dynamicData.getCellInfo().getCellID() != null) {
						serializer.text(dynamicData.getCellInfo().getCellID());
					}
					serializer.endTag(null, "CellID");
					// </CellID>
					// <Latitude>
					serializer.startTag(null, "Latitude");
					if (dynamicData.getCellInfo().getLatitude() != null) {
						serializer.text(dynamicData.getCellInfo().getLatitude());
					}
					serializer.endTag(null, "Latitude");
					// </Latitude>
					// <Longitude>
					serializer.startTag(null, "Longitude");
					if (dynamicData.getCellInfo().getLongitude() != null) {
						serializer.text(dynamicData.getCellInfo().getLongitude());
					}
					serializer.endTag(null, "Longitude");
					// </Longitude>
					serializer.endTag(null, "CellInfo");
					// </CellInfo>
				}
				if (dynamicData.getDataAccessInfo() != null) {
					// <DataAccInfo>
					serializer.startTag(null, "DataAccInfo");
					// <NetMode>
					serializer.startTag(null, "NetMode");
					if (dynamicData.getDataAccessInfo().getNetworkMode() != null) {
						serializer.text(dynamicData.getDataAccessInfo().getNetworkMode());
					}
					serializer.endTag(null, "NetMode");
					// </NetMode>
					// <IP>
					serializer.startTag(null, "IP");
					if (dynamicData.getDataAccessInfo().getIp() != null) {
						serializer.text(dynamicData.getDataAccessInfo().getIp());
					}
					serializer.endTag(null, "IP");
					// </IP>
					// <APN>
					serializer.startTag(null, "APN");
					if (dynamicData.getDataAccessInfo().getApn() != null) {
						serializer.text(dynamicData.getDataAccessInfo().getApn());
					}
					serializer.endTag(null, "APN");
					// </APN>
					// <OperCode>
					serializer.startTag(null, "OperCode");
					if (dynamicData.getDataAccessInfo().getOperatorCode() != null) {
						serializer.text(dynamicData.getDataAccessInfo().getOperatorCode());
					}
					serializer.endTag(null, "OperCode");
					// </OperCode>
					// <IMSI>
					serializer.startTag(null, "IMSI");
					if (dynamicData.getDataAccessInfo().getImsi() != null) {
						serializer.text(dynamicData.getDataAccessInfo().getImsi());
					}
					serializer.endTag(null, "IMSI");
					// </IMSI>
					serializer.endTag(null, "DataAccInfo");
					// </DataAccInfo>
				}
				// Both the state object and its battery value must be non-null. A StateChange with
				// no battery state adds nothing, so if it was the only part set, DynaData is
				// written with no children.
				if (dynamicData.getStateChange() != null
						&& dynamicData.getStateChange().getBatteryState() != null) {
					serializer.startTag(null, "StateCharge");
					// String concatenation turns the battery state into text through its string
					// form, whatever its declared type.
					serializer.text(""+dynamicData.getStateChange().getBatteryState());
					serializer.endTag(null, "StateCharge");
				}

				serializer.endTag(null, "DynaData");
			}
		}
	}

	
	/**
	 * Writes FBData only when the feedback is non-null and reports itself non-empty. DisMessages
	 * and ClicMessages come first, then four list sections in fixed order: AppInstalls,
	 * AppDownloads, EngUpgrades and NacDataList. Each section is present even when it has no
	 * entries.
	 */
	private static void buildFeedBackData(XmlSerializer serializer,
			FeedBackData feedBackData) throws IOException {
		// Logs the feedback object even when it is null; concatenation renders a null reference as
		// "null".
		Log.i("feedBackData>>>>>", "" + feedBackData);
		//FBData
		if (feedBackData != null && !feedBackData.isEmpty()) {
			serializer.startTag(null, "FBData");
			serializer.startTag(null, "DisMessages");
			// Message id strings are read from public fields, not getters, and are written
			// unchanged.
			if (feedBackData.displayMessageIds != null) {
				serializer.text(feedBackData.displayMessageIds);
			}
			serializer.endTag(null, "DisMessages");
			serializer.startTag(null, "ClicMessages");
			if (feedBackData.clickMessagesIds != null) {
				serializer.text(feedBackData.clickMessagesIds);
			}
			serializer.endTag(null, "ClicMessages");
			

			//<AppInstalls>
			serializer.startTag(null, "AppInstalls");
			// The four list fields are iterated without null checks, so a non-empty FeedBackData
			// must have appInstalls, appDownloads, engineUpgrades and nacDataList all non-null.
			// Null entries inside them are skipped.
			for (AppInstall appInstall : feedBackData.appInstalls) {
				if (appInstall != null) {
					//<App>
					serializer.startTag(null, "App");
					//<MessageFBID>
					serializer.startTag(null, "MessageFBID");
					if (appInstall.getMessageFBID() != null) {
						serializer.text(appInstall.getMessageFBID());
					}
					serializer.endTag(null, "MessageFBID");
					//<PackName>
					serializer.startTag(null, "PackName");
					if (appInstall.getPackageName() != null) {
						serializer.text(appInstall.getPackageName());
					}
					serializer.endTag(null, "PackName");
					//<CurrVer>
					serializer.startTag(null, "CurrVer");
					if (appInstall.getCurrentVersion() != null) {
						serializer.text(appInstall.getCurrentVersion());
					}
					serializer.endTag(null, "CurrVer");
					//<TargetVer>
					serializer.startTag(null, "TargetVer");
					if (appInstall.getTargetVersion() != null) {
						serializer.text(appInstall.getTargetVersion());
					}
					serializer.endTag(null, "TargetVer");
					//<Result>
					serializer.startTag(null, "Result");
					if (appInstall.getResult() != null) {
						serializer.text(appInstall.getResult());
					}
					serializer.endTag(null, "Result");
					//<ErrCode>
					serializer.startTag(null, "ErrCode");
					if (appInstall.getErrorCode() != null) {
						serializer.text(appInstall.getErrorCode());
					}
					serializer.endTag(null, "ErrCode");
					//</App>
					serializer.endTag(null, "App");
				}
			}
			//</AppInstalls>
			serializer.endTag(null, "AppInstalls");
			

			//<AppDownloads>
			serializer.startTag(null, "AppDownloads");
			// DownloadApp entries carry only four children, with no TargetVer or ErrCode, although
			// they use the same AppInstall type as installs.
			for (AppInstall appInstall : feedBackData.appDownloads) {
				if (appInstall != null) {
					//<DownloadApp>
					serializer.startTag(null, "DownloadApp");
					//<MessageFBID>
					serializer.startTag(null, "MessageFBID");
					if (appInstall.getMessageFBID() != null) {
						serializer.text(appInstall.getMessageFBID());
					}
					serializer.endTag(null, "MessageFBID");
					//<PackName>
					serializer.startTag(null, "PackName");
					if (appInstall.getPackageName() != null) {
						serializer.text(appInstall.getPackageName());
					}
					serializer.endTag(null, "PackName");
					//<CurrVer>
					serializer.startTag(null, "CurrVer");
					if (appInstall.getCurrentVersion() != null) {
						serializer.text(appInstall.getCurrentVersion());
					}
					serializer.endTag(null, "CurrVer");
					//<Result>
					serializer.startTag(null, "Result");
					if (appInstall.getResult() != null) {
						serializer.text(appInstall.getResult());
					}
					serializer.endTag(null, "Result");
					//</DownloadApp>
					serializer.endTag(null, "DownloadApp");
				}
			}
			//</AppDownloads>
			serializer.endTag(null, "AppDownloads");
			

			//<EngUpgrades>
			serializer.startTag(null, "EngUpgrades");
			// Engine upgrades reuse the App element and the full six-child layout of AppInstalls.
			// Only the enclosing EngUpgrades tag tells them apart from installs.
			for (AppInstall appInstall : feedBackData.engineUpgrades) {
				if (appInstall != null) {
					//<App>
					serializer.startTag(null, "App");
					//<MessageFBID>
					serializer.startTag(null, "MessageFBID");
					if (appInstall.getMessageFBID() != null) {
						serializer.text(appInstall.getMessageFBID());
					}
					serializer.endTag(null, "MessageFBID");
					//<PackName>
					serializer.startTag(null, "PackName");
					if (appInstall.getPackageName() != null) {
						serializer.text(appInstall.getPackageName());
					}
					serializer.endTag(null, "PackName");
					//<CurrVer>
					serializer.startTag(null, "CurrVer");
					if (appInstall.getCurrentVersion() != null) {
						serializer.text(appInstall.getCurrentVersion());
					}
					serializer.endTag(null, "CurrVer");
					//<TargetVer>
					serializer.startTag(null, "TargetVer");
					if (appInstall.getTargetVersion() != null) {
						serializer.text(appInstall.getTargetVersion());
					}
					serializer.endTag(null, "TargetVer");
					//<Result>
					serializer.startTag(null, "Result");
					if (appInstall.getResult() != null) {
						serializer.text(appInstall.getResult());
					}
					serializer.endTag(null, "Result");
					//<ErrCode>
					serializer.startTag(null, "ErrCode");
					if (appInstall.getErrorCode() != null) {
						serializer.text(appInstall.getErrorCode());
					}
					serializer.endTag(null, "ErrCode");
					//</App>
					serializer.endTag(null, "App");
				}
			}
			//</EngUpgrades>
			serializer.endTag(null, "EngUpgrades");
			//<NacDataList>
			serializer.startTag(null, "NacDataList");
			// Each NacData entry has just MessageFBID and Result, both taken from public fields.
			for (NacData nacData : feedBackData.nacDataList) {
				if (nacData != null) {
					//<NacData>
					serializer.startTag(null, "NacData");
					//<MessageFBID>
					serializer.startTag(null, "MessageFBID");
					if (nacData.messageFBID != null) {
						serializer.text(nacData.messageFBID);
					}
					serializer.endTag(null, "MessageFBID");
					//<Result>
					serializer.startTag(null, "Result");
					if (nacData.result != null) {
						serializer.text(nacData.result);
					}
					serializer.endTag(null, "Result");
					//</NacData>
					serializer.endTag(null, "NacData");
				}
			}
			//</NacDataList>
			serializer.endTag(null, "NacDataList");
			//</FBData>
			serializer.endTag(null, "FBData");

		}
	}
}
