/*
 * Stand-in for the host: the phone's root helper (nac_server) on 127.0.0.1:30001. It takes the path
 * of a shell script and keeps its lines; for a screencap line it writes a plain one-colour picture of
 * the screen's size where the script asks, it runs setprop lines, nothing else, and answers "success".
 */
package com.lenovo.meplus.host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowSystemProperties;

public final class NacServer implements Closeable {
    private final ServerSocket server;
    /** The lines of the scripts it was given. */
    public final List<String> lines = new CopyOnWriteArrayList<>();

    public NacServer() throws IOException {
        server = new ServerSocket(30001, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "nac_server");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                byte[] buffer = new byte[1024];
                String script = new String(buffer, 0, in.read(buffer), StandardCharsets.UTF_8).trim();
                for (String line : Files.readAllLines(Paths.get(script))) {
                    lines.add(line);
                    String[] words = line.trim().split(" ");
                    if (words[0].endsWith("screencap") && words.length == 3) {
                        screencap(words[2], "-j".equals(words[1]));
                    } else if (words[0].equals("setprop") && words.length == 3) {
                        ShadowSystemProperties.override(words[1], words[2]);
                    }
                }
                OutputStream out = client.getOutputStream();
                out.write("success\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | RuntimeException e) {
                // the next client is served
            }
        }
    }

    private static void screencap(String path, boolean jpeg) throws IOException {
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
