/*
 * Exercises database administration through the FBJExecHandler returned by exec(), and server
 * administration through FBJConnection methods. execAdministration takes a set of databases
 * through create, start, status and option queries, kill, rename and delete. It then replaces the
 * autostart records and restores them. serverAdministrationThroughAConnection changes the database
 * password and a user password over a connection, checks which connect attempts are then refused,
 * and ends by stopping the database.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Managing databases through the exec, and the server through a connection. */
public class AdminTest {

    /**
     * Passes only when call throws an exception whose message contains text. Any exception type
     * qualifies. A null message fails, and a call that returns normally fails with the expected
     * text named in the error.
     */
    static void refusedByExec(String text, Call call) throws Exception {
        try {
            call.run();
        } catch (Exception e) {
            if (e.getMessage() == null || !e.getMessage().contains(text))
                throw new AssertionError("expected \"" + text + "\", got \"" + e.getMessage() + "\"", e);
            return;
        }
        throw new AssertionError("expected a refusal with \"" + text + "\"");
    }

    @Test
    public void execAdministration() throws Exception {
        FBJExecHandler x = exec();
        // o, p and q are b with one letter appended, and the later list check expects b itself
        // alongside them.
        String b = newDatabase(), o = b + "O", p = b + "P", q = b + "Q";
        x.createDatabaseNamedWithOptions(o, "-a 1");
        x.createDatabaseNamed(p, "pw");
        x.createDatabaseNamedWithOptions(q, "-b 2", "pw");
        // A database that has been created but not started is expected to report status 0.
        assertEquals(0, x.statusForDatabaseNamed(o));
        assertEquals("-a 1", x.getOptionsForDatabaseNamed(o));
        // p was created without options, so its options read back as an empty string, not null.
        assertEquals("", x.getOptionsForDatabaseNamed(p));
        x.startDatabaseNamedWithOptions(o, "-c 3");
        x.startDatabaseNamed(p, "pw");
        x.startDatabaseNamedWithOptions(q, "-d 4", "pw");
        assertTrue(x.availableDatabases().containsAll(Arrays.asList(b, o, p, q)));
        // Once started, q reports 2, and the options given at start replace those from creation: o
        // now reads "-c 3" instead of "-a 1".
        assertEquals(2, x.statusForDatabaseNamed(q));
        assertEquals("-c 3", x.getOptionsForDatabaseNamed(o));
        assertEquals("-d 4", x.getOptionsForDatabaseNamed(q));
        assertTrue(x.portNumberForDatabaseNamed(p) > 0);
        // An unknown name yields -1 from both the status and the port query instead of an
        // exception.
        assertEquals(-1, x.statusForDatabaseNamed("NOSUCHDB"));
        assertEquals(-1, x.portNumberForDatabaseNamed("NOSUCHDB"));

        x.killDatabaseNamed(o);
        // Killing stops o but keeps it known, so its status returns to 0; only the rename makes
        // the old name unknown.
        assertEquals(0, x.statusForDatabaseNamed(o));
        x.renameDatabaseNamed(o, b + "R");
        assertEquals(-1, x.statusForDatabaseNamed(o));
        x.deleteDatabaseNamed(b + "R");
        assertEquals(-1, x.statusForDatabaseNamed(b + "R"));
        // p was created with password "pw", so renaming and deleting it, under either name, demand
        // that password and refuse a bad one.
        refusedByExec("wrong password", () -> x.renameDatabaseNamed(p, b + "S", "bad"));
        x.renameDatabaseNamed(p, b + "S", "pw");
        refusedByExec("wrong password", () -> x.deleteDatabaseNamed(b + "S", "bad"));
        x.deleteDatabaseNamed(b + "S", "pw");
        assertEquals(-1, x.statusForDatabaseNamed(b + "S"));

        // The server's autostart records are saved first and written back before any assertion, so
        // a failing check still leaves them as they were.
        FBJAutoStartInfo before = x.getAutoStartInfo();
        x.setAutoStartInfo(new FBJAutoStartInfo(), "");
        assertEquals(0, x.getAutoStartInfo().size());
        FBJAutoStartInfo records = new FBJAutoStartInfo(b, "-e!5");
        records.addInfo(q, "-f 6");
        x.setAutoStartInfo(records, "");
        FBJAutoStartInfo back = x.getAutoStartInfo();
        x.setAutoStartInfo(before, "");
        assertEquals(2, back.size());
        assertEquals("-e!5", back.getOptionsForDatabase(b));
        assertEquals("-f 6", back.getOptionsForDatabase(q));
        x.deleteDatabaseNamed(q, "pw");

        // The commas around the keyword list let contains match SELECT only as a whole entry,
        // first and last entries included.
        assertTrue(("," + x.getKeywordsText() + ",").contains(",SELECT,"));
        // sqlErrorsText returns bytes, which are decoded as UTF-8 before searching for one error
        // entry.
        assertTrue(new String(x.sqlErrorsText(), "UTF-8").contains(
                "internalCode = 5501; message = \"user lacks privilege or object not found: %@\";"));
        // The digest repeats for the same arguments and changes when only the first argument
        // changes.
        assertEquals(x.digestPassword("K", "pw"), x.digestPassword("K", "pw"));
        assertNotEquals(x.digestPassword("K", "pw"), x.digestPassword("L", "pw"));
        refusedByExec("not supported", () -> x.setLicenseString("LICENCE"));
        refusedByExec("not supported", () -> x.licenseString());
    }

