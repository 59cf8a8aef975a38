/*
 * Checks updatable result sets, whose changes go through a named cursor declared for the query.
 * table() makes a new database with five rows, and contents() renders T as one string for
 * comparison after each result is closed. The main test runs one sequence of update, cancel,
 * delete and insert, first forward-only and then scroll-insensitive. It then repeats the sequence
 * through prepared statements, one of them on two columns of a wide table. The other test checks
 * each value type after an update and the refusal on a read-only result.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

/** Updatable results through the cursor the statement declares. */
public class UpdatableTest {

    /**
     * T starts as IDs 1 to 5, names a to e, and N equal to ID.
     */
    static Connection table() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (ID INTEGER PRIMARY KEY, NAME VARCHAR(20), N INTEGER)");
        s.executeUpdate("INSERT INTO T VALUES (1, 'a', 1), (2, 'b', 2), (3, 'c', 3), (4, 'd', 4), (5, 'e', 5)");
        return c;
    }

    static String contents(Connection c) throws Exception {
        ResultSet rs = c.createStatement().executeQuery("SELECT ID, NAME, N FROM T ORDER BY ID");
        StringBuffer sb = new StringBuffer();
        while (rs.next())
            sb.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getObject(3)).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void updateDeleteInsertForwardAndScrolling() throws Exception {
        for (int type : new int[] {ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE}) {
            Connection c = table();
            Statement s = c.createStatement(type, ResultSet.CONCUR_UPDATABLE);
            s.setFetchSize(2);
            ResultSet rs = s.executeQuery("SELECT * FROM T");
            // The generated cursor name is a quoted identifier beginning with _CNAME.
            assertTrue(rs.getCursorName().startsWith("\"_CNAME"));

            assertTrue(rs.next());
            rs.updateString("NAME", "one");
            rs.updateNull(3);
            rs.updateRow();
            // After updateRow, the current row shows the new values, with N now NULL.
            assertEquals("one", rs.getString(2));
            assertNull(rs.getObject("N"));

            assertTrue(rs.next());
            rs.updateString(2, "zz");
            // cancelRowUpdates drops the pending NAME, so updateRow writes nothing and b remains.
            rs.cancelRowUpdates();
            rs.updateRow();
            assertEquals("b", rs.getString(2));

            assertTrue(rs.next());
            rs.deleteRow();
            // After deleteRow, next() moves on to ID 4.
            assertTrue(rs.next());
            assertEquals(4, rs.getInt(1));
            rs.updateInt("N", 40);
            rs.updateRow();
            assertEquals(40, rs.getInt(3));

            // The inserted row 9 leaves N unset, so N is NULL.
            rs.moveToInsertRow();
            rs.updateInt(1, 9);
            rs.updateString(2, "nine");
            rs.insertRow();
            // moveToCurrentRow returns to ID 4, the row that was current before the insert.
            rs.moveToCurrentRow();
            assertEquals(4, rs.getInt(1));
            assertTrue(rs.next());
            assertEquals(5, rs.getInt(1));
            if (type == ResultSet.TYPE_SCROLL_INSENSITIVE) {
                assertTrue(rs.previous());
                assertEquals(40, rs.getInt(3));
                // The result holds rows 1, 2, 4 and 5, so position 3 is ID 4. The inserted row 9
                // does not appear, so last() is row 4.
                assertTrue(rs.absolute(3));
                assertEquals(4, rs.getInt(1));
                assertTrue(rs.last());
                assertEquals(4, rs.getRow());
                rs.deleteRow();
                assertTrue(rs.first());
                assertEquals("one", rs.getString(2));
            }
            String cursor = rs.getCursorName();
            rs.close();
            // Closing the result drops its cursor on the server, so fetching from it by name
            // fails.
            assertRefused("", () -> c.createStatement().executeUpdate("FETCH ABSOLUTE 1 FROM " + cursor));
            // ID 5 remains only after the forward-only run, which did not delete it.
            assertEquals(type == ResultSet.TYPE_FORWARD_ONLY ? "1onenull 2b2 4d40 5e5 9ninenull"
                    : "1onenull 2b2 4d40 9ninenull", contents(c));
        }

        // the cursor of a prepared statement's result runs its query with the values set
        Connection c = table();
        PreparedStatement p = c.prepareStatement("SELECT ID, NAME FROM T WHERE ID >= ? ORDER BY ID",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        p.setInt(1, 3);
        ResultSet rs = p.executeQuery();
        // The cursor reruns the query with ID >= 3, so its first row is ID 3 and its second is ID
        // 4, which is deleted.
        assertTrue(rs.next());
        rs.updateString(2, "three");
        rs.updateRow();
        assertTrue(rs.next());
        rs.deleteRow();
        rs.moveToInsertRow();
        rs.updateInt(1, 8);
        rs.insertRow();
        rs.close();
        // The inserted 8 set only ID, so NAME and N are NULL.
        assertEquals("1a1 2b2 3three3 5e5 8nullnull", contents(c));

        // a few columns of a wide table
        c.createStatement().executeUpdate("CREATE TABLE W (K INTEGER PRIMARY KEY, A INTEGER, B INTEGER, "
                + "C INTEGER, D INTEGER, E INTEGER, F INTEGER, SM SMALLINT)");
        c.createStatement().executeUpdate("INSERT INTO W (K, SM) VALUES (1, 1), (2, 2), (3, 3)");
        p = c.prepareStatement("SELECT K, SM FROM W WHERE K >= ? ORDER BY K DESC",
                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
        p.setInt(1, 1);
        rs = p.executeQuery();
        // The result holds just the two selected columns of the eight.
        assertEquals(2, rs.getMetaData().getColumnCount());
        assertTrue(rs.next());
        rs.updateShort(2, (short) 11);
        rs.updateRow();
        assertEquals(11, rs.getShort(2));
        assertTrue(rs.next());
        rs.deleteRow();
        rs.moveToInsertRow();
        rs.updateInt(1, 4);
        rs.updateShort(2, (short) 4);
        rs.insertRow();
        rs.close();
        rs = c.createStatement().executeQuery("SELECT K, SM FROM W ORDER BY K");
        StringBuffer sb = new StringBuffer();
        while (rs.next())
            sb.append(rs.getInt(1)).append(rs.getShort(2)).append(' ');
        // Each pair is K then SM: K 3 got SM 11, K 2 was deleted, and K 4 was inserted with SM 4.
        assertEquals("11 311 44", sb.toString().trim());
    }

    @Test
    public void literalsOfEachTypeAndReadOnlyRefusal() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE U (ID INTEGER PRIMARY KEY, B BOOLEAN, BI BIGINT, DE DECIMAL(8,2), "
                + "DB DOUBLE, V VARCHAR(10), DA DATE, TS TIMESTAMP, BL BLOB)");
        s.executeUpdate("INSERT INTO U (ID) VALUES (1)");
        // the cursor's query has its escapes translated too
        ResultSet rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
                .executeQuery("SELECT * FROM U WHERE DA IS NULL OR DA < {d '2100-01-01'}");
        assertTrue(rs.next());
        rs.updateBoolean("B", true);
        rs.updateLong("BI", -9000000000L);
        rs.updateBigDecimal("DE", new BigDecimal("-1.25"));
        rs.updateDouble("DB", 0.5);
        rs.updateString("V", "it's");
        rs.updateDate("DA", Date.valueOf("2001-02-03"));
        rs.updateTimestamp("TS", Timestamp.valueOf("2001-02-03 04:05:06.7"));
        rs.updateBytes("BL", new byte[] {1, 2, 3});
        // One updateRow writes every value type, and the plain query below reads each one back.
        rs.updateRow();
        rs.close();

        rs = s.executeQuery("SELECT * FROM U");
        assertTrue(rs.next());
        assertTrue(rs.getBoolean(2));
        assertEquals(-9000000000L, rs.getLong(3));
        assertEquals(new BigDecimal("-1.25"), rs.getBigDecimal(4));
        assertEquals(0.5, rs.getDouble(5), 0);
        assertEquals("it's", rs.getString(6));
        assertEquals("2001-02-03", rs.getDate(7).toString());
        assertEquals("2001-02-03 04:05:06.7", rs.getTimestamp(8).toString());
        assertArrayEquals(new byte[] {1, 2, 3}, rs.getBytes(9));
        // The lambda needs an effectively final variable, and rs was assigned twice.
        ResultSet readOnly = rs;
        // A result from a statement created without concurrency arguments refuses updates.
        assertRefused("ResultSet is not updatable", () -> readOnly.updateInt(1, 2));
    }
}
