/*
 * Listens for UDP datagrams on a background thread. run opens a non-blocking DatagramChannel,
 * binds it, and loops on a Selector, turning each datagram into a string that it posts to the
 * handler as message 1. shutDown may be called from another thread: it clears running and closes
 * the socket, channel and selector, which ends the loop. run also calls shutDown on exit.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.discovery;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.Iterator;

class MulticastReceiver extends Thread {

    private LogUtils logger = LogUtils.getInstance();

    private String address;
    private int port;
    private DatagramChannel channel = null;
    private DatagramSocket socket = null;
    private Selector selector = null;
    private Handler handler = null;
    /**
     * This is volatile because shutDown writes it from another thread while run reads it on each
     * pass.
     */
    private volatile boolean running = true;

    public MulticastReceiver(String address, int port, Handler handler) {

        this.address = address;
        this.port = port;
        this.handler = handler;
    }

    public void shutDown() {
        this.running = false;
        logger.log("superdevicelink",
                "SFIGRSBus: MulticastServer : shutDown()");

        try {
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
            }
            if (this.channel != null) {
                this.channel.close();
                this.channel = null;
            }
            if (this.selector != null) {
                this.selector.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {

        try {

            this.channel = DatagramChannel.open();
            this.socket = this.channel.socket();
            // The channel must be in non-blocking mode before it can be registered with a
            // Selector.
            this.channel.configureBlocking(false);

            // Binds to the port on all local addresses, or on the one address named instead of a group.
            this.socket.bind(InetAddress.getByName(this.address).isMulticastAddress() ? new InetSocketAddress(this.port) : new InetSocketAddress(this.address, this.port));

            this.selector = Selector.open();
            this.channel.register(this.selector, SelectionKey.OP_READ);

            // One 1024-byte buffer is reused for every datagram, and a longer datagram is cut to
            // 1024 bytes because receive drops what does not fit.
            ByteBuffer buffer = ByteBuffer.allocate(1024);

            while (this.running) {

                try {

                    int num = selector.select();
                    if (num > 0) {
                        Iterator<SelectionKey> iterator = selector
                                .selectedKeys().iterator();
                        while (iterator.hasNext()) {
                            SelectionKey key = iterator.next();
                            // The key is removed here, or it stays in the selected set and is
                            // handled again on the next pass.
                            iterator.remove();
                            if (key.isReadable()) {
                                DatagramChannel channel = (DatagramChannel) key
                                        .channel();
                                channel.receive(buffer);
                                // flip limits decoding to the bytes just received, and clear
                                // readies the buffer for the next datagram. The text is decoded
                                // with the platform default charset.
                                buffer.flip();
                                String value = Charset.defaultCharset()
                                        .decode(buffer).toString();
                                buffer.clear();
                                logger.log("superdevicelink",
                                        "SFIGRSBus: receive pc: " + value);
                                Message msg = this.handler.obtainMessage(1);
                                Bundle b = new Bundle();
                                b.putString("message", value);
                                msg.setData(b);
                                handler.sendMessage(msg);

                            }

                        }
                    }
                } catch (Exception e) {
                    // An error on one pass is printed and the loop goes on. Once shutDown has
                    // closed the selector, the next select throws and the loop ends because
                    // running is false.
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // shutDown also runs after a failed open or bind, releasing whatever was opened.
            // Fields already set to null are skipped.
            shutDown();
        }

    }
}
