/*
 * Turns push and local-notification intents into tray notifications on the IntentService worker
 * thread. runIntentInService acquires a static partial wake lock, points the intent at the given
 * service class and starts it; onHandleIntent releases that lock in its finally block, so each
 * forwarded intent pairs one acquire with one release. Intents with category rg_local_notification
 * are built by RGLocalNotification; all others are sorted by GCM message type, and only type gcm
 * yields a notification.
 */
package com.veldatro.plugins.pushnotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatro.plugins.pushnotification.utils.Util;

public class GCMIntentService extends IntentService
  implements KeyConstants
{
  /**
   * Shared by every intent and created once under the class lock in runIntentInService, which must
   * run before onHandleIntent can release it.
   */
  private static PowerManager.WakeLock wakeLock;
  private static NotificationManager notiManager;

  public GCMIntentService()
  {
    super("RG_GCMIntentService");
    Util.showLog("RG_GCMIntentService");
  }

  @Override
  public void onRebind(Intent intent) {
    super.onRebind(intent);
    Util.showLog("Rebind Service");
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Util.showLog("Unbind Service");
    return super.onUnbind(intent);
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    try {
      Util.showLog("GCM_IntentService_onHandleIntent" + intent.getAction());

      Context context = getApplicationContext();
      // The finally block still releases the wake lock after this early return.
      if((intent.getAction() != null)&&(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")))
      {
        //Registration intents carry no push message.
        return;
      }
      
      Notification notification = null;
      notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

      Bundle bundle = intent.getExtras();
      String category = bundle.getString("category");
      if((category != null)&&(category.equalsIgnoreCase("rg_local_notification")))
      {
        notification = RGLocalNotification.getNotification(context, intent.getExtras());
      }
      else
      {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        // An empty bundle, like a deleted or send-error message, leaves the notification null,
        // which is only logged below.
        if (!bundle.isEmpty())
        {
          Util.showLog("Message Extras are not Empty");
          if (messageType.equals("gcm")) {
            Util.showLog("Message Type : MESSAGE_TYPE_MESSAGE");
            notification = RGNotificationBuilder.getRemoteNotification(context, bundle);
          }
          else if (messageType.equals("deleted_messages"))
          {
            Util.showLog("Message Type : MESSAGE_TYPE_DELETED");
          }
          else if (messageType.equals("send_error"))
          {
            Util.showLog("Message Type : MESSAGE_TYPE_SEND_ERROR");
          }
        }
      }
      if (notification == null) {
        Util.showErrorLog("Notification is Null");
      }
      else
      {
        RGPushNotification.clearNotifications(context, intent.getStringExtra("message"), false);
        notiManager.notify(RGNotificationBuilder.notificationId, notification);
      }
    }
    catch (Exception e) {
      Util.showErrorLog(e.getMessage());
    } finally {
      wakeLock.release();
    }
  }

  protected static void runIntentInService(Context context, Intent intent, String className)
  {
    synchronized (GCMIntentService.class) {
      // Only the creation step is synchronized; the acquire below runs outside the lock, once per
      // call.
      if (wakeLock == null) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RG_GCM_Lib");
      }
    }
    Log.v("GCMIntentService", "Acquiring wakelock");
    wakeLock.acquire();

    // setClassName resolves className within the calling context's package, so it must name a
    // service declared by this app.
    intent.setClassName(context, className);

    context.startService(intent);
  }
}
