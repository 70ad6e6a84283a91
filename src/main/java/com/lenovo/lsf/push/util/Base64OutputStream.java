package com.lenovo.lsf.push.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that Base64-encodes or -decodes the written data on the fly,
 * depending on the options given to the constructor.
 */
public class Base64OutputStream extends FilterOutputStream {
	/**
	 * @param out
	 *            the <tt>OutputStream</tt> to which data will be written.
	 * @param options
	 *            bit 1 selects encoding, bit 8 line breaking.
	 */
	public Base64OutputStream(OutputStream out, int options) {
		super(out);
		// The buffer holds 3 bytes when encoding and 4 characters when decoding.
		breakLines = (options & 8) > 0;
		encode = (options & 1) > 0;
		bufSize = encode ? 3 : 4;
		buffer = new byte[bufSize];
		bufPos = 0;
		lineLen = 0;
		suspended = false;
		// Four bytes are enough for one encoded group or up to 3 decoded bytes.
		outBuffer = new byte[4];
		this.options = options;
		encodeTable = Base64Codec.getEncodeTable(options);
		decodeTable = Base64Codec.getDecodeTable(options);
	}

	/**
	 * Encodes and writes out any buffered bytes.
	 * 
	 * @throws IOException
	 *             Problem writing to the stream, or incomplete input while
	 *             decoding.
	 */
	public void flushBuffer() throws IOException {
		// Nothing to do unless bytes are pending.
		if (bufPos > 0) {
			// A partial quantum can only be encoded, not decoded.
			if (encode) {
				// When encoding, the last 1 or 2 bytes are written as a final short group.
				out.write(Base64Codec.encode3to4(outBuffer, buffer, bufPos, options));
				bufPos = 0;
			} else {
				throw new IOException("Base64 input not properly padded.");
			}
		}

	}

	/**
	 * Flushes and closes the streams.
	 * 
	 * @throws IOException
	 *             Problem closing streams.
	 */
	@Override
	public void close() throws IOException {
		// Flush runs first so a pending partial group is written before the underlying stream
		// closes. In decode mode a partial group throws here, and the stream is still closed.
		// Once closed, further writes fail because the buffer and stream are nulled.
		try {
			flush();
		} finally {
			super.close();
		}

		buffer = null;
		out = null;

	}

	/**
	 * Writes out any buffered bytes and flushes the underlying stream.
	 * 
	 * @throws IOException
	 *             Problem writing to the stream.
	 */
	@Override
	public void flush() throws IOException {
		flushBuffer();
		super.flush();

	} // end flush

	/**
	 * Writes a single byte to this output stream.
	 * 
	 * @throws IOException
	 *             Problem writing to the stream.
	 */
	@Override
	public void write(int theByte) throws IOException {
		// Encoding suspended?
		if (suspended) {
			this.out.write(theByte);
		} else {

			// Encode?
			if (encode) {
				buffer[bufPos++] = (byte) theByte;
				// Enough to encode?
				if (bufPos >= bufSize) {
					out.write(Base64Codec.encode3to4(outBuffer, buffer, bufSize, options));
					// Each 3 bytes add 4 characters, so with breakLines a newline follows every 19
					// groups (76 characters).
					lineLen += 4;
					// Start a new line after 76 characters?
					if (breakLines && lineLen >= 76) {
						out.write('\n');
						lineLen = 0;
					}
					bufPos = 0;
				}
			} else {
				// -5 marks white space in the decode table
				if (decodeTable[theByte & 0x7f] > -5) {
					buffer[bufPos++] = (byte) theByte;
					if (bufPos >= bufSize) {
						// Four characters decode to at most 3 bytes, and len says how many.
						int len = Base64Codec.decode4to3(buffer, 0, outBuffer, 0, options);
						out.write(outBuffer, 0, len);
						bufPos = 0;
					}
				} else if (decodeTable[theByte & 0x7f] != -5) {
					// Values below -5 mark invalid characters. White space (-5) is skipped without
					// error.
					throw new IOException("Invalid character in Base64 data.");
				}
			}
		}

	} // end write

	/**
	 * Calls {@link #write(int)} repeatedly until <var>len</var> bytes are
	 * written.
	 * 
	 * @throws IOException
	 *             Problem writing to the stream.
	 */
	@Override
	public void write(byte[] theBytes, int off, int len) throws IOException {
		if (suspended) {
			this.out.write(theBytes, off, len);
		} else {
			// Bytes are forwarded one at a time so grouping and line counting stay in write(int).
			for (int i = 0; i < len; i++) {
				write(theBytes[off + i]);
			}
		}
	} // end write(byte[],int,int)

	private int options; // Options passed on to the codec

	private byte[] buffer; // Small buffer holding converted data
	private int bufSize; // Length of buffer (3 or 4)
	private int bufPos;
	private byte[] outBuffer; // The output buffer

	private boolean breakLines; // Break lines after 76 characters
	private int lineLen; // Current line length
	private boolean encode; // Encoding or decoding

	private boolean suspended; // Pass bytes through unchanged.

	private byte[] encodeTable;
	private byte[] decodeTable;

}
