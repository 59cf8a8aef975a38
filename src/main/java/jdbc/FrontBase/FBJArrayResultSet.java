/*
 * Keeps a result set in memory as a Vector of rows, each a Vector of Strings, filled through the
 * insert-row path and read back by position. updateString fills a pending updateVector and
 * insertRow appends it to rows; next then walks currentRowIndex over rowCount. Every typed getter
 * parses the text returned by getString, so each one also checks the index and updates the wasNull
 * flag. The cursor and insert flags (beforeFirstRow, afterLastRow, onRow, onInsertRow) are
 * inherited fields shared with FBJResultSet.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.FBJDatatypeMetaData.*;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/*
 * <p>FBJArrayResultSet contains an array of non-streamable datatypes.  This class is internal to
 * the Jdc classes.
 */
class FBJArrayResultSet extends FBJResultSet {

	/**
	 * Reflects only the most recent getter call, because houseKeeping runs on every getString.
	 */
	boolean wasLastValueNull;
	String [] columnNames;
	Vector rows;

	/**
	 * Column count is fixed by cn's length, and all index checks are bounded by it; rows stays
	 * null until the first insertRow.
	 */
	FBJArrayResultSet(String [] cn) {
		super(null, null, null, false);
		columnNames = cn;
		resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
	}

	FBJArrayResultSet(ResultSetMetaData rsmd) throws SQLException {
		super(null, null, null, false);
		int count = rsmd.getColumnCount();
		columnNames = new String[count];
		for (int i = 1; i <= count; i++) {
			// Copies labels, not names, shifting from 1-based metadata columns to the 0-based
			// array.
			columnNames[i-1] = rsmd.getColumnLabel(i);
		}	
		resultSetConcurrency = ResultSet.CONCUR_UPDATABLE;
	}

	void houseKeeping(String value) {
		wasLastValueNull = (value == null);
	}

	void setMetaData(String dbmd) {
		fbjMetaData = new FBJMetaData(dbmd);
	}

	public void close() throws SQLException
	{
		columnNames = null;
		rows = null;
		if (dropCursor) {
			// Must run before fbjdc and cursorName are nulled below; the text sent is "DROP " +
			// cursorName + ";".
			fbjdc.executeDirectSQL("DROP " + cursorName + ";");
		}
		if (rsMetaData != null) {
			rsMetaData.close();
			rsMetaData = null;
		}
		if (rowHdlr != null) {
			rowHdlr.close();
			rowHdlr = null;
		}
		if (updateVector != null) {
			updateVector.removeAllElements();
			updateVector = null;
		}
		// Tested while fbjdc and fbjMetaData are still set, so it has to stay above the lines that
		// null them.
		if (fbjdc != null && (fbjMetaData != null))
			allRowsFetched = true;
		stmt = null;
		fbjMetaData = null;
		fbjdc = null;
		cursorName = null;
		warnings = null;
	}

	//
	// interface ResultSet
	//

	public int findColumn(String columnName) throws SQLException {
		// Matching ignores case and the first match wins; with names {"ID","Name"}, "name" gives
		// 2.
		for (int i = 0; i < columnNames.length; i++) {
			if (columnName.equalsIgnoreCase(columnNames[i])) {
				return (i+1);
			}
		}
		throw new SQLException("No such column name in ResultSet: " + columnName);
	}

	public String getString(int columnIndex) throws SQLException {	
		// Converts the 1-based JDBC index to 0-based for checking and lookup.
		columnIndex--;
		checkColumnIndex(columnIndex);
		String value = (String)((Vector)rows.elementAt(currentRowIndex)).elementAt(columnIndex);
		// A stored literal "NULL" is returned as null, and wasNull is true for it too.
		value = (value == null ? value : (value.equals("NULL") ? null : value));
		houseKeeping(value);
		return value;
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		// Only exact "1" or "true" give true; "TRUE" and null give false.
		return (value == null ? false : 
			(value.equals("1") || value.equals("true")));
	}

	public byte getByte(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		// A null value gives 0, while text that is not a number throws NumberFormatException from
		// the parse.
		return (value == null ? (byte)0 : Byte.parseByte(value));
	}

	public short getShort(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		return (value == null ? (short)0 : Short.parseShort(value));
	}

	public int getInt(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		return (value == null ? 0 : Integer.parseInt(value));
	}

	public long getLong(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		return (value == null ? 0L : Long.parseLong(value));
	}

	public float getFloat(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		return (value == null ? 0F : Float.parseFloat(value));
	}

	public double getDouble(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		return (value == null ? 0.0D : Double.parseDouble(value));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		String value = getString(columnIndex);
		// The text is read as it stands, so "0.1" gives 0.1 with scale 1.
		return (value == null ? null : new BigDecimal(value));
	}
	 
	public Object getObject(int columnIndex) throws SQLException {
		columnIndex--;
		// Passes columnIndex+1 because getString decrements again; the call also validates the
		// index and sets wasNull.
		if (getString(columnIndex+1) == null)
			return null;
		// FrontBase internal datatype codes
		switch (getDatatype(columnIndex)) {
		case FB_Boolean:
			return new Boolean(getBoolean(columnIndex+1));
		case FB_Integer:
			return new Integer(getInt(columnIndex+1));
		case FB_VCharacter:
			return getString(columnIndex+1); 
		default:
			// Any other datatype code ends here.
			throw new SQLException("Cannot perform requested coersion.");
		}
	}

	public boolean wasNull() {
		return wasLastValueNull;
	}

	// 
	//  Positioning 
	//

	public boolean next() throws SQLException {
		// With rowCount 2, successive calls return true, true, then false once the index reaches
		// 2, and false again at once after that.
		if (beforeFirstRow) {
			currentRowIndex = -1;
		} else
			if (afterLastRow) {
				return false;
			}
		beforeFirstRow = false;  // If set originally...
		currentRowIndex++;
		if (currentRowIndex >= rowCount) {
			afterLastRow = true;
		}
		onRow = (beforeFirstRow == true || 
				afterLastRow == true ? false : true); 
		return onRow;
	}

	/**
	 * Appends the pending row, creating rows on first use, then clears updateVector so the next
	 * updateString starts a fresh all-null row.
	 */
	public void insertRow() throws SQLException {
		if (rows == null) {
			rows = new Vector();
		}
		rows.addElement(updateVector);
		updateVector = null;
		rowCount++;
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		int columnPosition = columnIndex - 1;
		if (!onInsertRow) {
			throw new SQLException("Not on insert row");
		}
		if (columnPosition < 0 || columnPosition >= columnNames.length) {
			throw new SQLException("Illegal column index: " + (columnPosition + 1));
		}
		// Unset columns stay null and read back as null.
		if (updateVector == null) {
			updateVector = new Vector(columnNames.length);
			for (int i = 0; i < columnNames.length; i++) {
				updateVector.addElement(null);
			}
		}
		updateVector.setElementAt(x, columnPosition);
	}
	
	/**
	 * Expects a 0-based index but reports it 1-based in the message.
	 */
	void checkColumnIndex(int index) throws SQLException {
		if (!onRow) {
			throw new SQLException("No current row");
		}
		if (index < 0 || index >= columnNames.length) {
			throw new SQLException("Illegal column index: " + (index + 1));
		}
	}

}
