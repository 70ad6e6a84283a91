/*
 * Watches the SMS and MMS content providers and broadcasts a small JSON notice through
 * DeviceService for each new sent message or unread received message. register() attaches two
 * content observers and records the newest existing _id of each store as a baseline. A change
 * posts a delayed code to the handler, which calls scanSms or scanMms on the handler's thread.
 * Each scan walks rows newest first and reports rows above the stored last id whose date lies
 * within 10 seconds of now. It then moves the last id up to the newest row. Scans do nothing while
 * DeviceService has no instance.
 */
package com.lenovo.magicplus.device;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.lenovo.magicplus.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageObserver
{

    private Context context = null;
    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs this
     * object, so that thread must have one. Both content observers post to this handler.
     */
    private final Handler handler = new MessageHandler(this);
    /**
     * Each observer gets the same handler, so its onChange and the scans it triggers run on that
     * thread.
     */
    private MessageObserver.SmsContentObserver smsObserver = new MessageObserver.SmsContentObserver(handler);
    private MessageObserver.MmsContentObserver mmsObserver = new MessageObserver.MmsContentObserver(handler);
    private ContentResolver resolver = null;
    /**
     * Highest SMS _id already handled. It stays 0 until register() or a scan sets it, so until
     * then any row passing the 10 s window counts as new.
     */
    private int smsLastId = 0;
    private int mmsLastId = 0;


    /******************************************************************
     * Construction
     */
    public MessageObserver(Context context)
    {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /****************************************************************** 
     * Public Operation
     */
    /** Scan sms */

    final void scanSms()
    {
        // With no DeviceService instance, nothing is queried and smsLastId does not move.
        DeviceService dev_service = DeviceService.getInstance();
        if (null != dev_service)
        {
            String device_id = dev_service.getServerId();
            Logger.debug("SMSObserver", "smsTask.. device_id " + device_id);
            // In the selection below, AND binds tighter than OR, so the thread_id length test
            // applies only to type 2 rows.
            Uri sms_uri = Uri.parse("content://sms/");
            //type ： 1：接收；2：发送 对应的int常量为MESSAGE_TYPE_INBOX与MESSAGE_TYPE_SENT[分别对应成员type信箱与已发送的值
            final Cursor cursor = context.getContentResolver().query(
                sms_uri, null, "type = 1 OR type = 2 AND length(thread_id) > 0", null, "_id DESC");
            //sort by descend

            if (null != cursor && cursor.moveToFirst())
            {
                // The first row has the largest _id. It becomes the new baseline after the loop,
                // whatever was reported.
                int latest_id = cursor.getInt(cursor.getColumnIndex("_id"));
                // nowTime is taken once, so every row in this scan is compared against the same
                // instant.
                long nowTime = System.currentTimeMillis();
                Logger.debug("SMSObserver", "sms cursor count  " + cursor.getCount()
                    + " nowTime  " + nowTime + " mSmsLastId " + smsLastId);

                // Rows come in descending _id order, so the first row at or below smsLastId ends
                // the walk. For example, with smsLastId 40 and rows 43, 42, 41, 40, rows 43 to 41
                // are examined, the loop stops at 40, and smsLastId becomes 43.
                while (true)
                {
                    long receive_time = cursor.getLong(cursor.getColumnIndex("date"));

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String addr = cursor.getString(cursor.getColumnIndex("address"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));

                    Logger.debug("SMSObserver", "#############################################################");
                    Logger.debug("SMSObserver", "addr ---> " + addr);
                    Logger.debug("SMSObserver", "id ---> " + id);
                    Logger.debug("SMSObserver", "read ---> " + read);
                    Logger.debug("SMSObserver", "body ---> " + body);
                    Logger.debug("SMSObserver", "date ---> " + receive_time);
                    Logger.debug("SMSObserver", "type ---> " + type);
                    Logger.debug("SMSObserver", "status ---> " + status);
                    Logger.debug("SMSObserver", "#############################################################");
                    if (smsLastId < id)
                    {
                        // abs accepts a date up to 10000 ms before or after now. Older rows are
                        // not reported, but they still count as seen once the baseline moves.
                        long time = Math.abs(receive_time - nowTime);
                        if (time <= 10000)
                        {
                            JSONObject sms_msg = new JSONObject();
                            type = cursor.getInt(cursor.getColumnIndex("type"));
                            // Sent messages are always reported, whatever their read flag.
                            if (type == 2)
                            {
                                try
                                {
                                    sms_msg.put("id", id);
                                    sms_msg.put("msg_type", 701);
                                    sms_msg.put("is_mms", "n");
                                    sms_msg.put("src_device_id", device_id);
                                    String msg = sms_msg.toString();
                                    Logger.debug("SMSObserver", "New Msg Sent -----> " + msg);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    Logger.debug("SMSObserver", "JSONException!!!!");
                                }
                                // The object is broadcast even if a put failed, carrying only the
                                // fields set before the failure.
                                dev_service.broadcastMessage(sms_msg.toString());
                                Logger.debug("SMSObserver", "sendBroadcastToOtherDev done!");
                            }
                            else if (type == 1)
                            {
                                if (cursor.getInt(cursor.getColumnIndex("read")) != 0)
                                {
                                    smsLastId = id;
                                }
                                else
                                {
                                    try
                                    {
                                        sms_msg.put("id", id);
                                        sms_msg.put("msg_type", 701);
                                        sms_msg.put("is_mms", "n");
                                        sms_msg.put("src_device_id", device_id);
                                        String msg = sms_msg.toString();
                                        Logger.debug("SMSObserver", "New Msg Received -----> " + msg);
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                        Logger.debug("SMSObserver", "JSONException!!!!");
                                    }
                                    dev_service.broadcastMessage(sms_msg.toString());
                                    Logger.debug("SMSObserver", "sendBroadcastToOtherDev done!");
                                }
                            }
                        }

                        //there may be more sms since last scan

                        if (cursor.moveToNext())
                        {
                            continue;
                        }
                    }
                    // Reached on the first row not newer than smsLastId, or after the last row.
                    smsLastId = latest_id;
                    break;
                }
            }

            // Closing here also covers an empty result, where moveToFirst failed and the loop
            // never ran.
            if( cursor != null )
            {
                cursor.close();
            }

        }
    }

    final void scanMms()
    {
        DeviceService dev_service = DeviceService.getInstance();
        if (null != dev_service)
        {
            String device_id = dev_service.getServerId();
            Logger.debug("SMSObserver", "smsTask.. device_id " + device_id);
            Uri mms_uri = Uri.parse("content://mms/");
            //type ： 1：接收；2：发送  对应的int常量为MESSAGE_TYPE_INBOX与MESSAGE_TYPE_SENT分别对应成员msg_box信箱与已发送的值
            final Cursor cursor = context.getContentResolver().query(
                mms_uri, null, "msg_box = 1 OR msg_box = 2 AND length(thread_id) > 0", null, "_id DESC");
            //_id  sort by descend

            if (null != cursor && cursor.moveToFirst())
            {
                int latest_id = cursor.getInt(cursor.getColumnIndex("_id"));
                long nowTime = System.currentTimeMillis();
                Logger.debug("SMSObserver", "sms cursor count  " + cursor.getCount()
                    + " nowTime  " + nowTime + " mMmsLastId " + mmsLastId);

                while (true)
                {
                    // The MMS date column holds seconds, so it is scaled to milliseconds to
                    // compare with currentTimeMillis.
                    long receive_time = cursor.getLong(cursor.getColumnIndex("date")) * 1000L;

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int read = cursor.getInt(cursor.getColumnIndex("read"));
                    int type = cursor.getInt(cursor.getColumnIndex("msg_box"));

                    Logger.debug("SMSObserver", "#############################################################");
                    Logger.debug("SMSObserver", "id ---> " + id);
                    Logger.debug("SMSObserver", "read ---> " + read);
                    Logger.debug("SMSObserver", "type ---> " + type);
                    Logger.debug("SMSObserver", "#############################################################");

                    // Same stop rule as scanSms, using mmsLastId as the boundary.
                    if (mmsLastId < id)
                    {
                        long time = Math.abs(receive_time - nowTime);
                        if (time <= 10000)
                        {
                            JSONObject sms_msg = new JSONObject();
                            type = cursor.getInt(cursor.getColumnIndex("msg_box"));
                            // Unlike scanSms, a received MMS that is already read is simply
                            // skipped, without touching mmsLastId.
                            if (type == 2)
                            {
                                try
                                {
                                    sms_msg.put("id", id);
                                    sms_msg.put("msg_type", 701);
                                    // is_mms "y" lets the receiver tell this notice from the SMS
                                    // one, which carries "n".
                                    sms_msg.put("is_mms", "y");
                                    sms_msg.put("src_device_id", device_id);
                                    String msg = sms_msg.toString();
                                    Logger.debug("SMSObserver", "New Msg Sent -----> " + msg);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    Logger.debug("SMSObserver", "JSONException!!!!");
                                }
                                dev_service.broadcastMessage(sms_msg.toString());
                                Logger.debug("SMSObserver", "sendBroadcastToOtherDev done!");
                            }
                            else if (type == 1 && cursor.getInt(cursor.getColumnIndex("read")) == 0)
                            {
                                try
                                {
                                    sms_msg.put("id", id);
                                    sms_msg.put("msg_type", 701);
                                    sms_msg.put("is_mms", "y");
                                    sms_msg.put("src_device_id", device_id);
                                    String msg = sms_msg.toString();
                                    Logger.debug("SMSObserver", "New Msg Received -----> " + msg);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    Logger.debug("SMSObserver", "JSONException!!!!");
                                }
                                dev_service.broadcastMessage(sms_msg.toString());
                                Logger.debug("SMSObserver", "sendBroadcastToOtherDev done!");
                            }
                        }

                        //there may be more sms since last scan

                        if (cursor.moveToNext())
                        {
                            continue;
                        }
                    }
                    // The baseline moves to the newest MMS _id, so the rows just examined are
                    // never reported again.
                    mmsLastId = latest_id;
                    break;
                }
            }

            if( cursor != null )
            {
                cursor.close();
            }

        }
    }

    /** Register SMS observer */
    public void register()
    {
        Uri sms_uri = Uri.parse("content://sms/");
        Uri mms_uri = Uri.parse("content://mms/");
        // notifyForDescendants is true, so changes to any row URI under these stores also trigger
        // onChange.
        resolver.registerContentObserver(sms_uri, true, smsObserver);
        resolver.registerContentObserver(mms_uri, true, mmsObserver);

        {
            // Seeds mmsLastId with the newest existing MMS _id, so messages already stored are
            // never reported. If the store is empty, the old value is kept.
            final Cursor cursor = context.getContentResolver().query(
                mms_uri, null, "msg_box=1 OR msg_box=2 AND length(thread_id) > 0", null, "_id DESC");
            if (null != cursor && cursor.moveToFirst())
            {
                Logger.debug("SMSObserver", "mMmsLastId " + mmsLastId);
                // The log line above prints the previous value, before this assignment replaces
                // it.
                mmsLastId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            if( cursor != null )
            {
                cursor.close();
            }

        }
        {
            final Cursor cursor = context.getContentResolver().query(
                sms_uri, null, "type = 1 OR type = 2 AND length(thread_id) > 0", null, "_id DESC");
            //sort by descend

            if (null != cursor && cursor.moveToFirst())
            {
                Logger.debug("SMSObserver", "mSmsLastId " + smsLastId);
                // Same seeding for SMS: existing rows at or below this id are never reported.
                smsLastId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            if( cursor != null )
            {
                cursor.close();
            }

        }

        Logger.debug("SMSObserver", "SMS registerObserver"
            + "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    /** Unregister SMS observer */
    public void unregister()
    {
        // Scan messages already posted to the handler stay queued, so a scan can still run up to 4
        // s after this call.
        resolver.unregisterContentObserver(smsObserver);
        resolver.unregisterContentObserver(mmsObserver);
        Logger.debug("SMSObserver", "SMS unregisterObserver"
            + "++++++++++++++++++++++++++++++++++++++++++++++++++++++");
    }

    /********************************************************************* 
     *  MMS Content Observer
     */
    private class MmsContentObserver extends ContentObserver
    {
        Handler handler;

        public MmsContentObserver(Handler handler)
        {
            // Passing the handler makes onChange run on the handler's thread.
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            // Removing any pending code 2 before reposting debounces bursts. For example, changes
            // at 0, 1 and 2 s produce a single MMS scan at 6 s.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 4000L);

        }
    }

    /*********************************************************************
     *  SMS Content Observer 
     */
    private class SmsContentObserver extends ContentObserver
    {
        Handler handler;

        public SmsContentObserver(Handler handler)
        {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            // The same debounce for SMS, using code 1.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 4000L);

        }

    }
}
