package com.veldatro.plugins.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's receive and registration intents and the game's local-notification intent
 * (extra category rg_local_notification) and hands them to GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver implements KeyConstants
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		GCMIntentService.runIntentInService(context, intent, GCMIntentService.class.getName());
	}
}
