package com.veldatro.plugins.pushnotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Builds local and remote notifications from the JSON payload held under "message" in the Bundle.
 * All working state lives in static fields, so one build can see values left by the one before,
 * and builds on separate threads share them.
 */
class RGNotificationBuilder implements KeyConstants
{

	private static volatile boolean isImageDownloaded;

	private static String pushMessage;

	private static int smallIconId;

	private static volatile Bitmap largeImage;

	private static Bitmap largeIcon;

	/** Priority of Notification 0=normal, 1=high **/
	private static int notificationPriority = NotificationCompat.PRIORITY_DEFAULT;

	/**
	 * Set as a side effect of building. Remote high priority gets 1, other remote gets 2, and a
	 * payload flagged isLocalNotification gets 3. A local build without that flag keeps the
	 * previous value. clearNotifications cancels 1 and 2 for remote, 3 for local.
	 */
	protected static int notificationId;

	protected static Notification getLocalNotification(Context context, Bundle pushData)
	{
		JSONObject payload = Util.getJsonObject(pushData.getString("message"));
		if (payload == null)
		{
			return null;
		}
		NotificationCompat.Builder builder = prepareNotification(context, payload);
		if (builder == null)
		{
			return null;
		}

		// Intent for Open Notification
		builder.setContentIntent(getPendingIntent(context, payload, LocalNotificationOpenedReceiver.class));
		builder.setDeleteIntent(getDeleteIntent(context, payload, LocalNotificationCancelReceiver.class));
		// The public version is a snapshot of the builder at this point, so the intents must be
		// set first for the lock-screen copy to carry them too.
		builder.setPublicVersion(builder.build());
		Notification notification = builder.build();

		return notification;
	}

	protected static Notification getRemoteNotification(Context context, Bundle pushData)
	{
		// Wait 2 seconds before preparing the notification
		Util.showLog("Wait for 2 Sec to Prepare Contoso GCM service");
		// Blocks the calling thread about two seconds. An interrupt only cuts the current second
		// short; the loop still runs both passes.
		for (int i = 0; i < 2; i++)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		Util.showLog("GCM service prepared");
		String pushMessageStr = pushData.getString("message");
		Util.showLog("Message From Server: " + pushMessageStr);

		// Parse the push Payload and fetch all data
		JSONObject payload = Util.getJsonObject(pushMessageStr);
		if (payload == null)// Show notification only if payload is not null
		{
			Util.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
			return null;
		}
		NotificationCompat.Builder builder = prepareNotification(context, payload);
		if (builder == null)// Show notification only if builder instance is not null
		{
			Util.showErrorLog("Builder is null, No Notification");
			return null;
		}

		// High priority uses action buttons in place of content and delete intents. It is ongoing,
		// so it cannot be swiped away. Its id 1 is cancelled by clearNotifications with remote id 2.
		if (notificationPriority == NotificationCompat.PRIORITY_HIGH)
		{
			/** Custom Design for High Priority Notification **/

			// Used default resource
			builder.addAction(android.R.drawable.ic_delete, "Cancel", getDeleteIntent(context, payload, RemoteNotificationCancelReceiver.class));
			builder.addAction(android.R.drawable.ic_media_play, "Open Game", getPendingIntent(context, payload, RemoteNotificationOpenedReceiver.class));
			builder.setOngoing(true);
			notificationId = 1;
		}
		else
		{
			// Intent for Open Notification
			notificationId = 2;
			builder.setContentIntent(getPendingIntent(context, payload, RemoteNotificationOpenedReceiver.class));
			builder.setDeleteIntent(getDeleteIntent(context, payload, RemoteNotificationCancelReceiver.class));
		}

		builder.setPublicVersion(builder.build());
		Notification notification = builder.build();
		return notification;
	}

	@SuppressLint("DefaultLocale")
	private static NotificationCompat.Builder prepareNotification(Context context, JSONObject payload)
	{
		// Writes shared static fields. A failed check below still leaves them overwritten.
		pushMessage = Util.getStringFromJson(payload, "message");
		largeIcon = getBitmapFromImageName(context, "rg_push_large_icon");
		smallIconId = context.getResources().getIdentifier("rg_push_small_icon", "drawable", context.getPackageName());
		String priority = Util.getStringFromJson(payload, "highPriority");
		// "yes" (trimmed, any case) is high; anything else resets the static field to default.
		notificationPriority = priority != null && priority.trim().toLowerCase().equals("yes") ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT;

		/** Fail Safe Mechanism **/
		if (pushMessage == null)
		{
			Util.showErrorLog("Push Message is Null, Unable to show notification");
			return null;
		}

		/** Fail Safe Mechanism **/
		if (largeIcon == null)
		{
			Util.showErrorLog("Large Icon Bitmap not found");
			return null;
		}

		/** Fail Safe Mechanism **/
		if (smallIconId <= 0)
		{
			Util.showErrorLog("Small Icon Bitmap not found");
			return null;
		}
		// All checks run before the payload is saved, so nothing is persisted for a notification
		// that will not be shown.
		if (!isPushPayloadValid(payload))// Show Notification only if payload is valid
		{
			return null;
		}

		/** Save Push Data(pushData) for Developer. Could be fetched in Unity when Clicked **/
		savePushDataForDeveloper(payload, context);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Each build bumps one counter: the local one for a local payload, else the remote one.
		builder.setAutoCancel(true).setContentTitle("1 New Message").setContentText(pushMessage).setSubText(DeviceUtility.getApplicationName(context))
				.setLargeIcon(largeIcon).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(smallIconId)
				.setTicker(pushMessage).setPriority(notificationPriority).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
				.setStyle(getNotificationStyle(context, payload));

		if (Util.getBooleanFromJson(payload, "isLocalNotification"))
		{
			notificationId = 3;
			builder.setNumber(getTotalLocalNotiCount(context));
		}
		else
		{
			builder.setNumber(getTotalRemoteNotiCount(context));
		}

		return builder;
	}

