/*
 * Callbacks for a tone session's start, result, stop, pause and resume.
 */
package com.lenovo.anyshare;

public interface ToneCallback {
    void onStarted();

    void onResult(ToneResult result);

    void onStopped();

    void onPaused();

    void onResumed();
}
