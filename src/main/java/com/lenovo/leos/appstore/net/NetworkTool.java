/*
 * Runs the probes that judge server health: a timed download that measures throughput, a GET that
 * records a reachability code, a lookup of a host's IPv4 address, and bare GET and POST helpers.
 * checkSpeed streams a response body into a scratch file in a directory chosen by getExtPath. It
 * stops after a time or byte limit and turns the bytes read into speed figures on a NetworkStatus.
 * checkCode and getIP4ByHostName fill a ServerStatus instead, the first with the HTTP code and
 * error text, the second with a dotted IPv4 string or an error message. Every method is static and
 * none shares mutable state.
 */
package com.lenovo.leos.appstore.net;

import android.net.http.AndroidHttpClient;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.leos.appstore.utils.LogHelper;
import com.lenovo.leos.appstore.utils.StorageUtil;
import com.lenovo.leos.net.HttpReturn;
import com.lenovo.leos.net.NetworkHttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;

public class NetworkTool {
	
	public static final String TAG = "NetworkTool";
	/**
	 * Free space each kind of storage must keep beyond the download: 30 MB on internal phone
	 * storage, 100 MB on eMMC and 60 MB on either SD card. getExtPath subtracts these reserves
	 * before it compares against the requested size.
	 */
	private static final long PHONE_SIZE = 30L * 1024 * 1024;
	private static final long EMMCS_SIZE = 100L * 1024 * 1024;
	private static final long SD_SIZE = 60L * 1024 * 1024;
	/**
	 * Subdirectory created under the chosen storage root to hold scratch files.
	 */
	private static final String TEMP_PATH = ".LeStore";
	
	/**
	 * Issues one GET and copies the response code and error text into a ServerStatus whose name is
	 * empty; the body is ignored.
	 */
	public static ServerStatus checkCode(String url) {
		ServerStatus ss = new ServerStatus("");
		
		HttpReturn hr = NetworkHttpRequest.executeHttpGet(url);
		ss.setReachCode(hr.code);
		ss.setReachableErrorMessage(hr.err);
		return ss;
	}

