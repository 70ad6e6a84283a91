/*
 * Sends text over UDP, both to a multicast group and to the broadcast address. start stores the
 * group, rejects a non-multicast address and opens one socket for each path. sendAsync then starts
 * a thread per message; its task sends to the group and then broadcasts, each up to three times
 * one second apart. stop clears running so repeating sends end early, close closes both sockets,
 * and host, when set, replaces both destinations.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.discovery;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class MulticastSender {

    private LogUtils logger = LogUtils.getInstance();

    private String address;
    /**
     * When set, every datagram goes to this address instead of the group or the broadcast.
     */
    String host = null;
    private MulticastSocket multicastSocket = null;
    private DatagramSocket broadcastSocket = null;
    private boolean running = false;

    public MulticastSender(){
    }

    private void configureMulticast() throws Exception {
        // On this check start throws IllegalArgumentException with running already true and no
        // socket opened.
        if (!InetAddress.getByName(address).isMulticastAddress()) {
            throw new IllegalArgumentException("address is not multicast");
        }
        
        multicastSocket = new MulticastSocket();
        // The argument disables loopback, asking the system not to deliver sent datagrams back to
        // this host. A TTL of 128 allows up to 128 router hops.
        multicastSocket.setLoopbackMode(true);
        multicastSocket.setTimeToLive(128);
    }
    
    private void configureBroadcast() throws Exception {
        // A MulticastSocket is a DatagramSocket, so it can broadcast once SO_BROADCAST is set.
        broadcastSocket = new MulticastSocket();
        broadcastSocket.setBroadcast(true);
    }

    public void stop() {
        logger.log("superdevicelink",
                "SFIGRSBus: MulticastSender : stop multicast sender");
        this.running = false;

    }

    public void start(String address) throws Exception {

        this.address = address;
        this.running = true;

        this.configureMulticast();
        this.configureBroadcast();
    }

    public void sendAsync(String text, boolean once, int port) {
        new Thread(new SendTask(text, once, port)).start();
    }
    
    public void close() {
        if (multicastSocket != null) {
            multicastSocket.close();
        }
        
        if (broadcastSocket != null) {
            broadcastSocket.close();
        }
    }
    
    private class SendTask implements Runnable {

        final int repeatCount = 3;
        int port = 0;
        String message;
        boolean once;

        SendTask(String message, boolean once, int port) {
            this.message = message;
            this.once = once;
            this.port = port;
        }
        
        private void sendMulticast() {

            try {
                // host is read at send time, so setting it after start still redirects later
                // sends.
                InetAddress udp = InetAddress.getByName(host != null ? host : MulticastSender.this.address);
                byte[] data = this.message.getBytes();
                DatagramPacket udp_packet = new DatagramPacket(data, data.length, udp, port);
                logger.log("superdevicelink", "SFIGRSBus: MulticastSender: " + this.message);
                
                // stops early once the sender is stopped, unless this is a one-shot send
                for (int count = 0; count < repeatCount; count++) {
                    if (multicastSocket.isClosed() || (!running && !once)) {
                        break;
                    }
                
                    multicastSocket.send(udp_packet);
                    // The sleep falls only between sends: counts 0 and 1 wait a second and count 2
                    // does not, so three sends span about two seconds. A one-shot send fires all
                    // three back to back.
                    if (!once && count < repeatCount - 1) {
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        private void sendBroadcast() {
            try {
                InetAddress udp = InetAddress.getByName(host != null ? host : "255.255.255.255");
                // Reuses the socket held in the field and opens a new one only when none is held,
                // so a send after close() opens nothing. close() acts on the socket the field holds.
                if (broadcastSocket == null) {
                    broadcastSocket = new DatagramSocket();
                }
                broadcastSocket.setBroadcast(true);
                byte[] data = this.message.getBytes();
                DatagramPacket udp_packet = new DatagramPacket(data, data.length, udp, port);
                logger.log("superdevicelink","SFIGRSBus: BroadcastSender: " + this.message);
                
                for (int count = 0; count < repeatCount; count++) {
                    if (broadcastSocket.isClosed() || (!running && !once)) {
                        break;
                    }
                    
                    broadcastSocket.send(udp_packet);
                    if (!once && count < repeatCount - 1) {
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void run() {
            // The multicast round, about two seconds when repeating, ends before the broadcast
            // round starts, so one message keeps its thread busy for about four seconds.
            sendMulticast();
            sendBroadcast();
        }
    }
}
