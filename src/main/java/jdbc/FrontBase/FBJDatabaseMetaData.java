package jdbc.FrontBase;

import static jdbc.FrontBase.FBJDatatypeMetaData.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Comparator;
import java.util.Vector;

/**
 * Describes the database behind one FBJConnection. Product name and version come from the server.
 * The result-set members query the standard INFORMATION_SCHEMA views through the connection's
 * prepared statements, with every catalog, schema, name and pattern sent as a parameter; a null
 * one does not filter. getTableTypes, getTypeInfo and the members with nothing to report build
 * their results in memory.
 */
public class FBJDatabaseMetaData implements DatabaseMetaData {
    FBJConnection fbjdc;
    String productName;
    /**
     * This stays null until fetchServerInfo completes. It serves as the "already fetched" mark for
     * productName as well.
     */
    String productVersion;

    /**
     * Type names as the views give them, and the java.sql.Types value of each. They follow
     * FBJResultSetMetaData.getJavaColumnType, so a column's DATA_TYPE here is the type its values
     * report when read. Any other name, the intervals included, is Types.OTHER.
     */
    static final String[] viewTypeNames = {
        "BOOLEAN", "INTEGER", "SMALLINT", "TINYINT", "BIGINT", "LONGINT",
        "FLOAT", "REAL", "DOUBLE PRECISION", "NUMERIC", "DECIMAL",
        "CHARACTER", "CHARACTER VARYING", "BIT", "BIT VARYING",
        "BINARY", "BINARY VARYING", "VARBINARY",
        "DATE", "TIME", "TIME WITH TIME ZONE", "TIMESTAMP", "TIMESTAMP WITH TIME ZONE",
        "CLOB", "CHARACTER LARGE OBJECT", "BLOB", "BINARY LARGE OBJECT"
    };
    /**
     * This array runs parallel to viewTypeNames: element i is the type of name i, so both must
     * keep the same length and order. LONGINT (index 5) maps to BIGINT, and BIT (index 13) maps to
     * BINARY.
     */
    static final int[] viewJdbcTypes = {
        Types.BIT, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.BIGINT,
        Types.FLOAT, Types.REAL, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL,
        Types.CHAR, Types.VARCHAR, Types.BINARY, Types.VARBINARY,
        Types.BINARY, Types.VARBINARY, Types.VARBINARY,
        Types.DATE, Types.TIME, Types.TIME, Types.TIMESTAMP, Types.TIMESTAMP,
        Types.CLOB, Types.CLOB, Types.BLOB, Types.BLOB
    };

    /**
     * getTypeInfo's rows: the type's description as in PROTOCOL part 4 (code and parameters),
     * its precision, literal prefix, literal suffix and create parameters. Name and JDBC type are
     * taken from FBJDatatypeMetaData and FBJResultSetMetaData. Date and time precisions are the
     * lengths of the text forms, as getColumnDisplaySize gives them.
     */
    static final String[][] typeInfoRows = {
        {"1)", "1", null, null, null},
        {"2,10,10)", "10", null, null, null},
        {"3,5,10)", "5", null, null, null},
        {"4," + FBJDatatypeMetaData.FBFloat_precision + ")",
            "" + FBJDatatypeMetaData.FBFloat_precision, null, null, "precision"},
        {"5," + FBJDatatypeMetaData.FBReal_precision + ")",
            "" + FBJDatatypeMetaData.FBReal_precision, null, null, null},
        {"6," + FBJDatatypeMetaData.FBDouble_precision + ")",
            "" + FBJDatatypeMetaData.FBDouble_precision, null, null, null},
        {"7," + FBJDatatypeMetaData.FBNumeric_precision + ",10,0)",
            "" + FBJDatatypeMetaData.FBNumeric_precision, null, null, "precision,scale"},
        {"8," + FBJDatatypeMetaData.FBDecimal_precision + ",10,0)",
            "" + FBJDatatypeMetaData.FBDecimal_precision, null, null, "precision,scale"},
        {"9,1)", "" + FBJDatatypeMetaData.FBCharacterMaxLength, "'", "'", "length"},
        {"10,1)", "" + FBJDatatypeMetaData.FBCharacterMaxLength, "'", "'", "length"},
        {"11,1)", "" + FBJDatatypeMetaData.FBCharacterMaxLength, "X'", "'", "length"},
        {"12,1)", "" + FBJDatatypeMetaData.FBCharacterMaxLength, "X'", "'", "length"},
        {"13)", "10", "DATE '", "'", null},
        {"14,0)", "8", "TIME '", "'", "precision"},
        {"15,0)", "14", "TIME '", "'", "precision"},
        {"16,0)", "19", "TIMESTAMP '", "'", "precision"},
        {"17,0)", "25", "TIMESTAMP '", "'", "precision"},
        {"18,2,0,1)", "23", "INTERVAL '", "' YEAR TO MONTH", "precision"},
        {"19,2,2,5,0)", "27", "INTERVAL '", "' DAY TO SECOND", "precision,scale"},
        {"20)", "" + Integer.MAX_VALUE, null, null, null},
        {"21)", "" + Integer.MAX_VALUE, null, null, null},
        {"22,3,10)", "3", null, null, null},
        {"23,19,10)", "19", null, null, null}
    };

    /** The columns of a constraint, t the constraint and k its key columns. */
    static final String keyColumns = "INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS t"
        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS k"
        + " ON k.CONSTRAINT_CATALOG = t.CONSTRAINT_CATALOG"
        + " AND k.CONSTRAINT_SCHEMA = t.CONSTRAINT_SCHEMA"
        + " AND k.CONSTRAINT_NAME = t.CONSTRAINT_NAME";

    FBJDatabaseMetaData(FBJConnection connection) {
        this.fbjdc = connection;
    }

    //
    // Helpers
    //

    /**
     * Prepares sql and returns its result. Each of names fills two "?" in a row, the two of a
     * nameMatches or patternMatches condition; each of extras then fills one "?". The statement
     * stays open for the result set.
     */
    ResultSet query(String sql, String[] names, String... extras)
    throws SQLException {
        PreparedStatement stmt = fbjdc.prepareStatement(sql);
        int index = 1;
        for (int i = 0; i < names.length; i++) {
            // Both "?" of one condition get the same value: the first tests it for NULL, the
            // second compares with it. A null name therefore makes the whole condition true and
            // filters nothing.
            stmt.setString(index++, names[i]);
            stmt.setString(index++, names[i]);
        }
        // Extras are bound after every name pair, so their "?" must come after all the nameMatches
        // and patternMatches conditions in the SQL. The callers keep that order: names array order
        // follows the conditions' order in the text.
        for (int i = 0; i < extras.length; i++)
            stmt.setString(index++, extras[i]);
        return stmt.executeQuery();
    }

    /**
     * An in-memory result. Each column is typed by its protocol code: 1 (BOOLEAN), 2 (INTEGER) or
     * 10 (CHARACTER VARYING). Each row holds one string per column, null for NULL.
     */
    ResultSet arrayResult(String[] names, int[] types, Vector<String[]> rows)
    throws SQLException {
        FBJArrayResultSet result = new FBJArrayResultSet(names);
        // The header holds the column count and an empty string, then one group per column. For
        // names {"TABLE_TYPE"} and types {10} the whole string is
        // 00000$meta=(1,"",(_NA,_NA,_NA,"TABLE_TYPE",1,10,128)).
        StringBuffer meta = new StringBuffer("00000$meta=(" + names.length + ",\"\"");
        for (int i = 0; i < names.length; i++) {
            meta.append(",(_NA,_NA,_NA,\"" + names[i] + "\",1," + types[i]);
            // BOOLEAN columns get no extra numbers. Only INTEGER and CHARACTER VARYING do, so no
            // other code may be passed in types.
            if (types[i] == FB_Integer)
                meta.append(",10,10");
            else if (types[i] == FB_VCharacter)
                meta.append(",128");
            meta.append(")");
        }
        // The metadata is set before any row goes in, because rows are written by column index
        // into the columns it declares.
        result.setMetaData(meta.append(")").toString());
        // With no rows the insert row is never entered, so an empty result keeps its initial
        // position.
        if (rows.size() > 0) {
            result.moveToInsertRow();
            for (int i = 0; i < rows.size(); i++) {
                String[] row = rows.elementAt(i);
                // Values are stored as strings by 1-based index: row[j] fills column j + 1. Each
                // row must match names in length and order.
                for (int j = 0; j < row.length; j++)
                    result.updateString(j + 1, row[j]);
                result.insertRow();
            }
            // This returns to the position held before moveToInsertRow, which for a new result is
            // before the first row. The caller's first next() therefore reads row one.
            result.moveToCurrentRow();
        }
        return result;
    }

