package core;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * API 26-29: a transparent status bar with dark status and navigation bar icons.
 */
public final class WindowControllerApi26
{
	public final Window window;

	public WindowControllerApi26(Window window, int mode)
	{
		this.window = window;
	}

	public void setup()
	{
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	public void apply()
	{
		View decor = window.getDecorView();
		// OR keeps the existing flags. The light flags give dark icons, and the navigation bar
		// flag needs API 26.
		decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
	}
}
