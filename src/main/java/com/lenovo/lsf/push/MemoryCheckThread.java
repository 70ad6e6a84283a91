/*
 * Background thread that runs only once every SDAC registration is done. It resets the daily poll
 * count, waits for any running data report or upgrade, and kills its own process when the push
 * registry has no rows. PushApplication.checkerThread is cleared when run returns.
 */
package com.lenovo.lsf.push;

import android.content.Context;
import android.os.Process;

import com.lenovo.lsf.push.base.RegistryDao;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.service.PushDataReport;
import com.lenovo.lsf.sdac.SdacManager;
import com.lenovo.lsf.upgrade.SusUpgradeManager;

final class MemoryCheckThread extends Thread
{
  final Context context;

  MemoryCheckThread(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public void run()
  {
    boolean bool1 = SdacManager.isAllRegistered(this.context);
    PushLogger.log(this.context, LogLevel.DEBUG, "PushApplication.runMemorySavedChecker", "sdacAllRegistered:" + bool1);
    if (bool1)
    {
      PushApplication.resetDayPollCount(this.context, false);
      try
      {
        // There is a 30 second delay before polling, then a check every 3 seconds for at most 60
        // rounds, so the wait is at most 30 + 60 × 3 = 210 seconds before the registry check.
        Thread.sleep(30000L);
        // wait while a data report or an upgrade is still busy, at most 60 rounds
        int i = 0;
        while (i < 60)
        {
          if (PushDataReport.getInstance(this.context).reporting)
          {
            PushLogger.log(this.context, LogLevel.INFO, "PushApplication.runMemorySavedChecker", "DataReport is running.");
          }
          else
          {
            // The loop ends as soon as neither a data report nor an upgrade is running.
            if (!SusUpgradeManager.getInstance(this.context).isRunning())
              break;
            PushLogger.log(this.context, LogLevel.INFO, "PushApplication.runMemorySavedChecker", "SUSUpgrade is running.");
          }
          Thread.sleep(3000L);
          i++;
        }
      }
      catch (Exception localException)
      {
        // An interrupted sleep lands here, and the registry check below still runs.
        PushLogger.log(this.context, LogLevel.ERROR, "PushApplication.runMemorySavedChecker", "e=" + localException);
      }
      boolean bool2 = new RegistryDao(this.context).isEmpty();
      PushLogger.log(this.context, LogLevel.DEBUG, "PushApplication.runMemorySavedChecker", "isEmpty:" + bool2);
      if (bool2)
      {
        PushLogger.log(this.context, LogLevel.INFO, "PushApplication.runMemorySavedChecker", "killProcess id=" + Process.myPid());
        Process.killProcess(Process.myPid());
      }
    }
    // This line is not reached if the process was killed above.
    PushApplication.checkerThread = null;
  }
}
