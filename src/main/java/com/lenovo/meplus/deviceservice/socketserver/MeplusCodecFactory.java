/*
 * Gives each MINA session its own MessageDecoder and MessageEncoder, created on the first request
 * and cached as session attributes, so any decoder state built from partial input belongs to one
 * connection only. The keys are fields of the factory instance, so the cache is per factory as
 * well as per session.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MeplusCodecFactory implements ProtocolCodecFactory {
	private final AttributeKey encoderKey = new AttributeKey(MeplusCodecFactory.class, "encoder");
	private final AttributeKey decoderKey = new AttributeKey(MeplusCodecFactory.class, "decoder");
	
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		ProtocolDecoder decoder = (ProtocolDecoder) session.getAttribute(decoderKey);
		if(decoder == null) {
			decoder = new MessageDecoder();
			session.setAttribute(decoderKey, decoder);
		}
		return decoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		ProtocolEncoder encoder = (ProtocolEncoder) session.getAttribute(encoderKey);
		if(encoder == null) {
			encoder = new MessageEncoder();
			session.setAttribute(encoderKey, encoder);
		}
		
		return encoder;
	}

}
