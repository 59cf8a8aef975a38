/*
 * Rebuilds a data source, pooled data source or connection pool module from a JNDI Reference by
 * matching its class name and copying each stored string address into the matching setter.
 */
package jdbc.FrontBase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
	Factory for JDBC objects<br>
	Recreates data source and connection pool instances from references
**/
public class FBJObjectFactory implements ObjectFactory
 {
 	public Object getObjectInstance(Object object, Name name, Context context, Hashtable environment) throws Exception
  	 {
	  // The cast throws ClassCastException if the naming system passes anything other than a
	  // Reference.
	  Reference ref = (Reference)object;
		
	   if (ref.getClassName().equals("jdbc.FrontBase.FBJDataSource"))
	    {
         FBJDataSource source = new FBJDataSource();
		 // Each address must exist in the reference: a missing one makes get return null and
		 // getContent throw.
		 source.setServerName((String)ref.get("serverName").getContent());
		 source.setDatabaseName((String)ref.get("databaseName").getContent());
		 source.setUser((String)ref.get("user").getContent());
		 source.setPassword((String)ref.get("password").getContent());
		
	     return source;
        }
	   else if (ref.getClassName().equals("jdbc.FrontBase.FBJConnectionPoolModule"))
	    {
	     FBJConnectionPoolModule module = new FBJConnectionPoolModule();
         module.setDataSourceName((String)ref.get("dataSourceName").getContent());
         return module;
        }
	   else if (ref.getClassName().equals("jdbc.FrontBase.FBJConnectionPoolDataSource"))
	    {
         FBJConnectionPoolDataSource pds = new FBJConnectionPoolDataSource();
		 pds.setServerName((String)ref.get("serverName").getContent());
		 pds.setDatabaseName((String)ref.get("databaseName").getContent());
		 pds.setUser((String)ref.get("user").getContent());
		 pds.setPassword((String)ref.get("password").getContent());
         return pds;
        }
	   
	   // Any other class name yields null, which tells the naming manager that this factory cannot
	   // build the object.
	   return null;
     }
}