    /**
     * The condition that keeps the rows whose column is one of count values, each a "?" of the
     * given type: no values keep no row, and a count of -1 (no filter) keeps every row.
     */
    static String oneOf(String column, String type, int count) {
        // The -1 comes from a null types array. Any negative count adds no condition.
        if (count < 0)
            return "";
        // With zero values the list would be "IN ()", which is not valid SQL, so an always-false
        // condition stands in and the result is empty.
        if (count == 0)
            return " AND 1 = 0";
        // The text starts with " AND " so it can be appended after an existing WHERE. For example,
        // oneOf("TABLE_TYPE", "VARCHAR(32)", 2) gives " AND TABLE_TYPE IN (CAST(? AS VARCHAR(32)),
        // CAST(? AS VARCHAR(32)))".
        String sql = " AND " + column + " IN (CAST(? AS " + type + ")";
        for (int i = 1; i < count; i++)
            sql += ", CAST(? AS " + type + ")";
        return sql + ")";
    }

    /** An empty result with these columns, all CHARACTER VARYING. */
    ResultSet emptyResult(String[] names)
    throws SQLException {
        int[] types = new int[names.length];
        for (int i = 0; i < types.length; i++)
            types[i] = FB_VCharacter;
        return arrayResult(names, types, new Vector<String[]>());
    }

    /**
     * Two parameters: the name, and the name again to compare with column. Both are cast, since
     * the engine cannot type a bare NULL there.
     */
    static String nameMatches(String column) {
        // VARCHAR(256) is longer than the 128-character names, so the cast never cuts a name. The
        // match is exact, so an unquoted name given in lower case finds nothing, since such names
        // are stored upper case.
        return "(CAST(? AS VARCHAR(256)) IS NULL OR " + column + " = CAST(? AS VARCHAR(256)))";
    }

    /**
     * As nameMatches, for a pattern; "\" escapes "%" and "_" in it. The engine fails on LIKE with
     * a constant NULL pattern, so a NULL sent as a literal becomes "%" there.
     */
    static String patternMatches(String column) {
        // The Java literal '\\' puts a single backslash into the SQL, giving ESCAPE '\' as
        // getSearchStringEscape reports.
        return "(CAST(? AS VARCHAR(256)) IS NULL OR " + column
            + " LIKE COALESCE(CAST(? AS VARCHAR(256)), '%') ESCAPE '\\')";
    }

    /** A string constant typed CHARACTER VARYING, so that CASE does not pad it to a fixed width. */
    static String text(String constant) {
        // The constant is placed between quotes as it is. It must contain no single quote and be
        // at most 32 characters; the longest used here, "SYSTEM TABLE", has 12.
        return "CAST('" + constant + "' AS VARCHAR(32))";
    }

    /** The view's type name of the columns at prefix mapped to java.sql.Types. */
    static String jdbcType(String prefix) {
        // prefix is "" or an alias with its dot. With "c." this gives "CASE c.DATA_TYPE WHEN
        // 'BOOLEAN' THEN -7 ... ELSE 1111 END", since Types.BIT is -7 and Types.OTHER is 1111.
        StringBuffer sb = new StringBuffer("CASE " + prefix + "DATA_TYPE");
        for (int i = 0; i < viewTypeNames.length; i++)
            sb.append(" WHEN '" + viewTypeNames[i] + "' THEN " + viewJdbcTypes[i]);
        return sb.append(" ELSE " + Types.OTHER + " END").toString();
    }

    /** The type name, an interval with its fields, e.g. INTERVAL YEAR TO MONTH. */
    static String typeName(String prefix) {
        // For a DATA_TYPE of INTERVAL with INTERVAL_TYPE "YEAR TO MONTH" this gives "INTERVAL YEAR
        // TO MONTH". Every other type name passes through unchanged.
        return "CASE WHEN " + prefix + "DATA_TYPE = 'INTERVAL' THEN 'INTERVAL ' || "
            + prefix + "INTERVAL_TYPE ELSE " + prefix + "DATA_TYPE END";
    }

    /** A length as an int: lengths past Integer.MAX_VALUE (large objects) are cut to it. */
    static String capped(String column) {
        // 2147483647 is Integer.MAX_VALUE written out, since it goes into the SQL text. Without
        // the cap, the cast to INTEGER would overflow for a large object's length.
        return "CAST(CASE WHEN " + column + " > 2147483647 THEN 2147483647 ELSE " + column
            + " END AS INTEGER)";
    }

    /**
     * JDBC's column size: the maximum length for strings, the precision for numbers, the length
     * of the text form for dates and times, fractional seconds included.
     */
    static String columnSize(String prefix) {
        // A seconds precision p adds p digits and a point. TIMESTAMP with p = 3 is 19 + 3 + 1 =
        // 23, and p = 0 adds nothing because no point is shown.
        String fraction = "CASE WHEN " + prefix + "DATETIME_PRECISION > 0 THEN "
            + prefix + "DATETIME_PRECISION + 1 ELSE 0 END";
        // These base widths (10, 8, 14, 19, 25) are the precisions in typeInfoRows and must change
        // together with them. Other types take the first non-null of character length, numeric
        // precision and interval precision.
        return "CAST(CASE " + prefix + "DATA_TYPE WHEN 'DATE' THEN 10"
            + " WHEN 'TIME' THEN 8 + " + fraction
            + " WHEN 'TIME WITH TIME ZONE' THEN 14 + " + fraction
            + " WHEN 'TIMESTAMP' THEN 19 + " + fraction
            + " WHEN 'TIMESTAMP WITH TIME ZONE' THEN 25 + " + fraction
            + " ELSE COALESCE(" + capped(prefix + "CHARACTER_MAXIMUM_LENGTH") + ", "
            + prefix + "NUMERIC_PRECISION, " + prefix + "INTERVAL_PRECISION) END AS INTEGER)";
    }

    /** Fractional digits: the scale of a number, the seconds precision of a time or interval. */
    static String decimalDigits(String prefix) {
        // LIKE 'TIME%' covers TIME, TIMESTAMP and both WITH TIME ZONE forms. Every other type
        // takes NUMERIC_SCALE.
        return "CASE WHEN " + prefix + "DATA_TYPE LIKE 'TIME%' OR " + prefix
            + "DATA_TYPE = 'INTERVAL' THEN " + prefix + "DATETIME_PRECISION ELSE "
            + prefix + "NUMERIC_SCALE END";
    }

    /** A referential action mapped to DatabaseMetaData's importedKey values. */
    static String rule(String column) {
        // Any other value, NO ACTION or a NULL included, falls to the ELSE and maps to
        // importedKeyNoAction.
        return "CAST(CASE " + column
            + " WHEN 'CASCADE' THEN " + importedKeyCascade
            + " WHEN 'RESTRICT' THEN " + importedKeyRestrict
            + " WHEN 'SET NULL' THEN " + importedKeySetNull
            + " WHEN 'SET DEFAULT' THEN " + importedKeySetDefault
            + " ELSE " + importedKeyNoAction + " END AS SMALLINT)";
    }

