package com.lenovo.lsf.push.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.UpstreamMessageEvent;

/**
 * 
 * An upstream message event carrying a list of push tickets.
 * 
 */
class TicketMessageEvent extends UpstreamMessageEvent {
  /**
   * the ticket list
   */
  private ArrayList<ServerInfo> mTickets;

  /**
   * 
   * Creates a new event.
   * 
   * @param pChannel the associated {@link Channel}
   * @param pMessage the received message
   * @param pRemoteAddress the origination address of the received message.
   *          {@code null} if unknown.
   */
  public TicketMessageEvent(Channel pChannel, Object pMessage,
      SocketAddress pRemoteAddress) {
    super(pChannel, pMessage, pRemoteAddress);
  }

  /**
   * 
   * getTickets
   * 
   * @return mTickets
   */
  ArrayList<ServerInfo> getTickets() {
    // Returns null until setTickets is called. PTNotificationHandler calls isEmpty on this list,
    // so tickets must be set before dispatch.
    return mTickets;
  }

  /**
   * 
   * setTickets
   * 
   * @param tickets tickets
   */
  public void setTickets(ArrayList<ServerInfo> tickets) {
    // Stores the caller's list itself. handleTickets clears it after processing.
    this.mTickets = tickets;
  }

}
