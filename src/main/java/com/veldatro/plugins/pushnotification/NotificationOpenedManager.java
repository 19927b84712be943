/*
 * Handles a tap on a push or local notification. It picks what to launch from the intent's
 * category and payload, marks the stored notification record as clicked, tells Unity, opens the
 * chosen activity, then sends the push acknowledgement to the server and clears notifications. The
 * payload JSON from the message extra is kept in a static field that each helper rereads. A second
 * static flag records whether the last parsed payload was local, so onOpen must set both before
 * any helper runs.
 */
package com.veldatro.plugins.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import org.json.JSONObject;

public class NotificationOpenedManager implements KeyConstants
{
  private static String pushPayloadData = null;
  private static boolean isLocalNotification = false;

  public static void onOpen(Context context, Intent intent)
  {
    // Both statics are reset because they outlive a call; the helpers below read them rather than
    // their arguments.
    pushPayloadData = null;
    isLocalNotification = false;
    pushPayloadData = intent.getStringExtra("message");
    Intent intentToLaunch = null;
    try
    {
      String category = intent.getStringExtra("category");
      if ((category == null) || (category.isEmpty())) {
        Util.showErrorLog("Push Notification Canceled");
        // Returning here also skips the server acknowledgement and the notification clearing after
        // the try block.
        return;
      }

      if ((category.equalsIgnoreCase("image_local")) || (category.equalsIgnoreCase("image_url"))) {
        intentToLaunch = getLaunchIntent(intent, context);
        modifyPushDataForDeveloper(intent, context, "remote_notification_file.bin");
        sendAckToUnity(pushPayloadData);
      }
      else if (category.equalsIgnoreCase("message")) {
        intentToLaunch = getIntentToLaunchGame(context);
        modifyPushDataForDeveloper(intent, context, "remote_notification_file.bin");
        sendAckToUnity(pushPayloadData);
      }
      else if ((!category.equalsIgnoreCase("reward")) && (!isRewardDataExists(context))) {
        if (category.equalsIgnoreCase("url")) {
          intentToLaunch = getLaunchIntentForURL(intent);
          modifyPushDataForDeveloper(intent, context, "remote_notification_file.bin");
        }
      }
      else {
        // Reached for category reward, or for a category not matched above while an unclicked
        // reward record exists in file_.bin; the game is launched and the reward record is marked.
        intentToLaunch = getIntentToLaunchGame(context);
        modifyPushDataForDeveloper(intent, context, "file_.bin");
        RGUnityController.sendRewardDataToUnity(context);
      }
      // Marks a pending reward record after the earlier branches. For example, a message tap with
      // an unclicked record in file_.bin and a remote payload that parses marks both the remote
      // file and file_.bin. It depends on isLocalNotification, which only the most recent
      // modifyPushDataForDeveloper call set.
      if ((!category.equalsIgnoreCase("reward")) && (isRewardDataExists(context)) && (!isLocalNotification)) {
        modifyPushDataForDeveloper(intent, context, "file_.bin");
      }

      if (intentToLaunch != null) {
        Context appContext = context.getApplicationContext();
        appContext.startActivity(intentToLaunch);
      } else {
        Util.showLog("Intent to launch is null");
      }
    } catch (Exception e) {
      Util.showErrorLog(e.getMessage());
    }
    // These run after success or after a caught exception, but not after the empty-category
    // return.
    sendAckToRelianceServer(context, pushPayloadData);
    RGPushNotification.clearNotifications(context, pushPayloadData, true);
  }

  public static boolean isRewardDataExists(Context context)
  {
    // A null record, or one already clicked, means no reward is pending.
    PushNotificationData rewardData = 
      (PushNotificationData)Util.deserializeObject(context, "file_.bin");
    return (rewardData != null) && (!rewardData.isPushMsgClicked);
  }

