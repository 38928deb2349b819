package prefs;

import app.dialog.DialogCallback;

import com.lanrorix.inregata.Forker;

import android.app.AlertDialog;

/**
 * Callback of a confirmation: ok asks again (the outcome comes after the third ok), cancel drops
 * the request.
 */
public final class ButtonListener implements DialogCallback
{
	public final Forker forker;
	public final int result;

	public ButtonListener(Forker forker, int result)
	{
		this.forker = forker;
		this.result = result;
	}

	@Override public void onDialogReady(AlertDialog dialog)
	{
		dialog.dismiss();
	}

	@Override public void onButtonChosen(int choice)
	{
		if (choice == 0) forker.handleWarning(result);
		else forker.warningCount = 0;
	}
}
