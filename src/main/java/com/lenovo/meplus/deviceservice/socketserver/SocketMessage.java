/*
 * Carries one binary message: a name, a tag, a sequence number and an optional payload.
 * getEncodedSize gives the body length that both codecs frame it with.
 */
package com.lenovo.meplus.deviceservice.socketserver;

public class SocketMessage {
	
	private String name;
	private String tag;
	private byte[] payload;
	private int sequence;
	
	/**
	 * Each string counts its bytes plus one NUL, the sequence counts 4 and a null payload counts
	 * 0. Name "ab", tag "t" and 5 payload bytes give 3 + 2 + 4 + 5 = 14. Name and tag must be
	 * non-null.
	 */
	public int getEncodedSize() {
		return  (payload == null ? 0 : payload.length) + 
		        (name.getBytes().length + 1) + (tag.getBytes().length + 1) + 4;  //+4: sequence
	}
	
	public SocketMessage(){		
	}

	public SocketMessage(String name, String tag, int sequence,
			byte[] payload) {
		super();
		this.name = name;
		this.tag = tag;
		this.payload = payload;
		this.sequence = sequence;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public String getName() {
		return name;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public int getSequence() {
		return sequence;
	}

	public byte[] getPayload() {
		return payload;
	}
}
