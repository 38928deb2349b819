package app.ui;

import app.dialog.DialogCallback;

import android.app.AlertDialog;

/**
 * Callback of an alert that only informs: any button closes it.
 */
public final class AlertStyle implements DialogCallback
{
	public final int kind;

	public AlertStyle(int kind)
	{
		this.kind = kind;
	}

	@Override public void onDialogReady(AlertDialog dialog)
	{
		// Any button dismisses the dialog, and onButtonChosen does nothing, so the choice is never
		// acted on.
		dialog.dismiss();
	}

	@Override public void onButtonChosen(int choice)
	{
	}
}
