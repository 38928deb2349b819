package app.model;

import app.nav.FormatUtils;

/**
 * One VrtlStatus row, one field per column. The race times in dgdaterace are "date!limit!?!start",
 * read and written field by field.
 */
public final class RaceInfo
{
	public int id;
	public int boaIndex;
	public long timeOffset;
	public String startTime;
	public String endTime;
	public long penalty;
	public String club;
	public String androidId;
	public String dgStart;
	public String dgDateRace;
	public int status;
	public double penaltyMillis;
	public String crew;
	public long elapsedMs;
	public float speedKnots;
	public float odometer;
	public float distance;
	public int categoryId;
	public String category;
	public int boatNumber;
	public String phones;
	public String email;
	public String boatName;
	// the owner, sent at login; the form has no field for it
	public String ownerName = "";

	public RaceInfo(int id, int boaIndex, long timeOffset, String startTime, String endTime, long penalty, String club, String androidId, String dgStart,
			String dgDateRace, int status, double penaltyMillis, String crew, long elapsedMs, float speedKnots, float odometer, float distance, int categoryId,
			String category, int boatNumber, String phones, String email, String boatName)
	{
		this.id = id;
		this.boaIndex = boaIndex;
		this.timeOffset = timeOffset;
		this.startTime = startTime;
		this.endTime = endTime;
		this.penalty = penalty;
		this.club = club;
		this.androidId = androidId;
		this.dgStart = dgStart;
		this.dgDateRace = dgDateRace;
		this.status = status;
		this.penaltyMillis = penaltyMillis;
		this.crew = crew;
		this.elapsedMs = elapsedMs;
		this.speedKnots = speedKnots;
		this.odometer = odometer;
		this.distance = distance;
		this.categoryId = categoryId;
		this.category = category;
		this.boatNumber = boatNumber;
		this.phones = phones;
		this.email = email;
		this.boatName = boatName;
	}

	// a new device's row: no buoy passed yet and every text empty
	public RaceInfo(String deviceId)
	{
		// id 1 and boaIndex -1, meaning no buoy is passed yet; the device id is the only value
		// passed in.
		this(1, -1, 0, "", "", 0, "", deviceId, "", "", 0, 0, "", 0, 0, 0, 0, 0, "", 0, "", "", "");
	}

	public String getField(int index)
	{
		// splitPadded is asked for four fields, padded with "", so index runs 0 to 3: 0 date, 1
		// limit, 3 start.
		return FormatUtils.splitPadded(4, dgDateRace, "!", "")[index];
	}

	public void setField(String value, int index)
	{
		// All four fields are rewritten. Setting index 1 of "d!l!?!s" to "x" gives "d!x!?!s".
		String[] fields = FormatUtils.splitPadded(4, dgDateRace, "!", "");
		fields[index] = value;
		dgDateRace = String.join("!", fields);
	}
}
