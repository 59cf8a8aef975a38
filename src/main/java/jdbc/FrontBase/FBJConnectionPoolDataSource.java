package jdbc.FrontBase;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * ConnectionPoolDataSource that opens a new pooled connection to a database given by server and
 * database name. Its properties and reference are FBJDataSource's.
 */
public class FBJConnectionPoolDataSource
	extends FBJDataSource implements ConnectionPoolDataSource{
	
	public PooledConnection getPooledConnection() throws SQLException{
		return getPooledConnection(getUser(),getPassword());
	}
	
	/**
	 * An empty or null user stands for this data source's own user and password, as
	 * FBJConnectionPoolModule passes "" and "" when it is given no credentials.
	 */
	public PooledConnection getPooledConnection(String user, String password)
	throws SQLException{
		// Only user is tested. A null or empty user replaces the password argument too, even a
		// non-empty one.
		if (user == null || user.length() == 0){
			user = getUser();
			password = getPassword();
		}
		// Every call opens a new pooled connection. Nothing is cached or reused here.
		return new FBJPooledConnection(
			createURL(getServerName(),getDatabaseName(),user,password));
	}
}
