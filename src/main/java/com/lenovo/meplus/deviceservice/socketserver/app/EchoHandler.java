/*
 * Echoes a socket request back to its sender as a REP_ECHO message, keeping the original tag,
 * sequence number and payload.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.Context;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;

import java.io.IOException;

import org.apache.mina.core.session.IoSession;

public class EchoHandler  implements MessageCallback {

    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage request) throws IOException {
    }

    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage request) throws IOException {
        SocketMessage socketMessage;
        // The request's sequence number is reused so the echo pairs with its request.
        int appId = request.getSequence();
        String body = request.getTag();
        socketMessage = new SocketMessage("REP_ECHO",
                body, appId, request.getPayload());
        session.write(socketMessage);
    }

    @Override
    public void closeSession(IoSession session) {
        //do nothing
    }
}
