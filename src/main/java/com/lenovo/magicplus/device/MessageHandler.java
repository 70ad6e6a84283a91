/*
 * Maps message codes from the SMS and MMS content observers to scans on the owning
 * MessageObserver. Code 1 runs scanSms and code 2 runs scanMms, on the thread whose Looper this
 * handler was bound to.
 */
package com.lenovo.magicplus.device;

import android.os.Handler;
import android.os.Message;

import com.lenovo.magicplus.util.Logger;

class MessageHandler extends Handler
{
    final MessageObserver owner;

    MessageHandler(MessageObserver owner)
    {

        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch ( msg.what )
        {
            case 1:
            {
                Logger.verbose("SMSObserver", "---------------------begin to handle change event------------------");
                owner.scanSms();
                break;
            }

            case 2:
            {
                owner.scanMms();
                break;
            }

            default:
            {
                // Any other code is ignored.
                break;
            }
        }
    }
}
