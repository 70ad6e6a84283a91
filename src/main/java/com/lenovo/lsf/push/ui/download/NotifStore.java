package com.lenovo.lsf.push.ui.download;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The download tasks, kept across restarts (prefs push_download, "tasks"). */
public class NotifStore {
    private static NotifStore instance;
    private final Context context;
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    private NotifStore(Context context) {
        this.context = context;
        try {
            JSONArray array = new JSONArray(context.getSharedPreferences("push_download", Context.MODE_PRIVATE)
                    .getString("tasks", "[]"));
            for (int i = 0; i < array.length(); i++) {
                tasks.add(DownloadTask.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            tasks.clear();
        }
    }

    public static synchronized NotifStore getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotifStore(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized DownloadTask getTask(String fbid) {
        for (DownloadTask task : tasks) {
            if (task.fbid != null && task.fbid.equals(fbid)) {
                return task;
            }
        }
        return null;
    }

    public synchronized void addTask(DownloadTask task) {
        tasks.add(task);
        save();
    }

    public synchronized List<DownloadTask> getFailedTasks() {
        return withStatus("STATUS_FAILED");
    }

    public synchronized List<DownloadTask> getPausedTasks() {
        return withStatus("STATUS_PAUSED");
    }

    private List<DownloadTask> withStatus(String status) {
        List<DownloadTask> found = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (status.equals(task.status)) {
                found.add(task);
            }
        }
        return found;
    }

    public synchronized void save() {
        JSONArray array = new JSONArray();
        try {
            for (DownloadTask task : tasks) {
                array.put(task.toJson());
            }
        } catch (JSONException e) {
            return;
        }
        context.getSharedPreferences("push_download", Context.MODE_PRIVATE).edit()
                .putString("tasks", array.toString()).commit();
    }
}
