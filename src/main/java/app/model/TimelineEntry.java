package app.model;

/**
 * One VrtlNotifiche row: its date, its one-letter kind and its message.
 */
public final class TimelineEntry
{
	public String date;
	/**
	 * The one-letter code that writeMessage stores in the kind column.
	 */
	public String kind;
	public String detail;
}
