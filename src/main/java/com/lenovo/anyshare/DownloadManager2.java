/*
 * Runs queued DownloadTasks: the manager registers itself as the task runner, installs a
 * DownloadTaskQueue, and routes progress through ManagerProgressListener back into reportProgress.
 * For each task, runTask picks a strategy from the record's class, times the run and releases the
 * strategy afterwards. A side map keeps tasks grouped by id for addPending and removePending.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;

public class DownloadManager2 extends TaskProcessor implements TaskRunner {
    private ProgressListener listener;
    private HttpClient httpClient;
    /**
     * Keyed by task id; each list keeps every task added under that id in insertion order,
     * duplicates included.
     */
    private Map<String, List<DownloadTask>> pendingTasks;
    private TaskQueue scheduler;
    private DownloadExecutor executor;

    public DownloadManager2() {
        this.listener = new ManagerProgressListener(this);
        // Both timeouts are 15000 and are passed as they are to the client factory through the
        // executor.
        this.executor = new DownloadExecutor(15000, 15000, listener);
        setTaskRunner(this);
        this.scheduler = new DownloadTaskQueue();
        setTaskQueue(scheduler);
        this.pendingTasks = new HashMap();
    }

    /**
     * Removes and returns the whole list for the id, or null when nothing was added under it.
     */
    public List removePending(String taskId) {
        return (List) this.pendingTasks.remove(taskId);
    }

    /**
     * The processor is shut down first, then the client is closed, then any queued tasks are
     * discarded.
     */
    public void stop() {
        super.shutdown();
        closeClient();
        this.scheduler.clear();
    }

    public void addPending(DownloadTask task) {
        List list = (List) this.pendingTasks.get(task.getTaskId());
        if (list == null) {
            list = new ArrayList();
            this.pendingTasks.put(task.getTaskId(), list);
        }
        list.add(task);
    }

    /**
     * Clearing the field after shutdown makes a second call do nothing.
     */
    protected synchronized void closeClient() {
        if (this.httpClient != null) {
            this.httpClient.getConnectionManager().shutdown();
            this.httpClient = null;
        }
    }

    @Override
    public void runTask(PackageBaseTask packageTask) throws TransferException {
        // Only DownloadTask instances are accepted; any other task fails this state check before
        // anything is timed.
        Preconditions.checkState(packageTask instanceof DownloadTask);
        DownloadTask task = (DownloadTask) packageTask;
        // Throws IllegalArgumentException for record classes other than TransferItem2 and
        // TransferCollection, before timing starts.
        DownloadStrategy strategy = DownloadStrategy.create(task.getTask().getClass(), this.executor);
        task.startTiming();
        // stopTiming and release run even if execute throws.
        try {
            strategy.execute(task);
        } finally {
            task.stopTiming();
            strategy.release();
        }
    }
}
