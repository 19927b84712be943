package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A tapped remote notification (or its Open Game action).
 */
public class RemoteNotificationOpenedReceiver extends BroadcastReceiver implements KeyConstants
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationOpenedManager.onOpen(context, intent);
	}
}
