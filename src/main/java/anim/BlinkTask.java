package anim;

import app.nav.QuavoviaController;

import android.view.View;

/**
 * Blinks a view: shown and hidden in turn every blinkDelayMs on the controller's handler, until
 * the controller removes it.
 */
public final class BlinkTask implements Runnable
{
	public final QuavoviaController controller;
	public final View view;

	public BlinkTask(QuavoviaController controller, View view)
	{
		this.controller = controller;
		this.view = view;
	}

	@Override public void run()
	{
		view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		// Reposting itself keeps the blink going; it stops only once the controller removes this
		// task from uiHandler.
		controller.uiHandler.postDelayed(this, controller.blinkDelayMs);
	}
}
