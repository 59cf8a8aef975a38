/*
 * Gives a JDBC ResultSet over one server reply, fetching rows lazily through the connection's
 * fetch handle. Every move goes through moveTo, which calls fetchBatch until the target row has
 * arrived and then makes the row handler returned for that row the current one. Getters check the
 * position with column(), switch on the column's datatype code and decode through that handler,
 * whose wasNull flag then decides between the value and null. updateXxx calls store SQL literals
 * built by an FBJPreparedStatement in updateVector. updateRow, deleteRow and insertRow turn those
 * literals into statements sent through runOnServer against the declared cursor. close releases
 * the server's fetch and cursor and nulls fbjMetaData, which checkOpen treats as closed.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.FBJDatatypeMetaData.*;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * ResultSet over one server result. Rows come from the server in batches of the statement's fetch
 * size and are read by a chain of FBJRowHandlers: a forward-only result keeps only the batch it is
 * in, a scrollable one keeps every batch it has fetched. Row indexes are 0-based over the whole
 * result; -1 is before the first row and rowCount after the last.
 */
public class FBJResultSet implements ResultSet {
    /**
     * Server reply describing the result: per-column metadata, the server's total row count and
     * the fetch handle; null after close, which is the closed mark that checkOpen tests.
     */
    FBJMetaData fbjMetaData;
    /**
     * Connection that fetch, cancelFetch and executeDirectSQL go through, taken from the
     * statement; null when there is no statement.
     */
    FBJConnection fbjdc;
    FBJStatement stmt;
    /**
     * Cursor named in the FETCH ABSOLUTE, WHERE CURRENT OF and DROP statements that updates and
     * close send.
     */
    String cursorName;
    /** Set when the statement declared a cursor for this result, which close must drop. */
    boolean dropCursor;
    /**
     * Built on the first getMetaData call, then returned on every later call until close closes
     * it.
     */
    FBJResultSetMetaData rsMetaData;
    /**
     * Handler that getters read the current row from; fetchBatch and the row moves replace it with
     * the handler those calls hand back, and it stays null until the first batch arrives.
     */
    FBJRowHandler rowHdlr;
    /** SQL literals of the pending updateXxx calls, by 0-based column; null where not updated. */
    Vector updateVector;
    /**
     * Once true, close has no server fetch to cancel; set when the server has sent its whole count
     * or a fetch returns no data.
     */
    boolean allRowsFetched;
    SQLWarning warnings;
    /**
     * 0-based index of the current row; -1 before the first row, rowCount after the last, and one
     * below the deleted row after deleteRow.
     */
    int currentRowIndex;
    /** Rows the result holds, cut by setMaxRows and lowered by deleteRow. */
    int rowCount;
    /** Rows fetched so far, counted as rowCount is. */
    int rowsFetched;
    /** Rows the server has sent, which tells whether close must drop the server's result. */
    int rowsReceived;
    /**
     * After any moveTo, exactly one of beforeFirstRow, afterLastRow and onRow is true.
     */
    boolean beforeFirstRow;
    boolean afterLastRow;
    boolean onRow;
    /**
     * Set by moveToInsertRow; cleared by every moveTo and by moveToCurrentRow. While set, update
     * accepts values even though no row is current.
     */
    boolean onInsertRow;
    /**
     * Comes from the statement, and is TYPE_FORWARD_ONLY when there is none; it decides whether
     * old batches are kept and whether backward moves are allowed.
     */
    int resultSetType;
    int resultSetConcurrency;
    /**
     * Most rows one fetchBatch asks for; 10000 when there is no statement, and changed by
     * setFetchSize for later batches.
     */
    int fetchSize;
    /** Builds the literal of each updateXxx with the matching FBJPreparedStatement setter. */
    FBJPreparedStatement literals;

    /**
     * Touches no server: rows are fetched on the first move. A reply without a fetch handle (an
     * update count) holds no rows.
     */
    FBJResultSet(FBJStatement stmt, FBJMetaData fbjMetaData, String cursorName, boolean isUpdatable) {
        this.stmt = stmt;
        this.fbjMetaData = fbjMetaData;
        this.cursorName = cursorName;
        this.dropCursor = isUpdatable;
        // A null statement leaves the connection null, so a result built that way cannot fetch and
        // only works while it holds no rows.
        this.fbjdc = (stmt == null) ? null : stmt.fbjdc;
        this.resultSetType = (stmt == null) ? ResultSet.TYPE_FORWARD_ONLY : stmt.resultSetType;
        // The one flag sets both the concurrency and dropCursor, so every updatable result drops
        // its cursor on close.
        this.resultSetConcurrency = isUpdatable ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
        this.fetchSize = (stmt == null) ? 10000 : stmt.fetchSize;
        // No metadata, no fetch handle or a negative server count all give an empty result; a
        // reply counting 250 rows with a handle gives rowCount 250.
        this.rowCount = (fbjMetaData == null || fbjMetaData.fetchHandle == null || fbjMetaData.rowCount < 0) ?
                0 : fbjMetaData.rowCount;
        // An empty result counts as fully fetched, so close never cancels a fetch for it.
        this.allRowsFetched = (rowCount == 0);
        this.currentRowIndex = -1;
        this.beforeFirstRow = true;
    }

    /**
     * A limit of 0 means none. Rows past the limit are never fetched, and close drops them on the
     * server.
     */
    void setMaxRows(int max) {
        // Only lowers the count: with 500 rows, setMaxRows(100) leaves 100, while 0 or 1000 leaves
        // 500. fbjMetaData.rowCount keeps 500, so allRowsFetched stays false and close cancels the
        // rest.
        if (max > 0 && max < rowCount)
            rowCount = max;
    }

    /** FrontBase datatype code of a 0-based column. */
    int getDatatype(int column) {
        // Indexes the metadata array with no bounds check; callers pass a column that column() has
        // already checked.
        return fbjMetaData.columnMetaData[column].dmd.datatypeCode;
    }

