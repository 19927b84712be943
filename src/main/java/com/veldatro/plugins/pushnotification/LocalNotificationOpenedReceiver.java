package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A tapped local notification (or its Open Game action).
 */
public class LocalNotificationOpenedReceiver extends BroadcastReceiver implements KeyConstants
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationOpenedManager.onOpen(context, intent);
	}
}
