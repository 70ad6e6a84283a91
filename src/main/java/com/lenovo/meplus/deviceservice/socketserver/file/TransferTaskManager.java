/*
 * Keeps one process-wide instance that maps each task ID to its copy task and its progress record,
 * and turns progress callbacks into JSON status messages for the task's owner.
 * FileManager.copyFiles registers the record and the task. The file and byte callbacks update
 * counters, and notifyProgress decides whether to send a message through the socket server, or
 * through the web server when no socket server is set. Public methods are synchronized on the
 * instance, so the maps and counters change under one lock. Cancelling drops the records, after
 * which callbacks for those IDs do nothing.
 */
package com.lenovo.meplus.deviceservice.socketserver.file;

import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.MeplusSocketServer;
import com.lenovo.meplus.deviceservice.webserver.IJettyService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferTaskManager {
	/**
	 * Created eagerly; no message can be sent until setSocketServer or init supplies a server.
	 */
	private static TransferTaskManager instance = new TransferTaskManager();
	private Map<String, ContentCopyTask> copyTasks = new HashMap<String, ContentCopyTask>();
	private Map<String, TransferProgress> progresses = new HashMap<String, TransferProgress>();
	private MeplusSocketServer socketServer; 
	private IJettyService webServer;
	
	public static TransferTaskManager getInstance() {
		return instance;
	}
	
	public void setSocketServer(MeplusSocketServer socketServer) {
		this.socketServer = socketServer;
	}

	/**
	 * The web server reports the progress of the tasks it starts.
	 */
	public void init(IJettyService webServer) {
		this.webServer = webServer;
	}

	/**
	 * Cancels every task, while the server references stay set.
	 */
	public void release() {
		cancelAll();
	}

	/**
	 * Called only from synchronized methods. Status becomes successful when every file has
	 * completed, or failed when every file is accounted for and at least one failed; for example,
	 * 10 total with 8 complete and 2 failed gives failed. A task with zero files is successful at
	 * once.
	 */
	private void notifyProgress(String taskID, TransferProgress progress) {
		boolean cplt = false;
		if (progress.completeFiles == progress.totalFiles) {
			cplt = true;
			progress.status = "successful";
		} else if (progress.failedFiles > 0 && progress.completeFiles + progress.failedFiles == progress.totalFiles) {
			cplt = true;
			progress.status = "failed";
		}

		try {
			
			long current_percent = 0;
			
			// percentSize is one hundredth of the current file's size, so the quotient is the
			// percent done; for example, a 5000-byte file has percentSize 50, and 1250 bytes done
			// gives 25. Files under 100 bytes have percentSize 0 and stay at 0 percent.
			if (progress.percentSize > 0) {
				current_percent = progress.transferringFileCompleteSize / progress.percentSize;
			}

			// report only on completion, on a new file, or when the percentage changes
			if (cplt || progress.transferringFileCompleteSize == 0 || (current_percent != progress.lastPercent)) {
				if (socketServer != null || webServer != null) {
					// lastPercent changes only when a message is actually sent.
					progress.lastPercent = current_percent;
					JSONObject json = new JSONObject();
					json.put("success", 1); 
					json.put("task_id", taskID);
					json.put("total_files", progress.totalFiles); 
					json.put("total_size", progress.totalSize);
					json.put("complete_files", progress.completeFiles); 
					json.put("complete_size", progress.completeSize);
					json.put("transferring_total", progress.transferringTotal);
					json.put("transferring_size", progress.transferringSize);
					json.put("transferring_file_name", progress.transferringFileName);
					json.put("transferring_file_total_size", progress.transferringFileTotalSize);
					json.put("transferring_file_complete_size", progress.transferringFileCompleteSize);
					json.put("status", progress.status);
					// The socket server takes priority, and the web server is used only when no
					// socket server is set.
					if (socketServer != null) {
						socketServer.sendToCoreService(progress.owner, json.toString());
					} else {
						webServer.sendMessage(progress.owner, json.toString());
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds size to the current file, the in-flight total and the overall total, then may report.
	 * Unknown task IDs, such as cancelled ones, are ignored.
	 */
	public synchronized void onBytesTransferred(String taskID, long size) {
		TransferProgress progress = progresses.get(taskID);
		if(progress != null) {
			progress.transferringSize += size;
			progress.transferringFileCompleteSize += size;
			progress.status = "transferring";
			progress.completeSize += size;
			notifyProgress(taskID, progress);
		}
	}
	
	/**
	 * Resets the per-file counters. Because the completed size is now 0, the report sent here
	 * always passes the new-file test.
	 */
	public synchronized void onFileStarted(String taskID, String fileName, long totalFileSize){
		TransferProgress progress = progresses.get(taskID);
		if(progress != null) {
			progress.transferringFileName = fileName;
			progress.transferringFileTotalSize = totalFileSize;
			progress.transferringFileCompleteSize = 0;
			progress.transferringTotal++;
			progress.status = "transferring";
			progress.percentSize = totalFileSize / 100;
			notifyProgress(taskID, progress);
		}
	}

	/**
	 * Takes the file's size out of the in-flight bytes, while completeSize keeps what
	 * onBytesTransferred already added.
	 */
	public synchronized void onFileComplete(String taskID, long fileSize) {
		TransferProgress progress = progresses.get(taskID);
		if(progress != null) {
			progress.completeFiles++;
			progress.transferringTotal--;
			progress.transferringSize -= fileSize;
			notifyProgress(taskID, progress);
		}
	}
	
	/**
	 * Status stays transferring here; notifyProgress changes it to failed once all files are
	 * accounted for.
	 */
	public synchronized void onFileFailed(String taskID, long fileSize,long failedSize) {
		TransferProgress progress = progresses.get(taskID);
		if(progress != null) {
			progress.failedFiles++;
			progress.failedSize += failedSize;
			progress.transferringTotal--;
			progress.transferringSize -= fileSize;
			progress.status = "transferring";
			notifyProgress(taskID, progress);
		}
	}
	
	public synchronized void refreshProgress(String taskID) {
		TransferProgress progress = progresses.get(taskID);
		if(progress != null) notifyProgress(taskID, progress);
	}
	
	/**
	 * Resets index and status and replaces any record already stored under this ID.
	 */
	public synchronized void putProgress(String taskID, TransferProgress progress){
		progress.index = 0;
		progress.status = "transferring";
		progresses.put(taskID, progress);
	}
	
	public synchronized TransferProgress getProgress(String taskID){
		return progresses.get(taskID);
	}
	
	/**
	 * Flags and interrupts the task if one is registered, then drops both entries. It returns true
	 * even for an unknown ID.
	 */
	public synchronized boolean cancelTask(final String taskID) {
		final ContentCopyTask task = copyTasks.get(taskID);
		if(null != task){
			Log.i("ContentClipboardPasteTask", "tasks = " + task);
			try{
			task.setCanceled(true);
			task.interrupt();
			}catch (Exception e) {
				Log.i("FileManager", e.toString());
			}
		} 
		copyTasks.remove(taskID); 
		progresses.remove(taskID);
		return true;
	}
	
	/**
	 * Clearing both maps afterwards turns later callbacks for any of these tasks into no-ops.
	 */
	public synchronized boolean cancelAll() {
		 for (Map.Entry<String,ContentCopyTask> entries : copyTasks.entrySet()){
	         final String key = entries.getKey();
	         final ContentCopyTask task = entries.getValue();
	         Log.i("ContentClipboardPasteTask", "tasks = " + key);
	 		if(null != task){
	 			try{
	 			task.setCanceled(true);
	 			task.interrupt();
	 			}catch (Exception e) {
	 				Log.i("FileManager", e.toString());
				}
	 		}
	   	}     
		copyTasks.clear();
		progresses.clear();
		return true;
	}
	
	public synchronized void putCopyTask(String taskID, ContentCopyTask task){
		copyTasks.put(taskID, task);
	}
}
