package com.veldatro.plugins.pushnotification;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

/**
 * A local notification, from the extras of the intent the game scheduled.
 */
public class RGLocalNotification implements KeyConstants
{
	public static Notification getNotification(Context context, Bundle extras)
	{
		return RGNotificationBuilder.getLocalNotification(context, extras);
	}
}