    public void close() throws SQLException {
        // A second close returns here, because the first close nulls fbjMetaData at its end.
        if (fbjMetaData == null)
            return;
        // Cancels only while the server still holds unsent rows, for example after reading 100
        // rows of a 500-row result.
        if (fbjdc != null && !allRowsFetched && fbjMetaData.fetchHandle != null)
            fbjdc.cancelFetch(fbjMetaData.fetchHandle);
        // Runs before the fields are nulled, because the DROP statement needs both the connection
        // and cursorName.
        if (dropCursor)
            fbjdc.executeDirectSQL("DROP " + cursorName + ";");
        if (rsMetaData != null) {
            rsMetaData.close();
            rsMetaData = null;
        }
        if (rowHdlr != null) {
            rowHdlr.close();
            rowHdlr = null;
        }
        // Clearing these references lets the batch data, the pending literals and the statement be
        // collected even if the result object stays reachable.
        updateVector = null;
        literals = null;
        stmt = null;
        fbjMetaData = null;
        fbjdc = null;
        warnings = null;
    }

    //
    // Fetching and positioning
    //

    /**
     * Fetches the next batch, no larger than the rows still due. A forward-only result drops the
     * batch it was in; a scrollable one appends the new batch to its chain.
     */
    boolean fetchBatch() throws SQLException {
        // Asks for no more than the rows still due: with fetchSize 100, rowCount 250 and 200 rows
        // fetched, n is 50. With every row fetched, n is 0 and nothing is sent.
        int n = Math.min(fetchSize, rowCount - rowsFetched);
        if (n <= 0)
            return false;
        byte[] data = fbjdc.fetch(n, fbjMetaData.fetchHandle);
        // A null reply means the server has no more rows, so rowCount shrinks to the rows already
        // held and moveTo treats any later index as after the last row.
        if (data == null) {
            allRowsFetched = true;
            rowCount = rowsFetched;
            return false;
        }
        // rowsFetched is passed as the whole-result index of the new batch's first row, so a
        // second batch of 100 starts at index 100.
        FBJRowHandler rh = new FBJRowHandler(fbjdc, data, fbjMetaData, rowsFetched, resultSetType);
        rowsFetched += rh.rowCount;
        rowsReceived += rh.rowCount;
        // Compares with the server's own count rather than the cut rowCount, so a setMaxRows limit
        // leaves allRowsFetched false and close cancels the remaining rows.
        if (rowsReceived >= fbjMetaData.rowCount)
            allRowsFetched = true;
        // A forward-only result closes the batch it leaves and keeps only the new one; a
        // scrollable result appends each batch so earlier rows stay reachable.
        if (rowHdlr == null || resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
            if (rowHdlr != null)
                rowHdlr.close();
            rowHdlr = rh;
        } else
            rowHdlr.append(rh);
        return true;
    }

