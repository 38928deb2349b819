package app.navigation;

import app.model.RaceInfo;
import app.model.VrtlDatabase;
import app.quavovia.RaceUpdateListener;

/**
 * The race in memory: its status row, the database it is kept in and the listener of the screen
 * that shows it.
 */
public final class NavSession
{
	public RaceInfo raceInfo;
	public VrtlDatabase database;
	public RaceUpdateListener listener;

	// the status row as it is stored now
	public RaceInfo loadData(boolean reload)
	{
		// The cached raceInfo is replaced by the stored row on every call.
		raceInfo = database.getStatus();
		return raceInfo;
	}

	public void saveInfo(RaceInfo info, boolean notify)
	{
		// Memory and database both take info, with memory set first.
		raceInfo = info;
		database.updateStatus(info);
	}

	// the race's time limit, which its progress is measured against
	public String getStartTime()
	{
		return raceInfo.getField(1);
	}
}
