package app.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Access to VrtlNavData, the positions recorded during the race. It is also the lock its users
 * hold while they share its db field.
 */
public final class NavHelper
{
	/**
	 * The column order fixes the indexes read() uses; gpTime goes to boatName and topvels to
	 * trackCsv.
	 */
	private static final String COLUMNS = "SELECT id,lat,lon,gpTime,topvels,cog,tipo,deltanav,numtratta FROM VrtlNavData";

	public final VrtlDatabase owner;
	public SQLiteDatabase db;
	public float[] xs;
	public float[] ys;

	public NavHelper(VrtlDatabase owner)
	{
		this.owner = owner;
	}

	// rows of one tipo ("*" for all), in id order ASC or DESC
	public synchronized ArrayList<BoatPosition> getNavEntries(String type, String order)
	{
		// Only "DESC", in any letter case, sorts descending. Any other order, null included, gives
		// ASC.
		String sort = " ORDER BY id " + ("DESC".equalsIgnoreCase(order) ? "DESC" : "ASC");
		return type.equals("*") ? read(COLUMNS + sort) : read(COLUMNS + " WHERE tipo=?" + sort, type);
	}

	// rows whose tipo is one of types, in id order
	public synchronized ArrayList<BoatPosition> query(String... types)
	{
		// One placeholder per type, so three types give "?,?,?".
		String marks = String.join(",", java.util.Collections.nCopies(types.length, "?"));
		return read(COLUMNS + " WHERE tipo IN (" + marks + ") ORDER BY id ASC", types);
	}

	// the latest record at buoy id, or null while it is not reached
	public synchronized BoatPosition getTrackSummary(String id)
	{
		// Rows of tipo 'nav' are left out, so only the newest other row at that buoy counts.
		ArrayList<BoatPosition> rows = read(COLUMNS + " WHERE numtratta=? AND tipo<>'nav' ORDER BY id DESC LIMIT 1", id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// loads the track into xs (latitudes) and ys (longitudes), stored as "45.1 N", and gives its length
	public synchronized int count()
	{
		ArrayList<BoatPosition> rows = getNavEntries("*", "ASC");
		float[] lats = new float[rows.size()];
		float[] lons = new float[rows.size()];
		for (int i = 0; i < rows.size(); i++)
		{
			// Only the text before the first space is parsed, so "45.1 N" gives 45.1. A value that
			// is not a number throws NumberFormatException.
			lats[i] = Float.parseFloat(rows.get(i).lat.split(" ")[0]);
			lons[i] = Float.parseFloat(rows.get(i).lon.split(" ")[0]);
		}
		// The arrays are swapped in only after every row has parsed, so a parse failure leaves the
		// previous track in place.
		xs = lats;
		ys = lons;
		return rows.size();
	}

	public synchronized void clear()
	{
		owner.openDatabase().execSQL("DELETE FROM VrtlNavData");
		owner.releaseDatabase();
	}

	private ArrayList<BoatPosition> read(String sql, String... args)
	{
		ArrayList<BoatPosition> list = new ArrayList<>();
		Cursor cursor = owner.openDatabase().rawQuery(sql, args);
		while (cursor.moveToNext())
		{
			BoatPosition p = new BoatPosition();
			p.id = cursor.getInt(0);
			p.lat = cursor.getString(1);
			p.lon = cursor.getString(2);
			p.boatName = cursor.getString(3);
			p.trackCsv = cursor.getString(4);
			p.cog = cursor.getString(5);
			p.type = cursor.getString(6);
			p.elapsed = cursor.getInt(7);
			p.code = cursor.getString(8);
			list.add(p);
		}
		// The cursor is closed before the release, and every openDatabase here is paired with one
		// releaseDatabase.
		cursor.close();
		owner.releaseDatabase();
		return list;
	}
}