	/**
	 * Check Push Payload Before Showing Notification
	 * 
	 * @return true if category is set and its required value is not null or empty
	 */
	private static boolean isPushPayloadValid(JSONObject payload)
	{
		String category = Util.getStringFromJson(payload, "category");
		if (category == null || category.isEmpty())
		{
			return false;
		}
		// Category match is case-insensitive. Only "url" and "reward" need a second field; any
		// other category passes.
		String nullCheck = "";
		if (category.equalsIgnoreCase("url"))
		{
			nullCheck = Util.getStringFromJson(payload, "url");
		}
		else if (category.equalsIgnoreCase("reward"))
		{
			nullCheck = Util.getStringFromJson(payload, "pushData");
		}
		else
		{
			nullCheck = "valid";
		}
		if (nullCheck == null || nullCheck.isEmpty())
		{
			Util.showLog("Category: " + category + ", Value: " + nullCheck);
			return false;
		}

		return true;
	}

	/**
	 * Category is non-null here because isPushPayloadValid already rejected a missing one. Image
	 * categories get a big picture; everything else gets big text.
	 */
	private static NotificationCompat.Style getNotificationStyle(Context context, JSONObject payload)
	{
		String pushMsgcategory = Util.getStringFromJson(payload, "category");

		// Show Image Notification, When image from server is provided
		if (pushMsgcategory.equalsIgnoreCase("image_url"))
		{
			return getImageStyle(context, payload, false);
		}

		// Show Image Notification, when image name only is provided and the image is available in
		// Local storage
		else if (pushMsgcategory.equalsIgnoreCase("image_local"))
		{
			return getImageStyle(context, payload, true);
		}

		// Show Big text notification for all other type of message
		else if (pushMsgcategory.equalsIgnoreCase("message") || pushMsgcategory.equalsIgnoreCase("reward")
				|| pushMsgcategory.equalsIgnoreCase("url"))
		{
			return getBigTextStyle(context, payload);
		}
		else
		{
			return getBigTextStyle(context, payload);
		}
	}

	/**
	 * Request code 1001 and FLAG_UPDATE_CURRENT are shared by every build for the same receiver
	 * class. Extras do not make intents distinct, so a newer notification rewrites the payload
	 * seen by an older one's tap.
	 */
	private static PendingIntent getPendingIntent(Context context, JSONObject payload, Class<?> clazz)
	{
		Intent intent = new Intent(context.getApplicationContext(), clazz);

		// Required to fetch Category in Receiver
		intent.putExtra("category", Util.getStringFromJson(payload, "category"));

		intent.putExtra("message", payload.toString());

		// Pending Intent for Open Notification
		PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1001, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}

	/**
	 * Same request code as getPendingIntent. This one stays separate only because the receiver
	 * class differs.
	 */
	private static PendingIntent getDeleteIntent(Context context, JSONObject payload, Class<?> clazz)
	{
		Intent intent = new Intent(context.getApplicationContext(), clazz);
		intent.putExtra("message", payload.toString());

		// Pending Intent for Delete Intent
		PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 1001, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}

	private static NotificationCompat.BigTextStyle getBigTextStyle(Context context, JSONObject payload)
	{
		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		style.bigText(Util.getStringFromJson(payload, "message"));
		return style;
	}

	private static NotificationCompat.Style getImageStyle(Context context, JSONObject payload, boolean isLocalImage)
	{
		// Must be cleared first. getLargeImage tests largeImage for null to choose its fallbacks,
		// and a bitmap left from an earlier build would otherwise be reused.
		largeImage = null;
		largeImage = getLargeImage(context, payload, isLocalImage);
		if (largeImage == null)
		{
			return null;
		}
		NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
		style.bigPicture(largeImage);
		return style;
	}

	/**
	 * Select Large Image for Notification if Category=image. If url of image server is provided,
	 * then download the image and set in Style. If Local Image Name is provided then it finds the
	 * large image from drawable folder. Otherwise the Default Image is used.
	 */

