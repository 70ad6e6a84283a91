/*
 * Keeps LAN socket links to a peer device in two directions, and frames every packet as a 4-byte
 * big-endian length followed by a text body of 1 to 10240 bytes. connect opens an outbound
 * non-blocking channel and starts a writer thread and a reader thread. The LanServer thread binds
 * a port from 20002 to 20100, accepts peers whose first packet has message_type "online", and
 * gives each one a serverWriter and a serverReader. Each LanReader hands received bodies to the
 * LanBus callback and reports "offline" when its loop ends, which happens after six idle 10-second
 * waits or a bad packet. sendPacket prefers the outbound writer while connected and falls back to
 * serverWriter, and shutdown tears down both pairs under the shared lock; startServer must run
 * before getServerPort, which waits for the bind.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.lan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.meplus.deviceservice.superdevicelink.service.base.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.DeviceCache;
import com.lenovo.meplus.deviceservice.superdevicelink.service.core.CloudClient;
import com.lenovo.meplus.deviceservice.superdevicelink.service.bus.DeviceUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.security.Crypto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LanConnection {
	
    private LogUtils logger = LogUtils.getInstance();


	private Context context = null;
	private String host = null;
	private int port = 0;
    /**
     * Receives every parsed packet body through handleMessage, builds the status packet sent
     * before teardown, and is told "offline" when a reader stops.
     */
    private LanBus callback = null;
    DeviceCache session = null;
    private SocketChannel socketChannel = null;
    /**
     * True only after startConnection has finished an outbound connect and started writer and
     * reader; sendPacket reads it to choose writer over serverWriter.
     */
    private boolean connected = false;
    /**
     * reader and writer serve the outbound channel; serverReader and serverWriter serve the
     * channel LanServer accepted. shutdownAllConnection clears all four.
     */
    private LanReader reader = null;
    private LanReader serverReader = null;
    private PacketWriter writer = null;
    private PacketWriter serverWriter = null;
    
    /**
     * Held by both startConnection and shutdownAllConnection, so a connect cannot interleave with
     * a teardown.
     */
    private Object lock = new Object();
    
    /**
     * Inside LanServer, this names the server, so the outer instance is kept here to be handed to
     * the server-side PacketWriter.
     */
    private LanConnection owner = null;
    private LanServer server = null;
    /**
     * LanServer declares no selector of its own, so listen and close use this field; LanReader
     * shadows it with a private selector.
     */
    private Selector selector = null;
    /**
     * Set by the LanServer thread once a port binds and cleared by close or by a failure in
     * listen; it drives the accept loop and ends the wait in getPort.
     */
    private boolean running = false;

    public LanConnection(Context context, LanBus callback, DeviceCache session) {
    	this.context = context;
    	this.callback = callback;
        this.session = session;
        owner = this;
    	// Created here but not started; startServer launches its thread.
    	server = new LanServer();
    }

    /**
     * 由设备标识和盐值生成云服务请求使用的token
     * @param deviceID 设备标识或账号
     * @param appid 盐值
     * @return token，失败时为null
     */
    private String buildToken(String deviceID, String appid) {
        String tk = null;
        // The plain text joins both arguments with a plus sign, so "dev1" and "s" give "dev1+s"
        // before encryption. When encryption throws, null is returned and passed on as the token.
        String privatekey = deviceID + "+" + appid;

        try {
            tk = Crypto.encrypt(privatekey);
            logger.log("superdevicelink", "LanConnection: device id = " + deviceID);
        } catch (Exception e) {
            logger.log("superdevicelink", "LanConnection: exception");
        }

        return tk;
    }

    /**
     * Reads the first framed packet of a freshly accepted channel and returns its body only when
     * message_type is "online", compared case-insensitively. The accepted channel is still in
     * blocking mode here, so each read waits for data; LanReader.start switches it to non-blocking
     * later. bConnect is true when either writer already exists.
     */
    private String checkSocketPacket(SocketChannel socketChannel, boolean bConnect) {
    	boolean bsocketChannelConnect = socketChannel.isConnected();
    	String ret = null;
    	
        
        try {

        	if (bsocketChannelConnect) {
        		logger.log("superdevicelink", "LanConnection: checkSocketPacket: bConnect " + bConnect);
        		
        		ByteBuffer buffer = ByteBuffer.allocate(4);
        		
                int read;
                read = socketChannel.read(buffer);
                // A header read shorter than 4 bytes is treated as the peer having closed, and the
                // channel is closed.
                if (read == 4) {
                    buffer.flip();
                    int iPacketSize = buffer.getInt();
                    logger.log("superdevicelink", "LanConnection: checkSocketPacket iPacketSize: " + iPacketSize);

                    // The size must lie in 1..10240; a header value of 0 or 20000 closes the
                    // channel and rejects the connection.
                    if (iPacketSize <= 0 || iPacketSize > 1024 * 10) {
                    	logger.log("superdevicelink", "LanConnection: checkSocketPacket iPacketSize out of range");
                    	
                        socketChannel.close();
                        
                        return null;
                    }


                    buffer = ByteBuffer.allocate(iPacketSize);
                    int bytesRead = 0;
                    // Reads until exactly iPacketSize bytes arrive. End of stream (-1) resets
                    // bytesRead to 0, so a cut-off body falls into the closed-socket branch below.
                    do {
                        read = socketChannel.read(buffer);
                        if (read < 0) {
                        	bytesRead = 0;
                            break;
                        }

                        bytesRead += read;

                    } while (bytesRead != iPacketSize);

                    // This logs the last read count, not the total collected.
                    logger.log("superdevicelink", "LanConnection: checkSocketPacket read packet count = " + read);

                    if (bytesRead > 0) {
                        buffer.flip();
                        byte[] res = new byte[bytesRead];
                        buffer.get(res);
                        // Decoded with the platform default charset.
                        String packet = new String(res);

                        logger.log("superdevicelink", "LanConnection: checkSocketPacket packet body: " + packet);

                        buffer.clear();

                        JSONObject jsonObject = new JSONObject(packet);
                        // Valid JSON without message_type closes the channel; JSON that cannot be
                        // parsed throws and is only logged by the catch below.
                        if (!jsonObject.has("message_type")) {
                        	
                            socketChannel.close();
                            
                            return null;
                            
                        }else {
                        	if ("online".equalsIgnoreCase(jsonObject.getString("message_type"))) {
                        		// An "online" packet while a link already exists sends the
                        		// STOP_WIFI broadcast, waits 500 ms, then tears down every current
                        		// connection and reports "offline" before the new peer is taken.
                        		if (bConnect)
                        		{
                        			Intent intent = new Intent("com.lenovo.magicplus.action.STOP_WIFI");
                        			context.sendBroadcast(intent);
                        			
                        			try {
										Thread.sleep(500);
									} catch (Exception e) {
										e.printStackTrace();
									}
                        			
                        			shutdown(null, true);
                        			
                        		}
                        		
                        		ret = packet;
                        		
                        	}
                        	
                        	// Any other message_type returns null here without closing the
                        	// channel.
                        	return ret;
                        }


                    } else {
                        logger.log("superdevicelink", "LanConnection: Remote server had close socket,so close socket channel");

                        socketChannel.close();
                        
                    	return null;
                    }

                } else {
                    logger.log("superdevicelink", "LanConnection: Remote server had close socket, so close socket channel");

                    socketChannel.close();
                    
                	return null;
                }

            }
        } catch (Exception e) {
        	logger.log("superdevicelink", "LanConnection: Exception e1 " + e.toString());
        	
        } catch (OutOfMemoryError oe) {
        	logger.log("superdevicelink", "LanConnection: OutOfMemoryError : " + oe.toString());
        	
            try {
				socketChannel.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			}

        }
        return null;

    }
    
    /**
     * Each writer first queues a status message built with false, then is shut down, so the peer
     * can be told before the writer stops. Readers are stopped after the writers, and their
     * shutdown joins their threads. bPing decides whether "offline" is reported, and the method
     * then sleeps 150 ms before returning.
     */
    private void shutdownAllConnection(String slient, boolean bPing) {

    	logger.log("superdevicelink", "LanConnection: ENTER shutdownAllConnection");

        if (serverWriter!= null && callback != null) {
            serverWriter.sendPacket(callback.buildStatusMessage(false));
        }

        if (serverWriter!= null) {
            serverWriter.shutdown();
            serverWriter = null;
        }

        if (writer!= null && callback != null) {
            writer.sendPacket(callback.buildStatusMessage(false));
        }

        if (writer!= null) {
            writer.shutdown();
            writer = null;
        }

        if (reader != null) {
            reader.shutdown();
            reader = null;
        }

        if (serverReader != null) {
            serverReader.shutdown();
            serverReader = null;
        }

        connected = false;

        if (callback != null && bPing) {
        	callback.notifyDiscovery("offline");
        }
        
        try {
			Thread.sleep(150);
		} catch (Exception e) {
			e.printStackTrace();
		}

        logger.log("superdevicelink", "LanConnection: EXIT shutdownAllConnection");
	}
    
	/**
	 * Reads one framed packet from a readable channel and returns the callback's handleMessage
	 * result. It returns false on a short header, an out-of-range size, end of stream, a missing
	 * callback or an OutOfMemoryError. It never closes the channel; LanReader stops on false, and
	 * its shutdown closes the channel.
	 */
	private boolean readSocketPacket(SocketChannel socketChannel, boolean isServer) throws IOException {
		boolean bRes = false;
		if (socketChannel.isConnected()) {
			try {

				logger.log("superdevicelink", "LanConnection: readSocketPacket Start");

				int readCount;

				ByteBuffer buffer = ByteBuffer.allocate(4);
				int iPacketSize = 0;
				readCount = socketChannel.read(buffer);
				// On a short header iPacketSize stays 0, which fails the range check below, so the
				// method returns false.
				if (readCount == 4) {
					buffer.flip();

					iPacketSize = buffer.getInt();

					logger.log("superdevicelink", "LanConnection: read packet size: " + iPacketSize);

				} else {
					logger.log("superdevicelink", "LanConnection: Remote server had close socket, so close socket channel");

				}

				if (iPacketSize <= 0 || iPacketSize > 1024 * 10) {
					logger.log("superdevicelink", "LanConnection: receive invalid packet size, close the channel");

				} else {

					buffer = ByteBuffer.allocate(iPacketSize);
                    int bytesRead = 0;
                      
		              // The channel is non-blocking here, so read can return 0 and the loop
		              // repeats until the body is complete or the stream ends.
		              do {		            	  
		                   readCount = socketChannel.read(buffer);
		                   if (readCount < 0)
		                   {
		                   	bytesRead = 0;
		                       break;
		                   }

		                   bytesRead += readCount;

		               } while (bytesRead != iPacketSize);
		             
		            	 
	                logger.log("superdevicelink", "LanConnection: read packet count = " + readCount);

					if (bytesRead > 0) {
						buffer.flip();
						byte[] res = new byte[bytesRead];
						buffer.get(res);
						String str = new String(res);

						logger.log("superdevicelink", "LanConnection: pc: packet body: " + str);

						if (callback != null) {
							// A false result from the callback makes the reader loop stop.
							bRes = callback.handleMessage(str);
							if (!bRes) {
								logger.log("superdevicelink", "LanConnection: parse packet error, close the channel");
							}
						}

					} else {
						logger.log("superdevicelink", "LanConnection: Remote server had close socket,so close socket channel");

					}

					buffer.clear();

				}

			} catch (OutOfMemoryError oe) {
				logger.log("superdevicelink", "LanConnection: OutOfMemoryError : " + oe.toString());
				
			}

		}

		return bRes;
	}

	
	
	/**
	 * Opens a non-blocking channel to host and port, then polls finishConnect, and on success
	 * starts writer and reader. Any exception sets connected to false and is rethrown to connect,
	 * which holds lock around this call.
	 */
	private void startConnection() throws Exception 
	{
		try
		{
			socketChannel = SocketChannel.open();
			socketChannel.configureBlocking(false);
			try
			{
				socketChannel.connect(new InetSocketAddress(host, port));
				
			} catch(IOException e)
			{
				connected = false;
				logger.log("superdevicelink", "LanConnection: IOException" + e.getMessage());
				throw e;
			}
			
			int i=0;
			// Polls at most six times, 500 ms apart, about 3 s in all. finishConnect throws when
			// the peer refuses, and the outer catch turns that into connected = false.
			while(socketChannel.finishConnect() == false && i < 6) 
			{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				i++;
			}
	
			
			// One last check after the polling; for example, six failed polls and a seventh false
			// result close the channel and throw.
			if (socketChannel.finishConnect() == false) 
			{
				socketChannel.close();
				logger.log("superdevicelink", "LanConnection: connection fail!");
				throw new Exception("connection fail");
				
			} else 
			{	
				if(socketChannel.isConnected())
				{
	                logger.log("superdevicelink", "LanConnection: start LPacketWriter");
	                // The outbound writer gets no selector, unlike serverWriter, which is given
	                // LanServer's selector.
	                writer = new PacketWriter(null, this, socketChannel);
					writer.start();
	
	                logger.log("superdevicelink", "LanConnection: start LPacketReader");
	              	reader = new LanReader(socketChannel);
	                reader.start();
	               
	                logger.log("superdevicelink", "LanConnection: start KeepAliveProcess");
	                // Set only after both threads are running, so sendPacket never routes to a
	                // writer that is not started.
	                connected = true;
				}else
				{
					connected = false;
					logger.log("superdevicelink", "LanConnection: The socket channel or selector cannot be opened!");
				}
			}
		}catch(Exception e)
		{
			connected = false;
			throw e;
		}
	}
	
	
	
    /**
     * Hands the last host and port to the callback's retry logic. It does nothing after
     * resetAddress, or if connect was never called.
     */
    public void reconnect() throws Exception {
    	
    	logger.log("superdevicelink", "LanConnection: reconnect ip= " + host + " port = " + port);
    	
    	if (host != null && port != 0 && callback != null) 
    	{
    		callback.connectWithRetry(new String[] {host},port);

    	}
    }

    /**
     * Throws on null before routing. A packet goes to writer while connected, otherwise to
     * serverWriter; with neither it is dropped silently.
     */
    public void sendPacket(String packet)
    {
    	logger.log("superdevicelink", "LanConnection: ##########send packet " + connected);
    	
        if (packet == null) {
            throw new NullPointerException("Packet is null.");
        }
        
        if (connected) {
            writer.sendPacket(packet);
        }
        else
        {
        	if (serverWriter != null)
            {
        		serverWriter.sendPacket(packet);
            }
        }

    }

    /**
     * An existing outbound link is torn down without an "offline" report, and the server-side pair
     * is torn down with it. host and port are stored before connecting so reconnect can reuse them
     * even if this attempt fails.
     */
    public void connect(String host, int port) throws Exception 
    {
    	
    	logger.log("superdevicelink", "LanConnection: connect ip= " + host + " port = " + port);

        if(connected) {
        	shutdown(null, false);
        }
        this.host = host;
        this.port = port;
 
        synchronized (lock) {
            startConnection();
        }
        
        
    }

    /**
     * Takes both this monitor and lock. bPing true also makes the callback report "offline".
     */
    public synchronized void shutdown(String slient, boolean bPing) {
        synchronized (lock) {
            shutdownAllConnection(slient, bPing);
        }
    }
    
    
    /**
     * Clearing it ends the accept loop in listen after its current select returns, which takes up
     * to 5 s.
     */
    public void setRunning(boolean value) {
    	this.running = value;
    	
    }
    

	/**
	 * Uploads serial#ip#port#verifycode#deviceId to the cloud; for example, serial "S1", port
	 * 20002, code "1234" and id "X" give "S1#<ip>#20002#1234#X". getServerPort may block until the
	 * server has bound. It returns true only when the response JSON has result "0", and false on
	 * any other value or on a JSON parse error.
	 */
	public boolean uploadQrInfo(String serial_num, String account,String verifycode) 
	{
		logger.log("superdevicelink", "LanConnection: uploadQRInfo and verifycode = " + verifycode);
		
		String mac = DeviceUtils.getDeviceId(context);
		
		String serviceinfo = serial_num + "#" + DeviceUtils.getIpAddress(context) + "#" + getServerPort() + "#" + verifycode + "#" + mac;
		
		logger.log("superdevicelink", "LanConnection: QR Information " + serviceinfo);
		
		String result = CloudClient.getInstance(context).uploadServiceInfo("1",account,serviceinfo, buildToken(account, "YOUR_QR_TOKEN_SALT"));
		
		JSONTokener jsontokener = new JSONTokener(result);
		JSONObject jsonObject;
		try {
			jsonObject = (JSONObject) jsontokener.nextValue();
			String strResult = jsonObject.optString("result");
			if (strResult.equals("0")) 
			{
				return true;
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Always returns 0, because the port is chosen later on the server thread; use getServerPort
	 * to learn it.
	 */
	public synchronized int startServer() {
		return server.start();
	}
	
	public synchronized void stopServer() {
		  server.close();
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	public boolean isRunning() {	
		logger.log("superdevicelink", "LanConnection: isRunning = " + running);
		return running;
	}
	
	public int getServerPort() {
		return server.getPort();
		
	}
	
	/**
	 * After this, reconnect does nothing until connect supplies a new address.
	 */
	public void resetAddress() {
		host = null;
		port = 0;
	}
    


	
	
    /**
     * Watches one channel on its own thread and selector. Each 10-second wait without data sends a
     * heartbeat, and six idle waits in a row (about 60 s) end the loop. A failed packet read or a
     * cancelled key also ends it, and every exit reports "offline" to the callback.
     */
    class LanReader implements Runnable 
    {
    	private Selector selector = null;
        private SocketChannel channel = null;
        /**
         * The "online" packet already consumed by checkSocketPacket; it is delivered first so it
         * is not lost.
         */
        private String initialPacket = null;
        /**
         * Volatile because shutdown sets it from another thread while run polls it.
         */
        private volatile boolean stopped = false;
        private Thread thread = null;

        
        LanReader(SocketChannel channel) {
            this.channel = channel;
        }

        LanReader(SocketChannel channel, String initialPacket) {
            this.channel = channel;
            this.initialPacket = initialPacket;
        }
        
        /**
         * Sends a ping message whose from_device field holds the local device id. It goes through
         * the outer sendPacket, so it uses writer while connected and serverWriter otherwise,
         * whichever channel this reader watches. Any exception, such as a missing local device, is
         * swallowed.
         */
        private void sendHeartbeat() {
            try {
                JSONObject pingJson = new JSONObject();
                pingJson.put("message_type", "ping");
                pingJson.put("from_device", session.getLocalDevice().getDeviceInfo().deviceId);
                logger.log("superdevicelink", "LanConnection: send heart :" + pingJson.toString());
                sendPacket(pingJson.toString());
            } catch (Exception e) { }
        }
        
        
        public boolean start() 
        {
            try 
            {
            	selector = Selector.open();
                // A channel must be non-blocking before it can be registered with a selector; on
                // IOException the thread is not started and false is returned.
                channel.configureBlocking(false);
                channel.register(selector, SelectionKey.OP_READ);

            } catch (IOException e) 
            {
                e.printStackTrace();
                
                return false;
            }
            
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.start();
            
            return true;
        }
        
        /**
         * stopped is only seen after the current select returns, so join can wait up to about 10
         * s. The selector and channel are closed after the join so run never uses them once
         * closed.
         */
        public void shutdown() {
        	logger.log("superdevicelink", "LanConnection: ######shutdown: stop reader ");
        	
            stopped = true;
            
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                thread = null;
            }
            
            logger.log("superdevicelink", "LanConnection: ######shutdown: stop reader thread ends");

            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException ioe) {
                	ioe.printStackTrace();
                }

                selector = null;
                
            }
            logger.log("superdevicelink", "LanConnection: ######shutdown: stop mSelector");
            
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ioe) {
                	ioe.printStackTrace();
                }
                
                channel = null;
                
            }
            logger.log("superdevicelink", "LanConnection: ######shutdown: stop mChannel");
        }        

        
        @Override
        public void run() 
        {
        	// Counts consecutive idle selects; it is reset to 0 after any wake-up with selected
        	// keys.
        	int iTimeOut = 0;
        	if (initialPacket != null && callback != null) {
                callback.handleMessage(initialPacket);
                initialPacket = null;
            }
            try {
            	while(!stopped && iTimeOut < 6) 
            	{         	
                    //挂起10秒
            		if (selector.select(1 * 10000) == 0)
                    {
            			sendHeartbeat();
            			// For example, after the sixth idle round in a row (60 s with no data) the
            			// loop condition fails and the reader ends.
            			iTimeOut++;
            			
                    }else
                    {
                        Set keys = selector.selectedKeys();
                        Iterator iter = keys.iterator();
                        boolean bReadRes = true;
                        while (iter.hasNext()) {
                            SelectionKey key = (SelectionKey) iter.next();
                            // Removed from the selected set by hand; otherwise the same key would
                            // be handled again on the next select.
                            iter.remove();
                            
                            if (key.isValid()) {
                                try {
                                    if (key.isReadable()) {
                    
                                        try {
                                            bReadRes = readSocketPacket(channel, false);

                                        } catch (Exception e) {
                                        	bReadRes = false;
                                        	
                                        	logger.log("superdevicelink", "LanConnection: readSocketPacket!" + e.getMessage());
                                        	
                                        }

                                        if (!bReadRes)
                                        {
                                        	stopped = true;
                                        }

                                        key.interestOps(SelectionKey.OP_READ);
                                    }

                                } catch (CancelledKeyException ce) {
                                	logger.log("superdevicelink", "LanConnection: key is unvalid!" + ce.getMessage());
                                	stopped = true;
                                }

                            }
                        } //end of while
                        
                        iTimeOut = 0;
                    }

            	}
            	
                logger.log("superdevicelink", "LanConnection: LReader run ends");

            } catch (Exception e) {

                logger.log("superdevicelink", "LanConnection: exception!" + e.getMessage());
            }
            
            // Reached on every exit, including a stop requested by shutdown.
            if (callback != null) {
            	callback.notifyDiscovery("offline");
            }

        }
    
    }
    
    /**
     * Binds the first free port from 20002 up, registers it for accept on the outer selector, and
     * may upload the address to the cloud. It then accepts peers on its own thread. Each accepted
     * "online" peer replaces serverWriter and serverReader.
     */
    public class LanServer implements Runnable {
    	
        /**
         * The loop in listen starts at basePort + 1, so the first port tried is 20002.
         */
        private int basePort = 20001;
        private ServerSocketChannel serverChannel = null;
        private  ServerSocket serverSocket = null;
        private Thread thread = null;
        private int listenPort = 0;

        public LanServer() {

        }


        /**
         * Tries once to bind the given port.
         * @param start port to bind
         * @return the port if binding succeeded, otherwise port + 1.
         */
        private int bindPort(int start) {
            try {
                // every interface, or the one host that the meplus.host setting names
                String host = System.getProperty("meplus.host");
                serverSocket.bind(host == null ? new InetSocketAddress(start) : new InetSocketAddress(host, start));
            } catch (Exception e) {
             
            	logger.log("superdevicelink", "LanConnection: " + e.toString());
            	
                // Returning start + 1 on failure lets listen detect the failure by comparing the
                // result with the port it asked for.
                start++;
            }
            return start;
        }


        /**
         * Returns 0 at once, before any bind; getPort waits for the real port.
         */
        public int start() {
        	
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName("socket server");
            thread.start();
        	
            return 0;
        }

        protected void registerChannel(Selector selector, SelectableChannel channel, int ops) throws Exception {
            // A null channel is skipped without error.
            if (channel != null) {
                channel.configureBlocking(false);
                channel.register(selector, ops);
            }
        }

        public void listen() {
        	
			try {
				logger.log("superdevicelink", "LanConnection: initSocketServer");
	
	            // Binds under this monitor, which getPort also uses; getPort waits with wait(100),
	            // which releases the monitor so this block can run.
	            synchronized (this) {
	            	listenPort = 0;
	            	 for (int i = 1; i < 100; i++) // try ports basePort+1 .. basePort+99
	                 {
	 	                // Each attempt opens a fresh channel, and address reuse is set before
	 	                // bind.
	 	                serverChannel = ServerSocketChannel.open();
	 	                serverSocket = serverChannel.socket();
	 	                serverSocket.setReuseAddress(true);
	 
	 	                int newPort = bindPort(basePort + i);
	
	 	                // A bind counts as a success only when the returned port equals the port
	 	                // requested.
	 	                if(newPort == basePort + i)
	 	                {
	 	                	logger.log("superdevicelink", "LanConnection: get real lan port: " + newPort);
	 	                	
	 	                	listenPort = newPort;
	 	                	setRunning(true);
	 	                	
	 	                	break;
	 	                	
	 	                }else if(newPort == basePort + 101)
	 	                {
	 	                	setRunning(false);
	 	                	
	 	                	return;
	 	                	
	 	                }	
	                 }
	            	 
	                 selector = Selector.open();
	                 registerChannel(selector, serverChannel, SelectionKey.OP_ACCEPT);
	            }
	            
	            logger.log("superdevicelink", "LanConnection: " + DeviceUtils.getIpAddress(context));

	            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo.State state = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	            SharedPreferences settings = context.getSharedPreferences("AboutDialog", Context.MODE_PRIVATE);
	            boolean bCanWificonnect = settings.getBoolean("CAN_NETWORK_WIFI", false);
	            logger.log("superdevicelink", "LanConnection: CAN_NETWORK " + bCanWificonnect);
			
	            // The address is uploaded only when a port is bound, the CAN_NETWORK_WIFI
	            // preference is true, Wi-Fi is connected and an IP exists. The upload result is
	            // not checked.
	            if(running && bCanWificonnect)
	            {
	            	if(NetworkInfo.State.CONNECTED == state)
		            {
		            	String ip = DeviceUtils.getIpAddress(context);
		            	if(ip != null) {
		
		            		// For example, port 20002 gives "1#<ip>#20002".
		            		String strServiceInfo = "1#" + ip + "#" + listenPort;
		
		                    String uuid = DeviceUtils.getDeviceId(context);
		            		CloudClient.getInstance(context).uploadServiceInfo("2",
		            				uuid, strServiceInfo, buildToken(uuid,
		            						"YOUR_WIFI_LINK_TOKEN_SALT"));
		
		            	}
		            }
	            }
	
	
	            while(running)
	            {
	                // The 5 s timeout lets the loop recheck running after close.
	                if(selector.select(5000) == 0)
	                {
	                	continue;
	                	
	                }
	
	                Set keys = selector.selectedKeys();
	                Iterator iter = keys.iterator();
	
	                while (iter.hasNext()) {
	                    SelectionKey key = (SelectionKey) iter.next();
	                    iter.remove();
	
	                    try {
	                        if (key.isValid())
	                        {
	                            if (key.isAcceptable()) {
	                            	
	                            	logger.log("superdevicelink", "LanConnection: receive a new socket connection");
	                            	
	                                ServerSocketChannel ssc = (ServerSocketChannel)key.channel();
	
	                                SocketChannel channel = ssc.accept();
	
	                                // bConnect is true when any writer exists, so an accepted
	                                // "online" peer first tears down the current links.
	                                String initialPacket = checkSocketPacket(channel, (serverWriter!= null || writer != null));
	
	                                if (initialPacket == null) {
	                                    // A rejected channel is skipped, and the next key is
	                                    // handled.
	                                    continue;
	                                }
	
	                                logger.log("superdevicelink", "LanConnection: start LServerPacketWriter and KeepAliveProcess");
	                                // Gets the shared selector and the outer instance, not this
	                                // server.
	                                serverWriter = new PacketWriter(selector, owner, channel);
	                                serverWriter.start();
	                                
	                                logger.log("superdevicelink", "LanConnection: start LServerPacketReader");
	                                serverReader = new LanReader(channel, initialPacket);
	                                serverReader.start();
	                            }

	                            if (key.isReadable()) {
	                            	
	                                SocketChannel channel = (SocketChannel) key.channel();
	
	                                try {
	                                    // The result is ignored here, and failures are only
	                                    // logged.
	                                    readSocketPacket(channel, true);
	                                } catch (Exception e) {
	                                	logger.log("superdevicelink", "LanConnection: #########key.isReadable() " + e.getMessage());
	                                }
	
	                            }
	                        }
	
	                    } catch (CancelledKeyException e) {
	                    	logger.log("superdevicelink", "LanConnection: key is unvalid!"+ e.getMessage());
	                    }
	
	                }// end of while (iter.hasNext())
	
	            }// end of while (running)

			} catch (Exception e) {
				e.printStackTrace();
				
				// Any failure ends listen and clears running, so getPort stops waiting.
				setRunning(false);
				
				logger.log("superdevicelink", "LanConnection: exception " + e.toString() + e.getMessage());
			}

        }

        /**
         * Clears running and closes the socket, the channel and the selector. Closing the selector
         * wakes a select blocked in listen, and with running false the loop ends. The thread is
         * interrupted and serverWriter is shut down.
         */
        public synchronized void close() {

            logger.log("superdevicelink", "LanConnection: close Socket Server");
        	
            setRunning(false);
            
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                    serverSocket = null;
                }

                if (serverChannel != null) {
                    serverChannel.close();
                    serverChannel = null;
                }
                
                if (selector!= null) {
                    selector.close();
                }
                
                if (thread != null) {
                	thread.interrupt();
                   	thread = null;
                }

                if(serverWriter!= null)
                {
                    serverWriter.shutdown();
                    serverWriter = null;
                }
                
            } catch (Exception e) {
            	
            	e.printStackTrace();
            }

        }
        
        /**
         * Polls every 100 ms while the server thread is alive and running is still false. It
         * returns listenPort, which is 0 when binding failed or the server was never started, and
         * an interrupt ends the wait early.
         */
        public synchronized int getPort() {
        	
        	// waits while the server thread is still binding
        	while(running == false && thread != null && thread.isAlive()){
        		try {
        			wait(100);
        		} catch (InterruptedException e) {
        			break;
        		}
        	}
        	
        	return listenPort;
        }

        @Override
        public void run() {
            // The whole server lifetime runs on this thread: bind, optional upload, then the
            // accept loop.
            listen();
        }
        
    }

}
