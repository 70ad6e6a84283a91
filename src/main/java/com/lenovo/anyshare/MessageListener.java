/*
 * Receives messages; MessageChannel.addListener registers it with both acceptor and sender.
 */
package com.lenovo.anyshare;

public interface MessageListener {

	void onMessage(BaseMessage msg);

}
