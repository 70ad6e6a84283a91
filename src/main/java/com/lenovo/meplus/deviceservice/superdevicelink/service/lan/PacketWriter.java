/*
 * Sends string packets over a socket channel from a separate daemon thread. Callers queue packets
 * with sendPacket into a bounded queue and wake the writer through the queue's monitor. The writer
 * takes each packet and writes a 4-byte length prefix, then the packet bytes. start must be called
 * after construction for writing to begin; shutdown sets the stop flag, wakes the writer and waits
 * for it to finish.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;

public class PacketWriter {
	private LogUtils log = LogUtils.getInstance();
	private Thread writerThread = null;
	private LanConnection connection = null;
	private SocketChannel channel = null;
	private boolean stopped;
	/**
	 * Holds at most 500 pending packets; put in sendPacket blocks while it is full.
	 */
	private final BlockingQueue<String> queue;

	PacketWriter(Selector selector, LanConnection conn, SocketChannel ch) {
		// The fairness flag makes threads blocked in put proceed in arrival order.
		queue = new ArrayBlockingQueue<String>(500, true);
		connection = conn;
		channel = ch;
		// The thread is only created here; start runs it.
		initThread();
	}

	/**
	 * Runs on the writer thread. It ends once stopped is set, or once this thread is no longer the
	 * current writer, which shutdown causes by clearing writerThread. An empty packet is skipped
	 * and the next one is taken.
	 */
	void writePackets(Thread thread) {
		try {
			while ((!stopped) && (writerThread == thread)) {
				// takePacket returns null only once stopped is set, so the loop test then ends the
				// loop.
				String packet = takePacket();
				if (packet != null) {
					byte[] temp = packet.getBytes();
					if (temp == null || temp.length <= 0) {
						continue;
					}
					// 4-byte big-endian length prefix, then the packet body
					byte[] buffer = encodeLength(temp.length);
					ByteBuffer lengthBuffer = ByteBuffer.wrap(buffer);
					channel.write(lengthBuffer);
					lengthBuffer = ByteBuffer.wrap(packet.getBytes());
					channel.write(lengthBuffer);
				}
			}
			// Packets still queued when the loop ends are dropped, not sent.
			queue.clear();
		} catch (Exception e) {
			log.log("superdevicelink", "LPacketWriter: #######writePackets error: " + e.toString() + ", " + e.getMessage());
		}
		log.log("superdevicelink", "LPacketWriter: #######writePackets ends");
	}

	/**
	 * Example: 300 is 0x0000012C, giving the bytes 00 00 01 2C.
	 */
	private byte[] encodeLength(int length) {
		byte[] buffer = new byte[4];
		buffer[3] = (byte) (length & 0xFF);
		buffer[2] = (byte) ((length >> 8) & 0xFF);
		buffer[1] = (byte) ((length >> 16) & 0xFF);
		buffer[0] = (byte) ((length >> 24) & 0xFF);
		return buffer;
	}

	private void initThread() {
		stopped = false;
		writerThread = new WriterThread(this);
		writerThread.setName("LePlus Packet Writer ");
		writerThread.setDaemon(true);
	}

	/**
	 * Blocks until a packet is queued or stopped is set, returning null in the second case. A
	 * wakeup with nothing queued polls again, and an interrupt retries.
	 */
	private String takePacket() {
		String packet = null;
		while (!stopped) {
			try {
				synchronized (queue) {
					packet = queue.poll();
					if (packet != null || stopped)
						break;
					queue.wait();
				}
			} catch (InterruptedException ie) {
			}
		}
		return packet;
	}

	public void start() {
		writerThread.start();
	}

	/**
	 * Once stopped is set, nothing is queued; the notify wakes a writer waiting in takePacket.
	 */
	public void sendPacket(String packet) {
		log.log("superdevicelink", "LPacketWriter: sendPacket " + packet);
		if (!stopped) {
			try {
				queue.put(packet);
			} catch (InterruptedException e) {
				log.log("superdevicelink", "LPacketWriter: sendPacket InterruptedException: " + e.toString());
				return;
			}
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	public void shutdown() {
		log.log("superdevicelink", "LPacketWriter: ######shutdown: stop writer thread");
		stopped = true;
		// Wakes a waiting writer so it sees stopped and returns.
		synchronized (queue) {
			queue.notifyAll();
		}
		if (writerThread != null) {
			try {
				// Waits for writePackets to end before the reference is cleared.
				writerThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			writerThread = null;
		}
		log.log("superdevicelink", "LPacketWriter: ###shutdown: stop writer thread ends");
	}
}
