package jdbc.FrontBase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * DataSource that hands out connections from a static cache shared by every instance named for the
 * same data source and asked for the same credentials, falling back to that pool data source
 * looked up by name over JNDI.
 */
public class FBJConnectionPoolModule
	implements DataSource, Referenceable, Serializable{
	
	public Connection getConnection() throws SQLException{
		return getConnection("","");
	}
	
	public Connection getConnection(String user, String password)
	throws SQLException{
		// A cached pooled connection is reused only for the user and password it was opened with.
		FBJConnectionCache cache = caches.computeIfAbsent(Arrays.asList(getDataSourceName(), user, password),
			key -> new FBJConnectionCache());
		PooledConnection pc = cache.lookup();
		if (pc == null){
			try {
				Hashtable environment = new Hashtable();
				environment.put(Context.INITIAL_CONTEXT_FACTORY, 
					"com.sun.jndi.fscontext.RefFSContextFactory");
				environment.put(Context.PROVIDER_URL, "file:///home/dbuser/lib");
				InitialContext context = new InitialContext(environment);
				try {
					// The name set through setDataSourceName is the JNDI name looked up here.
					cpds = (FBJConnectionPoolDataSource)context.lookup(getDataSourceName());
				} finally {
					context.close();
				}
			} catch (NamingException nx){
				throw new SQLException(nx.getMessage());
			}
			pc = cpds.getPooledConnection(user,password);
		}
		// Registering the data source's cache as listener lets it take the pooled connection back
		// when the handed-out connection is closed or fails.
		pc.addConnectionEventListener(cache);
		return pc.getConnection();
	}
	
	public Reference getReference() throws NamingException{
		// The reference carries only the data source name, so that is the only property restored
		// from JNDI.
		Reference ref = new Reference(getClass().getName(), 
		                              "jdbc.FrontBase.FBJObjectFactory",null);
		ref.add(new StringRefAddr("dataSourceName",getDataSourceName()));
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
	
	public void setDataSourceName(String dataSourceName){
		this.dataSourceName = dataSourceName;
	}
	
	public String getDataSourceName(){
		return this.dataSourceName;
	}

	/**
	 * One cache per data source name, user and password, so that a connection goes back to its own
	 * pool only and is handed out again only for its own credentials.
	 */
	private static Map<List<String>, FBJConnectionCache> caches = new ConcurrentHashMap<>();
	private FBJConnectionPoolDataSource cpds;
	private String                      dataSourceName;
	private int                         loginTimeout;
	private PrintWriter                 logWriter;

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
}
