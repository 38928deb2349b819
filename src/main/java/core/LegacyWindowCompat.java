package core;

import android.view.View;
import android.view.Window;

/**
 * Before API 30: the same through the decor view's layout flags.
 */
public final class LegacyWindowCompat
{
	private static final int EDGE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	public static void apply(Window window, boolean fitsSystemWindows)
	{
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility();
		// Fitting clears both flags and not fitting sets both; all other visibility flags are
		// kept.
		decor.setSystemUiVisibility(fitsSystemWindows ? flags & ~EDGE_FLAGS : flags | EDGE_FLAGS);
	}
}
