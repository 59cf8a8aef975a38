/*
 * Checks Statement behaviour, each test on a new database. It covers update counts, a
 * semicolon-separated script walked result by result with getMoreResults, an error raised when a
 * later part is reached, JDBC date and time escapes, setMaxRows and setCursorName, and
 * executeBatch with a failing entry. Steps within each test rely on the rows that earlier steps
 * left.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** Statements, several results, escapes, limits and batches. */
public class StatementTest {

    @Test
    public void updateCountsQueriesAndSeveralResults() throws Exception {
        Statement s = connect().createStatement();
        assertEquals(0, s.executeUpdate("CREATE TABLE T (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))"));
        assertEquals(1, s.executeUpdate("INSERT INTO T VALUES (1, 'a')"));
        assertEquals(2, s.executeUpdate("INSERT INTO T VALUES (2, 'b'), (3, 'c')"));
        assertEquals(2, s.executeUpdate("UPDATE T SET NAME = 'x' WHERE ID > 1"));
        assertEquals(1, s.executeUpdate("DELETE FROM T WHERE ID = 3"));
        // executeUpdate refuses a query instead of returning a count.
        assertRefused("Statement.executeUpdate generated a ResultSet", () -> s.executeUpdate("SELECT * FROM T"));

        // The script has three parts. execute returns false because the first part, an INSERT of
        // one row, yields an update count.
        assertFalse(s.execute("INSERT INTO T VALUES (4, 'd'); SELECT NAME FROM T ORDER BY ID; DELETE FROM T WHERE ID = 4"));
        assertEquals(1, s.getUpdateCount());
        // Moving to the SELECT returns true and sets the update count to -1.
        assertTrue(s.getMoreResults());
        assertEquals(-1, s.getUpdateCount());
        ResultSet rs = s.getResultSet();
        StringBuffer names = new StringBuffer();
        while (rs.next())
            names.append(rs.getString(1));
        // IDs 1, 2 and 4 remain, with 2 renamed x by the earlier UPDATE.
        assertEquals("axd", names.toString());
        assertFalse(s.getMoreResults());
        assertEquals(1, s.getUpdateCount());
        assertNull(s.getResultSet());
        // Past the last part, getMoreResults returns false with count -1, the JDBC sign that no
        // results remain.
        assertFalse(s.getMoreResults());
        assertEquals(-1, s.getUpdateCount());

        assertFalse(s.execute("DELETE FROM T WHERE ID = 9; SELECT * FROM NOSUCH"));
        // The failing second part's error surfaces only when getMoreResults reaches it, not from
        // execute.
        assertRefused("NOSUCH", () -> s.getMoreResults());

        // run again, the earlier result open or closed
        s.executeQuery("SELECT * FROM T");
        // A new run succeeds while the previous result is still open, and again below after it is
        // closed.
        assertFalse(s.execute("UPDATE T SET NAME = 'y' WHERE ID IN (1, 2)"));
        assertEquals(2, s.getUpdateCount());
        s.executeQuery("SELECT * FROM T").close();
        assertFalse(s.execute("UPDATE T SET NAME = 'z' WHERE ID IN (1, 2)"));
        assertEquals(2, s.getUpdateCount());
    }

    @Test
    public void escapesMaxRowsAndCursorName() throws Exception {
        Statement s = connect().createStatement();
        // The {d}, {t} and {ts} escapes are translated before the text reaches the server.
        ResultSet rs = s.executeQuery("VALUES({d '2020-02-29'}, {t '13:14:15'}, {ts '2020-02-29 13:14:15.5'})");
        assertTrue(rs.next());
        assertEquals("2020-02-29", rs.getDate(1).toString());
        assertEquals("13:14:15", rs.getTime(2).toString());
        assertEquals("2020-02-29 13:14:15.5", rs.getTimestamp(3).toString());

        s.executeUpdate("CREATE TABLE T (ID INTEGER)");
        s.executeUpdate("INSERT INTO T VALUES (1), (2), (3), (4)");
        s.setMaxRows(2);
        s.setCursorName("C1");
        rs = s.executeQuery("SELECT ID FROM T ORDER BY ID");
        assertEquals("C1", rs.getCursorName());
        assertTrue(rs.next());
        assertTrue(rs.next());
        assertFalse(rs.next());
        rs.close();
        s.setMaxRows(0);
        rs = s.executeQuery("SELECT COUNT(*) FROM T");
        assertTrue(rs.next());
        assertEquals(4, rs.getInt(1));
    }

    @Test
    public void batchCountsAndFailingEntry() throws Exception {
        Statement s = connect().createStatement();
        s.addBatch("CREATE TABLE T (ID INTEGER PRIMARY KEY)");
        s.addBatch("INSERT INTO T VALUES (1), (2)");
        s.addBatch("DELETE FROM T WHERE ID = 1");
        // Gives one count per entry, in order: 0 for the CREATE, then the number of rows each
        // later statement changed.
        assertArrayEquals(new int[] {0, 2, 1}, s.executeBatch());
        s.addBatch("INSERT INTO T VALUES (5)");
        // executeBatch empties the list, so only the newly added entry runs.
        assertArrayEquals(new int[] {1}, s.executeBatch());

        Statement b = s.getConnection().createStatement();
        b.addBatch("INSERT INTO T VALUES (3)");
        b.addBatch("INSERT INTO T VALUES (2)");
        b.addBatch("INSERT INTO T VALUES (4)");
        try {
            b.executeBatch();
            fail("a duplicate key must fail the batch");
        } catch (BatchUpdateException e) {
            // Row 2 already exists, so the second entry fails; the first succeeded with count 1.
            assertEquals(1, e.getUpdateCounts()[0]);
            assertEquals(Statement.EXECUTE_FAILED, e.getUpdateCounts()[1]);
        }
        ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM T");
        rs.next();
        // The table holds rows 2, 3 and 5, so the entry after the failing one was not applied.
        assertEquals(3, rs.getInt(1));
    }
}
