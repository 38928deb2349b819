package app.prefs;

import app.dialog.DialogButtonListener;
import app.dialog.DialogCallback;
import app.model.ScoreEntry;
import app.model.VrtlDatabase;
import app.nav.FormatUtils;

import com.lanrorix.inregata.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holder built in several forms: (database, 3) stores the committee's SMS, (database, 5) writes
 * the notifications, (activity) keeps the preferences, and (activity, title, message, buttons)
 * shows an alert whose buttons ("O" ok, "C" cancel) go to its callback.
 */
public final class PrefsHolder
{
	public VrtlDatabase db;
	public SQLiteDatabase database;
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public AlertDialog dialog;
	public DialogCallback callback;

	public PrefsHolder(VrtlDatabase db, int kind)
	{
		// Only db is set; preferences, editor and dialog stay null in this form.
		this.db = db;
	}

	public PrefsHolder(Context context)
	{
		preferences = context.getSharedPreferences("VrtlPrefs", Context.MODE_PRIVATE);
		// One editor per holder; changes made through it are stored only after commit or apply.
		editor = preferences.edit();
	}

	public PrefsHolder(Activity activity, String title, String message, String buttons)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.appTheme);
		builder.setTitle(title).setMessage(message).setIcon(R.drawable.alert).setCancelable(false);
		// buttons is matched by letter, so "OC" gives both buttons and "" gives none.
		if (buttons.contains("O")) builder.setPositiveButton("OK", null);
		if (buttons.contains("C")) builder.setNegativeButton("Annulla", null);
		dialog = builder.create();
		dialog.show();
		// Listeners are attached after show, because getButton returns the buttons only once the
		// dialog is shown. Replacing the default click handling keeps the dialog open until the
		// callback dismisses it.
		if (buttons.contains("O")) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new DialogButtonListener(this, 0));
		if (buttons.contains("C")) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogButtonListener(this, 1));
	}

	/**
	 * Synchronized with writeMessage and release, so the shared database field is used by one call
	 * at a time.
	 */
	public synchronized void addEntry(ScoreEntry entry)
	{
		ContentValues values = new ContentValues();
		values.put("numboa", entry.boatNumber);
		values.put("readn", entry.readFlag);
		values.put("txtsms", entry.text);
		values.put("numsr", entry.serial);
		database = db.openDatabase();
		database.insert("VrtlSms", null, values);
		// Each insert opens and releases the helper exactly once, which keeps the opens and
		// releases paired.
		db.releaseDatabase();
	}

	// a notification of the given code, stamped with today's date and time
	public synchronized void writeMessage(String text, String code)
	{
		ContentValues values = new ContentValues();
		// The date is today plus the time of day, formatted by FormatUtils with sign 1.
		values.put("date", FormatUtils.todayDate() + " " + FormatUtils.formatElapsed(FormatUtils.currentMillisOfDay(), 1));
		values.put("kind", code);
		values.put("message", text);
		database = db.openDatabase();
		database.insert("VrtlNotifiche", null, values);
		db.releaseDatabase();
	}

	// forgets the connection its last user opened
	public synchronized void release()
	{
		database = null;
	}
}
