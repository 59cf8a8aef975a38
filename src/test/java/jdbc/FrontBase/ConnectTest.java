/*
 * Checks the three URL forms the driver accepts through DriverManager. The first is a database
 * name on a host, with options given as '/'-separated parts or as Properties. The second is a
 * host:port pair. The third is a '/'-separated list of name@host entries, of which the first
 * running one is used. Each success is confirmed through one, and each failure by the text of its
 * refusal.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/** Connecting by name, to a port, and to the first running database of a list. */
public class ConnectTest {

    /**
     * Runs VALUES(1) and returns its single value, failing if the query yields no row.
     */
    static int one(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("VALUES(1)");
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    @Test
    public void byNameWithUrlPartsOrPropertiesAndTheRefusals() throws Exception {
        String db = newDatabase();
        // Empty upasswd and dbpasswd parts are accepted, and the user spelled _system in lowercase
        // connects.
        Connection c = DriverManager.getConnection("jdbc:FrontBase://localhost/" + db
                + "/user=_system/upasswd=/session=S1/system=ME/dbpasswd=");
        assertEquals(1, one(c));
        // The same connection made with Properties, where password, sessionID and systemUser carry
        // the values that the upasswd, session and system parts carried.
        Properties p = new Properties();
        p.setProperty("user", "_SYSTEM");
        p.setProperty("password", "");
        p.setProperty("sessionID", "S2");
        p.setProperty("systemUser", "ME");
        assertEquals(1, one(DriverManager.getConnection("jdbc:FrontBase://localhost/" + db, p)));

        assertRefused("Database - NOSUCHDB - is unknown", () -> connect("NOSUCHDB"));
        // An unknown user and a wrong user password fail alike, with the same createSession
        // message.
        assertRefused("Error during createSession",
                () -> DriverManager.getConnection("jdbc:FrontBase://localhost/" + db + "/user=NOBODY"));
        assertRefused("Error during createSession",
                () -> DriverManager.getConnection("jdbc:FrontBase://localhost/" + db + "/user=_SYSTEM/upasswd=wrong"));
        ((FBJConnection)c).setDatabasePassword("secret");
        assertRefused("Incorrect database password",
                () -> DriverManager.getConnection("jdbc:FrontBase://localhost/" + db + "/user=_SYSTEM/dbpasswd=wrong"));
        p.setProperty("databasePassword", "secret");
        assertEquals(1, one(DriverManager.getConnection("jdbc:FrontBase://localhost/" + db, p)));
        exec().killDatabaseNamed(db);
        assertRefused("Database - " + db + " - is not running", () -> connect(db));
    }

    @Test
    public void straightToAPort() throws Exception {
        String db = newDatabase();
        int port = exec().portNumberForDatabaseNamed(db);
        Connection c = DriverManager.getConnection("jdbc:FrontBase://localhost:" + port + "/user=_SYSTEM");
        assertEquals(1, one(c));
    }

    @Test
    public void firstRunningDatabaseOfAList() throws Exception {
        String stopped = newDatabase();
        exec().killDatabaseNamed(stopped);
        String running = newDatabase();
        // stopped is skipped and running is used, as the connection's databaseName confirms.
        Connection c = DriverManager.getConnection("jdbc:FrontBase://" + stopped + "@localhost/"
                + running + "@localhost/user=_SYSTEM");
        assertEquals(1, one(c));
        assertEquals(running, ((FBJConnection)c).databaseName);
        // When no entry is running, the refusal lists every entry in order, including an unknown
        // database.
        assertRefused("Databases - " + stopped + "@localhost, NOSUCHDB@localhost - are not running",
                () -> DriverManager.getConnection("jdbc:FrontBase://" + stopped + "@localhost/NOSUCHDB@localhost/user=_SYSTEM"));
        // no exec answers at 127.0.0.2: that entry counts as not running, the last one too
        assertRefused("Databases - " + stopped + "@localhost, B@127.0.0.2 - are not running",
                () -> DriverManager.getConnection("jdbc:FrontBase://" + stopped + "@localhost/B@127.0.0.2/user=_SYSTEM"));
    }
}
