package app.model;

/**
 * One VrtlBoe or VrtlBoeUI row, one field per column.
 */
public final class Boa
{
	public int id;
	public String latitude;
	public String longitude;
	public String name;
	public int range;
	public int lineLength;
	public int brglp;
	public String tipo;
	public int number;
	public int tmp;
	public int extmp;
	public String serie;
	public int active;
	public int nextNumber;

	// coordinates are kept to seven decimals, as they are stored
	public static double parseCoordinate(String text)
	{
		// Truncates toward negative infinity rather than rounding: 45.12345678 becomes 45.1234567,
		// and -0.00000001 becomes -0.0000001.
		return Math.floor(Double.parseDouble(text) * 1.0E7D) / 1.0E7D;
	}
}
