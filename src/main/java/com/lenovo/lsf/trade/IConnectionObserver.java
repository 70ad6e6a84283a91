/*
 * Callback run once a trade service bind or unbind attempt completes.
 */
package com.lenovo.lsf.trade;

public interface IConnectionObserver {

    void onFinished();

}
