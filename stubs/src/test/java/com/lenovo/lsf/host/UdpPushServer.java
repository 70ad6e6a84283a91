package com.lenovo.lsf.host;

import com.lenovo.lsf.push.net.proto.PacketType;
import com.lenovo.lsf.push.net.proto.PushMessageBody;
import com.lenovo.lsf.push.net.proto.PushMessageItem;
import com.lenovo.lsf.push.net.proto.PushUdpPacket;
import com.lenovo.lsf.push.net.proto.TtlInitAck;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UDP push server on 127.0.0.1: frames are "<[z" and a PushUdpPacket. A TTL_INIT
 * is acknowledged (status 0) and followed by the queued message; every packet is kept.
 */
public class UdpPushServer implements AutoCloseable {
	private static final byte[] MAGIC = { '<', '[', 'z' };
	private final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
	public final List<PushUdpPacket> received = new CopyOnWriteArrayList<>();
	private volatile String[] message;

	public UdpPushServer() throws IOException {
		Thread thread = new Thread(this::serve, "UdpPushServer");
		thread.setDaemon(true);
		thread.start();
	}

	public String address() {
		return "udp://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	public UdpPushServer push(String sid, String body) {
		message = new String[] { sid, body };
		return this;
	}

	private void serve() {
		byte[] buffer = new byte[65536];
		while (!socket.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buffer, buffer.length);
				socket.receive(in);
				byte[] data = Arrays.copyOfRange(in.getData(), MAGIC.length, in.getLength());
				PushUdpPacket packet = PushUdpPacket.newBuilder().mergeFrom(data).build();
				received.add(packet);
				if (packet.getType() == PacketType.TTL_INIT) {
					send(in.getSocketAddress(), PushUdpPacket.newBuilder().setId(1).setType(PacketType.TTL_INIT_ACK)
							.setVersion(1).setTtlInitAck(TtlInitAck.newBuilder().setStatus(0).build()).build());
					if (message != null) {
						PushMessageBody body = PushMessageBody.newBuilder().setAckId("U1").addItems(PushMessageItem
								.newBuilder().setSid(message[0]).setMsgId("u1").setBody(message[1]).build()).build();
						send(in.getSocketAddress(), PushUdpPacket.newBuilder().setId(2).setType(PacketType.MESSAGE)
								.setVersion(1).setBody(body).build());
					}
				}
			} catch (IOException e) {
				return;
			}
		}
	}

	private void send(SocketAddress to, PushUdpPacket packet) throws IOException {
		byte[] bytes = packet.toByteArray();
		byte[] frame = new byte[MAGIC.length + bytes.length];
		System.arraycopy(MAGIC, 0, frame, 0, MAGIC.length);
		System.arraycopy(bytes, 0, frame, MAGIC.length, bytes.length);
		socket.send(new DatagramPacket(frame, frame.length, to));
	}

	@Override
	public void close() {
		socket.close();
	}
}
