package core;

import android.view.Window;

/**
 * API 30+: whether the window's content is kept clear of the system bars.
 */
public final class ModernWindowCompat
{
	public static void apply(Window window, boolean fitsSystemWindows)
	{
		// false lets content draw behind the system bars; true keeps it clear of them.
		window.setDecorFitsSystemWindows(fitsSystemWindows);
	}
}