    /** Asks the server once for its name and version. */
    void fetchServerInfo()
    throws SQLException {
        // The version, not the name, marks a finished fetch. It is assigned last, so a fetch that
        // fails before then is repeated on the next call.
        if (productVersion != null)
            return;
        Statement stmt = fbjdc.createStatement();
        try {
            ResultSet rs = stmt.executeQuery("VALUES(SERVER_NAME(), SERVER_VERSION())");
            if (rs.next() == false)
                throw new SQLException("The server did not report its version");
            productName = rs.getString(1);
            // Trimmed because versionPart and FBJConnection parse it as numbers, and surrounding
            // blanks would break that.
            productVersion = rs.getString(2).trim();
        }
        finally {
            // Closing the statement also closes rs, and it happens whether or not the query
            // succeeded.
            stmt.close();
        }
    }

    /** Part index of the dotted server version, 0 when it is missing or not a number. */
    int versionPart(int index)
    throws SQLException {
        fetchServerInfo();
        // split takes a regex, so the dot is escaped. "3.5" gives part 0 = 3, part 1 = 5 and part
        // 2 = 0 (missing); "3.5b" gives part 1 = 0, as it does not parse.
        String[] parts = productVersion.split("\\.");
        try {
            return (index < parts.length) ? Integer.parseInt(parts[index].trim()) : 0;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    //
    // Product, driver and connection
    //

    public String getDatabaseProductName() throws SQLException {
        fetchServerInfo();
        return productName;
    }

    /**
     * The bare version, e.g. "3.5": FBJConnection parses it as a number while connecting.
     */
    public String getDatabaseProductVersion() throws SQLException {
        fetchServerInfo();
        return productVersion;
    }

    public int getDatabaseMajorVersion() throws SQLException {
        return versionPart(0);
    }

    public int getDatabaseMinorVersion() throws SQLException {
        return versionPart(1);
    }

    public String getDriverName() throws SQLException {
        return FBJDriver.class.getName();
    }

    public String getDriverVersion() throws SQLException {
        return FBJDriver.major_version + "." + FBJDriver.minor_version;
    }

    public int getDriverMajorVersion() {
        return FBJDriver.major_version;
    }

    public int getDriverMinorVersion() {
        return FBJDriver.minor_version;
    }

    public int getJDBCMajorVersion() throws SQLException {
        return 4;
    }

    public int getJDBCMinorVersion() throws SQLException {
        return 3;
    }

    public String getURL() throws SQLException {
        // The URL is kept only when it parsed as valid; the "URL" property always holds it.
        String url = fbjdc.connectionURL.getURL();
        return (url != null) ? url : fbjdc.connectionURL.getProperty("URL");
    }

    public String getUserName() throws SQLException {
        // The session is opened with the name upper-cased, so that is the name the database knows.
        String user = fbjdc.connectionURL.getProperty("user");
        return (user == null) ? null : user.toUpperCase();
    }

    public Connection getConnection() throws SQLException {
        return fbjdc;
    }

    public boolean isReadOnly() throws SQLException {
        return fbjdc.isReadOnly();
    }

    public boolean usesLocalFiles() throws SQLException {
        return false;
    }

    public boolean usesLocalFilePerTable() throws SQLException {
        return false;
    }

    //
    // Identifiers, terms and SQL text
    //

    public boolean supportsMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesUpperCaseIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesLowerCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseIdentifiers() throws SQLException {
        return false;
    }

    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
        return false;
    }

    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
        return true;
    }

    public String getIdentifierQuoteString() throws SQLException {
        return "\"";
    }

    /**
     * The engine's keywords come from the exec, which only a connection made by database name
     * has; a host:port connection answers an empty list.
     */
    public String getSQLKeywords() throws SQLException {
        if (fbjdc.execHdlr == null)
            return "";
        try {
            // Spaces, newlines, commas and semicolons all separate words, so " A, B;\nC " becomes
            // "A,B,C". The trim keeps leading blanks from producing an empty first entry.
            return String.join(",", fbjdc.execHdlr.getKeywordsText().trim().split("[\\s,;]+"));
        }
        catch (Exception e) {
            // Every exception, unchecked ones included, reaches the caller as an SQLException
            // carrying only its message.
            throw new SQLException(e.getMessage());
        }
    }

    // The {fn ...} escapes are not translated (FBJStatement.parseEscape), so none are listed.
    public String getNumericFunctions() throws SQLException {
        return "";
    }

    public String getStringFunctions() throws SQLException {
        return "";
    }

    public String getSystemFunctions() throws SQLException {
        return "";
    }

    public String getTimeDateFunctions() throws SQLException {
        return "";
    }

    /** The escape that the pattern arguments of this class take (LIKE ... ESCAPE '\'). */
    public String getSearchStringEscape() throws SQLException {
        return "\\";
    }

    public String getExtraNameCharacters() throws SQLException {
        return "";
    }

    public String getSchemaTerm() throws SQLException {
        return "schema";
    }

    public String getProcedureTerm() throws SQLException {
        return "procedure";
    }

    public String getCatalogTerm() throws SQLException {
        return "catalog";
    }

    public boolean isCatalogAtStart() throws SQLException {
        return true;
    }

    public String getCatalogSeparator() throws SQLException {
        return ".";
    }

    public int getSQLStateType() throws SQLException {
        return sqlStateSQL;
    }

    //
    // SQL support
    //

    public boolean allProceduresAreCallable() throws SQLException {
        // The ROUTINES view lists only the routines that the user may call.
        return true;
    }

    public boolean allTablesAreSelectable() throws SQLException {
        // The TABLES view lists every table the user holds any privilege on, not only SELECT.
        return false;
    }

    public boolean nullsAreSortedHigh() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedLow() throws SQLException {
        return true;
    }

    public boolean nullsAreSortedAtStart() throws SQLException {
        return false;
    }

    public boolean nullsAreSortedAtEnd() throws SQLException {
        return false;
    }

    public boolean supportsAlterTableWithAddColumn() throws SQLException {
        return true;
    }

    public boolean supportsAlterTableWithDropColumn() throws SQLException {
        return true;
    }

    public boolean supportsColumnAliasing() throws SQLException {
        return true;
    }

    public boolean nullPlusNonNullIsNull() throws SQLException {
        return true;
    }

