package jdbc.FrontBase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>FBJAutoStartInfo contains pairs of database names (unique database locations)
 * and startup and initialization options.  The Strings <em>dbname</em> and <em>options</em>
 * are separated by a exclamation mark (!).  Each pair of dbname-options are separated by
 * a newline.
 */
public class FBJAutoStartInfo {

	/**
	 * Hashtable rejects null keys and values, so a null dbName or options throws
	 * NullPointerException.
	 */
	Hashtable info;

	/**
	 * Use this constructor to add an unknown number of database name-options combinations.
	 *
	 *		FBJAutoStartInfo x = new FBJAutoStartInfo();
	 *		x.addInfo("dbloc", "-initialize");
	 *		x.addInfo("newdbloc", "-initialize");
	 *		...etc...
	 */
	public FBJAutoStartInfo() {
		info = new Hashtable();
	}
	
	/**
	 * Use this constructore to add a known dbname-options combination.
	 *		FBJAutoStartInfo fbasi = new FBJAutoStartInfo("dbloc", "-i");
	 * @param dbName a unique database location; format UNIX path.
	 * @param options startup and initialization options for this database and its location.
	 */
	public FBJAutoStartInfo(String dbName, String options) {
		info = new Hashtable();
		info.put(dbName, options);
	}

	/*
	 * Converts the String representation of an autostart list to a FBJAutoStartInfo
	 * object.
	 * @param asi the String representation of an autostart list of the form
	 * dbname!options\n dbname!options\n etc.
	 */	
	FBJAutoStartInfo(String asi) {
		info = new Hashtable();
		// Consecutive newlines give no empty tokens, so blank lines are skipped.
		StringTokenizer st = new StringTokenizer(asi, "\n");
		while (st.hasMoreTokens()) {
			String aToken = st.nextToken();
			int delimPos = aToken.indexOf("!");
			// The split is at the first "!", so options may themselves contain "!". A line with no
			// "!" makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			info.put(aToken.substring(0, delimPos), aToken.substring(delimPos+1));
		}
	}

	/**
	 * Add a dbname-options pair to the info list.
	 * @param dbName a unique database location; format UNIX path.
	 * @param options startup and initialization options for this database and its location.
	 */
	public void addInfo(String dbName, String options) {
		// An existing dbName keeps one entry, with its options replaced.
		info.put(dbName, options);
	}
	
	/**
	 * Returns the options of the database location corresponding to dbloc,
	 * if it exists. Returns null if the database location is not found in this list.
	 * @param dbloc a unique database location; format UNIX path.
	 * @return the options for this database location, or null if dbloc is not found
	 * in this list.
	 */
	public String getOptionsForDatabase(String dbloc) {
		return (String)info.get(dbloc);
	}

	/**
	 * Removes the database location dbname (and its options) if this object contains
	 * the database location.
	 * @param dbname a unique database location; format UNIX path.
	 */
	public void removeInfo(String dbname) {
		if (info.containsKey(dbname)) {
			info.remove(dbname);
		}
	}

	/**
	 * Replaces the options for a database location with the new options.
	 * @param dbname a unique database location; format UNIX path.
	 */
	public void replaceOptions(String dbname, String newOptions) {
		// An unknown dbname is left absent; nothing is added.
		if (info.containsKey(dbname)) {
			info.remove(dbname);
			info.put(dbname, newOptions);
		}
	}
	
	/**
	 * Returns the number of database name-options pair in this list.
	 * @return the size of this database list.
	 */
	public int size() {
		return info.size();
	}
	
	/**
	 * Convert this database list to a String representation.
	 * @return the database-options list as a String.
	 */
	public String toString() {
		String result = "";
		Enumeration keyEnum = info.keys();
		Enumeration elemEnum = info.elements();
		// Pairs come out in Hashtable order, not insertion order. "\n" goes only between pairs,
		// e.g. "a!-i\nb!-x", matching the format the String constructor parses.
		for (int i = 1; i <= info.size(); i++) {
			result = result.concat((String)keyEnum.nextElement());
			result = result.concat("!");
			result = result.concat((String)elemEnum.nextElement());
			if (i != info.size())
				result = result.concat("\n");
		}
		return result;
	}

}
