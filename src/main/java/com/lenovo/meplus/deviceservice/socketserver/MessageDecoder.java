/*
 * Splits an accumulating byte stream into messages of two framings. Text framing either starts
 * directly with '{' and runs to a NUL or the buffer end, or has a 4-byte big-endian length whose
 * body starts with '{'; these become CoreMessage objects. The binary framing is a 4-byte body
 * size, then a NUL-terminated name, a NUL-terminated tag, a 4-byte sequence and a raw payload; it
 * becomes a SocketMessage. doDecode tries text first, then stalls binary decoding while too many
 * decoded messages remain unhandled according to a count on the session. Returning false leaves
 * unread bytes for MINA to keep until more data arrives.
 */
package com.lenovo.meplus.deviceservice.socketserver;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder {
	/**
	 * One CharsetDecoder is reused for every getString call, so this decoder instance must not run
	 * on two threads at once.
	 */
	private final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();
	
	/**
	 * The running total of SocketMessage body bytes is stored under this key after each message is
	 * decoded.
	 */
	private final AttributeKey decodedTotalSizeKey = new AttributeKey(
            MessageDecoder.class, "decoded_total_size");
	private final AttributeKey handledTotalSizeKey = new AttributeKey(
			MeplusSocketClientHandler.class, "handled_total_size");
	/**
	 * doDecode reads the number of messages handled so far from this key, and a missing value
	 * counts as 0.
	 */
	private final AttributeKey handledMessageNumberKey = new AttributeKey(
			MeplusSocketClientHandler.class, "handled_message_number");	
	/**
	 * Stores waitLock on the session. A notify on it ends a wait early, and otherwise each wait
	 * lasts up to 1000 ms.
	 */
	private final AttributeKey decoderWaitKey = new AttributeKey(
            MessageDecoder.class, "decoder_wait_object");

	private final Object waitLock = new Object();
	
	private final int maxBufferSize = 5242880;// 5M
	/**
	 * Binary decoding pauses while decoded minus handled exceeds this bound. For example, 45
	 * decoded and 4 handled gives 41, so it waits.
	 */
	private final int maxPendingMessages = 40;
	
	/**
	 * These counters belong to this decoder instance and only ever increase.
	 */
	private int decodedMessageCount = 0;
	private int decodedTotalSize = 0;
	
	/**
	 * Rejects a negative size or one above 5242880 bytes before it is compared or used to size an
	 * array, so a corrupt prefix throws instead of waiting for data.
	 */
	private void checkBodySize(int nBodySize) throws ProtocolDecoderException {
		if (nBodySize < 0 || nBodySize > maxBufferSize) {
			throw new ProtocolDecoderException("invalid message body size: " + nBodySize);
		}
	}
	
    @Override
	protected boolean doDecode(IoSession sess, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
				
		// Text messages take priority. If any were written, returning true makes MINA call again
		// with whatever remains.
		if (decodeCoreMessages(sess, in, out)) {
			return true;	
		}
		
		sess.setAttribute(decoderWaitKey, waitLock);
		
		Boolean bLogged = false;
		int nMessageHandled=0;
		// Polls instead of blocking for good: each pass rereads the handled count and then waits
		// on waitLock for at most 1 s.
		for (;;) {
			Object nt = sess.getAttribute(handledMessageNumberKey);
			nMessageHandled = (nt != null) ? (Integer) nt : 0;
			if ((decodedMessageCount - nMessageHandled) <= maxPendingMessages) { //do decode
				break;
			}
			// Only the first wait of this call is logged.
			if (!bLogged) {
				Log.d("MeplusMessageDecoder", "["
						+ Thread.currentThread().getName()
						+ "]: message number decoded:" + decodedMessageCount
						+ " - message number handled:" + nMessageHandled
						+ " > LIMIT:" + maxPendingMessages
						+ ", waiting handle more...");
				bLogged = true;
			}
			
			// wait until the handler catches up
			synchronized(waitLock) {
				Log.d("MeplusMessageDecoder", "waiting start...");
				waitLock.wait(1000);
				Log.d("MeplusMessageDecoder", "waiting end.");
			}
		}
		
		if (bLogged) { //waiting before
			Log.d("MeplusMessageDecoder", "["
					+ Thread.currentThread().getName()
					+ "]: message number decoded:" + decodedMessageCount
					+ " - message number handled:" + nMessageHandled
					+ " <= LIMIT:" + maxPendingMessages
					+ ", end waiting and continue decode input...");
		}

		// Remembers where the size prefix starts so it can be unread.
		int pos = in.position();
		
		// Nothing has been read yet, so returning false keeps these bytes for the next call.
		if (in.remaining() < 4) { // not enough data
			Log.d("MeplusMessageDecoder", "message come, not enough data, in.remaining:"
					+ in.remaining());
			in.position(pos);
			return false;	
		}
		int nBodySize = in.getInt();
		checkBodySize(nBodySize);
		
		Log.d("MeplusMessageDecoder", "["
				+ Thread.currentThread().getName()
				+ "]: message come, body size:" + nBodySize
				+ ", in.remaining:" + in.remaining());
		
		// The whole body has not arrived, so the code rewinds over the size it just read and the
		// next call parses the prefix again.
		if (in.remaining() < nBodySize) { // not enough data
			in.position(pos);
			return false;
		}
		
		do {
			try {				
				// Each field's width comes from how far its read advanced. getString consumes the
				// NUL terminator, so name "ab" gives nameSize 3.
				int start = in.position();
				String name = in.getString(decoder);
				int nameSize = in.position() - start;
				String tag = in.getString(decoder);
				int tagSize = in.position() - start - nameSize;
				int seq = in.getInt();
				int seqSize = in.position() - start - nameSize - tagSize;
				// The payload is whatever the body size leaves. Body 14 with name "ab" (3), tag
				// "t" (2) and the sequence (4) gives 14 - 3 - 2 - 4 = 5 bytes.
				byte[] payload = new byte[nBodySize - nameSize - tagSize - seqSize];
				in.get(payload);
						
				SocketMessage msg = new SocketMessage();
				msg.setName(name);
				msg.setTag(tag);
				msg.setSequence(seq);
				msg.setPayload(payload);
				out.write(msg);
				decodedMessageCount++;
				decodedTotalSize += msg.getEncodedSize();
				sess.setAttribute(decodedTotalSizeKey, decodedTotalSize);
				
				Log.d("MeplusMessageDecoder", "["
						+ Thread.currentThread().getName()
						+ "]: "
						+ " message #"
						+ seq
						+ " decoded. body size:"
						+ msg.getEncodedSize()
						+ ", in.remaining:"
						+ in.remaining()
						+ ", total decoded:"
						+ decodedMessageCount
						+ " with size:"
						+ decodedTotalSize);

			} catch (Throwable e) {
				Log.d("MeplusMessageDecoder", "["
						+ Thread.currentThread().getName()
						+ "]: exception caught." + e.toString()
						+ ", this:" + this
						+ ", nmessagedecoded:" + decodedMessageCount
						+ ", in.hexdump(30):" + in.getHexDump(30));
				e.printStackTrace();
				// Rewinds to the size prefix of the failing message. The result is true whenever
				// this decoder has ever produced a message, because decodedMessageCount is never
				// reset.
				in.position(pos);
				return (decodedMessageCount > 0) ? true : false;
			}
			
			// Four or fewer bytes cannot hold a size plus a body, so they are left for the next
			// call.
			if (in.remaining() <= 4) {
				return false;
			}
			pos = in.position();
			// The absolute get does not move the position. A '{' means a text message follows, so
			// returning true lets the next call route it through decodeCoreMessages.
			if (in.get(pos) == '{') {
				return true;
			}
			// Reads the next size and keeps looping while its whole body is already buffered.
			nBodySize = in.getInt();
			checkBodySize(nBodySize);
		} while (in.remaining() >= nBodySize);
		
		// next message is incomplete, rewind to its length prefix
		in.position(pos);
		return false;
	}

	/**
	 * Decodes consecutive text messages from the current position and returns true if it wrote at
	 * least one. At the first binary, incomplete or failing message it rewinds to that message's
	 * start and stops.
	 */
	protected boolean decodeCoreMessages(IoSession sess, IoBuffer in,
			ProtocolDecoderOutput out) {
		Log.d("MeplusMessageDecoder",
				"doDecodeCoreMessage enter, in.remaining:" + in.remaining()
						+ ", in.hexdump(30):" + in.getHexDump(30));

		if (in.remaining() < 4) {
			return false;
		}
		
		int nNumberDecodedMsg = 0;
		int pos = in.position();
		for (;;) {			
			try {				
				// Reads one byte as a peek; both branches reset to pos before parsing.
				byte first = in.get();
				Log.d("MeplusMessageDecoder",
						"check if first character is {:" + first);
				
				if (first == '{') { //Already get first one, reset to here start.
					Log.d("MeplusMessageDecoder",
							"first character is {");
					in.position(pos);
					// For unprefixed text, getString reads up to and consumes a NUL, or runs to
					// the buffer limit if there is none.
					String s = in.getString(decoder);
					Log.d("MeplusMessageDecoder", "first { byte found, core message decoded:"
							+ s + ", buffer remaining:" + in.remaining());
					
					CoreMessage msg = new CoreMessage(s);
					out.write(msg);
					nNumberDecodedMsg++;	
					
				} else { // 4 byte length followed by the data
					in.position(pos);
					// Example: bytes 00 00 00 0A followed by a 10-byte '{' body give len 10.
					int len = in.getInt();
					Log.d("MeplusMessageDecoder",
							"check if have 4 bytes length:" + len);
					
					// The body is incomplete. break leaves pos at this message's prefix, so the
					// final rewind unreads it.
					if (in.remaining() < len) {
						break;
					}
					
					// A prefixed body that does not start with '{' is a binary SocketMessage, so
					// the loop stops and leaves it for doDecode.
					byte next = in.get(pos + 4);
					Log.d("MeplusMessageDecoder",
							"check if first character is {:" + next);
					
					if (next != '{') {
						break;
					}					
									
					// Consumes exactly len bytes, and the string ends early at any NUL inside
					// them.
					String s = in.getString(len, decoder);
					Log.d("MeplusMessageDecoder", "length and after { byte found, core message decoded:"
							+ s + ", buffer remaining:" + in.remaining());
					
					CoreMessage msg = new CoreMessage(s);
					msg.setLengthPrefixed(true);
					out.write(msg);
					nNumberDecodedMsg++;
				}				
			} catch (Exception e) {
				Log.d("MeplusMessageDecoder", "["
						+ Thread.currentThread().getName()
						+ "]: exception caught." + e.toString()
						+ ", this:" + this
						+ ", core message decoded:" + nNumberDecodedMsg
						+ ", in.position():" + in.position()
						+ ", in.hexdump(30):" + in.getHexDump(30));
				e.printStackTrace();
				// Rewinds to the start of the failing message; messages already written to out
				// stay written.
				in.position(pos);
				return (nNumberDecodedMsg > 0) ? true : false;
			}
			
			// Marks the next message's start. Fewer than 4 bytes left ends the loop.
			pos = in.position();
			if (in.remaining() < 4) {
				break;
			}
		}
		
		in.position(pos);
		return (nNumberDecodedMsg > 0) ? true : false;
	}

    
}
