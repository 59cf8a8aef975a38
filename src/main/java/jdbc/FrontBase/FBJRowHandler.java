/*
 * Decodes the rows of a query result from a packed byte buffer and moves over them as a cursor.
 * Each handler owns one buffer: a four-byte big-endian row count, then rows in which every column
 * starts with a length byte, 0 meaning NULL. Handlers are doubly linked into a chain, with
 * rowCountOffset giving each one's first absolute row. Every move returns the handler that now
 * holds the current row, and the caller must use that handler from then on. A move fills
 * columnOffsets, which each unpack method reads, and each unpack calls houseKeeping to record NULL
 * and close the stream handed out before.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.FBJDatatypeMetaData.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

class FBJRowHandler {


    /**
     * Supplies the column count and each column's datatype code, maxLength, scale and interval
     * fields, which drive every decode below.
     */
    FBJMetaData fbjMetaData;

    /**
     * Rows held in this handler's buffer; deleteRow lowers it, and when the last local row goes
     * the buffer is not shrunk.
     */
    int     rowCount;
    /**
     * The buffer: a four-byte row count, then the rows back to back. deleteRow and
     * deleteSplitAndInsert replace it with a rebuilt array.
     */
    byte[]  rawDataPtr;
    /**
     * Offset where the row after the current one starts, as returned by moveToNextRowFromOffset
     * for the current row; moveToNextRow resumes from it, so forward-only handlers need no index.
     */
    int     nextRowOffset;
    /**
     * Offset of the current row's first byte, or -1 before any move; every moveToNextRowFromOffset
     * call overwrites it.
     */
    int     currentRowOffset;
    /**
     * Start offset of each row, built once in the constructor for scrollable results only; the
     * absolute, last-row and previous-row moves index into it.
     */
    int[]   rowsInRawData;
    /**
     * Absolute index of this handler's first row within the whole chain; deleteRow lowers it on
     * every later handler.
     */
    int     rowCountOffset;
    /**
     * Local index of the current row: -1 before the first row, rowCount after moving past the
     * last.
     */
    int     currentRow;
    boolean onlyForward;
    /**
     * Offset of each column's length byte in the current row.
     */
    int[]   columnOffsets;
    /**
     * True when the last column read was NULL, meaning its length byte was 0.
     */
    boolean wasNull;
    boolean wasInserted;
    /**
     * Connection used to fetch large-object data named by a handle string.
     */
    FBJConnection fbjdc;
    /**
     * The stream or reader handed out last; houseKeeping closes it before the next read replaces
     * it.
     */
    ByteArrayInputStream bais;
    Reader reader;

    /**
     * Neighbours in the chain of handlers that together hold the result's rows, in row order.
     */
    FBJRowHandler nextRowHandler;
    FBJRowHandler prevRowHandler;

    /******************************************************************************
     *
     * Milliseconds from 1-1-1970 to 1-1-2001 (UTC)
     *
     */

    static long offsetFor19700101 = Date.UTC(101,0,1,0,0,0);

    /******************************************************************************
     *
     * Hex Chars
     *
     */

    static char[] _2hex = { '0','1','2','3','4','5','6','7',
    						'8','9','A','B','C','D','E','F' };

    /******************************************************************************
     *
     * Methods
     *
     */

    FBJRowHandler( FBJConnection fbjdc,
                   byte[] rawDataPtr,
                   FBJMetaData fbjMetaData,
                   int rowCountOffset,
                   int resultSetType ) {

        this.rawDataPtr = rawDataPtr;
        this.rowsInRawData = null;
        this.fbjMetaData = fbjMetaData;
        this.rowCountOffset = rowCountOffset;
        // Any type other than TYPE_FORWARD_ONLY counts as scrollable and gets the row index built
        // below.
        onlyForward = (resultSetType ==
                            java.sql.ResultSet.TYPE_FORWARD_ONLY);
        wasNull = true;
        bais = null;
        this.fbjdc = fbjdc;
        currentRow = -1;    // no row current
        nextRowHandler = null;
        prevRowHandler = null;
        wasInserted = false;

        // The row count is stored in the first four bytes of the raw data.
        rowCount =  ((this.rawDataPtr[0] & 0xFF) << 24) +
                    ((this.rawDataPtr[1] & 0xFF) << 16) +
                    ((this.rawDataPtr[2] & 0xFF) << 8) +
                     (this.rawDataPtr[3] & 0xFF);
        currentRowOffset = -1;
        // Rows begin right after the four-byte count.
        nextRowOffset = 4;
        // One slot per column, refilled on every move.
        columnOffsets = new int[fbjMetaData.columnCount];

        // Each scan step also overwrites columnOffsets and currentRowOffset, which is why both
        // offsets are reset once the index is built. Example: three rows of 10, 12 and 8 bytes
        // give the index {4, 14, 26}.
        if (!onlyForward) {
            rowsInRawData = new int[rowCount];
            for (int row = 0; row < rowCount; row++) {
                rowsInRawData[row] = nextRowOffset;
                // Move to start of next row (and set colOffs to this row).
                nextRowOffset = moveToNextRowFromOffset(nextRowOffset);
            }
            // Reset to say we are not at a row.
            currentRowOffset = -1;
            nextRowOffset = 4;
        }
    }


    /**
     * Closing any handler releases the whole chain. It walks back to the head, clearing each prev
     * link, then clears the head's buffer, index and metadata, closes its open stream and recurses
     * along the next links. deleteRow and deleteSplitAndInsert unlink a handler first, so that
     * close releases that handler alone.
     */
    void close () {
        FBJRowHandler rh = null;
        FBJRowHandler prevRH = this;
        // Walk back to the first handler, unlinking the previous handlers.
        while (prevRH != null) {
            rh = prevRH;
            prevRH = rh.prevRowHandler;
            rh.prevRowHandler = null;
        }
        rh.rawDataPtr = null;
        rh.rowsInRawData = null;
        rh.columnOffsets = null;
        rh.fbjdc = null;
        rh.houseKeeping(0);  // close this.bais
        rh.fbjMetaData = null;
        if (rh.nextRowHandler != null) {
            rh.nextRowHandler.close();
            rh.nextRowHandler = null;
        }
    }


    /**
     * Every read calls this with the column's length byte: 0 records NULL, anything else non-NULL.
     * It also closes the stream or reader returned before, so a result of getBinaryStream or
     * getCharacterStream is usable only until the next column read.
     */
    void houseKeeping (int ln) {
        wasNull = ln == 0;
        if (bais != null) try { bais.close(); } catch (IOException ex) { }
        bais = null;
        if (reader != null) try { reader.close(); } catch (IOException ex) { }
        reader = null;
    }


    /**
     * Reads the bytes as a big-endian unsigned number; null gives 0, and past eight bytes only the
     * last eight count. Example: {0x01, 0x02} gives 258.
     */
    long bytesToLong (byte[] bytes) {
        long val = 0L;
        if (bytes == null) {
            return val;
        }
        for (int i=0; i < bytes.length; i++) {
            val = (val << 8) + (long)(bytes[i] & 0xFF);
        }
        return val;
    }


    /**
     * Delete the current row.
     */

    FBJRowHandler deleteRow() {

        // Requires the current row to have been set by a move, so that currentRowOffset and
        // nextRowOffset bound its bytes. Returns the handler that holds the cursor afterwards;
        // when this one empties, that is a neighbour, or null if there is none.
        FBJRowHandler r = this;
        FBJRowHandler nextRH;
        int rowlen, i;
        byte[] newData;

        // Only a row with rows after it in this buffer has its bytes cut out; deleting the last
        // local row just lowers rowCount and leaves its bytes unreached at the end. Example: with
        // rows at 4, 20 and 36, deleting row 1 removes 16 bytes and the index becomes {4, 20}.
        if (currentRow < rowCount-1 && rowCount > 1) {
            // Removing data from a row followed by another row. The data for
            // this row must be removed and the following rows moved (in the
            // byte array).

            // Copy all row data up until the current row, then all row data
            // after the current row, then update the row pointers.
            rowlen = nextRowOffset - currentRowOffset;
            newData = new byte[rawDataPtr.length - rowlen];
            for (i = 0; i < currentRowOffset; i++) {
                newData[i] = rawDataPtr[i];
            }
            for (i = nextRowOffset; i < rawDataPtr.length; i++) {
                newData[i-rowlen] = rawDataPtr[i];
            }
            rawDataPtr = newData;

            if (rowsInRawData != null) {
                int[] newRowsIRD = new int[rowCount-1];
                for (i = 0; i < currentRow; i++) {
                    newRowsIRD[i] = rowsInRawData[i];
                }
                for (i = currentRow; i < rowCount-1; i++) {
                    newRowsIRD[i] = rowsInRawData[i+1] - rowlen;
                }
                rowsInRawData = newRowsIRD;
            }
        }
        // The cursor falls back to the row before the deleted one, or -1 when the first was
        // deleted, so the next forward move lands on the row that followed it.
        rowCount--;
        currentRow--;       // set to none current, by default.

        // Every row in later handlers now has an absolute index one lower.
        nextRH = nextRowHandler;
        while (nextRH != null) {
            nextRH.rowCountOffset--;
            nextRH = nextRH.nextRowHandler;
        }

        // Adjust the currentRow to point to an existing row.
        if (rowCount == 0) {

            // An emptied handler is cut out of the chain and closed; the cursor moves to the
            // previous handler's last row, or else to the next handler's first row.
            if (prevRowHandler != null) {

                prevRowHandler.nextRowHandler = nextRowHandler;
                // moveToLastLocalRow actually sets the nextRowOffset.
                r = prevRowHandler;
                r.moveToLastLocalRow();

            }
            else {

                r = nextRowHandler;
                if (r != null) {
                    r.moveToFirstLocalRow();
                }

            }

            if (nextRowHandler != null) {
                nextRowHandler.prevRowHandler = prevRowHandler;
            }
            prevRowHandler = null;
            nextRowHandler = null;

            // Both links were cleared above, so close releases this handler only.
            close();
        }
        else if (rowsInRawData == null || currentRow < 0) {
            // Forward-only handlers have no index, so the position is found by rescanning from the
            // first row. When currentRow is -1 (the first row was deleted) the loop does not run
            // and the next row is the first.
            nextRowOffset = 4;
            for (int row = 0; row <= currentRow; row++) {
                nextRowOffset = moveToNextRowFromOffset(nextRowOffset);
            }
        }
        else {
            // Rescanning the row before the deletion point yields the start of the row that now
            // follows it.
            nextRowOffset = moveToNextRowFromOffset(rowsInRawData[currentRow]);
        }

        return r;
    }


    /**
     * Replaces the current row with rh's row bytes, everything after its four-byte count, and
     * returns the handler that now holds the cursor. With a single local row the whole handler is
     * swapped for rh in the chain and closed; otherwise the bytes are spliced in and rh is closed.
     */
    FBJRowHandler deleteSplitAndInsert(FBJRowHandler rh) {
        int rowlen, newrowlen, i;
        byte[] newData;
        FBJRowHandler myRH = this;

        // If there is only one row in the result data, the handlers are
        // switched; otherwise the new row's bytes replace the current row's.

        if (rowCount == 1) {
            // Deleting the whole table, which means switching row handlers.
            rh.prevRowHandler = prevRowHandler;
            if (prevRowHandler != null) {
                prevRowHandler.nextRowHandler = rh;
            }
            rh.nextRowHandler = nextRowHandler;
            if (nextRowHandler != null) {
                nextRowHandler.prevRowHandler = rh;
            }
            prevRowHandler = null;
            nextRowHandler = null;
            close();
            myRH = rh;
        }
        else {
            // To remove data from the current row, then insert a new row of
            // data in its place. All the data has to be moved to make room
            // for the new row (or close the gap left by deleting the old row).

            rowlen    = nextRowOffset - currentRowOffset;
            newrowlen = rh.rawDataPtr.length - 4;   // Don't count the rowcount
            // Example: a 16-byte current row replaced by a 24-byte one grows the buffer by 8, and
            // every later row start moves by 8.
            newData   = new byte[rawDataPtr.length - rowlen + newrowlen];
            for (i = 0; i < currentRowOffset; i++) {
                newData[i] = rawDataPtr[i];
            }
            // The new row's bytes start where the old row started.
            for (i = 4; i < rh.rawDataPtr.length; i++) {
                newData[currentRowOffset + i - 4] = rh.rawDataPtr[i];
            }
            for (i = nextRowOffset; i < rawDataPtr.length; i++) {
                newData[currentRowOffset+newrowlen+i-nextRowOffset] =
                                                        rawDataPtr[i];
            }
            rawDataPtr = newData;
            rh.close();

            // Saved because each scan below overwrites currentRowOffset.
            int rowOffset = currentRowOffset;
            // Later row starts shift by the size difference, so the index from the current row on
            // is rebuilt by rescanning; rowCount and every rowCountOffset stay unchanged.
            if (rowsInRawData != null) {
                nextRowOffset = currentRowOffset;
                for (i = currentRow + 1; i < rowCount; i++) {
                    nextRowOffset = moveToNextRowFromOffset(nextRowOffset);
                    rowsInRawData[i] = nextRowOffset;
                }
            }

            // Rescanning the current row restores its columnOffsets and nextRowOffset.
            nextRowOffset = moveToNextRowFromOffset(rowOffset);
        }

        return myRH;
    }


    byte[] getBytes (int col) throws SQLException {
        return unpackBits(col);
    }


    /**
     * Character types give a reader over the decoded string, and bit types a UTF-8 reader over the
     * column's raw bytes. Any other type records NULL and returns null, since houseKeeping clears
     * reader. The reader is kept so that the next read closes it.
     */
    Reader getCharacterStream (int col, int datatypeCode)
        throws SQLException {

        String str;
        switch (datatypeCode) {

            case FB_Character:
            case FB_VCharacter:
                str = unpackString(col);
                if (str == null) {
                    return null;
                }
                reader = new StringReader(str);
                break;

            case FB_Bit:
            case FB_VBit:
                ByteArrayInputStream byteInStream = (ByteArrayInputStream)
                    getBinaryStream(col);
                if (byteInStream == null) {
                    return null;
                }
                try { reader = new InputStreamReader(byteInStream, "UTF8"); }
                catch (UnsupportedEncodingException ex) { reader = null;}
                break;

            default:
                houseKeeping(0);
                break;
        }

        return reader;
    }


    /**
     * Wraps a string the caller already has and marks the value non-NULL.
     */
    Reader getCharacterStream (String str)
        throws SQLException {

        houseKeeping(1);
        reader = new StringReader(str);
        return reader;

    }


    /**
     * Walks one row from rowOffset, storing each column's start in columnOffsets and the row start
     * in currentRowOffset, and returns the offset just past the row. Length byte 254 takes a
     * two-byte length and 255 a four-byte one. A LOB's length byte is either the handle size or
     * the width of a size field before inline data. Example: a BLOB column 02 00 05 followed by 5
     * data bytes spans 8 bytes; a NULL column spans 1.
     */
    int moveToNextRowFromOffset (int rowOffset) {

        int     i;
        int     len, cdt, dataLen;

        currentRowOffset = rowOffset;

        for (i = 0; i < fbjMetaData.columnCount; i++) {
            len = rawDataPtr[rowOffset] & 0xFF;
            cdt = fbjMetaData.columnMetaData[i].dmd.datatypeCode;

            columnOffsets[i] = rowOffset;
            rowOffset++;
            if (len == 254) {
                len = ((rawDataPtr[rowOffset] & 0xFF) << 8) + (rawDataPtr[rowOffset+1] & 0xFF);
                rowOffset += 2;
            }
            else if (len == 255) {
                len = ((rawDataPtr[rowOffset] & 0xFF) << 24) +
                    ((rawDataPtr[rowOffset+1] & 0xFF) << 16) +
                    ((rawDataPtr[rowOffset+2] & 0xFF) << 8) +
                     (rawDataPtr[rowOffset+3] & 0xFF);
                rowOffset += 4;
            }
            // A zero length means NULL, and a length equal to the handle size means the handle
            // bytes themselves follow, so both cases skip len bytes unchanged.
            if ((cdt==FB_CLOB || cdt==FB_BLOB) &&
                     len > 0 &&
                     len != FBJBlob.FBBlobHandleByteSize) {

                // Inline data: len is the size of the length field that
                // precedes the data.
                if (len == 1) {
                    dataLen = rawDataPtr[rowOffset] & 0xFF;
                }
                else if (len == 2) {
                    dataLen = ((rawDataPtr[rowOffset] & 0xFF) << 8) +
                           (rawDataPtr[rowOffset+1] & 0xFF);
                }
                else if (len == 3) {
                    dataLen = ((rawDataPtr[rowOffset] & 0xFF) << 16) +
                          ((rawDataPtr[rowOffset+1] & 0xFF) << 8) +
                           (rawDataPtr[rowOffset+2] & 0xFF);
                }
                else {
                    dataLen = ((rawDataPtr[rowOffset] & 0xFF) << 24) +
                          ((rawDataPtr[rowOffset+1] & 0xFF) << 16) +
                          ((rawDataPtr[rowOffset+2] & 0xFF) << 8) +
                           (rawDataPtr[rowOffset+3] & 0xFF);
                }
                rowOffset += len;
                len = dataLen;
            }

            rowOffset += len;

        }

        return rowOffset;
    }


    /**
     * row is absolute and zero-based, and is handed to the previous or next handler until one
     * holds it. With no such neighbour the cursor stays as it was and this handler is returned.
     * Needs the row index, so it works on scrollable results only. Example: with handlers holding
     * rows 0-9 and 10-14, row 12 becomes local row 2 of the second.
     */
    FBJRowHandler moveToAbsoluteRow (int row) {

        FBJRowHandler r = this;

        if (row - rowCountOffset < 0) {
            if (prevRowHandler != null) {
                r = prevRowHandler.moveToAbsoluteRow(row);
            }
        }
        else if (rowCountOffset + rowCount <= row) {
            if (nextRowHandler != null) {
                r = nextRowHandler.moveToAbsoluteRow(row);
            }
        }
        else {
            currentRow = row - rowCountOffset;
            nextRowOffset = moveToNextRowFromOffset(rowsInRawData[currentRow]);
        }

        return r;
    }

    /**
     * Walks back to the head of the chain and moves to its first row.
     */
    FBJRowHandler moveToFirstRow () {

        FBJRowHandler r = null;
        FBJRowHandler prevRH = this;
        while (prevRH != null) {
            r = prevRH;
            prevRH = r.prevRowHandler;
        }
        return r.moveToFirstLocalRow();
    }


    /**
     * Row 0 always starts right after the four-byte count, so no index is needed.
     */
    FBJRowHandler moveToFirstLocalRow () {
        currentRow = 0;
        nextRowOffset = moveToNextRowFromOffset(4);
        return this;
    }


    /**
     * Walks to the tail of the chain and moves to its last row.
     */
    FBJRowHandler moveToLastRow () {

        FBJRowHandler r = this;
        FBJRowHandler nextRH = this;
        while (nextRH != null) {
            r = nextRH;
            nextRH = r.nextRowHandler;
        }
        return r.moveToLastLocalRow();

    }


    /**
     * Needs the row index, so it works on scrollable results only.
     */
    FBJRowHandler moveToLastLocalRow () {
        currentRow = rowCount - 1;
        nextRowOffset = moveToNextRowFromOffset(rowsInRawData[currentRow]);
        return this;
    }


    /**
     * Continues from the nextRowOffset left by the previous move, which lets forward-only results
     * advance without an index. Past the last row it moves to the next handler's first row. With
     * no next handler it returns this one, with currentRow at rowCount after the last row, and
     * each further call raises currentRow by one.
     */
    FBJRowHandler moveToNextRow () {

        currentRow++;

        if (currentRow >= rowCount) {
            return (nextRowHandler == null ?
                    this : nextRowHandler.moveToFirstLocalRow());
        }
        nextRowOffset = moveToNextRowFromOffset(nextRowOffset);
        return this;

    }


    /**
     * Before the first row it moves to the previous handler's last row; with none, currentRow goes
     * below 0, before the first row. Uses the row index.
     */
    FBJRowHandler moveToPreviousRow () {

        FBJRowHandler r = this;

        currentRow--;

        if (currentRow < 0) {
            if (prevRowHandler != null) {
                r = prevRowHandler.moveToLastLocalRow();
            }
        }
        else {
            nextRowOffset = moveToNextRowFromOffset(rowsInRawData[currentRow]);
        }
        return r;

    }


    /**
     * A length byte of 1 marks the one-byte form: an unsigned value with no exponent or sign,
     * which the numeric unpack methods return as it is.
     */
    boolean decimalIsInt(int col) {

        int     colOffs = columnOffsets[col];

        return ((rawDataPtr[colOffs] & 0xFF) == 1);

    }


    /**
     * Links rh directly after this handler and returns rh, so calls can be chained to build a
     * chain.
     */
    FBJRowHandler add (FBJRowHandler rh) {
        nextRowHandler = rh;
        rh.prevRowHandler = this;
        return rh;
    }

    /**
     * Links rh after the current tail of the chain and returns that former tail, not rh.
     */
    FBJRowHandler append (FBJRowHandler rh) {
        FBJRowHandler r = this;
        FBJRowHandler nextRH = this;
        while (nextRH != null) {
            r = nextRH;
            nextRH = r.nextRowHandler;
        }
        r.nextRowHandler = rh;
        rh.prevRowHandler = r;
        return r;
    }


    /**
     * Renders a BIT column whose declared length in bits is maxLength. When that length is a
     * multiple of 4 the value is written as hex digits, otherwise as one '0' or '1' per bit, most
     * significant first. FB_Bit is padded with '0' up to its declared length, and NULL returns
     * null. Example: a 16-bit FB_Bit holding the one byte 0xAB gives AB00; a 3-bit one holding
     * 0xA0 gives 101.
     */
    String unpackAndFormatBitsAsString (int col) {

        int     colOffs = columnOffsets[col];
        int     nBytes, nBits, curDataByte, colOffs2;
        int     scale;
        int     mask;
        StringBuffer s;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }
        colOffs++;
        if (nBytes == 254) {
            nBytes = ((rawDataPtr[colOffs] & 0xFF) << 8) + (rawDataPtr[colOffs+1] & 0xFF);
            colOffs += 2;
        }
        else if (nBytes == 255) {
            nBytes = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                     ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                     ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+3] & 0xFF);
            colOffs += 4;
        }

        // Get the scale.
        scale = fbjMetaData.columnMetaData[col].dmd.maxLength;
        char c;
        int  datatypeCode = fbjMetaData.columnMetaData[col].dmd.datatypeCode;
        if (scale%4 == 0) {
            StringBuffer stringBufferHex = new StringBuffer(scale/4);
            colOffs2 = 0;
            // Each byte gives two digits, except that the last byte's low digit is written only
            // when the length is a whole number of bytes. Example: 12 bits stored as 0xAB 0xC0
            // give ABC.
            for (curDataByte = 0; curDataByte < nBytes; curDataByte++) {
                colOffs2 = rawDataPtr[colOffs+curDataByte] & 0xFF;
                c = _2hex[colOffs2 >> 4];
                stringBufferHex.append(c);
                if (curDataByte < nBytes-1) {
                    c = _2hex[colOffs2 & 0xF];
                    stringBufferHex.append(c);
                }
                else {
                    c = _2hex[colOffs2 & 0xF];
                    // Only BIT VARYING may drop a last '0' digit: its length is not sent.
                    if (scale%8 == 0 && (c != '0' || datatypeCode == FB_Bit)) {
                    	stringBufferHex.append(c);
                    }
                }
            }
            // Appends one '0' digit for every four declared bits that no byte carried.
            if (datatypeCode == FB_Bit &&
            	nBytes*8 < scale) {
            	for (curDataByte=nBytes*8; curDataByte<scale; curDataByte += 4) {
            		stringBufferHex.append('0');
            	}
            }
            s = stringBufferHex;
        }
        else {
	        StringBuffer stringBuffer = null;
	        mask = 0x80;
	        // colOffs2 walks the data bytes, while colOffs now holds the byte whose bits are being
	        // read.
	        colOffs2 = colOffs;
	        colOffs  = rawDataPtr[colOffs2] & 0xFF;
	        stringBuffer = new StringBuffer(scale);
	        for (curDataByte=0; curDataByte<nBytes*8; curDataByte++) {
	            if (curDataByte%8 == 0 && curDataByte>0) {
	                // Get the next byte for the next 8 bits output
	                // (of this character string).
	                colOffs2++;
	                colOffs = rawDataPtr[colOffs2] & 0xFF;
	            }
	            if ((colOffs & mask) > 0) {
	                stringBuffer.append('1');
	            }
	            else {
	                stringBuffer.append('0');
	            }
	            // Output stops at the declared length even when the last byte has spare bits.
	            scale--;
	            if (scale == 0) {
	                break;
	            }
	            mask >>= 1;
	            if (mask == 0) {
	                mask = 0x80;
	            }
	        }
	        // For code 11, scale now counts the declared bits that did not come, each padded as '0'.
	        if (datatypeCode == FB_Bit) {
	        	for (; scale > 0; scale--) {
	        		stringBuffer.append('0');
	        	}
	        }
	        s = stringBuffer;
        }

        return s.toString();

    }


    /**
     * NULL returns null. For codes 20 and 21, a length byte of 24 marks a handle string whose data
     * is fetched through the connection, and other lengths give the width of a size field before
     * the inline data. For all other types the length byte is the byte count, or 254 and 255 the
     * wide forms.
     */
    byte[] unpackBits (int col) throws SQLException {

        int     colOffs = columnOffsets[col];
        byte[]  bytes;
        int     nBytes;
        int     i, datatype;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        datatype = fbjMetaData.columnMetaData[col].dmd.datatypeCode;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }
        colOffs++;

        if (datatype == FB_CLOB ||
            datatype == FB_BLOB) {
            switch (nBytes) {
            case 24:
                // The 24 bytes after the length byte are decoded with the platform default charset
                // into a handle string, and the connection's readBlob returns the bytes it names.
                return fbjdc.readBlob(new String(
                        rawDataPtr, colOffs, nBytes));
            // The size field's width is the length byte itself: 3, 2 or 1, and 4 for any other
            // value; the data follows the size field.
            case 3:
                nBytes = ((rawDataPtr[colOffs] & 0xFF) << 16) +
                         ((rawDataPtr[colOffs+1] & 0xFF) << 8) +
                          (rawDataPtr[colOffs+2] & 0xFF) ;
                colOffs += 3;
                break;
            case 2:
                nBytes = ((rawDataPtr[colOffs] & 0xFF) << 8) +
                          (rawDataPtr[colOffs+1] & 0xFF);
                colOffs += 2;
                break;
            case 1:
                nBytes = rawDataPtr[colOffs] & 0xFF;
                colOffs++;
                break;
            default:
                nBytes = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                         ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                         ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                          (rawDataPtr[colOffs+3] & 0xFF);
                colOffs += 4;
                break;
            }
        }
        else if (nBytes == 254 || nBytes == 255) {
            // The wide forms: the length is in the next 2 (254) or 4 (255) bytes.
            int width = (nBytes == 254) ? 2 : 4;
            nBytes = getSize(width, colOffs);
            colOffs += width;
        }
        // For other types a length byte below 254 is itself the byte count. The bytes are copied
        // out, so the array stays valid after the buffer changes.
        bytes = new byte[nBytes];

        for (i = 0; i < nBytes; i++) {
            bytes[i] = rawDataPtr[colOffs+i];
        }

        return bytes;

    }


    /**
     * Returns a stream over the column's bytes inside the buffer, without copying them; a LOB
     * given by a handle is streamed from the connection instead. NULL returns null. The stream is
     * kept in bais and closed by the next column read.
     */
    InputStream getBinaryStream (int col) throws SQLException {

        int     colOffs = columnOffsets[col];
        int     nBytes, datatypeCode;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }
        colOffs++;

        datatypeCode = fbjMetaData.columnMetaData[col].dmd.datatypeCode;
        switch (datatypeCode) {
        case FB_CLOB:
        case FB_BLOB:
            switch (nBytes) {
            case 24:
                return fbjdc.getInputStream(new String(
                                    rawDataPtr, colOffs, nBytes));
            case 3:
                nBytes = ((rawDataPtr[colOffs] & 0xFF) << 16) +
                         ((rawDataPtr[colOffs+1] & 0xFF) << 8) +
                          (rawDataPtr[colOffs+2] & 0xFF) ;
                colOffs += 3;
                break;
            case 2:
                nBytes = ((rawDataPtr[colOffs] & 0xFF) << 8) +
                          (rawDataPtr[colOffs+1] & 0xFF);
                colOffs += 2;
                break;
            case 1:
                nBytes = rawDataPtr[colOffs] & 0xFF;
                colOffs++;
                break;
            default:
                nBytes = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                         ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                         ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                          (rawDataPtr[colOffs+3] & 0xFF);
                colOffs += 4;
                break;
            }
        }

        // The wide forms are those of the length byte; a LOB's size came from its size field.
        boolean sizeRead = (datatypeCode == FB_CLOB || datatypeCode == FB_BLOB);
        if (!sizeRead && nBytes == 254) {
            nBytes = ((rawDataPtr[colOffs] & 0xFF) << 8) +
                     (rawDataPtr[colOffs+1] & 0xFF);
            colOffs += 2;
        }
        else if (!sizeRead && nBytes == 255) {
            nBytes = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                     ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                     ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+3] & 0xFF);
            colOffs += 4;
        }

        // The stream's start and length are set to the data bytes, so the length field is never
        // read by the caller.
        bais = new ByteArrayInputStream(rawDataPtr, colOffs, nBytes);
        return bais;

    }


    /**
     * The string's bytes come from the platform default charset, and the value is marked non-NULL.
     */
    ByteArrayInputStream getBinaryStream (String bitStr) {

        byte[] bytes = bitStr.getBytes();

        houseKeeping(1);
        bais = new ByteArrayInputStream(bytes, 0, bytes.length);
        return bais;

    }


    /**
     * A length byte equal to the handle size makes a Blob that reaches its data through the
     * connection. Otherwise the length byte is the width of a big-endian size field, with values
     * above 3 reading four bytes, and the inline bytes are copied into a new Blob. Example: 02 00
     * 03 followed by three bytes gives a three-byte Blob.
     */
    Blob unpackBlob(int col) throws SQLException {
        int colOffs = columnOffsets[col];
        int nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }
        colOffs++;
        byte[] bytes;
        int size;
        if (nBytes == FBJBlob.FBBlobHandleByteSize) {
            String blobHandle = new String(rawDataPtr, colOffs, nBytes);
            return new FBJBlob(fbjdc, blobHandle);
        }
        else if (nBytes == 1) {
            size = rawDataPtr[colOffs] & 0xFF;
        }
        else if (nBytes == 2) {
            size = ((rawDataPtr[colOffs] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+1] & 0xFF);
        }
        else if (nBytes == 3) {
            size = ((rawDataPtr[colOffs] & 0xFF) << 16) +
                     ((rawDataPtr[colOffs+1] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+2] & 0xFF) ;
        }
        else {
            size = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                     ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                     ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+3] & 0xFF);
        }
        bytes = new byte[size];
        // The data follows the length field of nBytes bytes.
        int fbBytesOffs = colOffs + nBytes;
        for (int i = 0; i < size; i++) {
            bytes[i] = rawDataPtr[fbBytesOffs+i];
        }
        return new FBJBlob(fbjdc, bytes);
    }


    /**
     * Same layout as unpackBlob, except that getSize reads a size field of whatever width the
     * length byte gives.
     */
    Clob unpackClob(int col) throws SQLException {
        int colOffs = columnOffsets[col];
        int nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }
        colOffs++;
        byte[] bytes;
        int size;
        if (nBytes == FBJClob.FBClobHandleByteSize) {
            String clobHandle = new String(rawDataPtr, colOffs, nBytes);
            return new FBJClob(fbjdc, clobHandle);
        }
        else {
            size = getSize(nBytes, colOffs);
        }
        bytes = new byte[size];
        // The data follows the length field of nBytes bytes.
        int fbBytesOffs = colOffs + nBytes;
        for (int i = 0; i < size; i++) {
            bytes[i] = rawDataPtr[fbBytesOffs+i];
        }
        return new FBJClob(fbjdc, bytes);
    }

    /**
     * Reads nb bytes at colOffs as a big-endian unsigned number. Example: 01 02 03 gives 66051.
     */
    int getSize(int nb, int colOffs) {
        int accu = 0;
        for (int i = 0; i < nb; i++) {
            accu += (rawDataPtr[colOffs+i] & 0xFF) << ((nb-1-i)*8);
        }
        return accu;
    }

    /**
     * The column holds seconds counted from the epoch that offsetFor19700101 names, in the numeric
     * format of unpackDoubleOrTime. The cast applies before the multiply, so a fraction of a
     * second is cut off. The calendar's raw zone offset, which leaves out daylight saving, is
     * added. Example: 86400 seconds with no calendar gives one day past that epoch.
     */
    java.sql.Date unpackDate(int col, Calendar cal) {

        int     colOffs = columnOffsets[col];
        int     nBytes;
        long    timeValue, zoneDiff;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }

        if (cal == null){
            zoneDiff = 0;
        }
        else {
            zoneDiff = cal.getTimeZone().getRawOffset();
        }

        timeValue = (long)unpackDouble(col)*1000L;

        return new java.sql.Date(timeValue+offsetFor19700101+zoneDiff);

    }

    /**
     * Decodes the numeric format. Length byte 1 means a single unsigned value byte. Otherwise
     * there is an exponent byte, a sign byte where 1 is negative, and big-endian magnitude bytes,
     * except for decStart bytes at the end, which the caller reads itself. NULL gives 0, and the
     * wide length forms are not read. Example: 04 FE 00 01 3B gives 315 / 10^2 = 3.15.
     */
    double unpackDoubleOrTime (int col, int decStart) {

        int     colOffs = columnOffsets[col];
        int     nBytes, nDigBytes, places;
        double  accu;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return 0;
        }
        colOffs++;
        if (nBytes == 1) {
            return rawDataPtr[colOffs] & 0xFF;
        }

        nDigBytes = nBytes-2-decStart;

        // Java bytes are signed, so an exponent byte 0xFE reads as -2.
        places = rawDataPtr[colOffs];

        accu = 0;
        if (places > 127) {
            // negative?
            places -= 256;
        }

        // The magnitude is built in a double, so past 53 bits its low digits are rounded.
        for (int i=0; i < nDigBytes; i++) {
            accu = (accu*256) + (rawDataPtr[colOffs+2+i] & 0xFF);
        }
        // Dividing by a positive power of ten gives the nearest double, as 3 * 10^-1 does not.
        if (places < 0) {
            accu = accu / Math.pow(10, -places);
        }
        else if (places > 0) {
            accu = accu * Math.pow(10, places);
        }
        if (rawDataPtr[colOffs+1] == 1) { // negative?
            accu = -accu;
        }

        return accu;

    }

    /**
     * Same format as unpackDoubleOrTime, decoded exactly: the magnitude is a long of at most eight
     * bytes, and the exponent moves the decimal point. NULL gives zero. Example: exponent -2 with
     * magnitude 315 gives 3.15; exponent 3 with magnitude 7 gives 7000.
     */
    BigDecimal unpackBigDecimal (int col) {

        int     colOffs = columnOffsets[col];
        int     nBytes, nDigBytes, places;
        int     i;
        long    accu;
        BigDecimal bd;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return new BigDecimal(0.0);
        }
        colOffs++;
        if (nBytes == 1) {
            return new BigDecimal((double)(rawDataPtr[colOffs] & 0xFF));
        }

        nDigBytes = nBytes-2;

        places = rawDataPtr[colOffs];

        accu = 0L;
        for (i =0; i < nDigBytes; i++) {
            accu += ((long)(rawDataPtr[colOffs+2+i] & 0xFF)) <<((nDigBytes-1-i)*8);
        }
        bd = new BigDecimal(accu);
        if (places != 0) {
            if (places > 127) {
                 // negative?
                 places -= 256;
             }
             if (places > 0) {
                 bd = bd.movePointRight(places);
             }
             else if (places < 0) {
                 bd = bd.movePointLeft(Math.abs(places));
             }
         }
        if (rawDataPtr[colOffs+1] == 1) { // negative?
            bd = bd.negate();
        }

        return bd;

    }

    /**
     * Same format, returned as a whole number: a positive exponent multiplies and a negative one
     * divides, with the sign applied last. Example: magnitude 315 gives 3 with exponent -2 and
     * 31500 with exponent 2. NULL gives 0.
     */
    long unpackLong (int col) {

        int     colOffs = columnOffsets[col];
        int     nBytes, nDigBytes, places;
        long    accu;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return 0L;
        }
        colOffs++;
        if (nBytes == 1) {
            return (long)rawDataPtr[colOffs] & 0xFF;
        }

        nDigBytes = nBytes-2;

        places = rawDataPtr[colOffs];

        if (places > 127) {
            // negative?
            places -= 256;
        }
        accu = 0L;
        for (int i=0; i < nDigBytes; i++) {
            accu += ((long)(rawDataPtr[colOffs+2+i] & 0xFF)) <<
                                                ((nDigBytes-1-i)*8);
        }
        // A negative power of ten divides, so a fraction is cut off.
        if (places < 0) {
            accu /= (long)Math.pow(10, -places);
        }
        else if (places > 0) {
            accu *= (long)Math.pow(10, places);
        }
        if (rawDataPtr[colOffs+1] == 1) { // negative?
            accu = -accu;
        }

        return accu;

    }


    double unpackDouble(int col) {

        // Plain numbers carry no trailing bytes, so decStart is 0.
        return unpackDoubleOrTime(col, 0);
    }


    /**
     * The length byte is the width of a big-endian value, with values above 3 reading four bytes.
     * NULL gives 0. Four bytes with the top bit set come out negative, so FF FF FF FA gives -6,
     * the case unpackYearMonthInterval tests for with mon < 0.
     */
    int unpackInteger (int col) {

        int colOffs = columnOffsets[col];
        int accu;
        int nBytes;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return 0;
        }
        colOffs++;
        if (nBytes == 1) {
            accu = rawDataPtr[colOffs] & 0xFF;
        }
        else if (nBytes == 2) {
            accu = ((rawDataPtr[colOffs] & 0xFF) << 8) +
                    (rawDataPtr[colOffs+1] & 0xFF) ;
        }
        else if (nBytes == 3) {
            accu = ((rawDataPtr[colOffs] & 0xFF) << 16) +
                   ((rawDataPtr[colOffs+1] & 0xFF) << 8) +
                    (rawDataPtr[colOffs+2] & 0xFF) ;
        }
        else {
            accu = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                   ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                   ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                    (rawDataPtr[colOffs+3] & 0xFF);
        }

        return accu;

    }


    /**
     * Decodes UTF-8 text after the length field; the byte count includes one final byte that is
     * left out of the string. Example: 04 61 62 63 followed by one more byte gives "abc". A
     * decoding failure becomes an SQLException with the same message.
     */
    String unpackString (int col) throws SQLException {

        int     colOffs = columnOffsets[col];
        int     nBytes;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);
        if (nBytes == 0) {
            return null;
        }
        colOffs++;

        if (nBytes == 254) {
            nBytes = ((rawDataPtr[colOffs] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+1] & 0xFF) ;
            colOffs += 2;
        }
        else if (nBytes == 255) {
            nBytes = ((rawDataPtr[colOffs] & 0xFF) << 24) +
                     ((rawDataPtr[colOffs+1] & 0xFF) << 16) +
                     ((rawDataPtr[colOffs+2] & 0xFF) << 8) +
                      (rawDataPtr[colOffs+3] & 0xFF);
            colOffs += 4;
        }

        try {
            return new String(rawDataPtr, colOffs, nBytes-1, "UTF8");
        } catch (Exception ex) {
            throw new SQLException(ex.getMessage());
        }

    }


    /**
     * Reads the numeric format with four trailing bytes held back, rounds the seconds to
     * milliseconds and adds the calendar's raw zone offset; unlike unpackTimestamp, it adds no
     * epoch offset. The last three bytes are a sign byte and a big-endian sub-second count, which
     * is multiplied by 1000 and passed to FBJTime. Example: trailing bytes 01 01 F4 give -500000.
     */
    Time unpackTime(int col, Calendar cal) {

        int     colOffs = columnOffsets[col];
        int     nBytes;
        double  secs;
        long    tval, zoneDiff;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);

        if (nBytes == 0) {
            return null;
        }
        if (cal == null){
            zoneDiff = 0;
        }
        else {
            zoneDiff = cal.getTimeZone().getRawOffset();
        }

        secs  = unpackDoubleOrTime(col, 4);
        tval  = Math.round(secs * 1000.0);
        // columnOffsets points at the length byte, so the data starts one byte later, and the
        // trailing fields are found by counting back from the data's end.
        colOffs++; // skip len
        int subSecSign = rawDataPtr[colOffs+nBytes-3] & 0xFF;// 0 == +, 1 == -
        int subSec;
        subSec = ((rawDataPtr[colOffs+nBytes-2] & 0xFF) << 8) +
                  (rawDataPtr[colOffs+nBytes-1] & 0xFF);
        subSec *= 1000;

        if (subSecSign == 1)  {
            subSec = -subSec;
        }
        return new FBJTime(tval+zoneDiff, subSec);

    }


    /**
     * Same layout as unpackTime, but the seconds count from the same epoch as unpackDate, so
     * offsetFor19700101 is added.
     */
    Timestamp unpackTimestamp(int col, Calendar cal) {

        int     colOffs = columnOffsets[col];
        int     nBytes;
        double  secs;
        long    tval, zoneDiff;

        nBytes = rawDataPtr[colOffs] & 0xFF;
        houseKeeping(nBytes);

        if (nBytes == 0) {
            return null;
        }

        if (cal == null){
            zoneDiff = 0;
        }
        else {
            zoneDiff = cal.getTimeZone().getRawOffset();
        }

        secs = unpackDoubleOrTime(col, 4);
        tval = Math.round(secs * 1000.0);
        colOffs++; // skip len
        int subSecSign = rawDataPtr[colOffs+nBytes-3] & 0xFF;// 0 == +, 1 == -
        int subSec;
        subSec = ((rawDataPtr[colOffs+nBytes-2] & 0xFF) << 8) +
                   (rawDataPtr[colOffs+nBytes-1] & 0xFF);
        subSec *= 1000;

        if (subSecSign == 1)  {
            subSec = -subSec;
        }

        return new FBJTimestamp (tval+offsetFor19700101+zoneDiff, subSec);

    }

    /**
     * Builds an SQL interval literal from a seconds value, peeling off days, hours, minutes and
     * seconds from the column's from field down to its to field. Fields are not zero-padded; the
     * fraction is padded to the scale. For example, DAY TO SECOND with scale 0 and 93784 seconds
     * gives INTERVAL '1 2:3:4' DAY(1) TO SECOND, and -3723 seconds INTERVAL '-0 1:2:3' DAY(1) TO
     * SECOND.
     */
    String unpackDayTimeInterval (int col) {
        StringBuffer SQLI = new StringBuffer(64);

        double secs;
        int     i, leadPrec, int_secs, min, days, hrs;
        int             decscl;
        String        elemType1;

        // The column holds a signed count of seconds in the numeric format.
        secs  = unpackDoubleOrTime(col, 0);
        decscl = fbjMetaData.columnMetaData[col].dmd.scale;
        elemType1 = fbjMetaData.columnMetaData[col].dmd.from;
        // -1 means that no leading precision is written.
        leadPrec = -1;

        SQLI.append("INTERVAL '");
        // The sign goes in front, so that an interval under one unit of its leading field keeps it.
        if (secs < 0) {
            SQLI.append('-');
            secs = -secs;
        }

        // Each field block takes its whole units off secs and, unless it is the to field, writes
        // the separator and renames elemType1 to the next smaller field, so that the following
        // block runs too.
        if (elemType1.charAt(0) == 'D') {
            days = (int) (secs/(24*60*60));
            i = String.valueOf(days).length();
            // A leading precision is written only when the leading field's digit count differs
            // from 2.
            if (i != 2)  {leadPrec = i;}
            secs -= (double) (days*24*60*60);

            SQLI.append(days);
            if (fbjMetaData.columnMetaData[col].dmd.to.charAt(0) != elemType1.charAt(0)) {
                SQLI.append(' ');
                elemType1 = "HOUR";
            }
        }

        if (elemType1.charAt(0) == 'H') {
            hrs = (int) (secs/(60*60));
            i   = String.valueOf(hrs).length();
            // Only the from field may set the precision; a field reached through the cascade no
            // longer equals from.
            if (i != 2 && elemType1.equals(fbjMetaData.columnMetaData[col].dmd.from))   { leadPrec = i;}
            secs -= (double) (hrs*60*60);

            SQLI.append(hrs);
            if (fbjMetaData.columnMetaData[col].dmd.to.charAt(0) != elemType1.charAt(0)) {
                SQLI.append(':');
                elemType1 = "MINUTE";
            }
        }

        if (elemType1.charAt(0) == 'M') {
            min = (int) (secs/60);
            i   = String.valueOf(min).length();
            if (i != 2 && elemType1.equals(fbjMetaData.columnMetaData[col].dmd.from))   { leadPrec = i;}
            secs -= (double) (min*60);

            SQLI.append(min);
            if (fbjMetaData.columnMetaData[col].dmd.to.charAt(0) != elemType1.charAt(0)) {
                SQLI.append(':');
                elemType1 = "SECOND";
            }
        }

        if (elemType1.charAt(0) == 'S') {
            // The cast drops the fraction, which stays in secs for the decimal part.
            int_secs = (int) secs;
            secs -= int_secs;
            i   = String.valueOf(int_secs).length();
            if (i != 2 && elemType1.equals(fbjMetaData.columnMetaData[col].dmd.from))      {leadPrec = i;}

            SQLI.append(int_secs);
            // Example: with scale 2 and 4.05 seconds left, the seconds are written as 4.05.
            if (decscl > 0) {
                secs = secs*Math.pow(10, decscl);
                SQLI.append('.');
                // Fractional seconds are scaled by 10^scale, rounded and zero-padded to the scale.
                SQLI.append(String.format("%0" + decscl + "d", Math.round(secs)));
            }
        }

        // first interval ok
        elemType1 = fbjMetaData.columnMetaData[col].dmd.from;
        // The from field is written with its precision, then TO and the to field with the scale,
        // but only when the two fields differ. Example: SECOND to SECOND with scale 1 and 5.5
        // seconds gives INTERVAL '5.5' SECOND(1), where 1 is the digit count of 5 and the scale is
        // not written.
        SQLI.append("' ");
        SQLI.append(elemType1);
        if (leadPrec != -1) {
            SQLI.append('(');
            SQLI.append(leadPrec);
            SQLI.append(')');
        }

        // copy the second, if there is one
        if (elemType1.charAt(0) != fbjMetaData.columnMetaData[col].dmd.to.charAt(0)) {
            SQLI.append(" TO ");
            SQLI.append(fbjMetaData.columnMetaData[col].dmd.to);
            if (decscl > 0) {
                SQLI.append('(');
                SQLI.append(decscl);
                SQLI.append(')');
            }
        }
        return SQLI.toString();
    }


    /**
     * The column holds a signed month count from unpackInteger. YEAR writes whole years only,
     * dropping the remaining months; YEAR TO MONTH writes years, a dash and two-digit months;
     * MONTH writes the count as it is. The leading precision is the digit count, written only when
     * it is not 2. Example: 30 months give INTERVAL '2-06' YEAR(1) TO MONTH, or INTERVAL '2'
     * YEAR(1).
     */
    String unpackYearMonthInterval (int col) {
        StringBuffer SQLI = new StringBuffer(64);
        int mon = unpackInteger(col);
        int  i, leadPrec;
        SQLI.append("INTERVAL '");
        // The sign goes in front, so that an interval under one year keeps it: '-0-06'.
        if (mon < 0) {
            SQLI.append('-');
            mon = -mon;
        }

        if (fbjMetaData.columnMetaData[col].dmd.from.charAt(0) == 'Y') {
            i = (int)mon/12;
            int len = String.valueOf(i).length();
            if (fbjMetaData.columnMetaData[col].dmd.to.charAt(0) == 'Y') {
                SQLI.append(i);
                SQLI.append("' YEAR");
                if (len != 2) {
                    SQLI.append("("+len+")");
                }
            }
            else {
                i = (int) Math.abs(mon%12);
                SQLI.append(mon/12);
                SQLI.append('-');
                if (i < 10) { SQLI.append('0');}
                SQLI.append(i);
                SQLI.append("' YEAR");
                if (len != 2) {
                    SQLI.append("(" + len + ")");
                }

                SQLI.append(" TO MONTH");
            }
        }
        else {
            i = (int) mon;
            leadPrec = String.valueOf(i).length();
            SQLI.append(i);
            SQLI.append("' MONTH");
            if (leadPrec != 2) {
                SQLI.append("("+leadPrec+")");
            }
        }
        return SQLI.toString();
    }

}
