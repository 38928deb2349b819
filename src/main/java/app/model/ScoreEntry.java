package app.model;

/**
 * One VrtlSms row: the buoy a committee message is about, its read flag, its text and its serial.
 */
public final class ScoreEntry
{
	public int id;
	/**
	 * Written to the numboa column, which holds the buoy number.
	 */
	public int boatNumber;
	public int readFlag;
	public String text;
	public int serial;
}
