/*
 * Declares a subclass with an empty body, so all its behavior comes from AppstorePushReceiver.
 */
package com.lenovo.leos.appstore.entry;

public class PushAndroidLReceiver extends AppstorePushReceiver{

}
