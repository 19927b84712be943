package com.veldatro.plugins.pushnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldatro.plugins.pushnotification.utils.DeviceUtility;
import com.veldatro.plugins.pushnotification.utils.NetworkUtil;
import com.veldatro.plugins.pushnotification.utils.Util;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Registers the device with GCM or ADM, then reports the registration id to the push server and to
 * Unity. State is static and shared by every caller in the process.
 */
public class RGPushNotification implements PushNotificationListener, KeyConstants
{

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String TAG = "RG_GCM: ";
	protected static Context context;
	private static GoogleCloudMessaging gcm;

	private static PushNotificationListener listener;

	private static String regId;
	private static String appId;

	/**
	 * Register on Google Server and get a Registration Id in return. The Registration Id is sent
	 * to the push server and to Unity.
	 * 
	 * @param context
	 *            Context of the activity
	 * @param appId
	 *            Sender Id from Google Cloud Account
	 * @param gameId
	 *            Provided in Registration
	 * @param serverURL
	 *            Push Notification Server URL
	 * @return Saved Registration Id, or null if registration with Google Server has started.
	 */
	public static String registerForGCM(final Context context, final String appId, final String gameId, final String serverURL)
	{

		RGPushNotification.context = context;
		// The background registration reports through this listener, so it must be set before
		// registerWithGCM runs. unregisterFromGCM also calls it, so registerForGCM has to run
		// first.
		listener = new RGPushNotification();

		// Save Sender Id
		RGPushNotification.appId = appId;
		saveGameId(context, gameId);
		savePushNotificationURL(context, serverURL);

		// If Google Play found, Proceed with GCM else give notification to user
		if (DeviceUtility.checkPlayServices(context))
		{
			gcm = GoogleCloudMessaging.getInstance(context);
			// Null when no id is stored or the app version changed since it was saved.
			regId = getRegistrationId(context);

			// If Registration Id is not found, wait until get it from Google Server
			if (regId == null || regId == "")
			{
				// Returns null while registration runs in the background. The id reaches the
				// server and Unity later through the listener.
				registerWithGCM(context, appId);
				return null;
			}
		}
		else
		// If No valid Google Play Services Found
		{
			Log.w(TAG, "RG_GCM: No valid Google Play Services Found");
		}
		// Without Play Services, regId keeps whatever static value it already had, null on first
		// use. A null or empty id is not sent to the server, and Unity receives "".
		listener.onRegistrationReceived(context, regId);
		Util.showLog("Saved Registration Id" + regId);
		return regId;
	}

	/**
	 * Register with Amazon Device Messaging and send the saved Registration Id to the push server.
	 * 
	 * @param context
	 *            Context of the activity
	 * @param gameId
	 *            Provided in Registration
	 * @param serverURL
	 *            Push Notification Server URL
	 * @return always null
	 */
	public static String registerForADM(final Context context, final String gameId, final String serverURL)
	{
		Util.showLog("Registering for Amazon Push Notification");
		RGPushNotification.context = context;

		// Save Game Id and Server URL
		saveGameId(context, gameId);
		savePushNotificationURL(context, serverURL);
		if (!DeviceUtility.isADMAvailable())
		{
			Util.showErrorLog("ADM is Not Available in This Device");
			return null;
		}
		ADM adm = new ADM(context);
		if (adm.getRegistrationId() == null)
		{
			// ADM registration completes later, so the id read below is the one saved earlier
			// under rg_reg_id, not the result of this call.
			adm.startRegister();
		}
		String regid = Util.getStringFromPref(context, "rg_reg_id");
		ADMManager.sendRegIdToRelianceServer(context, regid);
		return null;
	}

	/**
	 * Unregister from GCM
	 * 
	 * @param context
	 *            Context of the activity
	 */
	public static void unregisterFromGCM(Context context)
	{
		gcm = GoogleCloudMessaging.getInstance(context);
		try
		{
			gcm.unregister();
			listener.onUnregistrationReceived(context);
		}
		catch (IOException e)
		{
			Util.showErrorLog(e.getMessage());
		}

	}

	/**
	 * Unregister from ADM
	 * 
	 * @param context
	 *            Context of the activity
	 */
	public static void unregisterFromADM(Context context)
	{
		try
		{
			ADM adm = new ADM(context);
			adm.startUnregister();
		}
		catch (Exception e)
		{
			Util.showErrorLog(e.getMessage());
		}

	}

