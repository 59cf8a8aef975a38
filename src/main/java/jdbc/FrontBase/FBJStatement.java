/*
 * Runs SQL text by sending it through the connection's executeDirectSQL, which returns an
 * FBJMetaData that may hold several result entries. The statement keeps that reply together with
 * metaDataIndex, which is -1 when there is no current result, and execute, getResultSet,
 * getUpdateCount and getMoreResults move that index. Each run first calls startRun to close the
 * previous result set and clear warnings, then translates date and time escapes if escape
 * processing is on. After the reply, checkMetaData turns server errors into an SQLException and
 * appends warnings both here and on the connection. When isCallWithOutParams is set,
 * takeCallResult detaches the last entry as the OUT parameter row. Batched statements are joined
 * into one semicolon-separated string and sent in a single call.
 */
package jdbc.FrontBase;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class FBJStatement implements Statement {
    /**
     * Set to null by close, so any execute after close cannot reach the connection.
     */
    FBJConnection fbjdc;
    /**
     * The full reply of the last run; its individual entries are reached through metaDataAtIndex.
     */
    FBJMetaData metaData;
    FBJResultSet resultSet;
    /**
     * Holds the row of OUT parameter values split off by takeCallResult; it is kept apart from
     * resultSet and closed only by close.
     */
    FBJResultSet callResultSet;
    SQLWarning warnings;
    /**
     * All statements added since the last executeBatch or clearBatch, each ending in ";"; null
     * means the batch is empty.
     */
    String batchedStmts;
    String cursorName;
    /**
     * Position of the current entry in metaData, or -1 when there is none.
     */
    int metaDataIndex;
    int fetchSize;
    int fetchDirection;
    int resultSetType;
    int resultSetConcurrency;
    int maxRows;
    /**
     * When true, every execute variant detaches the last reply entry as OUT values before looking
     * at the rest.
     */
    boolean isCallWithOutParams;
    boolean escapeProcessing;

    /** Counter for temporary CURSORs */
    static int tempCursorCounter = 0;
    
    /**
     * Creates a FBJStatement
     * 
     * @param  fbjdc FBJConnection
     */
    FBJStatement(FBJConnection fbjdc, int resultSetType, int resultSetConcurrency) {
        this.fbjdc = fbjdc;
        this.batchedStmts = null;
        metaData = null;
        metaDataIndex = -1;
        resultSet = null;
        // The default fetch size of 10000 applies until setFetchSize replaces it.
        fetchSize = 10000;
        fetchDirection = ResultSet.FETCH_FORWARD;
        cursorName = null;
        isCallWithOutParams = false;
        escapeProcessing = true;
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
        // 0 leaves the number of rows unlimited; the value is passed to each result set created by
        // executeQuery.
        maxRows = 0;
    }
    
    /* (non-Javadoc)
     * @see java.sql.Statement#addBatch(java.lang.String)
     */
    public void addBatch(String sql) 
    throws SQLException {
        // Each statement is given its own terminator so the concatenation stays separable: "A"
        // then "B;" becomes "A;B;".
        if (sql.endsWith(";") == false)
            sql = sql + ";";
        if (this.batchedStmts == null)
            this.batchedStmts = sql;
        else
            this.batchedStmts = this.batchedStmts + sql;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#cancel()
     */
    public void cancel() 
    throws SQLException {
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#clearBatch()
     */
    public void clearBatch() 
    throws SQLException {
        this.batchedStmts = null;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#clearWarnings()
     */
    public void clearWarnings() 
    throws SQLException {
        this.warnings = null;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#close()
     */
    public void close() 
    throws SQLException {
        // The call result, the current result set and then the reply metadata are closed in turn.
        // Dropping fbjdc last means the statement is unusable afterwards.
        if (callResultSet != null) {
            callResultSet.close();
            callResultSet = null;
        }
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
        if (metaData != null) {
            metaData.close();
            metaData = null;
        }
        warnings = null;
        batchedStmts = null;
        cursorName = null;
        fbjdc = null;    
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#execute(java.lang.String)
     */
    public boolean execute(String sql) 
    throws SQLException {
        startRun();
        if (escapeProcessing)
            sql = scanForEscapeSyntax(sql);
        // The reply can hold several entries when the SQL text contains several statements.
        metaData = fbjdc.executeDirectSQL(sql);
        checkMetaData(metaData);
        // The first entry becomes current; only it is checked here.
        metaDataIndex = 0;
        // If nothing is left once the OUT parameter values are split off, there is no current result.
        if (isCallWithOutParams) {
            takeCallResult();
            if (metaData.metaDataArrayCount() == 0)
                metaDataIndex = -1;
        }
        // True only when the current entry is a query; an update or an empty call result returns
        // false.
        return (metaDataIndex == -1) ? 
                false : metaData.metaDataAtIndex(metaDataIndex).statementType.equals("SELECT");
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#executeBatch()
     */
    public int[] executeBatch() 
    throws SQLException, BatchUpdateException {
        FBJMetaData batchMetaData = null;
        int[] retval;
        // An empty batch is rejected before startRun, so the previous result stays open in that
        // case.
        if (this.batchedStmts == null)
            throw new SQLException("No batch statements to execute");
        startRun();
        metaData = fbjdc.executeDirectSQL(this.batchedStmts);
        // The batch is emptied once sent, so the next addBatch starts a new one.
        this.batchedStmts = null;
        // A batch leaves no current result, so getResultSet returns null and getMoreResults
        // returns false afterwards.
        metaDataIndex = -1;
        int count = metaData.metaDataArrayCount();
        retval = new int[count];
        for (int i = 0; i < count; i++) {
            batchMetaData = metaData.metaDataAtIndex(i);
            // A row count of -1 marks a statement that failed and is reported as EXECUTE_FAILED.
            retval[i] = (batchMetaData.rowCount == -1) ?
                    Statement.EXECUTE_FAILED : batchMetaData.rowCount;
            try {
                // Each count is stored before its entry is checked, so the BatchUpdateException
                // includes the failing slot. Later slots stay 0: with three statements where the
                // second fails, the counts are {n, c2, 0}.
                checkMetaData(batchMetaData);
            } catch (SQLException e) {
                throw new BatchUpdateException(e.getMessage(), retval);
            }
        }
        return retval;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#executeQuery(java.lang.String)
     */
    public ResultSet executeQuery(String sql) 
    throws SQLException {
        startRun();
        // Without a name set by setCursorName, a quoted name is built from a counter shared by all
        // statements, such as "_CNAME0" in double quotes, then "_CNAME1". The counter advances
        // even when no cursor is declared.
        String currCursorName = (cursorName == null) ? 
                "\"_CNAME" + tempCursorCounter++ + "\"" : cursorName;
        boolean isUpdatable = false;
        // Escapes are translated first, so that the cursor declared below gets the same query.
        if (escapeProcessing)
            sql = scanForEscapeSyntax(sql);
        // Only updatable concurrency declares and opens a server cursor. The query itself is then
        // sent again separately further down.
        if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
            isUpdatable = true;
            String cursorSql = "DECLARE " + currCursorName;
            if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE)
                cursorSql += " INSENSITIVE SCROLL CURSOR FOR ";
            else if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE)
                cursorSql += " SCROLL CURSOR FOR ";
            else
                cursorSql += " CURSOR FOR ";
            // The trailing ";" is removed so that FOR UPDATE lands inside the same statement. With
            // TYPE_SCROLL_INSENSITIVE and "SELECT * FROM T;" the text becomes DECLARE "_CNAME0"
            // INSENSITIVE SCROLL CURSOR FOR SELECT * FROM T FOR UPDATE; OPEN "_CNAME0";
            if (sql.endsWith(";"))
                sql = sql.substring(0, sql.length()-1);
            if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE)
                cursorSql += (sql + " FOR UPDATE");
            else
                cursorSql += sql;
            cursorSql += ("; OPEN " + currCursorName + ";");
            fbjdc.executeDirectSQL(cursorSql);
        }
        metaData = fbjdc.executeDirectSQL(sql);
        // The rows are handed back as the returned object, not through getResultSet, so no current
        // entry is kept.
        metaDataIndex = -1;
        checkMetaData(metaData);
        if (isCallWithOutParams)
            takeCallResult();
        // The result set receives the whole reply together with the cursor name and the updatable
        // flag it needs for positioned changes.
        resultSet = new FBJResultSet(this, metaData, currCursorName, isUpdatable);
        resultSet.setMaxRows(maxRows);
        return resultSet;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#executeUpdate(java.lang.String)
     */
    public int executeUpdate(String sql) 
    throws SQLException {
        startRun();
        if (escapeProcessing)
            sql = scanForEscapeSyntax(sql);
        metaData = fbjdc.executeDirectSQL(sql);
        metaDataIndex = -1;
        checkMetaData(metaData);
        // Once the OUT values are split off a call is accepted; otherwise a query as the first
        // entry is refused, since this method returns no rows.
        if (isCallWithOutParams)
            takeCallResult();
        else if (metaData.metaDataAtIndex(0).statementType.equals("SELECT")) 
            throw new SQLException("Statement.executeUpdate generated a ResultSet");
        // The count is read from the top-level reply, not from a particular entry.
        return metaData.rowCount;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getWarnings()
     */
    public SQLWarning getWarnings() 
    throws SQLException {
        return warnings;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getMaxFieldSize()
     */
    public int getMaxFieldSize()
    throws SQLException {
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getMaxRows()
     */
    public int getMaxRows() 
    throws SQLException {
        return maxRows;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getQueryTimeout()
     */
    public int getQueryTimeout() 
    throws SQLException {
        return 0;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getConnection()
     */
    public Connection getConnection() 
    throws SQLException {
        return fbjdc;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getFetchSize()
     */
    public int getFetchSize() 
    throws SQLException {
        return fetchSize;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getResultSetConcurrency()
     */
    public int getResultSetConcurrency() 
    throws SQLException {
        return resultSetConcurrency;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getResultSetType()
     */
    public int getResultSetType() 
    throws SQLException {
        return resultSetType;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getFetchDirection()
     */
    public int getFetchDirection() 
    throws SQLException {
        return fetchDirection;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getResultSet()
     */
    public ResultSet getResultSet() 
    throws SQLException {
        // -1 means there is no current entry, either because nothing was executed through execute
        // or because getMoreResults ran past the end.
        if (metaDataIndex == -1)
            return null;
        FBJMetaData currMetaData = metaData.metaDataAtIndex(metaDataIndex);
        // An update count is no result set.
        if (!currMetaData.statementType.equals("SELECT"))
            return null;
        // The existing result set is reused while it still wraps the same entry object, so
        // repeated calls return one instance.
        if (resultSet == null || resultSet.fbjMetaData != currMetaData)
            resultSet = new FBJResultSet(this, currMetaData, "", false);
        return resultSet;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getUpdateCount()
     */
    public int getUpdateCount() 
    throws SQLException {
        // A result set is built on demand around the current entry so its row count can be read;
        // it is then cached like the one from getResultSet.
        if (resultSet == null && metaDataIndex != -1)
            resultSet = new FBJResultSet(this, metaData.metaDataAtIndex(metaDataIndex),
                    "", false);
        // -1 signals either no current result or a query result, matching the JDBC convention for
        // getUpdateCount.
        if (resultSet == null || resultSet.fbjMetaData.statementType.equals("SELECT"))
            return -1;
        else
            return resultSet.fbjMetaData.rowCount;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#getMoreResults()
     */
    public boolean getMoreResults() 
    throws SQLException {
        // Without a current result there is nothing to advance, so false is returned and the index
        // stays -1.
        if (metaDataIndex == -1 || metaData == null)
            return false;
        // The current set is closed. Moving past the last entry returns false and leaves no
        // current result, so getUpdateCount gives -1.
        metaDataIndex++;
        if (resultSet != null)
            resultSet.close();
        resultSet = null;
        if (metaDataIndex >= metaData.metaDataArrayCount()) {
            metaDataIndex = -1;
            return false;
        }
        FBJMetaData currMetaData = metaData.metaDataAtIndex(metaDataIndex);
        // execute checked only the first entry; a later one that failed is thrown when reached.
        checkMetaData(currMetaData);
        return currMetaData.statementType.equals("SELECT");
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setCursorName(java.lang.String)
     */
    public void setCursorName(String name) 
    throws SQLException {
        this.cursorName = name;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setFetchSize(int)
     */
    public void setFetchSize(int fetchSize) 
    throws SQLException {
        // Zero and negative sizes are refused; any positive value is accepted without an upper
        // limit.
        if (fetchSize <= 0)
            throw new SQLException("Illegal fetch size");
        this.fetchSize = fetchSize;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setMaxFieldSize(int)
     */
    public void setMaxFieldSize(int max) 
    throws SQLException {
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setFetchDirection(int)
     */
    public void setFetchDirection(int direction)
    throws SQLException {
        if (direction != ResultSet.FETCH_FORWARD &&
                direction != ResultSet.FETCH_REVERSE &&
                direction != ResultSet.FETCH_UNKNOWN)
            throw new SQLException("Illegal fetch size");
        fetchDirection = ResultSet.FETCH_FORWARD;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setEscapeProcessing(boolean)
     */
    public void setEscapeProcessing(boolean flag) 
    throws SQLException {
        this.escapeProcessing = flag;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setMaxRows(int)
     */
    public void setMaxRows(int max) 
    throws SQLException {
        // 0 is allowed and means no limit; only negatives are refused.
        if (max < 0)
            throw new SQLException("Illegal fetch size");
        maxRows = max;
    }

    /**
     * Translates the escape sequences in the SQL text on the client side.
     *
     */
    String scanForEscapeSyntax(String sql) 
    throws SQLException {
        // Text without "{" is returned unchanged, skipping the copy.
        if (sql.indexOf("{") == -1)
            return sql;
        StringBuffer sb = new StringBuffer();
        for (int startindex = 0; startindex < sql.length(); startindex++) {
            int foundindex = -1;
            // A "{" with no later "}" stops translation, and the remaining text, from startindex
            // onwards, is copied unchanged.
            if ((foundindex = sql.indexOf("{", startindex)) == -1
                    || sql.indexOf("}", foundindex) == -1) {
                sb.append(sql.substring(startindex));
                break;
            }
            sb.append(sql.substring(startindex, foundindex));
            // startindex moves to the closing "}", and the loop's increment then continues just
            // after it. "x {d 'v'} y" becomes "x DATE 'v' y".
            startindex = sql.indexOf("}", foundindex);
            // The escape is cut out with both braces, as parseEscape expects.
            String escape = parseEscape(sql.substring(foundindex, startindex + 1));
            sb.append(escape);
        }
        return sb.toString();
    }

    /**
     * The ODBC escape type needs to be translated into SQL92.
     * 
     * @param  escape  escape sql
     * @return result  ODBC escaped sql translated to SQL92
     * @throws         SQLException
     */
    String parseEscape(String escape) 
    throws SQLException {
        // The prefix and closing brace are dropped and the quoted value kept: "{d
        // 'v'}".substring(3, 6) is "'v'", giving "DATE 'v'".
        if (escape.startsWith("{d '"))
            return "DATE " + escape.substring(3, escape.length() - 1);
        if (escape.startsWith("{ts '"))
            return "TIMESTAMP " + escape.substring(4, escape.length() - 1);
        if (escape.startsWith("{t '"))
            return "TIME " + escape.substring(3, escape.length() - 1);
        // Any other escape, such as {fn ...} or {call ...}, is returned unchanged with its braces.
        return escape;
    }

    /* (non-Javadoc)
     * @see java.sql.Statement#setQueryTimeout(int)
     */
    public void setQueryTimeout(int seconds) 
    throws SQLException {
    }

    /**
     * Closes the earlier run's result set and clears its warnings, so each statement keeps at most
     * one result open and the warnings of its last run.
     */
    void startRun() 
    throws SQLException {
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
        warnings = null;
    }

    /**
     * Splits off the last result entry, which holds the OUT parameter values, into callResultSet
     * and moves onto its row. A failed call leaves its error there, so the entry is checked too.
     */
    void takeCallResult() 
    throws SQLException {
        FBJMetaData outValues = metaData.getAndRemoveLastMetaData();
        // If the reply held only one entry, the returned object is the reply itself, which the
        // caller has already checked. Checking it again would append its warnings a second time.
        if (outValues != metaData)
            checkMetaData(outValues);
        callResultSet = new FBJResultSet(this, outValues, "", false);
        callResultSet.next();
    }

    /**
     * Checks all errors and raises exceptions as appropriate
     * 
     * @param metaData
     * @throws java.sql.SQLException
     */
    void checkMetaData(FBJMetaData metaData) 
    throws SQLException {
        FBJErrorMetaData emd;
        // The parameter shadows the field, so the check applies to whichever entry is passed. A
        // reply with neither errors nor warnings costs no call to the connection.
        if (!(metaData.errorsFound() || metaData.warningsFound()))
            return;
        emd = fbjdc.errorMetaData(metaData);
        // Warnings are chained onto those already held from this run rather than replacing them.
        SQLWarning newWarnings = metaData.warningsFound() ? emd.formatWarnings(null) : null;
        if (warnings == null)
            warnings = newWarnings;
        else if (newWarnings != null)
            warnings.setNextWarning(newWarnings);
        // Warnings are stored before the error is thrown, so getWarnings still shows them after a
        // failed run. The thrown exception combines all error messages into one text.
        if ((emd.errorMessages.size() > 0))
            throw new SQLException(emd.allErrorMessages());
        // Only this reply's warnings are copied to the connection; earlier ones are there already.
        for (SQLWarning warning = newWarnings; warning != null; warning = warning.getNextWarning()) {
            fbjdc.addWarning(new SQLWarning(warning.getMessage(), warning.getSQLState(), 
                    warning.getErrorCode()));
        }  
    }

    /**
     * These Statement methods call PerfUtils.notImpl and, if that call returns, give a neutral
     * default of false, null or 0.
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        PerfUtils.notImpl();
        return null;
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        PerfUtils.notImpl();
        return 0;
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        PerfUtils.notImpl();
        return 0;
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        PerfUtils.notImpl();
        return 0;
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        PerfUtils.notImpl();
        return 0;
    }

    @Override
    public boolean isClosed() throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        PerfUtils.notImpl();
        return false;
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        PerfUtils.notImpl();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        PerfUtils.notImpl();
        return false;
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
