/*
 * Checks how the FrontBase driver's result sets return data, each test working on a new database
 * from StandInSupport.connect. One test stores a row of every column type plus a row of NULLs and
 * reads each value back by index, by label, through getObject and through streams, then reads a
 * hand-made row through FBJRowHandler directly. Another reads 25 rows forward with a fetch size of
 * 4, then scrolls a scroll-insensitive result in every direction. A third reads values long enough
 * to need wider length fields.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Test;

/** Every type read back, large results in batches, scrolling. */
public class ResultSetTest {

    /**
     * Declares 23 columns. The numeric indexes in everyTypeByIndexAndLabel count from 1 in this
     * order, so 13 is BT, 21 is DS and 23 is BL, and adding or moving a column shifts them.
     */
    static final String COLUMNS = "B BOOLEAN, I INTEGER, SI SMALLINT, TI TINYINT, BI BIGINT, R REAL, "
            + "F FLOAT, D DOUBLE PRECISION, N NUMERIC(10,2), DE DECIMAL(12,3), C CHARACTER(3), "
            + "V VARCHAR(20), BT BIT(8), BV BIT VARYING(16), DA DATE, TM TIME, TZ TIME WITH TIME ZONE, "
            + "TS TIMESTAMP, TSZ TIMESTAMP WITH TIME ZONE, YM INTERVAL YEAR TO MONTH, "
            + "DS INTERVAL DAY TO SECOND, CL CLOB, BL BLOB";

