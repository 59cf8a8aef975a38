/*
 * Tests how FBJPreparedStatement turns parameters into the EXECUTE statement it sends, and how LOB
 * values travel both ways. Parameters are kept per slot, and buildSQLString renders them as
 * EXECUTE handle WITH(...) literals, with unset slots written as NULL. Closing the statement
 * releases its handle on the server. LOBs of up to 512 bytes come back inline and longer ones by
 * handle, and streams must deliver exactly the length announced. A prepared batch captures each
 * parameter set when addBatch is called. bytes and text build data of a given length that can be
 * recomputed for comparison, and read drains a Reader.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** Prepared statements, LOBs and prepared batches. */
public class PreparedStatementTest {

    /**
     * Byte i is i*7+3 cut to 8 bits, so the pattern repeats only every 256 bytes; bytes(3) is 3,
     * 10, 17.
     */
    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (i * 7 + 3);
        return b;
    }

    /**
     * Cycles from a to z, so any substring can be predicted from its offset; text(28) ends in ab.
     */
    static String text(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++)
            b.append((char) ('a' + i % 26));
        return b.toString();
    }

    static String read(Reader r) throws Exception {
        StringBuilder b = new StringBuilder();
        // Reads one char at a time until the reader returns -1.
        for (int c; (c = r.read()) != -1;)
            b.append((char) c);
        return b.toString();
    }

    @Test
    public void settersQueriesAndCloseDropsTheStatement() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (ID INTEGER, S VARCHAR(20), L BIGINT, SH SMALLINT, B TINYINT, F REAL,"
                + " D DOUBLE, N DECIMAL(10,3), BO BOOLEAN, DA DATE, TI TIME, TS TIMESTAMP, TSZ TIMESTAMP WITH TIME ZONE)");
        PreparedStatement p = c.prepareStatement("INSERT INTO T VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        p.setInt(1, 1);
        // The quote inside the string must survive the literal quoting.
        p.setString(2, "it's");
        p.setLong(3, 1234567890123L);
        p.setShort(4, (short) -7);
        p.setByte(5, (byte) 12);
        p.setFloat(6, 1.5f);
        p.setDouble(7, 2.25);
        p.setBigDecimal(8, new BigDecimal("12.345"));
        p.setBoolean(9, true);
        p.setDate(10, Date.valueOf("2020-02-29"));
        p.setTime(11, Time.valueOf("13:14:15"));
        p.setTimestamp(12, Timestamp.valueOf("2020-02-29 13:14:15.5"));
        // With a +05:30 calendar, the local 13:14:15.5 is read as that zone's time, which is
        // 07:44:15.5 UTC, the instant checked on read-back.
        p.setTimestamp(13, Timestamp.valueOf("2020-02-29 13:14:15.5"), Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")));
        assertEquals(1, p.executeUpdate());
        // clearParameters empties every slot, so every value is set again; setNull with VARCHAR is
        // accepted for columns of every type.
        p.clearParameters();
        p.setInt(1, 2);
        for (int i = 2; i <= 13; i++)
            p.setNull(i, Types.VARCHAR);
        assertFalse(p.execute());
        p.setObject(1, 3);
        p.setObject(2, "o'k", Types.VARCHAR);
        // A String set as DATE is parsed in day-month-year order.
        p.setObject(10, "31-12-2020", Types.DATE);
        p.setObject(11, "23:59:58", Types.TIME);
        // A long set as TIMESTAMP is taken as epoch milliseconds, so 0 reads back as new
        // Timestamp(0).
        p.setObject(12, new Timestamp(0).getTime(), Types.TIMESTAMP);
        assertEquals(1, p.executeUpdate());
        p.close();

        PreparedStatement q = c.prepareStatement("SELECT * FROM T WHERE ID = ?");
        ResultSetMetaData md = q.getMetaData();
        assertEquals(13, md.getColumnCount());
        assertEquals("S", md.getColumnName(2));
        q.setInt(1, 1);
        ResultSet rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals("it's", rs.getString(2));
        assertEquals(1234567890123L, rs.getLong(3));
        assertEquals(-7, rs.getShort(4));
        assertEquals(12, rs.getByte(5));
        assertEquals(1.5f, rs.getFloat(6), 0);
        assertEquals(2.25, rs.getDouble(7), 0);
        assertEquals(new BigDecimal("12.345"), rs.getBigDecimal(8));
        assertTrue(rs.getBoolean(9));
        assertEquals(Date.valueOf("2020-02-29"), rs.getDate(10));
        assertEquals(Time.valueOf("13:14:15"), rs.getTime(11));
        assertEquals(Timestamp.valueOf("2020-02-29 13:14:15.5"), rs.getTimestamp(12));
        assertEquals(Instant.parse("2020-02-29T07:44:15.500Z").toEpochMilli(), rs.getTimestamp(13).getTime());
        q.setInt(1, 2);
        assertTrue(q.execute());
        rs = q.getResultSet();
        assertTrue(rs.next());
        for (int i = 2; i <= 13; i++) {
            assertNull(rs.getObject(i));
            assertTrue(rs.wasNull());
        }
        q.setInt(1, 3);
        rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals("o'k", rs.getString(2));
        assertEquals(Date.valueOf("2020-12-31"), rs.getDate(10));
        assertEquals(Time.valueOf("23:59:58"), rs.getTime(11));
        assertEquals(new Timestamp(0), rs.getTimestamp(12));

        // a calendar's offset is taken into the session's zone where the column has none
        Calendar plus = Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30"));
        Calendar minus = Calendar.getInstance(TimeZone.getTimeZone("GMT-03:00"));
        p = c.prepareStatement("INSERT INTO T (ID, TI, TS) VALUES (?, ?, ?)");
        p.setInt(1, 4);
        // A value stored with a calendar reads back equal when the same calendar is passed to the
        // getter.
        p.setTime(2, Time.valueOf("10:20:30"), plus);
        p.setTimestamp(3, Timestamp.valueOf("2024-02-29 12:34:56.789"), minus);
        p.executeUpdate();
        q.setInt(1, 4);
        rs = q.executeQuery();
        assertTrue(rs.next());
        assertEquals(Time.valueOf("10:20:30"), rs.getTime(11, plus));
        assertEquals(Timestamp.valueOf("2024-02-29 12:34:56.789"), rs.getTimestamp(12, minus));

        // The handle can be run by hand through an EXECUTE statement while q is open; once q is
        // closed, the server refuses it, which shows that close drops the prepared statement.
        String handle = ((FBJPreparedStatement) q).metaData.getStatementHandle();
        s.executeQuery("EXECUTE " + handle + " WITH(1)").close();
        q.close();
        assertRefused("3800", () -> s.executeQuery("EXECUTE " + handle + " WITH(1)"));
    }

    /** The literals of EXECUTE: quotes, NULL for unset slots, calendar offsets, setObject's conversions. */
    @Test
    public void literalsOfTheExecuteStatement() throws Exception {
        Connection c = connect();
        c.createStatement().executeUpdate("CREATE TABLE T (A VARCHAR(40), B VARCHAR(40), C VARCHAR(40), D VARCHAR(40))");
        FBJPreparedStatement p = (FBJPreparedStatement) c.prepareStatement("INSERT INTO T VALUES (?, ?, ?, ?)");
        String h = "EXECUTE " + p.metaData.getStatementHandle();
        // With no parameters set, the statement is just the handle and a semicolon.
        assertEquals(h + ";", p.buildSQLString());
        p.setString(1, "'a''b'");
        p.setObject(3, Boolean.FALSE);
        // Every quote in 'a''b' is doubled and the whole string is wrapped in quotes, so three
        // quotes lead. Slot 2, never set, is written as NULL, Boolean.FALSE as FALSE, and the
        // trailing unset slot 4 is left out.
        assertEquals(h + " WITH('''a''''b''', NULL, FALSE);", p.buildSQLString());
        p.clearParameters();
        assertEquals(h + ";", p.buildSQLString());

        Time t = Time.valueOf("01:02:03");
        Timestamp ts = Timestamp.valueOf("2021-03-04 01:02:03");
        // The calendar's zone becomes a signed offset on the literal, so +05:30 and -03:30 are
        // written out and GMT becomes -00:00. A null timestamp is written as NULL whatever the
        // calendar.
        p.setTime(1, t, Calendar.getInstance(TimeZone.getTimeZone("GMT+05:30")));
        p.setTime(2, t, Calendar.getInstance(TimeZone.getTimeZone("GMT-03:30")));
        p.setTimestamp(3, ts, Calendar.getInstance(TimeZone.getTimeZone("GMT")));
        p.setTimestamp(4, null, Calendar.getInstance());
        assertEquals(h + " WITH(TIME '01:02:03+05:30', TIME '01:02:03-03:30', TIMESTAMP '2021-03-04 01:02:03.0-00:00', NULL);",
                p.buildSQLString());
        assertEquals(1, p.executeUpdate());
        p.setObject(1, (short) 2);
        // The double 2.5 set as DECIMAL is written unquoted, and a null set as DATE is written as
        // NULL.
        p.setObject(2, 2.5, Types.DECIMAL);
        p.setObject(3, null, Types.DATE);
        p.setObject(4, Date.valueOf("2020-01-02"));
        assertEquals(h + " WITH(2, 2.5, NULL, DATE '2020-01-02');", p.buildSQLString());
        assertEquals(1, p.executeUpdate());
        // a value of the target type's own class goes to its typed setter
        p.setObject(1, Boolean.FALSE, Types.BIT);
        p.setObject(2, Boolean.FALSE, Types.BOOLEAN);
        p.setObject(3, Date.valueOf("2024-03-15"), Types.DATE);
        p.setObject(4, Timestamp.valueOf("2024-03-15 10:20:30.5"), Types.TIMESTAMP);
        assertEquals(h + " WITH(FALSE, FALSE, DATE '2024-03-15', TIMESTAMP '2024-03-15 10:20:30.5');", p.buildSQLString());
        p.setObject(4, Time.valueOf("10:20:30"), Types.TIME);
        assertTrue(p.buildSQLString().endsWith(", TIME '10:20:30');"));
        // A DATE string in another form is refused when it is set, not when the statement runs.
        assertRefused("Unparseable date", () -> p.setObject(1, "31.12.2020", Types.DATE));
        // a target type without a conversion of its own takes the value as it is
        p.setObject(1, "n", Types.NVARCHAR);
        assertTrue(p.buildSQLString().contains(" WITH('n', "));
    }

    @Test
    public void lobsGoUpAndComeBack() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE L (ID INTEGER, B BLOB, C CLOB, V VARCHAR(2000))");
        PreparedStatement p = c.prepareStatement("INSERT INTO L VALUES (?, ?, ?, ?)");
        // Each size is inserted twice with the setters swapped between columns, so each stream
        // setter meets both a LOB column and the VARCHAR column. 10 bytes is under the 512-byte
        // inline limit and 600 is over it.
        for (int n : new int[] {10, 600}) {
            p.setInt(1, n);
            p.setBytes(2, bytes(n));
            p.setCharacterStream(3, new StringReader(text(n)), n);
            p.setAsciiStream(4, new ByteArrayInputStream(text(n).getBytes()), n);
            p.executeUpdate();
            p.setInt(1, n + 1);
            p.setBinaryStream(2, new ByteArrayInputStream(bytes(n)), n);
            p.setAsciiStream(3, new ByteArrayInputStream(text(n).getBytes()), n);
            p.setCharacterStream(4, new StringReader(text(n)), n);
            p.executeUpdate();
        }
        for (int id : new int[] {10, 11, 600, 601}) {
            int n = id < 600 ? 10 : 600;
            // B and C are each selected twice, so each LOB is read both as a Blob or Clob and as a
            // stream.
            ResultSet rs = s.executeQuery("SELECT B, C, V, B, C FROM L WHERE ID = " + id);
            assertTrue(rs.next());
            Blob b = rs.getBlob(1);
            assertEquals(n, b.length());
            assertArrayEquals(bytes(n), b.getBinaryStream().readAllBytes());
            assertEquals(5, b.position(new byte[] {bytes(n)[5], bytes(n)[6]}, 1));
            // getBytes and getSubString count from 1: position 3 with length 5 is the 0-based
            // range 2 to 7.
            assertArrayEquals(Arrays.copyOfRange(bytes(n), 2, 7), b.getBytes(3, 5));
            Clob cl = rs.getClob(2);
            assertEquals(n, cl.length());
            assertEquals(text(n).substring(2, 7), cl.getSubString(3, 5));
            assertEquals(3, cl.position(text(n).substring(2, 5), 1));
            assertEquals(text(n), read(cl.getCharacterStream()));
            assertEquals(text(n), rs.getString(3));
            assertArrayEquals(bytes(n), rs.getBinaryStream(4).readAllBytes());
            assertEquals(text(n), read(rs.getCharacterStream(5)));

            // what was read goes in again
            p.setInt(1, id + 1000);
            p.setBlob(2, b);
            p.setClob(3, cl);
            p.setClob(4, cl);
            p.executeUpdate();
            ResultSet again = c.createStatement().executeQuery("SELECT B, C, V FROM L WHERE ID = " + (id + 1000));
            assertTrue(again.next());
            assertArrayEquals(bytes(n), again.getBytes(1));
            assertEquals(text(n), again.getString(2));
            assertEquals(text(n), again.getString(3));
        }
    }

    /** Values up to 512 bytes come inline, longer ones by handle. */
    @Test
    public void inlineAndByHandleAtThe512ByteLine() throws Exception {
        Connection c = connect();
        c.createStatement().executeUpdate("CREATE TABLE L (B BLOB, C CLOB)");
        PreparedStatement p = c.prepareStatement("INSERT INTO L VALUES (?, ?)");
        for (int n : new int[] {512, 513}) {
            p.setBytes(1, bytes(n));
            p.setString(2, text(n));
            p.executeUpdate();
        }
        // Ordering by length puts the 512-byte row first, matching the loop below.
        ResultSet rs = c.createStatement().executeQuery("SELECT B, C FROM L ORDER BY OCTET_LENGTH(B)");
        for (int n : new int[] {512, 513}) {
            assertTrue(rs.next());
            FBJBlob b = (FBJBlob) rs.getBlob(1);
            FBJClob cl = (FBJClob) rs.getClob(2);
            // 512 bytes come back with no handle and 513 with one, for both the Blob and the Clob,
            // and both read back in full either way.
            assertEquals(n > 512, b.handle != null);
            assertEquals(n > 512, cl.handle != null);
            assertEquals(n, b.length());
            assertArrayEquals(bytes(n), b.getBytes(1, n));
            assertEquals(text(n), cl.getSubString(1, n));
        }
    }

    /** Streams send the length announced; a stream read in part leaves the connection in step. */
    @Test(timeout = 60000)
    public void streamsOfTheAnnouncedLength() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE L (ID INTEGER, B BLOB, C CLOB)");
        PreparedStatement p = c.prepareStatement("INSERT INTO L VALUES (?, ?, ?)");
        p.setInt(1, 1);
        // Only the first 30000 of the 40000 bytes and 700 of the 1000 characters are sent; the
        // rest of each stream is left unread.
        p.setBinaryStream(2, new ByteArrayInputStream(bytes(40000)), 30000);
        p.setAsciiStream(3, new ByteArrayInputStream(text(1000).getBytes()), 700);
        p.executeUpdate();
        // A reader whose length differs from the one announced is refused, and a stream 10 bytes
        // short is refused with the shortfall named.
        assertRefused("The specified length does not correspond", () -> p.setCharacterStream(3, new StringReader("abc"), 2));
        assertRefused("ended 10 bytes before", () -> p.setBinaryStream(2, new ByteArrayInputStream(bytes(10)), 20));
        p.setInt(1, 2);
        // Zero-length streams are allowed: the blob reads back empty and the clob as null.
        p.setBinaryStream(2, new ByteArrayInputStream(new byte[0]), 0);
        p.setCharacterStream(3, new StringReader(""), 0);
        p.executeUpdate();

        ResultSet rs = s.executeQuery("SELECT B, C FROM L ORDER BY ID");
        assertTrue(rs.next());
        // After one byte is read and ten skipped, close has to use up the rest of the blob, so the
        // next getString stays in step and reads exactly 700 characters.
        InputStream in = rs.getBlob(1).getBinaryStream();
        assertEquals(bytes(1)[0], (byte) in.read());
        in.skip(10);
        in.close();
        assertEquals(text(700), rs.getString(2));
        assertTrue(rs.next());
        assertEquals(0, rs.getBlob(1).length());
        assertNull(rs.getClob(2));
        rs = s.executeQuery("SELECT B FROM L WHERE ID = 1");
        assertTrue(rs.next());
        assertArrayEquals(bytes(30000), rs.getBlob(1).getBinaryStream().readAllBytes());

        // closing drains the rest of the batch, also from a stream that skips less than asked
        ByteArrayInputStream under = new ByteArrayInputStream(bytes(10)) {
            public synchronized long skip(long n) {
                return super.skip(Math.min(n, 1));
            }
        };
        new FBJInputStream(under, 6).close();
        assertEquals(4, under.available());
    }

    @Test
    public void preparedBatch() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (ID INTEGER PRIMARY KEY, S VARCHAR(10))");
        PreparedStatement b = c.prepareStatement("INSERT INTO T VALUES (?, ?)");
        // addBatch captures the current parameters. The second row keeps a because slot 2 was not
        // changed, and c, set after the last addBatch, reaches no row.
        b.setInt(1, 1);
        b.setString(2, "a");
        b.addBatch();
        b.setInt(1, 2);
        b.addBatch();
        b.setString(2, "c");
        assertArrayEquals(new int[] {1, 1}, b.executeBatch());
        ResultSet rs = s.executeQuery("SELECT ID, S FROM T ORDER BY ID");
        assertTrue(rs.next());
        assertEquals("a", rs.getString(2));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertEquals("a", rs.getString(2));
        assertFalse(rs.next());
    }
}
