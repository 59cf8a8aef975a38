/*
 * Checks connection-level settings and server messages on new databases. It covers commit and
 * rollback as seen from a second connection, read-only mode and how each JDBC isolation level maps
 * to a server level and sets that mode, and locking disciplines and catalogs. It also checks the
 * SQLException and SQLWarning text built from the server's error entries and from the templates
 * FBJErrorMetaData caches per JVM, and the session time zone used to read dates and times. count
 * and error each run one statement.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;

/** Transactions and session settings, errors and warnings, the session time zone. */
public class TransactionTest {

    /**
     * Reads the single row of SELECT COUNT(*) on T, so T must exist in the connection's database.
     */
    static int count(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM T");
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    /**
     * Returns the message of the SQLException that execute throws, and fails the test when execute
     * succeeds.
     */
    static String error(Statement s, String sql) {
        try {
            s.execute(sql);
        } catch (SQLException e) {
            return e.getMessage();
        }
        throw new AssertionError("no error from " + sql);
    }

    @Test
    public void transactionsIsolationLockingAndCatalog() throws Exception {
        String db = newDatabase();
        FBJConnection c = (FBJConnection)connect(db);
        // A second connection to the same database sees only what c has committed.
        Connection other = connect(db);
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (ID INTEGER)");
        c.setAutoCommit(false);
        assertFalse(c.getAutoCommit());
        s.executeUpdate("INSERT INTO T VALUES (1)");
        assertEquals(1, count(c));
        c.rollback();
        assertEquals(0, count(c));
        assertEquals(0, count(other));
        s.executeUpdate("INSERT INTO T VALUES (2)");
        c.commit();
        assertEquals(1, count(other));
        c.setAutoCommit(true);
        assertTrue(c.getAutoCommit());

        c.setReadOnly(true);
        assertTrue(c.isReadOnly());
        assertRefused("read-only SQL-transaction", () -> s.executeUpdate("INSERT INTO T VALUES (3)"));
        c.setReadOnly(false);
        assertEquals(1, s.executeUpdate("INSERT INTO T VALUES (3)"));

        // Each pair is the level set and the level read back. READ_COMMITTED and READ_UNCOMMITTED
        // come back as REPEATABLE_READ.
        int[][] levels = {{Connection.TRANSACTION_SERIALIZABLE, Connection.TRANSACTION_SERIALIZABLE},
            {Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_REPEATABLE_READ},
            {Connection.TRANSACTION_READ_COMMITTED, Connection.TRANSACTION_REPEATABLE_READ},
            {Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_REPEATABLE_READ},
            {FBJConnection.TRANSACTION_VERSIONED, FBJConnection.TRANSACTION_VERSIONED}};
        for (int[] level : levels) {
            c.setTransactionIsolation(level[0]);
            assertEquals(level[1], c.getTransactionIsolation());
            // Setting the level also sets read-only mode: on for READ_UNCOMMITTED and
            // TRANSACTION_VERSIONED, off for the others. The loop therefore ends with c read-only.
            assertEquals(level[0] == Connection.TRANSACTION_READ_UNCOMMITTED
                    || level[0] == FBJConnection.TRANSACTION_VERSIONED, c.isReadOnly());
        }

        for (int discipline : new int[] {FBJConnection.DEFERRED, FBJConnection.OPTIMISTIC, FBJConnection.PESSIMISTIC}) {
            c.setLockingDiscipline(discipline);
            assertEquals(discipline, c.getLockingDiscipline());
        }
        assertRefused("Unknown locking discipline: 3", () -> c.setLockingDiscipline(3));

        assertEquals("PUBLIC", c.getCatalog());
        c.setCatalog("public");
        // setCatalog accepts the lower-case public, and an unknown name comes back upper-cased in
        // the message.
        assertRefused("invalid catalog name: NOSUCHCATALOG", () -> c.setCatalog("NoSuchCatalog"));
        // Rows 2 and 3 remain while the rolled-back 1 is absent, and reading still works while c
        // is read-only.
        assertEquals(2, count(c));
    }

    /** Every SET TRANSACTION restates the access mode, which the server then enforces. */
    @Test
    public void accessModeTravelsWithEverySetTransaction() throws Exception {
        FBJConnection c = (FBJConnection)connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (ID INTEGER)");
        c.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        assertRefused("read-only SQL-transaction", () -> s.executeUpdate("INSERT INTO T VALUES (1)"));
        c.setLockingDiscipline(FBJConnection.DEFERRED);
        c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        // Changing the locking discipline and then choosing SERIALIZABLE does not lift read-only
        // mode. Only setReadOnly(false) does, and it leaves the discipline as DEFERRED.
        assertRefused("read-only SQL-transaction", () -> s.executeUpdate("INSERT INTO T VALUES (1)"));
        c.setReadOnly(false);
        assertEquals(FBJConnection.DEFERRED, c.getLockingDiscipline());
        assertEquals(1, s.executeUpdate("INSERT INTO T VALUES (1)"));
        // 3 is not a JDBC isolation constant, so it is refused.
        assertRefused("Unknown isolation level: 3", () -> c.setTransactionIsolation(3));
    }

    @Test
    public void errorsFromTheCatalogueAndWarnings() throws Exception {
        // the templates are loaded once per JVM: read the host:port error before any by name
        FBJErrorMetaData.templates = null;
        // Clearing the cached templates makes the next error be read before any are loaded, so the
        // host:port connection gets only the bare code.
        FBJErrorMetaData.errorsLoaded = false;
        String db = newDatabase();
        Connection byPort = DriverManager.getConnection("jdbc:FrontBase://localhost:"
                + exec().portNumberForDatabaseNamed(db) + "/user=_SYSTEM");
        assertEquals("Error code 5501.\n", error(byPort.createStatement(), "SELECT * FROM NOSUCHTABLE"));

        Connection c = connect(db);
        Statement s = c.createStatement();
        // After a connection by database name, messages carry the error kind and the template
        // text, with the offending token filled in.
        assertEquals("Syntax error 5581. unexpected token: SELEC.\n", error(s, "SELEC 1"));
        assertEquals("Semantic error 5501. user lacks privilege or object not found: NOSUCHTABLE.\n",
                error(s, "SELECT * FROM NOSUCHTABLE"));

        // The CAST cuts 'abcdef' to three characters and raises completion condition 1004, which
        // reaches both the statement's and the connection's warnings.
        ResultSet rs = s.executeQuery("VALUES(CAST('abcdef' AS VARCHAR(3)))");
        assertTrue(rs.next());
        assertEquals("abc", rs.getString(1));
        String text = "Completion condition 1004. warning: string data, right truncation.\n";
        assertEquals(text, s.getWarnings().getMessage());
        assertEquals(text, c.getWarnings().getMessage());
        s.clearWarnings();
        c.clearWarnings();
        assertNull(s.getWarnings());
        assertNull(c.getWarnings());

        // a statement keeps the warnings of its last run; the connection gets each once
        s.executeQuery("VALUES(CAST('first run' AS VARCHAR(2)))");
        s.execute("VALUES(CAST('second run' AS VARCHAR(2))); VALUES(CAST('second part' AS VARCHAR(2)))");
        // getMoreResults moves to the second part, so that part's warning is fetched too.
        assertTrue(s.getMoreResults());
        // The statement holds only the two warnings of its last execute, while the connection has
        // gathered all three since it was cleared.
        assertEquals(2, count(s.getWarnings()));
        assertEquals(3, count(c.getWarnings()));
        assertEquals("Semantic error 3432. data exception: division by zero.\n", error(s, "VALUES(1/0)"));
    }

    static int count(SQLWarning w) {
        int n = 0;
        for (; w != null; w = w.getNextWarning())
            n++;
        return n;
    }

    /** Entries are split at their own quotes and parentheses; completion conditions leave as warnings. */
    @Test
    public void errorListsOfSeveralEntries() throws Exception {
        // The first entry's text holds escaped quotes, a comma and parentheses, yet the list still
        // splits into four entries.
        FBJErrorMetaData e = new FBJErrorMetaData((FBJConnection)connect(),
                "((5501, SE, \"A (\\\"x\\\", y)\"),(1004, CC, \"\"),(5581, SY, \"B\"),(1004, CC, \"\"))");
        assertEquals(4, e.errorCount());
        assertEquals(5581, e.errorCodeAtIndex(2));
        assertEquals("Syntax error", e.errorKindAtIndex(2));
        SQLWarning earlier = new SQLWarning("earlier");
        // formatWarnings appends each completion condition after the given warning, returns that
        // same warning and removes those entries, leaving two errors.
        assertSame(earlier, e.formatWarnings(earlier));
        String text = "Completion condition 1004. warning: string data, right truncation.\n";
        // The warning text comes from the template for code 1004.
        assertEquals(text, earlier.getNextWarning().getMessage());
        assertEquals(text, earlier.getNextWarning().getNextWarning().getMessage());
        assertNull(earlier.getNextWarning().getNextWarning().getNextWarning());
        assertEquals(2, e.errorCount());
        // The remaining syntax error's template takes B, the entry's own text, as its token.
        assertTrue(e.allErrorMessages().endsWith(".\nSyntax error 5581. unexpected token: B.\n"));
        // a reply's class tells whether its entries hold warnings
        assertFalse(new FBJMetaData("10000$errors=1").warningsFound());
        assertTrue(new FBJMetaData("00003$errors=1").warningsFound());
    }

    @Test
    public void sessionTimeZone() throws Exception {
        FBJConnection c = (FBJConnection)connect();
        assertEquals("3.5", c.getMetaData().getDatabaseProductVersion());
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (D DATE, TI TIME, TS TIMESTAMP)");
        s.executeUpdate("INSERT INTO T VALUES (DATE '2020-02-29', TIME '13:14:15', TIMESTAMP '2020-07-01 13:14:15')");
        ResultSet rs = s.executeQuery("SELECT D, TI, TS FROM T");
        assertTrue(rs.next());
        assertEquals("2020-02-29", rs.getDate(1).toString());
        assertEquals("13:14:15", rs.getTime(2).toString());
        assertEquals("2020-07-01 13:14:15.0", rs.getTimestamp(3).toString());

        TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
        c.setSessionTimeZone(tokyo);
        // a zone the server does not know is dropped quietly and the session keeps Tokyo
        c.setSessionTimeZone(new SimpleTimeZone(0, "Nowhere"));
        // Formatted in Tokyo time, each value shows the stored wall-clock reading, so the values
        // are built in the session zone. The DATE falls at midnight and the TIME on 1 January
        // 1970.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(tokyo);
        rs = s.executeQuery("SELECT D, TI, TS FROM T");
        assertTrue(rs.next());
        assertEquals("2020-02-29 00:00:00", f.format(rs.getDate(1)));
        assertEquals("1970-01-01 13:14:15", f.format(rs.getTime(2)));
        assertEquals("2020-07-01 13:14:15", f.format(rs.getTimestamp(3)));
    }
}
