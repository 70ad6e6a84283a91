/*
 * Receives ticket events from the channel pipeline and reports each ticket to the app it belongs
 * to through an ordered broadcast. For each ticket, the package and receiver are looked up in the
 * registry by its host value. A ticket with an error code gets a failure broadcast, and a complete
 * ticket is saved to the registry and then gets a success broadcast. After a non-empty batch, the
 * startAllServices flag set in the constructor decides between two steps: recording today's update
 * date, or starting the all-service intent. An empty batch instead sends an "UNKNOWN" failure to
 * every name in the comma-separated package list.
 */
package com.lenovo.lsf.push.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lenovo.lsf.push.base.RegistryDao;
import com.lenovo.lsf.push.log.LogLevel;
import com.lenovo.lsf.push.log.PushLogger;
import com.lenovo.lsf.push.service.PackageIntentHelper;
import com.lenovo.lsf.push.service.PushService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * 
 * PTNotificationHandler
 * 
 */
public class PTNotificationHandler extends SimpleChannelUpstreamHandler {

  /**
   * background service context
   */
  private Context context;

  /**
   * pkg names with comma delimited
   */
  private String pkgNames;

  /**
   * if fetch all tickets again
   */
  private boolean startAllServices;

  /**
   * 
   * constructor of PTNotificationHandler
   * 
   * @param aContext aContext
   * @param aPkgNames aPkgNames
   * @param startAllServices startAllServices
   */
  public PTNotificationHandler(Context aContext, String aPkgNames,
      boolean startAllServices) {
    this.context = aContext;
    this.pkgNames = aPkgNames;
    // Only matters for a non-empty batch; when true, the date is never saved and the all-service
    // intent is started even if some tickets failed.
    this.startAllServices = startAllServices;
  }

  /**
   * 
   * saveRegistry
   * 
   * @param aParam aParam
   * @param aServerInfo aServerInfo
   * @param mPackage mPackage
   * @param mReceiver mReceiver
   */
  private void saveRegistry(Context aParam, ServerInfo aServerInfo,
      String mPackage, String mReceiver) {
    // The registry row is keyed by the ticket's host as "sid"; the account goes in the "expired"
    // column and the token in "pt".
    ContentValues mCon = new ContentValues();
    mCon.put("sid", aServerInfo.host);
    mCon.put("package", mPackage);
    mCon.put("receiver", mReceiver);
    mCon.put("expired", aServerInfo.account);
    mCon.put("pt", aServerInfo.token);
    RegistryDao dao = new RegistryDao(aParam);
    // An existence check on the sid picks insert or update, so a second ticket for the same sid
    // rewrites its row instead of adding a duplicate.
    boolean isExisted = dao.isExist(aServerInfo.host);
    if (!isExisted) {
      dao.insertRecord("registry", mCon);
    } else {
      dao.updateRecord("registry", mCon);
    }
  }

  /**
   * 
   * sendFailNotificationWithReceiver
   * 
   * @param aRef aRef
   * @param pkgNamer pkgNamer
   * @param receiver receiver
   * @param failCode failCode
   */
  public static void sendFailBroadcast(Context aRef, String pkgNamer,
      String receiver, String failCode) {
    PushLogger.log(aRef, LogLevel.INFO,
        "PTNotificationHandler.sendFailNotificationWithReceiver", "receiver:"
            + receiver);
    // The receiver string is the intent action and the package name its category, so only
    // receivers whose filter matches both get it; the stopped-packages flag also reaches apps that
    // have not been launched yet.
    Intent intent = new Intent(receiver);
    intent.addCategory(pkgNamer);
    intent.putExtra("result", "fail");
    intent.putExtra("error_code", failCode);
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    aRef.sendOrderedBroadcast(intent, "com.lenovo.lsf.device.permission.MESSAGE");
    PushLogger.logMessage(aRef, "updating PT with error: pkg name is " + pkgNamer);
  }

