/*
 * Keeps race status, buoy lists, keyed setting rows, messages and notifications in one local
 * SQLite database, shared through a single instance that getInstance creates. Every data method
 * opens the writable database with openDatabase and ends with releaseDatabase, which close the
 * helper when a shared counter falls back to zero, so sequential calls such as those in
 * clearRaceData or mergeExtraTimes each open and close on their own. Buoys live in two tables with
 * identical columns, VrtlBoe and VrtlBoeUI, picked by an optional vararg and mapped to Boa objects
 * by fromCursor. loadEnabledPositions fills the public coordinate arrays, and buildRowValues turns
 * a Boa plus an optional BoatPosition into a fixed 22-value string row.
 */
package app.model;

import app.nav.FormatUtils;
import com.lanrorix.inregata.R;

import app.prefs.PrefsHolder;
import app.ui.AlertStyle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Instance methods are synchronized on this helper, while the open/close counter is guarded
 * separately by the ConnectionCounter class lock.
 */
public final class VrtlDatabase extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "VrtlData.db";
	/**
	 * Raising this value makes the framework call onUpgrade, which drops and recreates every
	 * table, so all stored rows are lost on a version change.
	 */
	private static final int DATABASE_VERSION = 13;
	/**
	 * Volatile so that the double-checked test in getInstance never sees a reference to a
	 * half-built instance.
	 */
	public static volatile VrtlDatabase singleton;

	public final PrefsHolder xmlCache;
	public final NavHelper navHelper;
	public final Context context;
	/**
	 * Filled by loadEnabledPositions as parallel arrays where index i of all three describes the
	 * same enabled buoy; they stay null until a call finds rows and keep their old contents when a
	 * later call finds none.
	 */
	public String[] locations;
	public float[] latitudes;
	public float[] longitudes;

	public VrtlDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Only the application context is kept, so a helper built from an Activity does not hold
		// that Activity alive.
		this.context = context.getApplicationContext();
		// Both helpers receive this object while it is still being constructed; context is
		// assigned before them, the coordinate arrays are still null.
		xmlCache = new PrefsHolder(this, 3);
		navHelper = new NavHelper(this);
	}

	public static VrtlDatabase getInstance(Context ctx)
	{
		// The lock is taken only while no instance exists; the second null test inside stops two
		// threads that both passed the first test from building two helpers.
		if (singleton == null) synchronized (SQLiteOpenHelper.class)
		{
			if (singleton == null) singleton = new VrtlDatabase(ctx.getApplicationContext());
		}
		return singleton;
	}

	@Override public void onCreate(SQLiteDatabase db)
	{
		// oggetto che contiene il sql per le tabelle
		Context ctx = context;
		// The resource array must hold at least seven statements; entry 2 runs first, then 0, 1
		// and 3 to 6, and a shorter array throws ArrayIndexOutOfBoundsException.
		final String[] refs = ctx.getResources().getStringArray(R.array.sql);

		// ### CREAZIONE DELLE TABELLE
		db.execSQL(refs[2]);
		db.execSQL(refs[0]);
		db.execSQL(refs[1]);
		db.execSQL(refs[3]);
		db.execSQL(refs[4]);
		db.execSQL(refs[5]);
		db.execSQL(refs[6]);
	}

	// ###UPGRADE
	@Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Both version numbers are ignored: whatever the step, all seven tables are dropped and
		// rebuilt empty by onCreate.
		db.execSQL("DROP TABLE IF EXISTS VrtlNavData");
		db.execSQL("DROP TABLE IF EXISTS VrtlXmlData");
		db.execSQL("DROP TABLE IF EXISTS VrtlStatus");
		db.execSQL("DROP TABLE IF EXISTS VrtlBoe");
		db.execSQL("DROP TABLE IF EXISTS VrtlBoeUI");
		db.execSQL("DROP TABLE IF EXISTS VrtlNotifiche");
		db.execSQL("DROP TABLE IF EXISTS VrtlSms");

		// Create tables again
		onCreate(db);
	}

	// apro il database
	public SQLiteDatabase openDatabase()
	{
		// Counting before opening means a releaseDatabase running on another thread sees a
		// positive count and leaves the connection open while this caller uses it.
		synchronized (ConnectionCounter.class)
		{
			ConnectionCounter.openCount++;
		}
		return getWritableDatabase();
	}

	public void releaseDatabase()
	{
		synchronized (ConnectionCounter.class)
		{
			ConnectionCounter.openCount--;
			// Closing happens when the last holder releases; if releases outnumber opens the count
			// turns negative and each extra release closes again.
			if (ConnectionCounter.openCount <= 0) close();
		}
	}

	/**
	 * The optional where argument replaces rs.id as the target row, so updateStatus(rs, 1) writes
	 * row 1 whatever rs.id holds; if no row has that id nothing is written and no error is raised.
	 */
	public synchronized void updateStatus(RaceInfo rs, int... where)
	{
		// apro database
		SQLiteDatabase db = openDatabase();
		ContentValues values = new ContentValues();
		
		// Same 22 columns and sources as in insertStatus; the id column is never written here, so
		// the matched row keeps its id.
		values.put("curboaindex", rs.boaIndex);
		values.put("delta", rs.timeOffset);
		values.put("starttime", rs.startTime);
		values.put("endtime", rs.endTime);
		values.put("penalty", rs.penalty);
		values.put("club", rs.club);
		values.put("iddevice", rs.androidId);
		values.put("dgstart", rs.dgStart);
		values.put("dgdaterace", rs.dgDateRace);
		values.put("iscrizione", rs.status);
		values.put("nhc", rs.penaltyMillis);
		values.put("crew", rs.crew);
		values.put("curcron", rs.elapsedMs);
		values.put("topmedia", rs.speedKnots);
		values.put("topodo", rs.odometer);
		values.put("topspeed", rs.distance);
		values.put("idcat", rs.categoryId);
		values.put("categoria", rs.category);
		values.put("numbarca", rs.boatNumber);
		values.put("telefono", rs.phones);
		values.put("email", rs.email);
		values.put("equip", rs.boatName);
		
		String id = String.valueOf(where.length>0 ? where[0] : rs.id);
		String whereClause = "id = ?";
		db.update("VrtlStatus", values, whereClause, new String[]{id});

		// chiudo il database
		releaseDatabase();
	}

	/**
	 * Appends a new status row without an id value, so the row receives whatever id the table
	 * gives it; getStatus reads only the row whose id is 1.
	 */
	public synchronized void insertStatus(RaceInfo rs)
	{
		SQLiteDatabase db = openDatabase();

		ContentValues values = new ContentValues();

		values.put("curboaindex", rs.boaIndex);
		values.put("delta", rs.timeOffset);
		values.put("starttime", rs.startTime);
		values.put("endtime", rs.endTime);
		values.put("penalty", rs.penalty);
		values.put("club", rs.club);
		values.put("iddevice", rs.androidId);
		values.put("dgstart", rs.dgStart);
		values.put("dgdaterace", rs.dgDateRace);
		values.put("iscrizione", rs.status);
		values.put("nhc", rs.penaltyMillis);
		values.put("crew", rs.crew);
		values.put("curcron", rs.elapsedMs);
		values.put("topmedia", rs.speedKnots);
		values.put("topodo", rs.odometer);
		values.put("topspeed", rs.distance);
		values.put("idcat", rs.categoryId);
		values.put("categoria", rs.category);
		values.put("numbarca", rs.boatNumber);
		values.put("telefono", rs.phones);
		values.put("email", rs.email);
		values.put("equip", rs.boatName);

		db.insert("VrtlStatus", null, values);

		// chiudo il database
		releaseDatabase();
	}

	/**
	 * Returns null when no row with id 1 exists; otherwise the cursor positions 0 to 22 feed the
	 * RaceInfo constructor in order, with delta and penalty read as long, nhc as double and
	 * topmedia, topodo and topspeed as float.
	 */
	public synchronized RaceInfo getStatus()
	{
		SQLiteDatabase db = openDatabase();

		Cursor cursor = db.query("VrtlStatus", new String[]{"id", "curboaindex", "delta", "starttime", "endtime", "penalty", "club", "iddevice", "dgstart",
				"dgdaterace", "iscrizione", "nhc", "crew", "curcron", "topmedia", "topodo", "topspeed", "idcat", "categoria", "numbarca", "telefono",
				"email", "equip"}, "id=?", new String[]{String.valueOf(1)}, null, null, null, null);

		RaceInfo rs = null;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			rs = new RaceInfo(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5),
					cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getInt(10), cursor.getDouble(11),
					cursor.getString(12), cursor.getLong(13), cursor.getFloat(14), cursor.getFloat(15), cursor.getFloat(16), cursor.getInt(17),
					cursor.getString(18), cursor.getInt(19), cursor.getString(20), cursor.getString(21), cursor.getString(22));
		}

		cursor.close();

		// chiudo il database
		releaseDatabase();

		// ritorno il risultato
		return rs;
	}

	/**
	 * Counts rows by fetching every row of VrtlStatus and taking the cursor size.
	 */
	public synchronized int countStatus()
	{
		SQLiteDatabase db = openDatabase();

		String selectQuery = "SELECT  * FROM VrtlStatus";
		Cursor cursor = db.rawQuery(selectQuery, null);

		int number = cursor.getCount();

		// chiudo il database
		cursor.close();
		releaseDatabase();

		// ritorno il risultato
		return number;
	}

	/**
	 * Runs the same id 1 query as getStatus, so the list holds zero or one element, never more.
	 */
	public synchronized ArrayList<RaceInfo> getStatusList()
	{
		SQLiteDatabase db = openDatabase();

		ArrayList<RaceInfo> list = new ArrayList<>();
		Cursor cursor = db.query("VrtlStatus", new String[]{"id", "curboaindex", "delta", "starttime", "endtime", "penalty", "club", "iddevice", "dgstart",
				"dgdaterace", "iscrizione", "nhc", "crew", "curcron", "topmedia", "topodo", "topspeed", "idcat", "categoria", "numbarca", "telefono",
				"email", "equip"}, "id=?", new String[]{String.valueOf(1)}, null, null, null, null);

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			RaceInfo rs = new RaceInfo(cursor.getInt(0), cursor.getInt(1), cursor.getLong(2), cursor.getString(3), cursor.getString(4),
					cursor.getLong(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getInt(10),
					cursor.getDouble(11), cursor.getString(12), cursor.getLong(13), cursor.getFloat(14), cursor.getFloat(15), cursor.getFloat(16),
					cursor.getInt(17), cursor.getString(18), cursor.getInt(19), cursor.getString(20), cursor.getString(21), cursor.getString(22));
			list.add(rs);
		}

		// chiudo il database
		cursor.close();
		releaseDatabase();

		return list;
	}

	/**
	 * Any extra argument, even false, selects VrtlBoeUI: updateBoa(b, false) writes the UI table,
	 * and only a call with no extra argument writes VrtlBoe.
	 */
	public synchronized void updateBoa(Boa boa, boolean... ui)
	{
		// apro database
		SQLiteDatabase db = openDatabase();
		ContentValues values = new ContentValues();

		// The coordinate strings are converted with Boa.parseCoordinate before storage, while
		// fromCursor reads them back as strings.
		values.put("lat", Boa.parseCoordinate(boa.latitude));
		values.put("lon", Boa.parseCoordinate(boa.longitude));
		values.put("loc", boa.name);
		values.put("range", boa.range);
		values.put("lunlp", boa.lineLength);
		values.put("brglp", boa.brglp);
		values.put("num", boa.number);
		values.put("tipo", boa.tipo);
		values.put("tmp", boa.tmp);
		values.put("extmp", boa.extmp);
		values.put("serie", boa.serie);
		values.put("enabled", boa.active);
		values.put("rlnum", boa.nextNumber);

		String tabella = ui.length > 0 ? "VrtlBoeUI" : "VrtlBoe";

		// update posizioni in boe table

		db.update(tabella, values, "id = ?", new String[]{String.valueOf(boa.id)});

		// chiudo il database
		releaseDatabase();
	}

	/**
	 * All buoys are inserted in one transaction; an exception inside the loop skips
	 * setTransactionSuccessful, so endTransaction rolls back every insert of this call.
	 */
	public synchronized void insertBoas(ArrayList<Boa> bol)
	{
		SQLiteDatabase db = openDatabase();
		// One ContentValues is reused for all rows; each iteration puts the same 13 keys,
		// overwriting the previous buoy's values before the next insert.
		ContentValues values = new ContentValues();

		try
		{
			db.beginTransaction();

			for (int i = 0; i < bol.size(); i++)
			{
				Boa boa = bol.get(i);

				values.put("lat", Boa.parseCoordinate(boa.latitude));
				values.put("lon", Boa.parseCoordinate(boa.longitude));
				values.put("loc", boa.name);
				values.put("range", boa.range);
				values.put("lunlp", boa.lineLength);
				values.put("brglp", boa.brglp);
				values.put("tipo", boa.tipo);
				values.put("num", boa.number);
				values.put("tmp", boa.tmp);
				values.put("extmp", boa.extmp);
				values.put("serie", boa.serie);
				values.put("enabled", boa.active);
				values.put("rlnum", boa.nextNumber);

				// No id is put, so reinserted buoys get new ids rather than the ones they had when
				// read.
				db.insert("VrtlBoe", null, values);
			}

			db.setTransactionSuccessful();
		}
		catch (Exception ignored)
		{

		}
		finally
		{
			db.endTransaction();
		}

		// chiudo il database
		releaseDatabase();
	}

	// sposto i tempi extra nei tempi vuoti, azzero gli extra e riscrivo le boe
	public synchronized void mergeExtraTimes()
	{
		// Reads buoys ordered by number, folds the extra time into empty times, then rewrites the
		// whole table. Example: tmp 0 and extmp 30 become tmp 30 and extmp 0; tmp 12 and extmp 5
		// become tmp 12 and extmp 0, the extra being dropped.
		ArrayList<Boa> list = getBoas("NUM ASC");

		// With no buoys nothing is deleted or inserted.
		if (!list.isEmpty())
		{
			for (int i = 0; i < list.size(); i++)
			{
				Boa boa = list.get(i);

				if (boa.tmp == 0)
				{
					int extmp = boa.extmp;

					if (extmp > 0)
					{
						boa.tmp = extmp;
						list.set(i, boa);
					}
				}

				// Cleared for every buoy, whether or not its extra time was moved into tmp.
				boa.extmp = 0;
			}

			// Delete and reinsert run as two separate database sessions; rows come back in
			// ascending number order with freshly assigned ids.
			deleteBoas();
			insertBoas(list);
		}
	}

	public synchronized void deleteBoas()
	{
		// delete all records
		openDatabase().execSQL("DELETE FROM VrtlBoe");

		// chiudo il database
		releaseDatabase();
	}

	public synchronized void clearStatus()
	{
		openDatabase().execSQL("DELETE FROM VrtlStatus");
		releaseDatabase();
	}

	// the course of the race: its buoys as sailed and as the committee gave them
	public synchronized void clearRaceData()
	{
		// Empties both buoy tables, each call opening and releasing the database by itself.
		deleteBoas();
		deleteBoaUi();
	}

	// the waits stored for each buoy of the race in progress
	public synchronized void resetRace()
	{
		// LIKE with a trailing % matches every key that begins with boatmp, and SQLite's LIKE
		// ignores ASCII letter case.
		openDatabase().execSQL("DELETE FROM VrtlXmlData WHERE keys LIKE 'boatmp%'");
		releaseDatabase();
	}

	// the committee's messages
	public synchronized void clearMessages()
	{
		openDatabase().execSQL("DELETE FROM VrtlSms");
		releaseDatabase();
	}

	// the notifications
	public synchronized void deleteNewsAll()
	{
		openDatabase().execSQL("DELETE FROM VrtlNotifiche");
		releaseDatabase();
	}

	public synchronized void deleteBoaUi()
	{
		// delete all records
		openDatabase().execSQL("DELETE FROM VrtlBoeUI");

		// chiudo il database
		releaseDatabase();
	}

	/**
	 * Same table choice as updateBoa: any extra argument counts the UI table; the count is the
	 * number of rows fetched.
	 */
	public synchronized int countBoas(boolean... ui)
	{
		SQLiteDatabase db = openDatabase();

		int number;
		String selectQuery = "SELECT num " + " FROM " + (ui.length > 0 ? "VrtlBoeUI" : "VrtlBoe");
		Cursor cursor = db.rawQuery(selectQuery, null);

		number = cursor.getCount();

		// chiudo il database
		cursor.close();
		releaseDatabase();

		// ritorno il risultato
		return number;
	}

	public synchronized int loadEnabledPositions()
	{
		SQLiteDatabase db = openDatabase();
		// Only rows with enabled equal to 1 are read, ordered by num cast to an integer so that 10
		// follows 9 instead of sorting as text before it.
		Cursor cursor = db.rawQuery("SELECT lat,lon,loc " + "FROM VrtlBoe where enabled=1 order by CAST(num as INT) asc", null);

		int results = cursor.getCount();

		// inizializzazioni array posizioni boe
		if (results > 0)
		{
			latitudes = new float[results];
			longitudes = new float[results];
			locations = new String[results];

			// avvio il ciclo
			for (int i = 0; i < results; i++)
			{
				// The cursor starts before the first row, so the first moveToNext lands on row 0
				// and iteration i reads row i.
				cursor.moveToNext();

				// prendo i valori
				latitudes[i] = FormatUtils.parseRounded(cursor.getString(0),7);
				longitudes[i] = FormatUtils.parseRounded(cursor.getString(1),7);
				locations[i] = cursor.getString(2);
			}
		}

		// chiudo il database
		cursor.close();
		releaseDatabase();

		// ritorno il risultato
		return results;
	}

	/**
	 * Without an argument rows come in id order; otherwise only sort[0] is used and is pasted
	 * verbatim after ORDER BY, as in the NUM ASC call from mergeExtraTimes.
	 */
	public synchronized ArrayList<Boa> getBoas(String... sort)
	{
		SQLiteDatabase db = openDatabase();

		ArrayList<Boa> list = new ArrayList<>();

		Cursor cursor;

		if (sort.length == 0)
		{
			cursor = db
					.rawQuery(
							"SELECT id,lat,lon,loc,range,lunlp,brglp,tipo,num,tmp,extmp,serie,enabled,rlnum"
									+ " FROM VrtlBoe" + " ORDER BY id ASC", null);
		}
		else
		{
			cursor = db
					.rawQuery(
							"SELECT id,lat,lon,loc,range,lunlp,brglp,tipo,num,tmp,extmp,serie,enabled,rlnum"
									+ " FROM VrtlBoe ORDER BY " + sort[0], null);
		}

		// moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (cursor.moveToFirst())
		{
			do
			{
				Boa c = fromCursor(cursor);
				list.add(c);
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		// chiudo il database
		releaseDatabase();

		// ritorno la lista
		return list;
	}

	/**
	 * Reads by fixed position, so every query whose cursor comes here must select exactly id, lat,
	 * lon, loc, range, lunlp, brglp, tipo, num, tmp, extmp, serie, enabled, rlnum in that order.
	 */
	public static Boa fromCursor(Cursor cursor)
	{
		Boa c = new Boa();
		c.id = cursor.getInt(0);
		c.latitude = cursor.getString(1);
		c.longitude = cursor.getString(2);
		c.name = cursor.getString(3);
		c.range = cursor.getInt(4);
		c.lineLength = cursor.getInt(5);
		c.brglp = cursor.getInt(6);
		c.tipo = cursor.getString(7);
		c.number = cursor.getInt(8);
		c.tmp = cursor.getInt(9);
		c.extmp = cursor.getInt(10);
		c.serie = cursor.getString(11);
		c.active = cursor.getInt(12);
		c.nextNumber = cursor.getInt(13);
		return c;
	}

	/**
	 * Same query and mapping as getBoas, applied to VrtlBoeUI.
	 */
	public synchronized ArrayList<Boa> getBoaUis(String... sort)
	{
		SQLiteDatabase db = openDatabase();

		ArrayList<Boa> list = new ArrayList<>();

		Cursor cursor;

		if (sort.length == 0)
		{
			cursor = db.rawQuery("SELECT id,lat,lon,loc,range,lunlp,brglp,tipo,num,tmp,extmp,serie,enabled,rlnum"
					+ " FROM VrtlBoeUI" + " ORDER BY id ASC", null);
		}
		else
		{
			cursor = db.rawQuery("SELECT id,lat,lon,loc,range,lunlp,brglp,tipo,num,tmp,extmp,serie,enabled,rlnum"
					+ " FROM VrtlBoeUI ORDER BY " + sort[0], null);
		}

		if (cursor.moveToFirst())
		{
			do
			{
				Boa c = fromCursor(cursor);
				list.add(c);
			}
			while (cursor.moveToNext());
		}

		cursor.close();

		// chiudo il database
		releaseDatabase();

		// ritorno la lista
		return list;
	}

	/**
	 * Returns the first VrtlBoe row whose given column equals value, or null when none matches;
	 * both the column name and the value are placed directly into the SQL text.
	 */
	public synchronized Boa findBoaByField(String field, int value)
	{
		SQLiteDatabase db = openDatabase();
		Boa boa = null;

		String query = "Select id,lat,lon,loc,range,lunlp,brglp,tipo,num,tmp,extmp,serie,enabled,rlnum FROM VrtlBoe WHERE " + field + "=" + value;

		Cursor cursor = db.rawQuery(query, null);

		int results = cursor.getCount();

		if (results > 0)
		{
			cursor.moveToFirst();
			boa = fromCursor(cursor);
		}

		cursor.close();
		releaseDatabase();

		// ritorno la posizione
		return boa;
	}

	/**
	 * Returns the first VrtlBoeUI row whose num equals the argument, or null when none does.
	 */
	public synchronized Boa findBoaUiByNum(int num)
	{
		SQLiteDatabase db = openDatabase();
		Boa boa = null;

		String query = "Select id,lat,lon,loc,range,lunlp,brglp,tipo,num,tmp,extmp,serie,enabled,rlnum FROM VrtlBoeUI WHERE num=" + num;

		Cursor cursor = db.rawQuery(query, null);

		int results = cursor.getCount();

		// prendo i valori
		if (results > 0)
		{
			cursor.moveToFirst();
			boa = fromCursor(cursor);
		}

		cursor.close();
		releaseDatabase();

		// ritorno la posizione
		return boa;
	}

	/* ***************************************** Metodi per la tabella VrtlXmlData *********************************** */

	public synchronized void saveXmlData(String key, String tst, int kind)
	{
		// apro database
		SQLiteDatabase db = openDatabase();
		ContentValues values = new ContentValues();

		// Update-then-insert inside one transaction makes the key an upsert: an existing row is
		// overwritten, a missing one is created, and num and numr are reset to 0 each time.
		db.beginTransaction();

		values.put("keys", key);
		values.put("tst", tst);
		values.put("num", 0);
		values.put("numr", 0);
		values.put("kind", kind);

		String clause = "keys= ?";
		String[] arg = new String[]{key};

		// update dei valori
		int rows = db.update("VrtlXmlData", values, clause, arg);

		// Zero updated rows means the key is absent; when duplicates exist every matching row is
		// updated and no insert happens.
		if (rows == 0)
		{
			// insert valori
			db.insert("VrtlXmlData", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		// chiudo il database
		releaseDatabase();
	}

	public synchronized void deleteXmlKey(String key)
	{
		// The key is bound as a parameter, so quotes inside it are treated as data.
		openDatabase().execSQL("DELETE FROM VrtlXmlData WHERE keys=?", new Object[]{String.valueOf(key)});

		// chiudo il database
		releaseDatabase();
	}

	public synchronized void deleteXmlKeys(String list)
	{
		// The argument is pasted inside IN ( ), so callers must pass a comma-separated list of SQL
		// literals such as 'a','b'.
		openDatabase().execSQL("DELETE FROM VrtlXmlData WHERE keys in (" + list + ")");

		// chiudo il database
		releaseDatabase();
	}

	public synchronized void deleteXmlKind()
	{
		openDatabase().execSQL("DELETE FROM VrtlXmlData WHERE kind=1");

		// chiudo il database
		releaseDatabase();
	}

	/**
	 * Same upsert as saveXmlData but stores the number and blanks tst; for example
	 * saveXmlData("k","x",0) followed by saveXmlKey("k",5,0) leaves tst empty and num 5.
	 */
	public synchronized void saveXmlKey(String key, int numb, int kind)
	{
		// apro database
		SQLiteDatabase db = openDatabase();
		ContentValues values = new ContentValues();

		db.beginTransaction();

		values.put("keys", key);
		values.put("tst", "");
		values.put("num", numb);
		values.put("numr", 0);
		values.put("kind", kind);

		String clause = "keys= ?";
		String[] arg = new String[]{key};

		// update dei valori
		int rows = db.update("VrtlXmlData", values, clause, arg);

		if (rows == 0)
		{
			// insert valori
			db.insert("VrtlXmlData", null, values);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		// chiudo il database
		releaseDatabase();
	}

	/**
	 * Returns 0 both when the key is missing and when the stored number is 0, so callers cannot
	 * tell the two apart.
	 */
	public synchronized int getXmlNum(String key)
	{
		String query = "Select num FROM VrtlXmlData WHERE (keys=?)";

		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
		int number = 0;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			number = cursor.getInt(0);
		}

		cursor.close();
		releaseDatabase();

		// restituisco il numero
		return number;
	}

	/**
	 * Returns an empty string when the key is missing; if the first matching row holds SQL NULL,
	 * getString gives back null.
	 */
	public synchronized String getXmlTst(String key)
	{
		SQLiteDatabase db = openDatabase();

		String query = "Select tst FROM VrtlXmlData WHERE (keys=?)";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});
		String tst = "";

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			tst = cursor.getString(0);
		}

		cursor.close();
		releaseDatabase();

		// restituisco la stringa
		return tst;
	}

	/**
	 * Returns null when the key is missing; otherwise an AlertStyle built with 4.
	 */
	public synchronized AlertStyle getXmlEntry(String key)
	{
		SQLiteDatabase db = openDatabase();
		AlertStyle o = null;

		String query = "Select id,keys,tst,num,numr,kind FROM VrtlXmlData WHERE (keys=?)";

		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(key)});

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			int id = cursor.getInt(0);
			String k = cursor.getString(1);
			String tt = cursor.getString(2);
			int nu = cursor.getInt(3);
			float nr = cursor.getFloat(4);
			int kd = cursor.getInt(5);

			o = new AlertStyle(4);
		}

		cursor.close();
		releaseDatabase();

		// restituisco l'oggetto
		return o;
	}

	/**
	 * Reads numr of the fixed key min_dist_arrivo and returns 0 when that row does not exist; both
	 * save methods here always write numr as 0.
	 */
	public synchronized float getMinDistArrivo()
	{
		SQLiteDatabase db = openDatabase();

		String query = "Select numr FROM VrtlXmlData WHERE (keys='min_dist_arrivo')";

		Cursor cursor = db.rawQuery(query, null);
		float numr = 0;

		if (cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			numr = cursor.getFloat(0);
		}

		cursor.close();
		releaseDatabase();

		// restituisco il valore
		return numr;
	}

	/**
	 * Returns {1, enabled} for the first VrtlBoe row whose loc is Boa disimpegno, and {0, 0} when
	 * no such row exists.
	 */
	public synchronized int[] getDisimpegnoState()
	{
		int[] result = new int[]{0, 0};

		SQLiteDatabase db = openDatabase();
		Cursor cursor = db.rawQuery("SELECT loc,enabled FROM VrtlBoe WHERE loc='Boa disimpegno'", null);

		if (cursor.moveToFirst())
		{
			do
			{
				if (cursor.getString(0).equalsIgnoreCase("Boa disimpegno"))
				{
					result[0] = 1;
					result[1] = cursor.getInt(1);
					break;
				}
			}
			while (cursor.moveToNext());
		}

		// chiudo il database
		cursor.close();
		releaseDatabase();

		// ritorno il risultato
		return result;
	}

	public static String[] buildRowValues(Boa boa, BoatPosition bp, int endNum)
	{
		// Ten channel defaults used when no position is supplied; with a position they are
		// replaced by the ten fields split from bp.trackCsv.
		String[] status = {"0.0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};

		// formatto la posizione
		String[] pos = FormatUtils.formatCoordinates(Boa.parseCoordinate(boa.latitude), Boa.parseCoordinate(boa.longitude));

		String FC = "";

		if (bp != null)
		{
			FC = bp.boatName;

			// For a name containing CRO, the third space-separated word of its second line is the
			// time; a five-character value such as 12:34 becomes 00:12:34. The name must have at
			// least two lines and three words there, or the split throws.
			if (FC.contains("CRO"))
			{
				String[] channel = FC.split("\n")[1].split(" ");

				// aggiungo le ore se il tempo e' solo mm:ss
				FC = channel[2].length() == 5 ? "00:" + channel[2] : channel[2];
			}

			// decodifico i canali
			status = FormatUtils.splitPadded(10, bp.trackCsv, "\\|", "0");
		}

		String lat = bp != null ? bp.lat : pos[0];
		String lon = bp != null ? bp.lon : pos[1];
		String loc = boa.name;
		String zone = String.valueOf(boa.range);
		String lunlp = String.valueOf(boa.lineLength);
		String brglp = String.valueOf(boa.brglp);
		// The buoy whose number equals endNum is typed end regardless of its stored tipo.
		String type = boa.number == endNum ? "end" : boa.tipo;
		String num = String.valueOf(boa.number);
		// With a position the extra time is reported, without one the plain time; tnst marks C
		// whenever extmp is negative.
		String tmp = String.valueOf(bp != null ? boa.extmp : boa.tmp);
		String tnst = boa.extmp < 0 ? "C" : "N";
		String lgps = bp != null ? bp.lat : "";
		String ggps = bp != null ? bp.lon : "";
		String dtc = bp != null ? FC : "";
		// Buoy number 0 always reports 0.0 here instead of channel 9.
		String noa = boa.number != 0 ? status[9] : "0.0";
		String spd = status[8];
		String gps = status[3];
		String altp = status[0];
		String inf = bp != null ? bp.cog : "";
		String usg = bp != null ? "1" : "0";

		long enabled = boa.active;
		// The check digits: both parsed coordinates lose their dot and become longs, are summed
		// with enabled, lose any minus sign, then get range, lineLength, brglp, tmp and extmp
		// added. Example: 45.5 and 9.25 give 455 + 925 + 1 = 1381, plus range 50 and zeros gives
		// 1431.
		String latDigits = String.valueOf(Boa.parseCoordinate(boa.latitude)).replace(".", "");
		String lonDigits = String.valueOf(Boa.parseCoordinate(boa.longitude)).replace(".", "");
		long latValue = Long.parseLong(latDigits);
		String adc = String.valueOf(Long.parseLong(String.valueOf(Long.parseLong(lonDigits) + latValue + enabled).replace("-", ""))
				+ boa.range + boa.lineLength + boa.brglp + boa.tmp + boa.extmp).replace(".", "");

		// raggruppo le cifre a blocchi di 5 partendo da destra, separati da '-'
		StringBuilder builder = new StringBuilder();
		int count = 0;
		// Walking from the last digit inserts a dash after every fifth digit except before the
		// first one, and the reverse restores the order: 1234567 becomes 12-34567, while 12345
		// stays without a dash.
		for (int i = adc.length() - 1; i > -1; i--)
		{
			builder.append(adc.charAt(i));
			if (++count > 4 && i != 0)
			{
				builder.append("-");
				count = 0;
			}
		}
		builder.reverse();

		String log = builder.toString();

		// vettore dei valori
		String[] arr = new String[]{lat, lon, loc, zone, lunlp, brglp, type, num, tmp, tnst, lgps, ggps, dtc, noa, spd, gps, altp, inf, usg,
				// log
				log, String.valueOf(boa.active), String.valueOf(boa.nextNumber)};

		// The order of values is fixed: coordinates at 0 and 1, the check string at index 19, the
		// active flag at 20 and the next number at 21.
		return arr;
	}
}
