/*
 * Checks how FBJDriver registers with DriverManager, which URL forms it accepts and what
 * getPropertyInfo reports. Loading the class has to be enough for DriverManager to find the driver
 * by URL. getPropertyInfo merges the keys parsed from the URL with the Properties passed in.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** Registration, the URL forms and the property list. */
public class DriverTest {

    @Test
    public void registersAndTakesTheThreeUrlForms() throws Exception {
        // The test relies on loading the class alone registering the driver; getDriver throws when
        // no registered driver accepts the URL.
        Class.forName("jdbc.FrontBase.FBJDriver");
        Driver d = DriverManager.getDriver("jdbc:FrontBase://localhost/DB");
        assertTrue(d instanceof FBJDriver);
        assertTrue(d.acceptsURL("jdbc:FrontBase://localhost/DB"));
        // A host with a port and no database is accepted, as is the user@host form for both server
        // and database.
        assertTrue(d.acceptsURL("jdbc:FrontBase://localhost:5001"));
        assertTrue(d.acceptsURL("jdbc:FrontBase://A@localhost/B@localhost"));
        assertFalse(d.acceptsURL("jdbc:other://localhost/DB"));
        // A URL without the // is turned down, and so is a bare host with neither port nor
        // database.
        assertFalse(d.acceptsURL("jdbc:FrontBase:localhost/DB"));
        assertFalse(d.acceptsURL("jdbc:FrontBase://localhost"));
        // a URL of another driver's is left to that driver
        assertNull(d.connect("jdbc:other://localhost/DB", null));
    }

    @Test
    public void propertyInfoListsUrlAndPropertiesKeysWithTheUrlWinning() throws Exception {
        Properties p = new Properties();
        p.setProperty("user", "FROMPROPS");
        p.setProperty("extra", "x");
        DriverPropertyInfo[] info = new FBJDriver().getPropertyInfo(
                "jdbc:FrontBase://localhost/DB/user=FROMURL/upasswd=pw", p);
        Map<String, String> m = new HashMap<>();
        for (DriverPropertyInfo i : info) m.put(i.name, i.value);
        assertEquals("FROMURL", m.get("user"));
        assertEquals("pw", m.get("password"));
        assertEquals("x", m.get("extra"));
        assertEquals("DB", m.get("database"));
        assertEquals("localhost", m.get("host"));
        assertEquals("1", m.get("type"));
    }
}
