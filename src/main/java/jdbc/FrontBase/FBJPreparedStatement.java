/*
 * Turns PreparedStatement calls into text commands: the constructor sends PREPARE with the SQL and
 * keeps the resulting metadata, whose statement handle names the prepared statement from then on.
 * Each setter renders its value as an SQL literal and stores it, through insertIntoParamValues, at
 * a zero-based slot of paramValues. execute, executeQuery, executeUpdate and addBatch all call
 * buildSQLString, which joins those literals into an EXECUTE ... WITH(...) command sent through
 * the inherited statement methods. close sends DROP for the handle before closing the inherited
 * statement.
 */
package jdbc.FrontBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/** 
 * An object that represents a precompiled SQL statement.
 * A SQL statement is pre-compiled and stored in a PreparedStatement object. 
 * This object can then be used to efficiently execute this statement multiple times.
 */

public class FBJPreparedStatement extends FBJStatement implements PreparedStatement {

	/**
	 * Literal SQL text per parameter, indexed from zero; null slots are gaps left by padding and
	 * are sent as NULL. clearParameters and close set the whole vector back to null.
	 */
	Vector paramValues;
	/**
	 * Copied from the inherited statement right after PREPARE; its statement handle is used by
	 * buildSQLString and by the DROP in close. It stays null when the constructor gets null SQL.
	 */
	FBJMetaData metaData;
	/**
	 * Built from metaData on the first getMetaData call and reused after that; close closes it.
	 */
	FBJResultSetMetaData rsMetaData;
	
	
	FBJPreparedStatement( FBJConnection c, String sql, int resultSetType, int resultSetConcurrency ) throws SQLException {
		super( c, resultSetType, resultSetConcurrency );

		setEscapeProcessing(false);
		
		if( sql != null ) {
			// The SQL text follows PREPARE unchanged, and the metadata the inherited statement
			// holds afterwards is taken over as this statement's own.
			super.execute( "PREPARE " + sql );
			metaData = super.metaData;
		}
		

	}
	
	
	/**
	* Escape processing is always disabled.
	*/
	public void setEscapeProcessing(boolean enable) throws SQLException {
		escapeProcessing = false;
	}
	
	
	public void close() throws SQLException {
		
		paramValues = null;
		if( rsMetaData != null ) {
			rsMetaData.close();
			rsMetaData = null;
		}
		if( metaData != null ) {
			// DROP runs through the inherited statement before super.close(), while that statement
			// can still send it.
			super.execute( "DROP " + metaData.getStatementHandle() + ";" );
			metaData.close();
			metaData = null;
		}
		super.close();
	}
	
	
	public ResultSetMetaData getMetaData() throws SQLException {
		if( rsMetaData == null ) {
			rsMetaData = new FBJResultSetMetaData( metaData );
		}
		return rsMetaData;
	
	}
	
	
	/**
	* send NULL to the database
	*/
	public void setNull(int parameterIndex, int sqlType)
		throws SQLException {
			// JDBC numbers parameters from 1 but paramValues is indexed from 0, so every setter
			// shifts the index before storing. sqlType is not used; the literal NULL is stored for
			// any type.
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
	}


