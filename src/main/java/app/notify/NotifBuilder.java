package app.notify;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Builds the GPS service's notification from the fields its caller sets: the icon, ticker and
 * vibration on notification, the texts, channel, priority, count and flags here.
 */
public final class NotifBuilder
{
	/**
	 * 5 KB counted in chars: 5120. Longer texts keep only their first 5120 characters.
	 */
	private static final int MAX_TEXT_LENGTH = 5 * 1024;

	public final Context context;
	public final Notification notification = new Notification();
	public CharSequence title;
	public CharSequence text;
	public String channelId;
	public int priority;
	public int number;
	private Bitmap largeIcon;

	public NotifBuilder(Context context)
	{
		this.context = context;
		// The time is stamped when the builder is made, not when build runs.
		notification.when = System.currentTimeMillis();
	}

	// texts are cut to the length a notification keeps
	public static CharSequence styled(CharSequence text)
	{
		return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
	}

	public void setFlag(int flag, boolean on)
	{
		// Sets or clears only the given bits. Flags 0x10 with flag 0x2 turned on give 0x12.
		notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
	}

	public void setLargeIcon(Bitmap icon)
	{
		largeIcon = icon;
	}

	public Notification build()
	{
		// Notification channels exist from API 26 (O) on; there, channelId must be set before
		// build.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
		builder.setSmallIcon(notification.icon).setLargeIcon(largeIcon).setContentTitle(title).setContentText(text)
				.setTicker(notification.tickerText).setVibrate(notification.vibrate).setPriority(priority).setNumber(number)
				.setWhen(notification.when);
		Notification built = builder.build();
		// Auto-cancel is cleared from the built flags, so it holds only if the caller's own flags
		// set it.
		built.flags = (built.flags & ~Notification.FLAG_AUTO_CANCEL) | notification.flags;
		return built;
	}
}
