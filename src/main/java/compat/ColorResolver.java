package compat;

import android.content.Context;

/**
 * A colour by its resource id.
 */
public final class ColorResolver
{
	public static int getColor(Context context, int id)
	{
		return context.getColor(id);
	}
}