  /**
   * 
   * sendSuccessNotificationWithReceiver
   * 
   * @param aRef aRef
   * @param pkgNamer pkgNamer
   * @param receiver receiver
   * @param result result
   * @param exp exp
   */
  public static void sendSuccessBroadcast(Context aRef, String pkgNamer,
      String receiver, String result, String exp) {
    PushLogger.log(aRef, LogLevel.INFO,
        "PTNotificationHandler.sendSuccessNotificationWithReceiver", "receiver:"
            + receiver);
    // Same addressing as the failure broadcast; handleTickets passes the token as "push_ticket"
    // and the account as "expired".
    Intent intent = new Intent(receiver);
    intent.addCategory(pkgNamer);
    intent.putExtra("result", "success");
    intent.putExtra("expired", exp);
    intent.putExtra("push_ticket", result);
    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    aRef.sendOrderedBroadcast(intent, "com.lenovo.lsf.device.permission.MESSAGE");
    PushLogger.logMessage(aRef, "PT is sent to App: " + pkgNamer);
  }

  /**
   * 
   * handleTickets
   * 
   * @param ticketEvent ticketEvent
   * 
   * @param aBackgroundService aBackgroundService
   * 
   * @param aTickets aTickets
   */
  private void handleTickets(TicketMessageEvent ticketEvent,
      Context aBackgroundService, ArrayList<ServerInfo> aTickets) {
    RegistryDao dao = new RegistryDao(this.context);
    if (!aTickets.isEmpty()) {
      boolean hasErr = false;
      for (ServerInfo mSi : aTickets) {
        // Package and receiver come from the registry before saveRegistry writes them back, so a
        // sid with no row yet supplies whatever the lookups return for a missing entry.
        String mPackage = dao.getPackageBySid(mSi.host);
        String mReceiver = dao.getReceiverBySid(mSi.host);
        // ticket came back with an error code
        if (mSi.secret != null && !mSi.secret.equals("")) {
          // A non-empty secret is treated as an error code and takes priority over any host,
          // account or token on the same ticket.
          sendFailBroadcast(aBackgroundService, mPackage, mReceiver, mSi.secret);
          hasErr = true;
        } else if (mSi.host != null && mSi.account != null && mSi.token != null) {
          // ticket received successfully
          saveRegistry(aBackgroundService, mSi, mPackage, mReceiver);
          // A ticket with no error code but missing any of host, account or token gets no
          // broadcast and does not set hasErr.
          sendSuccessBroadcast(aBackgroundService, mPackage, mReceiver,
              mSi.token, mSi.account);
        }
      }
      // clear
      aTickets.clear();
      // getTickets returns the event's own list, so the clear above also empties the list held by
      // the event.
      if (!startAllServices) {
        // only record the update date when no ticket failed
        if (!hasErr) {
          // save last ticket update date
          SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
              Locale.getDefault());
          // The format is day-only, so several successful batches on the same day store the same
          // value.
          String aDate = df.format(new Date());
          SharedPreferences settings = this.context
              .getSharedPreferences(
                  "pt_share_preferences",
                  Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          PushLogger.log(this.context, LogLevel.INFO,
              "PTNotificationHandler.notifyPushApp", "Update PT date : " + aDate);
          editor.putString("last_update_pt_date_key", aDate)
              .commit();
        }

      } else {
        // Starts the internal all-service intent, tagged with the package name by
        // PackageIntentHelper.
        Intent i = PushService
            .createIntent(
                this.context,
                "com.lenovo.lsf.intent.internal.both.START_ALL_SERVICE");
        i = PackageIntentHelper.addPackageName(this.context, i);
        this.context.startService(i);
      }

    } else {
      // no tickets received: notify every requested package of the failure
      if (pkgNames != null) {
        // For example, pkgNames "a,b" gives two failure broadcasts with code "UNKNOWN", each
        // addressed by the registry lookups for sid "a" and sid "b"; a null list sends nothing.
        String[] apkDir = pkgNames.split(",");
        ServerInfo failTicket = null;
        for (int i = 0; i < apkDir.length; i++) {
          failTicket = new ServerInfo();
          failTicket.host = apkDir[i];
          failTicket.secret = "UNKNOWN";
          sendFailBroadcast(aBackgroundService,
              dao.getPackageBySid(failTicket.host),
              dao.getReceiverBySid(failTicket.host), failTicket.secret);
        }
      }
    }
  }

  /**
   * invoked when a message is received
   * 
   * @param aCtx aCtx
   * 
   * @param aE aE
   */
  @Override
  public void messageReceived(ChannelHandlerContext aCtx, MessageEvent aE) {
    // Events of other types are dropped here and not passed further upstream.
    if (aE instanceof TicketMessageEvent) {
      TicketMessageEvent pE = (TicketMessageEvent) aE;
      ArrayList<ServerInfo> bks = pE.getTickets();
      handleTickets(pE, this.context, bks);
    }
  }
}
