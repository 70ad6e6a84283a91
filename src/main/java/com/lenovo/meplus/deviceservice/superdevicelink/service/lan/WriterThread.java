/*
 * A thread whose run passes itself to PacketWriter.writePackets, the writer's loop.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

class WriterThread extends Thread {
	final PacketWriter writer;
	
	WriterThread(PacketWriter w) {
		writer = w;
	}
	
	@Override
    public void run() {
	        writer.writePackets(this);
	    }
}
