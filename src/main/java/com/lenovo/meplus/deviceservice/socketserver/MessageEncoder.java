/*
 * Turns outgoing messages into length-prefixed frames that match what MessageDecoder reads. A
 * CoreMessage becomes a 4-byte byte count plus its UTF-8 text. A SocketMessage becomes a 4-byte
 * body size plus NUL-terminated name and tag, a 4-byte sequence and the payload. Before a
 * SocketMessage is encoded, the calling thread sleeps in 100 ms steps while the session's write
 * queue holds more than 40 requests. Encoding failures and objects of other types are logged, and
 * nothing is written for them.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AbstractIoSession;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequestQueue;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder extends ProtocolEncoderAdapter {

	private final CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();

	private final int writeQueueLimit = 40;
	
	@Override
	public void encode(IoSession sess, Object msg,
			ProtocolEncoderOutput out) throws Exception {
		if (msg instanceof CoreMessage) {
			encodeCoreMessage(sess, msg, out);
			return;
		}
		
		if (msg instanceof SocketMessage) {
			WriteRequestQueue queue;
			Boolean bLogged = false;
			for (;;) {
				// The cast requires an AbstractIoSession, and the queue is fetched again on every
				// pass.
				queue = ((AbstractIoSession) sess).getWriteRequestQueue();
				if (queue.size() <= writeQueueLimit) {
					break;
				}
				if (!bLogged) {					
					Log.d("MeplusMessageEncoder", "["
							+ Thread.currentThread().getName()
							+ "]: message in session's write queue:"
							+ queue.size()
							+ " > LIMIT:" + writeQueueLimit
							+ ", beging waiting send more...");
					bLogged = true;
				}
				Thread.sleep(100);
			}
			
			if (bLogged) {
				Log.d("MeplusMessageEncoder", "["
						+ Thread.currentThread().getName()
						+ "]: message in session's write queue:"
						+ queue.size()
						+ " <= LIMIT:" + writeQueueLimit
						+ ", end waiting and continue encode response...");
			}
			
			SocketMessage m = (SocketMessage) msg;
			int nBodySize = m.getEncodedSize();			
			// Example: name "ab", tag "t" and a 5-byte payload give body 14 and an 18-byte buffer.
			int totalLength = nBodySize + 4;
			
			try {
				IoBuffer buff = IoBuffer.allocate(totalLength);
				buff.putInt(nBodySize);
				buff.putString(m.getName(), encoder);
				// putString writes no terminator, so the NUL that the decoder's getString stops at
				// is added here.
				buff.put((byte)0);
				buff.putString(m.getTag(), encoder);
				buff.put((byte)0);
				buff.putInt(m.getSequence());
				// A null payload counts as 0 in getEncodedSize, so skipping it keeps the prefix
				// equal to the bytes written.
				if (m.getPayload() != null) {					
					buff.put(m.getPayload());
				}
				// flip sets the limit to the bytes written and the position to 0, so out.write
				// sends exactly this frame.
				buff.flip();
				out.write(buff);
					
				Log.d("MeplusMessageEncoder", "["
						+ Thread.currentThread().getName()
						+ "]: encode message #" + m.getSequence()
						+ " ok.");
				
			} catch (Throwable e) {				
				Log.d("MeplusMessageEncoder", "["
						+ Thread.currentThread().getName()
						+ "]: exception caught." + e.toString()						
						+ ", message length:" + nBodySize);
				e.printStackTrace();
				
				return;
			}
			
		} else {
			Log.d("MeplusMessageEncoder", "get invalid message, not instance of MepluMessage.");		
			return;
		}
	}
	
	public void encodeCoreMessage(IoSession sess, Object msg,
			ProtocolEncoderOutput out) throws Exception {
		CoreMessage m = (CoreMessage) msg;
		int nBodySize = m.getByteLength();
		int totalLength = nBodySize + 4;
		
		try {
			IoBuffer buff = IoBuffer.allocate(totalLength);
			// The prefix is getByteLength and no NUL follows the text. The decoder's
			// length-prefixed branch reads exactly that many bytes.
			buff.putInt(nBodySize);
			buff.putString(m.getContent(), encoder);
			buff.flip();
			out.write(buff);						
			
			Log.d("MeplusMessageEncoder", "["
					+ Thread.currentThread().getName()
					+ "]: encode one core message ok, totallength:"
					+ totalLength
					+ ", msg:" + m.getContent());
		} catch (Throwable e) {				
			Log.d("MeplusMessageEncoder", "["
					+ Thread.currentThread().getName()
					+ "]: exception caught." + e.toString()						
					+ ", message length:" + totalLength);
			e.printStackTrace();
		}
	}

}
