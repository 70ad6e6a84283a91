package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvCodec;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvData;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvDataFactory;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvIo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogHandler extends RequestBase implements MessageCallback {
    Context context;
    ContentResolver resolver;

    private void importCallLog(IoSession ioSession, SocketMessage socketMessage) {
        Log.d("REQ_CALLLOG", "importCallLog");
        ((MeplusSocketServer) this.context).setConnected(false);
        String tag = socketMessage.getTag();
        try {
            JSONObject jSONObject = new JSONObject(tag);
            String optString = jSONObject.optString("file_path");
            String optString2 = jSONObject.optString("task_id");
            File file = new File(optString);
            if (file != null && file.exists()) {
                if (file.length() == 0) {
                    ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20352, "invalid file"), socketMessage.getSequence(), null));
                    file.delete();
                    return;
                }
                JSONObject jSONObject2 = new JSONObject();
                try {
                    jSONObject2.put("success", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject2.toString(), socketMessage.getSequence(), null));
            } else {
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20352, "invalid file"), socketMessage.getSequence(), null));
                return;
            }
            new Thread(new CallLogImportTask(this, file, optString2)).start();
        } catch (JSONException e2) {
            // malformed parameters are ignored
        }
    }

    private void exportCallLog(IoSession ioSession, SocketMessage socketMessage, String str) {
        int count;
        ((MeplusSocketServer) this.context).setLinked(false);
        String externalStorageState = Environment.getExternalStorageState();
        if (!"mounted".equals(externalStorageState)) {
            ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonForReason(externalStorageState), socketMessage.getSequence(), null));
        } else {
            int hasFreeSpace = hasFreeSpace(10485760);
            if (hasFreeSpace != 0) {
                Log.i("REQ_CALLLOG", "not enough space left");
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJson(hasFreeSpace), socketMessage.getSequence(), null));
            } else {
                Cursor cursor;
                // without ids the whole call log is exported
                if (TextUtils.isEmpty(str) || "[]".equalsIgnoreCase(str)) {
                    try {
                        CsvData createTable = CsvDataFactory.createTable();
                        cursor = this.resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
                        count = 0;
                        if (cursor != null && cursor.moveToFirst()) {
                            count = cursor.getCount();
                            int columnIndex = cursor.getColumnIndex("_id");
                            int columnIndex2 = cursor.getColumnIndex("number");
                            int columnIndex3 = cursor.getColumnIndex("type");
                            int columnIndex4 = cursor.getColumnIndex("date");
                            int columnIndex5 = cursor.getColumnIndex("duration");
                            int columnIndex6 = cursor.getColumnIndex("name");
                            int i2 = 0;
                            int i3 = 0;
                            do {
                                if (((MeplusSocketServer) this.context).isStopping() || ((MeplusSocketServer) this.context).isLinked()) {
                                    Log.d("REQ_CALLLOG", " receive calllog Export cancel request");
                                    cursor.close();
                                    JSONObject jSONObject10 = new JSONObject();
                                    jSONObject10.put("success", 1);
                                    ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject10.toString(), socketMessage.getSequence(), null));
                                    return;
                                }
                                i3++;
                                String string = cursor.getString(columnIndex);
                                String string2 = cursor.getString(columnIndex2);
                                int i4 = cursor.getInt(columnIndex3);
                                String type;
                                if (i4 == 1) {
                                    type = "INCOMING";
                                } else if (i4 == 2) {
                                    type = "OUTGOING";
                                } else if (i4 == 3) {
                                    type = "MISSING";
                                } else {
                                    type = "";
                                }
                                int i5 = cursor.getInt(columnIndex5);
                                String string3 = cursor.getString(columnIndex6);
                                if (i3 % 10 == 0) {
                                    Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                                    JSONObject jSONObject = new JSONObject();
                                    try {
                                        jSONObject.put("msg_type", "CALLLOG_MESSAGE");
                                        jSONObject.put("action", "EXPORT_PROGRESS");
                                        jSONObject.put("src_device_id", DeviceUtils.getDeviceId2(this.context));
                                        jSONObject.put("total", count);
                                        jSONObject.put("progress", i3);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("msg", jSONObject.toString());
                                    this.context.sendBroadcast(intent);
                                    Log.d("REQ_CALLLOG", "send intent " + jSONObject.toString());
                                }
                                String formatTimestamp = formatTimestamp(Long.valueOf(cursor.getLong(columnIndex4)));
                                createTable.setCell(i2, 0, string);
                                createTable.setCell(i2, 1, string2);
                                createTable.setCell(i2, 2, type);
                                createTable.setCell(i2, 3, formatTimestamp);
                                createTable.setCell(i2, 4, String.valueOf(i5));
                                createTable.setCell(i2, 5, string3);
                                i2++;
                            } while (cursor.moveToNext());
                            if (count % 10 != 0) {
                                Intent intent2 = new Intent("com.lenovo.meplus.sdk.message");
                                JSONObject jSONObject2 = new JSONObject();
                                try {
                                    jSONObject2.put("msg_type", "CALLLOG_MESSAGE");
                                    jSONObject2.put("action", "EXPORT_PROGRESS");
                                    jSONObject2.put("src_device_id", DeviceUtils.getDeviceId2(this.context));
                                    jSONObject2.put("total", count);
                                    jSONObject2.put("progress", count);
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }
                                intent2.putExtra("msg", jSONObject2.toString());
                                this.context.sendBroadcast(intent2);
                                Log.d("REQ_CALLLOG", "send intent " + jSONObject2.toString());
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        Log.d("REQ_CALLLOG", "total " + count);
                        String buildExportPath = buildExportPath(".csv");
                        CsvIo csvCodec = new CsvCodec(",", "\"");
                        File file = new File(buildExportPath);
                        csvCodec.write(createTable, new FileOutputStream(file));
                        if (file.exists()) {
                            Log.d("REQ_CALLLOG", "export total " + count);
                            JSONObject jSONObject3 = new JSONObject();
                            jSONObject3.put("file_url", buildExportPath);
                            jSONObject3.put("total", count);
                            JSONObject jSONObject4 = new JSONObject();
                            jSONObject4.put("success", 1);
                            jSONObject4.put("data", jSONObject3);
                            ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject4.toString(), socketMessage.getSequence(), null));
                            file.deleteOnExit();
                        }
                        return;
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                    ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(126, "error export call log"), socketMessage.getSequence(), null));
                    return;
                }
                try {
                    JSONArray jSONArray = new JSONArray(str);
                    CsvData createTable2 = CsvDataFactory.createTable();
                    int length = jSONArray.length();
                    int i6 = 0;
                    int i9 = 0;
                    while (i6 < length) {
                        String string4 = jSONArray.getString(i6);
                        if (((MeplusSocketServer) this.context).isStopping() || ((MeplusSocketServer) this.context).isLinked()) {
                            Log.d("REQ_CALLLOG", "CallLog Export cancel request");
                            JSONObject jSONObject5 = new JSONObject();
                            jSONObject5.put("success", 1);
                            ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject5.toString(), socketMessage.getSequence(), null));
                            return;
                        }
                        if (!TextUtils.isEmpty(string4)) {
                            String[] strArr = new String[1];
                            strArr[0] = string4;
                            cursor = this.resolver.query(CallLog.Calls.CONTENT_URI, null, "_id =? ", strArr, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int idColumnIndex = cursor.getColumnIndex("_id");
                                int columnIndex7 = cursor.getColumnIndex("number");
                                int columnIndex8 = cursor.getColumnIndex("type");
                                int columnIndex9 = cursor.getColumnIndex("date");
                                int columnIndex10 = cursor.getColumnIndex("duration");
                                int columnIndex11 = cursor.getColumnIndex("name");
                                String string5 = cursor.getString(columnIndex7);
                                String string6 = cursor.getString(idColumnIndex);
                                int i7 = cursor.getInt(columnIndex8);
                                String type;
                                if (i7 == 1) {
                                    type = "INCOMING";
                                } else if (i7 == 2) {
                                    type = "OUTGOING";
                                } else {
                                    // other call types are skipped
                                    cursor.close();
                                    i6++;
                                    continue;
                                }
                                int i8 = cursor.getInt(columnIndex10);
                                String string7 = cursor.getString(columnIndex11);
                                String formatTimestamp2 = formatTimestamp(Long.valueOf(cursor.getLong(columnIndex9)));
                                createTable2.setCell(i9, 0, string6);
                                createTable2.setCell(i9, 1, string5);
                                createTable2.setCell(i9, 2, type);
                                createTable2.setCell(i9, 3, formatTimestamp2);
                                createTable2.setCell(i9, 4, String.valueOf(i8));
                                createTable2.setCell(i9, 5, string7);
                                i9++;
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            if (i6 % 10 == 0) {
                                Intent intent3 = new Intent("com.lenovo.meplus.sdk.message");
                                JSONObject jSONObject6 = new JSONObject();
                                try {
                                    jSONObject6.put("msg_type", "CALLLOG_MESSAGE");
                                    jSONObject6.put("action", "EXPORT_PROGRESS");
                                    jSONObject6.put("src_device_id", DeviceUtils.getDeviceId2(this.context));
                                    jSONObject6.put("total", length);
                                    jSONObject6.put("progress", i6 + 1);
                                } catch (JSONException e5) {
                                    e5.printStackTrace();
                                }
                                intent3.putExtra("msg", jSONObject6.toString());
                                this.context.sendBroadcast(intent3);
                                Log.d("REQ_CALLLOG", "send intent " + jSONObject6.toString());
                            }
                        }
                        i6++;
                    }
                    if (length % 10 != 0) {
                        Intent intent4 = new Intent("com.lenovo.meplus.sdk.message");
                        JSONObject jSONObject7 = new JSONObject();
                        try {
                            jSONObject7.put("msg_type", "CALLLOG_MESSAGE");
                            jSONObject7.put("action", "EXPORT_PROGRESS");
                            jSONObject7.put("src_device_id", DeviceUtils.getDeviceId2(this.context));
                            jSONObject7.put("total", length);
                            jSONObject7.put("progress", length);
                        } catch (JSONException e6) {
                            e6.printStackTrace();
                        }
                        intent4.putExtra("msg", jSONObject7.toString());
                        this.context.sendBroadcast(intent4);
                        Log.d("REQ_CALLLOG", "send intent " + jSONObject7.toString());
                    }
                    String buildExportPath2 = buildExportPath(".csv");
                    CsvIo csvCodec2 = new CsvCodec(",", "\"");
                    File file2 = new File(buildExportPath2);
                    csvCodec2.write(createTable2, new FileOutputStream(file2));
                    if (file2.exists()) {
                        JSONObject jSONObject8 = new JSONObject();
                        jSONObject8.put("file_url", buildExportPath2);
                        jSONObject8.put("total", i9);
                        JSONObject jSONObject9 = new JSONObject();
                        jSONObject9.put("success", 1);
                        jSONObject9.put("data", jSONObject8);
                        ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject9.toString(), socketMessage.getSequence(), null));
                        file2.deleteOnExit();
                    }
                    return;
                } catch (IOException e7) {
                    e7.printStackTrace();
                } catch (JSONException e8) {
                    e8.printStackTrace();
                }
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(126, "error export call log"), socketMessage.getSequence(), null));
            }
        }
    }

    @Override
    public void sendCoreMessage(Context context, IoSession ioSession, CoreMessage coreMessage) throws IOException {
    }

    @Override
    public void sendSocketMessage(Context context, IoSession ioSession, SocketMessage socketMessage) throws IOException {
        long currentTimeMillis = System.currentTimeMillis();
        this.context = context;
        this.resolver = this.context.getContentResolver();
        String tag = socketMessage.getTag();
        try {
            Log.d("REQ_CALLLOG", "handle, parameters:" + tag);
            JSONObject jSONObject = new JSONObject(tag);
            String string = jSONObject.getString("action");
            JSONObject jSONObject2;
            if ("import".equalsIgnoreCase(string)) {
                importCallLog(ioSession, socketMessage);
            } else if ("export".equalsIgnoreCase(string)) {
                clearExportDir();
                String string2 = jSONObject.optString("ids");
                Log.d("REQ_CALLLOG", "ids " + string2);
                if (string2 != null) {
                    exportCallLog(ioSession, socketMessage, string2);
                }
            } else if ("export_cancel".equals(string)) {
                ((MeplusSocketServer) this.context).setLinked(true);
                jSONObject2 = new JSONObject();
                jSONObject2.put("success", 1);
                ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject2.toString(), socketMessage.getSequence(), null));
            } else if ("import_cancel".equals(string)) {
                ((MeplusSocketServer) this.context).setConnected(true);
                jSONObject2 = new JSONObject();
                jSONObject2.put("success", 1);
                ioSession.write(new SocketMessage("REP_CALLLOG", jSONObject2.toString(), socketMessage.getSequence(), null));
            } else {
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20353, "invalid action"), socketMessage.getSequence(), null));
            }
            Log.d("REQ_CALLLOG", string + "***cost time " + (System.currentTimeMillis() - currentTimeMillis));
        } catch (JSONException e) {
            Log.d("REQ_CALLLOG", "parse params exception:" + e.toString());
            ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20352, "invalid parameter"), socketMessage.getSequence(), null));
        }
    }

    @Override
    public void closeSession(IoSession ioSession) {
    }
}
