package com.lenovo.anyshare;

import java.io.IOException;

class AbandonAckTask implements Runnable {
    final MessageAcceptor pipe;
    final MessagePipe closer;
    
    AbandonAckTask(MessageAcceptor pipe, MessagePipe closer){
        this.pipe = pipe;
        this.closer = closer;
    }
    
    public void run(){
        Logger.debug("MessageMonitor.Acceptor", "had send ack_abandon, close pipe right now!");
        // Detach comes before close. An IOException from either step is dropped, and close
        // runs even when detach fails.
        try{
            try{
                this.closer.detach(this.pipe);
            }finally{
                this.closer.close();
            }
        }catch (IOException e) {
            // nothing to do
        }
    }
}
