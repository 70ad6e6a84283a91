package com.lenovo.lsf.sdac;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.http.AbstractHttpRequest;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

/**
 * Collects device fields and serialises them into the tagged strings sent to the registration
 * servers.
 */
public class RegisterData {

    private String terminalType;
    private String vendor;
    private String productId;
    private String softwareVersion;
    private String deviceId;
    private String imei;
    private String model;
    private String serialNumber;
    private String pushId;
    private String deviceName;
    private String brand;
    private String hardware;
    private String romVersion;
    private String oemId;
    private String product;
    private String sdkVersion;
    private String imei2;
    private String imsi2;
    private Date date;
    private boolean enabled;
    private String dateCode;
    private String lastCode;
    private String phoneNumber;
    private final Context context;

    public RegisterData(Context context) {
        // Fields that stay at these zero-filled defaults are still sent as-is.
        this.sdkVersion = "200";
        this.deviceId = null;
        this.imsi2 = null;
        this.imei = null;
        this.serialNumber = "00000000000";
        this.pushId = "0000000000";
        this.product = "PLUS";
        this.imei2 = null;
        this.date = null;
        this.enabled = false;
        this.dateCode = "0000000";
        this.lastCode = "0000000";
        this.phoneNumber = "00000000000";
        this.context = context;
    }

    /**
     * Returns str unchanged when it is shorter than end. For example, "1234567890" with 0 and 7
     * gives "1234567". A null str throws, so callers check for null first.
     */
    private static String safeSubstring(String str, int start, int end) {
        if (str.length() < end) {
            return str;
        } else {
            return str.substring(start, end);
        }
    }

