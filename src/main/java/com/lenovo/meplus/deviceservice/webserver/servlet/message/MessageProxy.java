package com.lenovo.meplus.deviceservice.webserver.servlet.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.lenovo.meplus.deviceservice.webserver.IJettyService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads multimedia messages out of the phone's message store into raw records (Mms) and writes
 * such records back, for the web server's message export and import.
 */
public class MessageProxy extends ContextBasedProxy {
    private static final String TAG = "MessageProxy";
    private static final Uri MMS_URI = Uri.parse("content://mms");
    /** PDU address types: the sender, and a recipient. */
    private static final int ADDRESS_FROM = 137;
    private static final int ADDRESS_TO = 151;
    /** Message box of received messages. */
    private static final int BOX_INBOX = 1;
    private static MessageProxy instance;

    /** Told of each exported message, a cancel, and the end of the export. */
    public interface MmsExportListener {
        void onMmsExported(ByteBuffer buffer);

        void onExportCanceled();

        void onExportFinished();
    }

    private MessageProxy(Context context) {
        super(context);
        setProxyName(TAG);
    }

    public static synchronized MessageProxy getInstance(Context context) {
        if (instance == null) {
            instance = new MessageProxy(context);
        } else {
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * Fills in the other party: the sender of a received message, else its recipient.
     */
    public Mms getMmsAddress(Mms mms) {
        int type = mms.getBox() == BOX_INBOX ? ADDRESS_FROM : ADDRESS_TO;
        Cursor cursor = getContentResolver().query(Uri.parse("content://mms/" + mms.getId() + "/addr"),
                new String[] {"address"}, "type=?", new String[] {String.valueOf(type)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mms.setAddress(cursor.getString(0));
            }
            cursor.close();
        }
        return mms;
    }

    private void readParts(Mms mms) {
        Cursor cursor = getContentResolver().query(Uri.parse("content://mms/part"),
                new String[] {"_id", "ct", "name", "text"}, "mid=?", new String[] {String.valueOf(mms.getId())}, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            Mms.Part part = new Mms.Part();
            part.contentType = cursor.getString(1);
            part.name = cursor.getString(2);
            part.text = cursor.getString(3);
            if (part.text == null) {
                try (InputStream in = getContentResolver().openInputStream(Uri.parse("content://mms/part/" + cursor.getLong(0)))) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                    }
                    part.data = out.toByteArray();
                } catch (Exception e) {
                    Log.d(TAG, "part " + cursor.getLong(0) + " has no data: " + e);
                }
            }
            mms.getParts().add(part);
        }
        cursor.close();
    }

    /**
     * Each record is handed over in a buffer of its own: an int with the record's length, then
     * the record. ids limits the export to those messages; null exports all of them.
     */
    public void exportMms(MmsExportListener listener, ByteBuffer buffer, boolean withParts, List<Long> ids, int smsCount) {
        Cursor cursor = getContentResolver().query(MMS_URI, new String[] {"_id", "thread_id", "msg_box", "date", "read", "sub"},
                null, null, "date ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (mContext instanceof IJettyService && ((IJettyService) mContext).isExportCancelled()) {
                    cursor.close();
                    listener.onExportCanceled();
                    return;
                }
                if (ids != null && !ids.contains(cursor.getLong(0))) {
                    continue;
                }
                Mms mms = new Mms();
                mms.setId(cursor.getLong(0));
                mms.setThreadId(cursor.getLong(1));
                mms.setBox(cursor.getInt(2));
                mms.setDate(cursor.getLong(3));
                mms.setRead(cursor.getInt(4));
                mms.setSubject(cursor.getString(5));
                getMmsAddress(mms);
                if (withParts) {
                    readParts(mms);
                }
                buffer.clear();
                buffer.putInt(0);
                mms.writeRawWithVersion(buffer, Config.VERSION_CODE);
                buffer.putInt(0, buffer.position());
                buffer.flip();
                ByteBuffer record = ByteBuffer.allocate(buffer.limit());
                record.put(buffer);
                record.flip();
                listener.onMmsExported(record);
            }
            cursor.close();
        }
        listener.onExportFinished();
    }

    /**
     * Reads an export file (an int with the number of records, then the records) back into the
     * message store. Returns the ids of the stored messages, also added to importedIds.
     */
    public long[] importMms(byte[] data, List<Long> importedIds, String taskId, int totalCount) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int count = buffer.getInt();
        for (int i = 0; i < count; i++) {
            if (mContext instanceof IJettyService && ((IJettyService) mContext).isImportCancel()) {
                break;
            }
            Mms mms = new Mms();
            mms.readRawWithVersion(buffer, Config.VERSION_CODE);
            ContentValues values = new ContentValues();
            values.put("msg_box", mms.getBox());
            values.put("date", mms.getDate());
            values.put("read", mms.getRead());
            values.put("sub", mms.getSubject());
            Uri uri = getContentResolver().insert(MMS_URI, values);
            if (uri == null) {
                break;
            }
            long id = Long.parseLong(uri.getLastPathSegment());
            ContentValues address = new ContentValues();
            address.put("address", mms.getAddress());
            address.put("type", mms.getBox() == BOX_INBOX ? ADDRESS_FROM : ADDRESS_TO);
            address.put("charset", 106);
            getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), address);
            for (Mms.Part part : mms.getParts()) {
                ContentValues partValues = new ContentValues();
                partValues.put("mid", id);
                partValues.put("ct", part.contentType);
                partValues.put("name", part.name);
                partValues.put("text", part.text);
                Uri partUri = getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), partValues);
                if (partUri != null && part.data != null) {
                    try (OutputStream out = getContentResolver().openOutputStream(partUri)) {
                        out.write(part.data);
                    } catch (Exception e) {
                        Log.d(TAG, "part data not written: " + e);
                    }
                }
            }
            importedIds.add(id);
        }
        long[] result = new long[importedIds.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = importedIds.get(i);
        }
        return result;
    }
}
