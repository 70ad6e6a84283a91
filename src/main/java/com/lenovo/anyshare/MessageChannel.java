/*
 * Combines an acceptor for incoming connections and a sender for outgoing ones behind one API,
 * forwarding start, stop, listeners and registrations to both. start and stop flip a shared flag
 * atomically, so repeated calls do nothing until the opposite one runs. routeMessage picks the
 * side per user by IP.
 */
package com.lenovo.anyshare;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageChannel {

	private AtomicBoolean started = new AtomicBoolean(false);

	private MessageAcceptor acceptor;
	private MessageSender sender;

	public MessageChannel(Context context) {
		this.acceptor = new MessageAcceptor();
		this.sender = new MessageSender();
	}

	public void start(Endpoint bindPoint) {
		if (this.started.compareAndSet(false, true)) {
			// The acceptor binds to the endpoint's port before the sender starts.
			this.acceptor.start(bindPoint.port);
			this.sender.start();
		}
	}

	public void stop(long clientTimeoutMs) {
		if (this.started.compareAndSet(true, false)) {
			this.acceptor.stop(clientTimeoutMs);
			this.sender.stop(clientTimeoutMs);
			// Device state is reset only after both sides are stopped.
			DeviceUtil.reset();
		}
	}

	public boolean isStarted() {
		return this.started.get();
	}

	public void sendTo(Endpoint point, long timeoutMs) {
		this.sender.sendTo(point, timeoutMs);
	}

	public void removeUser(String userId) {
		FileInfo user = DeviceUtil.getUser(userId);

		if (user == null) {
			Logger.debug("MessageChannel", "specified user had offline!");
		} else {
			// remove acceptor
			this.acceptor.removeHost(user.ip);
			this.sender.removeHost(user.ip);
		}
	}

	public void cancel(Endpoint point) {
		this.sender.cancel(point);
	}

	public void routeMessage(BaseMessage msg) {

		if (!TextUtils.isEmpty(msg.j())) {
			FileInfo fi = DeviceUtil.getUser(msg.j());
			if(fi != null){
				// If the user's ip is among the acceptor's connected hosts the acceptor sends,
				// otherwise the sender does; if DeviceUtil has no such user, the message is
				// dropped silently.
				if (this.acceptor.getConnectedHosts().contains(fi.ip)){
					this.acceptor.sendMessage(msg);
				}else{
					this.sender.sendMessage(msg);
				}
			}			
		} else {

			this.acceptor.sendMessage(msg);
			this.sender.sendMessage(msg);

			// users not connected through the acceptor or the sender get a new connection
			List connectedUsers = new ArrayList();
			
			List facilities = this.acceptor.getConnectedHosts();
			connectedUsers.addAll(facilities);
			facilities = this.sender.getConnectedHosts();
			connectedUsers.addAll(facilities);
			// Any known user whose ip is in neither connected list gets the message by a new send
			// to that ip on fixed port 55283.
			List<FileInfo> users = (List<FileInfo>) DeviceUtil.getUsers();
            for (FileInfo user : users) {
                if (!connectedUsers.contains(user.ip)) {
                    this.sender.sendMessage(new Endpoint(user.ip,
                            55283), msg);
                }
            }
		}
	}

	public void addListener(MessageListener listener) {
		this.acceptor.addListener(listener);
		this.sender.addListener(listener);
	}

	public void removeListener(MessageListener listener) {
	    this.acceptor.removeListener(listener);
	    this.sender.removeListener(listener);
	}
	
	public void register(String userId, Class msgType) {
		this.acceptor.register(userId, msgType);
		this.sender.register(userId, msgType);
	}
	
	public void setUserFlag(String userId, boolean remove) {
		// Only the acceptor receives this flag, unlike register and the listener methods.
		this.acceptor.setUserFlag(userId, remove);
	}
}
