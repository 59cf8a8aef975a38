/*
 * Answers JDBC column questions for one result by reading an FBJMetaData. The column count and
 * catalog come from that object as a whole, and every other answer comes from the per-column
 * FBJColumnMetaData that getColumnMetaData fetches after checking the 1-based index. Answers that
 * depend on type switch on the column's datatypeCode, using the FB_ constants imported from
 * FBJDatatypeMetaData, and map each code to a size, a precision, a Java class name or a
 * java.sql.Types value. A stored name of "_NA" counts as absent: it is reported as an empty string
 * and makes the column read-only. close drops the reference, after which no accessor may be
 * called.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.FBJDatatypeMetaData.*;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class FBJResultSetMetaData implements ResultSetMetaData {
    /**
     * Shared by every accessor, none of which checks it for null; close sets it to null, so this
     * object must not be used after close.
     */
    FBJMetaData metaData;
    
    /**
     * Package-private: instances are built inside the driver around an existing metadata object.
     */
    FBJResultSetMetaData(FBJMetaData meta) {
        this.metaData = meta;
    }
    
    void close() {
        this.metaData = null;
    }
    
    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnCount()
     */
    public int getColumnCount() throws SQLException {
        return metaData.columnCount;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isAutoIncrement(int)
     */
    public boolean isAutoIncrement(int column) throws SQLException {
        // Reports no column as auto-increment, whatever its type.
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Only the character types CHARACTER, VARCHAR and CLOB count as case sensitive; numeric,
        // date, bit and BLOB columns give false.
        return (columnMetaData.dmd.datatypeCode == FB_Character 
                || columnMetaData.dmd.datatypeCode == FB_VCharacter
                || columnMetaData.dmd.datatypeCode == FB_CLOB);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCurrency(int)
     */
    public boolean isCurrency(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Any column that is not NUMERIC or DECIMAL can never be currency.
        if ((columnMetaData.dmd.datatypeCode == FB_Numeric 
                || columnMetaData.dmd.datatypeCode == FB_Decimal) == false)
            return false;
        // A NUMERIC or DECIMAL column with exactly two fractional digits is taken as currency.
        // DECIMAL(10,2) gives true, while DECIMAL(10,3) and DECIMAL(10,0) give false.
        return (columnMetaData.dmd.scale == 2);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isNullable(int)
     */
    public int isNullable(int column) throws SQLException {
        // The stored flag becomes one of the two JDBC constants; columnNullableUnknown is never
        // returned.
        return getColumnMetaData(column).isNullable ? 
                columnNullable : columnNoNulls;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSigned(int)
     */
    public boolean isSigned(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Every integer, floating and exact numeric code, FB_PrimaryKey included, counts as
        // signed; any other code gives false.
        return (columnMetaData.dmd.datatypeCode == FB_PrimaryKey
                || columnMetaData.dmd.datatypeCode == FB_Integer
                || columnMetaData.dmd.datatypeCode == FB_SmallInteger
                || columnMetaData.dmd.datatypeCode == FB_Float
                || columnMetaData.dmd.datatypeCode == FB_Real
                || columnMetaData.dmd.datatypeCode == FB_Double
                || columnMetaData.dmd.datatypeCode == FB_Numeric
                || columnMetaData.dmd.datatypeCode == FB_Decimal
                || columnMetaData.dmd.datatypeCode == FB_TinyInteger
                || columnMetaData.dmd.datatypeCode == FB_LongInteger);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSearchable(int)
     */
    public boolean isSearchable(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Every type except BLOB and CLOB can appear in a WHERE clause.
        return (columnMetaData.dmd.datatypeCode != FB_BLOB
                && columnMetaData.dmd.datatypeCode != FB_CLOB);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        switch (columnMetaData.dmd.datatypeCode) {
            case FB_PrimaryKey:
            case FB_Integer:
                // The widths follow from getPrecision plus one place for a sign: 10 digits for
                // INTEGER becomes 11, and 5 for SMALLINT becomes 6.
                return 11;

            case FB_Boolean:
                return 1;

            case FB_SmallInteger:
                return 6;
                
            case FB_Float:
            case FB_Real:
            case FB_Double:
            case FB_Numeric:
            case FB_Decimal:
                // For floating and exact numeric types the declared precision is the width, with
                // no extra place for a sign or decimal point.
                return columnMetaData.dmd.precision;

            case FB_Character:
            case FB_VCharacter:
            case FB_Bit:
            case FB_VBit:
                // Character and bit strings report their declared maximum length.
                return columnMetaData.dmd.maxLength;

            case FB_Date:
                return 10;
                
            case FB_Time:
                return 8;

            case FB_TimeTZ:
                return 14;

            case FB_Timestamp:
                return 19;
                
            case FB_TimestampTZ:
                return 25;
                
            case FB_YearMonth:
                return 23;
                
            case FB_DayTime:
                // DAY TIME widens by its fractional-second scale: scale 3 gives 28 + 3 = 31, and
                // scale 0 gives 27.
                if (columnMetaData.dmd.scale > 0)
                    return 28 + columnMetaData.dmd.scale;
                else
                    return 27;

            case FB_CLOB:
            case FB_BLOB:
                return 27;
        }
        // Codes not listed above, FB_TinyInteger and FB_LongInteger among them, fall through to 0.
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnLabel(int)
     */
    public String getColumnLabel(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // A label stored as "_NA" means there is none and is returned as an empty string.
        return (columnMetaData.labelName.equals("_NA")) ? 
                "" : columnMetaData.labelName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnName(int)
     */
    public String getColumnName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // When the column has no name of its own, the label is used instead. Since getColumnLabel
        // also maps "_NA" to "", a column with neither yields "".
        return (columnMetaData.columnName.equals("_NA")) ? 
                getColumnLabel(column) : columnMetaData.columnName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnClassName(int)
     */
    public String getColumnClassName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // The mapping follows the same grouping as getJavaColumnType, but the interval types
        // YearMonth and DayTime are read as strings.
        switch (columnMetaData.dmd.datatypeCode) {
            case FB_PrimaryKey:
            case FB_Integer:
            case FB_SmallInteger:
                return "java.lang.Integer";

            case FB_Boolean:
                return "java.lang.Boolean";

            case FB_Float:
                return "java.lang.Float";
                
            case FB_Real:
                return "java.lang.Float";
            
            case FB_Double:
                return "java.lang.Double";
                
            case FB_Numeric:
            case FB_Decimal:
                return "java.math.BigDecimal";

            case FB_Character:
            case FB_VCharacter:
                return "java.lang.String";

            case FB_Bit:
            case FB_VBit:
                // the class of byte[]
                return "[B";

            case FB_Date:
                return "java.sql.Date";

            case FB_Time:
            case FB_TimeTZ:
                return "java.sql.Time";

            case FB_Timestamp:
            case FB_TimestampTZ:
                return "java.sql.Timestamp";

            case FB_YearMonth:
            case FB_DayTime:
                return "java.lang.String";
                
            case FB_CLOB:
                return "java.sql.Clob";

            case FB_BLOB:
                return "java.sql.Blob";
        }
        // Any code without a case above, FB_TinyInteger and FB_LongInteger included, is reported
        // as java.lang.String.
        return "java.lang.String";
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getSchemaName(int)
     */
    public String getSchemaName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // The "_NA" placeholder becomes an empty string, as in getColumnLabel.
        return (columnMetaData.schemaName.equals("_NA")) ? 
                "" : columnMetaData.schemaName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getPrecision(int)
     */
    public int getPrecision(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        switch (columnMetaData.dmd.datatypeCode) {
            case FB_PrimaryKey:
            case FB_Integer:
                // The fixed values are the maximum decimal digits of each integer type: 10 for
                // INTEGER and PrimaryKey, 5 for SMALLINT, and 1 for BOOLEAN and TINYINT.
                return 10;
                
            case FB_Boolean:
            case FB_TinyInteger:
                return 1;

            case FB_SmallInteger:
                return 5;
                
            case FB_Float:
            case FB_Real:
            case FB_Double:
            case FB_Numeric:
            case FB_Decimal:
                return columnMetaData.dmd.precision;
                
            case FB_Character:
            case FB_VCharacter:
            case FB_Bit:
            case FB_VBit:
                return columnMetaData.dmd.maxLength;

            case FB_CLOB:          
            case FB_BLOB:          
                // Large objects have no fixed bound, so they report the largest int.
                return Integer.MAX_VALUE;
        }
        // Date, time, interval and unknown codes report a precision of 0.
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getScale(int)
     */
    public int getScale(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Only DECIMAL and NUMERIC carry a scale; every other type, the interval types included,
        // reports 0 even when dmd.scale is set.
        return (columnMetaData.dmd.datatypeCode == FB_Decimal
                || columnMetaData.dmd.datatypeCode == FB_Numeric) ?
                        columnMetaData.dmd.scale : 0;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getTableName(int)
     */
    public String getTableName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // The "_NA" placeholder becomes an empty string, as in getColumnLabel.
        return (columnMetaData.tableName.equals("_NA")) ? 
                "" : columnMetaData.tableName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getCatalogName(int)
     */
    public String getCatalogName(int column) throws SQLException {
        // The catalog is held once for the whole result, so the column index is neither used nor
        // range-checked here.
        return metaData.catalogName;
    }

    public int getColumnType(int column) throws SQLException {
        // Index checking happens in getColumnMetaData, and the type mapping is delegated to the
        // static helper below.
        return getJavaColumnType(getColumnMetaData(column).dmd.datatypeCode);
    }

    /**
     * Static, so the code-to-Types mapping can be used without a result-set metadata instance.
     */
    static int getJavaColumnType(int dataTypeCode) {
        switch (dataTypeCode) {
            case FB_PrimaryKey:
            case FB_Integer:
                return java.sql.Types.INTEGER;

            case FB_Boolean:
                return java.sql.Types.BIT;
                
            case FB_SmallInteger:
                return java.sql.Types.SMALLINT;

            case FB_Float:
                return java.sql.Types.FLOAT;

            case FB_Real:
                return java.sql.Types.REAL;

            case FB_Double:
                return java.sql.Types.DOUBLE;
                
            case FB_Numeric:
                return java.sql.Types.NUMERIC;

            case FB_Decimal:
                return java.sql.Types.DECIMAL;
                
            case FB_Character:
                return java.sql.Types.CHAR;
                
            case FB_VCharacter:
                return java.sql.Types.VARCHAR;
                
            case FB_Bit:
                return java.sql.Types.BINARY;
                
            case FB_VBit:
                return java.sql.Types.VARBINARY;
                
            case FB_Date:
                return java.sql.Types.DATE;
                
            case FB_Time:
            case FB_TimeTZ:
                return java.sql.Types.TIME;
                
            case FB_Timestamp:
            case FB_TimestampTZ:
                return java.sql.Types.TIMESTAMP;
                
            case FB_CLOB:
                return java.sql.Types.CLOB;
                
            case FB_BLOB:
                return java.sql.Types.BLOB;

            case FB_TinyInteger:
                return java.sql.Types.TINYINT;

            case FB_LongInteger:
                return java.sql.Types.BIGINT;
                
            // Special FrontBase types
            case FB_YearMonth:
            case FB_DayTime:
            default:
                // The interval types and any unrecognised code all map to Types.OTHER.
                return java.sql.Types.OTHER;
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        // The type name comes from the datatype metadata's own text form, not from the switch
        // tables above.
        return getColumnMetaData(column).dmd.datatypeAsString();
    }

    public boolean isReadOnly(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // A column with no base column name or no table, such as a computed expression, cannot be
        // written back, so it is read-only.
        return (columnMetaData.columnName.equals("_NA")
                || columnMetaData.tableName.equals("_NA"));
    }

    public boolean isWritable(int column) throws SQLException {
        // Writability is the exact inverse of isReadOnly, so isWritable and isDefinitelyWritable
        // always agree.
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public FBJColumnMetaData getColumnMetaData(int column) throws SQLException {
        // A missing column array means the result carries no query values, for example after a
        // statement that returned no rows description.
        if (metaData.columnMetaData == null)
            throw new SQLException("ResultSet doesn't point to a query value");
        if (column < 1 || column > metaData.columnCount)
            throw new SQLException("Illegal columnIndex value: " + column);
        // JDBC indexes are 1-based and the array is 0-based, so column 1 reads element 0 and
        // column columnCount reads the last element.
        return metaData.columnMetaData[--column];
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }
}
