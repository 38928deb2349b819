package app.model;

public final class ConnectionCounter
{
	// users of the shared database helper, guarded by this class
	public static int openCount;
}
