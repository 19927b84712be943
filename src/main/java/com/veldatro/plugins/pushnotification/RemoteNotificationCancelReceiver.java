package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A dismissed remote notification (or its Cancel action): clears it and its count.
 */
public class RemoteNotificationCancelReceiver extends BroadcastReceiver implements KeyConstants
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		RGPushNotification.clearNotifications(context, intent.getStringExtra("message"), true);
	}
}
