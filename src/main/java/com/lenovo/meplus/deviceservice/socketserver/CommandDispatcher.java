/*
 * Maps upper-case message type names to MessageCallback handlers so the socket layer can route
 * each request by its type name. The table is static and filled once when the class loads, so
 * every dispatcher instance shares the same handler objects and any state those objects hold.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import com.lenovo.meplus.deviceservice.socketserver.app.AppRequestHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.CallLogHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.CoreHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.DeviceRequestHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.DocumentHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.EchoHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.FileManagerHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.FileTransferHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.MusicHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.PhotoHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.SmsRequestHandler;
import com.lenovo.meplus.deviceservice.socketserver.app.VideoHandler;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher {
	private static final HashMap<String, MessageCallback> handlers = new HashMap<String, MessageCallback>();
	private final Map<String, MessageCallback> handlerRegistry;
	
	static {
		handlers.put("ECHO", new EchoHandler());
		handlers.put("DEVICE", new DeviceRequestHandler());
        handlers.put("APP", new AppRequestHandler());
        handlers.put("FILE", new FileTransferHandler());
        handlers.put("PHOTO", new PhotoHandler());
        handlers.put("MUSIC", new MusicHandler());
        handlers.put("VIDEO", new VideoHandler());
        handlers.put("DOC", new DocumentHandler());
        handlers.put("MESSAGE", new SmsRequestHandler());
        handlers.put("CALLLOG", new CallLogHandler());
        handlers.put("FILEMANAGER", new FileManagerHandler());
        handlers.put("CORE", new CoreHandler());
		
	}
	{
		// The instance initializer points each dispatcher at the shared static map, not at a copy
		// of it.
		handlerRegistry = handlers;
	}

	public MessageCallback getHandler(String handlerName) {
		// A null or empty name returns null, the same result as an unknown name, so callers must
		// check for null.
		if(handlerName == null || handlerName.equals("")) {
			return null;
		}
		// Lookup ignores case as long as the keys stay upper case: "photo" becomes "PHOTO" and
		// finds the PhotoHandler.
		handlerName = handlerName.toUpperCase();
		return handlerRegistry.get(handlerName);
	}


}