  /**
   * Marks the stored record clicked and writes it back, using local_notification_file.bin instead
   * of the given file when the payload's isLocalNotification is true. An unparsable payload
   * returns before isLocalNotification is touched, and a null record leaves nothing to save.
   */
  private static void modifyPushDataForDeveloper(Intent intent, Context context, String defaultFileName)
  {
    JSONObject pushJsonPayload = Util.getJsonObject(pushPayloadData);
    if (pushJsonPayload == null) {
      Util.showLog("Error in Saving Message For Developer");
      return;
    }

    isLocalNotification = Util.getBooleanFromJson(pushJsonPayload, "isLocalNotification");
    if (isLocalNotification) {
      defaultFileName = "local_notification_file.bin";
    }
    Util.showLog("FileNAme: " + defaultFileName);
    PushNotificationData pnData = 
      (PushNotificationData)Util.deserializeObject(context, 
      defaultFileName);
    if (pnData != null) {
      pnData.isPushMsgClicked = true;
      Util.serializeObject(context, pnData, defaultFileName);
      Util.showLog("Message Saved For Developer: " + defaultFileName + 
        " :data: " + pnData.toString());
    }
  }

  /**
   * Starts from the game's launch intent and switches to a URL view intent only when the payload
   * has a non-empty url.
   */
  private static Intent getLaunchIntent(Intent intent, Context context)
  {
    Intent launchIntent = getIntentToLaunchGame(context);
    JSONObject jsonObject = Util.getJsonObject(pushPayloadData);
    if (jsonObject != null) {
      String pushUrl = Util.getStringFromJson(jsonObject, "url", null);
      if ((pushUrl != null) && (!pushUrl.isEmpty())) {
        launchIntent = getLaunchIntentForURL(intent);
      }
    }
    return launchIntent;
  }

  private static Intent getIntentToLaunchGame(Context context)
  {
    PackageManager packageManager = context.getPackageManager();
    Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
    return launchIntent;
  }

  private static Intent getLaunchIntentForURL(Intent intent)
  {
    JSONObject pushJsonPayload = Util.getJsonObject(pushPayloadData);
    if (pushJsonPayload == null) {
      return null;
    }
    String url = Util.getStringFromJson(pushJsonPayload, "url");

    if ((url == null) || (url.isEmpty()))
    {
      Util.showLog("Url is Empty or null");
      return null;
    }

    Intent launchIntent = new Intent(Intent.ACTION_VIEW);
    launchIntent.setData(Uri.parse(url));
    // A new task, because onOpen starts it from the application context.
    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return launchIntent;
  }

  private static void sendAckToUnity(String pushPayloadData) {
    JSONObject pushJsonPayload = Util.getJsonObject(pushPayloadData);

    if ((pushPayloadData == null) || (pushJsonPayload == null)) {
      Util.showLog("Cannot called Unity Functions, Payload is Null");
      return;
    }

    boolean isLocalPush = Util.getBooleanFromJson(pushJsonPayload, "isLocalNotification");

    if (isLocalPush)
    {
      // Both Unity callbacks receive an empty string, so the payload itself is not passed on.
      RGUnityController.onLocalNotificationOpened("");
      Util.showLog("Local Notification Opened");
    }
    else {
      RGUnityController.onRemoteNotificationOpened("");
      Util.showLog("Remote Notification Opened");
    }
  }

  private static void sendAckToRelianceServer(Context context, String pushPayload)
  {
    // No acknowledgement is sent when ADM is available, when the payload does not parse, or for
    // local notifications.
    if (DeviceUtility.isADMAvailable()) {
      return;
    }
    JSONObject pushJsonPayload = Util.getJsonObject(pushPayload);
    if (pushJsonPayload == null) {
      Util.showLog("Error in Sending Ack");
      return;
    }

    boolean isNotificationLocal = Util.getBooleanFromJson(pushJsonPayload, "isLocalNotification");

    if (isNotificationLocal) {
      return;
    }
    StringBuilder builder = new StringBuilder();
    builder.append(RGPushNotification.getPushNotificationURL(context));
    builder.append("enterNotifyPushAndroid1.0.php");
    builder.append("?imi=").append(DeviceUtility.getAndroidId(context));
    // A payload without pnid sends an empty pid.
    builder.append("&pid=").append(Util.getStringFromJson(pushJsonPayload, "pnid", ""));
    builder.append("&flag=").append("1");
    builder.append("&gid=").append(RGPushNotification.getGameId(context));
    NetworkUtil.sendGetRequestToURL(builder.toString());
  }
}
