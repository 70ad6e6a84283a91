/*
 * Handler that applies numeric state messages to PreLoadMain's fields on the thread whose looper
 * it was created with. Connection codes set the connected and usbMode flags and redraw through
 * updateMainView, code 13 rotates the pager on a timer, and codes 6, 7 and 12 first drop any
 * queued copies of themselves.
 */
package com.lenovo.magicplus.preloadui;

import android.os.Handler;
import android.os.Message;

class PreLoadMainHandler extends Handler {
    final PreLoadMain preLoadMain;
    
    PreLoadMainHandler(PreLoadMain preLoadMain) {
        this.preLoadMain = preLoadMain;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
          
            switch(msg.what){
                case 13:
                if (this.preLoadMain.viewPager != null) {
                    // Advances the pager by one and wraps after the third page: from item 2 the
                    // index becomes 3 and resets to 0, so only items 0, 1 and 2 take part in the
                    // cycle.
                    int index = this.preLoadMain.viewPager.getCurrentItem() + 1;
                    if(index == 3)
                    index = 0;
                    this.preLoadMain.viewPager.setCurrentItem(index);
                }
                // Reposts itself every 5000 ms even when viewPager is null, so the rotation keeps
                // going until code 13 is removed from the queue.
                sendEmptyMessageDelayed(13,5000); 
                break;  
                case 1:
                    // Code 1 means a USB link and 2 a wireless one, matching what
                    // PreLoadMainReceiver and PreLoadPrefsListener post.
                    preLoadMain.connected = true;
                    preLoadMain.usbMode = true;
                    preLoadMain.updateMainView();
                    break;
                case 2:
                    preLoadMain.connected = true;
                    preLoadMain.usbMode = false;
                    preLoadMain.updateMainView();
                    break;
                case 3:
                    preLoadMain.updateMainView();
                    break;
                case 7:
                    preLoadMain.connected = false;
                    // Drops other queued 7 messages so a burst of disconnect messages leads to one
                    // redraw.
                    preLoadMain.handler.removeMessages(7);
                    preLoadMain.updateMainView();
                    break;
                case 6:
                    preLoadMain.handler.removeMessages(6);
                    preLoadMain.exitPending = false;
                    break;
                case 12:
                    // Marks a pending state and drops duplicate 12 messages before redrawing;
                    // PreLoadMainReceiver clears this flag when the cable is unplugged.
                    preLoadMain.hasPendingState = true;
                    preLoadMain.handler.removeMessages(12);
                    preLoadMain.updateMainView();
                    break;
                default:
                    break;
            }

    }
}
