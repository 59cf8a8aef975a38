/*
 * Turns a JDBC call escape such as {call p(?, 5)} or {? = call f(?)} into SQL text for the server,
 * and reads OUT values and a function result back from a result set. The constructor tokenizes the
 * escape once with scanToken and parseSQL, and keeps the routine name and each argument as text in
 * specValues. registerOutParameter marks argument slots as OUT in outParamTypes, and
 * getPlaceHolderIndex maps JDBC indexes to slots. buildSQLString declares a host variable for each
 * OUT slot, calls the routine and selects the variables with VALUES. The getters map each index to
 * a column of callResultSet through outColumn.
 */
package jdbc.FrontBase;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * Three numberings meet here. JDBC indexes count from 1 and, when isFunction is set, index 1 is
 * the result. Slots count from 0 over all parsed arguments, literals included. Result columns
 * count from 1 (from 2 for a function) over OUT slots only.
 */
public class FBJCallableStatement extends FBJPreparedStatement implements CallableStatement {
  /**
   * Parsed arguments in order, each the text of a single token: "?" for a place holder, otherwise
   * a literal or word as written. Stays null when the call has no parentheses or empty ones, and
   * only close changes it after parsing.
   */
  Vector specValues;
  /**
   * One entry per slot of specValues: null for an input slot, a SQL type name for a registered OUT
   * slot. It stays null until the first registerOutParameter on a place holder, and once it is
   * non-null buildSQLString switches to the DECLARE and VALUES form.
   */
  Vector outParamTypes;
  /**
   * Escape text being parsed; it is only set during construction, so scanToken works only then.
   */
  String sql;
  /**
   * Routine name as written, wrapped in double quotes when not already quoted, e.g. myproc becomes
   * "myproc".
   */
  String procName;
  /**
   * Scan position and end of sql for scanToken.
   */
  int sqlOffset, sqlLength;
  /**
   * True for the {? = call ...} form, where JDBC index 1 is the result rather than a place holder.
   */
  boolean isFunction = false;

  FBJCallableStatement(FBJConnection fbjdc, String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    // The superclass gets no SQL text; this class builds its text in buildSQLString. Any syntax
    // error in parseSQL throws out of the constructor.
    super(fbjdc, null, resultSetType, resultSetConcurrency);
    this.procName = null;
    this.specValues = null;
    this.outParamTypes = null;
    this.sqlOffset = 0;
    // sqlLength must be set before parseSQL, which scans up to it.
    this.sqlLength = sql.length();
    this.sql = sql;
    parseSQL();
    // A function's result is always read back, so a function call is flagged as having output
    // before any OUT parameter is registered.
    if (outParamTypes != null || isFunction) {
      isCallWithOutParams = true;
    }
    // Parsing is done, and nothing else reads the escape text.
    this.sql = null;
  }

  public void close() throws SQLException {
    // Clears the parse results before the superclass close; from then on, calls that reach
    // getPlaceHolderIndex throw "No place holder for actual value".
    procName = null;
    specValues = null;
    outParamTypes = null;
    super.close();
  }

  /**
   * Returns the next token and moves sqlOffset past it, or returns "#" once only spaces remain. A
   * token is one of the characters { } = ( ) , ?, or a quoted literal with its quotes, or a run of
   * other characters up to a space or one of those characters. Only the space character is
   * skipped, so a tab or newline becomes part of a word. Example: call p(?,'it''s') gives call, p,
   * (, ?, a comma, 'it''s', ) in turn.
   */
  String scanToken() {
    // skip leading spaces
    while (sqlOffset < sqlLength) {
      if (sql.charAt(sqlOffset) != ' ') {
        break;
      }
      sqlOffset++;
    }
    if (sqlOffset >= sqlLength) {
      return "#";
    }
    // single-character token?
    int startToken = sqlOffset++;
    char startChar = sql.charAt(startToken);
    if (startChar == '{' || startChar == '}' || startChar == '=' ||
        startChar == '(' || startChar == ')' || startChar == ',' || startChar == '?') {
      return sql.substring(startToken, sqlOffset);
    }
    // Quoted literal: a doubled quote '' stands for one quote and the scan goes on, and the first
    // quote not followed by another ends it. A literal that is never closed runs to the end of the
    // text.
    if (startChar == '\'') {
      while (sqlOffset < sqlLength) {
        if (sql.charAt(sqlOffset++) == '\'') {
          if (sqlOffset < sqlLength) {
            if (sql.charAt(sqlOffset) == '\'') {
              sqlOffset++;
            } else {
              break;
            }
          }
        }
      }
    } else {
      // Word: runs until a space or a single-character token, so a quote inside a word does not
      // end it.
      while (sqlOffset < sqlLength) {
        char ch = sql.charAt(sqlOffset);
        if (ch == ' ' || ch == '{' || ch == '}' || ch == '=' ||
            ch == '(' || ch == ')' || ch == ',' || ch == '?') {
          break;
        }
        sqlOffset++;
      }
    }
    return sql.substring(startToken, sqlOffset);
  }

