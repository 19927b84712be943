package com.veldatro.plugins.pushnotification;

import java.io.Serializable;

/**
 * A push's data saved for the game, and whether its notification was tapped.
 */
public class PushNotificationData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String pushData;
	public boolean isPushMsgClicked;

	@Override
	public String toString()
	{
		return "PushNotificationData{pushData=" + pushData + ", isPushMsgClicked=" + isPushMsgClicked + "}";
	}
}
