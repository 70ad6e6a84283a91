/*
 * Handles MINA session events for the socket server. A received CoreMessage goes to the CORE
 * handler, and a SocketMessage goes to the handler that the CommandDispatcher finds for its name.
 * After each SocketMessage the class updates per-session counters and notifies the wait object
 * stored under the MessageDecoder key. When a session closes it lets the CORE and FILE handlers
 * release their per-session state.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.content.Context;
import android.util.Log;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

public class MeplusSocketClientHandler extends IoHandlerAdapter{
	
	private CommandDispatcher dispatcher;
	private Context context;
	
	/**
	 * Per-session statistics: number of handled messages and their total size.
	 */
	private final AttributeKey totalSizeKey = new AttributeKey(MeplusSocketClientHandler.class, "handled_total_size");
	private final AttributeKey messageCountKey = new AttributeKey(MeplusSocketClientHandler.class, "handled_message_number");
	private final AttributeKey decoderWaitKey = new AttributeKey(MessageDecoder.class, "decoder_wait_object");
	public MeplusSocketClientHandler(Context context,
			CommandDispatcher dispatcher){
		this.context = context;
		this.dispatcher = dispatcher;
	}
	
	/**
	 * Casts without checking, so it must only be called with a CoreMessage; if no CORE handler
	 * exists the message is logged and dropped.
	 */
	public void handleCoreMessage(IoSession session, Object message) throws Exception {
		CoreMessage msg = (CoreMessage) message;
		MessageCallback cb = dispatcher.getHandler("CORE");
		if(cb != null) {
			cb.sendCoreMessage(context, session, msg);
		} else {
			Log.d("MeplusSocketClientHandler", "handler not found for core message.");
		}
	}
	
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.d("MeplusSocketClientHandler", "[" + Thread.currentThread().getName() + "]: exception caught." + cause.toString());
		cause.printStackTrace();
	}

	@Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        // Any exception from routing or counting is printed and swallowed here, so it never
        // reaches exceptionCaught.
        try {
            SocketMessage msg;
            if(message instanceof CoreMessage) {
                Log.d("MeplusSocketClientHandler", "[" + Thread.currentThread().getName() + "]: receive one core message.");
                handleCoreMessage(session, message);
            } else if(message instanceof SocketMessage){
                msg = (SocketMessage) message;
                
                
                // Caps the logged tag at 256 characters: a 1000-character tag logs its first 256,
                // and a 40-character tag logs all 40.
                int maximum = 256;
                if(msg.getTag().length() <= maximum) {
                    maximum = msg.getTag().length();
                }
                Log.d("MeplusSocketClientHandler", "[" + Thread.currentThread().getName() + "]: receive one meplus message, body size:" 
                        + msg.getEncodedSize()
                        + ", type:" + msg.getName()
                        + ", params:" + msg.getTag().substring(0, maximum));
                
                // The name lookup ignores case, so "music" reaches the MusicHandler.
                MessageCallback callback = dispatcher.getHandler(msg.getName());
        
                if(callback != null)
                {
                    callback.sendSocketMessage(context, session, msg);
                }
                else
                {
                	Log.d("MeplusSocketClientHandler", "handler not found for message type:" + msg.getName());
                }
                
                // handled message counting.
                if(session.getAttribute(messageCountKey) == null) {
                    session.setAttribute(messageCountKey, 0);
                }
                if(session.getAttribute(totalSizeKey) == null) {
                    session.setAttribute(totalSizeKey, 0);
                }
                
                int counting = (int)session.getAttribute(messageCountKey);
                int size = (int)session.getAttribute(totalSizeKey);
                counting++;
                size += msg.getEncodedSize();
                session.setAttribute(totalSizeKey, size);
                session.setAttribute(messageCountKey, counting);
                
                /**
                 * Wakeup MessageDecoder.
                 */
                Object decoderWaiter = session.getAttribute(decoderWaitKey);
                // The wait object must already be stored in the session; if it is absent,
                // synchronizing on null throws, and the outer catch then skips the final log.
                synchronized (decoderWaiter) {
                    decoderWaiter.notifyAll();
                }
                
                Log.d("MeplusSocketClientHandler", "[" + Thread.currentThread().getName() + "]:  message #" 
                        + msg.getSequence() + " handled., total handled:" 
                        + counting + " with size:" + size);
            } else {
            	Log.d("MeplusSocketClientHandler", "get invalid request:" + message);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d("MeplusSocketClientHandler", "sessionClosed:" + session);
		// The CORE handler is told first, then FILE; a missing FILE handler is skipped without a
		// log.
		MessageCallback cb = dispatcher.getHandler("CORE");
		if(cb != null) {
			cb.closeSession(session);
		} else {
			Log.d("MeplusSocketClientHandler", "handler not found for core message.");
		}
		MessageCallback file = dispatcher.getHandler("FILE");
		if(file != null) {
			file.closeSession(session);
		}
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.d("MeplusSocketClientHandler", "sessionCreated from:"+session.getRemoteAddress().toString());
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status)
			throws Exception {
		Log.d("MeplusSocketClientHandler", "IDLE "+session.getIdleCount(status));
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.d("MeplusSocketClientHandler", "sessionOpened from:"+session.getRemoteAddress().toString());
	}
}
