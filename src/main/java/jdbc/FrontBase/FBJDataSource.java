/*
 * Holds a server name, database name, user and password, and turns them into a new FBJConnection
 * on each getConnection call by building a FrontBase URL from them. getReference exports the same
 * four properties as string addresses, so a naming service can store the data source and rebuild
 * it through the named factory class. The login timeout and log writer are kept but not used when
 * connecting or in the reference.
 */
package jdbc.FrontBase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * DataSource that opens a new connection to a database given by server and database name.
 */
public class FBJDataSource
	implements DataSource, Referenceable, Serializable{
	
	public Connection getConnection() throws SQLException{
		// Falls back to the user and password set on this data source, which may still be null if
		// the setters were never called.
		return getConnection(getUser(),getPassword());
	}
	
	public Connection getConnection(String user, String password)
	throws SQLException{
		// Every call opens a fresh connection; nothing is pooled or reused here.
		return new FBJConnection(createURL(getServerName(),getDatabaseName(),user,password));
	}
	
	/**
	 * Builds the URL for a database found by name on a server, carrying user and password.
	 */
	static FBJURL createURL(String serverName, String databaseName, String user, String password){
		FBJURL url = new FBJURL("jdbc:FrontBase://" + serverName + "/" + databaseName, false);
		url.setProperty("user", user);
		url.setProperty("password", password);
		return url;
	}
	
	public Reference getReference() throws NamingException{
		// Only the four connection properties go into the reference, so loginTimeout and logWriter
		// are not carried to an object rebuilt from it.
		Reference ref = new Reference(getClass().getName(), 
		                              "jdbc.FrontBase.FBJObjectFactory",null);
		ref.add(new StringRefAddr("serverName",getServerName()));
		ref.add(new StringRefAddr("databaseName",getDatabaseName()));
		ref.add(new StringRefAddr("user",getUser()));
		ref.add(new StringRefAddr("password",getPassword()));
		return ref;
	}

	// implementations of DataSource properties; these only store the values
	
	public void setLogWriter(PrintWriter logWriter) throws SQLException{
		this.logWriter = logWriter;
	}
	
	public PrintWriter getLogWriter() throws SQLException{
		return this.logWriter;
	}
	
	public void setLoginTimeout(int loginTimeout) throws SQLException{
		this.loginTimeout = loginTimeout;
	}
	
	public int getLoginTimeout() throws SQLException{
		return this.loginTimeout;
	}
	
	public void setServerName(String serverName){
		this.serverName = serverName;
	}
	
	public String getServerName(){
		return this.serverName;
	}
	
	public void setDatabaseName(String databaseName){
		this.databaseName = databaseName;
	}
	
	public String getDatabaseName(){
		return this.databaseName;
	}
	
	public void setUser(String user){
		this.user = user;
	}
	
	public String getUser(){
		return this.user;
	}
	
	public void setPassword(String password){
		this.password = password;
	}
	
	public String getPassword(){
		return this.password;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException{
		PerfUtils.notImpl();
		return null;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException{
		PerfUtils.notImpl();
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException{
		PerfUtils.notImpl();
		return false;
	}

	private String                      serverName;
	private String                      databaseName;
	private String                      user;
	private String                      password;
	private int                         loginTimeout;
	/**
	 * Being transient, the log writer is not serialized, so a deserialized data source has a null
	 * log writer until it is set again.
	 */
	private transient PrintWriter       logWriter;
}