	/**
	 * Downloads from uri for at most time milliseconds, or until at least maxLen bytes are read,
	 * and reports the speed. One 302 is followed. Any code of 400 or above gives
	 * STATUS_ERROR_RESOURCE_NOT_FOUND, and other codes outside the download set give STATUS_ERROR.
	 * Timeouts and I/O errors map to their own codes, with the last response code in the message.
	 * The scratch file is deleted in finally whenever one was created.
	 */
	public static NetworkStatus checkSpeed(String uri, long time, long maxLen) {
		NetworkStatus status = null;
		AndroidHttpClient ahc = null;
		HttpGet httpGet = null;
		InputStream is = null;
		FileOutputStream fos=null;
		File tmpFile = null;
		String orignalUrl = uri;
		long startTime = System.currentTimeMillis();
		// Stays -1 when failure comes before any response, which shows as ResponseCode=-1 in the
		// error message.
		int respCode = -1;
		try {
			status = new NetworkStatus();
			long read = 0;
			long start = 0;
			URI url = null;
			try {
				url = new URI(uri);
			} catch (URISyntaxException e) {
				LogHelper.w(TAG,"MalformedUrl:"+uri, e);
				status.setStatus(NetworkStatus.STATUS_ERROR_URL_MALFORMED);
				status.setErrorMessage("ResponseCode=400;MalformedURLException:"+e.getMessage()+";url="+orignalUrl);
				return status;
			}
			String fileName = System.currentTimeMillis()+"tmp.zip";
			// Requests room for twice maxLen, e.g. maxLen of 1 MB needs a directory with more than
			// 2 MB free beyond its reserve.
			long availableSize = maxLen * 2;
			String temPath = getExtPath(availableSize);
			// Every non-null path from getExtPath ends in a separator, so the timestamped name is
			// appended directly.
			tmpFile = new File(temPath+fileName);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			// Each read takes at most 32 KB, so the byte count can pass maxLen by up to one buffer
			// before the loop stops.
			byte[] bytes = new byte[32 * 1024];
			start = System.currentTimeMillis();
			read = 0;

			// http request
			ahc = AndroidHttpClient.newInstance("Appstore3");
			// A proxy is set only when ConnectManager asks for one and supplies a non-empty host;
			// otherwise the route stays direct.
			if (ConnectManager.needProxy()) {
				String proxyHost = ConnectManager.getProxy();
				int port = ConnectManager.getProxyPort();
				if (!TextUtils.isEmpty(proxyHost)) {
					HttpHost proxy = new HttpHost(proxyHost, port);
					ahc.getParams().setParameter(
							ConnRoutePNames.DEFAULT_PROXY, proxy);// add proxy
				}

			}
			httpGet = new HttpGet(url);
			HttpResponse resp = ahc.execute(httpGet);
			respCode = resp.getStatusLine().getStatusCode();
			// deal with redirection
			if (respCode == 302) {
				// Get the redirect url
				Header[] headers = resp.getHeaders("Location");
				// A 302 with no Location header, or an empty one, is reported as STATUS_ERROR
				// rather than followed.
				if (headers.length == 0) {
					LogHelper.w(TAG,"ResponseCode 302, Location is empty! orignalUrl="+orignalUrl);
					status.setStatus(NetworkStatus.STATUS_ERROR);
					status.setErrorMessage("ResponseCode 302, Location is empty! orignalUrl="+orignalUrl);
					return status;
				}
				String location = headers[0].getValue();
				if (TextUtils.isEmpty(location)) {
					LogHelper.w(TAG,"ResponseCode 302, Location is empty! orignalUrl="+orignalUrl);
					status.setStatus(NetworkStatus.STATUS_ERROR);
					status.setErrorMessage("ResponseCode 302, Location is empty! orignalUrl="+orignalUrl);
					return status;					
				}

				// abort the first request and GET the redirect location
				httpGet.abort();
				// Only one redirect is followed: a second 302 from the location falls through to
				// the checks below and ends as STATUS_ERROR.
				httpGet = new HttpGet(location);
				resp = ahc.execute(httpGet);
				respCode = resp.getStatusLine().getStatusCode();
			}
			// Counted from method entry, so it includes URI parsing, scratch-file setup and any
			// redirect round trip.
			status.setConnectTime(System.currentTimeMillis() - startTime);
			// Codes of 400 and above stop here; below that, only 200 and 308 reach the download,
			// e.g. 304 returns STATUS_ERROR.
			if(respCode >= 400){
				LogHelper.w(TAG,"Response error,responseCode:"+respCode+", orignalUrl="+orignalUrl);
				status.setStatus(NetworkStatus.STATUS_ERROR_RESOURCE_NOT_FOUND);
				status.setErrorMessage("Response error,responseCode:"+respCode);
				return status;				
			}else if(respCode!=HttpStatus.SC_OK && respCode!=308 && respCode != 401){//401 非法用户
				LogHelper.w(TAG,"Response error,responseCode:"+respCode+", orignalUrl="+orignalUrl);
				status.setStatus(NetworkStatus.STATUS_ERROR);
				status.setErrorMessage("Response error, responseCode:"+respCode);
				return status;
			}
			
			// write to file
			is = resp.getEntity().getContent();
			fos = new FileOutputStream(tmpFile);
			// The clock restarts here, so the measured time covers only the body transfer and not
			// the connection.
			start = System.currentTimeMillis();
			// Stops at end of stream, once time milliseconds have passed, or once read reaches
			// maxLen; the checks run after each write, so the last chunk is counted.
			while (is != null) {
			    // read data
			    int length = is.read(bytes);
			    if (length <= 0) break;//end of stream
			    fos.write(bytes,0,length);
				read += length;
			    if ( System.currentTimeMillis() - start >= time ) {
					break;
				}
				if (read >= maxLen) {
					break;
				}
			}
			
			// The time parameter is reused for the actual transfer duration, forced to at least 1
			// ms so the rate below never divides by zero.
			time = System.currentTimeMillis() - start;
			if (time == 0) {
				time = 1;
			}
			// Bytes per second from bytes and milliseconds, e.g. 51200 bytes in 500 ms gives
			// 102400 B/s and 100.0 KB/s.
			double avgRead = read / (time / 1000.0);
			// Truncates to two decimals instead of rounding: 1500 B/s is 1.4648 KB/s, times 100 is
			// 146.48, cast to 146, giving 1.46.
			double rs = (int)(avgRead/1024*100)/100.0;// kb per second
			status.setSpeedBps(avgRead);
			status.setSpeedKbps(rs);
			status.setReadCount(read);
			status.setTimeConsumed(time);
			status.setStatus(NetworkStatus.STATUS_OK);
			
			LogHelper.i(TAG,"speed:"+rs+"kbps, readCount:"+read+", time="+time + ", orignalUrl=" + orignalUrl);
			return status;
			
		} catch (SocketTimeoutException e) {
			LogHelper.w(TAG,"SocketTimeOut:"+orignalUrl, e);
			status.setStatus(NetworkStatus.STATUS_ERROR_CONNECT_TIMEOUT);
			status.setErrorMessage("ResponseCode="+respCode+" "+e.getMessage()+";url="+orignalUrl);
		} catch (IOException e) {
			LogHelper.w(TAG,"IO:"+orignalUrl, e);
			status.setStatus(NetworkStatus.STATUS_ERROR);
			status.setErrorMessage("ResponseCode="+respCode+" "+e.getMessage()+";url="+orignalUrl);
		}  finally {
			// Output is closed before the file is deleted, then the input stream and the client; a
			// close failure is only printed and never changes the returned status.
			if (fos!=null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (tmpFile != null) {
				tmpFile.delete();
			}
			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(ahc!=null){
				try {
					ahc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return status;

	}
	
	/**
	 * Picks the first location whose free space minus its reserve is greater than downloadSize.
	 * The order is primary external storage, second SD card, eMMC, then any other external
	 * directory with room for downloadSize plus 100 MB, and last internal storage, which is
	 * returned bare without the subdirectory. It returns null when none fits, e.g. 200 MB free on
	 * primary storage with downloadSize 100 MB gives 200 - 60 = 140 > 100, so primary is used.
	 */
	public static String getExtPath(long downloadSize) {
		String extPath = TEMP_PATH + File.separator;
		String newPath = null;
		File fileExtPath = null;
		if (StorageUtil.getExtStorageAvailableSpace()
				- SD_SIZE > downloadSize) {
			// sd external
			newPath = Environment.getExternalStorageDirectory()
					+ File.separator + extPath;

		} else if (StorageUtil.getSdcard2StorageAvailableSpace()
				- SD_SIZE > downloadSize) {
			// sdcard2 external
			newPath = StorageUtil.getSdcard2StorageDirectory()
					+ File.separator + extPath;
		} else if (StorageUtil.getEMMCStorageAvailableSpace()
				- EMMCS_SIZE > downloadSize) {
			// emmc
			newPath = StorageUtil.getEMMCStorageDirectory()
					+ File.separator + extPath;
		} else {
			// other external storage directory
			String path = StorageUtil.getOtherExternaltStorageAvailableSpaceDirectory(downloadSize + 100L * 1024 * 1024);
			if (!TextUtils.isEmpty(path)) {
				// Adds a separator only when the returned path lacks one, so the join never
				// doubles it.
				if (path.endsWith(File.separator)) {
					path = path + extPath;
				}else {
					path = path + File.separator + extPath;
				}
				newPath = path;
			} else if (StorageUtil.getInternalStorageAvailableSpace()
					- PHONE_SIZE > downloadSize) {
				// internal, used as it is
				return StorageUtil.getInternalStorageDirectory()
						+ File.separator;
			} else {
				// no space
				LogHelper.e(TAG, "No space for file to download.");
				return null;
			}
		}
		fileExtPath = new File(newPath);
		// A plain file holding the directory's name is deleted and replaced by a directory; the
		// path is returned whatever mkdirs reports.
		if (!fileExtPath.exists()) {
			fileExtPath.mkdirs();
		} else if (!fileExtPath.isDirectory()) {
			fileExtPath.delete();
			fileExtPath.mkdirs();
		}
		return newPath;
	}

	/**
	 * Resolves hostName to its first IPv4 address as dotted text. An empty name returns a
	 * ServerStatus with no IP set. A failed lookup, or a host with no IPv4 address, sets the IP to
	 * an empty string and stores the exception text.
	 */
	public static ServerStatus getIP4ByHostName(String hostName) {
		ServerStatus ss = new ServerStatus(hostName);
		if(!TextUtils.isEmpty(hostName)){
			String host = hostName;
			if(host.startsWith("http://")){
				host = host.substring("http://".length());
			}
			try {
				InetAddress aimAddress = null;
				for (InetAddress ia : InetAddress.getAllByName(host)) {
					if (ia instanceof Inet4Address) {
						aimAddress = ia;
						break;
					}
				}
				if (aimAddress == null) {
					throw new IOException("No IPv4 address for " + host);
				}
				byte[] bs = aimAddress.getAddress();
				// Masks each signed byte into 0..255 so high octets print correctly, e.g. byte -64
				// becomes 192.
				int a = bs[0]&0xFF;
				int b = bs[1]&0xFF;
				int c = bs[2]&0xFF;
				int d = bs[3]&0xFF;
				String address = a+"."+b+"."+c+"."+d; 
				ss.setIp(address);
			} catch (Exception e) {
				LogHelper.w(TAG,"Check code MalformedUrl:"+hostName, e);
				ss.setIp("");
				ss.setMatchErrorMessage(e.toString());				
			}						
		}
		return ss;
	}
	
	/**
	 * Performs no status check here; ServerConfig treats an empty body as no config.
	 */
	public static String getResponse(String url){
		HttpReturn hr = NetworkHttpRequest.executeHttpGet(url);
		return hr.body(); 
	}

	/**
	 * Only the HTTP code of the POST is returned; the body is discarded.
	 */
	public static int postData(String url, String data){
		HttpReturn hr = NetworkHttpRequest.executeHttpPost(url, data);
		return hr.code;
	}
	
}
