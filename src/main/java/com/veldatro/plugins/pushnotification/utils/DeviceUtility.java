package com.veldatro.plugins.pushnotification.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's version and label, the device's id, and which push service the device has.
 */
public class DeviceUtility
{
	private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException
	{
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getAppVersionName(Context context)
	{
		try
		{
			return packageInfo(context).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	public static int getAppVersionCode(Context context)
	{
		try
		{
			return packageInfo(context).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	public static String getApplicationName(Context context)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getAndroidId(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Google Play services (its package) is installed on the device. */
	public static boolean checkPlayServices(Context context)
	{
		try
		{
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/** An Amazon device: ADM's classes load and the manufacturer is Amazon. */
	public static boolean isADMAvailable()
	{
		try
		{
			Class.forName("com.amazon.device.messaging.ADM");
		}
		catch (ClassNotFoundException e)
		{
			return false;
		}
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
