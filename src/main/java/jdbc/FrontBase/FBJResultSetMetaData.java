package jdbc.FrontBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Column view over one FBJMetaData. Every per-column call goes through getColumnMetaData, so
 * indexes are 1-based and checked there.
 */
public class FBJResultSetMetaData implements ResultSetMetaData {
    FBJMetaData metaData;
    
    FBJResultSetMetaData(FBJMetaData meta) {
        this.metaData = meta;
    }
    
    /**
     * Drops the reference, so any later call fails with a NullPointerException when it
     * dereferences metaData.
     */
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
        return false;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
     */
    public boolean isCaseSensitive(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Only datatype codes 9, 10 and 20 report case-sensitive; every other code, unknown ones
        // included, reports false.
        return (columnMetaData.dmd.datatypeCode == 9 
                || columnMetaData.dmd.datatypeCode == 10
                || columnMetaData.dmd.datatypeCode == 20);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCurrency(int)
     */
    public boolean isCurrency(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Only codes 7 and 8 (NUMERIC and DECIMAL in getJavaColumnType) can be currency, and only
        // with a scale of exactly 2. DECIMAL(10,2) is true, DECIMAL(10,3) is false.
        if ((columnMetaData.dmd.datatypeCode == 7 
                || columnMetaData.dmd.datatypeCode == 8) == false)
            return false;
        return (columnMetaData.dmd.scale == 2);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isNullable(int)
     */
    public int isNullable(int column) throws SQLException {
        // Reports either nullable or no-nulls; columnNullableUnknown is never returned.
        return getColumnMetaData(column).isNullable ? 
                columnNullable : columnNoNulls;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSigned(int)
     */
    public boolean isSigned(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Any code outside this list, unknown codes included, reports unsigned.
        return (columnMetaData.dmd.datatypeCode == 0
                || columnMetaData.dmd.datatypeCode == 2
                || columnMetaData.dmd.datatypeCode == 3
                || columnMetaData.dmd.datatypeCode == 4
                || columnMetaData.dmd.datatypeCode == 5
                || columnMetaData.dmd.datatypeCode == 6
                || columnMetaData.dmd.datatypeCode == 7
                || columnMetaData.dmd.datatypeCode == 8
                || columnMetaData.dmd.datatypeCode == 22
                || columnMetaData.dmd.datatypeCode == 23);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSearchable(int)
     */
    public boolean isSearchable(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Codes 20 and 21 are the only non-searchable ones; anything else, unknown codes included,
        // is searchable.
        return (columnMetaData.dmd.datatypeCode != 21
                && columnMetaData.dmd.datatypeCode != 20);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Fixed widths for fixed-size codes. Numeric codes use the declared precision, character
        // and binary codes the declared maximum length, and unlisted codes fall through to 0.
        switch (columnMetaData.dmd.datatypeCode) {
            case 0:
            case 2:
                return 11;

            case 1:
                return 1;

            case 3:
                return 6;
                
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return columnMetaData.dmd.precision;

            case 9:
            case 10:
            case 11:
            case 12:
                return columnMetaData.dmd.maxLength;

            case 13:
                return 10;
                
            case 14:
                return 8;

            case 15:
                return 14;

            case 16:
                return 19;
                
            case 17:
                return 25;
                
            case 18:
                return 23;
                
            case 19:
                // Width grows with the scale. Scale 3 gives 28 + 3 = 31, while scale 0 gives 27,
                // one less than 28 + 0.
                if (columnMetaData.dmd.scale > 0)
                    return 28 + columnMetaData.dmd.scale;
                else
                    return 27;

            case 20:
            case 21:
                return 27;
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnLabel(int)
     */
    public String getColumnLabel(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // "_NA" marks a missing name and is returned as an empty string.
        return (columnMetaData.labelName.equals("_NA")) ? 
                "" : columnMetaData.labelName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnName(int)
     */
    public String getColumnName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Without a column name the label is returned instead, which may itself be empty.
        return (columnMetaData.columnName.equals("_NA")) ? 
                getColumnLabel(column) : columnMetaData.columnName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnClassName(int)
     */
    public String getColumnClassName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Unlisted codes, including 22 and 23, fall back to java.lang.String.
        switch (columnMetaData.dmd.datatypeCode) {
            case 0:
            case 2:
            case 3:
                return "java.lang.Integer";

            case 1:
                return "java.lang.Boolean";

            case 4:
                return "java.lang.Float";
                
            case 5:
                return "java.lang.Float";
            
            case 6:
                return "java.lang.Double";
                
            case 7:
            case 8:
                return "java.math.BigDecimal";

            case 9:
            case 10:
                return "java.lang.String";

            case 11:
            case 12:
                // the class of byte[]
                return "[B";

            case 13:
                return "java.sql.Date";

            case 14:
            case 15:
                return "java.sql.Time";

            case 16:
            case 17:
                return "java.sql.Timestamp";

            case 18:
            case 19:
                return "java.lang.String";
                
            case 20:
                return "java.sql.Clob";

            case 21:
                return "java.sql.Blob";
        }
        return "java.lang.String";
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getSchemaName(int)
     */
    public String getSchemaName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        return (columnMetaData.schemaName.equals("_NA")) ? 
                "" : columnMetaData.schemaName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getPrecision(int)
     */
    public int getPrecision(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Codes 20 and 21 report Integer.MAX_VALUE as having no fixed bound. Unlisted codes,
        // including the date and time codes, report 0.
        switch (columnMetaData.dmd.datatypeCode) {
            case 0:
            case 2:
                return 10;
                
            case 1:
            case 22:
                return 1;

            case 3:
                return 5;
                
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return columnMetaData.dmd.precision;
                
            case 9:
            case 10:
            case 11:
            case 12:
                return columnMetaData.dmd.maxLength;

            case 20:          
            case 21:          
                return Integer.MAX_VALUE;
        }
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getScale(int)
     */
    public int getScale(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Only codes 7 and 8 carry a scale; every other code reports 0 even when dmd.scale is set.
        return (columnMetaData.dmd.datatypeCode == 8
                || columnMetaData.dmd.datatypeCode == 7) ?
                        columnMetaData.dmd.scale : 0;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getTableName(int)
     */
    public String getTableName(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        return (columnMetaData.tableName.equals("_NA")) ? 
                "" : columnMetaData.tableName;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getCatalogName(int)
     */
    public String getCatalogName(int column) throws SQLException {
        // The catalog is one value for the whole result, so the column index is ignored and never
        // range-checked.
        return metaData.catalogName;
    }

    public int getColumnType(int column) throws SQLException {
        return getJavaColumnType(getColumnMetaData(column).dmd.datatypeCode);
    }

    /**
     * Static, so a raw datatype code can be mapped without an instance. Codes 18, 19 and any
     * unknown code map to Types.OTHER.
     */
    static int getJavaColumnType(int dataTypeCode) {
        switch (dataTypeCode) {
            case 0:
            case 2:
                return java.sql.Types.INTEGER;

            case 1:
                return java.sql.Types.BIT;
                
            case 3:
                return java.sql.Types.SMALLINT;

            case 4:
                return java.sql.Types.FLOAT;

            case 5:
                return java.sql.Types.REAL;

            case 6:
                return java.sql.Types.DOUBLE;
                
            case 7:
                return java.sql.Types.NUMERIC;

            case 8:
                return java.sql.Types.DECIMAL;
                
            case 9:
                return java.sql.Types.CHAR;
                
            case 10:
                return java.sql.Types.VARCHAR;
                
            case 11:
                return java.sql.Types.BINARY;
                
            case 12:
                return java.sql.Types.VARBINARY;
                
            case 13:
                return java.sql.Types.DATE;
                
            case 14:
            case 15:
                return java.sql.Types.TIME;
                
            case 16:
            case 17:
                return java.sql.Types.TIMESTAMP;
                
            case 20:
                return java.sql.Types.CLOB;
                
            case 21:
                return java.sql.Types.BLOB;

            case 22:
                return java.sql.Types.TINYINT;

            case 23:
                return java.sql.Types.BIGINT;
                
            // Special FrontBase types
            case 18:
            case 19:
            default:
                return java.sql.Types.OTHER;
        }
    }

    public String getColumnTypeName(int column) throws SQLException {
        return getColumnMetaData(column).dmd.datatypeAsString();
    }

    public boolean isReadOnly(int column) throws SQLException {
        FBJColumnMetaData columnMetaData = getColumnMetaData(column);
        // Writability is decided only from the names: a missing ("_NA") column name or table name
        // makes the column read-only.
        return (columnMetaData.columnName.equals("_NA")
                || columnMetaData.tableName.equals("_NA"));
    }

    public boolean isWritable(int column) throws SQLException {
        return !isReadOnly(column);
    }

    public boolean isDefinitelyWritable(int column) throws SQLException {
        // Same test as isWritable; no stronger condition is checked.
        return !isReadOnly(column);
    }

    public FBJColumnMetaData getColumnMetaData(int column) throws SQLException {
        // Fails when this result carries no column metadata at all, before the index is even
        // looked at.
        if (metaData.columnMetaData == null)
            throw new SQLException("ResultSet doesn't point to a query value");
        // The valid range is 1..columnCount; 0 and negative indexes are rejected.
        if (column < 1 || column > metaData.columnCount)
            throw new SQLException("Illegal columnIndex value: " + column);
        // Pre-decrement turns the 1-based JDBC index into the array index, so column 1 reads
        // element 0.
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
