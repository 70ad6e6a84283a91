/*
 * Gets a start and a done call around changes the program makes itself.
 */
package com.lenovo.meplus.deviceservice.webserver.servlet.message;

public interface ISelfChangeObserver {
    
    void onSelfChangeStart();
    
    void onSelfChangeDone();
}
