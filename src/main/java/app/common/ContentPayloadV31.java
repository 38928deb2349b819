package app.common;

import android.content.Context;

/**
 * Keeps the context a registration form shows its alerts in.
 */
public final class ContentPayloadV31
{
	/**
	 * Kept as given; nothing in this class reads kind.
	 */
	public final int kind;
	public final Context context;

	public ContentPayloadV31(int kind, Context context)
	{
		this.kind = kind;
		this.context = context;
	}
}
