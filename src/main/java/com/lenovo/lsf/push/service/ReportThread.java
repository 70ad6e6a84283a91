/*
 * Runs one delayed data report for PushDataReport on its own thread. It waits a minute, calls
 * executeReport and, when asked to, records success or failure from the result. Any exception is
 * logged, and the owner's reporting flag is cleared at the end whatever happens.
 */
package com.lenovo.lsf.push.service;

import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;

class ReportThread implements Runnable
{
    
    final PushDataReport owner;
    
    /**
     * Whether the report record is updated from the report result.
     */
    final boolean reportOnSuccess;
    
    /**
     * Create a new instance of ReportThread.
     * 
     * @param p report owner
     * @param b whether to update the report record
     */
    ReportThread(PushDataReport p, boolean b)
    {
        owner = p;
        reportOnSuccess = b;
    }
    
    /**
     * Run this ReportThread.
     */
    @Override
    public void run()
    {
        String result = null;
        try
        {
            PushLogger.log(owner.context2, LogLevel.INFO,
                    "PushDataReportImpl.doDataReport", "Start report thread......");
            // An interrupt during this 60-second wait ends the run through the catch without
            // reporting.
            Thread.sleep(60 * 1000);
            
            result = owner.executeReport();
            
            PushLogger.log(owner.context2, LogLevel.INFO,
                    "PushDataReportImpl.doDataReport", "Result = " + result);
            
            // Results other than REPORT_OK or REPORT_ERROR, including null, leave the report
            // record unchanged.
            if (reportOnSuccess)
            {
                if ("REPORT_OK".equals(result))
                {
                    owner.updateReportRecord(true);
                }
                else if ("REPORT_ERROR".equals(result))
                {
                    owner.updateReportRecord(false);
                }
            }
        }
        catch (Exception e)
        {
            PushLogger.log(owner.context2, LogLevel.ERROR,
                    "PushDataReportImpl.doDataReport", "Error = " + e);
        }
        finally
        {
            // Runs after both success and failure, so the flag cannot stay set after this thread
            // ends.
            owner.reporting = false;
        }
    }
    
}
