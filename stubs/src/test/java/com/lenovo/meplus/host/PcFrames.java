/*
 * Stand-in for the PC client's side of the device link over USB (socket server :10005): length-prefixed
 * JSON frames, as the tests' PC sends and reads them.
 */
package com.lenovo.meplus.host;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public final class PcFrames {
    private PcFrames() {
    }

    public static void send(Socket pc, String json) throws Exception {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(pc.getOutputStream());
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    /** Reads frames until one of the given message_type comes. */
    public static JSONObject read(Socket pc, String messageType) throws Exception {
        DataInputStream in = new DataInputStream(pc.getInputStream());
        while (true) {
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            if (messageType.equals(json.optString("message_type"))) {
                return json;
            }
        }
    }
}