	private static Bitmap getLargeImage(Context context, JSONObject payload, boolean isLocal)
	{

		// Download Image from url if only url is provided
		if (isLocal)
		{
			isImageDownloaded = true;
		}
		else
		{
			getImageFromURL(Util.getStringFromJson(payload, "imageUrl"));
		}

		/** Wait until Image Downloading in completed **/
		while (!isImageDownloaded)
		{
			try
			{
				System.out.println("RG_GCM: Waiting for Download");
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		System.out.println("RG_GCM: Download Finish");

		// If URL didn't provide any large image, then fetch it by local image name from drawable
		if (largeImage == null)
		{
			String imageName = Util.getStringFromJson(payload, "imageNameLocal");

			// check if local image name is provided
			if (imageName != null && !imageName.trim().isEmpty())
			{
				// if extension is provided, remove it

				if (imageName.contains("."))
				{
					int index = imageName.indexOf('.');
					imageName = imageName.substring(0, index);
				}
				largeImage = getBitmapFromImageName(context, imageName);
			}
		}

		/** If both url and image name provided in payload is null, use default large image **/
		if (largeImage == null)
		{
			largeImage = getBitmapFromImageName(context, "rg_push_notification_image");
		}

		return largeImage;
	}

	private static Bitmap getBitmapFromImageName(Context context, String largeImageName)
	{
		Bitmap largeImageBitmap = null;
		// getIdentifier gives 0 for a missing name, which leaves the result null.
		int imageId = context.getResources().getIdentifier(largeImageName, "drawable", context.getPackageName());
		if (imageId > 0)
		{
			largeImageBitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), imageId);
		}
		return largeImageBitmap;
	}

	/**
	 * Sets the flag to false before the thread starts, and finally sets it to true whatever the
	 * outcome, so the waiting loop always ends. A null or blank URL sets it at once and leaves
	 * largeImage untouched. A failed download or decode leaves it null.
	 */
	public static void getImageFromURL(final String url)
	{
		try
		{
			if (url == null || url.trim().isEmpty())
			{
				isImageDownloaded = true;
				return;
			}

			isImageDownloaded = false;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						URLConnection connection = new URL(url).openConnection();
						// A stalled server fails the download after these, and the build goes on.
						connection.setConnectTimeout(10000);
						connection.setReadTimeout(10000);
						InputStream in = connection.getInputStream();
						try
						{
							largeImage = BitmapFactory.decodeStream(in);
						}
						finally
						{
							in.close();
						}
					}
					catch (MalformedURLException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						isImageDownloaded = true;
					}
				}
			}).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isImageDownloaded = true;
		}
	}

	/**
	 * Save the Push Data in a file, so it can be fetched when the notification is clicked from
	 * the Notification Drawer.
	 */
	private static void savePushDataForDeveloper(JSONObject payload, Context context)
	{
		String notificationFileName = "remote_notification_file.bin";
		// Case-insensitive, like validation. The local flag, checked after, overrides both choices.
		if (Util.getStringFromJson(payload, "category").equalsIgnoreCase("reward"))
		{
			notificationFileName = "file_.bin";
		}
		PushNotificationData saveNotification = new PushNotificationData();
		saveNotification.pushData = Util.getStringFromJson(payload, "pushData");
		// Saved as not clicked. getSavedPushData returns nothing for this file until the flag is
		// set to true elsewhere.
		saveNotification.isPushMsgClicked = false;

		if (Util.getBooleanFromJson(payload, "isLocalNotification"))
		{
			notificationFileName = "local_notification_file.bin";
		}

		Util.serializeObject(context, saveNotification, notificationFileName);
		Util.showLog("Message Saved For Developer: " + notificationFileName);
	}

	private static int getNotificationCount(Context context, String key)
	{
		return Util.getIntFromSharedPref(context, key);
	}

	private static int getTotalRemoteNotiCount(Context context)
	{
		increaseNotificationCount(context, "rg_notification_count_remote");
		return getNotificationCount(context, "rg_notification_count_remote");
	}

	private static int getTotalLocalNotiCount(Context context)
	{
		increaseNotificationCount(context, "rg_notification_count_local");
		return getNotificationCount(context, "rg_notification_count_local");
	}

	/**
	 * Adds one per built notification until a reset writes 0 back.
	 */
	private static void increaseNotificationCount(Context context, String key)
	{
		int count = Util.getIntFromSharedPref(context, key);
		++count;
		Util.putIntInSharedPref(context, key, count);
	}

	/**
	 * To Reset Remote Notification Count
	 */
	public static void resetRemoteNotiCount(Context context)
	{
		Util.putIntInSharedPref(context, "rg_notification_count_remote", 0);
	}

	/**
	 * To Reset Local Notification Count
	 */
	public static void resetLocalNotiCount(Context context)
	{
		Util.putIntInSharedPref(context, "rg_notification_count_local", 0);
	}

	/**
	 * To Clear the Remote Notification History (Notification Count)
	 */
	public static void clearRemoteNotiHistory(Context context)
	{
		resetRemoteNotiCount(context);
	}

	/**
	 * To Clear the Local Notification History (Notification Count)
	 */
	public static void clearLocalNotiHistory(Context context)
	{
		resetLocalNotiCount(context);
	}

}
