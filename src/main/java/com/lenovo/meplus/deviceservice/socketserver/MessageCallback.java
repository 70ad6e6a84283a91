/*
 * Declares callbacks that send a CoreMessage or SocketMessage on a MINA session with a Context,
 * and that close a session.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.content.Context;

import java.io.IOException;

import org.apache.mina.core.session.IoSession;

public interface MessageCallback {
	
	public void sendCoreMessage(Context context, IoSession sess, CoreMessage msg)
			throws IOException ;
	public void sendSocketMessage(Context context, IoSession sess, SocketMessage msg)
			throws IOException ;
	
	public void closeSession(IoSession session);
}
