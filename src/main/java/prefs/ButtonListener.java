package prefs;

import app.dialog.DialogCallback;

import com.lanrorix.inregata.Forker;

import android.app.AlertDialog;
import android.content.Intent;

/**
 * Callback of a confirmation: its answer goes back to the race screen as a VRTL_DIALOG broadcast,
 * "<request>ok" or "<request>ko", for new registration, cancelled registration, retirement or
 * clock change (results 0 to 3).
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
		// result must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		String request = new String[]{"newiscri", "aniscri", "ritiro", "squalif"}[result];
		Intent answer = new Intent("VRTL_DIALOG");
		// Choice 0 is OK. For example, confirming result 2 sends ritirook=1.
		answer.putExtra(request + (choice == 0 ? "ok" : "ko"), 1);
		forker.sendBroadcast(answer);
	}
}
