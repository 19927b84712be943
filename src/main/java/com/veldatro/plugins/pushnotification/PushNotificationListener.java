package com.veldatro.plugins.pushnotification;

import android.content.Context;

/**
 * Told when a registration id arrives or the device is unregistered.
 */
public interface PushNotificationListener
{
	void onRegistrationReceived(Context context, String regId);

	void onUnregistrationReceived(Context context);
}
