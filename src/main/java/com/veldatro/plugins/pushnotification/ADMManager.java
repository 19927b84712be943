/*
 * Receives Amazon Device Messaging callbacks: incoming messages become tray notifications, and a
 * new registration id is reported to the push server and stored. One static partial wake lock is
 * created lazily on the first message, acquired while a message is handled and released in the
 * finally block. Registration is reported once per process, guarded by a static flag, and the
 * nested receiver routes ADM broadcasts to this handler.
 */
package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.util.Locale;

public class ADMManager extends ADMMessageHandlerBase implements	KeyConstants
{
  /**
   * Static, so it resets only when the process restarts; after the first onRegistered call, later
   * ids are neither sent nor stored.
   */
  private static boolean isRegisterdToRelianceServer = false;
  private static PowerManager.WakeLock wakeLock;

  public ADMManager()
  {
    super("ADMManager");
  }

  protected void onMessage(Intent intent)
  {
    try {
        // Only a non-null action other than the ADM receive action is skipped; an intent with no
        // action is handled as a message.
        if((intent.getAction() != null)&&(!intent.getAction().equals("com.amazon.device.messaging.intent.RECEIVE")))
        {
            //This is not ADM Push notification.
            return;
        }
      Util.showLog("Message Received for ADM");
      Context context = getApplicationContext();
      initializeWakeLock(context);
      if (wakeLock != null)
          wakeLock.acquire();

      Bundle extras = intent.getExtras();
      if ((extras != null) && (!extras.isEmpty()))
      {
        NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Util.showLog("Message Extras are not Empty");
        Notification notification = RGNotificationBuilder.getRemoteNotification(getApplicationContext(), extras);

        if (notification == null) {
          Util.showErrorLog("Notification is Null");
        }
        else
        {    
        	RGPushNotification.clearNotifications(context, extras.getString("message"), false);
          // Every notification uses the same id, so posting replaces any earlier notification from
          // this app with that id that is still in the tray.
          notiManager.notify(RGNotificationBuilder.notificationId, notification);
        }
      } else {
        Util.showLog("Message Extras are Empty, No Push Message in Tray");
      }
    }
    catch (Exception e) {
      Util.showErrorLog(e.getMessage());
    } finally {
      // The lock is not taken when the intent is skipped early
      if (wakeLock != null && wakeLock.isHeld())
        wakeLock.release();
    }
  }

  protected void onRegistered(String regId)
  {
    Util.showLog("Successfully Register: " + regId);
    if (!isRegisterdToRelianceServer) {
      // The id is stored and the flag is set even when the send step returned early for a null or
      // empty id.
      sendRegIdToRelianceServer(getApplicationContext(), regId);
      Util.putStringInSharedPref(getApplicationContext(), "rg_reg_id", regId);
      isRegisterdToRelianceServer = true;
    }
  }

  protected void onRegistrationError(String error)
  {
    Util.showErrorLog("Error In Registration");
  }

  protected void onUnregistered(String message)
  {
    Util.showLog("Device Unregistered from ADM " + message);
  }

  private void initializeWakeLock(Context context) {
    if (wakeLock == null) {
      PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
      // A partial wake lock: the CPU stays on and the screen may stay off.
      wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RG ADM Library");
    }
    Util.showLog("Acquiring wakelock");
  }

  /**
   * Builds a GET URL from the server base URL, the script name and device details as query
   * parameters, then hands it to NetworkUtil; the base URL is joined to the script name with no
   * separator.
   */
  protected static void sendRegIdToRelianceServer(Context context, String regId)
  {
    if ((regId == null) || (regId.isEmpty())) {
      return;
    }
    StringBuilder builder = new StringBuilder();
    builder.append(RGPushNotification.getPushNotificationURL(context));
    builder.append("enterDetailsAmazon1.0.php");
    // This lookup and the Android id lookup use the static RGPushNotification.context rather than
    // the context argument.
    builder.append("?app=").append(DeviceUtility.getAppVersionName(RGPushNotification.context));
    builder.append("&dev=").append(Build.MODEL);
    // Both os and sdk carry the API level; on API 19 they read os=Android_v19 and sdk=19.
    builder.append("&os=").append("Android_v").append(Build.VERSION.SDK_INT);
    builder.append("&reg=").append(regId);
    builder.append("&imi=").append(DeviceUtility.getAndroidId(RGPushNotification.context));
    builder.append("&manf=").append(Build.MANUFACTURER);
    builder.append("&sdk=").append(Build.VERSION.SDK_INT);
    builder.append("&lan=").append(Locale.getDefault().getLanguage());
    builder.append("&gid=").append(RGPushNotification.getGameId(context));
    NetworkUtil.sendGetRequestToURL(builder.toString());
  }

  public static class ADMBroadcastReceiver extends ADMMessageReceiver
  {
    public ADMBroadcastReceiver()
    {
      // Passing ADMManager.class makes received ADM intents go to ADMManager's callbacks.
      super(ADMManager.class);
    }
  }
}
