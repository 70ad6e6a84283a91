/*
 * Keeps an in-memory list of system messages that mirrors the private file lsf_sysmsg_status.txt;
 * the list is loaded once at construction and the file is rewritten in full after each change.
 * Each message's trimmed content is saved as a block followed by a separator line of equals signs.
 * On load, each block is parsed with MessageNotificationHandler.parseSysMessages and only its
 * first message is kept. All accessors are synchronized on the instance, and messages are matched
 * by fbid.
 */
package com.lenovo.lsf.push.ui;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.handler.MessageNotificationHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * <p>Description: 记录系统消息当前状态，文件名为lsf_sysmsg_status.txt</p>
 */
public class SysMsgStatus
{
	private ArrayList<SysMessage> msgs = null;
	private Context context = null;
	
	SysMsgStatus(Context context) 
	{
		// Holding the application context keeps this long-lived object from retaining a
		// shorter-lived context such as an activity.
		this.context = context.getApplicationContext();
		
		loadMsgs();
	}
	
	private synchronized void loadMsgs()
	{
		// Only the first call builds the list; if the file is missing or unreadable, the error is
		// logged and the list stays empty or partly filled.
		if (msgs == null) {
			msgs = new ArrayList<SysMessage>();
			
			PushLogger.info(context, "SysMsgStatus.initMsgList", "Read msg from lsf_sysmsg_status.txt");
			
			try
			{
				FileInputStream fis = context.openFileInput("lsf_sysmsg_status.txt");
				byte buffer[] = new byte[8192];
				int count;
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				while ((count = fis.read(buffer)) > 0) {
					sb.write(buffer, 0, count);
				} 
				
				fis.close();
				
				// Splitting on the separator gives one block per saved message; blank blocks are
				// skipped by the trim and length check below.
				String[] builders = sb.toString().split("\n====================\n");
				
				for (String s : builders) 
				{
					s = s.trim();
					if (s.length() > 0) {
						ArrayList<SysMessage> m = MessageNotificationHandler.parseSysMessages(s);
						if (m != null && m.size() > 0) {
							SysMessage msg = m.get(0);
							msgs.add(msg);
						}
					}
				}
				
			}
			catch (Exception e)
			{
				PushLogger.error(context, "SysMsgStatus.initMsgList", "e = " + e);
			}
		}
	}

	private synchronized void saveFile() 
	{
		PushLogger.info(
			context, "SysMsgStatus.saveFile", "Save file : lsf_sysmsg_status.txt"
		);
		
		StringBuilder sb = new StringBuilder();
		
		for (SysMessage msg : msgs) {
			// Each entry is followed by the separator, the same form loadMsgs splits on.
			sb.append(msg.content.trim()).append("\n====================\n");
		}
		
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput("lsf_sysmsg_status.txt", Context.MODE_PRIVATE);
			fos.write(sb.toString().getBytes());
			fos.close();
			// Set to null after a successful close so the finally block does not close it again;
			// after a failure, finally closes it.
			fos = null;
		} catch (Exception e) {
			PushLogger.error(context, "SysMsgStatus.saveFile", "e = " + e);
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { }
			}
		}
		
	}

	synchronized ArrayList<SysMessage> getMsgs()
	{
		// Returns the live list rather than a copy, so callers that read it outside this lock can
		// see later changes.
		return msgs;
	}

	synchronized void addMsg(SysMessage msg)
	{
		String fbid = msg.fbid;
		
		PushLogger.info(context, "SysMsgStatus.addMsg", "Add msg, fbid=" + fbid );
		
		// A message with an empty fbid is neither kept nor saved.
		if (!TextUtils.isEmpty(fbid)) {
			msgs.add(msg);
			
			saveFile();
		}
		
	}
	
	synchronized void removeMsg(String fbid) 
	{
		PushLogger.info(context, "SysMsgStatus.removeMsg", "Remove msg, fbid=" + fbid );
		
		if (!TextUtils.isEmpty(fbid)) {
			int N = msgs.size();
			PushLogger.info(
				context, "SysMsgStatus.removeMsg", "The msg list size=" + N
			);
			
			SysMessage msg;
			// Walks backwards so removing index i does not shift the items still to be checked;
			// every message with this fbid is removed.
			for (int i=N-1; i>=0; i--) {
				msg = msgs.get(i);
				if (fbid.equals(msg.fbid)) {
					msgs.remove(i);
				}
			}
			// The file is rewritten only when at least one message was removed.
			if (msgs.size() != N) {
				saveFile();
			}
		}
	}
	
	synchronized SysMessage findMsg(String fbid)
	{
		if (!TextUtils.isEmpty(fbid)) {
			int N = msgs.size();
			SysMessage msg;
			// Searching from the end returns the most recently added message when several share an
			// fbid.
			for (int i=N-1; i>=0; i--) {
				msg = msgs.get(i);
				if (fbid.equals(msg.fbid)) {
					return msg;
				}
			}
		}
		
		return null;
	}

}