    private String encryptWithRsa(String data) throws IOException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        return RsaEncryptor.encrypt("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJbEBlKfntfqHU3L+Xl1BmzDvPvFu73VlSoidNnjblFI2Jl5w3DTTAhngOvw8/HKCJVDnPnw6Jy5qmFdWLxtRs0CAwEAAQ==",
                data);
    }

    private boolean isValidValue(String value) {
        return (value != null) && (!"".equals(value));
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String buildServerData(boolean isEncrypted) throws IOException,
            NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        StringBuffer strbuf = new StringBuffer();
        // vendor and sdkVersion are appended without a null check, so null becomes "null".
        strbuf.append('N').append('=').append("600").append(vendor)
                .append(sdkVersion).append(';');

        String resultStr;
        // Constant false, so the else branch always builds the string.
        if ("true".equalsIgnoreCase("false")) {
            strbuf.append('I').append(imei == null ? "" : imei).append(';');
            strbuf.append('P').append(pushId == null ? "" : pushId);
            strbuf.append("&I=").append(imei == null ? "" : imei);
            strbuf.append("&C=").append("600");
            strbuf.append("&F=").append("ROW");
            resultStr = strbuf.toString();
        } else {
            strbuf.append('M').append(model == null ? "" : model).append(';');
            strbuf.append('N').append(deviceId == null ? "" : deviceId).append(';');
            strbuf.append('I').append(imei == null ? "" : imei).append(';');
            strbuf.append('S').append(serialNumber == null ? "" : serialNumber).append(';');
            strbuf.append('P').append(pushId == null ? "" : pushId).append(';');
            strbuf.append('V').append(softwareVersion == null ? "" : softwareVersion).append(';');
            strbuf.append("D").append(dateCode == null ? "" : safeSubstring(dateCode, 0, 7))
                    .append(';');
            strbuf.append("L").append(lastCode == null ? "" : safeSubstring(lastCode, 0, 7))
                    .append(';');
            strbuf.append("C")
                    .append(phoneNumber == null ? "" : safeSubstring(phoneNumber, 0, 11))
                    .append(';');
            strbuf.append("T").append(terminalType == null ? "" : terminalType).append(';');
            // Empty values are replaced with a placeholder and written back to the fields, so
            // later calls see the placeholder too.
            if (TextUtils.isEmpty(brand)) {
                brand= "未知";
            }
            if (TextUtils.isEmpty(deviceName)) {
                deviceName = "未知";
            }
            if (TextUtils.isEmpty(hardware)) {
                hardware = "未知";
            }
            strbuf.append("W").append(brand + ";" + deviceName + ";" + hardware);
            if (deviceId != null) {
                strbuf.append("&I=").append(deviceId);
            }
            strbuf.append("&C=").append("600");
            strbuf.append("&F=").append("PRC");
            // This logs only the length of the plaintext, before any encryption.
            PushLogger.log(context, LogLevel.INFO, "sdac", "new server data string length: "
                    + strbuf.length());
            String dataStr = strbuf.toString();

            resultStr = isEncrypted ? encryptWithRsa(dataStr) : dataStr;
        }

        return resultStr;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * Uses prefix 666 plus productId. Only pushId and softwareVersion are URL-encoded. The D and L
     * fields are cut to 7 characters, A and O to 9, and C to 11.
     */
    public String buildPlusData() {
        String encodeSerial = AbstractHttpRequest.urlEncode(this.pushId);
        String encodeVersion = AbstractHttpRequest.urlEncode(this.softwareVersion);
        StringBuffer strbuf = new StringBuffer();
        strbuf.append('N').append('=').append("666").append(productId)
                .append(vendor).append(sdkVersion).append(';');

        strbuf.append('V').append(encodeVersion).append(';');

        if ("true".equalsIgnoreCase("false")) {
            strbuf.append('I').append(imei == null ? "" : imei).append(';');
            strbuf.append('P').append(encodeSerial);
            strbuf.append("&I=").append(imei == null ? "" : imei);
            strbuf.append("&C=").append("666");
            strbuf.append("&F=").append("ROW");
        } else {
            strbuf.append('M').append(model == null ? "" : model).append(';');
            strbuf.append('N').append(deviceId == null ? "" : deviceId).append(';');
            strbuf.append('I').append(imei == null ? "" : imei).append(';');
            strbuf.append('S').append(serialNumber == null ? "" : serialNumber).append(';');
            strbuf.append('P').append(encodeSerial).append(';');
            strbuf.append("D").append(dateCode == null ? "" : safeSubstring(dateCode, 0, 7))
                    .append(';');
            strbuf.append("L").append(lastCode == null ? "" : safeSubstring(lastCode, 0, 7))
                    .append(';');
            strbuf.append("A").append(romVersion == null ? "" : safeSubstring(romVersion, 0, 9))
                    .append(';');
            strbuf.append("O").append(oemId == null ? "" : safeSubstring(oemId, 0, 9)).append(';');
            // C has no trailing ';' because the '&' parameters follow it directly.
            strbuf.append("C").append(
                    phoneNumber == null ? "" : safeSubstring(phoneNumber, 0, 11));
            if (deviceId != null) {
                strbuf.append("&I=").append(deviceId);
            }
            strbuf.append("&C=").append("666");
            strbuf.append("&F=").append("PLUS");
        }

        return strbuf.toString();
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDateCode() {
        return dateCode;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String buildEncryptedData() throws IOException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException {
        // Always starts from the unencrypted form, so the extra IMEI2 and IMSI2 parameters are
        // encrypted together with the rest.
        StringBuffer tempBuffer = new StringBuffer(buildServerData(false));

        if ("false".equalsIgnoreCase("false")) {
            if ((imei2 != null) && (imei2.length() > 0)) {
                tempBuffer.append("&").append("IMEI2").append("=").append(imei2);
            }
            if ((imsi2 != null) && (imsi2.length() > 0)) {
                tempBuffer.append("&").append("IMSI2").append("=").append(imsi2);
            }

        }

        String output = RsaEncryptor.encrypt("MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJbEBlKfntfqHU3L+Xl1BmzDvPvFu73VlSoidNnjblFI2Jl5w3DTTAhngOvw8/HKCJVDnPnw6Jy5qmFdWLxtRs0CAwEAAQ==",
                tempBuffer.toString());
        // The "02" prefix sits outside the Base64 ciphertext.
        output = "02" + output;

        return output;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSerialNumber(String input) {
        if (isValidValue(input)) {
            this.serialNumber = input;
        }
    }

    public void setPushId(String pushId) {
        if (isValidValue(pushId)) {
            this.pushId = pushId;
        }
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    public void setImsi2(String imsi2) {
        this.imsi2 = imsi2;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDateCode(String input) {
        if (isValidValue(input)) {
            this.dateCode = input;
        }
    }

    public void setLastCode(String input) {
        if (isValidValue(input)) {
            this.lastCode = input;
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        if (isValidValue(phoneNumber)) {
            this.phoneNumber = phoneNumber;
        }
    }

    public void setRomVersion(String v) {
        romVersion = v;
    }

    public void setOemId(String v) {
        oemId = v;
    }

}
