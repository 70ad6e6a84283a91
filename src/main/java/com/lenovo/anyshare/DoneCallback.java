/*
 * Hook called when an operation has finished.
 */
package com.lenovo.anyshare;

interface DoneCallback {
    void onDone();
}
