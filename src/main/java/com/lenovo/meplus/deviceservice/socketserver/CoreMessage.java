/*
 * Holds one text message as a string. getByteLength supplies the 4-byte length prefix written by
 * MessageEncoder.encodeCoreMessage.
 */
package com.lenovo.meplus.deviceservice.socketserver;

public class CoreMessage {
    private String content;
    private Boolean lengthPrefixed = false;
    
    public CoreMessage(){
    	
    }
   
   
    public CoreMessage(String content) {
		this.content = content;
	}


	/**
	 * Counts bytes in the platform default charset and throws NullPointerException when content
	 * was never set.
	 */
	public int getByteLength() {
    	return content.getBytes().length;
    }

	public void setLengthPrefixed(Boolean lengthPrefixed) {
		this.lengthPrefixed = lengthPrefixed;
	}

	public String getContent() {
		return content;
	}
}
