/*
 * Serves call-log requests arriving over a MINA socket session and replies on that session with
 * REP_CALLLOG messages that carry the request's sequence number. sendSocketMessage parses the JSON
 * tag and dispatches on its action. import checks a file path and then starts a CallLogImportTask
 * thread. export writes the call log, whole or by listed ids, to a CSV file in the shared export
 * folder and replies with the file's path and a count. The two cancel actions set flags on the
 * MeplusSocketServer context, export polls those flags while it runs, and progress is broadcast to
 * the SDK message intent every ten records.
 */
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
    /**
     * Set by each incoming sendSocketMessage call, so it is null until the first request arrives.
     * It must be a MeplusSocketServer, because import, export and both cancel actions cast it.
     */
    Context context;
    ContentResolver resolver;

    /**
     * Replies before any import work begins: success 1 for an existing non-empty file, otherwise
     * error 20352. Only then does the background task start, so this reply reflects only the file
     * check.
     */
    private void importCallLog(IoSession ioSession, SocketMessage socketMessage) {
        Log.d("REQ_CALLLOG", "importCallLog");
        ((MeplusSocketServer) this.context).setConnected(false);
        String tag = socketMessage.getTag();
        try {
            JSONObject params = new JSONObject(tag);
            String filePath = params.optString("file_path");
            String taskId = params.optString("task_id");
            File file = new File(filePath);
            if (file != null && file.exists()) {
                // A zero-length file is rejected and also deleted; a missing file is rejected but
                // nothing is deleted.
                if (file.length() == 0) {
                    ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20352, "invalid file"), socketMessage.getSequence(), null));
                    file.delete();
                    return;
                }
                JSONObject reply = new JSONObject();
                try {
                    reply.put("success", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ioSession.write(new SocketMessage("REP_CALLLOG", reply.toString(), socketMessage.getSequence(), null));
            } else {
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20352, "invalid file"), socketMessage.getSequence(), null));
                return;
            }
            // The import runs on its own thread, so this handler returns as soon as the reply is
            // written.
            new Thread(new CallLogImportTask(this, file, taskId)).start();
        } catch (JSONException e) {
            // malformed parameters are ignored
        }
    }

    /**
     * Checks storage first. External storage must be mounted, otherwise the storage state goes to
     * errorJsonForReason, and more than 10485760 bytes (10 MiB) must be free. It then takes the
     * full-export path when ids is empty or [], and the by-id path otherwise. Each path builds a
     * six-column table of id, number, type, date, duration and name, writes it as CSV and replies
     * with file_url and total.
     */
    private void exportCallLog(IoSession ioSession, SocketMessage socketMessage, String ids) {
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
                if (TextUtils.isEmpty(ids) || "[]".equalsIgnoreCase(ids)) {
                    try {
                        CsvData table = CsvDataFactory.createTable();
                        cursor = this.resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
                        count = 0;
                        if (cursor != null && cursor.moveToFirst()) {
                            // count is the full cursor size. It later serves as both the progress
                            // total and the reply total, and it includes rows whose type maps to
                            // an empty label.
                            count = cursor.getCount();
                            int idIndex = cursor.getColumnIndex("_id");
                            int numberIndex = cursor.getColumnIndex("number");
                            int typeIndex = cursor.getColumnIndex("type");
                            int dateIndex = cursor.getColumnIndex("date");
                            int durationIndex = cursor.getColumnIndex("duration");
                            int nameIndex = cursor.getColumnIndex("name");
                            int row = 0;
                            int progress = 0;
                            do {
                                // Checked before every row: a server stop or an export_cancel
                                // request ends the export with a success reply and no file.
                                if (((MeplusSocketServer) this.context).isStopping() || ((MeplusSocketServer) this.context).isLinked()) {
                                    Log.d("REQ_CALLLOG", " receive calllog Export cancel request");
                                    cursor.close();
                                    JSONObject cancelReply = new JSONObject();
                                    cancelReply.put("success", 1);
                                    ioSession.write(new SocketMessage("REP_CALLLOG", cancelReply.toString(), socketMessage.getSequence(), null));
                                    return;
                                }
                                progress++;
                                String id = cursor.getString(idIndex);
                                String number = cursor.getString(numberIndex);
                                int callType = cursor.getInt(typeIndex);
                                String type;
                                // Missed calls are labelled MISSING. Any type other than incoming,
                                // outgoing or missed gets an empty label and is still written, not
                                // skipped.
                                if (callType == CallLog.Calls.INCOMING_TYPE) {
                                    type = "INCOMING";
                                } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
                                    type = "OUTGOING";
                                } else if (callType == CallLog.Calls.MISSED_TYPE) {
                                    type = "MISSING";
                                } else {
                                    type = "";
                                }
                                int duration = cursor.getInt(durationIndex);
                                String name = cursor.getString(nameIndex);
                                // progress counts rows from 1, so broadcasts go out at rows 10, 20
                                // and so on. With 25 rows the loop reports 10 and 20, and the
                                // block after the loop sends 25.
                                if (progress % 10 == 0) {
                                    Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                                    JSONObject progressMessage = new JSONObject();
                                    try {
                                        progressMessage.put("msg_type", "CALLLOG_MESSAGE");
                                        progressMessage.put("action", "EXPORT_PROGRESS");
                                        progressMessage.put("src_device_id", DeviceUtils.getDeviceId(this.context));
                                        progressMessage.put("total", count);
                                        progressMessage.put("progress", progress);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("msg", progressMessage.toString());
                                    this.context.sendBroadcast(intent);
                                    Log.d("REQ_CALLLOG", "send intent " + progressMessage.toString());
                                }
                                // Dates are written as GMT text through formatTimestamp; for
                                // example, 1500 ms past the epoch ends in :01.500Z.
                                String date = formatTimestamp(Long.valueOf(cursor.getLong(dateIndex)));
                                table.setCell(row, 0, id);
                                table.setCell(row, 1, number);
                                table.setCell(row, 2, type);
                                table.setCell(row, 3, date);
                                table.setCell(row, 4, String.valueOf(duration));
                                table.setCell(row, 5, name);
                                row++;
                            } while (cursor.moveToNext());
                            // Skipped when count is a multiple of ten, because the last broadcast
                            // inside the loop already reported progress equal to total.
                            if (count % 10 != 0) {
                                Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                                JSONObject progressMessage = new JSONObject();
                                try {
                                    progressMessage.put("msg_type", "CALLLOG_MESSAGE");
                                    progressMessage.put("action", "EXPORT_PROGRESS");
                                    progressMessage.put("src_device_id", DeviceUtils.getDeviceId(this.context));
                                    progressMessage.put("total", count);
                                    progressMessage.put("progress", count);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("msg", progressMessage.toString());
                                this.context.sendBroadcast(intent);
                                Log.d("REQ_CALLLOG", "send intent " + progressMessage.toString());
                            }
                        }
                        // With a null or empty cursor the loop is skipped, and an empty CSV is
                        // still written and reported with total 0.
                        if (cursor != null) {
                            cursor.close();
                        }
                        Log.d("REQ_CALLLOG", "total " + count);
                        // The file name comes from the current millisecond under
                        // MagicPlusDefault/.export. Earlier export files were already removed by
                        // clearExportDir when this request arrived.
                        String exportPath = buildExportPath(".csv");
                        // Uses comma as the field separator and the double quote as the quoting
                        // character.
                        CsvIo csvCodec = new CsvCodec(",", "\"");
                        File file = new File(exportPath);
                        csvCodec.write(table, new FileOutputStream(file));
                        if (file.exists()) {
                            Log.d("REQ_CALLLOG", "export total " + count);
                            JSONObject data = new JSONObject();
                            data.put("file_url", exportPath);
                            data.put("total", count);
                            JSONObject reply = new JSONObject();
                            reply.put("success", 1);
                            reply.put("data", data);
                            ioSession.write(new SocketMessage("REP_CALLLOG", reply.toString(), socketMessage.getSequence(), null));
                            // The file is only scheduled for deletion when the VM exits, so it
                            // stays readable at file_url until then. The next export request also
                            // clears it.
                            file.deleteOnExit();
                        }
                        // Reached after a successful write; IO or JSON failures fall through to
                        // the error 126 reply below.
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(126, "error export call log"), socketMessage.getSequence(), null));
                    return;
                }
                try {
                    // ids must parse as a JSON array. Each element is read as a string and looked
                    // up by _id, with one query per id.
                    JSONArray idArray = new JSONArray(ids);
                    CsvData table = CsvDataFactory.createTable();
                    int length = idArray.length();
                    int index = 0;
                    int row = 0;
                    while (index < length) {
                        String callId = idArray.getString(index);
                        // The cancel check runs once per id, before that id is queried.
                        if (((MeplusSocketServer) this.context).isStopping() || ((MeplusSocketServer) this.context).isLinked()) {
                            Log.d("REQ_CALLLOG", "CallLog Export cancel request");
                            JSONObject cancelReply = new JSONObject();
                            cancelReply.put("success", 1);
                            ioSession.write(new SocketMessage("REP_CALLLOG", cancelReply.toString(), socketMessage.getSequence(), null));
                            return;
                        }
                        // Empty ids get no query and no progress broadcast, but they still count
                        // toward length.
                        if (!TextUtils.isEmpty(callId)) {
                            String[] selectionArgs = new String[1];
                            selectionArgs[0] = callId;
                            cursor = this.resolver.query(CallLog.Calls.CONTENT_URI, null, "_id =? ", selectionArgs, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int idColumnIndex = cursor.getColumnIndex("_id");
                                int numberIndex = cursor.getColumnIndex("number");
                                int typeIndex = cursor.getColumnIndex("type");
                                int dateIndex = cursor.getColumnIndex("date");
                                int durationIndex = cursor.getColumnIndex("duration");
                                int nameIndex = cursor.getColumnIndex("name");
                                String number = cursor.getString(numberIndex);
                                String id = cursor.getString(idColumnIndex);
                                int callType = cursor.getInt(typeIndex);
                                String type;
                                // Unlike the full export, this path keeps only incoming and
                                // outgoing calls, so missed calls named in ids never reach the
                                // CSV.
                                if (callType == CallLog.Calls.INCOMING_TYPE) {
                                    type = "INCOMING";
                                } else if (callType == CallLog.Calls.OUTGOING_TYPE) {
                                    type = "OUTGOING";
                                } else {
                                    // other call types are skipped
                                    cursor.close();
                                    // The increment is needed because continue jumps past the one
                                    // at the bottom of the loop; without it the same id would be
                                    // queried forever. This path also skips the progress
                                    // broadcast.
                                    index++;
                                    continue;
                                }
                                int duration = cursor.getInt(durationIndex);
                                String name = cursor.getString(nameIndex);
                                String date = formatTimestamp(Long.valueOf(cursor.getLong(dateIndex)));
                                table.setCell(row, 0, id);
                                table.setCell(row, 1, number);
                                table.setCell(row, 2, type);
                                table.setCell(row, 3, date);
                                table.setCell(row, 4, String.valueOf(duration));
                                table.setCell(row, 5, name);
                                row++;
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                            // Progress uses the zero-based index, so broadcasts go out at
                            // positions 0, 10 and 20 with progress 1, 11 and 21. For 25 ids, the
                            // block after the loop then reports 25.
                            if (index % 10 == 0) {
                                Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                                JSONObject progressMessage = new JSONObject();
                                try {
                                    progressMessage.put("msg_type", "CALLLOG_MESSAGE");
                                    progressMessage.put("action", "EXPORT_PROGRESS");
                                    progressMessage.put("src_device_id", DeviceUtils.getDeviceId(this.context));
                                    progressMessage.put("total", length);
                                    progressMessage.put("progress", index + 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("msg", progressMessage.toString());
                                this.context.sendBroadcast(intent);
                                Log.d("REQ_CALLLOG", "send intent " + progressMessage.toString());
                            }
                        }
                        index++;
                    }
                    // Sends a closing progress equal to length whenever length is not a multiple
                    // of ten.
                    if (length % 10 != 0) {
                        Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                        JSONObject progressMessage = new JSONObject();
                        try {
                            progressMessage.put("msg_type", "CALLLOG_MESSAGE");
                            progressMessage.put("action", "EXPORT_PROGRESS");
                            progressMessage.put("src_device_id", DeviceUtils.getDeviceId(this.context));
                            progressMessage.put("total", length);
                            progressMessage.put("progress", length);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("msg", progressMessage.toString());
                        this.context.sendBroadcast(intent);
                        Log.d("REQ_CALLLOG", "send intent " + progressMessage.toString());
                    }
                    String exportPath = buildExportPath(".csv");
                    CsvIo csvCodec = new CsvCodec(",", "\"");
                    File file = new File(exportPath);
                    csvCodec.write(table, new FileOutputStream(file));
                    if (file.exists()) {
                        JSONObject data = new JSONObject();
                        data.put("file_url", exportPath);
                        // total here is row, the number of rows actually written. It can be
                        // smaller than length when ids are empty, unknown or of a skipped call
                        // type.
                        data.put("total", row);
                        JSONObject reply = new JSONObject();
                        reply.put("success", 1);
                        reply.put("data", data);
                        ioSession.write(new SocketMessage("REP_CALLLOG", reply.toString(), socketMessage.getSequence(), null));
                        file.deleteOnExit();
                    }
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when an IOException or JSONException stopped the by-id export; this
                // includes an ids value that is not a JSON array.
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(126, "error export call log"), socketMessage.getSequence(), null));
            }
        }
    }

    /**
     * Core messages get no handling here.
     */
    @Override
    public void sendCoreMessage(Context context, IoSession ioSession, CoreMessage coreMessage) throws IOException {
    }

    /**
     * Entry point for each request. It stores the context and a fresh ContentResolver before
     * dispatching, so the import and export helpers depend on this running first. The time each
     * action takes is logged.
     */
    @Override
    public void sendSocketMessage(Context context, IoSession ioSession, SocketMessage socketMessage) throws IOException {
        long currentTimeMillis = System.currentTimeMillis();
        this.context = context;
        this.resolver = this.context.getContentResolver();
        String tag = socketMessage.getTag();
        try {
            Log.d("REQ_CALLLOG", "handle, parameters:" + tag);
            JSONObject params = new JSONObject(tag);
            // getString throws when action is missing, and that exception produces the invalid
            // parameter reply 20352.
            String action = params.getString("action");
            JSONObject reply;
            // import and export match regardless of case, while export_cancel and import_cancel
            // must match exactly.
            if ("import".equalsIgnoreCase(action)) {
                importCallLog(ioSession, socketMessage);
            } else if ("export".equalsIgnoreCase(action)) {
                // Old export files are deleted on every export request, before the storage checks
                // run.
                clearExportDir();
                // optString yields an empty string when ids is absent, and exportCallLog treats
                // that as a request for the whole call log.
                String ids = params.optString("ids");
                Log.d("REQ_CALLLOG", "ids " + ids);
                if (ids != null) {
                    exportCallLog(ioSession, socketMessage, ids);
                }
            } else if ("export_cancel".equals(action)) {
                ((MeplusSocketServer) this.context).setLinked(true);
                // The flag set just before is what the export loop polls. This success reply
                // answers the cancel request itself, and a running export that stops sends its own
                // reply on its own sequence.
                reply = new JSONObject();
                reply.put("success", 1);
                ioSession.write(new SocketMessage("REP_CALLLOG", reply.toString(), socketMessage.getSequence(), null));
            } else if ("import_cancel".equals(action)) {
                ((MeplusSocketServer) this.context).setConnected(true);
                // Sets the flag that importCallLog resets to false at the start of an import, then
                // replies with success straight away.
                reply = new JSONObject();
                reply.put("success", 1);
                ioSession.write(new SocketMessage("REP_CALLLOG", reply.toString(), socketMessage.getSequence(), null));
            } else {
                ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20353, "invalid action"), socketMessage.getSequence(), null));
            }
            Log.d("REQ_CALLLOG", action + "***cost time " + (System.currentTimeMillis() - currentTimeMillis));
        } catch (JSONException e) {
            Log.d("REQ_CALLLOG", "parse params exception:" + e.toString());
            ioSession.write(new SocketMessage("REP_CALLLOG", errorJsonWithMessage(20352, "invalid parameter"), socketMessage.getSequence(), null));
        }
    }

    /**
     * No work is done when a session closes.
     */
    @Override
    public void closeSession(IoSession ioSession) {
    }
}
