/*
 * Bean filled from XML by PayUtil.parserXml. An element is matched to a public field by exact,
 * case-sensitive name. Its text is then passed to the setter whose name is "set" plus the field
 * name with the first letter upper-cased. Renaming a field or its setter out of step makes that
 * element be skipped without any error.
 */
package com.lenovo.lsf.payment.util;

public class Pay {
	
	/**
	 * Element names in the XML must equal these field names exactly, e.g. <ErrorCode> fills
	 * ErrorCode through setErrorCode.
	 */
	public String ErrorCode;
	public String ErrorMessage;
	public String Language;
	public String MerCode;
	public String Message;
	public String OrderNo;
	public String PayTime;
	public String PayType;
	public String Sign;
	public String Status;
	public String TransNo;
	/**
	 * Lower-case, so the element must be <charset>; the setter is still found as setCharset.
	 */
	public String charset;
	public String getCharset() {
		return charset;
	}
	public String getErrorCode() {
		return ErrorCode;
	}
	public String getErrorMessage() {
		return ErrorMessage;
	}
	public String getLanguage() {
		return Language;
	}
	public String getMerCode() {
		return MerCode;
	}
	public String getMessage() {
		return Message;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public String getPayTime() {
		return PayTime;
	}
	public String getPayType() {
		return PayType;
	}
	public String getSign() {
		return Sign;
	}
	public String getStatus() {
		return Status;
	}
	public String getTransNo() {
		return TransNo;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public void setErrorCode(String errorCode) {
		ErrorCode = errorCode;
	}
	
	public void setErrorMessage(String errorMessage) {
		ErrorMessage = errorMessage;
	}
	
	public void setLanguage(String language) {
		Language = language;
	}
	
	public void setMerCode(String merCode) {
		MerCode = merCode;
	}
	
	public void setMessage(String message) {
		Message = message;
	}
	
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	
	public void setPayTime(String payTime) {
		PayTime = payTime;
	}
	
	public void setPayType(String payType) {
		PayType = payType;
	}
	
	public void setSign(String sign) {
		Sign = sign;
	}
	
	public void setStatus(String status) {
		Status = status;
	}
	
	public void setTransNo(String transNo) {
		TransNo = transNo;
	}
	
	
}