    /** The list holds names only, stopped ones too; the records' text splits at the first '!'. */
    @Test
    public void listAndAutostartTextForms() throws Exception {
        FBJExecHandler x = exec();
        String stopped = newDatabase();
        // A stopped database must still appear in the list, as its name.
        x.killDatabaseNamed(stopped);
        Vector names = x.availableDatabases();
        assertTrue(names.contains(stopped));
        for (Object name : names) // no count and no port, -1 for a stopped one, among them
            assertFalse(name.toString(), name.toString().matches("-?[0-9]+"));

        // The leading, trailing and blank lines are skipped, which leaves two records; B has
        // nothing after its '!', so its options are empty.
        FBJAutoStartInfo records = new FBJAutoStartInfo("\nA!-x!y\n\nB!\n");
        assertEquals(2, records.size());
        assertEquals("-x!y", records.getOptionsForDatabase("A"));
        assertEquals("", records.getOptionsForDatabase("B"));
        String text = records.toString();
        // The order of records in the text is not fixed, so both orders are accepted.
        assertTrue(text.equals("A!-x!y\nB!") || text.equals("B!\nA!-x!y"));
    }

    @Test
    public void serverAdministrationThroughAConnection() throws Exception {
        String db = newDatabase(), url = "jdbc:FrontBase://localhost/" + db + "/user=_SYSTEM";
        // c reaches the database by its name while byPort goes straight to its port, and both are
        // cast to FBJConnection for the administration calls.
        FBJConnection c = (FBJConnection)connect(db);
        // a host:port connection has no exec of its own: the one on its host digests
        FBJConnection byPort = (FBJConnection)DriverManager.getConnection("jdbc:FrontBase://localhost:"
                + exec().portNumberForDatabaseNamed(db) + "/user=_SYSTEM");
        // Once a database password is set, a connect without it is refused and one with the
        // dbpasswd part succeeds.
        byPort.setDatabasePassword("dbpw");
        assertRefused("Incorrect database password", () -> connect(db));
        assertTrue(DriverManager.getConnection(url + "/dbpasswd=dbpw").createStatement().executeQuery("VALUES(1)").next());

        // Changing _system's password from empty to "new" makes a connect without upasswd fail,
        // even with the right database password.
        byPort.setPasswordForUser("_system", "", "new");
        assertRefused("Error during createSession", () -> DriverManager.getConnection(url + "/dbpasswd=dbpw"));
        Connection d = DriverManager.getConnection(url + "/upasswd=new/dbpasswd=dbpw");
        assertTrue(d.createStatement().executeQuery("VALUES(1)").next());
        // c is still usable after the change, and it is refused when the old password it passes
        // does not match.
        assertRefused("invalid authorization specification", () -> c.setPasswordForUser("_SYSTEM", "wrong", "x"));

        // Stopping through the connection brings exec's status for db back to 0, and later
        // connects report the database as not running.
        c.stopDatabase();
        assertEquals(0, exec().statusForDatabaseNamed(db));
        assertRefused("Database - " + db + " - is not running", () -> connect(db));
    }
}
