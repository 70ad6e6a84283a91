/*
 * Scheduling queue for package tasks that keeps two maps of TaskSlot per action, NONE excluded:
 * installQueues hold waiting tasks and uninstallQueues hold tasks picked to run. addTask and
 * pushTaskFront put a task in its action's waiting slot, pickTasks moves tasks into the running
 * slot up to its limit, and finishUninstallTask removes a task from the running slot, while
 * finishInstallTask removes one from the waiting slot. Both slots of an action are locked together
 * while picking, and pickTasks also reads and changes the slots' task lists directly.
 */
package com.lenovo.anyshare;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PackageTaskQueue implements TaskQueue {

	public PackageTaskQueue()
	{
		// Each action except NONE gets a waiting slot and a running slot with the same limits; an
		// action missing from the tables defaults to 300 queued tasks and 1 running.
		for(PackageAction cur : PackageAction.values())
		{
			if(cur != PackageAction.NONE)
			{
				int priorityLimit = 300;
				if (PRIORITY_LIMITS.containsKey(cur))
					priorityLimit = PRIORITY_LIMITS.get(cur);

				int concurrencyLimit = 1;
				if (CONCURRENCY_LIMITS.containsKey(cur))
					concurrencyLimit = CONCURRENCY_LIMITS.get(cur);

				TaskSlot installQueue = new TaskSlot(this, priorityLimit, concurrencyLimit);
				TaskSlot uninstallQueue = new TaskSlot(this, priorityLimit, concurrencyLimit);

				installQueues.put(cur, installQueue);
				uninstallQueues.put(cur, uninstallQueue);
			}
		}

	}

    @Override
    public PackageBaseTask findTask(String resId) {
        if(resId != null)
        {
            PackageBaseTask ret;
            Iterator iterator = installQueues.values().iterator();
            do
            {
                if(!iterator.hasNext())
                {
                    Iterator iterator1 = uninstallQueues.values().iterator();
                    do
                    {
                        if(!iterator1.hasNext())
                            return null;
                        TaskSlot taskslot1 = (TaskSlot)iterator1.next();
                        ret = taskslot1.findTaskByName(resId);
                    } while(ret == null);
                    return ret;
                }
                TaskSlot taskslot = (TaskSlot)iterator.next();
                ret = taskslot.findTaskByName(resId);
            } while(ret == null);
            return ret;
        } else
        {
            return null;
        }
    }

    @Override
    public void resetQueues() {
		// Waiting tasks are dropped without being cancelled; running tasks are cancelled before
		// being cleared.
		for (TaskSlot slot : installQueues.values()) {
			slot.clearTasks(false);
		}

		for (TaskSlot slot : uninstallQueues.values()) {
			slot.clearTasks(true);
		}
	}

	@Override
	public void addTask(PackageBaseTask backupTask)
	{
		
		// Only PackageTask is accepted; the task goes to its action's waiting slot and is dropped
		// silently if that slot is full.
		Preconditions.assertTrue(backupTask instanceof PackageTask);
		PackageTask task = (PackageTask)backupTask;
		PackageAction type = (PackageAction)task.getType();
		TaskSlot slot = installQueues.get(type);
		Preconditions.assertNotNull(slot);
		slot.addTask(task);
	}

	// Moves pending tasks into the running slot of the same action until its running limit is reached
	@Override
	public Collection pickTasks()
	{
		Collection tasks = new ArrayList();
		for (PackageAction type : PackageAction.values()) {
			TaskSlot installSlot = installQueues.get(type);
			TaskSlot uninstallSlot = uninstallQueues.get(type);
			if (installSlot != null && uninstallSlot != null) {
				// In this method the waiting slot's lock is always taken before the running slot's
				// lock.
				synchronized (installSlot.lock) {
					synchronized (uninstallSlot.lock) {
					    int runningCount = uninstallSlot.tasks.size();
					    // Example: with a running limit of 1 and no running task, picks is 1 and
					    // one waiting task moves over; with one task already running, picks is 0
					    // and only a log line results.
					    int picks =  uninstallSlot.maxRunning - runningCount;
					    if (!installSlot.tasks.isEmpty() || !uninstallSlot.tasks.isEmpty()) {
	                        if(picks > 0)
	                        {
                                // picks-- is evaluated only while the waiting slot is non-empty,
                                // and each moved task is both returned and recorded as running.
                                while (!installSlot.tasks.isEmpty() && (picks-- > 0))
                                {
                                    PackageTask task = installSlot.tasks.remove();
                                    tasks.add(task);
                                    uninstallSlot.tasks.add(task);
                                }

                                continue;
                            } else {
                                Logger.d(TAG, "pick tasks return empty: has full running tasks");
                            }
                        }

                    }
                }
            }

        }

		// Returns null, not an empty collection, when nothing moved.
		return tasks.isEmpty() ? null : tasks;
    }
	
    /**
     * Routed like addTask but placed at the head of the waiting slot; a full slot drops its
     * current head first.
     */
    public void pushTaskFront(PackageBaseTask task){
        Preconditions.assertTrue(task instanceof PackageTask);
        PackageTask packageTask = (PackageTask)task;
        PackageAction type = packageTask.getType();
        TaskSlot slot = installQueues.get(type);
        Preconditions.assertNotNull(slot);
        slot.pushTaskFront(task);
    }

	@Override
	public void finishInstallTask(PackageBaseTask task)
	{
		Preconditions.assertTrue(task instanceof PackageTask);
		PackageTask packageTask = (PackageTask)task;
		PackageAction type = packageTask.getType();
		// Removes the task from the waiting slot of its action.
		TaskSlot slot = installQueues.get(type);
		Preconditions.assertNotNull(slot);
		slot.removeTask(task);
	}

	@Override
	public void finishUninstallTask(PackageBaseTask task)
	{
		Preconditions.assertTrue(task instanceof PackageTask);
		PackageTask packageTask = (PackageTask)task;
		PackageAction type = packageTask.getType();
		// Removes the task from the running slot, which frees a place for the next pickTasks call.
		TaskSlot slot = uninstallQueues.get(type);
		Preconditions.assertNotNull(slot);
		slot.removeTask(task);
	}

    @Override
    public boolean canRemoveTask(PackageBaseTask task) {
        // Always refuses removal.
        return false;
    }

    private static final String TAG = "PackageTaskQueue";

    private final Map<PackageAction, TaskSlot> installQueues = new HashMap<>();
	private final Map<PackageAction, TaskSlot> uninstallQueues = new HashMap<>();
	private static final Map<PackageAction, Integer> PRIORITY_LIMITS = new HashMap<>();
    private static final Map<PackageAction, Integer> CONCURRENCY_LIMITS = new HashMap<>();

	/**
	 * INSTALL and UNINSTALL each allow 500 queued tasks and 1 running task.
	 */
	static 
	{
		PRIORITY_LIMITS.put(PackageAction.INSTALL, 500);
        CONCURRENCY_LIMITS.put(PackageAction.INSTALL, 1);
        PRIORITY_LIMITS.put(PackageAction.UNINSTALL, 500);
        CONCURRENCY_LIMITS.put(PackageAction.UNINSTALL, 1);
	}

}
