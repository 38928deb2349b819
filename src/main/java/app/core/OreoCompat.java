package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The GPS service's notification channel (API 26+), whose id is always "service".
 */
public final class OreoCompat
{
	public static NotificationChannel createChannel(String name)
	{
		return new NotificationChannel("service", name, NotificationManager.IMPORTANCE_HIGH);
	}

	public static void enableLights(NotificationChannel channel)
	{
		channel.enableLights(true);
	}

	public static void setShowBadge(NotificationChannel channel)
	{
		channel.setShowBadge(true);
	}

	public static void enableVibration(NotificationChannel channel)
	{
		channel.enableVibration(true);
	}

	public static void setBypassDnd(NotificationChannel channel)
	{
		channel.setBypassDnd(true);
	}

	public static void setLockscreenVisibility(NotificationChannel channel)
	{
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	}
}
