/*
 * Exercises the driver's data sources end to end. A plain FBJDataSource is set up and used, then
 * bound into a file-system JNDI directory and looked up again as a separate object with the same
 * settings. A connection-pool data source is checked for the pooled-connection lifecycle, and is
 * then reached through FBJConnectionPoolModule, which finds the pool by its JNDI name. Each test
 * makes a fresh database and a uniquely named subcontext, and its finally block unbinds every name
 * and destroys the subcontext so the shared bindings directory is left as it was. The helper one
 * runs VALUES(1) to prove that a connection really reaches the engine.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.junit.Test;

/**
 * Data sources, bound in and looked up from the file-system JNDI context that
 * FBJConnectionPoolModule names, and connection pooling. Each test binds into a subcontext of its
 * own, so that runs side by side do not share a bindings file.
 */
public class DataSourceTest {

    /**
     * Builds a new InitialContext on every call over the file-system provider. The mkdirs call
     * first makes sure the directory behind PROVIDER_URL exists, so a first run has somewhere to
     * keep its bindings.
     */
    static Context context() throws Exception {
        new File("/home/dbuser/lib").mkdirs();
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
        env.put(Context.PROVIDER_URL, "file:///home/dbuser/lib");
        return new InitialContext(env);
    }

    static String subcontextName() {
        // The nanosecond clock makes the name differ between runs started side by side, so they
        // bind under different subcontexts.
        return "DataSourceTest" + System.nanoTime();
    }

    /**
     * Fails the test if no row came back. The statement and result set are not closed here.
     */
    static int one(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("VALUES(1)");
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    public void dataSourceConnectsAndComesBackFromJndi() throws Exception {
        String db = newDatabase();
        ((FBJConnection)connect(db)).setPasswordForUser("_SYSTEM", "", "pw");
        FBJDataSource ds = new FBJDataSource();
        ds.setServerName("localhost");
        ds.setDatabaseName(db);
        ds.setUser("_system");
        ds.setPassword("pw");
        assertEquals(1, one(ds.getConnection()));

        String name = subcontextName();
        Context dir = context().createSubcontext(name);
        try {
            dir.bind("ds", ds);
            // The lookup goes through a new context rather than dir, so the object is rebuilt from
            // the stored binding; assertNotSame confirms it is a distinct instance.
            FBJDataSource back = (FBJDataSource)context().lookup(name + "/ds");
            assertNotSame(ds, back);
            // All four settings, the password included, survive the trip through the bindings
            // file. Joining them into one string makes a mismatch show every field at once.
            assertEquals("localhost " + db + " _system pw", back.getServerName() + " " + back.getDatabaseName()
                    + " " + back.getUser() + " " + back.getPassword());
            assertEquals(1, one(back.getConnection()));
            // Explicit credentials replace the stored ones, so the wrong password is refused when
            // the session is created.
            assertRefused("Error during createSession", () -> back.getConnection("_SYSTEM", "wrong"));
            // The factory answers null for a Reference to a class it does not build, which under
            // JNDI lets the lookup fall through to other factories.
            assertNull(new FBJObjectFactory().getObjectInstance(new Reference("java.lang.String"), null, null, null));
        } finally {
            // Cleanup runs even when an assertion fails. The binding goes before the subcontext,
            // which has to be empty to be destroyed.
            dir.unbind("ds");
            context().destroySubcontext(name);
        }
    }

    @Test
    public void pooledConnectionsAndThePoolModule() throws Exception {
        String db = newDatabase();
        FBJConnectionPoolDataSource cpds = new FBJConnectionPoolDataSource();
        cpds.setServerName("localhost");
        cpds.setDatabaseName(db);
        cpds.setUser("_SYSTEM");
        cpds.setPassword("");
        PooledConnection pc = cpds.getPooledConnection();
        List<String> events = new ArrayList<String>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent e) {
                events.add("closed " + (e.getSource() == pc));
            }

            public void connectionErrorOccurred(ConnectionEvent e) {
                events.add("error");
            }
        });
        // A pooled connection hands out one logical Connection at a time.
        Connection c = pc.getConnection();
        assertEquals(1, one(c));
        // While c is open, a second request is refused.
        assertRefused("Connection not available", pc::getConnection);
        c.close();
        // Closing c fires connectionClosed exactly once, with the pooled connection as the event
        // source, and no error event.
        assertEquals("[closed true]", events.toString());
        // A second close is refused rather than firing another event.
        assertRefused("Connection is already closed", c::close);
        // Once c is closed, the pooled connection can hand out a new logical connection.
        assertEquals(1, one(pc.getConnection()));

        String name = subcontextName();
        Context dir = context().createSubcontext(name);
        try {
            dir.bind("pool", cpds);
            FBJConnectionPoolModule module = new FBJConnectionPoolModule();
            // The module finds its pool by a JNDI name taken from the provider's root, so the name
            // includes the subcontext.
            module.setDataSourceName(name + "/pool");
            dir.bind("module", module);
            DataSource ds = (DataSource)context().lookup(name + "/module");
            Connection m = ds.getConnection();
            // databaseName is read from the returned connection to show that it reaches the pool's
            // database.
            assertEquals(db, ((FBJConnection)m).databaseName);
            assertEquals(1, one(m));
            m.close();
            Connection again = ds.getConnection();
            // After m is closed, the module hands out the very same object again: closing put it
            // back in a cache instead of ending it.
            assertSame(m, again);
            assertEquals(1, one(again));
            Connection other = ds.getConnection();
            // While again is still open, the next request gets a different connection, so a cached
            // connection is not shared between two open holders here.
            assertNotSame(again, other);
            assertEquals(1, one(other));
            again.close();
            other.close();
            // a cached connection is handed out only for the credentials it was opened with
            assertRefused("Error during createSession", () -> ds.getConnection("_SYSTEM", "wrong"));

            // a module named for another database's pool does not hand out this one's connections
            String db2 = newDatabase();
            FBJConnectionPoolDataSource cpds2 = new FBJConnectionPoolDataSource();
            cpds2.setServerName("localhost");
            cpds2.setDatabaseName(db2);
            cpds2.setUser("_SYSTEM");
            dir.bind("pool2", cpds2);
            FBJConnectionPoolModule module2 = new FBJConnectionPoolModule();
            module2.setDataSourceName(name + "/pool2");
            // module2 is not bound and is called directly. It still resolves pool2 by name and
            // gives a connection to db2, not one of the first pool's cached connections.
            assertEquals(db2, ((FBJConnection)module2.getConnection()).databaseName);
        } finally {
            // Every name bound inside the try is unbound before the subcontext is destroyed.
            dir.unbind("pool");
            dir.unbind("pool2");
            dir.unbind("module");
            context().destroySubcontext(name);
        }
    }
}
