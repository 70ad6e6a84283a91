/*
 * Serves file-manager requests over the socket session, replying to each one with a
 * REP_FILEMANAGER message keyed by the request's sequence number. sendSocketMessage stores the
 * Context, parses the JSON tag and chooses a private helper by "action". Each helper checks its
 * arguments, delegates the file operation to FileManager, or for progress and cancel to the
 * TransferTaskManager singleton, and then turns the returned ServiceMessage into {"success":1,...}
 * when its code is 0. Otherwise the reply is an error JSON built from that code and message.
 * Missing or unparsable parameters are answered with code 20352 "invalid parameter".
 */
package com.lenovo.meplus.deviceservice.socketserver.app;

import android.content.ContentResolver;
import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.meplus.deviceservice.socketserver.CoreMessage;
import com.lenovo.meplus.deviceservice.socketserver.MessageCallback;
import com.lenovo.meplus.deviceservice.socketserver.SocketMessage;
import com.lenovo.meplus.deviceservice.socketserver.file.FileManager;
import com.lenovo.meplus.deviceservice.socketserver.file.ServiceMessage;
import com.lenovo.meplus.deviceservice.socketserver.file.TransferProgress;
import com.lenovo.meplus.deviceservice.socketserver.file.TransferTaskManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.mina.core.session.IoSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileManagerHandler extends RequestBase implements MessageCallback {

    private final static String TAG = "REQ_FILEMANAGER";
    /**
     * Refreshed on every sendSocketMessage call and passed to FileManager by the helpers, so the
     * helpers depend on a request having been dispatched first.
     */
    private Context context;
    private ContentResolver resolver;

    /**
     * Both paths must be non-empty, or the reply is 20352. The list from signOldFiles is taken
     * before the rename runs, and it is handed to deleteFromMedia, followed by scanMediaPath on
     * the new path, only when the rename returns code 0. The return value is 0 on every path, and
     * the dispatcher ignores it.
     */
    private int renameFile(IoSession session, SocketMessage msg, String oldpath, String newpath) {
        if (!TextUtils.isEmpty(newpath) && !TextUtils.isEmpty(oldpath)) {
            List<File> removesList = FileManager.signOldFiles(context, oldpath);
            ServiceMessage serviceMessage = FileManager.renameFile(oldpath, newpath);
            if (serviceMessage.code == 0) {
                FileManager.deleteFromMedia(context, removesList);
                FileManager.scanMediaPath(context, newpath);
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("success", 1);
                    session.write(
                        new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }

            } else {
                session.write(new SocketMessage("REP_FILEMANAGER",
                    errorJsonWithMessage(serviceMessage.code, serviceMessage.message), msg.getSequence(), null));
            }
        } else {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }


        return 0;
    }

    private int browseFolder(IoSession session, SocketMessage msg,
                             String parent, String start, String size) {

        int startNum;
        // When size is absent or not a number, -1 is passed to listFiles, and start falls back to
        // 0. For example, size "abc" and start "20" give sizeNum -1 and startNum 20.
        int sizeNum = -1;
        if (!TextUtils.isEmpty(size)) {
            try {
                sizeNum = Integer.parseInt(size);
            } catch (NumberFormatException err) {

            }
        }

        startNum = 0;
        if (!TextUtils.isEmpty(start)) {
            try {
                startNum = Integer.parseInt(start);
            } catch (NumberFormatException err) {

            }
        }

        ServiceMessage serviceMessage =
            FileManager.listFiles(context, parent, sizeNum, startNum);
        if (serviceMessage.code == 0) {
            JSONObject json;
            try {
                json = new JSONObject();
                json.put("success", 1);
                // The reply maps ServiceMessage fields by position: retries becomes "total",
                // length becomes "thisnum" and body becomes "data".
                json.put("total", serviceMessage.retries);
                json.put("thisnum", serviceMessage.length);
                json.put("data", serviceMessage.body);

                session.write(new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
            } catch (JSONException e) {
                Log.d(TAG, e.toString());
            }
        } else {
            session.write(new SocketMessage("REP_FILEMANAGER", errorJsonWithMessage(
                serviceMessage.code, serviceMessage.message), msg.getSequence(), null));
        }

        return 0;
    }

    /**
     * Replies with used and total space in whole MiB for an existing directory. An empty or
     * nonexistent path gets the 20352 reply.
     */
    private void getSpace(IoSession session, SocketMessage msg, String dir) {
        if (!TextUtils.isEmpty(dir) && new File(dir).exists()) {
            StatFs statFs = new StatFs(dir);
            long total = (long) statFs.getBlockCount() * statFs.getBlockSize();
            // Free space counts only blocks available to apps, so "used" (total minus free) also
            // includes any blocks reserved by the file system.
            long free = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
            JSONObject json = new JSONObject();
            try {
                json.put("used", bytesToMb(total - free));
                json.put("total", bytesToMb(total));
                json.put("path", dir);
            } catch (JSONException e) {
            }

            session.write(new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
        } else {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }
    }

    /**
     * An empty path is rejected with 20352. Otherwise the ServiceMessage from
     * FileManager.createDir decides between the success and error replies.
     */
    private int makeDir(IoSession session, SocketMessage msg, String path) {
        if (!TextUtils.isEmpty(path)) {
            JSONObject json;
            ServiceMessage serviceMessage = FileManager.createDir(path);
            if (serviceMessage.code == 0) {
                try {
                    json = new JSONObject();
                    json.put("success", 1);
                    session.write(
                        new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            } else {
                session.write(new SocketMessage("REP_FILEMANAGER", errorJsonWithMessage(
                    serviceMessage.code, serviceMessage.message), msg.getSequence(), null));
            }
        } else {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }

        return 0;
    }

    /**
     * files is JSON array text such as [{"path":"/a"},{"path":"/b"}]. Every entry is read before
     * FileManager.deleteFiles runs, so one entry without "path" rejects the whole request with
     * 20352 and nothing is deleted.
     */
    private int deleteFiles(IoSession session, SocketMessage msg, String files) {
        try {
            JSONArray filesArray = new JSONArray(files);
            int num = filesArray.length();
            String[] paths = new String[num];
            for (int i = 0; i < num; i++) {
                JSONObject fileObject = filesArray.getJSONObject(i);
                paths[i] = fileObject.getString("path");
                Log.d(TAG, "delete file path " + paths[i]);
            }

            ServiceMessage serviceMessage = FileManager.deleteFiles(context, paths);
            if (serviceMessage.code == 0) {
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("success", 1);
                    session.write(
                        new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            } else {
                session.write(new SocketMessage("REP_FILEMANAGER", errorJsonWithMessage(
                    serviceMessage.code, serviceMessage.message), msg.getSequence(), null));
            }
        } catch (JSONException je) {
            Log.e(TAG, "JSONException");
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }

        return 0;
    }

    /**
     * files is JSON object text with an optional "dstpath" (an empty string when absent) and a
     * required "files" array of {"path":...} objects. The final false argument is the only
     * difference from cutFiles, which passes true.
     */
    private int copyFiles(IoSession session, SocketMessage msg, String files,
                          String deviceId, String taskId) {
        try {
            JSONObject jsonObject = new JSONObject(files);
            String dstPath = jsonObject.optString("dstpath");
            JSONArray filesArray = jsonObject.getJSONArray("files");
            int num = filesArray.length();
            String[] srcFile = new String[num];
            for (int i = 0; i < num; i++) {
                JSONObject fileObject = filesArray.getJSONObject(i);
                srcFile[i] = fileObject.getString("path");
            }

            ServiceMessage serviceMessage =
                FileManager.copyFiles(context, srcFile, dstPath, taskId, deviceId, false);
            if (serviceMessage.code == 0) {
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("success", 1);
                    session.write(
                        new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            } else {
                session.write(new SocketMessage("REP_FILEMANAGER", errorJsonWithMessage(
                    serviceMessage.code, serviceMessage.message), msg.getSequence(), null));
            }
        } catch (JSONException je) {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }

        return 0;
    }

    private int cutFiles(IoSession session, SocketMessage msg, String files,
                         String deviceId, String taskId) {
        // The dispatcher does not check files for emptiness before calling this method, but new
        // JSONObject("") throws, so an empty value still ends in the 20352 reply.
        try {
            JSONObject jsonObject = new JSONObject(files);
            String dstPath = jsonObject.optString("dstpath");
            JSONArray filesArray = jsonObject.getJSONArray("files");
            int num = filesArray.length();
            String[] srcFile = new String[num];
            for (int i = 0; i < num; i++) {
                JSONObject fileObject = filesArray.getJSONObject(i);
                srcFile[i] = fileObject.getString("path");
            }

            Log.d(TAG, "task_id " + taskId);
            ServiceMessage serviceMessage =
                FileManager.copyFiles(context, srcFile, dstPath, taskId, deviceId, true);
            if (serviceMessage.code == 0) {
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("success", 1);
                    session.write(
                        new SocketMessage("REP_FILEMANAGER", json.toString(), msg.getSequence(), null));
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            } else {
                session.write(new SocketMessage("REP_FILEMANAGER", errorJsonWithMessage(
                    serviceMessage.code, serviceMessage.message), msg.getSequence(), null));
            }
        } catch (JSONException je) {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }

        return 0;
    }

    /**
     * Returns 1 unless a progress reply was built and written. An empty taskId gets 20352, and a
     * missing TransferTaskManager instance gets 21012.
     */
    private int getTaskProgress(IoSession session, SocketMessage req, String taskId) {
        int ret = 1;
        if (TextUtils.isEmpty(taskId)) {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), req.getSequence(), null));
        } else {
            TransferTaskManager taskManager = TransferTaskManager.getInstance();
            if (taskManager != null) {
                TransferProgress pe = taskManager.getProgress(taskId);
                Log.d(TAG, "taskid " + taskId + ", pe " + pe);

                try {
                    JSONObject jsonObject = new JSONObject();
                    // "success" starts as 0 and is overwritten with 1 only when the task has
                    // progress. An unknown task id therefore still gets a reply,
                    // {"success":0,"task_id":...}, with no progress fields.
                    jsonObject.put("success", 0);
                    jsonObject.put("task_id", taskId);
                    if (pe != null) {
                        jsonObject.put("success", 1);
                        jsonObject.put("total_files", pe.totalFiles);
                        jsonObject.put("total_size", pe.totalSize);
                        jsonObject.put("complete_files", pe.completeFiles);
                        jsonObject.put("complete_size", pe.completeSize);
                        jsonObject.put("transferring_total", pe.transferringTotal);
                        jsonObject.put("transferring_size", pe.transferringSize);
                        jsonObject.put("transferring_file_name", pe.transferringFileName);
                        jsonObject.put("transferring_file_total_size", pe.transferringFileTotalSize);
                        jsonObject.put("transferring_file_complete_size", pe.transferringFileCompleteSize);
                        jsonObject.put("status", pe.status);
                    }

                    session.write(
                        new SocketMessage("REP_FILEMANAGER", jsonObject.toString(), req.getSequence(), null));
                    ret = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else { //failed
                session.write(new SocketMessage("REP_FILEMANAGER",
                    errorJsonWithMessage(21012, "get progress failed"), req.getSequence(), null));
            }
        }

        return ret;
    }

    /**
     * Same checks as getTaskProgress: an empty taskId gets 20352 and a missing manager gets 21011.
     * Otherwise cancelTask is called and success is reported regardless of whether the id matched
     * a task.
     */
    private int cancelTask(IoSession session, SocketMessage msg, String taskId) {
        int ret = 1;
        if (TextUtils.isEmpty(taskId)) {
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        } else {
            TransferTaskManager taskManager = TransferTaskManager.getInstance();
            if (taskManager != null) {
                taskManager.cancelTask(taskId);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("success", 1);
                    session.write(
                        new SocketMessage("REP_FILEMANAGER", jsonObject.toString(), msg.getSequence(), null));
                    ret = 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else { //failed
                session.write(new SocketMessage("REP_FILEMANAGER",
                    errorJsonWithMessage(21011, "cancel task failed"), msg.getSequence(), null));
            }
        }

        return ret;
    }

    /**
     * 1048576 is 1024 × 1024. Integer division truncates, so 1,572,864 bytes gives 1.
     */
    private static long bytesToMb(long bytes) {
        return bytes / 1048576L;
    }

    @Override
    public void sendCoreMessage(Context context, IoSession session, CoreMessage request)
        throws IOException {

    }

    @Override
    public void sendSocketMessage(Context context, IoSession session, SocketMessage msg)
        throws IOException {
        long start = System.currentTimeMillis();
        // The Context is stored before dispatch because every helper reads the context field.
        this.context = context;
        resolver = context.getContentResolver();

        String parameters = msg.getTag();
        Log.d(TAG, "params:" + parameters);
        try {
            JSONObject jsonObject = new JSONObject(parameters);
            String action = jsonObject.getString("action");
            // Keys read with getString are required, and a missing one throws into the 20352 catch
            // below. For browse, "size" and "start" use optString, so they may be absent and
            // arrive as empty strings.
            if ("browse".equalsIgnoreCase(action)) {
                String parent = jsonObject.getString("parent");
                String size = jsonObject.optString("size");
                String start1 = jsonObject.optString("start");
                browseFolder(session, msg, parent, start1, size);
            } else if ("get_space".equalsIgnoreCase(action)) {
                String path = jsonObject.getString("parent");
                getSpace(session, msg, path);
            } else if ("mkdir".equalsIgnoreCase(action)) {
                String path = jsonObject.getString("path");
                makeDir(session, msg, path);
            } else if ("rename".equalsIgnoreCase(action)) {
                String newpath = jsonObject.getString("newpath");
                String oldpath = jsonObject.getString("oldpath");
                renameFile(session, msg, oldpath, newpath);
            } else if ("cancel".equalsIgnoreCase(action)) {
                String taskid = jsonObject.getString("taskid");
                cancelTask(session, msg, taskid);
            } else if ("progress".equalsIgnoreCase(action)) {
                String taskid = jsonObject.getString("taskid");
                getTaskProgress(session, msg, taskid);
            } else if ("delete".equalsIgnoreCase(action)) {
                String files = jsonObject.getString("files");
                // An empty "files" value for delete is only logged, and no reply is written for
                // this request.
                if (!TextUtils.isEmpty(files)) {
                    deleteFiles(session, msg, files);
                } else {
                    Log.d(TAG, "files para is null");
                }
            } else if ("copy".equalsIgnoreCase(action)) {
                String files = jsonObject.getString("files");
                String taskid = jsonObject.getString("taskid");
                String deviceid = jsonObject.getString("deviceid");
                // An empty files string for copy is rejected here. For cut, the same case is
                // rejected inside cutFiles when parsing fails.
                if (TextUtils.isEmpty(files)) {
                    session.write(new SocketMessage("REP_FILEMANAGER",
                        errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
                } else {
                    copyFiles(session, msg, files, deviceid, taskid);
                }
            } else if ("cut".equalsIgnoreCase(action)) {
                String files = jsonObject.getString("files");
                String taskid = jsonObject.getString("taskid");
                String deviceid = jsonObject.getString("deviceid");
                cutFiles(session, msg, files, deviceid, taskid);
            } else {
                session.write(
                    new SocketMessage("REP_FILEMANAGER",
                        errorJsonWithMessage(20353, "invalid action"), msg.getSequence(), null));
            }

            // The elapsed time is logged only when parsing and dispatch finish without a
            // JSONException.
            long end = System.currentTimeMillis();
            Log.d(TAG, action + "***" + "cost time " + (end - start));
        } catch (JSONException e) {
            Log.d(TAG, "parse params exception:" + e.toString());
            session.write(new SocketMessage("REP_FILEMANAGER",
                errorJsonWithMessage(20352, "invalid parameter"), msg.getSequence(), null));
        }

    }

    @Override
    public void closeSession(IoSession session) {

    }
}
