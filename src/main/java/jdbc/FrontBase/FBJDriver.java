/*
 * JDBC driver that registers itself with DriverManager when the class loads and opens an
 * FBJConnection for a valid URL. Client properties are taken into one FBJURL before the key-value
 * pairs parsed from the URL. That merged set both lists the property info and configures the
 * connection.
 */
package jdbc.FrontBase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class FBJDriver implements Driver{
	public FBJDriver() throws SQLException{}

	public int getMajorVersion(){return major_version;}
	public int getMinorVersion(){return minor_version;}
	
	/**
	 * Parses with the second flag set to true, while connect and getPropertyInfo pass false.
	 */
	public boolean acceptsURL(String url){
		FBJURL parsed = new FBJURL(url, true);
		return parsed.isValid();
	}

	public boolean jdbcCompliant(){return false;}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException{
		FBJURL merged = new FBJURL(); merged.takeKeyValuePairsFrom(props);
		FBJURL parsed = new FBJURL(url, false); merged.takeKeyValuePairsFrom(parsed);
		String[] keys = merged.getNames();
		final int n = keys.length;
		DriverPropertyInfo[] result = new DriverPropertyInfo[n];
		for (int i=0; i<n; i++) result[i] = new DriverPropertyInfo(keys[i],merged.getProperty(keys[i]));
		return result;
	}

	public Connection connect(String url, Properties props) throws SQLException{
		FBJURL merged = new FBJURL(); merged.takeKeyValuePairsFrom(props);
		FBJURL parsed = new FBJURL(url, false); merged.takeKeyValuePairsFrom(parsed);
		// A URL this driver does not take is left to the other drivers, as DriverManager expects.
		if (!parsed.isValid()) return null;
		return new FBJConnection(merged);
	}	

   	/**
   	 * Version 1.23 as reported by getMajorVersion and getMinorVersion.
   	 */
   	protected static final int    major_version=1,
                                  minor_version=23;

   	static {
		// A failed registration is printed, not thrown, so loading the class still succeeds.
		try{
			DriverManager.registerDriver(new FBJDriver());												
		}catch (SQLException s){
		    	s.printStackTrace();
		}
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException{
		PerfUtils.notImpl();
		return null;
	}
}
