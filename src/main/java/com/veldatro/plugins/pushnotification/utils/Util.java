package com.veldatro.plugins.pushnotification.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logging, the plug-in's shared preferences, objects saved in the app's files, and JSON helpers.
 */
public class Util
{
	private static final String TAG = "RG_GCM";
	private static final String PREFS = "rg_push_notification";

	public static void showLog(String message)
	{
		Log.d(TAG, String.valueOf(message));
	}

	public static void showErrorLog(String message)
	{
		Log.e(TAG, String.valueOf(message));
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void putStringInSharedPref(Context context, String key, String value)
	{
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved string, or null. */
	public static String getStringFromPref(Context context, String key)
	{
		return prefs(context).getString(key, null);
	}

	public static void putIntInSharedPref(Context context, String key, int value)
	{
		prefs(context).edit().putInt(key, value).commit();
	}

	/** The saved int, or 0. */
	public static int getIntFromSharedPref(Context context, String key)
	{
		return prefs(context).getInt(key, 0);
	}

	public static void serializeObject(Context context, Object object, String fileName)
	{
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE)))
		{
			out.writeObject(object);
		}
		catch (Exception e)
		{
			showErrorLog("Cannot save " + fileName + ": " + e);
		}
	}

	/** The object saved under fileName, or null when it is missing or unreadable. */
	public static Object deserializeObject(Context context, String fileName)
	{
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName)))
		{
			return in.readObject();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void deleteSerializedObject(Context context, String fileName)
	{
		context.deleteFile(fileName);
	}

	/** The parsed object, or null for null or bad JSON. */
	public static JSONObject getJsonObject(String json)
	{
		if (json == null)
		{
			return null;
		}
		try
		{
			return new JSONObject(json);
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	/** The value as a string, or null when absent. */
	public static String getStringFromJson(JSONObject json, String key)
	{
		return getStringFromJson(json, key, null);
	}

	public static String getStringFromJson(JSONObject json, String key, String defaultValue)
	{
		return json.optString(key, defaultValue);
	}

	/** The value as a boolean, false when absent. */
	public static boolean getBooleanFromJson(JSONObject json, String key)
	{
		return json.optBoolean(key, false);
	}
}
