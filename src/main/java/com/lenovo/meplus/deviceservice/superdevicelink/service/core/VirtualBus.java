/*
 * Routes chat messages, pushes, requests and responses between the local dispatchers and several
 * transport buses kept in busMap under channel keys. startBuses creates the USB, LAN, IGRS and
 * local bus objects but registers only the local one. busConnect later registers and starts the
 * others according to a bitmask and records per-bus results in connectPorts. As the BusListener of
 * the buses, it hands incoming requests, responses and messages to new threads and forwards
 * discovery and connection status to the DiscoveryListener. Map changes and lookups are
 * synchronized on this instance.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.core;

import android.content.Context;
import android.util.Base64;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.BusListener;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ChatMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.Logger2;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.MessageBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.PushMessage;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceRequest;
import com.lenovo.meplus.deviceservice.superdevicelink.service.base.ServiceResponse;
import com.lenovo.meplus.deviceservice.superdevicelink.service.client.UsbBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.igrs.IgrsBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.lan.LanBus;

import java.util.HashMap;
import java.util.Map;

public class VirtualBus implements BusListener {
   Logger2 logger = Logger2.getInstance();
   /**
    * Keys are channel strings, and a message whose channel has no entry cannot be sent, so it gets
    * -1.
    */
   private Map<String, MessageBus> busMap = new HashMap();
   private UsbBus usbBus = null;
   private LanBus lanBus = null;
   private IgrsBus igrsBus = null;
   private LocalBus localBus = null;
   private Context context = null;
   DiscoveryListener discovery;
   ServiceHandler serviceHandler;
   // connect results per bus: 0 = USB, 1 = LAN, 3 = IGRS; 44444 marks a bus excluded by the connect model
   private int[] connectPorts = new int[]{10001, 10001, 10001, 10001};

   /**
    * With selfFlag set, the message goes straight to the service handler and the bus lookup is
    * ignored. Otherwise it needs a bus registered for its channel, or the result is -1.
    */
   public int sendMessage(ChatMessage chatmsg, boolean selfFlag) {
      this.logger.log("superdevicelink", "SFVirtualBus: sendMessage selfFlag = " + selfFlag + " chatmsg.channel =" + chatmsg.channel);
      MessageBus bus = this.findBus(chatmsg.channel);
      return selfFlag?this.serviceHandler.handleMessage(chatmsg):(bus != null?bus.sendMessage(chatmsg):-1);
   }

   private synchronized MessageBus findBus(String channel) {
      return (MessageBus)this.busMap.get(channel);
   }

   @Override
   public int onPush(PushMessage push) {
      this.logger.log("superdevicelink", "SFVirtualBus: onPush: recv push from " + push.from);
      ClientDispatcher.getInstance().dispatchPush(push);
      return 0;
   }

   /**
    * Each request gets its own thread, and 0 is returned at once, before the request is processed.
    */
   @Override
   public int handleRequestAsync(ServiceRequest request) {
      Thread thread = new Thread(new RequestTask(this, request));
      thread.start();
      return 0;
   }

   /**
    * Same pattern as requests: each response gets its own new thread.
    */
   @Override
   public int handleResponseAsync(ServiceResponse response) {
      Thread thread = new Thread(new ResponseTask(this, response));
      thread.start();
      return 0;
   }

   /**
    * setDiscovery must have been called, since both this method and notifyConnStatus dereference
    * discovery directly.
    */
   @Override
   public int onDiscovery(String deviceId, String serverId, String code, String status) {
      this.logger.log("superdevicelink", "SFVirtualBus:  discovery: device = " + deviceId + ", status  = " + status);
      return this.discovery.onDeviceDiscovered(deviceId, serverId, code, status);
   }

   /**
    * Does nothing unless pushdown is true. Then each created bus is closed, a key is removed from
    * busMap for it, and the context is cleared.
    */
   public synchronized int closeBuses(boolean pushdown) {
      if(this.usbBus != null && pushdown) {
         this.usbBus.close(false);
         this.busMap.remove("4");
      }

      if(this.lanBus != null && pushdown) {
         this.lanBus.close(false);
         this.busMap.remove("8");
      }

      if(this.igrsBus != null && pushdown) {
         this.igrsBus.close(false);
         this.busMap.remove("2");
      }

      if(this.localBus != null && pushdown) {
         this.localBus.close(false);
         this.busMap.remove("100");
      }

      if(pushdown) {
         this.context = null;
      }

      return 0;
   }

   /**
    * Returns null for a request whose from equals its to, or whose channel has no bus.
    */
   public SFDeviceInfo getDeviceInfo(ServiceRequest request, String serverId) {
      SFDeviceInfo info = null;
      MessageBus bus = this.findBus(request.channel);
      if(!request.from.equals(request.to) && bus != null) {
         info = bus.getDeviceInfo(request, serverId);
      }

      return info;
   }

   public LanBus getLanBus() {
      return this.lanBus;
   }

   /**
    * Replaces all four bus objects on each call. Only the local bus is registered here, under key
    * "100"; the others wait for busConnect.
    */
   public synchronized void startBuses(Context context) {
      this.usbBus = new UsbBus(context);
      this.lanBus = new LanBus(context);
      this.igrsBus = new IgrsBus(context);
      this.localBus = new LocalBus();
      this.busMap.put("100", this.localBus);
      this.localBus.setListener(this);
      this.context = context;
   }

   @Override
   public void onRecvMessage(ChatMessage chatmsg) {
      this.logger.log("superdevicelink", "SFVirtualBus: onRecvMessage");
      // Each message is handled on its own new thread, off the calling bus's thread.
      Thread pushThread = new Thread(new MessageTask(this, chatmsg));
      pushThread.start();
   }

   public void setDiscovery(DiscoveryListener discovery) {
      this.discovery = discovery;
   }

   public void setServiceHandler(ServiceHandler serviceHandler) {
      this.serviceHandler = serviceHandler;
   }

   /**
    * Does nothing for an unknown channel; otherwise the bus is closed before its entry is removed.
    */
   public synchronized void disconnectBus(String channel) {
      this.logger.log("superdevicelink", "SFVirtualBus: busDisconnect " + channel);
      if(this.busMap.containsKey(channel)) {
         MessageBus bus = (MessageBus)this.busMap.get(channel);
         bus.close(false);
         this.busMap.remove(channel);
      }

   }

   @Override
   public void notifyConnStatus(String device, String status) {
      this.logger.log("superdevicelink", "SFVirtualBus: notifyConnStatus : " + device);
      this.discovery.onConnStatusChanged(device, status);
   }

   /**
    * Must follow startBuses. USB is tried only while key "4" is absent: a missing bus or bit 4 of
    * model gives 44444, otherwise the result of startAndAwait is stored. When the store feature is
    * off, the array returns with the LAN and IGRS slots untouched. The first LAN pass registers
    * and starts the LAN bus regardless of model. Later passes reconnect only when bit 2 is clear
    * and the network is up. For example, model 6 on a first call with the store on and the network
    * up gives USB 44444, LAN 44444 and IGRS 0.
    */
   public synchronized int[] busConnect(boolean isNetworkEnable, String token, String serverId, String userName, int model) {
      this.logger.log("superdevicelink", "SFVirtualBus: busConnect,the connect model is " + model);
      if(!this.busMap.containsKey("4")) {
         this.logger.log("superdevicelink", "SFVirtualBus: Arriving USB connection");
         if(this.usbBus == null || (model & 4) != 0) {
            this.connectPorts[0] = 44444;
         } else {
            this.logger.log("superdevicelink", "SFVirtualBus: really enter USB connec");
            this.usbBus.setListener(this);
            this.busMap.put("4", this.usbBus);
            this.connectPorts[0] = this.usbBus.startAndAwait();
         }
      }

      if(!DeviceUtils.isStoreEnabled(this.context)) {
         return this.connectPorts;
      } else {
         // Stays 0 on the reconnect path. The IGRS bus is started only on its first pass, so it
         // receives the LAN bus's first connection result.
         int lanport = 0;
         if(!this.busMap.containsKey("2")) {
            this.logger.log("superdevicelink", "SFVirtualBus: Arriving LAN connection");
            if(this.lanBus != null) {
               this.lanBus.setListener(this);
               this.busMap.put("2", this.lanBus);
               lanport = this.lanBus.startConnection();
               this.logger.log("superdevicelink", "SFVirtualBus: Lan Bus setCallback and put to BusMap");
            }

            if((model & 2) == 0) {
               this.logger.log("superdevicelink", "SFVirtualBus: really enter LAN connection and network is enable ? " + isNetworkEnable);
               if(isNetworkEnable) {
                  this.connectPorts[1] = 0;
               } else {
                  this.connectPorts[1] = 10001;
               }
            } else {
               this.connectPorts[1] = 44444;
            }
         } else {
            this.logger.log("superdevicelink", "lan reconnect");
            if(this.lanBus != null && (model & 2) == 0) {
               this.lanBus.setListener(this);
               if(isNetworkEnable) {
                  this.connectPorts[1] = this.lanBus.reconnect();
               } else {
                  this.connectPorts[1] = 10001;
               }
            } else {
               this.connectPorts[1] = 44444;
            }
         }

         this.logger.log("superdevicelink", "SFVirtualBus: lanPort is " + lanport);
         // IGRS is handled only while key "8" is absent, so on later calls slot 3 keeps its
         // previous value.
         if(!this.busMap.containsKey("8")) {
            this.logger.log("superdevicelink", "SFVirtualBus: Arriving IGRS connection");
            if(this.igrsBus != null) {
               this.igrsBus.setListener(this);
               this.busMap.put("8", this.igrsBus);
               this.igrsBus.start(lanport);
               this.logger.log("superdevicelink", "SFVirtualBus: IGRS Bus setCallback and put to BusMap");
            }

            if((model & 8) == 0) {
               this.logger.log("superdevicelink", "SFVirtualBus: really enter IGRS connection and network is enable ? " + isNetworkEnable);
               if(isNetworkEnable) {
                  this.connectPorts[3] = 0;
               } else {
                  this.connectPorts[3] = 10001;
               }
            } else {
               this.connectPorts[3] = 44444;
            }
         }

         return this.connectPorts;
      }
   }

   /**
    * A push whose from equals its to is delivered locally. Otherwise it goes out on the bus for
    * its channel, or the result is -1 when there is no such bus.
    */
   public int routePush(PushMessage push) {
      MessageBus bus = this.findBus(push.channel);
      return push.from.equals(push.to)?ClientDispatcher.getInstance().dispatchPush(push):(bus != null?bus.sendPush(push):-1);
   }

   /**
    * Same local-or-bus rule as routePush, with local requests going to the ServiceDispatcher.
    */
   public int routeRequest(ServiceRequest request) {
      MessageBus bus = this.findBus(request.channel);
      return request.from.equals(request.to)?ServiceDispatcher.getInstance().dispatchRequest(request):(bus != null?bus.sendRequest(request):-1);
   }

   /**
    * Same rule again, with local responses going to the ClientDispatcher.
    */
   public int routeResponse(ServiceResponse response) {
      MessageBus bus = this.findBus(response.channel);
      return response.from.equals(response.to)?ClientDispatcher.getInstance().dispatchResponse(response):(bus != null?bus.sendResponse(response):-1);
   }

   public int discoverByCode(String discoverCode) {
      int ret = -1;
      this.logger.log("superdevicelink", "SFVirtualBus: ##############dimensionalCodeDiscover");
      if(discoverCode != null) {
         try {
            // Base64 payload: version#ip[,ip...]#port[#extra#extra]
            byte[] decoded = Base64.decode(discoverCode, 0);
            if(decoded.length > 0) {
               String orgcode = new String(decoded);
               if(orgcode.indexOf("#") > 0) {
                  String[] datas = orgcode.split("#");
                  if(datas.length > 0) {
                     String version = datas[0];
                     // Type 2 compares against phone version 1. A non-numeric version returns -2
                     // and so takes the phone-higher branch below.
                     int compareVersion = DeviceUtils.compareVersion(version, 2);
                     if(compareVersion == 0) {
                        if(version.equals("1")) {
                           String ipList = datas[1];
                           int port = Integer.parseInt(datas[2]);
                           this.logger.log("superdevicelink", "SFVirtualBus: ips =" + ipList + " port = " + port + " version=" + version);
                           String[] ips;
                           if(ipList.indexOf(",") > -1) {
                              ips = ipList.split(",");
                           } else {
                              ips = new String[]{ipList};
                           }

                           // A five-field code also carries two values, which are passed to the
                           // LAN bus as connect info before connecting.
                           if(datas.length == 5) {
                              this.lanBus.setConnectInfo(version, datas[3], datas[4]);
                           }

                           this.lanBus.connectWithRetry(ips, port);
                        }
                     } else if(compareVersion > 0) {
                        this.notifyConnStatus("version_mismatch_pc_higher", "2");
                        this.lanBus.disconnect();
                     } else {
                        this.notifyConnStatus("version_mismatch_phone_higher", "2");
                        this.lanBus.disconnect();
                     }

                     return 0;
                  }
               }
            }
         } catch (Exception ex) {
            this.logger.log("superdevicelink", "SFVirtualBus: " + ex.toString() + " message " + ex.getMessage());
         }
      }

      return ret;
   }
}
