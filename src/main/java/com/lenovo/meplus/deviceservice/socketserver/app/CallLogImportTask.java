package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvCodec;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvData;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvDataFactory;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a call log CSV in the export's columns (id, number, type, date, duration, name) into the
 * call log. Calls already stored are counted as merged. Progress and the result go out as
 * "com.lenovo.meplus.sdk.message" broadcasts.
 */
class CallLogImportTask implements Runnable {
    private static final String TAG = "REQ_CALLLOG";

    final CallLogHandler owner;
    final File importFile;
    final String requestId;

    CallLogImportTask(CallLogHandler handler, File file, String id) {
        this.owner = handler;
        importFile = file;
        requestId = id;
    }

    private void broadcast(JSONObject obj) {
        Intent intent = new Intent("com.lenovo.meplus.sdk.message");
        intent.putExtra("msg", obj.toString());
        owner.context.sendBroadcast(intent);
    }

    public void run() {
        int count = 0;
        int mergeCount = 0;
        boolean bResult = true;
        try {
            CsvData table = CsvDataFactory.createTable();
            FileInputStream in = new FileInputStream(importFile);
            try {
                new CsvCodec(",", "\"").read(table, in);
            } finally {
                in.close();
            }
            count = table.getRowCount();
            for (int i = 0; i < count; i++) {
                if (((MeplusSocketServer) owner.context).isConnected()) {
                    Log.d(TAG, "calllog import cancel request");
                    break;
                }
                String number = table.getCell(i, 1);
                String typeStr = table.getCell(i, 2);
                String date = table.getCell(i, 3);
                Long timestamp = TextUtils.isEmpty(date) ? null : owner.parseTimestamp(date);
                if (TextUtils.isEmpty(number) || timestamp == null) {
                    mergeCount++;
                    continue;
                }
                String type = "INCOMING".equalsIgnoreCase(typeStr) ? "1" : "OUTGOING".equalsIgnoreCase(typeStr) ? "2" : "3";
                Cursor cursor = owner.resolver.query(CallLog.Calls.CONTENT_URI, null,
                        "number = ? AND date = ? AND type = ?", new String[] {number, String.valueOf(timestamp), type}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mergeCount++;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("number", number);
                    values.put("type", type);
                    values.put("date", timestamp);
                    String duration = table.getCell(i, 4);
                    values.put("duration", TextUtils.isDigitsOnly(duration) && !duration.isEmpty() ? Long.parseLong(duration) : 0L);
                    values.put("name", table.getCell(i, 5));
                    if (owner.resolver.insert(CallLog.Calls.CONTENT_URI, values) == null) {
                        bResult = false;
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (!bResult) {
                    break;
                }
                if ((i + 1) % 10 == 0 || i + 1 == count) {
                    JSONObject obj = new JSONObject();
                    obj.put("msg_type", "CALLLOG_MESSAGE");
                    obj.put("action", "IMPORT_PROGRESS");
                    obj.put("id", requestId);
                    obj.put("total", count);
                    obj.put("progress", i + 1);
                    broadcast(obj);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "calllog import " + e.toString());
            bResult = false;
        } finally {
            importFile.delete();
            try {
                JSONObject obj = new JSONObject();
                obj.put("msg_type", "calllog_import_complete");
                obj.put("action", "IMPORT");
                obj.put("id", requestId);
                obj.put("merge_count", mergeCount);
                obj.put("src_device_id", DeviceUtils.getDeviceId(owner.context));
                obj.put("total", count);
                obj.put("success", bResult ? 1 : 0);
                broadcast(obj);
            } catch (JSONException e) {
            }
        }
    }
}
