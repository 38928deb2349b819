package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers receivers: the app's own broadcasts stay inside the app, while the system's ("android."
 * actions: SMS, battery, clock) still arrive.
 */
public final class ReceiverCompat
{
	public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		// Receiver export flags are passed only from API 26 on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return context.registerReceiver(receiver, filter);
		// Only the first action is checked: a filter that mixes actions is exported only if an
		// "android." action comes first.
		boolean system = filter.countActions() > 0 && filter.getAction(0).startsWith("android.");
		return context.registerReceiver(receiver, filter, system ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
	}
}
