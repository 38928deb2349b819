package app.model;

/**
 * One VrtlNavData row, one field per column.
 */
public final class BoatPosition
{
	public int id;
	public String lat;
	public String lon;
	/**
	 * Holds the gpTime column and trackCsv the topvels column, as NavHelper.read maps them.
	 */
	public String boatName;
	public String trackCsv;
	public String cog;
	public String type;
	public int elapsed;
	public String code;
}
