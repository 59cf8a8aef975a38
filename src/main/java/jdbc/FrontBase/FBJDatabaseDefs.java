/*
 * Integer codes for a database server status, from unknown through stopped, starting, running and
 * stopping.
 */
package jdbc.FrontBase;

public class FBJDatabaseDefs{
	public final static int FBUnknownStatus = -1;
	public final static int FBStopped       = 0;
	public final static int FBStarting      = 1;
	public final static int FBRunning       = 2;
	public final static int FBStopping      = 3;
}
