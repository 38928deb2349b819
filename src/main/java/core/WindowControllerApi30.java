package core;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * A transparent status bar with dark icons: mode 1 through the insets controller (API 30+), mode 0
 * through the decor view's flags.
 */
public final class WindowControllerApi30
{
	public final Window window;
	public final int mode;

	public WindowControllerApi30(Window window, int mode)
	{
		this.window = window;
		this.mode = mode;
	}

	public void setup()
	{
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	public void apply()
	{
		if (mode == 1)
		{
			int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
			// Value and mask are both the light status flag, so only that flag changes and the
			// navigation bar's look is left alone.
			window.getInsetsController().setSystemBarsAppearance(light, light);
		}
		else
		{
			View decor = window.getDecorView();
			// Mode 0 sets only the status bar flag, unlike WindowControllerApi26, which also
			// darkens the navigation icons.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
}