  void syntaxError(String expected, String actual) throws SQLException {
    // Always throws; the end-of-text marker "#" is reported as <EOS>.
    if (actual.charAt(0) == '#') {
      actual = "<EOS>";
    }
    throw new SQLException("prepareCall: Expected " + expected + ", got " + actual);
  }

  void checkForToken(String token) throws SQLException {
    // Comparison ignores case, so CALL and call both pass.
    String nextToken = scanToken();
    if (!nextToken.equalsIgnoreCase(token)) {
      syntaxError(token, nextToken);
    }
  }

  /**
   * Accepts only { [? =] call name [ ( arg, ... ) ] }, with each argument a single token, and does
   * not read anything after the closing brace. Example: {? = call f(?, 5)} sets isFunction,
   * procName "f" in quotes and specValues [?, 5].
   */
  void parseSQL() throws SQLException {
    // outer syntax
    checkForToken("{");
    String token = scanToken();
    // A leading ? marks the function form; the result has no place holder of its own in
    // specValues.
    if (token.charAt(0) == '?') {
      isFunction = true;
      checkForToken("=");
      checkForToken("call");
    } else if (!token.equalsIgnoreCase("call")) {
      syntaxError("call", token);
    }
    // procedure name
    procName = scanToken();
    if (procName.charAt(0) != '\"') {
      // enclose in double quotes
      procName = '\"' + procName + '\"';
    }
    // parameter list
    token = scanToken();
    // The parameter list is optional: {call p} goes straight to the closing-brace check.
    if (token.charAt(0) == '(') {
      // Each argument must be a single token, either a literal, a word or "?". Arguments are kept
      // as text, so placeholders and literal values share one list in order. Empty parentheses
      // give no arguments.
      do {
        String param = scanToken();
        // Only a ) straight after ( means no arguments. In {call p(a, )} the ) is stored as an
        // argument and parsing then fails with Expected ), got }.
        if (specValues == null && param.charAt(0) == ')') {
          token = param;
          break;
        }
        if (specValues == null) {
          specValues = new Vector();
        }
        specValues.addElement(param);
        token = scanToken();
      } while (token.charAt(0) == ',');
      // The loop ends on the first token that is not a comma, and that token must be the closing
      // parenthesis.
      if (token.charAt(0) != ')') {
        syntaxError(")", token);
      } else {
        token = scanToken();
      }
    }
    // Every path arrives here with the token after the name or after the argument list, and that
    // token must close the escape.
    if (token.charAt(0) != '}') {
      syntaxError("}", token);
    }
  }

  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    // Same as the scale form with scale 0, so NUMERIC and DECIMAL become NUMERIC(19,0) and
    // DECIMAL(38,0).
    registerOutParameter(parameterIndex, sqlType, 0);
  }

  /**
   * Marks the place holder for a JDBC index as OUT and gives the type name for the host variable
   * that buildSQLString declares. Registering the same index again replaces the type. Example: in
   * {call p(1, ?, ?)}, registerOutParameter(2, Types.INTEGER) reaches slot 2, because the literal
   * 1 holds slot 0, and outParamTypes becomes [null, null, INTEGER].
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    // JDBC parameter indexes start with 1, place holders with 0
    parameterIndex--;
    // A function's result is always read back, so it needs no place holder.
    if (isFunction && parameterIndex == 0) {
      return;
    }
    // Throws when the call has no arguments or has fewer place holders than the index; it also
    // creates paramValues if it was null.
    parameterIndex = getPlaceHolderIndex(parameterIndex);
    // Types without a case below, and NULL and DATALINK, keep ? as the type name.
    String datatypeName = "?";
    switch (sqlType) {
    case Types.CHAR:
      datatypeName = "CHAR(1000000)";
      break;
    case Types.VARCHAR:
    case Types.LONGVARCHAR:
      datatypeName = "VARCHAR(1000000)";
      break;
    case Types.NUMERIC:
      datatypeName = "NUMERIC(19," + scale + ")";
      break;
    case Types.DECIMAL:
      datatypeName = "DECIMAL(38," + scale + ")";
      break;
    case Types.BIT:
      datatypeName = "BIT VARYING(1000000)";
      break;
    case Types.TINYINT:
      datatypeName = "SMALLINT";
      break;
    case Types.SMALLINT:
      datatypeName = "SMALLINT";
      break;
    case Types.INTEGER:
      datatypeName = "INTEGER";
      break;
    // BIGINT is declared as DECIMAL with no precision given.
    case Types.BIGINT:
      datatypeName = "DECIMAL";
      break;
    case Types.REAL:
      datatypeName = "REAL";
      break;
    case Types.FLOAT:
      datatypeName = "FLOAT";
      break;
    case Types.DOUBLE:
      datatypeName = "DOUBLE PRECISION";
      break;
    case Types.BINARY:
      datatypeName = "BIT VARYING(1000000)";
      break;
    case Types.VARBINARY:
      datatypeName = "BIT VARYING(1000000)";
      break;
    case Types.LONGVARBINARY:
      datatypeName = "BIT VARYING(1000000)";
      break;
    case Types.NULL:
      break;
    case Types.OTHER:
      datatypeName = "BLOB";
      break;
    case Types.JAVA_OBJECT:
    case Types.DISTINCT:
    case Types.STRUCT:
    case Types.ARRAY:
    // These five types throw before any state changes.
    case Types.REF:
      throw new SQLException("Not implemented yet");
    case Types.BLOB:
      datatypeName = "BLOB";
      break;
    case Types.CLOB:
      datatypeName = "CLOB";
      break;
    case Types.DATALINK:
      break;
    case Types.DATE:
      datatypeName = "DATE";
      break;
    case Types.TIME:
      datatypeName = "TIME";
      break;
    case Types.TIMESTAMP:
      datatypeName = "TIMESTAMP";
      break;
    }
    // Sized to specValues, which is non-null here because getPlaceHolderIndex would have thrown
    // otherwise; every slot starts as input.
    if (outParamTypes == null) {
      int listSize = specValues.size();
      outParamTypes = new Vector(listSize);
      for (int i = 0; i < listSize; i++) {
        outParamTypes.addElement(null);
      }
    }
    // The constructor sets this flag only for function calls, so a procedure gets it here.
    isCallWithOutParams = true;
    outParamTypes.setElementAt(datatypeName, parameterIndex);
  }

  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
    // Always throws, whatever the type name.
    throw new SQLException("Not implemented yet");
  }

  /**
   * Produces the SQL for this call. Without OUT slots it is CALL "p"(args); or, for a function,
   * VALUES("f"(args));. With OUT slots, each one gets a DECLARE, an INOUT value is copied in with
   * SET, the slot passes the host variable, and a VALUES(...) after the call returns the function
   * result, if any, then the variables. Example: {call p(?, ?)} with slot 0 set to 5 and slot 1
   * registered INTEGER gives DECLARE "_V1" INTEGER; CALL "p"(5, :"_V1"); VALUES(:"_V1");
   */
  public String buildSQLString() {
    String stmt = "";
    // Built on a copy, so the values set stay for the next run; with none set, the parsed
    // arguments (literals and place holders) as they stand.
    Vector paramValues = this.paramValues != null ? this.paramValues : specValues;
    if (paramValues != null) {
      // Vector.clone copies only the list, which is enough here because the String elements cannot
      // change.
      paramValues = (Vector) paramValues.clone();
    }
    if (outParamTypes != null) {
      // declare host variables for output parameters
      for (int i = 0; i < outParamTypes.size(); i++) {
        String parmTypeName = (String) outParamTypes.elementAt(i);
        if (parmTypeName != null) {
          // The name comes from the slot index, e.g. slot 1 gives "_V1", so each OUT slot has its
          // own variable.
          String parmVar = "\"_V" + i + "\"";
          // paramValues has already been filled by getPlaceHolderIndex whenever an OUT parameter
          // was registered; a slot still holding the place holder "?" was never set.
          String initValue = (String) paramValues.elementAt(i);
          String hostVar = ':' + parmVar;
          stmt += "DECLARE " + parmVar + " " + parmTypeName + "; ";
          // A slot holding anything but "?" was also given an input value, so that value seeds the
          // variable; the text NULL is cast to INTEGER whatever the declared type.
          if (initValue != null && !initValue.equals("?")) {
            stmt += "SET "
                + hostVar
                + " = "
                + (initValue.equals("NULL") ? "CAST(NULL AS INTEGER)" : initValue)
                + "; ";
          }
          // From here on, the argument list passes the variable, with a colon in front, instead of
          // the value.
          paramValues.setElementAt(hostVar, i);
        }
      }
    }
    String sc = procName + "(";
    if (paramValues != null) {
      boolean firstParam = true;
      for (int i = 0; i < paramValues.size(); i++) {
        String next = (String) paramValues.elementAt(i);
        if (firstParam == false) {
          sc += ", ";
        }
        firstParam = false;
        // A null slot is written as NULL.
        sc += next == null ? "NULL" : next;
      }
    }
    sc += ")";
    // For a function the call itself is the first VALUES column, which is why outColumn starts OUT
    // columns at 2.
    if (isFunction) {
      stmt += "VALUES(" + sc;
      if (outParamTypes != null) {
        stmt += ", ";
      }
    } else {
      if (outParamTypes != null) {
        // A procedure's OUT values are only reachable by selecting the variables after the CALL.
        stmt += "CALL " + sc + "; VALUES(";
      } else {
        stmt += "CALL " + sc;
      }
    }
    // Lists the host variables in slot order, the same order in which outColumn counts them.
    if (outParamTypes != null) {
      boolean firstOut = true;
      for (int i = 0; i < outParamTypes.size(); i++) {
        if (outParamTypes.elementAt(i) != null) {
          if (firstOut == false) {
            stmt += ", ";
          }
          firstOut = false;
          stmt += paramValues.elementAt(i);
        }
      }
      stmt += ")";
    } else if (isFunction) {
      stmt += ")";
    }
    stmt += ";";
    return stmt;
  }

  public boolean wasNull() throws SQLException {
    // Like the getters, this throws No ResultSet while callResultSet is null.
    checkForCallResultSet();
    return callResultSet.wasNull();
  }

  public int[] executeBatch() throws SQLException, BatchUpdateException {
    // Refuses calls with registered OUT parameters or a function result before handing over to the
    // superclass batch.
    if (outParamTypes != null) {
      throw new SQLException("CallableStatement.executeBatch does not allow OUT or INOUT parameters");
    }
    if (isFunction) {
      throw new SQLException("CallableStatement.executeBatch does not allow stored functions");
    }
    return super.executeBatch();
  }

  void checkForCallResultSet() throws SQLException {
    // callResultSet is not set in this class; every getter calls this first, so a read before it
    // exists throws No ResultSet instead of dereferencing null.
    if (callResultSet == null) {
      throw new SQLException("No ResultSet");
    }
  }

  // --- output data access

  public String getString(int parameterIndex) throws SQLException {
    // Each index-based getter reads the column that outColumn picks, so index 1 of a function is
    // column 1 and the OUT parameters follow.
    checkForCallResultSet();
    return callResultSet.getString(outColumn(parameterIndex));
  }

  public boolean getBoolean(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getBoolean(outColumn(parameterIndex));
  }

  public byte getByte(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getByte(outColumn(parameterIndex));
  }

  public short getShort(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getShort(outColumn(parameterIndex));
  }

  public int getInt(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getInt(outColumn(parameterIndex));
  }

  public long getLong(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getLong(outColumn(parameterIndex));
  }

  public float getFloat(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getFloat(outColumn(parameterIndex));
  }

  public double getDouble(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getDouble(outColumn(parameterIndex));
  }

  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    // scale is ignored; the value comes back as callResultSet returns it.
    return getBigDecimal(parameterIndex);
  }

  public byte[] getBytes(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getBytes(outColumn(parameterIndex));
  }

  public Date getDate(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getDate(outColumn(parameterIndex));
  }

  public Time getTime(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getTime(outColumn(parameterIndex));
  }

  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getTimestamp(outColumn(parameterIndex));
  }

  public Object getObject(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getObject(outColumn(parameterIndex));
  }

  public Array getArray(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getArray(outColumn(parameterIndex));
  }

  public Blob getBlob(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getBlob(outColumn(parameterIndex));
  }

  public Clob getClob(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getClob(outColumn(parameterIndex));
  }

  public Ref getRef(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getRef(outColumn(parameterIndex));
  }

  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getBigDecimal(outColumn(parameterIndex));
  }

  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getDate(outColumn(parameterIndex), cal);
  }

  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getTime(outColumn(parameterIndex), cal);
  }

  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    checkForCallResultSet();
    return callResultSet.getTimestamp(outColumn(parameterIndex), cal);
  }

  public Object getObject(int parameterIndex, Map map) throws SQLException {
    checkForCallResultSet();
    // The map goes to callResultSet unchanged.
    return callResultSet.getObject(outColumn(parameterIndex), map);
  }

  // --- internal use

  /**
   * The column of the VALUES result that holds a parameter: a function's result comes first, then
   * the OUT parameters in the order of their place holders.
   */
  int outColumn(int parameterIndex) throws SQLException {
    // Index 1 of a function is its result, which has no slot.
    if (isFunction && parameterIndex == 1) {
      return 1;
    }
    // Example: in {? = call f(?, ?)} with both place holders OUT, getInt(3) maps to slot 1, starts
    // at column 2 and adds 1 for OUT slot 0, which gives column 3.
    int slot = getPlaceHolderIndex(parameterIndex - 1);
    int column = isFunction ? 2 : 1;
    // Only OUT slots before this one add a column, because input slots and literals do not appear
    // in VALUES.
    for (int i = 0; i < slot; i++) {
      if (outParamTypes.elementAt(i) != null) {
        column++;
      }
    }
    return column;
  }

  /**
   * Takes a zero-based JDBC index and returns the slot in specValues of the matching place holder,
   * skipping literal arguments. Example: with specValues [1, ?, 'x', ?], index 1 gives slot 3.
   * Throws when there is no such place holder.
   */
  int getPlaceHolderIndex(int parameterIndex) throws SQLException {
    if (isFunction) {
      // For a function, index 0 is the result and the first place holder is index 1, so one is
      // taken off.
      if (parameterIndex == 0) {
        throw new SQLException("Cannot access place holder for function result");
      }
      parameterIndex--;
    }
    if (specValues == null) {
      // no parameters
      throw new SQLException("No place holder for actual value");
    }
    // On first use paramValues starts as a copy of the parsed arguments, so literals stay in their
    // slots and unset place holders hold "?".
    if (paramValues == null) {
      paramValues = new Vector(specValues.size());
      for (int i = 0; i < specValues.size(); i++) {
        paramValues.addElement(specValues.elementAt(i));
      }
    }
    for (int i = 0; i < specValues.size(); i++) {
      if (((String) specValues.elementAt(i)).equals("?")) {
        parameterIndex--;
        if (parameterIndex < 0) {
          return i;
        }
      }
    }
    throw new SQLException("No place holder for actual value");
  }

  void insertIntoParamValues(int parameterIndex, String element) throws SQLException {
    // Stores the value's text in the slot for a zero-based place-holder index, replacing the "?"
    // or any earlier value; buildSQLString writes it into the call as it is.
    parameterIndex = getPlaceHolderIndex(parameterIndex);
    paramValues.setElementAt(element, parameterIndex);
  }

  /**
   * Every method from here to the end of the class only calls PerfUtils.notImpl and, where a value
   * is due, returns null, false or zero; none of them uses the slot mapping above.
   */
  @Override
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, int scale)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, String typeName)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public URL getURL(int parameterIndex) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public void setURL(String parameterName, URL val) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNull(String parameterName, int sqlType) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBoolean(String parameterName, boolean x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setByte(String parameterName, byte x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setShort(String parameterName, short x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setInt(String parameterName, int x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setLong(String parameterName, long x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setFloat(String parameterName, float x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setDouble(String parameterName, double x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setString(String parameterName, String x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBytes(String parameterName, byte[] x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setDate(String parameterName, Date x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setTime(String parameterName, Time x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType, int scale)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setObject(String parameterName, Object x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, int length)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public String getString(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public boolean getBoolean(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return false;
  }

  @Override
  public byte getByte(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public short getShort(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public int getInt(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public long getLong(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public float getFloat(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public double getDouble(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public byte[] getBytes(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Date getDate(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Time getTime(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Object getObject(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Ref getRef(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Blob getBlob(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Clob getClob(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Array getArray(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public URL getURL(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public RowId getRowId(int parameterIndex) throws SQLException {
    // getRowId by index, like the other index-based reads from here down to getObject with a
    // Class, does not go through outColumn.
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public RowId getRowId(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public void setRowId(String parameterName, RowId x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNString(String parameterName, String value) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value, long length)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNClob(String parameterName, NClob value) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream, long length)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public NClob getNClob(int parameterIndex) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public NClob getNClob(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public String getNString(int parameterIndex) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public String getNString(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public void setBlob(String parameterName, Blob x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setClob(String parameterName, Clob x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x, long length)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader, long length)
      throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setClob(String parameterName, Reader reader) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public void setNClob(String parameterName, Reader reader) throws SQLException {
    PerfUtils.notImpl();
  }

  @Override
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    // Returns null whatever the type, unlike the Map form above, which reads through outColumn.
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }
}
