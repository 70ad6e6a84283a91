/*
 * Lock-guarded FIFO list of package tasks with a capacity, maxSize, and a running limit,
 * maxRunning, that PackageTaskQueue reads; that queue also locks lock and edits tasks directly
 * while picking.
 */
package com.lenovo.anyshare;

import java.util.Iterator;
import java.util.LinkedList;

class TaskSlot {
    final PackageTaskQueue owner;
    public int maxSize;

    public PackageBaseTask findTaskByName(String resId) {
        PackageTask task;
        // Returns the first task whose name matches resId without regard to case, or null.
        if(resId != null)
            synchronized(lock)
            {
                Iterator iterator = tasks.iterator();
                do
                {
                    if(!iterator.hasNext())
                        return null;
                    task = (PackageTask)iterator.next();
                } while(!resId.equalsIgnoreCase(task.getName()));
                return task;
            }
        else
            return null;
    }

    public TaskSlot(PackageTaskQueue owner, int maxSize, int maxRunning) {
		this.owner = owner;
		lock = new Object();
		tasks = new LinkedList();
		this.maxSize = maxSize;
		this.maxRunning = maxRunning;
	}

	// Tasks beyond maxSize are dropped
	public void addTask(PackageBaseTask task) {
		Preconditions.assertTrue(task instanceof PackageTask);
		PackageTask backupTask = (PackageTask)task;
		synchronized (lock) {
			if (tasks.size() < maxSize) {
				tasks.add(backupTask);
			}
			return;
		}
	}

	public void pushTaskFront(PackageBaseTask newTask) {
		Preconditions.assertTrue(newTask instanceof PackageTask);
		PackageTask backupTask = (PackageTask)newTask;
		synchronized (lock) {
			// When full, the head is removed before the new task goes to the front, so the count
			// stays at maxSize; with maxSize 500 and 500 tasks, the old first task is lost.
			if (tasks.size() >= maxSize) {
				tasks.remove();
			}
			tasks.addFirst(backupTask);
		}
	}

	public void removeTask(PackageBaseTask task) {
		Preconditions.assertTrue(task instanceof PackageTask);
		PackageTask backupTask = (PackageTask)task;
		synchronized (lock) {
			tasks.remove(backupTask);
			return;
		}
	}

	public void clearTasks(boolean cancel) {
		synchronized (lock) {
			// With cancel set, each task is cancelled before the list is emptied.
			if (cancel) {
				Iterator<PackageTask> iterator = tasks.iterator();
				while (iterator.hasNext()) {
					PackageTask task = iterator.next();
					task.cancel();
				}
			}

			tasks.clear();
			return;
		}
	}

	public final LinkedList<PackageTask> tasks;
	public final Object lock;
	/**
	 * Read by PackageTaskQueue.pickTasks; not used within this class.
	 */
	public int maxRunning;
}
