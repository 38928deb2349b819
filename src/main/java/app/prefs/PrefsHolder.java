package app.prefs;

import app.model.VrtlDatabase;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holder built in several forms: (database, 3) stores the committee's SMS, (database, 5) writes
 * the notifications.
 */
public final class PrefsHolder
{
	public VrtlDatabase db;
	public SQLiteDatabase database;

	public PrefsHolder(VrtlDatabase db, int kind)
	{
		this.db = db;
	}
}
