/*
 * Runs a one-key account registration by SMS and holds a few related helpers.
 * getOneKeyRegisterDataNew makes a random six-digit password, posts it with device, IMSI and
 * operator details to the server address looked up for "uss", and parses the XML reply into a
 * OneKeyInfo with a query key, lifetime, phone numbers and message body; the parse also stores
 * that object in the static oneKeyInfo. The caller can send the body by SMS with sendMSimSms or
 * sendMessage, and getOneKeyRegisterResultNew then posts the stored query key to fetch the
 * outcome. HTTP and parse failures come back as strings starting with "USS" rather than as
 * exceptions.
 */
package com.lenovo.lsf.account;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.account.sdac.ReflectUtils;
import com.lenovo.lsf.address.ServerAddressManager;
import com.lenovo.lsf.util.PsDeviceInfo;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class ToolUtil {
	/**
	 * Holds one registration reply plus the locally made password; setters store the given
	 * references and getters return them directly, so the lists are shared with whoever passed
	 * them in.
	 */
	public static class OneKeyInfo {
		/**
		 * Defaults apply only to a fresh object: parseOneKeyRegisterData sets every parsed field,
		 * so a missing tag leaves null there instead of "" or "0". errorMessage stays null unless
		 * a failure is recorded.
		 */
		private String queryMessage = "" ;
		private String invalidTime = "0" ;
		private ArrayList<String> numberFromList = new ArrayList<String>();
		private ArrayList<String> numberSendList = new ArrayList<String>();
		private String sendBody = "" ;
		private String Password = "" ;
		private String errorMessage ;
		
		/**
		 * get call back errorMessage
		 */
		public String getErrorMessage(){
			return errorMessage ;
		}
		
		public String getInvalidTime() {
			return invalidTime;
		}
		
		/**
		 * 接收的手机号码
		 */
		public ArrayList<String> getNumberFromList() {
			return numberFromList;
		}
		/**
		 * 发送的手机号码
		 */
		public ArrayList<String> getNumberSendList() {
			return numberSendList;
		}
		
		public String getPassword() {
			return Password;
		}
		
		public String getQueryMessage() {
			return queryMessage;
		}

		public String getSendBody() {
			return sendBody;
		}
		
		public void setErrorMessage(String errorMessage){
			this.errorMessage = errorMessage ;
		}

		public void setInvalidTime(String invalidTime) {
			this.invalidTime = invalidTime;
		}

		public void setNumberFromList(ArrayList<String> numberFromList) {
			this.numberFromList = numberFromList;
		}

		public void setNumberSendList(ArrayList<String> numberSendList) {
			this.numberSendList = numberSendList;
		}

		public void setPassword(String password) {
			Password = password;
		}

		public void setQueryMessage(String queryMessage) {
			this.queryMessage = queryMessage;
		}

		public void setSendBody(String sendBody) {
			this.sendBody = sendBody;
		}

		@Override
		public String toString() {
			return new StringBuilder("{one key info}")
				.append("{query Message|" + queryMessage)
				.append("||invalidTime|" + invalidTime)
				.append("||numberFromList|" + numberFromList)
				.append("||numberSendList|" + numberSendList)
				.append("||sendBody|" + sendBody) 
				.append("||Password|" + Password)
				.append("||errorMessage|" + errorMessage)
				.append("}")
				.toString();
		} 
	}
	
	private static final String TAG = "ToolUtil";

	/**
	 * One request object shared by both server calls in this class.
	 */
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);
	
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded" ;
	
	
	/**
	 * Written by parseOneKeyRegisterData and read by getOneKeyRegisterResultNew, so a successful
	 * getOneKeyRegisterDataNew must come first.
	 */
	public static OneKeyInfo oneKeyInfo ;
	
	/**
	 * Cached by getSource on first use; setSource replaces it.
	 */
	private static String source;
	
	/**
	 * Returns the middle 16 hex characters of the MD5 digest, or null when MD5 is unavailable.
	 */
	private static String MD5(String str) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.d("Upgrade", e.getMessage());
		}
		
		if (md5 == null)
			return null;

		// getBytes() uses the platform default charset, so non-ASCII input hashes by that
		// encoding.
		md5.update(str.getBytes());
		byte[] digist = md5.digest();
		StringBuilder sbm = new StringBuilder();

		for (int i = 0; i < digist.length; ++i) {
			// Pads bytes below 0x10 with a zero, so each byte gives exactly two hex digits and the
			// full string is 32 characters; for example 0x0a becomes "0a".
			if ((digist[i] & 0xFF) < 0x10)
				sbm.append("0");
			sbm.append(Long.toString((digist[i] & 0xFF), 16));
		}

		// Keeps characters 8 to 23 of the 32, dropping the first and last eight.
		return sbm.toString().substring(8, 24);
	}

	/**
	 * Returns true only when the whole string is either "1" followed by ten digits or an
	 * email-like address; any exception gives false.
	 */
	public static boolean checkUserName(String strUserName) {
		boolean match = false;
		try {
			String patStr = "^1[0-9]{10}|\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
			Pattern patPassword = Pattern.compile(patStr);
			Matcher matPassword = patPassword.matcher(strUserName);
			match = matPassword.matches();
		} catch (Exception e) {
			Log.e(TAG, "Check userName fail" + e);
		}

		return match;
	}

	/**
	 * Tries three ways in turn and stops at the first non-empty value: getSubscriberId(int) by
	 * reflection, then getSubscriberIdGemini(int), then the plain getSubscriberId(). Each failure
	 * is swallowed, so the result may be null.
	 */
	public static String getIMSI(Context context, int slotId) {
		String imsi = null ;
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Object result = getTelephonyManagerInvoke(telManager, "getSubscriberId", slotId);
			imsi = (String) result;
		} catch (Exception e) {
		}

		if (imsi == null || imsi.length() == 0) {
			try {
				Object result = getTelephonyManagerInvoke(telManager,"getSubscriberIdGemini", slotId);
				imsi = (String) result;
			} catch (Exception e) {
			}
		}

		// This last fallback ignores slotId, so slot 0 and slot 1 can return the same value on a
		// device with neither per-slot method.
		if (imsi == null || imsi.length() == 0) {
			try {
				imsi = telManager.getSubscriberId(); 
			} catch (Exception e) {
			}
		}

		return imsi;
	}

	/**
	 * Looks only at methods declared on clazz itself, not on its superclasses; an exception counts
	 * as not found.
	 */
	private static boolean getMethodDeclaration(Class<?> clazz, String methodName) {
		boolean found = false;
		try {
			for (Method method : clazz.getDeclaredMethods()) {
				if (methodName.equals(method.getName())) {
					found = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return found;
	}

	/**
	 * Builds a per-day key from year, month and day joined with no separators or padding;
	 * Calendar.MONTH is zero-based, so the first month adds "0".
	 */
	public static String getOneKeyLoginTimesKeyInOneDay() {
		Calendar cal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("LenovoID_");
		sb.append(cal.get(Calendar.YEAR)).append(cal.get(Calendar.MONTH))
				.append(cal.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}
	
	/**
	 * Order matters: the six-digit password is made first, the form body is built, IMSI and
	 * operator fields are added only when known, then the body is posted. On success the returned
	 * object is the same one now held in the static oneKeyInfo.
	 */
	public static OneKeyInfo getOneKeyRegisterDataNew(Context context){
		String deviceID = PsDeviceInfo.getDeviceId(context);
		String userServer = null;
		OneKeyInfo resultOneKeyInfo = new OneKeyInfo();
		
		// No device ID means no request is sent; only the error code is set.
		if(deviceID == null){
			resultOneKeyInfo.setErrorMessage("USS-0201");
			return resultOneKeyInfo ;
		}
		
		userServer = ServerAddressManager.getServerAddress(context, "uss");
		Log.d(TAG, "getOneKeyRegisterDataNew : userServer == "+userServer);
		StringBuilder token_url = new StringBuilder();
		token_url.append(userServer);
		token_url.append("accounts/1.4/user/new/sms") ;
		
		PsPushHttpReturn httpReturn;
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// 生成 6 位数字
		Random random = new SecureRandom();
		// nextInt(999999) gives 0 to 999998; values under 100000 get 100000 added, so the password
		// always has six digits, for example 42 becomes 100042.
		int randomNumber = random.nextInt(999999);
		StringBuilder builder = null ;
		if(randomNumber < 100000){
			builder = new StringBuilder();
			builder.append("").append(randomNumber+100000);
		}else{
			builder = new StringBuilder();
			builder.append("").append(randomNumber);
		}
		String password = builder.toString();
		
		builder = new StringBuilder();
		builder.append("password=").append(password)
			.append("&source=").append(getSource(context))
			.append("&deviceidtype=").append(PsDeviceInfo.getDeviceidType(context))
			.append("&deviceid=").append(deviceID)
			.append("&devicecategory=").append(PsDeviceInfo.getDeviceCategory(context))
			.append("&devicevendor=").append(PsDeviceInfo.getDeviceVendor(context))
			.append("&devicefamily=").append(PsDeviceInfo.getDeviceFamily(context))
			.append("&devicemodel=").append(PsDeviceInfo.getDeviceModel(context))
			.append("&lang=").append(PsDeviceInfo.getLanguage(context))
			.append("&type=").append("1");
		
		String strParams = builder.toString();
		String imsi = getIMSI(context,0);
		String imsi2 = getIMSI(context,1);
		String imsi3 = null;
		// Slot 0's IMSI wins when it is non-empty; otherwise slot 1's is used, and with neither
		// the imsi field is left out.
		if((imsi != null) && (!imsi.equals(""))) {
			imsi3 = imsi;
		}else if((imsi2 != null) && (!imsi2.equals(""))) {
			imsi3 = imsi2;
		}
		
		if (imsi3 != null) {
			builder = new StringBuilder();
			builder.append(strParams);
			builder.append("&imsi=").append(imsi3);
			strParams = builder.toString();
		}

		String simOperator = telManager.getSimOperator();
		// getSimString picks one operator code from a comma list, or falls back to the first five
		// IMSI characters when the telephony value is blank.
		simOperator = getSimString(imsi3,simOperator);
		Log.d(TAG, "simOperator  ======= "+simOperator);
		
		if (simOperator != null && !simOperator.trim().equals("")) {
			builder = new StringBuilder();
			builder.append(strParams);
			builder.append("&so=").append(simOperator);
			strParams = builder.toString();
		}
		// Only when getSimString gave null, asks the MultiSIMUtils provider by reflection for each
		// slot's subscriber ID; slot 1's five-character prefix overwrites slot 0's when both are
		// longer than five.
		if(simOperator==null){
			Object multiSIMUtils = ReflectUtils.invokeClass("android.provider.MultiSIMUtils", "getDefault", new Class[]{Context.class}, context);
			Log.i("OneKeyDebug", "multiSIMUtils inside:::"+multiSIMUtils);
			String suim1=(String) ReflectUtils.invoke(multiSIMUtils, "getSubscriberId", new Class[]{int.class}, 0);
			if(suim1 != null && suim1.length() > 5)
			simOperator = suim1.substring(0, 5);
			String suim2=(String) ReflectUtils.invoke(multiSIMUtils, "getSubscriberId", new Class[]{int.class}, 1);
			if(suim2 != null && suim2.length() > 5)
			simOperator = suim2.substring(0, 5);
			if (simOperator != null && !simOperator.trim().equals("")) {
				builder = new StringBuilder();
				builder.append(strParams);
				builder.append("&so=").append(simOperator);
				strParams = builder.toString();
			}
			Log.i("OneKeyDebug", "simOperator == null first，over with:::"+simOperator);
			}

		
		String networkOperator = telManager.getNetworkOperator();
		// The network operator goes through the same selection as the SIM operator and is sent as
		// "no".
		networkOperator = getSimString(imsi3,networkOperator);
		
		Log.d(TAG, "networkOperator  ======= "+networkOperator);
		
		if (networkOperator != null && !networkOperator.trim().equals("")) {
			builder = new StringBuilder();
			builder.append(strParams);
			builder.append("&no=").append(networkOperator);
			strParams = builder.toString();
		}
		
		// 日志中隐藏密码
		Log.d(TAG, "postData === "+strParams.replace("password=" + password, "password=******"));
		
		httpReturn = mRequest.executeHttpPost(context, token_url.toString(),
				strParams, CONTENTTYPE);
		
		// A 200 reply whose XML cannot be parsed gives "USS-0200"; on success the password is
		// stored only on the parsed object, which is also the static oneKeyInfo.
		if (httpReturn.getCode() == HttpURLConnection.HTTP_OK) {
			OneKeyInfo parsed = parseOneKeyRegisterData(httpReturn.getReader());
			if(parsed != null){
				resultOneKeyInfo = parsed;
				resultOneKeyInfo.setPassword(password);
			}else{
				resultOneKeyInfo.setErrorMessage("USS-0200");
			}
		} else {
			String error = PsXmlDataToolkit.parseFault(context, httpReturn.getReader());
			if(error == null){
				// Without a usable fault string the HTTP status is turned into a code; for example
				// 404 gives "USS-0404". A fault string not starting with "USS" in any letter case
				// is replaced the same way.
				error = "USS-0" + String.valueOf(httpReturn.getCode());
				resultOneKeyInfo.setErrorMessage(error);
			}else{
				if(error.substring(0, 3).equalsIgnoreCase("USS")){
					resultOneKeyInfo.setErrorMessage(error);
				}else{
					error = "USS-0" + String.valueOf(httpReturn.getCode());
					resultOneKeyInfo.setErrorMessage(error);
				}
			}
		}
		return resultOneKeyInfo ;
	}
	
	/**
	 * The k value sent comes from the static oneKeyInfo's query message, not from kString. Returns
	 * the colon-joined result from parseOneKeyRegisterResult, "USS-0200" when a 200 reply has no
	 * status, or a "USS" error code built as in getOneKeyRegisterDataNew.
	 */
	public static String getOneKeyRegisterResultNew(Context context, String kString){
		String userServer = ServerAddressManager.getServerAddress(context, "uss");
		
		StringBuilder token_url = new StringBuilder();
		token_url.append(userServer);
		token_url.append("accounts/1.4/user/q/sms") ;
		
		// 构建请求字符串
		StringBuilder builder = new StringBuilder();
		builder.append("k=").append(oneKeyInfo.getQueryMessage())
				.append("&type=").append("1");
		
		PsPushHttpReturn httpReturn = mRequest.executeHttpPost(context, token_url.toString(),
				builder.toString(), CONTENTTYPE);
		
		String userInfo = null ;
		if (httpReturn.getCode() == HttpURLConnection.HTTP_OK) {
			userInfo = parseOneKeyRegisterResult(httpReturn.getReader());
			if(userInfo == null){
				userInfo = "USS-0200" ;
			}
		} else {
			String error = PsXmlDataToolkit.parseFault(context, httpReturn.getReader());
			if(error == null){
				error = "USS-0" + String.valueOf(httpReturn.getCode());
				userInfo = error;
			}else{
				if(error.substring(0, 3).equalsIgnoreCase("USS")){
					userInfo = error;
				}else{
					error = "USS-0" + String.valueOf(httpReturn.getCode());
					userInfo = error;
				}
			}
		}
		
		return userInfo ;
	}

	/**
	 * Reads an X.509 certificate from the bytes, takes the modulus text out of the public key's
	 * toString() form and returns the middle of its MD5 hex digest. A bad certificate gives null.
	 */
	public static String getPublicKey(byte[] pubicKeyBytes) {
		String publicKey = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(
							pubicKeyBytes));

			// 获取公钥
			String temPublicKey = cert.getPublicKey().toString();
			Log.i("OneKeyDebug", "publickey:" + temPublicKey);
			// Two text layouts are handled: "modulus: " up to the next newline, or "modulus=" up
			// to the next comma. A match at index 0 is not taken, and with neither layout the
			// whole string is hashed.
			int index = temPublicKey.indexOf("modulus: ");
			if (index > 0) {
				String getPublicKey = temPublicKey;
				publicKey = getPublicKey.substring(index + 9, getPublicKey.indexOf("\n", getPublicKey.indexOf("modulus:")));
			} else {
				index = temPublicKey.indexOf("modulus=");
				if (index > 0) {
					String getPublicKey = temPublicKey;
					publicKey = getPublicKey.substring(index + 8, getPublicKey.indexOf(",", getPublicKey.indexOf("modulus=")));
					Log.i("OneKeyDebug", "sub publickey:" + publicKey);
				} else {
					publicKey = temPublicKey;
				}
			}

			// 取 MD5 摘要的中间 16 位十六进制字符
			publicKey = MD5(publicKey); // this is null if the algorithm is
											// not found

		} catch (CertificateException e) {
			Log.d("Upgrade", e.getMessage());
		}

		return publicKey;
	}
	
	/**
	 * Makes ten characters: each step draws a digit 0 to 9; even digits are appended as they are,
	 * odd ones become a letter. For example 4 gives "4", 7 (7 % 3 == 1) gives a lowercase letter
	 * and 5 gives an uppercase one.
	 */
	private static String getRandomPassword() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			int number = (int) (Math.random() * 10);
			char c;
			if (number % 3 == 1) {
				c = (char) (97 + (int) (Math.random() * 26));
			} else {
				c = (char) (65 + (int) (Math.random() * 26));
			}
			if (number % 2 == 0) {
				sb.append(number);
			} else {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	/**
	 * Picks one operator code. Blank input gives the first five IMSI characters, or null if the
	 * IMSI has five or fewer. Input without a comma is returned as is. For a list, the first part
	 * containing "46" wins, then the second, else null; for example "1234,4601" gives "4601".
	 */
	private static String getSimString(String imsi,String sim){
		
		Log.d(TAG, "getSimString  sim  ======= "+sim);
		if(sim == null || sim.trim().length()<= 0){
			sim = null;
			if(imsi != null && imsi.length() > 5){
				sim = imsi.substring(0, 5);
			}
			return sim;
		}
		
		boolean b = sim.contains(",");
		if(!b){
			return sim;
		}
		
		// A lone "," splits into an empty array, which sends control to the IMSI fallback below.
		String[] strings = sim.split(",");
		sim = null;
		if(strings.length > 0){
			b = strings[0].contains("46");
			if(b){
				sim = strings[0];
				return sim;
			}
			b = strings.length > 1 && strings[1].contains("46");
			if(b){
				sim = strings[1];
			}
		}else{
			if(imsi != null && imsi.length() > 5){
				sim = imsi.substring(0, 5);
			}
		}
		return sim;
	}
	
	/**
	 * Looks the source up once and caches it; later calls return the cached value even if the
	 * context differs.
	 */
	public static String getSource(Context context){
		if(source == null){
			source = PsDeviceInfo.getSource(context);
		}
		return source;
	}
	
	/**
	 * Calls methodName(int) only when TelephonyManager declares that name; otherwise, or on any
	 * exception, returns null.
	 */
	private static Object getTelephonyManagerInvoke(TelephonyManager telManager, String methodName, int slotId) {
		Object result = null;
		try {
			if (getMethodDeclaration(TelephonyManager.class, methodName)) {
				result = telManager.getClass().getMethod(methodName, int.class).invoke(telManager, slotId);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Maps country text to id: each "lang" start tag stores the most recent country and id seen
	 * before it, so a repeated country keeps the last id. Parse errors return what was gathered so
	 * far.
	 */
	private static Map<String,String> parseGetCountryResult(Reader xml){
		Map<String,String> countryNames = new HashMap<String,String>();
		try {
			// 产生一个XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			String id = null, country = null;

			// 创建PULL解析器
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equalsIgnoreCase("id")){
						id = parser.nextText();
					} else if (name.equalsIgnoreCase("country")) {
						country = parser.nextText();
					} else if(name.equalsIgnoreCase("lang")){
						countryNames.put(country, id);
					}
					break;
				}
				case XmlPullParser.END_TAG:
				default: {
				}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return countryNames;
	}
	
	/**
	 * Expects each "onepid" to be followed directly by a "pid" start tag and, after its end tag, a
	 * "pidalias" start tag; a different tag name stores null for that value. A later duplicate pid
	 * overwrites the earlier alias.
	 */
	private static Map<String,String> parseGetPidAliasResult(Reader xml){
		Map<String,String> pidAliases = new HashMap<String,String>();
		
		try {
			// 产生一个XmlPullParserFactory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			String pid = null, pidAlias = null;

			// 创建PULL解析器
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equalsIgnoreCase("onepid")){
						eventType = parser.next();
						name = parser.getName();
						pid = null;
						if(name.equalsIgnoreCase("pid")) {
							pid = parser.nextText();
						}
						
						// After nextText() the parser is on pid's end tag, so one next() moves to
						// the following event, expected to be the pidalias start tag.
						eventType = parser.next();
						name = parser.getName();
						pidAlias = null;
						if(name.equalsIgnoreCase("pidalias")) {
							pidAlias = parser.nextText();
						}
						pidAliases.put(pid, pidAlias);
					}
					break;
				}
				case XmlPullParser.END_TAG:
				default: {
				}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return pidAliases ;
	}
	
	private static OneKeyInfo parseOneKeyRegisterData(Reader xml){
		// 产生一个XmlPullParserFactory
		XmlPullParserFactory factory;
		ArrayList<String> numberFromList = new ArrayList<String>();
		ArrayList<String> numberSendList = new ArrayList<String>();
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			String queryMessage = null, invalidTime = null, sendMessage = null;

			// 创建PULL解析器
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName() is null for non-tag events, but it is only used under START_TAG.
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("k")) {
						queryMessage = parser.nextText();
					} else if (name.equalsIgnoreCase("ttl")) {
						invalidTime = parser.nextText();
					} else if (name.equalsIgnoreCase("from")) {
						numberFromList.add(parser.nextText());
					} else if (name.equalsIgnoreCase("to")) {
						numberSendList.add(parser.nextText());
					} else if (name.equalsIgnoreCase("body")) {
						sendMessage = parser.nextText();
					}
					break;
				default: {
				}
				}
				eventType = parser.next();
			}
			
			// If parsing throws, the static oneKeyInfo is left as it was and null is returned.
			// Repeated from or to tags all accumulate.
			oneKeyInfo = new OneKeyInfo();
			oneKeyInfo.setQueryMessage(queryMessage);
			oneKeyInfo.setInvalidTime(invalidTime);
			oneKeyInfo.setNumberFromList(numberFromList);
			oneKeyInfo.setNumberSendList(numberSendList);
			oneKeyInfo.setSendBody(sendMessage);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return oneKeyInfo ;
	}
	
	/**
	 * Returns "username:password:status:flag" only when a non-empty status was read; a missing
	 * part shows as "null", so username "a", password "b", status "1" and no flag give
	 * "a:b:1:null". An exception keeps the values already read.
	 */
	private static String parseOneKeyRegisterResult(Reader xml){
		String userInfo = null, username = null, password = null,
				status = null, flag = null;
		// 产生一个XmlPullParserFactory
		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			// 创建PULL解析器
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(xml);

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (name.equalsIgnoreCase("username")) {
						username = parser.nextText();
					} else if (name.equalsIgnoreCase("password")) {
						password = parser.nextText();
					} else if (name.equalsIgnoreCase("status")) {
						status = parser.nextText();
					}else if (name.equalsIgnoreCase("flag")){
						flag = parser.nextText();
					}
					break;
				default: {
				}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status != null && !status.equals("")) {
			StringBuilder builder = new StringBuilder();
			builder.append(username).append(":").append(password).append(":")
					.append(status);
			builder.append(":").append(flag);
			userInfo = builder.toString();
		}

		return userInfo;
	}
	
	/**
	 * Sends the body to the first number in the send list, subscription argument 1, through two
	 * reflective paths: MSimSmsManager.sendTextMessage and then
	 * MultiSIMUtils.sendMultipartTextMessage. A failure in the first does not stop the second, and
	 * a null keyInfo sends nothing.
	 */
	public static void sendMSimSms(Context context,OneKeyInfo keyInfo){
		Log.d(TAG, "HHHHHHH sendSms");
		
		if(keyInfo != null){
		try {
			Class<?> mSmsClass = Class.forName("android.telephony.MSimSmsManager");
			Method getDefault = mSmsClass.getMethod("getDefault");

			Object mSmsObj = getDefault.invoke(mSmsClass, (Object[]) null);

			Method sendTextMessage = mSmsClass.getMethod("sendTextMessage", String.class,
				String.class, String.class, PendingIntent.class,PendingIntent.class, int.class);

			String sIntent = "SMS_SEND_ACTIOIN";
			Intent send = new Intent(sIntent);

			// The sent-status broadcast uses action "SMS_SEND_ACTIOIN" exactly as spelled and
			// request code 1, so a receiver must register that same string.
			PendingIntent sPi = PendingIntent.getBroadcast(context, 1, send, 0);

			sendTextMessage.invoke(mSmsObj, keyInfo.getNumberSendList().get(0), null,
					 keyInfo.getSendBody(), sPi, null, 1);
			Log.i("OneKeyDebug", "send msimsms over");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("OneKeyDebug", "send msimsms Exception");
		}	
		Object multisim = ReflectUtils.invokeClass("android.provider.MultiSIMUtils", "getDefault", new Class[] { Context.class}, context);
		if(multisim != null){
			try{
				Class<?>[] sendParams = { String.class,String.class,ArrayList.class,ArrayList.class,ArrayList.class,int.class};
				String sIntent = "SMS_SEND_ACTIOIN";
				Intent send = new Intent(sIntent);
				PendingIntent sPi = PendingIntent.getBroadcast(context, 1, send, 0);
				Log.i("OneKeyDebug", "smsNumber" + keyInfo.getNumberSendList().get(0) + "smsBody::" + keyInfo.getSendBody());
				// The body is split into SMS-sized parts, but only one sent intent is given, for
				// the first part.
				ArrayList<String> parts = SmsManager.getDefault().divideMessage(keyInfo.getSendBody());
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				sentIntents.add(sPi);
				ReflectUtils.invoke(multisim, "sendMultipartTextMessage", sendParams, keyInfo.getNumberSendList().get(0) , null, parts, sentIntents, null, 1);
			}catch(Exception e){
				}
			}
		}	
	}
	
	/**
	 * Sends message only to the first number in to; a null or empty list sends nothing, and send
	 * failures are swallowed.
	 */
	public static void sendMessage(Context context,String message,ArrayList<String> to){
		SmsManager smsManager = SmsManager.getDefault();
		String sIntent = "SMS_SEND_ACTIOIN";
		Intent send = new Intent(sIntent);
		
		PendingIntent sPi = PendingIntent.getBroadcast(context, 1,
				send, 0);
		
		if((to != null) && (to.size() > 0)){
			try {
				smsManager.sendTextMessage(to.get(0), null, message, sPi,
						null);
			} catch (Exception ex) {
			}
		}
		
	}
	/**
	 * Overrides the value getSource would otherwise look up and cache.
	 */
	public static void setSource(String src){
		source = src;
	}
}