    public boolean supportsConvert() throws SQLException {
        return false;
    }

    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return false;
    }

    public boolean supportsTableCorrelationNames() throws SQLException {
        return true;
    }

    public boolean supportsDifferentTableCorrelationNames() throws SQLException {
        return false;
    }

    public boolean supportsExpressionsInOrderBy() throws SQLException {
        return true;
    }

    public boolean supportsOrderByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupBy() throws SQLException {
        return true;
    }

    public boolean supportsGroupByUnrelated() throws SQLException {
        return true;
    }

    public boolean supportsGroupByBeyondSelect() throws SQLException {
        return true;
    }

    public boolean supportsLikeEscapeClause() throws SQLException {
        return true;
    }

    public boolean supportsMultipleResultSets() throws SQLException {
        return true;
    }

    public boolean supportsMultipleTransactions() throws SQLException {
        return true;
    }

    public boolean supportsNonNullableColumns() throws SQLException {
        return true;
    }

    public boolean supportsMinimumSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsCoreSQLGrammar() throws SQLException {
        return true;
    }

    public boolean supportsExtendedSQLGrammar() throws SQLException {
        return false;
    }

    public boolean supportsANSI92EntryLevelSQL() throws SQLException {
        return true;
    }

    public boolean supportsANSI92IntermediateSQL() throws SQLException {
        return true;
    }

    public boolean supportsANSI92FullSQL() throws SQLException {
        return false;
    }

    public boolean supportsIntegrityEnhancementFacility() throws SQLException {
        return true;
    }

    public boolean supportsOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsFullOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsLimitedOuterJoins() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInDataManipulation() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInProcedureCalls() throws SQLException {
        // FBJCallableStatement quotes an unquoted procedure name whole, so S.P becomes "S.P".
        return false;
    }

    public boolean supportsSchemasInTableDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInIndexDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInDataManipulation() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInProcedureCalls() throws SQLException {
        return false;
    }

    public boolean supportsCatalogsInTableDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
        return true;
    }

    public boolean supportsPositionedDelete() throws SQLException {
        // The server takes DELETE ... WHERE CURRENT OF on a cursor named with setCursorName.
        return true;
    }

    public boolean supportsPositionedUpdate() throws SQLException {
        return true;
    }

    public boolean supportsSelectForUpdate() throws SQLException {
        return true;
    }

    public boolean supportsStoredProcedures() throws SQLException {
        return true;
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
        // FBJCallableStatement takes {? = call f(...)}.
        return true;
    }

    public boolean supportsSubqueriesInComparisons() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInExists() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInIns() throws SQLException {
        return true;
    }

    public boolean supportsSubqueriesInQuantifieds() throws SQLException {
        return true;
    }

    public boolean supportsCorrelatedSubqueries() throws SQLException {
        return true;
    }

    public boolean supportsUnion() throws SQLException {
        return true;
    }

    public boolean supportsUnionAll() throws SQLException {
        return true;
    }

    public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
        return false;
    }

    public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
        return false;
    }

    public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
        // A prepared statement lives on the server until it is dropped, across transactions.
        return true;
    }

    public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
        return true;
    }

    //
    // Limits: 0 means no limit or not known
    //

    public int getMaxBinaryLiteralLength() throws SQLException {
        return 0;
    }

    public int getMaxCharLiteralLength() throws SQLException {
        return 0;
    }

    // Names are at most 128 characters, the length of the views' identifier columns.
    public int getMaxColumnNameLength() throws SQLException {
        return 128;
    }

    public int getMaxColumnsInGroupBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInIndex() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInOrderBy() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInSelect() throws SQLException {
        return 0;
    }

    public int getMaxColumnsInTable() throws SQLException {
        return 0;
    }

    public int getMaxConnections() throws SQLException {
        return 0;
    }

    public int getMaxCursorNameLength() throws SQLException {
        return 128;
    }

    public int getMaxIndexLength() throws SQLException {
        return 0;
    }

    public int getMaxSchemaNameLength() throws SQLException {
        return 128;
    }

    public int getMaxProcedureNameLength() throws SQLException {
        return 128;
    }

    public int getMaxCatalogNameLength() throws SQLException {
        return 128;
    }

    public int getMaxRowSize() throws SQLException {
        return 0;
    }

    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
        return false;
    }

    public int getMaxStatementLength() throws SQLException {
        return 0;
    }

    public int getMaxStatements() throws SQLException {
        return 0;
    }

    public int getMaxTableNameLength() throws SQLException {
        return 128;
    }

    public int getMaxTablesInSelect() throws SQLException {
        return 0;
    }

    public int getMaxUserNameLength() throws SQLException {
        return 128;
    }

    //
    // Transactions
    //

    public int getDefaultTransactionIsolation() throws SQLException {
        return Connection.TRANSACTION_SERIALIZABLE;
    }

    public boolean supportsTransactions() throws SQLException {
        return true;
    }

    /**
     * The levels FBJConnection.setTransactionIsolation takes. It runs READ UNCOMMITTED and READ
     * COMMITTED as REPEATABLE READ, which the JDBC contract allows (a stricter level).
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
        // FBJConnection.TRANSACTION_VERSIONED is accepted beside JDBC's four levels.
        // TRANSACTION_NONE answers false.
        return (level == Connection.TRANSACTION_READ_UNCOMMITTED
                || level == Connection.TRANSACTION_READ_COMMITTED
                || level == Connection.TRANSACTION_REPEATABLE_READ
                || level == Connection.TRANSACTION_SERIALIZABLE
                || level == FBJConnection.TRANSACTION_VERSIONED);
    }

    // The engine commits the open transaction before it runs a schema statement.
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
        return false;
    }

    public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
        return true;
    }

    public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
        return true;
    }

    public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
        return false;
    }

    public boolean supportsSavepoints() throws SQLException {
        return false;
    }

    public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
        return false;
    }

    //
    // Result sets and statements
    //

    /** FBJStatement declares cursors for forward-only and scroll-insensitive results. */
    public boolean supportsResultSetType(int type) throws SQLException {
        return (type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE);
    }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        // An unsupported type answers false whatever the concurrency. Both concurrencies are
        // answered true for either supported type.
        return supportsResultSetType(type) && (concurrency == ResultSet.CONCUR_READ_ONLY
                || concurrency == ResultSet.CONCUR_UPDATABLE);
    }

    public boolean ownUpdatesAreVisible(int type) throws SQLException {
        return true;
    }

    public boolean ownDeletesAreVisible(int type) throws SQLException {
        return true;
    }

    public boolean ownInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersUpdatesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersDeletesAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean othersInsertsAreVisible(int type) throws SQLException {
        return false;
    }

    public boolean updatesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean deletesAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean insertsAreDetected(int type) throws SQLException {
        return false;
    }

    public boolean supportsBatchUpdates() throws SQLException {
        return true;
    }

    public boolean supportsNamedParameters() throws SQLException {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException {
        // getMoreResults closes the current result before moving on.
        return false;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException {
        return false;
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        return false;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException {
        // Only closing at commit is supported, matching supportsOpenCursorsAcrossCommit returning
        // false.
        return (holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public int getResultSetHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public boolean supportsStatementPooling() throws SQLException {
        return false;
    }

    /** FBJBlob and FBJClob read the value into memory and write a changed one as a new value. */
    public boolean locatorsUpdateCopy() throws SQLException {
        return true;
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    //
    // Catalogs, schemas and tables
    //

    public ResultSet getCatalogs() throws SQLException {
        // There are no parameters, hence the empty names array. query still prepares the
        // statement.
        return query("SELECT CATALOG_NAME AS TABLE_CAT"
            + " FROM INFORMATION_SCHEMA.INFORMATION_SCHEMA_CATALOG_NAME ORDER BY TABLE_CAT",
            new String[0]);
    }

    public ResultSet getSchemas() throws SQLException {
        return getSchemas(null, null);
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // catalog is matched exactly and schemaPattern as a LIKE pattern. The array order must
        // follow the order of the conditions in the SQL.
        return query("SELECT SCHEMA_NAME AS TABLE_SCHEM, CATALOG_NAME AS TABLE_CATALOG"
            + " FROM INFORMATION_SCHEMA.SCHEMATA"
            + " WHERE " + nameMatches("CATALOG_NAME") + " AND " + patternMatches("SCHEMA_NAME")
            + " ORDER BY TABLE_CATALOG, TABLE_SCHEM",
            new String[] {catalog, schemaPattern});
    }

    /** The words getTables gives in TABLE_TYPE. */
    public ResultSet getTableTypes() throws SQLException {
        // These rows are added already in TABLE_TYPE order. TABLE and SYSTEM TABLE are the words
        // getTables' CASE produces; the others are as the view gives them.
        Vector<String[]> rows = new Vector<String[]>();
        rows.addElement(new String[] {"GLOBAL TEMPORARY"});
        rows.addElement(new String[] {"LOCAL TEMPORARY"});
        rows.addElement(new String[] {"SYSTEM TABLE"});
        rows.addElement(new String[] {"TABLE"});
        rows.addElement(new String[] {"VIEW"});
        return arrayResult(new String[] {"TABLE_TYPE"}, new int[] {FB_VCharacter}, rows);
    }

    /**
     * The view's table types are mapped to JDBC's words: BASE TABLE is TABLE, and everything in
     * INFORMATION_SCHEMA is SYSTEM TABLE. types is sent as one parameter per element; an empty
     * array matches no table.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
            String[] types) throws SQLException {
        // The subquery lets WHERE and ORDER BY use the output names. The type filter therefore
        // sees the mapped words, so callers ask for "TABLE", not "BASE TABLE". The
        // INFORMATION_SCHEMA test comes first, so even a view there is SYSTEM TABLE.
        String sql = "SELECT * FROM (SELECT TABLE_CATALOG AS TABLE_CAT,"
            + " TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME,"
            + " CASE WHEN TABLE_SCHEMA = 'INFORMATION_SCHEMA' THEN " + text("SYSTEM TABLE")
            + " WHEN TABLE_TYPE = 'BASE TABLE' THEN " + text("TABLE")
            + " ELSE TABLE_TYPE END AS TABLE_TYPE,"
            + " CAST(NULL AS VARCHAR(128)) AS REMARKS,"
            + " USER_DEFINED_TYPE_CATALOG AS TYPE_CAT, USER_DEFINED_TYPE_SCHEMA AS TYPE_SCHEM,"
            + " USER_DEFINED_TYPE_NAME AS TYPE_NAME,"
            + " SELF_REFERENCING_COLUMN_NAME AS SELF_REFERENCING_COL_NAME,"
            + " CASE REFERENCE_GENERATION WHEN 'SYSTEM GENERATED' THEN " + text("SYSTEM")
            + " WHEN 'USER GENERATED' THEN " + text("USER")
            + " ELSE REFERENCE_GENERATION END AS REF_GENERATION"
            + " FROM INFORMATION_SCHEMA.TABLES) AS T"
            + " WHERE " + nameMatches("TABLE_CAT") + " AND " + patternMatches("TABLE_SCHEM")
            + " AND " + patternMatches("TABLE_NAME");
        // A null types array means every type. typeValues is then empty, and oneOf(-1) adds no "?"
        // for it.
        String[] typeValues = (types == null) ? new String[0] : types;
        // With two types the statement has 3 × 2 + 2 = 8 parameters, the two type values bound
        // last.
        sql += oneOf("TABLE_TYPE", "VARCHAR(32)", (types == null) ? -1 : types.length);
        sql += " ORDER BY TABLE_TYPE, TABLE_CAT, TABLE_SCHEM, TABLE_NAME";
        return query(sql, new String[] {catalog, schemaPattern, tableNamePattern}, typeValues);
    }

    /**
     * The engine may report a primary key column as nullable, so a column of a primary key is
     * NOT NULL here whatever the view says.
     */
    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        // This one test feeds both NULLABLE and IS_NULLABLE so the two columns agree. A view value
        // that is neither 'NO' nor 'YES', outside a primary key, gives columnNullableUnknown and
        // "".
        String notNull = "(c.IS_NULLABLE = 'NO' OR pk.COLUMN_NAME IS NOT NULL)";
        // The LEFT JOIN keeps every column. pk.COLUMN_NAME is non-null only for a column of its
        // table's primary key, matched by catalog, schema, table and column name.
        return query("SELECT c.TABLE_CATALOG AS TABLE_CAT, c.TABLE_SCHEMA AS TABLE_SCHEM,"
            + " c.TABLE_NAME, c.COLUMN_NAME,"
            + " " + jdbcType("c.") + " AS DATA_TYPE,"
            + " " + typeName("c.") + " AS TYPE_NAME,"
            + " " + columnSize("c.") + " AS COLUMN_SIZE,"
            + " CAST(NULL AS INTEGER) AS BUFFER_LENGTH,"
            + " CAST(" + decimalDigits("c.") + " AS INTEGER) AS DECIMAL_DIGITS,"
            + " CAST(c.NUMERIC_PRECISION_RADIX AS INTEGER) AS NUM_PREC_RADIX,"
            + " CASE WHEN " + notNull + " THEN " + columnNoNulls
            + " WHEN c.IS_NULLABLE = 'YES' THEN " + columnNullable
            + " ELSE " + columnNullableUnknown + " END AS NULLABLE,"
            + " CAST(NULL AS VARCHAR(128)) AS REMARKS, c.COLUMN_DEFAULT AS COLUMN_DEF,"
            + " CAST(NULL AS INTEGER) AS SQL_DATA_TYPE, CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB,"
            + " " + capped("c.CHARACTER_OCTET_LENGTH") + " AS CHAR_OCTET_LENGTH,"
            + " CAST(c.ORDINAL_POSITION AS INTEGER) AS ORDINAL_POSITION,"
            + " CASE WHEN " + notNull + " THEN " + text("NO")
            + " WHEN c.IS_NULLABLE = 'YES' THEN " + text("YES")
            + " ELSE " + text("") + " END AS IS_NULLABLE,"
            + " CAST(NULL AS VARCHAR(128)) AS SCOPE_CATALOG,"
            + " CAST(NULL AS VARCHAR(128)) AS SCOPE_SCHEMA,"
            + " CAST(NULL AS VARCHAR(128)) AS SCOPE_TABLE,"
            + " CAST(NULL AS SMALLINT) AS SOURCE_DATA_TYPE,"
            + " CASE WHEN c.IS_IDENTITY = 'YES' THEN " + text("YES")
            + " ELSE " + text("NO") + " END AS IS_AUTOINCREMENT,"
            + " CASE WHEN c.IS_GENERATED = 'ALWAYS' THEN " + text("YES")
            + " ELSE " + text("NO") + " END AS IS_GENERATEDCOLUMN"
            + " FROM INFORMATION_SCHEMA.COLUMNS AS c LEFT JOIN"
            + " (SELECT k.TABLE_CATALOG, k.TABLE_SCHEMA, k.TABLE_NAME, k.COLUMN_NAME"
            + " FROM " + keyColumns + " WHERE t.CONSTRAINT_TYPE = 'PRIMARY KEY') AS pk"
            + " ON pk.TABLE_CATALOG = c.TABLE_CATALOG AND pk.TABLE_SCHEMA = c.TABLE_SCHEMA"
            + " AND pk.TABLE_NAME = c.TABLE_NAME AND pk.COLUMN_NAME = c.COLUMN_NAME"
            + " WHERE " + nameMatches("c.TABLE_CATALOG")
            + " AND " + patternMatches("c.TABLE_SCHEMA")
            + " AND " + patternMatches("c.TABLE_NAME")
            + " AND " + patternMatches("c.COLUMN_NAME")
            + " ORDER BY TABLE_CAT, TABLE_SCHEM, TABLE_NAME, ORDINAL_POSITION",
            new String[] {catalog, schemaPattern, tableNamePattern, columnNamePattern});
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table)
    throws SQLException {
        // Names here are exact, not patterns. A null one filters nothing, so a null table lists
        // the primary key columns of every table. KEY_SEQ is the column's position within its key.
        return query("SELECT k.TABLE_CATALOG AS TABLE_CAT, k.TABLE_SCHEMA AS TABLE_SCHEM,"
            + " k.TABLE_NAME, k.COLUMN_NAME, CAST(k.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ,"
            + " k.CONSTRAINT_NAME AS PK_NAME"
            + " FROM " + keyColumns
            + " WHERE t.CONSTRAINT_TYPE = 'PRIMARY KEY'"
            + " AND " + nameMatches("k.TABLE_CATALOG") + " AND " + nameMatches("k.TABLE_SCHEMA")
            + " AND " + nameMatches("k.TABLE_NAME")
            + " ORDER BY COLUMN_NAME",
            new String[] {catalog, schema, table});
    }

    /**
     * The foreign key columns paired with the columns they reference, as getImportedKeys,
     * getExportedKeys and getCrossReference give them; the caller adds the conditions on the
     * result's columns and the order.
     */
    static final String foreignKeys = "SELECT * FROM (SELECT"
        + " pk.TABLE_CATALOG AS PKTABLE_CAT, pk.TABLE_SCHEMA AS PKTABLE_SCHEM,"
        + " pk.TABLE_NAME AS PKTABLE_NAME, pk.COLUMN_NAME AS PKCOLUMN_NAME,"
        + " fk.TABLE_CATALOG AS FKTABLE_CAT, fk.TABLE_SCHEMA AS FKTABLE_SCHEM,"
        + " fk.TABLE_NAME AS FKTABLE_NAME, fk.COLUMN_NAME AS FKCOLUMN_NAME,"
        + " CAST(fk.ORDINAL_POSITION AS SMALLINT) AS KEY_SEQ,"
        + " " + rule("r.UPDATE_RULE") + " AS UPDATE_RULE,"
        + " " + rule("r.DELETE_RULE") + " AS DELETE_RULE,"
        + " r.CONSTRAINT_NAME AS FK_NAME, r.UNIQUE_CONSTRAINT_NAME AS PK_NAME,"
        + " CAST(CASE WHEN t.IS_DEFERRABLE = 'NO' THEN " + importedKeyNotDeferrable
        + " WHEN t.INITIALLY_DEFERRED = 'YES' THEN " + importedKeyInitiallyDeferred
        + " ELSE " + importedKeyInitiallyImmediate + " END AS SMALLINT) AS DEFERRABILITY"
        + " FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS AS r"
        + " JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS t"
        + " ON t.CONSTRAINT_CATALOG = r.CONSTRAINT_CATALOG"
        + " AND t.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA"
        + " AND t.CONSTRAINT_NAME = r.CONSTRAINT_NAME"
        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS fk"
        + " ON fk.CONSTRAINT_CATALOG = r.CONSTRAINT_CATALOG"
        + " AND fk.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA"
        + " AND fk.CONSTRAINT_NAME = r.CONSTRAINT_NAME"
        + " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS pk"
        + " ON pk.CONSTRAINT_CATALOG = r.UNIQUE_CONSTRAINT_CATALOG"
        + " AND pk.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA"
        + " AND pk.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME"
        + " AND pk.ORDINAL_POSITION = fk.POSITION_IN_UNIQUE_CONSTRAINT) AS K";

    public ResultSet getImportedKeys(String catalog, String schema, String table)
    throws SQLException {
        // foreignKeys pairs each foreign key column with the referenced column at its
        // POSITION_IN_UNIQUE_CONSTRAINT, so a two-column key gives two rows, with KEY_SEQ 1 and 2.
        return query(foreignKeys
            + " WHERE " + nameMatches("FKTABLE_CAT") + " AND " + nameMatches("FKTABLE_SCHEM")
            + " AND " + nameMatches("FKTABLE_NAME")
            + " ORDER BY PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME, KEY_SEQ",
            new String[] {catalog, schema, table});
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table)
    throws SQLException {
        return query(foreignKeys
            + " WHERE " + nameMatches("PKTABLE_CAT") + " AND " + nameMatches("PKTABLE_SCHEM")
            + " AND " + nameMatches("PKTABLE_NAME")
            + " ORDER BY FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ",
            new String[] {catalog, schema, table});
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema,
            String parentTable, String foreignCatalog, String foreignSchema, String foreignTable)
    throws SQLException {
        // The parent conditions come first in the SQL, so the parent's three names must come first
        // in the array.
        return query(foreignKeys
            + " WHERE " + nameMatches("PKTABLE_CAT") + " AND " + nameMatches("PKTABLE_SCHEM")
            + " AND " + nameMatches("PKTABLE_NAME")
            + " AND " + nameMatches("FKTABLE_CAT") + " AND " + nameMatches("FKTABLE_SCHEM")
            + " AND " + nameMatches("FKTABLE_NAME")
            + " ORDER BY FKTABLE_CAT, FKTABLE_SCHEM, FKTABLE_NAME, KEY_SEQ",
            new String[] {parentCatalog, parentSchema, parentTable,
                foreignCatalog, foreignSchema, foreignTable});
    }

    /**
     * The standard has no view of indexes; the engine's SYSTEM_INDEXINFO has JDBC's columns.
     * approximate is not needed: the view's counts are what the engine has.
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique,
            boolean approximate) throws SQLException {
        // The unique flag is the only extra, bound after the three name pairs, making 7
        // parameters. TRUE keeps only rows with NON_UNIQUE = FALSE; FALSE keeps all.
        return query("SELECT TABLE_CAT, TABLE_SCHEM, TABLE_NAME, NON_UNIQUE, INDEX_QUALIFIER,"
            + " INDEX_NAME, TYPE, ORDINAL_POSITION, COLUMN_NAME, ASC_OR_DESC, CARDINALITY, PAGES,"
            + " FILTER_CONDITION"
            + " FROM INFORMATION_SCHEMA.SYSTEM_INDEXINFO"
            + " WHERE " + nameMatches("TABLE_CAT") + " AND " + nameMatches("TABLE_SCHEM")
            + " AND " + nameMatches("TABLE_NAME")
            + " AND (CAST(? AS BOOLEAN) = FALSE OR NON_UNIQUE = FALSE)"
            + " ORDER BY NON_UNIQUE, TYPE, INDEX_NAME, ORDINAL_POSITION",
            new String[] {catalog, schema, table}, unique ? "TRUE" : "FALSE");
    }

    /**
     * A primary key identifies a row for the whole session, so it answers every scope; its
     * columns are never null, so nullable changes nothing. A table without one has no rows here.
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope,
            boolean nullable) throws SQLException {
        // scope and nullable do not enter the query, and every row reports bestRowSession.
        return query("SELECT CAST(" + bestRowSession + " AS SMALLINT) AS SCOPE, c.COLUMN_NAME,"
            + " " + jdbcType("c.") + " AS DATA_TYPE,"
            + " " + typeName("c.") + " AS TYPE_NAME,"
            + " " + columnSize("c.") + " AS COLUMN_SIZE,"
            + " CAST(NULL AS INTEGER) AS BUFFER_LENGTH,"
            + " CAST(" + decimalDigits("c.") + " AS SMALLINT) AS DECIMAL_DIGITS,"
            + " CAST(" + bestRowNotPseudo + " AS SMALLINT) AS PSEUDO_COLUMN"
            + " FROM " + keyColumns + " JOIN INFORMATION_SCHEMA.COLUMNS AS c"
            + " ON c.TABLE_CATALOG = k.TABLE_CATALOG AND c.TABLE_SCHEMA = k.TABLE_SCHEMA"
            + " AND c.TABLE_NAME = k.TABLE_NAME AND c.COLUMN_NAME = k.COLUMN_NAME"
            + " WHERE t.CONSTRAINT_TYPE = 'PRIMARY KEY'"
            + " AND " + nameMatches("k.TABLE_CATALOG") + " AND " + nameMatches("k.TABLE_SCHEMA")
            + " AND " + nameMatches("k.TABLE_NAME")
            + " ORDER BY SCOPE, k.ORDINAL_POSITION",
            new String[] {catalog, schema, table});
    }

    /** The engine has no columns that change by themselves when a row is updated. */
    public ResultSet getVersionColumns(String catalog, String schema, String table)
    throws SQLException {
        // The types array holds one code per name, in the same order. No rows are given, so the
        // result is always empty.
        return arrayResult(new String[] {"SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
                "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN"},
            new int[] {FB_Integer, FB_VCharacter, FB_Integer, FB_VCharacter, FB_Integer, FB_Integer,
                FB_Integer, FB_Integer}, new Vector<String[]>());
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern,
            String tableNamePattern) throws SQLException {
        return query("SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME,"
            + " GRANTOR, GRANTEE, PRIVILEGE_TYPE AS PRIVILEGE, IS_GRANTABLE"
            + " FROM INFORMATION_SCHEMA.TABLE_PRIVILEGES"
            + " WHERE " + nameMatches("TABLE_CATALOG") + " AND " + patternMatches("TABLE_SCHEMA")
            + " AND " + patternMatches("TABLE_NAME")
            + " ORDER BY TABLE_CAT, TABLE_SCHEM, TABLE_NAME, PRIVILEGE",
            new String[] {catalog, schemaPattern, tableNamePattern});
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table,
            String columnNamePattern) throws SQLException {
        return query("SELECT TABLE_CATALOG AS TABLE_CAT, TABLE_SCHEMA AS TABLE_SCHEM, TABLE_NAME,"
            + " COLUMN_NAME, GRANTOR, GRANTEE, PRIVILEGE_TYPE AS PRIVILEGE, IS_GRANTABLE"
            + " FROM INFORMATION_SCHEMA.COLUMN_PRIVILEGES"
            + " WHERE " + nameMatches("TABLE_CATALOG") + " AND " + nameMatches("TABLE_SCHEMA")
            + " AND " + nameMatches("TABLE_NAME") + " AND " + patternMatches("COLUMN_NAME")
            + " ORDER BY COLUMN_NAME, PRIVILEGE",
            new String[] {catalog, schema, table, columnNamePattern});
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
            String tableNamePattern, String columnNamePattern) throws SQLException {
        return arrayResult(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME",
                "DATA_TYPE", "COLUMN_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "COLUMN_USAGE",
                "REMARKS", "CHAR_OCTET_LENGTH", "IS_NULLABLE"},
            new int[] {FB_VCharacter, FB_VCharacter, FB_VCharacter, FB_VCharacter, FB_Integer,
                FB_Integer, FB_Integer, FB_Integer, FB_VCharacter, FB_VCharacter, FB_Integer,
                FB_VCharacter}, new Vector<String[]>());
    }

    /** Table hierarchies are not kept by the engine. */
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
    throws SQLException {
        return emptyResult(new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME",
            "SUPERTABLE_NAME"});
    }

    //
    // Procedures and functions
    //

    /** Procedures, and functions as procedures that return a value. */
    public ResultSet getProcedures(String catalog, String schemaPattern,
            String procedureNamePattern) throws SQLException {
        // Any ROUTINE_TYPE other than PROCEDURE is reported as returning a result.
        return query("SELECT ROUTINE_CATALOG AS PROCEDURE_CAT, ROUTINE_SCHEMA AS PROCEDURE_SCHEM,"
            + " ROUTINE_NAME AS PROCEDURE_NAME, CAST(NULL AS INTEGER) AS RESERVED1,"
            + " CAST(NULL AS INTEGER) AS RESERVED2, CAST(NULL AS INTEGER) AS RESERVED3,"
            + " CAST(NULL AS VARCHAR(128)) AS REMARKS,"
            + " CAST(CASE ROUTINE_TYPE WHEN 'PROCEDURE' THEN " + procedureNoResult
            + " ELSE " + procedureReturnsResult + " END AS SMALLINT) AS PROCEDURE_TYPE,"
            + " SPECIFIC_NAME"
            + " FROM INFORMATION_SCHEMA.ROUTINES"
            + " WHERE " + nameMatches("ROUTINE_CATALOG") + " AND " + patternMatches("ROUTINE_SCHEMA")
            + " AND " + patternMatches("ROUTINE_NAME")
            + " ORDER BY PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, SPECIFIC_NAME",
            new String[] {catalog, schemaPattern, procedureNamePattern});
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern,
            String procedureNamePattern, String columnNamePattern) throws SQLException {
        return routineColumns(false, catalog, schemaPattern, procedureNamePattern,
            columnNamePattern);
    }

    public ResultSet getFunctions(String catalog, String schemaPattern,
            String functionNamePattern) throws SQLException {
        return query("SELECT ROUTINE_CATALOG AS FUNCTION_CAT, ROUTINE_SCHEMA AS FUNCTION_SCHEM,"
            + " ROUTINE_NAME AS FUNCTION_NAME, CAST(NULL AS VARCHAR(128)) AS REMARKS,"
            + " CAST(" + functionNoTable + " AS SMALLINT) AS FUNCTION_TYPE, SPECIFIC_NAME"
            + " FROM INFORMATION_SCHEMA.ROUTINES WHERE ROUTINE_TYPE = 'FUNCTION'"
            + " AND " + nameMatches("ROUTINE_CATALOG") + " AND " + patternMatches("ROUTINE_SCHEMA")
            + " AND " + patternMatches("ROUTINE_NAME")
            + " ORDER BY FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, SPECIFIC_NAME",
            new String[] {catalog, schemaPattern, functionNamePattern});
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
            String functionNamePattern, String columnNamePattern) throws SQLException {
        return routineColumns(true, catalog, schemaPattern, functionNamePattern,
            columnNamePattern);
    }

    /**
     * getProcedureColumns, or getFunctionColumns when function is true (functions only, their
     * labels and column-type values, and no COLUMN_DEF, SQL_DATA_TYPE or SQL_DATETIME_SUB). A
     * function's return value comes first, as a column named "" at position 0, then the
     * parameters in call order.
     */
    ResultSet routineColumns(boolean function, String catalog, String schemaPattern,
            String namePattern, String columnNamePattern) throws SQLException {
        String kind = function ? "FUNCTION" : "PROCEDURE";
        // The outer SELECT lets WHERE and ORDER BY use the output names. Both UNION ALL branches
        // must yield the same columns in the same order, so both come from routineColumn. Without
        // the function filter the first branch lists every routine's parameters, functions
        // included.
        String sql = "SELECT * FROM (" + routineColumn(function, "p.")
            + " FROM INFORMATION_SCHEMA.ROUTINES AS r JOIN INFORMATION_SCHEMA.PARAMETERS AS p"
            + " ON p.SPECIFIC_CATALOG = r.SPECIFIC_CATALOG"
            + " AND p.SPECIFIC_SCHEMA = r.SPECIFIC_SCHEMA AND p.SPECIFIC_NAME = r.SPECIFIC_NAME"
            + (function ? " WHERE r.ROUTINE_TYPE = 'FUNCTION'" : "")
            + " UNION ALL " + routineColumn(function, "r.")
            + " FROM INFORMATION_SCHEMA.ROUTINES AS r WHERE r.ROUTINE_TYPE = 'FUNCTION') AS R"
            + " WHERE " + nameMatches(kind + "_CAT") + " AND " + patternMatches(kind + "_SCHEM")
            + " AND " + patternMatches(kind + "_NAME") + " AND " + patternMatches("COLUMN_NAME")
            + " ORDER BY " + kind + "_CAT, " + kind + "_SCHEM, " + kind + "_NAME, SPECIFIC_NAME,"
            + " ORDINAL_POSITION";
        // The column pattern is the fourth pair. A return value's COLUMN_NAME is '', which only a
        // null pattern or one such as "%" matches.
        return query(sql, new String[] {catalog, schemaPattern, namePattern, columnNamePattern});
    }

    /**
     * One branch of routineColumns' query: the parameters (prefix "p.") or the function return
     * values (prefix "r."), whose type columns have the same names in both views.
     */
    static String routineColumn(boolean function, String prefix) {
        String kind = function ? "FUNCTION" : "PROCEDURE";
        // Only "r." selects the return-value branch. Any other prefix builds the parameter branch,
        // whose CASE reads p.PARAMETER_MODE directly.
        boolean isReturn = prefix.equals("r.");
        String columnType;
        if (isReturn)
            columnType = "" + (function ? functionReturn : procedureColumnReturn);
        else
            columnType = "CASE p.PARAMETER_MODE"
                + " WHEN 'IN' THEN " + (function ? functionColumnIn : procedureColumnIn)
                + " WHEN 'INOUT' THEN " + (function ? functionColumnInOut : procedureColumnInOut)
                + " WHEN 'OUT' THEN " + (function ? functionColumnOut : procedureColumnOut)
                + " ELSE " + (function ? functionColumnUnknown : procedureColumnUnknown) + " END";
        // The return row's ORDINAL_POSITION of 0 sorts it ahead of the parameters. Its COLUMN_NAME
        // is the empty string.
        return "SELECT r.ROUTINE_CATALOG AS " + kind + "_CAT,"
            + " r.ROUTINE_SCHEMA AS " + kind + "_SCHEM, r.ROUTINE_NAME AS " + kind + "_NAME,"
            + (isReturn ? " CAST('' AS VARCHAR(128))" : " p.PARAMETER_NAME") + " AS COLUMN_NAME,"
            + " CAST(" + columnType + " AS SMALLINT) AS COLUMN_TYPE,"
            + " " + jdbcType(prefix) + " AS DATA_TYPE,"
            + " " + typeName(prefix) + " AS TYPE_NAME,"
            + " " + columnSize(prefix) + " AS PRECISION,"
            + " " + capped(prefix + "CHARACTER_OCTET_LENGTH") + " AS LENGTH,"
            + " CAST(" + decimalDigits(prefix) + " AS SMALLINT) AS SCALE,"
            + " CAST(" + prefix + "NUMERIC_PRECISION_RADIX AS SMALLINT) AS RADIX,"
            + " CAST(" + (function ? functionNullableUnknown : procedureNullableUnknown)
            + " AS SMALLINT) AS NULLABLE,"
            + " CAST(NULL AS VARCHAR(128)) AS REMARKS,"
            + (function ? "" : " CAST(NULL AS VARCHAR(128)) AS COLUMN_DEF,"
                + " CAST(NULL AS INTEGER) AS SQL_DATA_TYPE,"
                + " CAST(NULL AS INTEGER) AS SQL_DATETIME_SUB,")
            + " " + capped(prefix + "CHARACTER_OCTET_LENGTH") + " AS CHAR_OCTET_LENGTH,"
            + (isReturn ? " 0" : " CAST(p.ORDINAL_POSITION AS INTEGER)") + " AS ORDINAL_POSITION,"
            + " CAST('' AS VARCHAR(3)) AS IS_NULLABLE, r.SPECIFIC_NAME";
    }

    //
    // Types
    //

    /**
     * The types of PROTOCOL part 4 that the driver maps, ordered by DATA_TYPE and, within one
     * DATA_TYPE, by protocol code, the plainer type first.
     */
    public ResultSet getTypeInfo() throws SQLException {
        Vector<String[]> rows = new Vector<String[]>();
        for (int i = 0; i < typeInfoRows.length; i++) {
            String[] info = typeInfoRows[i];
            FBJDatatypeMetaData dmd = new FBJDatatypeMetaData(info[0]);
            int code = dmd.datatypeCode;
            // Codes from FB_Integer through FB_Decimal count as numbers. The tiny and long
            // integers lie outside that range, so they are added by name.
            boolean isNumber = (code >= FB_Integer && code <= FB_Decimal)
                || code == FB_TinyInteger || code == FB_LongInteger;
            // The flags follow FBJResultSetMetaData: only character types are case sensitive,
            // and the large objects cannot be searched.
            rows.addElement(new String[] {
                dmd.datatypeAsString(),
                "" + FBJResultSetMetaData.getJavaColumnType(code),
                info[1], info[2], info[3], info[4],
                "" + typeNullable,
                (code == FB_Character || code == FB_VCharacter || code == FB_CLOB) ? "true" : "false",
                "" + ((code == FB_CLOB || code == FB_BLOB) ? typePredNone : typeSearchable),
                "false", "false", "false", null,
                "0",
                (code == FB_Numeric || code == FB_Decimal) ? info[1] : "0",
                null, null,
                isNumber ? "10" : null});
        }
        // A stable sort keeps the table's order among rows of one DATA_TYPE.
        rows.sort(Comparator.comparingInt(row -> Integer.parseInt(row[1])));
        // Each row holds 18 strings, matching these 18 names and codes. FB_Boolean columns take
        // the strings "true" and "false".
        return arrayResult(new String[] {"TYPE_NAME", "DATA_TYPE", "PRECISION", "LITERAL_PREFIX",
                "LITERAL_SUFFIX", "CREATE_PARAMS", "NULLABLE", "CASE_SENSITIVE", "SEARCHABLE",
                "UNSIGNED_ATTRIBUTE", "FIXED_PREC_SCALE", "AUTO_INCREMENT", "LOCAL_TYPE_NAME",
                "MINIMUM_SCALE", "MAXIMUM_SCALE", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
                "NUM_PREC_RADIX"},
            new int[] {FB_VCharacter, FB_Integer, FB_Integer, FB_VCharacter, FB_VCharacter,
                FB_VCharacter, FB_Integer, FB_Boolean, FB_Integer, FB_Boolean, FB_Boolean,
                FB_Boolean, FB_VCharacter, FB_Integer, FB_Integer, FB_Integer, FB_Integer,
                FB_Integer}, rows);
    }

    /**
     * Distinct types are the engine's user-defined types; types is sent as one parameter per
     * element, an empty array matching none.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern,
            int[] types) throws SQLException {
        // jdbcType("") reads this view's unprefixed DATA_TYPE. A CASE with no ELSE leaves
        // BASE_TYPE NULL for non-distinct types.
        String sql = "SELECT * FROM (SELECT USER_DEFINED_TYPE_CATALOG AS TYPE_CAT,"
            + " USER_DEFINED_TYPE_SCHEMA AS TYPE_SCHEM, USER_DEFINED_TYPE_NAME AS TYPE_NAME,"
            + " CAST(NULL AS VARCHAR(128)) AS CLASS_NAME,"
            + " CASE USER_DEFINED_TYPE_CATEGORY WHEN 'DISTINCT' THEN " + Types.DISTINCT
            + " ELSE " + Types.STRUCT + " END AS DATA_TYPE,"
            + " CAST(NULL AS VARCHAR(128)) AS REMARKS,"
            + " CAST(CASE WHEN USER_DEFINED_TYPE_CATEGORY = 'DISTINCT' THEN " + jdbcType("")
            + " END AS SMALLINT) AS BASE_TYPE"
            + " FROM INFORMATION_SCHEMA.USER_DEFINED_TYPES) AS U"
            + " WHERE " + nameMatches("TYPE_CAT") + " AND " + patternMatches("TYPE_SCHEM")
            + " AND " + patternMatches("TYPE_NAME");
        // The int codes are sent as text, and oneOf casts each back to INTEGER. For example,
        // {Types.DISTINCT} sends "2001". A null types array filters nothing.
        String[] typeValues = new String[(types == null) ? 0 : types.length];
        for (int i = 0; i < typeValues.length; i++)
            typeValues[i] = "" + types[i];
        sql += oneOf("DATA_TYPE", "INTEGER", (types == null) ? -1 : types.length);
        sql += " ORDER BY DATA_TYPE, TYPE_CAT, TYPE_SCHEM, TYPE_NAME";
        return query(sql, new String[] {catalog, schemaPattern, typeNamePattern}, typeValues);
    }

    /** The engine's user-defined types are distinct types: no supertypes, no attributes. */
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
    throws SQLException {
        return emptyResult(new String[] {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT",
            "SUPERTYPE_SCHEM", "SUPERTYPE_NAME"});
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
            String attributeNamePattern) throws SQLException {
        return arrayResult(new String[] {"TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME",
                "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE", "DECIMAL_DIGITS", "NUM_PREC_RADIX",
                "NULLABLE", "REMARKS", "ATTR_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
                "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG",
                "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE"},
            new int[] {FB_VCharacter, FB_VCharacter, FB_VCharacter, FB_VCharacter, FB_Integer,
                FB_VCharacter, FB_Integer, FB_Integer, FB_Integer, FB_Integer, FB_VCharacter,
                FB_VCharacter, FB_Integer, FB_Integer, FB_Integer, FB_Integer, FB_VCharacter,
                FB_VCharacter, FB_VCharacter, FB_VCharacter, FB_Integer},
            new Vector<String[]>());
    }

    /** The connection keeps no client info properties. */
    public ResultSet getClientInfoProperties() throws SQLException {
        return arrayResult(new String[] {"NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION"},
            new int[] {FB_VCharacter, FB_Integer, FB_VCharacter, FB_VCharacter},
            new Vector<String[]>());
    }

    //
    // JDBC 4 wrapper
    //

    public <T> T unwrap(Class<T> iface) throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }
}