    /**
     * Moves to a 0-based row: below 0 lands before the first row, rowCount or more after the last.
     * A forward-only result only moves one row on.
     */
    boolean moveTo(int index) throws SQLException {
        checkOpen();
        // Any move, including a failed one, leaves the insert row.
        onInsertRow = false;
        // Every negative index means before the first row, whatever its size.
        if (index < 0) {
            currentRowIndex = -1;
            beforeFirstRow = true;
            afterLastRow = onRow = false;
            return false;
        }
        // Forward-only allows a step of at most one row: from index 4, index 5 passes and index 6
        // throws. No check runs before a negative index, so that case returns above first.
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && index > currentRowIndex + 1)
            throw new SQLException("ResultSet is TYPE_FORWARD_ONLY");
        // Fetches batches until the target row is held or the rows are exhausted. With fetchSize
        // 100 and nothing fetched, index 250 takes three batches on a scrollable result.
        while (index >= rowsFetched && index < rowCount)
            if (!fetchBatch())
                break;
        // Also catches an index that a short server reply pushed past the shrunken rowCount during
        // the loop above.
        if (index >= rowCount) {
            currentRowIndex = rowCount;
            afterLastRow = true;
            beforeFirstRow = onRow = false;
            return false;
        }
        // Forward-only only steps to the next row and scrollable seeks by whole-result index;
        // either way the handler returned becomes the one getters read.
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
            rowHdlr = rowHdlr.moveToNextRow();
        else
            rowHdlr = rowHdlr.moveToAbsoluteRow(index);
        currentRowIndex = index;
        beforeFirstRow = afterLastRow = false;
        onRow = true;
        return true;
    }

    void checkOpen() throws SQLException {
        if (fbjMetaData == null)
            throw new SQLException("ResultSet is closed");
    }

    void checkScrollable() throws SQLException {
        checkOpen();
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY)
            throw new SQLException("ResultSet is TYPE_FORWARD_ONLY");
    }

    public boolean next() throws SQLException {
        // After the last row this answers false without calling moveTo, so no server call is made
        // and the forward-only step check is skipped.
        if (afterLastRow)
            return false;
        return moveTo(currentRowIndex + 1);
    }

    public boolean previous() throws SQLException {
        checkScrollable();
        return moveTo(currentRowIndex - 1);
    }

    public boolean absolute(int row) throws SQLException {
        checkScrollable();
        // Negative rows count back from the end: -1 is the last row.
        return moveTo((row > 0) ? row - 1 : ((row < 0) ? rowCount + row : -1));
    }

    public boolean relative(int rows) throws SQLException {
        checkScrollable();
        // From index 4, relative(-2) goes to index 2 and relative(0) reloads the same row; a move
        // past either end lands before the first or after the last row.
        return moveTo(currentRowIndex + rows);
    }

    public boolean first() throws SQLException {
        checkScrollable();
        // On an empty result this lands after the last row and returns false.
        return moveTo(0);
    }

    public boolean last() throws SQLException {
        checkScrollable();
        // May fetch every remaining batch to reach the end. On an empty result the index is -1, so
        // the cursor stays before the first row.
        return moveTo(rowCount - 1);
    }

    public void beforeFirst() throws SQLException {
        checkScrollable();
        moveTo(-1);
    }

    public void afterLast() throws SQLException {
        checkScrollable();
        moveTo(rowCount);
    }

    public boolean isBeforeFirst() throws SQLException {
        // An empty result is neither before its first row nor after its last, even though the
        // flags are set.
        return beforeFirstRow && rowCount > 0;
    }

    public boolean isAfterLast() throws SQLException {
        return afterLastRow && rowCount > 0;
    }

    public boolean isFirst() throws SQLException {
        // These read only the flags and the index, so they work on a closed result too. isLast
        // compares with a rowCount that a short server reply can still lower.
        return onRow && currentRowIndex == 0;
    }

    public boolean isLast() throws SQLException {
        return onRow && currentRowIndex == rowCount - 1;
    }

    public int getRow() throws SQLException {
        // The 1-based JDBC row number: index 4 gives 5. Off a row, including on the insert row, it
        // gives 0.
        return onRow ? currentRowIndex + 1 : 0;
    }

    //
    // Getters
    //

    /** Checks a 1-based column index on the current row and returns it 0-based. */
    int column(int columnIndex) throws SQLException {
        // Every index-based getter passes through here, so getters throw when the result is
        // closed, off a row or on the insert row. With 3 columns, index 3 returns 2, while 0 or 4
        // throws.
        checkOpen();
        if (!onRow)
            throw new SQLException("No current row");
        if (columnIndex < 1 || columnIndex > fbjMetaData.columnCount)
            throw new SQLException("Illegal column index: " + columnIndex);
        return columnIndex - 1;
    }

    SQLException cannotConvert(int columnIndex, String type) {
        return new SQLException("Cannot convert column " + columnIndex + " to " + type);
    }

    /** Text that a getter reads as a number; bad text is an SQLException. */
    BigDecimal parseNumber(String s) throws SQLException {
        try {
            // Trims first, so " 42 " parses as 42. Callers handle null text before calling, since
            // trim would fail on null.
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("Not a number: " + s);
        }
    }

    public boolean wasNull() throws SQLException {
        // Reflects the last unpack on the current handler; before the first batch arrives there is
        // no handler, so the answer is false.
        return rowHdlr != null && rowHdlr.wasNull;
    }

    public String getString(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        String s;
        switch (getDatatype(col)) {
            case FB_Boolean:
                // BOOLEAN is stored as an integer: any non-zero value gives "true".
                s = String.valueOf(rowHdlr.unpackInteger(col) != 0);
                break;
            case FB_Integer:
            case FB_SmallInteger:
            case FB_TinyInteger:
                s = String.valueOf(rowHdlr.unpackInteger(col));
                break;
            case FB_LongInteger:
                s = String.valueOf(rowHdlr.unpackLong(col));
                break;
            case FB_Real:
                // Narrowing to float first gives REAL values float-precision text, so 0.1 reads
                // "0.1" rather than the digits of its double widening.
                s = String.valueOf((float)rowHdlr.unpackDouble(col));
                break;
            case FB_Float:
            case FB_Double:
                s = String.valueOf(rowHdlr.unpackDouble(col));
                break;
            case FB_Numeric:
            case FB_Decimal:
                // Going through getBigDecimal pads to the column's scale, and toPlainString keeps
                // the text free of exponents, so 1E+3 reads "1000".
                BigDecimal bd = getBigDecimal(columnIndex);
                return (bd == null) ? null : bd.toPlainString();
            case FB_Character:
            case FB_VCharacter:
                return rowHdlr.unpackString(col);
            case FB_Bit:
            case FB_VBit:
                return rowHdlr.unpackAndFormatBitsAsString(col);
            case FB_YearMonth:
                s = rowHdlr.unpackYearMonthInterval(col);
                break;
            case FB_DayTime:
                s = rowHdlr.unpackDayTimeInterval(col);
                break;
            case FB_CLOB:
                Clob clob = rowHdlr.unpackClob(col);
                return (clob == null) ? null : ((FBJClob)clob).getString();
            case FB_BLOB:
                byte[] bytes = rowHdlr.getBytes(col);
                if (bytes == null)
                    return null;
                // Two digits per byte from FBJRowHandler._2hex, high nibble first, so a 3-byte
                // BLOB gives 6 characters.
                StringBuffer hex = new StringBuffer();
                for (int i = 0; i < bytes.length; i++)
                    hex.append(FBJRowHandler._2hex[(bytes[i] >> 4) & 0xF]).append(FBJRowHandler._2hex[bytes[i] & 0xF]);
                return hex.toString();
            default:
                // Any other type falls back to getObject's value, for example a DATE's toString
                // text.
                Object o = getObject(columnIndex);
                return (o == null) ? null : o.toString();
        }
        // The unpack calls return a value even for SQL NULL, so the handler's wasNull flag decides
        // between the text and null.
        return rowHdlr.wasNull ? null : s;
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                // Trimmed text "1" or "true" in any case is true; any other text, such as "yes" or
                // "0", and null are false.
                return s != null && (s.trim().equals("1") || s.trim().equalsIgnoreCase("true"));
            case FB_Float:
            case FB_Real:
            case FB_Double:
            case FB_Numeric:
            case FB_Decimal:
                // Compares as double, so 0.5 is true; going through getLong would truncate it to 0
                // and give false.
                return getDouble(columnIndex) != 0;
            default:
                // Other types go through getLong, so a type that getLong cannot convert throws
                // there.
                return getLong(columnIndex) != 0;
        }
    }

    public byte getByte(int columnIndex) throws SQLException {
        // These casts keep only the low bits of the long: 300 read as a byte is 44, and read as a
        // short it stays 300.
        return (byte)getLong(columnIndex);
    }

    public short getShort(int columnIndex) throws SQLException {
        return (short)getLong(columnIndex);
    }

    public int getInt(int columnIndex) throws SQLException {
        return (int)getLong(columnIndex);
    }

    public long getLong(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Boolean:
            case FB_Integer:
            case FB_SmallInteger:
            // YEAR-MONTH intervals are read as an integer, and DAY-TIME intervals below as a
            // double.
            case FB_YearMonth:
            case FB_TinyInteger:
                return rowHdlr.unpackInteger(col);
            case FB_LongInteger:
                return rowHdlr.unpackLong(col);
            case FB_Float:
            case FB_Real:
            case FB_Double:
            case FB_DayTime:
                // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
                return (long)rowHdlr.unpackDouble(col);
            case FB_Numeric:
            case FB_Decimal:
                // longValue drops the fraction, and for values beyond the long range keeps only
                // the low 64 bits.
                return rowHdlr.unpackBigDecimal(col).longValue();
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                // NULL text reads as 0, and text that is not a number throws from parseNumber.
                return (s == null) ? 0 : parseNumber(s).longValue();
        }
        // DATE, TIME, TIMESTAMP, BIT and LOB columns, and any type not listed, cannot be read as a
        // number.
        throw cannotConvert(columnIndex, "long");
    }

    public float getFloat(int columnIndex) throws SQLException {
        return (float)getDouble(columnIndex);
    }

    public double getDouble(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Float:
            case FB_Real:
            case FB_Double:
            case FB_DayTime:
                return rowHdlr.unpackDouble(col);
            case FB_Numeric:
            case FB_Decimal:
                return rowHdlr.unpackBigDecimal(col).doubleValue();
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                return (s == null) ? 0 : parseNumber(s).doubleValue();
            default:
                // Integer and boolean types widen from getLong; types getLong rejects throw there.
                return getLong(columnIndex);
        }
    }

    /**
     * NUMERIC and DECIMAL values come back with at least the column's scale, so 5 in a DECIMAL(10,2)
     * column reads 5.00.
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        BigDecimal bd;
        switch (getDatatype(col)) {
            case FB_Numeric:
            case FB_Decimal:
                bd = rowHdlr.unpackBigDecimal(col);
                int scale = fbjMetaData.columnMetaData[col].dmd.scale;
                // Only raises the scale, which never needs rounding; a value whose scale already
                // exceeds the column's is left as it is.
                if (bd.scale() < scale)
                    bd = bd.setScale(scale);
                break;
            case FB_Float:
            case FB_Real:
            case FB_Double:
            case FB_DayTime:
                // BigDecimal.valueOf goes through Double.toString, so a stored 0.1 gives 0.1
                // rather than the long binary expansion.
                bd = BigDecimal.valueOf(rowHdlr.unpackDouble(col));
                break;
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                // Text is returned as parsed, with no scale padding; NULL text is null.
                return (s == null) ? null : parseNumber(s);
            default:
                // Integer types become a scale-0 value: INTEGER 7 gives 7.
                bd = BigDecimal.valueOf(getLong(columnIndex));
                break;
        }
        return rowHdlr.wasNull ? null : bd;
    }

    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal bd = getBigDecimal(columnIndex);
        // Rounds half up to the asked scale: 2.345 with scale 2 gives 2.35, and 2.3 with scale 3
        // gives 2.300.
        return (bd == null) ? null : bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Bit:
            case FB_VBit:
            case FB_CLOB:
            case FB_BLOB:
                // BIT and LOB values come as the handler's raw bytes.
                return rowHdlr.getBytes(col);
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                try {
                    // Text is encoded as UTF-8, so "é" gives two bytes. Every JVM supports UTF-8,
                    // so the catch below is not reached in practice.
                    return (s == null) ? null : s.getBytes("UTF8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new SQLException(e.getMessage());
                }
        }
        throw cannotConvert(columnIndex, "bytes");
    }

    public Date getDate(int columnIndex) throws SQLException {
        return getDate(columnIndex, null);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Date:
                // The calendar goes to the handler unchanged; the no-calendar overload passes
                // null.
                return rowHdlr.unpackDate(col, cal);
            case FB_Timestamp:
            case FB_TimestampTZ:
                Timestamp ts = rowHdlr.unpackTimestamp(col, cal);
                // Keeps the full milliseconds of the timestamp, time of day included.
                return (ts == null) ? null : new Date(ts.getTime());
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                // Text must be in yyyy-[m]m-[d]d form; other text makes Date.valueOf throw
                // IllegalArgumentException rather than SQLException.
                return (s == null) ? null : Date.valueOf(s.trim());
        }
        throw cannotConvert(columnIndex, "Date");
    }

    public Time getTime(int columnIndex) throws SQLException {
        return getTime(columnIndex, null);
    }

    /**
     * TIME columns give an FBJTime that carries the value's zone.
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Time:
            case FB_TimeTZ:
                return rowHdlr.unpackTime(col, cal);
            case FB_Timestamp:
            case FB_TimestampTZ:
                Timestamp ts = rowHdlr.unpackTimestamp(col, cal);
                // Casts to FBJTimestamp so that the new FBJTime keeps the timestamp's zone along
                // with its milliseconds, date part included.
                return (ts == null) ? null : new FBJTime(ts.getTime(), ((FBJTimestamp)ts).tz);
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                // Time.valueOf needs hh:mm:ss text and throws IllegalArgumentException on any
                // other form.
                return (s == null) ? null : Time.valueOf(s.trim());
        }
        throw cannotConvert(columnIndex, "Time");
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return getTimestamp(columnIndex, null);
    }

    /**
     * TIMESTAMP columns give an FBJTimestamp that carries the value's zone.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Timestamp:
            case FB_TimestampTZ:
                return rowHdlr.unpackTimestamp(col, cal);
            case FB_Date:
                Date d = rowHdlr.unpackDate(col, cal);
                // A DATE becomes a plain Timestamp with no zone, while a TIME below becomes an
                // FBJTimestamp that keeps its zone.
                return (d == null) ? null : new Timestamp(d.getTime());
            case FB_Time:
            case FB_TimeTZ:
                Time t = rowHdlr.unpackTime(col, cal);
                return (t == null) ? null : new FBJTimestamp(t.getTime(), ((FBJTime)t).tz);
            case FB_Character:
            case FB_VCharacter:
                String s = rowHdlr.unpackString(col);
                // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss with an optional fraction, and
                // throws IllegalArgumentException otherwise.
                return (s == null) ? null : Timestamp.valueOf(s.trim());
        }
        throw cannotConvert(columnIndex, "Timestamp");
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        // A CLOB streams through its Clob; every other type is first rendered as getString text,
        // so a BLOB streams its hex digits.
        if (getDatatype(col) == FB_CLOB) {
            Clob clob = rowHdlr.unpackClob(col);
            return (clob == null) ? null : clob.getAsciiStream();
        }
        String s = getString(columnIndex);
        return (s == null) ? null : rowHdlr.getBinaryStream(s);
    }

    @Deprecated
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // Always throws, and the label overload reaches this call as well.
        throw new SQLException("ResultSet.getUnicodeStream is deprecated");
    }

    /**
     * BLOB and CLOB values held by handle stream from the server and must be read to the end (or
     * closed) before the connection is used again.
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        switch (getDatatype(col)) {
            case FB_Bit:
            case FB_VBit:
            case FB_CLOB:
            case FB_BLOB:
                return rowHdlr.getBinaryStream(col);
        }
        // Other types stream their getString text, so INTEGER 42 streams the text "42" and SQL
        // NULL gives null.
        String s = getString(columnIndex);
        return (s == null) ? null : rowHdlr.getBinaryStream(s);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        int type = getDatatype(col);
        switch (type) {
            case FB_Character:
            case FB_VCharacter:
            case FB_Bit:
            case FB_VBit:
                // Character and bit columns get a reader from the handler, which is given the type
                // code so it can decode the two kinds differently.
                return rowHdlr.getCharacterStream(col, type);
            case FB_CLOB:
            case FB_BLOB:
                // A BLOB is read as a Clob here too, so its bytes come out as characters.
                Clob clob = rowHdlr.unpackClob(col);
                return (clob == null) ? null : clob.getCharacterStream();
        }
        String s = getString(columnIndex);
        return (s == null) ? null : rowHdlr.getCharacterStream(s);
    }

    public Object getObject(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        Object o;
        switch (getDatatype(col)) {
            case FB_Boolean:
                // All three integer widths box as Integer and BIGINT as Long; REAL becomes a Float
                // and FLOAT and DOUBLE become a Double.
                o = Boolean.valueOf(rowHdlr.unpackInteger(col) != 0);
                break;
            case FB_Integer:
            case FB_SmallInteger:
            case FB_TinyInteger:
                o = Integer.valueOf(rowHdlr.unpackInteger(col));
                break;
            case FB_LongInteger:
                o = Long.valueOf(rowHdlr.unpackLong(col));
                break;
            case FB_Real:
                o = Float.valueOf((float)rowHdlr.unpackDouble(col));
                break;
            case FB_Float:
            case FB_Double:
                o = Double.valueOf(rowHdlr.unpackDouble(col));
                break;
            case FB_Numeric:
            case FB_Decimal:
                // The types from here on return through their own getter, which already maps SQL
                // NULL to null, so they skip the wasNull check below.
                return getBigDecimal(columnIndex);
            case FB_Character:
            case FB_VCharacter:
            case FB_YearMonth:
            case FB_DayTime:
                // Interval values come back as their string form, not as numbers.
                return getString(columnIndex);
            case FB_Bit:
            case FB_VBit:
                return getBytes(columnIndex);
            case FB_Date:
                return getDate(columnIndex);
            case FB_Time:
            case FB_TimeTZ:
                return getTime(columnIndex);
            case FB_Timestamp:
            case FB_TimestampTZ:
                return getTimestamp(columnIndex);
            case FB_CLOB:
                return getClob(columnIndex);
            case FB_BLOB:
                return getBlob(columnIndex);
            default:
                // Any datatype code not listed above has no Java object mapping.
                throw new SQLException("Cannot perform requested coersion.");
        }
        // Same null rule as getString: the boxed value is built even for SQL NULL, so wasNull
        // picks null.
        return rowHdlr.wasNull ? null : o;
    }

    /**
     * Custom type maps are not supported, so the map is ignored.
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
        return getObject(columnIndex);
    }

    public Ref getRef(int columnIndex) throws SQLException {
        throw new SQLException("Not implemented yet");
    }

    public Blob getBlob(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        // Either LOB type is accepted here and in getClob, so a CLOB column can be read as a Blob
        // and a BLOB column as a Clob.
        if (getDatatype(col) != FB_CLOB && getDatatype(col) != FB_BLOB)
            throw cannotConvert(columnIndex, "Blob");
        return rowHdlr.unpackBlob(col);
    }

    public Clob getClob(int columnIndex) throws SQLException {
        int col = column(columnIndex);
        if (getDatatype(col) != FB_CLOB && getDatatype(col) != FB_BLOB)
            throw cannotConvert(columnIndex, "Clob");
        return rowHdlr.unpackClob(col);
    }

    public Array getArray(int columnIndex) throws SQLException {
        throw new SQLException("Not implemented yet");
    }

    // Getters by column label

    public String getString(String columnLabel) throws SQLException {
        // Each label getter resolves its 1-based index through findColumn, so an unknown label or
        // a closed result throws before any row check.
        return getString(findColumn(columnLabel));
    }

    public boolean getBoolean(String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

    public byte getByte(String columnLabel) throws SQLException {
        return getByte(findColumn(columnLabel));
    }

    public short getShort(String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    public int getInt(String columnLabel) throws SQLException {
        return getInt(findColumn(columnLabel));
    }

    public long getLong(String columnLabel) throws SQLException {
        return getLong(findColumn(columnLabel));
    }

    public float getFloat(String columnLabel) throws SQLException {
        return getFloat(findColumn(columnLabel));
    }

    public double getDouble(String columnLabel) throws SQLException {
        return getDouble(findColumn(columnLabel));
    }

    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    public byte[] getBytes(String columnLabel) throws SQLException {
        return getBytes(findColumn(columnLabel));
    }

    public Date getDate(String columnLabel) throws SQLException {
        return getDate(findColumn(columnLabel));
    }

    public Date getDate(String columnLabel, Calendar cal) throws SQLException {
        return getDate(findColumn(columnLabel), cal);
    }

    public Time getTime(String columnLabel) throws SQLException {
        return getTime(findColumn(columnLabel));
    }

    public Time getTime(String columnLabel, Calendar cal) throws SQLException {
        return getTime(findColumn(columnLabel), cal);
    }

    public Timestamp getTimestamp(String columnLabel) throws SQLException {
        return getTimestamp(findColumn(columnLabel));
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
        return getTimestamp(findColumn(columnLabel), cal);
    }

    public InputStream getAsciiStream(String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    @Deprecated
    public InputStream getUnicodeStream(String columnLabel) throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    public InputStream getBinaryStream(String columnLabel) throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    public Reader getCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    public Object getObject(String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    public Object getObject(String columnLabel, Map map) throws SQLException {
        return getObject(findColumn(columnLabel), map);
    }

    public Ref getRef(String columnLabel) throws SQLException {
        return getRef(findColumn(columnLabel));
    }

    public Blob getBlob(String columnLabel) throws SQLException {
        return getBlob(findColumn(columnLabel));
    }

    public Clob getClob(String columnLabel) throws SQLException {
        return getClob(findColumn(columnLabel));
    }

    public Array getArray(String columnLabel) throws SQLException {
        return getArray(findColumn(columnLabel));
    }

    /**
     * Labels match ignoring case, and the first match wins.
     */
    public int findColumn(String columnLabel) throws SQLException {
        // Scans labelName in column order and answers 1-based: with labels ID and Name, "name"
        // gives 2.
        checkOpen();
        for (int i = 0; i < fbjMetaData.columnCount; i++)
            if (columnLabel.equalsIgnoreCase(fbjMetaData.columnMetaData[i].labelName))
                return i + 1;
        throw new SQLException("No such column name in ResultSet: " + columnLabel);
    }

    //
    // Result properties
    //

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Built once from the reply's metadata and cached; close closes the cached object and
        // clears it.
        if (rsMetaData == null)
            rsMetaData = new FBJResultSetMetaData(fbjMetaData);
        return rsMetaData;
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    public String getCursorName() throws SQLException {
        return cursorName;
    }

    public Statement getStatement() throws SQLException {
        // Null after close, and null for a result built without a statement.
        return stmt;
    }

    public int getType() throws SQLException {
        return resultSetType;
    }

    public int getConcurrency() throws SQLException {
        return resultSetConcurrency;
    }

    /**
     * Rows are always fetched forward; the other directions are accepted and ignored.
     */
    public void setFetchDirection(int direction) throws SQLException {
        // Only checks that the value is one of the three JDBC constants; nothing is stored.
        if (direction != ResultSet.FETCH_FORWARD &&
                direction != ResultSet.FETCH_REVERSE &&
                direction != ResultSet.FETCH_UNKNOWN)
            throw new SQLException("Illegal fetch direction");
    }

    public int getFetchDirection() throws SQLException {
        // The answer is FETCH_FORWARD whatever setFetchDirection was given.
        return ResultSet.FETCH_FORWARD;
    }

    /**
     * 0 keeps the current size.
     */
    public void setFetchSize(int rows) throws SQLException {
        // A new size only changes batches fetched after this call: after a 100-row batch,
        // setFetchSize(50) makes the next batch 50 rows.
        if (rows < 0)
            throw new SQLException("Illegal fetch size");
        if (rows > 0)
            fetchSize = rows;
    }

    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    public boolean rowUpdated() throws SQLException {
        // These three report false always, even right after updateRow, deleteRow or insertRow.
        return false;
    }

    public boolean rowInserted() throws SQLException {
        return false;
    }

    public boolean rowDeleted() throws SQLException {
        return false;
    }

    public void refreshRow() throws SQLException {
        throw new SQLException("Not implemented yet");
    }

    //
    // Updates, through the cursor that FBJStatement declared for an updatable result
    //

    interface Literal {
        /**
         * Each updateXxx passes a lambda that calls one FBJPreparedStatement setter with the
         * 1-based column index and the value.
         */
        void set(FBJPreparedStatement p) throws SQLException;
    }

    void checkUpdatable() throws SQLException {
        // The concurrency is fixed in the constructor from isUpdatable and never changes
        // afterwards.
        if (resultSetConcurrency != ResultSet.CONCUR_UPDATABLE)
            throw new SQLException("ResultSet is not updatable");
    }

    /**
     * Keeps the literal that the FBJPreparedStatement setter builds for the value as the column's
     * pending update.
     */
    void update(int columnIndex, Literal literal) throws SQLException {
        // The updatable check comes before checkOpen, so a closed read-only result reports that it
        // is not updatable.
        checkUpdatable();
        checkOpen();
        // A value can be set on the current row or on the insert row; before the first row or
        // after the last it throws.
        if (!onRow && !onInsertRow)
            throw new SQLException("No current row");
        if (columnIndex < 1 || columnIndex > fbjMetaData.columnCount)
            throw new SQLException("Illegal column index: " + columnIndex);
        // One literal-building statement is made per result on the first update and reused for
        // every later one until close clears it.
        if (literals == null)
            literals = new FBJPreparedStatement(fbjdc, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        // The pending vector is lent to the statement as its paramValues, so the setter stores its
        // literal in the slot for this column.
        literals.paramValues = updateVector;
        literal.set(literals);
        // Takes back whatever vector the statement holds after the setter, so the pending set
        // always matches what the setter built.
        updateVector = literals.paramValues;
    }

    /** The "schema"."table" that the result's columns come from. */
    String tableName() throws SQLException {
        // The first column that names a real table gives the target; columns carrying "_NA" in
        // place of a table are skipped.
        for (int i = 0; i < fbjMetaData.columnCount; i++) {
            FBJColumnMetaData cmd = fbjMetaData.columnMetaData[i];
            if (!cmd.tableName.equals("_NA"))
                return (cmd.schemaName.equals("_NA") ? "" : "\"" + cmd.schemaName + "\".") + "\"" + cmd.tableName + "\"";
        }
        // Thrown when every column is computed, so there is no table to send the change to.
        throw new SQLException("ResultSet has no table to update");
    }

    /**
     * Runs the statements and returns the reply of the last one; the first error is thrown. The
     * result of "FETCH ABSOLUTE", which only places the cursor, is dropped.
     */
    FBJMetaData runOnServer(String sql) throws SQLException {
        // The reply carries one metadata entry for each statement in sql, in order.
        FBJMetaData reply = fbjdc.executeDirectSQL(sql);
        FBJMetaData last = null;
        for (int i = 0; i < reply.metaDataArrayCount(); i++) {
            last = reply.metaDataAtIndex(i);
            // checkMetaData on each entry in turn raises the first error the server reported.
            fbjdc.checkMetaData(last);
            // Only a leading FETCH is the positioning step, so only its fetch is cancelled; the
            // reply of a trailing FETCH stays open as the returned value.
            if (i == 0 && sql.startsWith("FETCH") && last.fetchHandle != null)
                fbjdc.cancelFetch(last.fetchHandle);
        }
        // Null when the reply has no entries.
        return last;
    }

    String fetchCurrent() {
        // Places the server cursor on the row this result is on, 1-based: index 4 gives "FETCH
        // ABSOLUTE 5 FROM " plus the cursor name.
        return "FETCH ABSOLUTE " + (currentRowIndex + 1) + " FROM " + cursorName + "; ";
    }

    public void updateRow() throws SQLException {
        checkUpdatable();
        if (!onRow)
            throw new SQLException("No current row");
        // With nothing pending the row is left as it is and nothing is sent.
        if (updateVector == null)
            return;
        // The batch has the form FETCH; UPDATE "S"."T" SET "A" = literal, "B" = literal WHERE
        // CURRENT OF cursor; FETCH again, so one round trip both changes the row and returns it.
        StringBuffer sql = new StringBuffer(fetchCurrent()).append("UPDATE ").append(tableName()).append(" SET ");
        String separator = "";
        for (int i = 0; i < updateVector.size(); i++) {
            // Null slots are columns that got no updateXxx call; they are left out of the SET
            // list.
            if (updateVector.elementAt(i) == null)
                continue;
            sql.append(separator).append('"').append(fbjMetaData.columnMetaData[i].columnName).append("\" = ").append(updateVector.elementAt(i));
            separator = ", ";
        }
        sql.append(" WHERE CURRENT OF ").append(cursorName).append("; ").append(fetchCurrent());
        // The last statement's reply is the second FETCH, whose handle holds the changed row.
        FBJMetaData row = runOnServer(sql.toString());
        // Cleared only after the server accepted the change; when runOnServer throws, the pending
        // values stay in place.
        updateVector = null;
        // The row as the server now holds it takes the old row's place in the batch.
        FBJRowHandler rh = new FBJRowHandler(fbjdc, fbjdc.fetch(1, row.fetchHandle), fbjMetaData,
                rowHdlr.rowCountOffset, resultSetType);
        FBJRowHandler old = rowHdlr;
        // When the call hands back a different handler, that handler is set on its first local row
        // so getters read from it.
        rowHdlr = rowHdlr.deleteSplitAndInsert(rh);
        if (rowHdlr != old)
            rowHdlr.moveToFirstLocalRow();
    }

    /**
     * Afterwards the cursor stands before the row that followed the deleted one.
     */
    public void deleteRow() throws SQLException {
        checkUpdatable();
        if (!onRow)
            throw new SQLException("No current row");
        // One batch positions the server cursor and deletes the row there.
        runOnServer(fetchCurrent() + "DELETE FROM " + tableName() + " WHERE CURRENT OF " + cursorName + ";");
        rowHdlr = rowHdlr.deleteRow();
        // Counts and index shrink by one: deleting index 4 of 10 leaves rowCount 9 and index 3, so
        // next() moves to the row that was index 5, now index 4.
        rowCount--;
        rowsFetched--;
        currentRowIndex--;
        // Neither flag is set afterwards, so getters throw until the next move.
        onRow = false;
    }

    public void insertRow() throws SQLException {
        checkUpdatable();
        if (!onInsertRow)
            throw new SQLException("Not on insert row");
        // At least one updateXxx call must come before the insert.
        if (updateVector == null)
            throw new SQLException("No values to insert");
        StringBuffer columns = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < updateVector.size(); i++) {
            // Only updated columns are listed: values for columns 2 and 3 give ("B", "C") VALUES
            // (literal, literal), and the server fills in the rest.
            if (updateVector.elementAt(i) == null)
                continue;
            if (columns.length() > 0) {
                columns.append(", ");
                values.append(", ");
            }
            columns.append('"').append(fbjMetaData.columnMetaData[i].columnName).append('"');
            values.append(updateVector.elementAt(i));
        }
        // The new row does not join this result, so rowCount and the position are unchanged.
        runOnServer("INSERT INTO " + tableName() + " (" + columns + ") VALUES (" + values + ");");
        // The result stays on the insert row, so further rows can be inserted with new values.
        updateVector = null;
    }

    public void cancelRowUpdates() throws SQLException {
        checkUpdatable();
        // On the insert row pending values are left alone here; moveToCurrentRow clears them
        // instead.
        if (onInsertRow)
            throw new SQLException("On insert row");
        updateVector = null;
    }

    public void moveToInsertRow() throws SQLException {
        checkUpdatable();
        onInsertRow = true;
        // Entering the insert row discards values pending for the current row.
        updateVector = null;
    }

    public void moveToCurrentRow() throws SQLException {
        checkUpdatable();
        // currentRowIndex was never changed, so getters read the same row as before
        // moveToInsertRow.
        onInsertRow = false;
        updateVector = null;
    }

    public void updateNull(int columnIndex) throws SQLException {
        // Types.NULL is the SQL type given to the setter for the null literal.
        update(columnIndex, p -> p.setNull(columnIndex, Types.NULL));
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // Values stay pending until updateRow or insertRow sends them; another call on the same
        // column replaces the earlier literal.
        update(columnIndex, p -> p.setBoolean(columnIndex, x));
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        update(columnIndex, p -> p.setByte(columnIndex, x));
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        update(columnIndex, p -> p.setShort(columnIndex, x));
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        update(columnIndex, p -> p.setInt(columnIndex, x));
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        update(columnIndex, p -> p.setLong(columnIndex, x));
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        update(columnIndex, p -> p.setFloat(columnIndex, x));
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        update(columnIndex, p -> p.setDouble(columnIndex, x));
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        update(columnIndex, p -> p.setBigDecimal(columnIndex, x));
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        update(columnIndex, p -> p.setString(columnIndex, x));
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        update(columnIndex, p -> p.setBytes(columnIndex, x));
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        update(columnIndex, p -> p.setDate(columnIndex, x));
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        update(columnIndex, p -> p.setTime(columnIndex, x));
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        update(columnIndex, p -> p.setTimestamp(columnIndex, x));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        // The stream and its length go to the setter when update is called, not when the row is
        // sent.
        update(columnIndex, p -> p.setAsciiStream(columnIndex, x, length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        update(columnIndex, p -> p.setBinaryStream(columnIndex, x, length));
    }

    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        update(columnIndex, p -> p.setCharacterStream(columnIndex, x, length));
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
        update(columnIndex, p -> p.setObject(columnIndex, x));
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        update(columnIndex, p -> p.setObject(columnIndex, x));
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        update(columnIndex, p -> p.setRef(columnIndex, x));
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        update(columnIndex, p -> p.setBlob(columnIndex, x));
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        update(columnIndex, p -> p.setClob(columnIndex, x));
    }

    public void updateArray(int columnIndex, Array x) throws SQLException {
        update(columnIndex, p -> p.setArray(columnIndex, x));
    }

    // Updaters by column label

    public void updateNull(String columnLabel) throws SQLException {
        // Each label updater resolves the column through findColumn first, so an unknown label
        // throws before any update check.
        updateNull(findColumn(columnLabel));
    }

    public void updateBoolean(String columnLabel, boolean x) throws SQLException {
        updateBoolean(findColumn(columnLabel), x);
    }

    public void updateByte(String columnLabel, byte x) throws SQLException {
        updateByte(findColumn(columnLabel), x);
    }

    public void updateShort(String columnLabel, short x) throws SQLException {
        updateShort(findColumn(columnLabel), x);
    }

    public void updateInt(String columnLabel, int x) throws SQLException {
        updateInt(findColumn(columnLabel), x);
    }

    public void updateLong(String columnLabel, long x) throws SQLException {
        updateLong(findColumn(columnLabel), x);
    }

    public void updateFloat(String columnLabel, float x) throws SQLException {
        updateFloat(findColumn(columnLabel), x);
    }

    public void updateDouble(String columnLabel, double x) throws SQLException {
        updateDouble(findColumn(columnLabel), x);
    }

    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    public void updateString(String columnLabel, String x) throws SQLException {
        updateString(findColumn(columnLabel), x);
    }

    public void updateBytes(String columnLabel, byte[] x) throws SQLException {
        updateBytes(findColumn(columnLabel), x);
    }

    public void updateDate(String columnLabel, Date x) throws SQLException {
        updateDate(findColumn(columnLabel), x);
    }

    public void updateTime(String columnLabel, Time x) throws SQLException {
        updateTime(findColumn(columnLabel), x);
    }

    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
        updateTimestamp(findColumn(columnLabel), x);
    }

    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
        updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    public void updateObject(String columnLabel, Object x) throws SQLException {
        updateObject(findColumn(columnLabel), x);
    }

    public void updateRef(String columnLabel, Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

    public void updateBlob(String columnLabel, Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
    }

    public void updateClob(String columnLabel, Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
    }

    public void updateArray(String columnLabel, Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
    }

    //
    // JDBC 3 and 4 members the driver does not implement
    //

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        // Each member from here to the end calls PerfUtils.notImpl and, if that call returns,
        // gives the empty value of its type: null, false or 0.
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public int getHoldability() throws SQLException {
        // If notImpl returns, holdability reads as 0.
        PerfUtils.notImpl();
        return 0;
    }

    @Override
    public boolean isClosed() throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public void updateNString(int columnIndex, String nString) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNString(String columnLabel, String nString) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public String getNString(int columnIndex) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // Both typed getObject overloads give null after notImpl; the untyped overloads above are
        // the working ones.
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // If notImpl returns, unwrap gives null and isWrapperFor false for every interface.
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }
}