	@Override
	public void onRegistrationReceived(Context context, String newRegId)
	{
		Util.showLog("new Registration Id " + newRegId);
		sendRegIdToRelianceServer(context, newRegId, getGameId(context), getPushNotificationURL(context));
		sendRegIdToUnity(newRegId);
	}

	@Override
	public void onUnregistrationReceived(Context context)
	{
		Util.showLog("Unregistered from GCM Successfully");

	}

	private static void sendRegIdToRelianceServer(Context context, String regId, String gameId, String url)
	{
		if (regId == null || regId.isEmpty())
		{
			Util.showErrorLog("Reg Id is null or empty");
			return;
		}
		StringBuilder parameters = new StringBuilder();
		// The script name is appended directly to url, so the base must end in a slash. Model,
		// manufacturer and language are encoded; the other values go in as they are. SDK 23 gives
		// os=Android_v23.
		parameters.append(url).append("enterDetailsAndroid1.0.php").append("?app=").append(DeviceUtility.getAppVersionName(context)).append("&dev=")
				.append(Uri.encode(Build.MODEL)).append("&os=").append("Android_v").append(Build.VERSION.SDK_INT).append("&reg=").append(regId)
				.append("&imi=").append(DeviceUtility.getAndroidId(context)).append("&manf=").append(Uri.encode(Build.MANUFACTURER))
				.append("&sdk=").append(Build.VERSION.SDK_INT).append("&lan=").append(Uri.encode(Locale.getDefault().getLanguage()))
				.append("&gid=").append(gameId);
		NetworkUtil.sendGetRequestToURL(parameters.toString());
	}

	private static void sendRegIdToUnity(String newRegId)
	{
		if (newRegId == null || newRegId.isEmpty())
		{
			RGUnityController.onRemoteRegistration("");
		}
		else
		{
			RGUnityController.onRemoteRegistration(newRegId);
		}
	}

