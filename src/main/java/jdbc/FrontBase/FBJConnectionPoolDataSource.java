package jdbc.FrontBase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * ConnectionPoolDataSource that opens a new pooled connection to a database given by server and
 * database name.
 */
public class FBJConnectionPoolDataSource
	implements ConnectionPoolDataSource, Referenceable, Serializable{
	
	public PooledConnection getPooledConnection() throws SQLException{
		return getPooledConnection(getUser(),getPassword());
	}
	
	/**
	 * An empty or null user stands for this data source's own user and password, as
	 * FBJConnectionPoolModule passes "" and "" when it is given no credentials.
	 */
	public PooledConnection getPooledConnection(String user, String password)
	throws SQLException{
		if (user == null || user.length() == 0){
			user = getUser();
			password = getPassword();
		}
		return new FBJPooledConnection(
			FBJDataSource.createURL(getServerName(),getDatabaseName(),user,password));
	}
	
	public Reference getReference() throws NamingException{
		Reference ref = new Reference(getClass().getName(), 
		                              "jdbc.FrontBase.FBJObjectFactory",null);
		ref.add(new StringRefAddr("serverName",getServerName()));
		ref.add(new StringRefAddr("databaseName",getDatabaseName()));
		ref.add(new StringRefAddr("user",getUser()));
		ref.add(new StringRefAddr("password",getPassword()));
		return ref;
	}

	// implementations of ConnectionPoolDataSource properties; these only store the values
	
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

	private String                      serverName;
	private String                      databaseName;
	private String                      user;
	private String                      password;
	private int                         loginTimeout;
	private transient PrintWriter       logWriter;
}
