package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One multimedia message as the PC exports and imports it: box, date, read flag, subject, the
 * other party's address and the parts. The raw form is self-delimiting, so records can follow
 * each other in one file.
 */
public class Mms implements IRawTransferableWithVersion {
    /** One part: content type, name, text and the bytes of a non-text part. */
    public static class Part {
        public String contentType;
        public String name;
        public String text;
        public byte[] data;
    }

    private long id;
    private long threadId;
    private int box;
    private long date;
    private int read;
    private String subject;
    private String address;
    private final List<Part> parts = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public int getBox() {
        return box;
    }

    public void setBox(int box) {
        this.box = box;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List<Part> getParts() {
        return parts;
    }

    private static void putBytes(ByteBuffer buffer, byte[] bytes) {
        buffer.putInt(bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            buffer.put(bytes);
        }
    }

    private static byte[] getBytes(ByteBuffer buffer) {
        int length = buffer.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return bytes;
    }

    private static void putString(ByteBuffer buffer, String s) {
        putBytes(buffer, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
    }

    private static String getString(ByteBuffer buffer) {
        byte[] bytes = getBytes(buffer);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public void writeRawWithVersion(ByteBuffer buffer, int majorVersion) throws NullPointerException, BufferOverflowException {
        buffer.putInt(box);
        buffer.putLong(date);
        buffer.putInt(read);
        putString(buffer, subject);
        putString(buffer, address);
        buffer.putInt(parts.size());
        for (Part part : parts) {
            putString(buffer, part.contentType);
            putString(buffer, part.name);
            putString(buffer, part.text);
            putBytes(buffer, part.data);
        }
    }

    @Override
    public void readRawWithVersion(ByteBuffer buffer, int majorVersion) throws NullPointerException, BufferUnderflowException {
        box = buffer.getInt();
        date = buffer.getLong();
        read = buffer.getInt();
        subject = getString(buffer);
        address = getString(buffer);
        int count = buffer.getInt();
        parts.clear();
        for (int i = 0; i < count; i++) {
            Part part = new Part();
            part.contentType = getString(buffer);
            part.name = getString(buffer);
            part.text = getString(buffer);
            part.data = getBytes(buffer);
            parts.add(part);
        }
    }
}