	private static void registerWithGCM(final Context context, final String senderId)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Util.showLog("Start Registration with google Server");
				try
				{
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					Util.showLog("GCM Project ID:" + senderId);

					// Register Device With Google
					regId = gcm.register(senderId);
					Util.showLog("Device Registered Successfully, \n" + regId);
					storeRegId(context, regId);

					if (listener != null)
					{
						listener.onRegistrationReceived(context, regId);
					}
				}
				catch (Exception e)
				{
					Util.showLog("Erorr in registration " + (e.getMessage() != null ? e.getMessage() : ""));
					sendRegIdToUnity(null);
				}
			}
		}).start();
	}

	private static void storeRegId(Context context, String regId)
	{
		final int appVersion = DeviceUtility.getAppVersionCode(context);
		Util.showLog("Saving reg Id on App version: " + appVersion);
		SharedPreferences prefs = getSharedPref(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// The id is stored with the version code so that an app update forces a new registration
		// in getRegistrationId.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
		Util.showLog("Saved New Reg Id successfully");
	}

	/**
	 * <p>
	 * Get Saved Register Id in Shared Preferences. It checks app version and returns null if the
	 * Registration Id is not found or the app version changed, which triggers a re-registration
	 * <p>
	 * 
	 * @param context
	 *            Application context
	 * @return Registration Id saved in Shared Preferences
	 */
	private static String getRegistrationId(Context context)
	{
		final SharedPreferences prefs = getSharedPref(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId == null || registrationId.equals(""))
		{
			Util.showLog("Registration Not Found");
			return null;
		}
		// If app version changed since the Registration Id was saved, register again
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = DeviceUtility.getAppVersionCode(context);

		if (registeredVersion != currentVersion)
		{
			Util.showLog("App version Changed, Will register again");
			return null;
		}
		return registrationId;
	}

	/**
	 * To Clear Remote or Local Notification from NotificationBar. <br>
	 * 1. This only clears the notification from the drawer, this cannot clear data Show in Unity
	 * 
	 * @param context
	 * @param message
	 *            Push Payload of the notification
	 * @param clearHistory
	 *            Reset the notification count too
	 */
	protected static void clearNotifications(Context context, String message, boolean clearHistory)
	{
		// Remote Notification has id 2 (1 when high priority), Local Notification has id 3
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// check from payload if the notification was local then clear local notification else clear
		// remote

		Util.showLog("pushPayload:" + message);
		JSONObject payload = Util.getJsonObject(message);
		if (message == null || payload == null)
		{
			manager.cancelAll();
			Util.showLog("Cancelled All Notification");
		}
		else
		{
			Util.showLog("isLocal: " + Util.getBooleanFromJson(payload, "isLocalNotification"));
			Util.showLog("is Local: " + payload.toString());
			// Ids 3, 2 and 1 match those set by RGNotificationBuilder. Saved data stays for the
			// game's getDataFor* calls.
			if (Util.getBooleanFromJson(payload, "isLocalNotification"))
			{
				if (clearHistory)
				{
					RGNotificationBuilder.clearLocalNotiHistory(context);
				}
				manager.cancel(3);
				Util.showLog("Cancelled Local Notification");
			}
			else
			{

				if (clearHistory)
				{
					RGNotificationBuilder.clearRemoteNotiHistory(context);
				}
				manager.cancel(2);
				manager.cancel(1);
				Util.showLog("Cancelled Remote Notification");
			}
		}
	}

	/**
	 * Clear Remote Data from File
	 * 
	 * @param context
	 *            Activity context
	 */
	protected static void clearRemoteDataForDeveloper(Context context)
	{
		Util.deleteSerializedObject(context, "remote_notification_file.bin");
	}

	/**
	 * Clear Local Data from File
	 * 
	 * @param context
	 *            Activity context
	 */
	protected static void clearLocalDataForDeveloper(Context context)
	{
		Util.deleteSerializedObject(context, "local_notification_file.bin");
	}

	/**
	 * Clear Reward Data from File
	 * 
	 * @param context
	 *            Activity context
	 */
	protected static void clearRewardDataForDeveloper(Context context)
	{
		Util.deleteSerializedObject(context, "file_.bin");
	}

	/**
	 * Read the Push Data saved in the given file
	 * 
	 * @return Push Data provided by Server if the push message was clicked, else null
	 */
	protected static String getSavedPushData(Context context, String filePath)
	{
		try
		{
			PushNotificationData notificationFromFile = (PushNotificationData) Util.deserializeObject(context, filePath);

			// If Push message clicked then return the value saved else return null
			if (notificationFromFile != null && notificationFromFile.isPushMsgClicked)
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("pushClicked", notificationFromFile.isPushMsgClicked);
				jsonObj.put("pushData", notificationFromFile.pushData);

				return jsonObj.toString();
			}
		}
		catch (Exception ex)
		{
			Util.showErrorLog(ex.getMessage());
		}

		return null;
	}

	private static SharedPreferences getSharedPref(Context context)
	{
		// The preferences file is named after the class, so renaming the class loses the stored id
		// and forces a new registration.
		return context.getSharedPreferences(RGPushNotification.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static void saveGameId(Context context, String gameId)
	{
		Util.putStringInSharedPref(context, "rg_game_id", gameId);
	}

	private static void savePushNotificationURL(Context context, String url)
	{
		Util.putStringInSharedPref(context, "rg_push_url", url);
	}

	protected static String getGameId(Context context)
	{
		return Util.getStringFromPref(context, "rg_game_id");
	}

	protected static String getPushNotificationURL(Context context)
	{
		return Util.getStringFromPref(context, "rg_push_url");
	}

	/**
	 * it should be use when need parameter passed to be fetch from reward file
	 * 
	 * @return Push Data provided by Server
	 */
	public static String getDataForReward(Context context)
	{
		// Read once: the file is deleted only after clicked data is returned, so the next call
		// gives null. Unclicked data stays in place.
		String data = getSavedPushData(context, "file_.bin");
		if (data != null) // If value saved in file and not null
		{
			clearRewardDataForDeveloper(context); // Clear File
		}
		return data;
	}

	/**
	 * it should be use when need parameter passed to be fetch from Remote Notification file
	 * 
	 * @return Push Data provided by Server
	 */
	public static String getDataForRemoteNotification(Context context)
	{
		String data = getSavedPushData(context, "remote_notification_file.bin");
		if (data != null) // If value saved in file and not null
		{
			clearRemoteDataForDeveloper(context); // Clear File
		}
		return data;
	}

	/**
	 * it should be use when need parameter passed to be fetch from Local Notification file
	 * 
	 * @return Push Data provided by Server
	 */
	public static String getDataForLocalNotification(Context context)
	{
		String data = getSavedPushData(context, "local_notification_file.bin");
		if (data != null) // If value saved in file and not null
		{
			clearLocalDataForDeveloper(context); // Clear File
		}
		return data;
	}

	/**
	 * Get Saved App Id
	 */
	public static String getApplicationId()
	{
		// Null until registration has set it in this process.
		return appId;
	}

	/**
	 * Get Saved Registration Id
	 */
	public static String getRegistrationId()
	{
		// Null until registration has set it in this process. With GCM it also stays null until
		// the background registration finishes.
		return regId;
	}

}