    @Test
    public void everyTypeByIndexAndLabel() throws Exception {
        Statement s = connect().createStatement();
        s.executeUpdate("CREATE TABLE T (" + COLUMNS + ")");
        s.executeUpdate("INSERT INTO T VALUES (TRUE, -70000, -300, 7, -5000000000, 1.5, -2.25, 3.125, "
                + "-12.30, 4.5, 'ab', 'it''s', B'10100101', B'101', DATE '1999-12-31', TIME '23:59:58', "
                + "TIME '10:00:00+02:00', TIMESTAMP '2020-02-29 12:34:56.5', TIMESTAMP '2020-01-01 00:00:00-05:00', "
                + "INTERVAL '2-3' YEAR TO MONTH, INTERVAL '1 2:3:4' DAY TO SECOND, 'text', X'CAFE')");
        s.executeUpdate("INSERT INTO T (I) VALUES (NULL)");
        // NULLS LAST puts the all-NULL row second, so the first next() reaches the row of values.
        ResultSet rs = s.executeQuery("SELECT * FROM T ORDER BY I NULLS LAST");

        assertTrue(rs.next());
        assertTrue(rs.getBoolean(1));
        assertEquals(-70000, rs.getInt("I"));
        assertEquals(-300, rs.getShort(3));
        assertEquals(7, rs.getByte("TI"));
        assertEquals(-5000000000L, rs.getLong(5));
        assertEquals(1.5f, rs.getFloat("R"), 0);
        assertEquals(-2.25, rs.getDouble(7), 0);
        assertEquals(3.125, rs.getDouble("D"), 0);
        assertEquals(new BigDecimal("-12.30"), rs.getBigDecimal(9));
        // DECIMAL(12,3) stores 4.5 with scale 3, and BigDecimal.equals compares scale as well as
        // value, so 4.500 is expected rather than 4.5.
        assertEquals(new BigDecimal("4.500"), rs.getBigDecimal("DE"));
        assertEquals("ab ", rs.getString(11));
        assertEquals("it's", rs.getString("V"));
        // A BIT(8) column read as a string gives its bits as hex digits, B'10100101' becoming A5.
        assertEquals("A5", rs.getString(13));
        assertArrayEquals(new byte[] {(byte)0xA5}, rs.getBytes(13));
        assertEquals("1999-12-31", rs.getDate("DA").toString());
        assertEquals("23:59:58", rs.getTime(16).toString());
        FBJTime tz = (FBJTime)rs.getTime("TZ");
        assertEquals("GMT+02:00", tz.getTimezoneDisplayName());
        assertEquals("2020-02-29 12:34:56.5", rs.getTimestamp(18).toString());
        FBJTimestamp tsz = (FBJTimestamp)rs.getTimestamp("TSZ");
        assertEquals("GMT-05:00", tsz.getTimezoneDisplayName());
        // The -05:00 offset is applied, so local midnight becomes 05:00 UTC as an Instant.
        assertEquals(java.time.Instant.parse("2020-01-01T05:00:00Z"), tsz.toInstant());
        assertEquals("INTERVAL '2-03' YEAR(1) TO MONTH", rs.getString("YM"));
        // A DAY TO SECOND interval read as a double gives its length in seconds: 1 day 2:3:4 is
        // 86400 + 7200 + 180 + 4 = 93784.
        assertEquals(93784.0, rs.getDouble(21), 0);
        assertEquals("text", rs.getString("CL"));
        assertEquals("CAFE", rs.getString(23));
        assertArrayEquals(new byte[] {(byte)0xCA, (byte)0xFE}, rs.getBlob("BL").getBytes(1, 2));
        assertEquals(Integer.valueOf(-70000), rs.getObject(2));
        assertEquals(Boolean.TRUE, rs.getObject("B"));
        // findColumn matches the label without regard to case and returns SI's 1-based position,
        // 3.
        assertEquals(4, rs.findColumn("si") + 1);
        assertFalse(rs.wasNull());

        Reader r = rs.getCharacterStream("V");
        char[] cs = new char[4];
        assertEquals(4, r.read(cs));
        assertEquals("it's", new String(cs));
        InputStream in = rs.getBinaryStream("BL");
        assertEquals(0xCA, in.read());

        assertTrue(rs.next());
        // In the second row each of the 23 columns reads as null through both getString and
        // getObject, and each read sets wasNull.
        for (int i = 1; i <= 23; i++) {
            assertNull(rs.getString(i));
            assertTrue(rs.wasNull());
            assertNull(rs.getObject(i));
        }
        // A NULL integer reads as 0, so only wasNull tells it apart from a stored zero.
        assertEquals(0, rs.getInt(2));
        assertTrue(rs.wasNull());
        assertFalse(rs.next());

        // values read back as stored: no detour through a double, no digit or sign lost
        s.executeUpdate("CREATE TABLE W (DE DECIMAL(18,2), D DOUBLE PRECISION, F FLOAT, TS TIMESTAMP, "
                + "BT BIT(8), BV BIT VARYING(16), DS INTERVAL DAY TO SECOND, NS INTERVAL DAY TO SECOND, "
                + "YM INTERVAL YEAR TO MONTH)");
        // 1234567890123456.78 has 18 significant digits, more than a double holds exactly, so a
        // value passed through a double would come back changed.
        s.executeUpdate("INSERT INTO W VALUES (1234567890123456.78, 0.3, 2.4, TIMESTAMP '2005-05-06 08:00:01.003', "
                + "B'11110000', B'101011110000', INTERVAL '12 3:4:5.05' DAY TO SECOND, "
                + "INTERVAL '-0 1:2:3' DAY TO SECOND, INTERVAL '-0-6' YEAR TO MONTH)");
        rs = s.executeQuery("SELECT * FROM W");
        assertTrue(rs.next());
        assertEquals(new BigDecimal("1234567890123456.78"), rs.getBigDecimal(1));
        assertEquals(0.3, rs.getDouble(2), 0);
        assertEquals(2.4, rs.getDouble(3), 0);
        assertEquals("2005-05-06 08:00:01.003", rs.getTimestamp(4).toString());
        assertEquals("F0", rs.getString(5));
        assertEquals("AF0", rs.getString(6));
        // The seconds fraction is shown with six digits, 5.05 becoming 5.050000, to match the
        // SECOND(6) in the type text.
        assertEquals("INTERVAL '12 3:4:5.050000' DAY TO SECOND(6)", rs.getString(7));
        // A negative interval with zero days keeps its sign as -0, and DAY(1) states the one-digit
        // leading field.
        assertEquals("INTERVAL '-0 1:2:3.000000' DAY(1) TO SECOND(6)", rs.getString(8));
        assertEquals("INTERVAL '-0-06' YEAR(1) TO MONTH", rs.getString(9));

        // and rows that the stand-in does not send: a LONGINT of 2.7 (27 x 10^-1), a BIT(10) of
        // which 8 bits came
        FBJMetaData meta = new FBJMetaData("00000$meta=(2,\"C\",(_NA,_NA,_NA,\"L\",1,23,19,2),(_NA,_NA,_NA,\"B\",1,11,10))");
        byte[] raw = {0, 0, 0, 1, 4, -1, 0, 0, 27, 1, (byte)0xA0};
        // The handler is built straight on the hand-made bytes with a null first argument, and
        // moveToNextRow places it on the single row. The unpack methods take 0-based column
        // indexes.
        FBJRowHandler rh = new FBJRowHandler(null, raw, meta, 0, ResultSet.TYPE_FORWARD_ONLY).moveToNextRow();
        // The fraction of 2.7 is dropped rather than rounded, giving 2.
        assertEquals(2, rh.unpackLong(0));
        // All ten declared bits come back, with the two that were not sent read as 0.
        assertEquals("1010000000", rh.unpackAndFormatBitsAsString(1));
    }

