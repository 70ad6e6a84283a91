/*
 * Runs one addNewMsg request on the worker thread: parse, validate, filter by target app,
 * predownload each kept message, store the list under msgStore.getStatusCode(body), then
 * triggerDisplay. Any exception is logged and swallowed.
 */
package com.lenovo.lsf.push.ui;

import java.util.ArrayList;

class MsgAdder implements Runnable {
    final DisplayTrigger trigger;
    final String body;
    MsgAdder(DisplayTrigger displayTrigger, String msgBodyString) {
       trigger = displayTrigger;
       body = msgBodyString;
    }
    @Override
    public void run() {
        try{
            DisplayTrigger.log(trigger.context, "addNewMsg >>> body ="+body);
            ArrayList<SysMessage> validMsgs = trigger.parseMsgs(body);
            trigger.validateMsgs(validMsgs);
            ArrayList<SysMessage> displayMsgs = trigger.filterByTargetApp(validMsgs);
            // A null or empty result stores nothing and skips triggerDisplay.
            if(displayMsgs != null && displayMsgs.size() != 0) {
                for (SysMessage msg: displayMsgs) {
                    trigger.predownloadApp(msg);
                }
                int uid = trigger.msgStore.getStatusCode(body);
                trigger.sysMsgs.put(uid, displayMsgs);
                trigger.triggerDisplay();
            } 
            
        } 
        catch (Exception e) {
            DisplayTrigger.log(trigger.context, "addNewMsg error : "+e);
        }
    }
}
