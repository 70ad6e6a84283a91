package com.lenovo.meplus.deviceservice.socketserver.app;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.gemini.GeminiSmsManager;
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
import com.lenovo.meplus.deviceservice.socketserver.utils.FileUtils2;
import com.lenovo.meplus.deviceservice.socketserver.utils.MtkSimInfoUtils;
import com.lenovo.meplus.deviceservice.socketserver.utils.MultiSimManager;
import com.lenovo.meplus.deviceservice.socketserver.utils.PlatformConfig;
import com.lenovo.meplus.deviceservice.socketserver.utils.SimInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsRequestHandler extends RequestBase implements MessageCallback {
    Context context;
    ContentResolver contentResolver;
    final Uri smsUri = Uri.parse("content://sms/");
    int sendResult = -1;

    private List<SimInfo> loadSimInfos() {
        if (context == null) {
            return null;
        }

        List<SimInfo> simInfos = new ArrayList<SimInfo>();
        if (PlatformConfig.mtkPlatform) {
            List<Object> simList = MtkSimInfoUtils.getAllSimInfos(context);

            if (simList != null) {
                SimInfo item = null;
                int length = simList.size();
                Log.d("REQ_MESSAGE", "SIZE " + length);
                for (int i = 0; i < length; i++) {
                    Log.d("REQ_MESSAGE", "++++++++++++++++++++++++++++++++++++++++++++++");
                    Object SimInfoBean = simList.get(i);
                    item = new SimInfo();
                    try {
                        int mSlotId = Integer.parseInt(MtkSimInfoUtils.findField("mSlot").get(SimInfoBean).toString());
                        Log.d("REQ_MESSAGE", "mSlot is " + mSlotId);
                        if (SimInfoBean != null && mSlotId >= 0) {
                            Log.d("REQ_MESSAGE", "---------------------");
                            item.setColor(Integer.parseInt(MtkSimInfoUtils.findField("mColor").get(SimInfoBean)
                                    .toString()));
                            item.setDisplayName(MtkSimInfoUtils.findField("mDisplayName").get(SimInfoBean).toString());
                            if (MtkSimInfoUtils.findField("mNumber") != null && MtkSimInfoUtils.findField("mNumber").get(SimInfoBean) != null) {
                                item.setNumber(MtkSimInfoUtils.findField("mNumber").get(SimInfoBean).toString());
                            }
                            item.setSimId(Integer.parseInt(MtkSimInfoUtils.findField("mSimId").get(SimInfoBean).toString()));
                            item.setIccId(MtkSimInfoUtils.findField("mICCId").get(SimInfoBean).toString());
                            item.setSlotId(mSlotId);
                            simInfos.add(item);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                return null;
            }
            return simInfos;
        }
        return null;
    }
    
    private void importCsvInBackground(File file, String taskID){
        try {
            Thread thread = new Thread(new SmsImportTask(SmsRequestHandler.this, file, taskID));
            thread.start();
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    private void sendMessageById(IoSession session, SocketMessage message, String messageId){
        Log.d("REQ_MESSAGE", "getMessage and id " + messageId);
        String selection = "_id = ?";
        String [] selectionArgs = {messageId};
        Cursor cursor = contentResolver.query(smsUri, null, selection, selectionArgs, null);
        JSONObject obj = new JSONObject();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                List<SimInfo> simList = loadSimInfos();
                Map<String, String> simMap = new HashMap<String, String>();
                if (simList != null) {
                    int size = simList.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            SimInfo sim = simList.get(i);
                            simMap.put(String.valueOf(sim.getSimId()), String.valueOf(sim.getSlotId()));
                        }
                    }
                }
                String number = cursor.getString(cursor.getColumnIndex("address"));
                String[] name = lookupContactName(number);
                String id = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));
                String messageType = "";
                if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                    messageType = "RECEIVED";
                } else if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
                    messageType = "SENT";
                }else if(type ==Telephony.Sms.MESSAGE_TYPE_DRAFT){
                    messageType = "DRAFT";

    	            if(TextUtils.isEmpty(number)){
    	            	number = resolveThreadAddress(thread_id);
    	            }
                }else if(type ==Telephony.Sms.MESSAGE_TYPE_OUTBOX){
                	messageType = "OUTBOX";

    	            if(TextUtils.isEmpty(number)){
    	            	number = resolveThreadAddress(thread_id);
    	            }
                }
                
                String time = formatTimestamp(cursor.getLong(cursor.getColumnIndex("date")));
    
                int is_read = cursor.getInt(cursor.getColumnIndex("read"));
                String content = cursor.getString(cursor.getColumnIndex("body"));
                
                String simId = null;
                int simId_index = cursor.getColumnIndex("sim_id");
                String strSimId = "";
                if (simId_index!= -1){
                    strSimId = cursor.getString(simId_index);
                    if (strSimId != null && simList != null && !simMap.isEmpty()) {
                        String tmp = simMap.get(strSimId);
                        if (!TextUtils.isEmpty(tmp)) {
                            simId = tmp;
                        }
                    }
                }
                               
                obj.put("number", number);
                if (name != null) {
                    obj.put("contact_id", name[0]);
                    obj.put("name", name[1]);
                }
                obj.put("id", id);
                obj.put("type", messageType);
                obj.put("time", time);
                obj.put("content", content);
                obj.put("session_id", thread_id);
                obj.put("is_read", is_read == 1 ? "y" : "n");
                obj.put("sim_slot", simId);

            }
            JSONObject fObj = new JSONObject();
            fObj.put("success", 1);
            fObj.put("data", obj);
            session.write(new SocketMessage("REP_MESSAGE", fObj.toString(), message.getSequence(), null));
        } catch (JSONException e) {
            Log.d("REQ_MESSAGE", "getMessage JSONException");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void sendSessions(IoSession session, SocketMessage message, String start, String size) {
        JSONObject obj = getSessions(start, size);
        if(obj != null){
            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
        }else{
            session.write(new SocketMessage("REP_MESSAGE", errorJsonWithMessage(326, "error get sessions"), message.getSequence(), null));            
        }        
    }
    
    private void sendMessage(IoSession session, SocketMessage message, String to, String sms, String sim_id){
        Log.d("REQ_MESSAGE", "sendMessage " + to + "," + sms);
        try {
            JSONArray numbers = new JSONArray(to);
            JSONArray array = new JSONArray();
            boolean sent = false;
            SmsManager smsManager = SmsManager.getDefault();
            
            ArrayList<String> smsMessages = smsManager.divideMessage(sms);
            Log.i("REQ_MESSAGE", "split to " + smsMessages.size() + " messages");

            int sim1Slot = -1;
            int sim2Slot = -1;
            long sim1Id = -1;
            long sim2Id = -1;
            int simCount = 0; 
            int inSimSlot = -1;
            
            if (context != null) {
                if (PlatformConfig.mtkPlatform) {
                    List<Object> simInfoList = MtkSimInfoUtils.getAllSimInfos(context);
                    if (simInfoList != null && simInfoList.size() > 0) {
                        int listSize = simInfoList.size();
                        for (int i = 0; i < listSize; i++) {
                            Object bean = simInfoList.get(i);
                            try {
                                int simSlot = Integer.parseInt(MtkSimInfoUtils.findField("mSlot").get(bean).toString());
                                if (bean != null && simSlot >= 0) {
                                    simCount += 1;
                                    inSimSlot = simSlot;
                                    int id = Integer.parseInt(MtkSimInfoUtils.findField("mSimId").get(bean).toString());
                                    
                                    if (simSlot == 0) {
                                        sim1Id = id;
                                        sim1Slot = simSlot;
                                    }else if (simSlot == 1) {
                                        sim2Id = id;
                                        sim2Slot = simSlot;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                Log.e("REQ_MESSAGE", "NumberFormatException " + e.toString());
                            } catch (IllegalAccessException e) {
                                Log.e("REQ_MESSAGE", "IllegalAccessException " + e.toString());
                            } catch (IllegalArgumentException e) {
                                Log.e("REQ_MESSAGE", "IllegalArgumentException " + e.toString());
                            } 
                        }
                    }
                }else {
                    MultiSimManager simManager = MultiSimManager.getInstance(context);
                    if (simManager != null && simManager.isSupported()) {
                        int simNum = simManager.getPhoneCount();
                        for (int i = 0; i < simNum; i++ ) {
                            if(!TextUtils.isEmpty(simManager.getSubscriberId(i)))
                            {
                                simCount++;
                                inSimSlot = i;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < numbers.length(); i++) {
                Intent smsSend = new Intent("SENT_SMS_ACTION");
                PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, smsSend, 0);
                try {
                    ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                    sentIntents.add(sentIntent);
                    
                    
                    MultiSimManager multiSimManager = MultiSimManager.getInstance(context);
                    
                    if(!TextUtils.isEmpty(sim_id)) {
                        if (PlatformConfig.mtkGemini) {
                            Log.d("REQ_MESSAGE", "Dual-SIM mtk send Msg");
                            int simSlot = Integer.parseInt(sim_id);
                            GeminiSmsManager.sendMultipartTextMessageGemini(numbers.getString(i), null, smsMessages, simSlot, sentIntents, null);
                        }else if ( multiSimManager != null  && multiSimManager.isSupported()) {
                            Log.d("REQ_MESSAGE", "Dual-SIM msmu send Msg");
                            int index = Integer.parseInt(sim_id);
                            multiSimManager.sendMultipartTextMessage(numbers.getString(i), null, smsMessages, sentIntents, null, index);
                        } else {
                            smsManager.sendMultipartTextMessage(numbers.getString(i), null, smsMessages, sentIntents, null);
                        }
                    } else if (TextUtils.isEmpty(sim_id) && simCount == 1 && inSimSlot != -1) {
                        if (PlatformConfig.mtkGemini) {
                            Log.d("REQ_MESSAGE", "1-SIM mtk send Msg");
                            GeminiSmsManager.sendMultipartTextMessageGemini(numbers.getString(i), null, smsMessages, inSimSlot, sentIntents, null);
                        }else if (multiSimManager != null && multiSimManager.isSupported()) {
                            Log.d("REQ_MESSAGE", "1-SIM msmu send Msg");
                            multiSimManager.sendMultipartTextMessage(numbers.getString(i), null, smsMessages, sentIntents, null, inSimSlot);
                        }else {
                            smsManager.sendMultipartTextMessage(numbers.getString(i), null, smsMessages, sentIntents, null);
                        }
                    }else {
                        Log.d("REQ_MESSAGE", "else send Msg");
                        smsManager.sendMultipartTextMessage(numbers.getString(i), null, smsMessages, sentIntents, null);
                    }
                } catch (Exception e) {
                    for (String smsMessage : smsMessages) {
                      smsManager.sendTextMessage(numbers.getString(i), null, smsMessage, sentIntent, null);
                    }
                }

                // wait up to about 10 seconds for the send result broadcast
                int count = 0;
                while (sendResult == -1 && count <= 50) {
                    count++;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                Log.d("REQ_MESSAGE", "############### " + sendResult);

                Long datetime = System.currentTimeMillis();
                JSONObject info = new JSONObject();
                ContentValues values = new ContentValues();
                if (sendResult == 0) {
                    // success
                    values.put("type", "2");
                    info.put("type", "SENT");
                    sent = true;
                } else if (sendResult == 1 || sendResult == -1) {
                    // failed
                    values.put("type", "3");
                    info.put("type", "FAILED");
                } else if (sendResult == SmsManager.RESULT_ERROR_RADIO_OFF) {
                    // draft
                    values.put("type", "5");
                    info.put("type", "DRAFT");
                }

                values.put("address", numbers.getString(i));
                Log.d("REQ_MESSAGE", "send number is " + numbers.getString(i));
                values.put("date", datetime);
                values.put("read", "1");
                values.put("body", sms);
                
                try {
                    if (PlatformConfig.mtkPlatform) {
                        Log.d("REQ_MESSAGE", "MTK_PLATPORM_SUPPORT###############");
                        Cursor cursorSimId=contentResolver.query(smsUri, null, "_id=?", new String[]{"1234"}, null);
                        if (cursorSimId!=null) {
                            int simid_index = cursorSimId.getColumnIndex("sim_id");
                            cursorSimId.close();
                            if (simid_index !=-1) {
                                if (!TextUtils.isEmpty(sim_id)) {
                                  int slotId=Integer.parseInt(sim_id);
                                  if (slotId==sim1Slot) {
                                      values.put("sim_id", sim1Id);
                                   }else if (slotId==sim2Slot) {
                                       values.put("sim_id", sim2Id);
                                   }
                                  
                                 }else if(TextUtils.isEmpty(sim_id) && simCount == 1 && inSimSlot != -1){
                                     if (inSimSlot == sim1Slot) {
                                         values.put("sim_id", sim1Id);
                                      }else if (inSimSlot == sim2Slot) {
                                          values.put("sim_id", sim2Id);
                                      }
                                 }
                             }
                         }
                    }
                } catch (Exception e) {
                    Log.i("REQ_MESSAGE",e.toString());
                }

                info.put("number", numbers.getString(i));

                String[] name = lookupContactName(numbers.getString(i));
                if (name != null) {
                    info.put("name", name[1]);
                }
                info.put("time", formatTimestamp(datetime));
                info.put("content", sms);
                info.put("is_read", "y");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && !Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName())
                        && !DeviceUtils.getDeviceModel(context).equalsIgnoreCase("VIBE Z")) {
                    Log.d("REQ_MESSAGE", "kitkat, not insert to mmssms db");
                    array.put(info);
                } else {
                    Uri output = contentResolver.insert(smsUri, values);
                    Log.d("REQ_MESSAGE", "uri is " + output);
                    if (output != null) {
                        String id = String.valueOf(ContentUris.parseId(output));
                        info.put("id", id);

                        String threadId = "";
                        String simIdStr = "";
                        Cursor cursor = contentResolver.query(smsUri, null, "_id=?", new String[]{id}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
                            int simId_index = cursor.getColumnIndex("sim_id");
                            if (simId_index != -1) {
                                List<SimInfo> simList = loadSimInfos();
                                Map<String, String> simMap = new HashMap<String, String>();
                                
                                if (simList != null) {
                                    int size2 = simList.size();
                                    if (size2 > 0) {
                                        for (int j = 0; j < size2; j++) {
                                            SimInfo sim = simList.get(j);
                                            simMap.put(String.valueOf(sim.getSimId()), String.valueOf(sim.getSlotId()));
                                        }
                                    }
                                }
                                String strSimId = cursor.getString(simId_index);
                                if (strSimId != null && simList != null && !simMap.isEmpty()) {
                                    String tmp = simMap.get(strSimId);
                                    if (!TextUtils.isEmpty(tmp)) {
                                        simIdStr = tmp;
                                    } else {
                                        simIdStr = strSimId;
                                    }
                                } else {
                                    simIdStr = strSimId;
                                }
                            }
                        } else {
                            sent = false;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        info.put("session_id", threadId);
                        info.put("sim_slot", simIdStr);
                        array.put(info);
                    }else
                        sent = false;
                }
                sendResult = -1;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {

                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString(
                        "defaultSms", "");
                Log.d("REQ_MESSAGE", "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                            defualtSms);
                    context.startActivity(intent);
                }
            }
            JSONObject obj = new JSONObject();
            obj.put("data", array);
            if (sent) {
                obj.put("success", 1);
            } else {
                obj.put("success", 0);
                obj.put("error_code", 509);
                obj.put("error", "failed to send,saved as draft");
            }
            Log.d("REQ_MESSAGE", "response  " + obj.toString());
            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
        } catch (JSONException e) {
            session.write(new SocketMessage("REP_MESSAGE", errorJsonWithMessage(20352, "invalid parameter"),
                    message.getSequence(), null));
        }
    }

   private boolean allowAppOp(String packageName,int type) {
        boolean result = false;
        try {
            int uid ;
            uid = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES).uid;

            Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);

            Class opsClass = appOpsService.getClass();
            Method chechOp = opsClass.getDeclaredMethod("checkOp",
                    new Class[] { Integer.TYPE, Integer.TYPE, String.class });
            Object m = chechOp.invoke(appOpsService, new Object[] { 15, uid, packageName });
            if ((!(m instanceof Integer)) || (((Integer) m).intValue() != 0)) {
                Method setModeOps = opsClass.getDeclaredMethod("setMode", new Class[] { Integer.TYPE, Integer.TYPE, String.class,
                                Integer.TYPE });
                setModeOps.invoke(appOpsService, new Object[] { 15, uid, packageName,
                                Integer.valueOf(0) });
            } else {
                Log.d("REQ_MESSAGE", "modePkgName" + packageName + ", modeOpsCode:" + type
                        + ", check result return MODE_ALLOWED");
            }
            return true;
        } catch (Exception e) {
            Log.e("REQ_MESSAGE", "modePkgName" + packageName + ", modeOpsCode:" + type + ", setMode exception");
        }
        return result;
    }


   
    private void sendWriteCheck(IoSession session, SocketMessage message, String silent) {
        Log.d("REQ_MESSAGE", "getWriteCheck silent " + silent);

        try {
            JSONObject obj = new JSONObject();
            if (Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {
                obj.put("success", 1);
                session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
            } else {
                SharedPreferences prefs = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE);
                if (prefs.getBoolean("writeable", false)) {
                    obj.put("success", 1);
                    session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                } else {
                    if ("true".equalsIgnoreCase(silent)) {
                    }
                    ContentValues values = new ContentValues();
                    values.put("address", "123456");
                    values.put("type", "1");
                    values.put("date", System.currentTimeMillis());
                    values.put("body", "test");
                    values.put("read", "0");

                    // probe write access with a test row that is removed again
                    Uri rowInsert = contentResolver.insert(smsUri, values);

                    Log.d("REQ_MESSAGE", "rowInsert is " + rowInsert);

                    if (rowInsert == null || ContentUris.parseId(rowInsert) == 0) {
                        obj.put("success", 0);

                        String defualtSms = Telephony.Sms.getDefaultSmsPackage(context);
                        SharedPreferences prefs1 = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs1.edit();
                        editor.putString("defaultSms", defualtSms);
                        editor.commit();
                        boolean result = allowAppOp(context.getPackageName(), 15);
                        Log.d("REQ_MESSAGE", "setModeOpsAllowed is " + result);
                        if (result) {
                            obj.put("success", 1);
                        }
                    } else {
                        String id = String.valueOf(ContentUris.parseId(rowInsert));
                        Uri rowDelete = Uri.parse(smsUri + id);
                        contentResolver.delete(rowDelete, null, null);
                        obj.put("success", 1);
                        SharedPreferences prefs2 = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs2.edit();
                        editor.putBoolean("writeable", true);
                        editor.commit();
                    }
                    session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void importMessages(IoSession session, SocketMessage message, String file_path, String task_id) {
        ((MeplusSocketServer) context).setMediaScanning(false);
        if (file_path != null) {
            File file = new File(file_path);
            if (!file.exists() || file.length() == 0) {
                session.write(new SocketMessage("REP_MESSAGE", errorJsonWithMessage(121, "file not exsits or invalid file"),
                        message.getSequence(), null));
                return;
            }
            String filePath = file.getParent();
            Log.d("REQ_MESSAGE", "savePath = " + filePath);
            String fileName = file.getName().substring(file.getName().lastIndexOf("\\") + 1);
            if (file.getName().lastIndexOf("\\") == -1) {
                fileName = file.getName().substring(file.getName().lastIndexOf("/") + 1);
            }
            Log.d("REQ_MESSAGE", "fileName = " + fileName);
            String fileExtention = FileUtils2.getNameAfterLastDot(fileName);
            Log.d("REQ_MESSAGE", "fileExtention = " + fileExtention);
            if (fileExtention.equals("lmz")) {
                File desFile = new File(filePath + "/" + ".import.zip");
                file.renameTo(desFile);
                fileName = ".import.zip";
            }
            
            if (fileExtention.equals("csv")) {
                Log.d("REQ_MESSAGE", "only csv file");
                importCsvInBackground(file, task_id);
            }else  if (fileExtention.equals("lmz")) {
                String tmpPath = Environment.getExternalStorageDirectory() + "/tmp/";
                File tmpFile = new File(tmpPath);
                if (!tmpFile.isDirectory()) {
                    tmpFile.mkdir();
                }
                
                String filename = filePath + "/" + fileName;
                String zipName = FileUtils2.stripExtension(filename) + ".zip";
                Log.d("REQ_MESSAGE", "fileName = " + zipName);
                try {
                    for (String listItem : FileUtils2.unzip(filename, tmpPath)) {
                        Log.d("REQ_MESSAGE", "file full name = " + listItem);
                        File itemFile = new File(listItem);
                        String extendName = FileUtils2.getNameAfterLastDot(listItem);
                        if (extendName.equals("csv")) {
                            importCsvInBackground(itemFile, task_id);
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }                
                if (new File(filename).exists()) {
                    new File(filename).delete();
                }                    
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {

                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString(
                        "defaultSms", "");
                Log.d("REQ_MESSAGE", "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defualtSms);
                    context.startActivity(intent);
                }
            }
            
            JSONObject obj = new JSONObject();
            try {
                obj.put("success", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));

        } else {
            session.write(new SocketMessage("REP_MESSAGE", errorJsonWithMessage(121,"error to import message"), message.getSequence(), null));
        }
    }

    private void exportMessages(IoSession session, SocketMessage message, String jsonStr) {
        ((MeplusSocketServer) context).setSessionActive(false);
        String sdcardState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            session.write(new SocketMessage("REP_MESSAGE", errorJsonForReason(sdcardState), message.getSequence(), null));
            return;
        } else {
            // 10M
            int errorCode = hasFreeSpace(10 * 1024 * 1024);
            if (errorCode != 0) {
                Log.i("REQ_MESSAGE", "not enough space left");
                session.write(new SocketMessage("REP_MESSAGE", errorJson(errorCode), message.getSequence(), null));
                return;
            }
        }
        if (jsonStr != null && !"[]".equalsIgnoreCase(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                CsvData table = CsvDataFactory.createTable();
                Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
                int totalNum = array.length();
                for (int i = 0; i < totalNum; i++) {
                    String id = array.getString(i);
                    if (((MeplusSocketServer) context).isSessionActive() || ((MeplusSocketServer) context).isServerStarted()) {
                        Log.d("REQ_MESSAGE", "Message Export cancel request");
                        JSONObject obj = new JSONObject();
                        obj.put("success", 1);
                        session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                        return;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        String selection = "_id =? ";
                        String[] selectionArgs = { id };
                        Cursor cursor = contentResolver.query(smsUri, null, selection, selectionArgs, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int number_index = cursor.getColumnIndex("address");
                            int id_index = cursor.getColumnIndex("_id");
                            int type_index = cursor.getColumnIndex("type");
                            int datetime_index = cursor.getColumnIndex("date");
                            int is_read_index = cursor.getColumnIndex("read");
                            int content_index = cursor.getColumnIndex("body");
                            int simId_index  = cursor.getColumnIndex("sim_id");
                            
                            String number = cursor.getString(number_index);
                            String messageId = cursor.getString(id_index);
                            int type = cursor.getInt(type_index);
                            String messageType = "";
                            if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                messageType = "RECEIVED";
                            } else if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
                                messageType = "SENT";
                            }else {
                                cursor.close();
                                continue;
                            }
                            String content = cursor.getString(content_index);
                            if (TextUtils.isEmpty(content)) {
                                cursor.close();
                                continue;
                            }
                            content = content.trim();
                            Matcher m = p.matcher(content);
                            if(m.find()){
                                content = m.replaceAll(" ");
                            }

                            String time = formatTimestamp(cursor.getLong(datetime_index));

                            int is_read = cursor.getInt(is_read_index);
                            table.setCell(i, 0, messageId);
                            table.setCell(i, 1, number);
                            table.setCell(i, 2, messageType);
                            table.setCell(i, 3, time);
                            table.setCell(i, 4, content);
                            table.setCell(i, 5, is_read == 1 ? "y" : "n");
                            if (simId_index != -1) {
                                String simCardSlot = cursor.getString(simId_index);
                                table.setCell(i, 6, simCardSlot);
                            }
                            String[] nameInfo = lookupContactName(number);

                            if (nameInfo != null) {
                                table.setCell(i, 7, nameInfo[1]);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (i%10 == 0) {
                            Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                            JSONObject intentExport = new JSONObject();
                            try {
                                intentExport.put("msg_type", "SMS_MESSAGE");
                                intentExport.put("action", "EXPORT_PROGRESS");
                                intentExport.put("src_device_id", DeviceUtils.getDeviceId(context));
                                intentExport.put("total", totalNum);
                                intentExport.put("progress", i+1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("msg", intentExport.toString());
                            context.sendBroadcast(intent);
                            Log.d("REQ_MESSAGE", "send intent " + intentExport.toString());
                        }
                    }
                }
                if (totalNum%10 != 0) {
                    Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                    JSONObject intentExport = new JSONObject();
                    try {
                        intentExport.put("msg_type", "SMS_MESSAGE");
                        intentExport.put("action", "EXPORT_PROGRESS");
                        intentExport.put("src_device_id", DeviceUtils.getDeviceId(context));
                        intentExport.put("total", totalNum);
                        intentExport.put("progress", totalNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("msg", intentExport.toString());
                    context.sendBroadcast(intent);
                    Log.d("REQ_MESSAGE", "send intent " + intentExport.toString());
                }
                String fullPath = buildExportPath(".csv");
                CsvIo csvIo = new CsvCodec(",","\"");
                File file = new File(fullPath);
                csvIo.write(table, new FileOutputStream(file));
                if (file.exists()) {
                    JSONObject path = new JSONObject();
                    path.put("file_url", fullPath);
                    path.put("total", totalNum);
                    JSONObject obj = new JSONObject();
                    obj.put("success", 1);
                    obj.put("data", path);
                    session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                    file.deleteOnExit();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // no ids given: export all received and sent messages
            try {
                CsvData table = CsvDataFactory.createTable();
                Cursor cursor = contentResolver.query(smsUri, null, "(type = ? OR type = ?) AND thread_id > 0",
                        new String[] { "1", "2" }, "date desc");
                int totalNum = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    int row = 0;
                    totalNum = cursor.getCount();
                    Pattern p = Pattern.compile("(\r\n|\r|\n|\n\r)");
                    int threadId_index = cursor.getColumnIndex("thread_id");
                    int number_index = cursor.getColumnIndex("address");
                    int id_index = cursor.getColumnIndex("_id");
                    int type_index = cursor.getColumnIndex("type");
                    int datetime_index = cursor.getColumnIndex("date");
                    int is_read_index = cursor.getColumnIndex("read");
                    int content_index = cursor.getColumnIndex("body");
                    int simId_index = cursor.getColumnIndex("sim_id");
                    int progress = 0;
                    do {
                        if (((MeplusSocketServer) context).isSessionActive() || ((MeplusSocketServer) context).isServerStarted()) {
                            Log.d("REQ_MESSAGE", " receive message Export cancel request");
                            cursor.close();
                            JSONObject obj = new JSONObject();
                            obj.put("success", 1);
                            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                            return;
                        }
                        progress++;
                        if (cursor.getInt(threadId_index) > 0) {
                            String number = cursor.getString(number_index);
                            String messageId = cursor.getString(id_index);
                            int type = cursor.getInt(type_index);
                            String messageType;
                            if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                                messageType = "RECEIVED";
                            } else if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
                                messageType = "SENT";
                            } else {
                                continue;
                            }
                            String content = cursor.getString(content_index);
                            if (!TextUtils.isEmpty(content)) {
                                if (progress % 10 == 0) {
                                    Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                                    JSONObject intentExport = new JSONObject();
                                    try {
                                        intentExport.put("msg_type", "SMS_MESSAGE");
                                        intentExport.put("action", "EXPORT_PROGRESS");
                                        intentExport.put("src_device_id", DeviceUtils.getDeviceId(context));
                                        intentExport.put("total", totalNum);
                                        intentExport.put("progress", progress);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("msg", intentExport.toString());
                                    context.sendBroadcast(intent);
                                    Log.d("REQ_MESSAGE", "send intent " + intentExport.toString());
                                }
                                content = content.trim();
                                Matcher m = p.matcher(content);
                                if (m.find()) {
                                    content = m.replaceAll(" ");
                                }

                                String time = formatTimestamp(cursor.getLong(datetime_index));

                                int is_read = cursor.getInt(is_read_index);
                                table.setCell(row, 0, messageId);
                                table.setCell(row, 1, number);
                                table.setCell(row, 2, messageType);
                                table.setCell(row, 3, time);
                                table.setCell(row, 4, content);
                                table.setCell(row, 5, is_read == 1 ? "y" : "n");
                                if (simId_index != -1) {
                                    table.setCell(row, 6, cursor.getString(simId_index));
                                }
                                String[] nameInfo = lookupContactName(number);
                                if (nameInfo != null) {
                                    table.setCell(row, 7, nameInfo[1]);
                                }
                                row++;
                            }
                        }
                    } while (cursor.moveToNext());
                    if (totalNum % 10 != 0) {
                        Intent intent = new Intent("com.lenovo.meplus.sdk.message");
                        JSONObject intentExport = new JSONObject();
                        try {
                            intentExport.put("msg_type", "SMS_MESSAGE");
                            intentExport.put("action", "EXPORT_PROGRESS");
                            intentExport.put("src_device_id", DeviceUtils.getDeviceId(context));
                            intentExport.put("total", totalNum);
                            intentExport.put("progress", totalNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("msg", intentExport.toString());
                        context.sendBroadcast(intent);
                        Log.d("REQ_MESSAGE", "send intent " + intentExport.toString());
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
                Log.d("REQ_MESSAGE", "total " + totalNum);
                String fullPath = buildExportPath(".csv");
                CsvIo csvIo = new CsvCodec(",", "\"");
                File file = new File(fullPath);
                csvIo.write(table, new FileOutputStream(file));
                if (file.exists()) {
                    Log.d("REQ_MESSAGE", "export total " + totalNum);
                    JSONObject path = new JSONObject();
                    path.put("file_url", fullPath);
                    path.put("total", totalNum);
                    JSONObject obj = new JSONObject();
                    obj.put("success", 1);
                    obj.put("data", path);
                    session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                    file.deleteOnExit();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        session.write(new SocketMessage("REP_MESSAGE", errorJsonWithMessage(126,"error export message"), message.getSequence(), null));
    }

     private void signMessages(IoSession session, SocketMessage message, String jsonStr, String read) {
          Log.d("REQ_MESSAGE", "signMessage " + jsonStr + "," + read);
          try {
              String isRead = "0";
              if ("n".equalsIgnoreCase(read)) {
                  isRead = "0";
              } else if ("y".equalsIgnoreCase(read)) {
                  isRead = "1";
              } else {
                  session.write(new SocketMessage("REP_MESSAGE",
                          errorJsonWithMessage(20352, "invalid parameter"),
                          message.getSequence(), null));
                  return;
              }
              JSONArray array = new JSONArray(jsonStr);

              for (int i = 0; i < array.length(); i++) {
                  String selection = "_id = ?";
                  String[] selectionArgs = { array.getString(i) };
                  Cursor cursor = contentResolver.query(smsUri, null, selection, selectionArgs, null);
                  if (cursor != null && cursor.moveToFirst()) {
                      ContentValues values = new ContentValues();
                      values.put("read", isRead);
                      int result = contentResolver.update(smsUri, values, "_id=?", new String[] { array.getString(i) });
                      Log.d("REQ_MESSAGE", "result " + result);
                  }
                  if (cursor != null) {
                      cursor.close();
                  }
              }

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                      && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {

                  String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString(
                          "defaultSms", "");
                  Log.d("REQ_MESSAGE", "####defualtSms " + defualtSms);
                  if (!"".equalsIgnoreCase(defualtSms)) {
                      Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                      intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defualtSms);
                      context.startActivity(intent);
                  }
              }

              JSONObject obj = new JSONObject();
              obj.put("success", 1);

              session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
          } catch (JSONException e) {
              session.write(new SocketMessage("REP_MESSAGE",
                      errorJsonWithMessage(20352, "invalid parameter"),
                      message.getSequence(), null));
          }
      }

    private void deleteSessions(IoSession session, SocketMessage message, String jsonStr) {
        Log.d("REQ_MESSAGE", "delete session " + jsonStr);
        long time = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray(jsonStr);
            JSONObject obj = new JSONObject();
            obj.put("success", 1);
            int count = array.length();
            if (count <= 30) {
                //Normal process
                for (int i = 0; i < count; i++) {
                    String id = array.getString(i);
                    Log.d("REQ_MESSAGE", "ID " + id);
                    Uri deleteUri = Uri.parse("content://sms/conversations/" + id);
                    int rowDelete = contentResolver.delete(deleteUri, null, null);
                    if (rowDelete <= 0) {
                        obj.put("success", 0);
                        obj.put("error_code", "109");
                        obj.put("error", "delete error");
                        session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                        return;
                    }
                }
            }else {
                int countTemp = 0;
                int lastSession = count-1;
                
                // Delete separately, at most 500 sessions per statement
                StringBuilder selectOnBuilder = new StringBuilder();                
                selectOnBuilder.append("thread_id" + " IN (");
                for (int i = 0; i < count; i++) {
                    String id = array.getString(i);
                    Log.d("REQ_MESSAGE", "ID " + id);
                    if (i == lastSession ) {
                        selectOnBuilder.append(DatabaseUtils.sqlEscapeString(id));
                    }else if (countTemp == 499) {
                        selectOnBuilder.append(DatabaseUtils.sqlEscapeString(id) + ")");
                        String selectionArgs = selectOnBuilder.toString();
                        
                        int rowDelete = contentResolver.delete(smsUri ,selectionArgs , null);
                        countTemp = 0;
                        selectOnBuilder = new StringBuilder();                
                        selectOnBuilder.append("thread_id" + " IN (");
                        if (rowDelete <= 0) {
                            obj.put("success", 0);
                            obj.put("error_code", "109");
                            obj.put("error", "delete error");
                            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
                            return;
                        }
                        continue;
                    }else {
                        selectOnBuilder.append(DatabaseUtils.sqlEscapeString(id) + ",");
                    }
                    countTemp++;
                }
                selectOnBuilder.append(")");                
                int rowDelete = contentResolver.delete(smsUri ,selectOnBuilder.toString() , null);

                if (rowDelete <= 0) {
                    obj.put("success", 0);
                    obj.put("error_code", "109");
                    obj.put("error", "delete error");
                }else {
                    obj.put("success", 1);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {

                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString(
                        "defaultSms", "");
                Log.d("REQ_MESSAGE", "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defualtSms);
                    context.startActivity(intent);
                }
            }
            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
             } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("REQ_MESSAGE", "time used " + (System.currentTimeMillis() - time));
    }

    private String[] lookupContactName(String number) {
        Cursor cursor = null;
        try {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, number);
            String[] lookupColumns = { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME };
            cursor = contentResolver.query(lookupUri, lookupColumns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String[] ret = new String[2];
                ret[0] = cursor.getString(0);
                ret[1] = cursor.getString(1);
                return ret;
            }
        } catch (IllegalArgumentException e) {
            // ignore
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    
    private String resolveThreadAddress(String threadId){
    	Cursor threadCursor = null;
    	Cursor recipientIdCursor =null;
    	String address =null;
    	try {
    		threadCursor = contentResolver.query(Uri.parse("content://mms-sms/conversations?simple=true"), null, "_id = "+threadId, null, null);
    		if(threadCursor!=null && threadCursor.moveToFirst()){
    			String recipientIds = threadCursor.getString(threadCursor.getColumnIndex("recipient_ids"));
    			String recipientId = null;
    			if(recipientIds!=null){
    				String[] recipientIdArrays =null;
    				if(recipientIds.contains(",")){
    					recipientIdArrays = recipientIds.split(",");
    				}else if(recipientIds.contains(" ")){
    					recipientIdArrays = recipientIds.split(" ");
    				}else{
    					recipientIdArrays = recipientIds.split(",");
    				}
    				recipientId=recipientIdArrays[0];
    				Log.i("REQ_MESSAGE", recipientIds);
    			}
    			if(!TextUtils.isEmpty(recipientId)){
    				recipientIdCursor = contentResolver.query(Uri.parse("content://mms-sms/canonical-address/"+recipientId), null, null, null, null);
    				if(recipientIdCursor.moveToFirst()){
    					address = recipientIdCursor.getString(recipientIdCursor.getColumnIndex("address"));
    				}
    			}
    		}
		} catch (Exception e) {
			Log.i("REQ_MESSAGE", e.toString());
		}finally{
			if(threadCursor!=null)
				threadCursor.close();
			if(recipientIdCursor!=null)
				recipientIdCursor.close();
		}
		return address;
    }
    
    private void deleteRecords(IoSession session, SocketMessage message, String jsonStr) {
        Log.d("REQ_MESSAGE", "delete record " + jsonStr);

        long time = System.currentTimeMillis();

        try {
            JSONArray array = new JSONArray(jsonStr);
            JSONObject obj = new JSONObject();
            obj.put("success", 1);
            for (int i = 0; i < array.length(); i++) {
                String id = array.getString(i);
                Log.d("REQ_MESSAGE", "delete id is " + id);
                if (!id.equals("")) {
                    Uri deleteUri = Uri.parse(smsUri + id);
                    int result = contentResolver.delete(deleteUri, null, null);
                    if (result <= 0) {
                        obj.put("success", 0);
                        obj.put("error_code", "109");
                        obj.put("error", "delete error");
                        break;
                    }
                }
                
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && Telephony.Sms.getDefaultSmsPackage(context).equalsIgnoreCase(context.getPackageName())) {

                String defualtSms = context.getSharedPreferences("smscheck", Context.MODE_PRIVATE).getString(
                        "defaultSms", "");
                Log.d("REQ_MESSAGE", "####defualtSms " + defualtSms);
                if (!"".equalsIgnoreCase(defualtSms)) {
                    Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defualtSms);
                    context.startActivity(intent);
                }
            }
            session.write(new SocketMessage("REP_MESSAGE", obj.toString(), message.getSequence(), null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("REQ_MESSAGE", "time used " + (System.currentTimeMillis() - time));
    }

    public JSONObject getSessions(String start, String size) {
        Cursor data;
        String limit = "date desc";
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(size)
                && TextUtils.isDigitsOnly(start) && TextUtils.isDigitsOnly(size)) {
            limit += " limit " + start + "," + size;
        }
        JSONObject obj = null;
        try {
            String[] countProjection = {"COUNT(DISTINCT thread_id)"};
            Cursor countCursor = contentResolver.query(smsUri, countProjection, null,null, null);
            int total = 0;
            if(countCursor!=null&&countCursor.moveToFirst()){
            	total = countCursor.getInt(0);
            }
            if(countCursor!=null)
            	countCursor.close();
            
            int count = 0;
            Map<String, JSONObject> map = new HashMap<String, JSONObject>();
            Cursor conData = contentResolver.query(smsUri,
                    new String[]{"DISTINCT " + "thread_id"}, null, null, limit);
            if (conData != null) {
                if (conData.moveToFirst()) {
                    count = conData.getCount();
                    do {
                        String thread_id = conData.getString(0);
                        if (thread_id != null) {
                            JSONObject sessionObj = new JSONObject();
                            sessionObj.put("session_id", thread_id);
                            map.put(thread_id, sessionObj);
                        }

                    } while (conData.moveToNext());
                }
                conData.close();
            }
    		List<SimInfo> simList = loadSimInfos();
            String simId = null;
            Map<String, String> simMap = new HashMap<String, String>();
            if (simList != null) {
                int simListSize = simList.size();
                Log.d("REQ_MESSAGE", "###########size " + simListSize);
                if (simListSize > 0) {
                    for (int j = 0; j < simListSize; j++) {
                        SimInfo sim = simList.get(j);
                        simMap.put(String.valueOf(sim.getSimId()), String.valueOf(sim.getSlotId()));
                        Log.d("REQ_MESSAGE", String.valueOf(sim.getSimId()) + "****"
                                + String.valueOf(sim.getSlotId()));
                    }
                }
            }
            JSONArray sessions = new JSONArray();
            data = contentResolver.query(smsUri, null, null, null, "date desc");
            if (data != null && data.moveToFirst()) {
                int number_index = data.getColumnIndex("address");
                int id_index = data.getColumnIndex("_id");
                int conId_index = data.getColumnIndex("thread_id");
                int type_index = data.getColumnIndex("type");
                int datetime_index = data.getColumnIndex("date");
                int is_read_index = data.getColumnIndex("read");
                int content_index = data.getColumnIndex("body");
                int simId_index = data.getColumnIndex("sim_id");
                do {
                    String conId = data.getString(conId_index);
                    if (!map.containsKey(conId)) {
                        continue;
                    }

                    long id = data.getLong(id_index);
                    int type = data.getInt(type_index);
                    String addressType = "";
                    if (type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                        addressType = "RECEIVED";
                    } else if (type == Telephony.Sms.MESSAGE_TYPE_SENT) {
                        addressType = "SENT";
                    } else continue;

                    String time = formatTimestamp(data.getLong(datetime_index));

                    int is_read = data.getInt(is_read_index);
                    String content = data.getString(content_index);
                   
                    JSONArray msgArray;
                    JSONObject session = map.get(conId);
                    if (session.has("messages")) {
                        msgArray = session.getJSONArray("messages");
                    } else {
                        String number = data.getString(number_index);
                        if ((type == Telephony.Sms.MESSAGE_TYPE_DRAFT || type == Telephony.Sms.MESSAGE_TYPE_OUTBOX) && TextUtils.isEmpty(number)) {
                        	number = resolveThreadAddress(conId);
                        }
                        if (TextUtils.isEmpty(number)) {
							continue;
						}
                        msgArray = new JSONArray();
                        session.put("messages", msgArray);
                        sessions.put(session);
                        String[] name = lookupContactName(number);
                        session.put("number", number);
                        if (name != null) {
                            session.put("contact_id", name[0]);
                            session.put("name", name[1]);
                        }
                    }
                    JSONObject object = new JSONObject();
                    object.put("id", String.valueOf(id));
                    object.put("type", addressType);
                    object.put("time", time);
                    object.put("content", content);
                    object.put("is_read", is_read == 1 ? "y" : "n");
                    simId = null;
                    String strSimId = "";
                    if (simId_index != -1) {
                        strSimId = data.getString(simId_index);
                        if (strSimId != null && simList != null && !simMap.isEmpty()) {
                            String tmp = simMap.get(strSimId);
                            if (!TextUtils.isEmpty(tmp)) {
                                simId = tmp;
                            }
                        }
                    }

                    object.put("sim_slot", simId);
                    msgArray.put(object);
                } while (data.moveToNext());
            }
            if (data != null) {
                data.close();
            }
            JSONObject payload = new JSONObject();
            payload.put("total", total);
            payload.put("thisnum", count);
            payload.put("sessions", sessions);

            obj = new JSONObject();
            obj.put("success", 1);
            obj.put("data", payload);
        } catch (JSONException e) {
            obj = null;
        }
        return obj;
    }
    

    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage message) throws IOException {
        // Do Nothing
    }

    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage message) throws IOException {
        long time = System.currentTimeMillis();
        this.context = context;
        this.contentResolver = this.context.getContentResolver();
        String object = message.getTag();
        try {
            Log.d("REQ_MESSAGE", "handle, parameters:" + object);
            JSONObject obj = new JSONObject(object);
            String parallelAction = obj.getString("action");
            if ("get_sessions".equalsIgnoreCase(parallelAction)) {
                String start = obj.getString("start");
                String size = obj.getString("size");
                sendSessions(session, message, start, size);
            } else if ("get_message".equalsIgnoreCase(parallelAction)) {
                String id = obj.getString("id");
                sendMessageById(session, message, id);
            } else if ("writablecheck".equalsIgnoreCase(parallelAction)) {
                String silent = obj.optString("silent");
                sendWriteCheck(session, message, silent);
            } else if ("delete_record".equalsIgnoreCase(parallelAction)) {
                String ids = obj.getString("ids");
                deleteRecords(session, message, ids);
            } else if ("delete_session".equalsIgnoreCase(parallelAction)) {
                String ids = obj.getString("ids");
                deleteSessions(session, message, ids);
            } else if ("sign_message".equalsIgnoreCase(parallelAction)) {
                String ids = obj.getString("ids");
                String isread = obj.getString("is_read");
                signMessages(session, message, ids, isread);
            } else if ("send_message".equalsIgnoreCase(parallelAction)) {
                SendResultReceiver sendResultReceiver = new SendResultReceiver(this);
                Log.d("REQ_MESSAGE", "register receiver");
                this.context.registerReceiver(sendResultReceiver, new IntentFilter("SENT_SMS_ACTION"));
                try {
                    String to = obj.getString("to");
                    String content = obj.getString("content");
                    String simSlot = obj.optString("slot");
                    sendMessage(session, message, to, content, simSlot);
                } finally {
                    context.unregisterReceiver(sendResultReceiver);
                }
                Log.d("REQ_MESSAGE", "unregister receiver");
                return;
            } else if ("export".equalsIgnoreCase(parallelAction)) {
                clearExportDir();
                String ids = obj.getString("ids");
                exportMessages(session, message, ids);
            } else if ("import".equalsIgnoreCase(parallelAction)) {
                String file_path = obj.getString("file_path");
                String task_id = obj.getString("task_id");
                importMessages(session, message, file_path, task_id);
            } else if ("export_cancel".equalsIgnoreCase(parallelAction)) {
                ((MeplusSocketServer) this.context).setSessionActive(true);
                JSONObject exportCancel = new JSONObject();
                exportCancel.put("success", 1);
                 session.write(new SocketMessage("REP_MESSAGE", exportCancel.toString(), message.getSequence(), null));
            } else if ("import_cancel".equalsIgnoreCase(parallelAction)) {
                ((MeplusSocketServer) this.context).setMediaScanning(true);
                JSONObject importCancel = new JSONObject();
                importCancel.put("success", 1);
                 session.write(new SocketMessage("REP_MESSAGE", importCancel.toString(), message.getSequence(), null));
            } else {
                session.write(new SocketMessage("REP_MESSAGE", errorJsonWithMessage(20353, "invalid action"),
                        message.getSequence(), null));
            }
            Log.d("REQ_MESSAGE", parallelAction + "***cost time " + (System.currentTimeMillis() - time));
        } catch (JSONException e) {
            Log.d("REQ_MESSAGE", "parse params exception:" + e.toString());
        }
    }

    @Override
    public void closeSession(IoSession session) {
        // Do Nothing
    }
}