	/**
	* send NULL to the database
	*/
	public void setNull(int parameterIndex, int sqlType, String typeName)
		throws SQLException {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
	}
		
		
	public void setBoolean(int parameterIndex, boolean x)
				throws SQLException {
			if (x) {
				parameterIndex--;
				// Stored as the SQL keywords TRUE or FALSE, not as 1 or 0.
				insertIntoParamValues(parameterIndex, "TRUE");
			} else {
				parameterIndex--;
				insertIntoParamValues(parameterIndex, "FALSE");
			}
	}
		
	
	/**
	* send the byte as a numeric literal
	*/	
	public void setByte(int parameterIndex, byte x) throws SQLException {
			parameterIndex--;
			// String.valueOf gives plain decimal digits, so byte -5 is stored unquoted as -5.
			insertIntoParamValues(parameterIndex, String.valueOf(x));
	}
		
		
	/**
	* see above
	*/
	public void setShort(int parameterIndex, short x) throws SQLException {
		parameterIndex--;
		insertIntoParamValues(parameterIndex, String.valueOf(x));
	}
		
		
	/**
	* see above
	*/
	public void setInt(int parameterIndex, int x) throws SQLException {
		parameterIndex--;
		insertIntoParamValues(parameterIndex, String.valueOf(x));
	}
		
		
	/**
	* see above
	*/
	public void setLong(int parameterIndex, long x) throws SQLException {
		parameterIndex--;
		insertIntoParamValues(parameterIndex, String.valueOf(x));
	}
		
		
	/**
	* see above
	*/
	public void setFloat(int parameterIndex, float x) throws SQLException { 
		parameterIndex--;
		// Float text uses Java's own format, so large values come out in exponent form, for
		// example 1.0E10.
		insertIntoParamValues(parameterIndex, String.valueOf(x));
	}
		
		
	/**
	* see above
	*/
	public void setDouble(int parameterIndex, double x) throws SQLException { 
		parameterIndex--;
		insertIntoParamValues(parameterIndex, String.valueOf(x));
	}
		
	
	/**
	* set big decimal
	* when null then send NULL
	*/
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { 
		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else {
			parameterIndex--;
			// The text comes from BigDecimal.toString, which can use exponent notation for some
			// scales.
			insertIntoParamValues(parameterIndex, String.valueOf(x));
		}

	}
		
	
	/**
	* insert into param values
	* when null then send NULL
	*/
	public void setString(int parameterIndex, String x) throws SQLException {
		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			// parseString doubles each quote and the result is wrapped in single quotes, so it's
			// is stored as 'it''s'.
			insertIntoParamValues(parameterIndex, "'" + parseString(x) + "'");
		}
	}
		
		
	/**
	* here we use writeBLOB
	*/
	public void setBytes(int parameterIndex, byte x[]) throws SQLException {
		// An empty array is treated like null and stored as NULL, not as an empty BLOB.
		if ( x == null || x.length == 0 ) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			// Whatever text fbjdc.writeBLOB returns for the bytes is stored and later placed in
			// the EXECUTE command as is.
			insertIntoParamValues(parameterIndex, fbjdc.writeBLOB(x));
		}
	}
		
		
	/**
	* when null then send NULL
	*/
	public void setDate(int parameterIndex, Date x) throws SQLException {
		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else {
			parameterIndex--;
			// Date.toString gives the yyyy-mm-dd form, so the literal reads DATE 'yyyy-mm-dd'.
			insertIntoParamValues(parameterIndex, "DATE '" + x.toString() + "'");
		}
	}
	
	
	/**
	* set Date together with calendar
	* when date is null then send NULL
	*/
	public void setDate( int parameterIndex, java.sql.Date x, java.util.Calendar cal )
		throws SQLException
	{
		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			// The Calendar is not used, so the literal is the same as from the two-argument
			// setDate.
			insertIntoParamValues(parameterIndex, "DATE '" + x.toString() + "'");
		}
	}
		
		
	/**
	* When time is null then send NULL
	*/
	public void setTime(int parameterIndex, Time x) throws SQLException {
		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "TIME '" + x.toString() + "'");
		}
	}
		
		
	/***
	* see above, with the calendar's time zone offset appended
	*/
	public void setTime( int parameterIndex, java.sql.Time x, java.util.Calendar cal )
		throws SQLException
	{
                String tzo = "";
                if (cal != null){
                        // getRawOffset gives the zone's standard offset in milliseconds without
                        // daylight saving; it is computed even when x is null.
                        tzo = getTimeZoneString(cal.getTimeZone().getRawOffset());
                }
		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			// The offset goes inside the quotes: 10:15:00 with a +5:30 zone gives TIME
			// '10:15:00+05:30'.
			insertIntoParamValues(parameterIndex, "TIME '" + x.toString() + tzo +"'");
		}
	}
		
		
	/**
	* Null timestamps sending as NULL
	*/
	public void setTimestamp(int parameterIndex, Timestamp x)
		throws SQLException {
			if ( x == null) {
				parameterIndex--;
				insertIntoParamValues(parameterIndex, "NULL");
			} else{
				parameterIndex--;
				// Timestamp.toString ends with fractional seconds, so the literal carries at least
				// one fraction digit, such as .0.
				insertIntoParamValues(parameterIndex, "TIMESTAMP '" + x.toString() + "'");
			}
	}
		
		
	/***
	* see above, with the calendar's time zone offset appended
	*/
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
                String tzo = "";
                if (cal != null){
                        tzo = getTimeZoneString(cal.getTimeZone().getRawOffset());
                }

		if ( x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			// The calendar's offset is appended after the fraction, as in TIMESTAMP '...
			// 10:15:30.0-05:00'.
			insertIntoParamValues(parameterIndex, "TIMESTAMP '" + x.toString() + tzo + "'");
		}
	}
		
		
	/***
	* Creates the insert string. Null or empty streams are just sent as NULL
	*/
        public void setAsciiStream( int parameterIndex, java.io.InputStream x,
                                    int length)
                throws SQLException
        {
		// A length of 0 is stored as NULL even when the stream is present; otherwise the stream
		// and length go to fbjdc.writeCHARACTER and the text it returns is stored.
		if ( x == null || length == 0) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			insertIntoParamValues(parameterIndex, fbjdc.writeCHARACTER(x, length));
		}
        }
		
		
        /**
	* Creates the insert string. Null or empty readers are just sent as NULL
	*/
        public void setCharacterStream( int parameterIndex, java.io.Reader x,
                                        int length)
                throws SQLException
        {
		if ( x == null || length == 0) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else{
			parameterIndex--;
			// Readers go to fbjdc.writeCLOB, while setAsciiStream uses writeCHARACTER.
			insertIntoParamValues(parameterIndex, fbjdc.writeCLOB(x, length));
		}
			
        }
		
		
	/**
	* Null streams are sent as NULL, otherwise the stream is written as a BLOB
	*/
	public void setBinaryStream( int parameterIndex, InputStream x, int length)
		throws SQLException {
			// Only null is checked here, unlike the ASCII and character stream setters, so a
			// length of 0 still goes to writeBLOB.
			if ( x == null ) {
				parameterIndex--;
				insertIntoParamValues(parameterIndex, "NULL");
			} else{
				parameterIndex--;
				insertIntoParamValues(parameterIndex, fbjdc.writeBLOB(x, length));
			}
	}
	

	/**
	* just throws exception because this method is deprecated
	*/
	public void setUnicodeStream( int parameterIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("PreparedStatement.setUnicodeStream is deprecated");
	}
	
	
	/**
	*	Set the value of an ARRAY parameter in the Prepared statement.
	*/
	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new SQLException("Not implemented yet");
	}

	
	/**
	*	Set the value of a REF parameter in the Prepared statement.
	*/
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new SQLException("Not implemented yet");
	}

	
	/**
	*	Clear all the parameters in the Prepared statement.
	*/
	public void clearParameters() throws SQLException {
		// Dropping the whole vector means the next execute sends EXECUTE with no WITH list until a
		// setter runs again.
		paramValues = null;
	}
		
		
	/**
	*	Set the value of a BLOB parameter in the Prepared statement.
	*/
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		if ( x == null ) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else {
			parameterIndex--;
			// x must be an FBJBlob, since its handle text is what gets stored; any other Blob
			// makes this cast throw ClassCastException.
			insertIntoParamValues(parameterIndex, ((FBJBlob)x).getHandle());
		}	
	}

	
	/**
	*	Set the value of a CLOB parameter in the Prepared statement.
	*/
	public void setClob(int parameterIndex, Clob x) throws SQLException {
	 	if ( x == null ) {
 			parameterIndex--;
 			insertIntoParamValues(parameterIndex, "NULL");
 		} else {
			parameterIndex--;
			// Same rule as setBlob: only an FBJClob's handle can be stored, any other Clob fails
			// the cast.
			insertIntoParamValues(parameterIndex, ((FBJClob)x).getHandle());
 		}
	}	

	
	
	/**
	* set object
	*/
	public void setObject(int parameterIndex, Object x, int targetSqlType, 
		int scale) throws SQLException {
			// The scale is not used; the value is converted exactly as by the three-argument form.
			setObject(parameterIndex, x, targetSqlType);
	}
	
	
	/**
	* Set a parameter, converting the value to the target SQL type.
	* A null value is sent as NULL.
	*/
	public void setObject(int parameterIndex, Object x, int targetSqlType)
		throws SQLException {
			if (x == null) {
				parameterIndex--;
				insertIntoParamValues(parameterIndex, "NULL");
				return;
			}
			// A value of the type's own Java class goes to its typed setter; the text forms below
			// are for other values.
			if ((x instanceof Boolean && (targetSqlType == Types.BIT || targetSqlType == Types.BOOLEAN))
					|| (x instanceof java.sql.Date && targetSqlType == Types.DATE)
					|| (x instanceof Time && targetSqlType == Types.TIME)
					|| (x instanceof Timestamp && targetSqlType == Types.TIMESTAMP)) {
				// These pairs go to setObject(x), so Boolean.TRUE with BIT is stored as TRUE
				// rather than as the byte 116 from its first character 't', and a java.sql.Date
				// skips the dd-MM-yyyy parsing below.
				setObject(parameterIndex, x);
				return;
			}
			switch (targetSqlType) {

			case Types.CHAR:
			case Types.VARCHAR :
			case Types.LONGVARCHAR:
				setString(parameterIndex, x.toString());
				break;
			case Types.NUMERIC:
			case Types.DECIMAL:
				// Text that is not a number makes the BigDecimal constructor throw
				// NumberFormatException, which is not turned into SQLException.
				setBigDecimal(parameterIndex, new BigDecimal(x.toString()));
				break;
			case Types.BIT: {
				// The first character of the value is sent as a byte; an empty value as 0
				String bit = x.toString();
				// For example the String "1" is sent as its character code 49.
				if (bit.length() < 1)
					setByte(parameterIndex, (byte) 0);
				else
					setByte(parameterIndex, (byte) bit.charAt(0));
				break;
			}
			case Types.TINYINT:
			case Types.SMALLINT:
				// Like the other parse calls below, this throws NumberFormatException for
				// non-numeric or out-of-range text, such as 40000 for a short.
				setShort(parameterIndex, Short.parseShort(x.toString()));
				break;
			case Types.INTEGER:
				setInt(parameterIndex, Integer.parseInt(x.toString()));
				break;
			case Types.BIGINT:
				setLong(parameterIndex, Long.parseLong(x.toString()));
				break;
			case Types.REAL:
			case Types.FLOAT:
				setFloat(parameterIndex, Float.parseFloat(x.toString()));
				break;
			case Types.DOUBLE:
				setDouble(parameterIndex, Double.parseDouble(x.toString()));
				break;
			case Types.DATE:
				try {
				// Text must read day, month and year as dd-MM-yyyy; a ParseException is rethrown
				// as SQLException carrying only its message.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);
				java.util.Date parsed = sdf.parse(x.toString());
				setDate(parameterIndex, new java.sql.Date(parsed.getTime()));
				} catch (ParseException e) {throw new SQLException(e.getMessage());};
				break;
			case Types.TIME:
				try {
				// Text must be HH:mm:ss; the parsed value lies on the epoch day, and setTime
				// writes only its time part.
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
				java.util.Date parsed = sdf.parse(x.toString());
				setTime(parameterIndex, new java.sql.Time(parsed.getTime()));
				} catch (ParseException e) {throw new SQLException(e.getMessage());};
				break;
			case Types.TIMESTAMP:
				// Here the text must be a count of milliseconds since the epoch, so "1500" means
				// 1.5 seconds after it; date-time text throws NumberFormatException.
				setTimestamp(parameterIndex, new java.sql.Timestamp(Long.parseLong(x.toString())));	
				break;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				// Checked in this order: an existing Blob by its handle, raw bytes directly, then
				// any other Serializable value turned into bytes by Java serialization and stored
				// through setBytes.
				if (x instanceof Blob)
					setBlob(parameterIndex, (Blob)x);
				else if (x instanceof byte[])
					setBytes(parameterIndex, (byte[])x);
				else if (x instanceof Serializable) {
					try {
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						new ObjectOutputStream(bs).writeObject(x);
						setBytes(parameterIndex, bs.toByteArray());
					} catch (IOException e) {throw new SQLException(e.getMessage());};
				} else throw new SQLException("PreparedStatement.setObject cannot take binary object type");
				break;
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.DISTINCT:
			case Types.STRUCT:
				// These type codes are refused whatever the value is.
				throw new SQLException("PreparedStatement.setObject cannot take argument");
			case Types.ARRAY:
				// setArray and setRef always throw, so ARRAY and REF targets fail there; CLOB
				// needs x to be a Clob, and setClob then needs an FBJClob.
				setArray(parameterIndex, (Array)x);
				break;
			case Types.CLOB:
				setClob(parameterIndex, (Clob)x);
				break;
			case Types.REF:
				setRef(parameterIndex, (Ref)x);
				break;
			// Unlisted type codes take the value by its own class.
			default:
				setObject(parameterIndex, x);
				break;
			}
	}
	
	
	/**
	* set object
	*/
	public void setObject(int parameterIndex, Object x) throws SQLException {

		// The checks run in this order; whatever matches none of them is serialized as BINARY.
		if (x == null) {
			parameterIndex--;
			insertIntoParamValues(parameterIndex, "NULL");
		} else if (x instanceof String) {
			setString(parameterIndex, x.toString());
		} else if (x instanceof BigDecimal) {
			// BigDecimal, the integer wrappers, Long, Float and Double go through the typed
			// setObject, which parses their toString text back into the matching setter.
			setObject(parameterIndex, x, Types.DECIMAL);
		} else if (x instanceof Boolean) {
			setBoolean(parameterIndex, ((Boolean)x).booleanValue());
		} else if (x instanceof Integer || x instanceof Short || x instanceof Byte) {
			// Short and Byte are widened through INTEGER, so a Byte 5 reaches setInt and is stored
			// as 5.
			setObject(parameterIndex, x, Types.INTEGER);
		} else if (x instanceof Long) {
			setObject(parameterIndex, x, Types.BIGINT);
		} else if (x instanceof Float) {
			setObject(parameterIndex, x, Types.FLOAT);
		} else if (x instanceof Double) {
			setObject(parameterIndex, x, Types.DOUBLE);
		} else if (x instanceof java.sql.Date) {
			// java.sql.Date, Time and Timestamp are separate subclasses of java.util.Date, so
			// their order here does not matter; a plain java.util.Date matches none of them and is
			// serialized by the BINARY fallback.
			setDate(parameterIndex, (Date)x);
		} else if (x instanceof Time) {
			setTime(parameterIndex, (Time)x);
		} else if (x instanceof Timestamp) {
			setTimestamp(parameterIndex, (Timestamp)x);
		} else if (x instanceof Clob) {
			setClob(parameterIndex, (Clob)x);
		} else if (x instanceof Blob) {
			setBlob(parameterIndex, (Blob)x);
		} else if (x instanceof Array) {
			setArray(parameterIndex, (Array)x);
		} else if (x instanceof Ref) {
			setRef(parameterIndex, (Ref)x);
		} else
			setObject(parameterIndex, x, Types.BINARY);
	}


	/**
	* Build the EXECUTE statement for the prepared handle and its parameters.
	*/
	String buildSQLString() {
		// With handle H and slots 1, null, 'a' the result is EXECUTE H WITH(1, NULL, 'a'); with no
		// slots it is just EXECUTE H;.
		String sqlStr = "EXECUTE " + metaData.getStatementHandle();
		if( paramValues != null && paramValues.size() > 0 ) {
			sqlStr += " WITH(";
			boolean first = true;	
			for( int i=0; i<paramValues.size(); i++ ) {
				String val = (String)paramValues.elementAt(i);
				if( !first ) sqlStr += ", ";
				first = false;
				// Padding gaps are null and sent as NULL, so unset parameters below the highest
				// set index become NULL, while those after it are not listed at all.
				sqlStr += ( (val == null) ? "NULL" : val );
			}
			sqlStr += ")";
		}
		sqlStr += ";";

		return sqlStr;
	}


	public boolean execute() throws SQLException {
		// Parameter values stay in place after execution, so a second execute reuses them unless a
		// setter or clearParameters changes them.
		return super.execute( buildSQLString() );
	}


	public ResultSet executeQuery() throws SQLException {
		return super.executeQuery(buildSQLString());
	}

	
	public int executeUpdate() throws SQLException {
		return super.executeUpdate(buildSQLString());
	}


	public void addBatch() throws SQLException {
		// The batch holds the finished text, so setters called after addBatch do not change
		// entries already added.
		super.addBatch(buildSQLString());
	}

	
	/**
	* Insert the parameter into the parameter vector
	*/
	void insertIntoParamValues(int index, String val) throws SQLException {
		if (paramValues==null) paramValues = new Vector();
		// i is the number of missing slots: with an empty vector and index 2, i is 3 and three
		// nulls are appended; when index already exists i is zero or less and nothing is added.
		int i = index-paramValues.size()+1;
		for (int j=0; j<i; j++){
			paramValues.addElement(null);
		}
		// Overwrites any earlier value, so setting a parameter twice keeps the last one. A
		// negative index, from a parameterIndex below 1, makes this call throw
		// ArrayIndexOutOfBoundsException.
		paramValues.setElementAt(val, index);
	}

	
	/**
	* Format a time zone offset in milliseconds as +HH:MM or -HH:MM
	*/
        String getTimeZoneString(int offset){
                int TZhours = 0;
                int TZminutes = 0;
		String tz = "";
		String TZhour = "";
                String TZminute = "";
                // For 19800000 ms, hours are 5 and minutes are (19800000 % 3600000) / 60000 = 30,
                // giving +05:30; each part is padded to two digits.
                if (offset > 0){
                        TZhours = offset/(60*60*1000);
                        TZminutes = (offset%(60*60*1000))/(60*1000);
                        TZhour = ""+TZhours;
                        TZminute = ""+TZminutes;
                        if (TZhour.length() < 2) {TZhour = "0" + TZhour;}
                        if (TZminute.length() < 2) {TZminute = "0" + TZminute;}
			tz = "+" + TZhour + ":" + TZminute;
                } else {
                        // The sign is flipped before splitting, so -18000000 gives -05:00; an
                        // offset of exactly zero also takes this branch and yields -00:00.
                        TZhours = -offset/(60*60*1000);
                        TZminutes = (-offset%(60*60*1000))/(60*1000);
                        TZhour = ""+TZhours;
                        TZminute = ""+TZminutes;
                        if (TZhour.length() < 2) {TZhour = "0" + TZhour;}
                        if (TZminute.length() < 2) {TZminute = "0" + TZminute;}
			tz = "-" + TZhour + ":" + TZminute;        
		}
		return tz;
        }

	/**
	* quote any quotes in the string
	*/
	String parseString(String ret) {
		// Text without a single quote is returned unchanged, with no buffer built.
		if (ret.indexOf("'")==-1) return ret;
		
		int i = 0;
		int mycount = 0;
		StringBuffer strbuf = new StringBuffer(ret);

		while (mycount < ret.length()){
			i = ret.indexOf("'", i);
			if (i==-1) break;
			// mycount counts quotes already inserted, each shifting later positions in strbuf by
			// one: for a'b'c the quotes at 1 and 3 are inserted at 1 and 4, giving a''b''c.
			strbuf.insert(i + mycount, "'");
			mycount++;
			i++;
		}
		return strbuf.toString();
	}

        /**
         *      Set the value of a ROWID parameter in the Prepared statement.
         */
        public void setRowId(int parameterIndex, RowId x) throws SQLException {

        }

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		PerfUtils.notImpl();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		PerfUtils.notImpl();
		// null is returned only if PerfUtils.notImpl returns normally.
		return null;
	}
	
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		// not supported
		
	}

	/**
	 * This and the overloads below call PerfUtils.notImpl and store nothing in paramValues.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		PerfUtils.notImpl();
	}
	
	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {

		PerfUtils.notImpl();
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		PerfUtils.notImpl();
		
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		 
		PerfUtils.notImpl();
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {

		PerfUtils.notImpl();
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		PerfUtils.notImpl();
		
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		PerfUtils.notImpl();
		
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML value) throws SQLException {
		PerfUtils.notImpl();
		
	}

    /**
     * The long-length and length-free stream overloads from here on never reach the int-length
     * setters above; each only calls PerfUtils.notImpl.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length)
            throws SQLException {
        PerfUtils.notImpl();
        
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length)
            throws SQLException {
        PerfUtils.notImpl();
        
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream,
            long length) throws SQLException {
        // XXX not supported
        PerfUtils.notImpl();
        
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length)
            throws SQLException {
        // XXX not supported
        PerfUtils.notImpl();
        
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream)
            throws SQLException {
    	PerfUtils.notImpl();
        
    }

    @Override
    public void setClob(int parameterIndex, Reader reader)
            throws SQLException {
    	PerfUtils.notImpl();
        
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x)
            throws SQLException {
    	PerfUtils.notImpl();
        
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x)
            throws SQLException {
    	PerfUtils.notImpl();
        
    }
	
	
}
