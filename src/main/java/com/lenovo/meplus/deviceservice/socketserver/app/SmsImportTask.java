/*
 * Imports SMS messages from a CSV file into the provider at the owner's smsUri. Each row is
 * checked, its type text is mapped to a provider type number, and it is inserted only if no stored
 * message has the same address, date and type. A progress broadcast goes out after every tenth
 * row, with one more for any leftover rows. At the end the file is deleted and a completion
 * broadcast reports the total, merged count and success flag. It relies on the owner's context,
 * contentResolver, smsUri and parseTimestamp.
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvCodec;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvData;
import com.lenovo.meplus.deviceservice.socketserver.csv.CsvDataFactory;
import com.lenovo.meplus.deviceservice.socketserver.utils.MultiSimManager;
import com.lenovo.meplus.deviceservice.socketserver.utils.PlatformConfig;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

class SmsImportTask implements Runnable{
	private static final String TAG = "REQ_MESSAGE";

	final SmsRequestHandler owner;
	final File importFile;
	final String requestId;

	SmsImportTask(SmsRequestHandler handler, File file, String id){
		this.owner = handler;
		importFile = file;
		requestId = id;
	}

	public void run() {
		int count = 0;
		boolean bResult = true;
		// mergeCount counts both malformed rows and rows already stored.
		int mergeCount = 0;
		try{
			if(!importFile.exists()){
                Log.d(TAG, "##################file not exists");
				bResult = false;
			} else{
				Log.d(TAG, "###############file size = " + importFile.length());
				FileInputStream fileStream = new FileInputStream(importFile);
				CsvData table = CsvDataFactory.createTable();
				CsvCodec codec = new CsvCodec(",","\"");
				try {
					codec.read(table, fileStream);
				} finally {
					fileStream.close();
				}

				int columnCount = table.getColumnCount();
				count = table.getRowCount();
				Log.d(TAG, "import message count is " + count);
				int progress = 0;
				for (int i = 0; i < count; i++) {
					progress++;

					// The import stops early once the server reports media scanning or a started
					// server. Rows after that point are not counted, but total still reports the
					// full row count.
					if(((MeplusSocketServer)owner.context).isMediaScanning() || ((MeplusSocketServer)owner.context).isServerStarted())
					{
						Log.d(TAG, "Message Import cancel request");
						break;
					}
					// Columns are id, address, type, date, body, read flag, and an optional sim id
					// in a seventh column.
					String idStr = table.getCell(i, 0);
					String address = table.getCell(i, 1);
					String typeStr = table.getCell(i, 2);
					String date = table.getCell(i, 3);
					String body = table.getCell(i, 4);
					// A row with no date, or a date that parseTimestamp turns into null, is
					// rejected by the check below.
					Long timestamp = TextUtils.isEmpty(date) ? null : owner.parseTimestamp(date);
					if(!TextUtils.isDigitsOnly(idStr) 
							|| TextUtils.isEmpty(address)
							|| timestamp == null
							|| TextUtils.isEmpty(body)){
						Log.d(TAG, "message format error");
						mergeCount++;
						continue;
					}

					String type = "";
					// Case-insensitive mapping: RECEIVED gives 1, DRAFT gives 3, OUTBOX gives 4,
					// and any other text gives 2.
					if ("RECEIVED".equalsIgnoreCase(typeStr)) {
						type = "1";
					} else {
						if ("DRAFT".equalsIgnoreCase(typeStr)) {
							type = "3";
						} else if ("OUTBOX".equalsIgnoreCase(typeStr)) {
							type = "4";
						} else {
							type = "2";
						}
					}
					// The timestamp is compared as its decimal string, so only an exact match on
					// all three fields counts as a duplicate.
					String selection = "address =? AND date = ? AND type =?";
					String[] selectionArgs = {address, String.valueOf(timestamp), type};
					Cursor cursor = owner.contentResolver.query(owner.smsUri, null, selection, selectionArgs, null);
					// A message that is already stored is counted as merged instead of inserted
					if (cursor != null && cursor.moveToFirst()) {
						mergeCount++;
					} else {
						ContentValues values = new ContentValues();
						values.put("address", address);
						values.put("type", type);
						values.put("date", timestamp);
						values.put("body", body);
						// Only "n" in any case marks the message unread. Every other value, blank
						// included, marks it read.
						if("n".equalsIgnoreCase(table.getCell(i, 5))){
							values.put("read", "0");
						}else{
							values.put("read", "1");
						}
						// sim_id is written only for seven-column files. The column is looked up
						// on the duplicate-check cursor, so the provider's result must expose
						// sim_id, and the platform must either have PlatformConfig.mtkGemini set
						// or a supported MultiSimManager.
						if(columnCount == 7){
							String simId = table.getCell(i, 6);
							int simIdColumn = -1; 
							if(cursor != null){
								simIdColumn = cursor.getColumnIndex("sim_id");
							}
							if(!TextUtils.isEmpty(simId) && simIdColumn != -1){
								MultiSimManager multiSimManager = MultiSimManager.getInstance(owner.context);
								if (PlatformConfig.mtkGemini) {
									values.put("sim_id", simId);
								} else if (null != multiSimManager && multiSimManager.isSupported()) {
									values.put("sim_id", simId);
								}
							}
						}

						// A failed insert ends the whole import as unsuccessful. The cursor is
						// closed here because the break skips the close below.
						if(owner.contentResolver.insert(owner.smsUri, values) == null){
							bResult = false;
							if(cursor != null){
								cursor.close();
							}
							break;
						}
					}
					if(cursor != null){
						cursor.close();
					}

					// Progress counts every row visited. For example, 25 rows send progress 10 and
					// 20 here, then 25 from the block after the loop.
					if(progress%10 == 0){
						Intent intent = new Intent("com.lenovo.meplus.sdk.message");
						JSONObject obj = new JSONObject();
						try {
							obj.put("msg_type", "SMS_MESSAGE");
							obj.put("action", "IMPORT_PROGRESS");
							obj.put("id", requestId);
							obj.put("total", count);
							obj.put("progress", progress);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("msg", obj.toString());

						owner.context.sendBroadcast(intent);
						Log.d(TAG, "send intent " + obj.toString());
					}
				}
				// This is decided by count, not progress, so an early stop with a total that is a
				// multiple of ten sends no closing progress broadcast.
				if(count%10 != 0){
					Intent intent = new Intent("com.lenovo.meplus.sdk.message");
					JSONObject obj = new JSONObject();
					try {
						obj.put("msg_type", "SMS_MESSAGE");
						obj.put("action", "IMPORT_PROGRESS");
						obj.put("id", requestId);
						obj.put("total", count);
						obj.put("progress", progress);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("msg", obj.toString());
					owner.context.sendBroadcast(intent);
					Log.d(TAG, "send intent " + obj.toString());
				}
			}
		} catch(Exception e){
            Log.d(TAG, "####################e " + e.toString());
			bResult = false;
		}finally{
			// The file is deleted whether the import succeeded or not.
			importFile.delete();

			// The completion message is sent on every path. Total is 0 if the file was missing or
			// reading failed before rows were counted. If building the JSON throws, nothing is
			// sent.
			try{
				Intent intent = new Intent("com.lenovo.meplus.sdk.message");
				JSONObject obj = new JSONObject();
				obj.put("msg_type", "sms_import_complete");
				obj.put("action", "IMPORT");
				obj.put("id", requestId);
				obj.put("merge_count", mergeCount);
				obj.put("src_device_id", DeviceUtils.getDeviceId(owner.context));
				obj.put("total", count);
				if(bResult){
					obj.put("success", 1);
				} else {
					obj.put("success", 0);
				}

				intent.putExtra("msg", obj.toString());

				owner.context.sendBroadcast(intent);
				Log.d(TAG, "send intent " + obj.toString());
			} catch(JSONException e){
			}
		}
	}
}