    @Test
    public void largeResultInBatchesAndScrolling() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (ID INTEGER)");
        StringBuffer values = new StringBuffer("INSERT INTO T VALUES (1)");
        for (int i = 2; i <= 25; i++)
            values.append(", (").append(i).append(')');
        s.executeUpdate(values.toString());

        // With a fetch size of 4, the 25 rows arrive over several fetches. The sum 1 + 2 + ... +
        // 25 = 325 shows that no row is skipped or read twice at a batch border.
        s.setFetchSize(4);
        ResultSet rs = s.executeQuery("SELECT ID FROM T ORDER BY ID");
        int sum = 0;
        while (rs.next())
            sum += rs.getInt(1);
        assertEquals(325, sum);

        Statement sc = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        sc.setFetchSize(4);
        rs = sc.executeQuery("SELECT ID FROM T ORDER BY ID");
        assertTrue(rs.isBeforeFirst());
        assertTrue(rs.absolute(10));
        assertEquals(10, rs.getInt(1));
        assertTrue(rs.relative(-5));
        assertEquals(5, rs.getInt(1));
        assertTrue(rs.previous());
        assertEquals(4, rs.getRow());
        assertTrue(rs.last());
        assertTrue(rs.isLast());
        assertEquals(25, rs.getInt(1));
        // Negative positions count from the end: -1 is row 25, so -2 is row 24.
        assertTrue(rs.absolute(-2));
        assertEquals(24, rs.getInt(1));
        assertTrue(rs.first());
        assertTrue(rs.isFirst());
        assertFalse(rs.previous());
        assertTrue(rs.isBeforeFirst());
        assertEquals(0, rs.getRow());
        rs.afterLast();
        assertTrue(rs.isAfterLast());
        assertFalse(rs.next());
        assertTrue(rs.previous());
        assertEquals(25, rs.getInt(1));
        // Moving 5 past row 25 fails and leaves the cursor after the last row.
        assertFalse(rs.relative(5));
        assertTrue(rs.isAfterLast());
        rs.beforeFirst();
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));

        // A result closed before its end is dropped on the server, and the connection goes on.
        rs = s.executeQuery("SELECT ID FROM T ORDER BY ID");
        assertTrue(rs.next());
        rs.close();
        // rs2 opens a new, empty result on the same connection, so getInt before any next() has no
        // current row. The refusal comes from that result, which shows the connection still works
        // after the early close.
        assertRefused("No current row", () -> rs2(c).getInt(1));
        rs = s.executeQuery("SELECT COUNT(*) FROM T");
        assertTrue(rs.next());
        assertEquals(25, rs.getInt(1));
    }

    @Test
    public void longValuesUseTheWideLengthForms() throws Exception {
        Statement s = connect().createStatement();
        s.executeUpdate("CREATE TABLE L (V VARCHAR(100000))");
        // The lengths go past the largest counts that one byte (255) and two bytes (65535) can
        // hold.
        s.executeUpdate("INSERT INTO L VALUES (REPEAT('x', 300)), (REPEAT('y', 70000))");
        ResultSet rs = s.executeQuery("SELECT V FROM L ORDER BY V");
        assertTrue(rs.next());
        assertEquals(300, rs.getString(1).length());
        assertTrue(rs.next());
        assertEquals(70000, rs.getString(1).length());
        assertEquals('y', rs.getString(1).charAt(69999));

        // bytes behind the wide length form, and an inline BLOB whose size only looks like it
        s.executeUpdate("CREATE TABLE W (BV VARBINARY(400), BL BLOB)");
        // Each hex pair is one byte: 300 bytes of 0xAB and 254 bytes of 0xCD.
        s.executeUpdate("INSERT INTO W VALUES (X'" + "AB".repeat(300) + "', X'" + "CD".repeat(254) + "')");
        rs = s.executeQuery("SELECT BV, BL FROM W");
        assertTrue(rs.next());
        byte[] ab = new byte[300];
        Arrays.fill(ab, (byte)0xAB);
        assertArrayEquals(ab, rs.getBytes(1));
        byte[] cd = new byte[254];
        Arrays.fill(cd, (byte)0xCD);
        assertArrayEquals(cd, rs.getBinaryStream(2).readAllBytes());
    }

    /**
     * Returns a result with no rows, since every ID in T is positive; callers read it before
     * calling next().
     */
    static ResultSet rs2(Connection c) throws Exception {
        return c.createStatement().executeQuery("SELECT ID FROM T WHERE ID < 0");
    }
}
