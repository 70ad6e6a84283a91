/*
 * Provides two lazily started background threads, each with its own Handler, plus a Handler on the
 * main looper created when the class loads.
 */
package com.lenovo.magicplus;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;

public class BackgroundHandlers {
    private static Handler business0Handler;  // Business0Handler
    private static Handler business1Handler;
    private static final HandlerThread business0Thread = new HandlerThread("Business0Handler");  // thread of Business0Handler
    private static final HandlerThread business1Thread = new HandlerThread("Business1Handler");
    private static Handler mainHandler;  // main handler
    private static BackgroundHandlers instance;
    
    static {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Handler getBusiness0Handler() {
        // The class lock makes the null check and thread start happen only once; starting the same
        // HandlerThread a second time would throw.
        synchronized (BackgroundHandlers.class) {
            if (business0Handler == null) {
                business0Thread.start();       
                // getLooper waits until the thread has prepared its looper and returns null if the
                // thread is not alive, in which case work goes to the main looper instead.
                Looper looper = business0Thread.getLooper();                
                business0Handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
            }
        }    
        return business0Handler;
    }
    
    public static Handler getBusiness1Handler() {
        synchronized (BackgroundHandlers.class) {
            if (business1Handler == null) {
                business1Thread.start();    
                Looper looper = business1Thread.getLooper();                
                business1Handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
            }
        }            
        return business1Handler;
    }
    
    public static Handler getMainHandler() {
        return mainHandler;
    }
    
    public static BackgroundHandlers getInstance() {
        if (instance == null) {
            instance = new BackgroundHandlers();
        }
        return instance;
    }
    
    private Context context;
    
    /**
     * Uses the context's files directory when context is set, otherwise a fixed path under the
     * app's data folder.
     */
    public File getFilesDir() {
        return context != null ?
                context.getFilesDir() :
                new File("/data/data/com.lenovo.magicplus/files");
    }

}
