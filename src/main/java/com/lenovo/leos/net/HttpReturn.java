/*
 * Holds one HTTP exchange's outcome: a status code that stays -1 until set, the raw body bytes, a
 * time value and an error text.
 */
package com.lenovo.leos.net;

public class HttpReturn {
	
	public int code = -1;
	public byte[] bytes = new byte[0];
	public long time = 0;
	public String err = "";

	public HttpReturn() {
	
		
	}
	public HttpReturn(int code) {
        this.code=code;	
	}
	public byte[] getBytes() {
		return bytes;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getErr() {
		return err;
	}
	
	public long getTime() {
		return time;
	}
	
	public void setBytes(byte[] b){
		bytes = b;
	}
	
	public void setCode(int code){
		this.code = code;
	}
	
	public void setErr(String err){
		this.err = err;
	}
	
	public void setTime(long time){
		this.time = time;
	}

	/**
	 * Decodes with the platform default charset; null or empty bytes give "".
	 */
	public String body() {
		return bytes == null || bytes.length == 0 ? "" : new String(bytes);
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("code:").append(code).append(", ");
		sb.append("body:").append(body());
		return sb.toString();
	}
	
}
