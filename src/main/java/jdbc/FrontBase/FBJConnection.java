/*
 * Implements a JDBC Connection that talks to a database server over one socket, sending commands
 * as a one-character prefix plus text and parsing each text reply into an FBJMetaData.
 * createConnection finds host and port in one of three ways: through an exec lookup, from a fixed
 * host and port, or from the first running entry of a cluster list. It then secures the socket,
 * sends the database password, opens a session and may set the time zone. SQL goes through
 * executeDirectSQL or executePrepareSQL to sendCommand, which reconnects once on failure.
 * checkMetaData then keeps the reply in fbjMetaData, turns server errors into SQLException and
 * adds warnings to the chain. Fetch and LOB methods use the socket directly, sending a length
 * header before data or reading a byte count from the reply before the bytes.
 */
package jdbc.FrontBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.UnknownHostException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Executor;

public
class FBJConnection
	implements	Connection
{
    /**
     * Read again on every reconnect from createConnection; close sets it to null.
     */
    FBJURL connectionURL;
    FBJSocket dbSocket;
    /**
     * Holds the reply of the last command that went through reply2MetaData or checkMetaData.
     * getCatalog reads catalogName from it, and fetch stores raw row bytes in it.
     */
    FBJMetaData fbjMetaData;
    
    /**
     * Head of the warning chain. addWarning appends to it, checkMetaData replaces it with the
     * result of formatWarnings, and clearWarnings and close drop it.
     */
    SQLWarning warnings;
    
    String databaseName;
    String hostName;
    int port;

    /**
     * Set only for URL types 1 and 3 and null for type 2, so digestingExec may have to build one
     * for hostName.
     */
    FBJExecHandler execHdlr;

    /**
     * Held as the SQL words sent in SET TRANSACTION rather than as JDBC constants; the getters map
     * them back.
     */
    String isolationLevel;
    String accessMode;
    String lockingDiscipline;
    boolean autoCommit;

    /**
     * Used by setLockingDiscipline and getLockingDiscipline. They reuse 1, 2 and 4, the same
     * numbers as three java.sql isolation constants, so values meant for the two setters must not
     * be swapped.
     */
    public static final int PESSIMISTIC = 1;
    public static final int DEFERRED = 2;
    public static final int OPTIMISTIC = 4;
    /**
     * 16 lies outside the JDBC isolation constants 1, 2, 4 and 8, so it can share
     * setTransactionIsolation's switch with them.
     */
    public static final int TRANSACTION_VERSIONED = 16;


public
FBJConnection(FBJURL connectionURL)
    throws SQLException
{
    this.connectionURL = connectionURL;
    // The constructor returns only with an open session; on any failure createConnection closes
    // the socket it opened and throws.
    createConnection();
}

private
void createConnection()
    throws SQLException
{
    // Because every field is reset here, a reconnect from sendCommand also returns isolation,
    // access mode, locking and auto-commit to their defaults, and settings made on the old session
    // are not resent.
    this.hostName = null;
    this.execHdlr = null;
    // The socket of an earlier connection is closed before it is dropped.
    if (this.dbSocket != null) try { this.dbSocket.close(); } catch (IOException e) { }
    this.dbSocket = null;
    this.fbjMetaData = null;
    
    this.warnings = null;
    
    this.isolationLevel = "SERIALIZABLE";
    this.accessMode = "READ WRITE";
    this.lockingDiscipline = "PESSIMISTIC";
    this.autoCommit = true;

    try {
        // The type property chooses how host and port are found. A missing or non-numeric value
        // throws NumberFormatException, which the catch below turns into SQLException.
        switch (Integer.parseInt(this.connectionURL.getProperty("type"))) {
            case 1:
                this.databaseName = this.connectionURL.getProperty("database");

                // We need an execHdlr to get the port number
                try {
                    // The assignment inside the argument sets hostName before the handler is
                    // built, so the unknown-host message can name it.
                    this.execHdlr = new FBJExecHandler(this.hostName = this.connectionURL.getProperty("host"));
                }
                catch (UnknownHostException e) {
                    throw new SQLException("No such host: " + this.hostName);
                }

                if (this.execHdlr.statusForDatabaseNamed(this.databaseName) == FBJDatabaseDefs.FBUnknownStatus) {
                    throw new SQLException("Database - " + this.databaseName + " - is unknown");
                }

                if (this.execHdlr.statusForDatabaseNamed(this.databaseName) != FBJDatabaseDefs.FBRunning) {
                    throw new SQLException("Database - " + this.databaseName + " - is not running");
                }

                // For type 1 the port comes from the exec on the host, not from the URL.
                this.port = this.execHdlr.portNumberForDatabaseNamed(this.databaseName);
                break;
            case 2:
                this.hostName = this.connectionURL.getProperty("host");
                // Type 2 connects straight to the given port and never builds an exec handler.
                this.port = Integer.parseInt(this.connectionURL.getProperty("port"));
                break;
            case 3:
                int index;
                // With cluster 2, if database0 on host0 is not running, index 0 is not the last,
                // so the loop continues. If database1 on host1 runs, the loop breaks with
                // databaseName, hostName and execHdlr all left on entry 1.
                int max = Integer.parseInt(this.connectionURL.getProperty("cluster"));
                // The first entry whose database reports running wins. An entry whose exec cannot
                // be reached counts as not running.
                for (index = 0; index < max; ++index) {
                    this.databaseName = this.connectionURL.getProperty("database" + index);
                    try {
                        this.execHdlr = new FBJExecHandler(this.hostName = this.connectionURL.getProperty("host" + index));
                    }
                    catch (Exception e) {
                        this.execHdlr = null;
                    }
                    
                    // Break if database is running on host
                    if (this.execHdlr != null && this.execHdlr.statusForDatabaseNamed(this.databaseName) == FBJDatabaseDefs.FBRunning) {
                        break;
                    }
                    
                    if (this.execHdlr == null || this.execHdlr.statusForDatabaseNamed(this.databaseName) != FBJDatabaseDefs.FBRunning) {

                        // If this is not the last entry, continue
                        if (index != max - 1) {
                            continue;
                        }
                        // ...otherwise throw

                        StringBuffer buf = new StringBuffer();
                        for (int i = 0; i < max; ++i) {
                            if (i != 0) {
                                buf.append(", ");
                            }
                            buf.append(this.connectionURL.getProperty("database" + i));
                            buf.append("@");
                            buf.append(this.connectionURL.getProperty("host" + i));
                        }

                        // For max 2 the message reads "Databases - d0@h0, d1@h1 - are not
                        // running"; for max 1 the singular forms are used.
                        throw new SQLException("Database" + ((max == 1) ? "" : "s") + " - " + buf.toString() + " - " + ((max == 1) ? "is" : "are") + " not running");
                    }
                }
                this.port = this.execHdlr.portNumberForDatabaseNamed(this.databaseName);
                break;
            default:
                // Any other type leaves hostName null and port at its current value when the
                // socket is opened below.
                break;
        }

        this.dbSocket = new FBJSocket(this.hostName, this.port);

        // The socket must be secured before anything, including the database password, is written
        // to it.
        if (!this.dbSocket.checkForSecureCommunication()) {
            throw new SQLException("Could not secure communication with server");
        }

        String byPass = this.connectionURL.getProperty("databasePassword");
        
        if (byPass == null) {
            byPass = "";
        }
        
        // The database password is sent with prefix S, and an absent one is sent as empty. Only a
        // reply beginning with 00000 is accepted.
        this.dbSocket.writeStringWithProtocol("S" + byPass);
        
        if (!this.dbSocket.receiveStringWithProtocol().startsWith("00000")) {
            throw new SQLException("Incorrect database password");
        }

        createSession(this.connectionURL.getProperty("sessionID"),
            this.connectionURL.getProperty("user"),
            this.connectionURL.getProperty("password"),
            this.connectionURL.getProperty("systemUser"));

        // The server's version string is parsed as a number, and from 3.5 upward the session takes
        // the JVM's default time zone. A non-numeric version throws and ends the connection
        // attempt.
        if (Double.parseDouble(getMetaData().getDatabaseProductVersion()) >= 3.5) {
            setSessionTimeZone(TimeZone.getDefault());
        }
    }
    catch (Exception e) {
        // Every failure here, including NumberFormatException and I/O errors, reaches the caller
        // as an SQLException carrying only the message, and a socket opened is closed.
        if (this.dbSocket != null) try { this.dbSocket.close(); } catch (IOException x) { }
        throw new SQLException(e.getMessage());
    }
}

private
void createSession(String sessionID, String user, String password, String sysUser)
    throws Exception
{
    // Only the user is required. The other values default to session JDBC, an empty password and
    // system user AnyUser, and user and system user are upper-cased. With user bob and the rest
    // null, the command is Z$JDBC$BOB$$ANYUSER.
    if (sessionID == null) {
        sessionID = "JDBC";
    }
    if (user == null) {
        throw new SQLException("Missing user name");
    }
    if (password == null) {
        password = "";
    }
    if (sysUser == null) {
        sysUser = "AnyUser";
    }

    if (this.dbSocket == null) {
        throw new Exception("Socket is not connected");
    }

    // The reply is parsed only to count its errors and is not stored in fbjMetaData.
    FBJMetaData meta = new FBJMetaData(sendCommand("Z$" + sessionID + "$" + user.toUpperCase() + "$" + password + "$" + sysUser.toUpperCase()));
    
    if (meta.errorCount > 0) {
        throw new SQLException("Error during createSession");
    }
}

public
void setSessionTimeZone(TimeZone zone)
    throws SQLException
{
    try {
        // SQLException from the server is caught here, so a rejected zone does not reach the
        // caller.
        checkMetaData(executeDirectSQL("SET TIME ZONE '" + zone.getID() + "';"));
    }
    catch (SQLException e) {
    }
}

public
void clearWarnings()
    throws SQLException
{
    this.warnings = null;
}

public
void close()
    throws SQLException
{
    // Metadata is released before the socket. If closing the socket throws, the remaining fields
    // keep their values. A closed connection is left as it is.
    if (this.dbSocket == null)
        return;
    if (this.fbjMetaData != null) {
        this.fbjMetaData.close();
        this.fbjMetaData = null;
    }
    
    try {
        this.dbSocket.close();
        this.dbSocket = null;
    }
    catch (Exception e) {
        throw new SQLException(e.getMessage());
    }

    this.connectionURL = null;
    this.execHdlr = null;
    this.warnings = null;
    this.hostName = null;
    this.databaseName = null;
    this.isolationLevel = null;
    this.accessMode = null;
    this.lockingDiscipline = null;
}

public
void commit()
    throws SQLException
{
    // commit and rollback send plain SQL whatever autoCommit holds.
    checkMetaData(executeDirectSQL("COMMIT;"));
}

public
Statement createStatement()
    throws SQLException
{
    // Statements made without arguments are forward-only and read-only.
    return new FBJStatement(this, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
}

public
Statement createStatement(int resultSetType, int resultSetConcurrency)
    throws SQLException
{
    // Only the three ResultSet type constants and the two concurrency constants pass; prepareCall
    // and prepareStatement repeat these checks.
    if (resultSetType != ResultSet.TYPE_FORWARD_ONLY
        && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
        && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
        throw new SQLException("Illegal value for resultSetType");
    }
    if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY &&
        resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
        throw new SQLException("Illegal value for resultSetConcurrency");
    }

    return new FBJStatement(this, resultSetType, resultSetConcurrency);
}

public
boolean getAutoCommit()
{
    return this.autoCommit;
}

public
String getCatalog()
    throws SQLException
{
    // checkMetaData stores this query's reply as fbjMetaData, and catalogName is then read from
    // that reply.
    checkMetaData(executeDirectSQL("VALUES(CURRENT_CATALOG);"));

    return this.fbjMetaData.catalogName;
}

public
DatabaseMetaData getMetaData()
    throws SQLException
{
    // A new FBJDatabaseMetaData is built on each call; createConnection uses one to read the
    // server version.
    return new FBJDatabaseMetaData(this);
}

public
int getTransactionIsolation()
    throws SQLException
{
    // Any string that matches none of these, such as VERSIONED, maps to TRANSACTION_VERSIONED.
    // After setTransactionIsolation(TRANSACTION_READ_COMMITTED), this method returns
    // TRANSACTION_REPEATABLE_READ.
    if (this.isolationLevel.equals("READ UNCOMMITTED")) {
        return Connection.TRANSACTION_READ_UNCOMMITTED;
    }
    else if (this.isolationLevel.equals("READ COMMITTED")) {
        return Connection.TRANSACTION_READ_COMMITTED;
    }
    else if (this.isolationLevel.equals("REPEATABLE READ")) {
        return Connection.TRANSACTION_REPEATABLE_READ;
    }
    else if (this.isolationLevel.equals("SERIALIZABLE")) {
        return Connection.TRANSACTION_SERIALIZABLE;
    }
    else {
        /* VERSIONED */
        return FBJConnection.TRANSACTION_VERSIONED;
    }
}

/*	DEFERRED, OPTIMISTIC, PESSIMISTIC	*/
public
int getLockingDiscipline()
{
    // Any value other than PESSIMISTIC or DEFERRED reports OPTIMISTIC.
    if (this.lockingDiscipline.equals("PESSIMISTIC")) {
        return FBJConnection.PESSIMISTIC;
    }
    else if (this.lockingDiscipline.equals("DEFERRED")) {
        return FBJConnection.DEFERRED;
    }
    else {
        return FBJConnection.OPTIMISTIC;
    }
}

public
Map getTypeMap()
{
    // No type map is kept, so null is returned.
    return null;
}

public
SQLWarning getWarnings()
    throws SQLException
{
    return this.warnings;
}

public
boolean isClosed()
    throws SQLException
{
    // A null socket marks a connection that is closed or was never opened; otherwise the socket's
    // connected state decides.
    if (this.dbSocket == null) {
        return true;
    }
    else {
        return !this.dbSocket.isConnected();
    }
}

public
boolean isReadOnly()
    throws SQLException
{
    // accessMode becomes READ ONLY through setReadOnly(true) or through the two isolation levels
    // that force it.
    return this.accessMode.equals("READ ONLY");
}

public
String nativeSQL(String sql)
    throws SQLException
{
    // SQL is passed to the server as written.
    return sql;
}

public
CallableStatement prepareCall(String sql)
    throws SQLException
{
    return new FBJCallableStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
}

public
CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
{
    if (resultSetType != ResultSet.TYPE_FORWARD_ONLY
        && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
        && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
        throw new SQLException("Illegal value for resultSetType");
    }
    if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY &&
        resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
        throw new SQLException("Illegal value for resultSetConcurrency");
    }

    return new FBJCallableStatement(this, sql, resultSetType, resultSetConcurrency);
}

public
PreparedStatement prepareStatement(String sql)
    throws SQLException
{
    return new FBJPreparedStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
}

public
PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
{
    if (resultSetType != ResultSet.TYPE_FORWARD_ONLY
        && resultSetType != ResultSet.TYPE_SCROLL_INSENSITIVE
        && resultSetType != ResultSet.TYPE_SCROLL_SENSITIVE) {
        throw new SQLException("Illegal value for resultSetType");
    }
    if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY &&
        resultSetConcurrency != ResultSet.CONCUR_UPDATABLE) {
        throw new SQLException("Illegal value for resultSetConcurrency");
    }

    return new FBJPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
}

public
void rollback()
    throws SQLException
{
    checkMetaData(executeDirectSQL("ROLLBACK;"));
}

public
void setAutoCommit(boolean autoCommit)
    throws SQLException
{
    // The field changes only after the server accepts the statement, so a failure keeps the old
    // value.
    checkMetaData(executeDirectSQL("SET COMMIT " + (autoCommit ? "TRUE;" : "FALSE;")));
    
    this.autoCommit = autoCommit;
}

public
void setCatalog(String name)
    throws SQLException
{
    // The name is upper-cased and placed in quotes inside the statement.
    checkMetaData(executeDirectSQL("SET CATALOG '" + name.toUpperCase() + "';"));
}

public
void setLockingDiscipline(int lockingLevel)
    throws SQLException
{
    String ld;

    // An unknown value throws before anything is sent.
    if (lockingLevel == FBJConnection.PESSIMISTIC) {
        ld = "PESSIMISTIC";
    }
    else if (lockingLevel == FBJConnection.DEFERRED) {
        ld = "DEFERRED";
    }
    else if (lockingLevel == FBJConnection.OPTIMISTIC) {
        ld = "OPTIMISTIC";
    }
    else {
        throw new SQLException("Unknown locking discipline: " + lockingLevel);
    }

    // With the defaults and DEFERRED, this sends SET TRANSACTION ISOLATION LEVEL SERIALIZABLE,
    // LOCKING DEFERRED, READ WRITE, and executeDirectSQL adds the semicolon. lockingDiscipline
    // changes only after the server accepts it.
    checkMetaData(executeDirectSQL("SET TRANSACTION " +
        "ISOLATION LEVEL " + this.isolationLevel + ", " +
        "LOCKING " + ld + ", " +
        this.accessMode));

    this.lockingDiscipline = ld;
}

public
void setReadOnly(boolean readOnly)
    throws SQLException
{
    // accessMode changes before the statement is sent, so it keeps the new value even when the
    // server rejects the statement.
    this.accessMode = (readOnly ? "READ ONLY" : "READ WRITE");

    StringBuffer buf = new StringBuffer();
    buf.append("SET TRANSACTION ");
    buf.append("ISOLATION LEVEL ");
    buf.append(this.isolationLevel);
    buf.append(", LOCKING ");
    buf.append(this.lockingDiscipline);
    buf.append(", ");
    buf.append(this.accessMode);
    
    checkMetaData(executeDirectSQL(buf.toString()));
}

public
void setTransactionIsolation(int isolationLevel)
    throws SQLException
{
    // READ_COMMITTED and REPEATABLE_READ both become REPEATABLE READ, and READ_UNCOMMITTED and
    // TRANSACTION_VERSIONED also switch access to READ ONLY. The fields change before the
    // statement is sent.
    switch (isolationLevel) {
        case Connection.TRANSACTION_READ_UNCOMMITTED:
            this.isolationLevel = "REPEATABLE READ";
            this.accessMode = "READ ONLY";
            break;
        case Connection.TRANSACTION_READ_COMMITTED:
        case Connection.TRANSACTION_REPEATABLE_READ:
            this.isolationLevel = "REPEATABLE READ";
            break;
        case Connection.TRANSACTION_SERIALIZABLE:
            this.isolationLevel = "SERIALIZABLE";
            break;
        case FBJConnection.TRANSACTION_VERSIONED:
            this.isolationLevel = "VERSIONED";
            this.accessMode = "READ ONLY";
            break;
        default:
            throw new SQLException("Unknown isolation level: " + isolationLevel);
    }

    checkMetaData(executeDirectSQL("SET TRANSACTION " +
        "ISOLATION LEVEL " + this.isolationLevel + ", " +
        "LOCKING " + this.lockingDiscipline + ", " +
        this.accessMode));
}

/**
 * The JDBC Driver does not support custom type maps
 */
public
void setTypeMap(Map typeMap)
{
}
//========================================================================//
void addWarning(SQLWarning sqlw)
{
    // Later warnings go through setNextWarning on the head, which appends them at the end of the
    // chain.
    if (this.warnings == null) {
        this.warnings = sqlw;
    }
    else {
        this.warnings.setNextWarning(sqlw);
    }
}

private
FBJMetaData reply2MetaData(String reply)
{
	// A reply starting with ~ holds several metadata parts. The first component gives their count,
	// and each of the next count components becomes an FBJMetaData. The first part becomes
	// fbjMetaData and carries the whole list. Any other reply is a single metadata, and both paths
	// replace fbjMetaData.
	if (reply.charAt(0) == '~')
	{
		Vector params = FBJUtils.componentsSeparatedByChar(reply.substring(1), '~');
		int count = Integer.parseInt((String)params.elementAt(0));
		Vector metaDataArray = new Vector(count);
		for (int ix = 1; ix <= count; ix++)
			metaDataArray.add(new FBJMetaData((String)params.elementAt(ix)));
		this.fbjMetaData = (FBJMetaData)metaDataArray.elementAt(0);
		this.fbjMetaData.setMetaDataArray(metaDataArray);
	}
	else
		this.fbjMetaData = new FBJMetaData(reply);

	return this.fbjMetaData;
}

private
synchronized String sendCommand(String string)
    throws SQLException
{
	// ix counts reconnects. The first failure rebuilds the connection and resends the same
	// command, and a second failure throws. The method is synchronized, but the methods that use
	// dbSocket directly do not take this lock.
	int ix = 0;	

	while (true)
	{
		try
		{
			this.dbSocket.writeStringWithProtocol(string);
			return this.dbSocket.receiveStringWithProtocol();
		}
		catch (Exception e) {
			if (ix == 0) {
				// If createConnection itself throws, its SQLException leaves this method at once,
				// without another try.
				createConnection();
				ix += 1;
			}
			else {
				throw new SQLException(e.getMessage());
			}
		}
	}
}

protected
FBJMetaData executePrepareSQL(String sql)
    throws SQLException
{
    // A semicolon is added only when missing, so SELECT 1 becomes APREPARE SELECT 1; and SELECT 1;
    // is sent unchanged after the prefix.
    String terminator = (sql.endsWith(";")) ? "" : ";";

    return reply2MetaData(sendCommand("APREPARE " + sql + terminator));
}

protected
FBJMetaData executeDirectSQL(String sql)
    throws SQLException
{
    String terminator = (sql.endsWith(";")) ? "" : ";";

    // For example, COMMIT is sent as ACOMMIT;.
    return reply2MetaData(sendCommand("A" + sql + terminator));
}

byte[]
fetch(int rows, String hdl)
    throws SQLException
{
    // Raw data is cleared first, so a null return leaves no earlier rows in fbjMetaData. The
    // request is B, the handle, $ and the row count, written straight to the socket without
    // sendCommand's reconnect.
    this.fbjMetaData.setRawData(null);
    
    try {
        this.dbSocket.writeStringWithProtocol("B" + hdl + "$" + rows);
        FBJMetaData meta = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
        // The reply's batchSize is the number of bytes that follow on the socket. If either
        // batchSize or rowCount is zero, nothing more is read.
        if (meta.batchSize == 0 || meta.rowCount == 0) {
            return null;
        }
        this.fbjMetaData.setRawData(this.dbSocket.receiveBytes(meta.batchSize));
    }
    catch (Exception e) {
        throw new SQLException(e.getMessage());
    }

    return this.fbjMetaData.getRawData();
}

FBJMetaData
cancelFetch(String hdl)
    throws SQLException
{
	// Unlike fetch, this goes through sendCommand and so may reconnect.
	return new FBJMetaData(sendCommand("C" + hdl));
}

public
FBJMetaData
stopDatabase()
	throws SQLException
{
	FBJMetaData meta = null;
	
	try
	{
		// Command 1 is written straight to the socket. A failure whose message starts with "Could
		// not read from socket:" is ignored, and null is then returned. The socket is closed, but
		// the field keeps its reference.
		this.dbSocket.writeStringWithProtocol("1");
		meta = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		this.dbSocket.close();
	}
	catch (Exception e) {
		if (!e.getMessage().startsWith("Could not read from socket:"))
			throw new SQLException(e.getMessage());
	}

	return meta;
}

//	Writting LOBs
public
String
writeBLOB(byte[] bytes)
	throws SQLException
{
	// The header is H plus the byte count padded with zeros to ten digits. For 1234 bytes,
	// substring(0, 7) gives H000000, so the header is H0000001234. The reply to header and bytes
	// carries the new LOB handle.
	String lenPre = "H0000000000";
	String lenStr = String.valueOf(bytes.length);
	String hdl = null;

	lenStr = new StringBuffer().append(lenPre.substring(0, 11 - lenStr.length())).append(lenStr).toString();
	
	try
	{
		this.dbSocket.writeStringWithProtocol(lenStr);
		this.dbSocket.writeBytes(bytes);
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
		hdl = fbjMetaData.blobHandle;
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
	
	return hdl;
}

public
String writeBLOB(InputStream is, int num)
    throws SQLException
{
    return this.writeFromInputStream(is, num, 'H');
}

String writeBLOB(Reader reader, int num)
	throws SQLException
{
	return this.writeFromReader(reader, num, 'H');
}

String writeCLOB(Reader reader, int num)
	throws SQLException
{
	return this.writeFromReader(reader, num, 'I');
}

String writeCLOB(InputStream is, int num)
	throws SQLException
{
	return this.writeFromInputStream(is, num, 'I');
}

public
String writeCLOB(String string)
	throws SQLException
{
	String lenPre = "I0000000000";
	String lenStr;
	String hdl = null;
	byte[] bytes;

	try
	{
		// The length sent is the UTF-8 byte count, not the character count: the one-character
		// string é goes out as header I0000000002.
		bytes = string.getBytes("UTF8");
		lenStr = String.valueOf(bytes.length);
		
		lenStr = new StringBuffer().append(lenPre.substring(0, 11 - lenStr.length())).append(lenStr).toString();
		
		this.dbSocket.writeStringWithProtocol(lenStr);
		this.dbSocket.writeBytes(bytes);
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
		hdl = fbjMetaData.blobHandle;
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
	
	return hdl;
}

String writeCHARACTER(InputStream is, int num)
	throws SQLException
{
	return this.writeFromInputStream(is, num, 'G');
}

String writeCHARACTER(Reader reader, int num)
	throws SQLException
{
	return this.writeFromReader(reader, num, 'G');
}

// Support for Streams
String writeFromReader(Reader reader, int num, char type)
	throws SQLException
{
	StringBuffer sb = new StringBuffer();
	String hdl = null;
	int i;
	byte[] bytes;
	String lenStr;

	try
	{
		// The whole Reader is read into memory first. num is checked against the number of
		// characters, while the header counts UTF-8 bytes, so é with num 1 passes and is sent as
		// the type followed by 0000000002.
		while ((i = reader.read()) != -1) {
			sb.append((char)i);
		}
	
		if (sb.length() != num)
			throw new SQLException("The specified length does not correspond with the characters in the Reader: " + reader);
	
		bytes = sb.toString().getBytes("UTF8");
		
		String lenPre = "0000000000";
		lenStr = String.valueOf(bytes.length);
		lenStr = new StringBuffer().append(type).append(lenPre.substring(0, 10 - lenStr.length())).append(lenStr).toString();
		
		this.dbSocket.writeStringWithProtocol(lenStr);
		this.dbSocket.writeBytes(bytes, bytes.length);
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
		hdl = fbjMetaData.blobHandle;
        sb = null;
        bytes = null;
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
	
	return hdl;
}

String writeFromInputStream(InputStream is, int num, char type)
	throws SQLException
{
	String lenPre = "0000000000";
	// This header uses num as given because the bytes are streamed without a known total: type H
	// with num 42 gives H0000000042.
	String lenStr = String.valueOf(num);
	
	lenStr =	new StringBuffer().append(type).
					append(lenPre.substring(0, 10 - lenStr.length())).
					append(lenStr).
					toString();

	try
	{
		this.dbSocket.writeStringWithProtocol(lenStr);

		byte[] buffer = new byte[16384];

		// Cycle through the InputStream, taking no more than the num bytes announced
		while (num > 0)
		{
			// Each read asks for at most the bytes still owed, so no more than num bytes are taken
			// even from a longer stream.
			int length = is.read(buffer, 0, Math.min(num, buffer.length));
			if (length < 0) {
				// The stream ended early: zeros make up the length announced, so that the server
				// reads no further than this value, and the call fails.
				this.dbSocket.writeBytes(new byte[num]);
				// The reply to the padded data is read and discarded, so the next command does not
				// read it as its own reply.
				this.dbSocket.receiveStringWithProtocol();
				throw new SQLException("The stream ended " + num + " bytes before its length");
			}
			this.dbSocket.writeBytes(buffer, length);
			num -= length;
		}
        
		buffer = null;
        
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
        
		return fbjMetaData.blobHandle;
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}	
}

byte[]
readBlob(String hdl)
	throws SQLException
{
	byte[] bytes;

	try
	{
		// J plus the handle asks for the LOB. The reply's batchSize gives the byte count, and
		// exactly that many bytes are then read into an array.
		this.dbSocket.writeStringWithProtocol("J" + hdl);
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
		
		bytes = new byte[fbjMetaData.batchSize];
		this.dbSocket.receiveBytes(bytes);
        fbjMetaData = null;
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
	
	return bytes;
}

String
readCLOB(String hdl)
	throws SQLException
{
	byte[] bytes;
	String string;

	try
	{
		this.dbSocket.writeStringWithProtocol("J" + hdl);
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
			
		bytes = new byte[fbjMetaData.batchSize];
		this.dbSocket.receiveBytes(bytes);
		// The bytes are decoded as UTF-8, the same encoding writeCLOB uses.
		string = new String(bytes, "UTF8");
        fbjMetaData = null;
        bytes = null;
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
	
	return string;
}

// Support for streams
FBJInputStream
getInputStream(String hdl)
	throws SQLException
{
	try
	{
		// Unlike readBlob and readCLOB, this method reads no data bytes itself; they stay on the
		// socket for the returned stream.
		this.dbSocket.writeStringWithProtocol("J" + hdl);
		FBJMetaData fbjMetaData = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
		if (fbjMetaData.errorsFound())
			throw new SQLException(this.errorMetaData(fbjMetaData).allErrorMessages());
		// The returned stream reads from the socket's own stream, bounded by the batch size.
		return new FBJInputStream(this.dbSocket.getStream(), fbjMetaData.batchSize);
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
}
//========================================================================//
void checkMetaData(FBJMetaData fbjMetaData)
	throws	SQLException
{
	// The reply becomes fbjMetaData even when it holds errors. formatWarnings merges warnings into
	// the chain before any error is thrown, so warnings in the same reply are kept.
	this.fbjMetaData = fbjMetaData;

	if (this.fbjMetaData.errorsFound() || this.fbjMetaData.warningsFound())
	{
		FBJErrorMetaData errorMetaData = this.errorMetaData(this.fbjMetaData);
	
		if (this.fbjMetaData.warningsFound())
			this.warnings = errorMetaData.formatWarnings(this.warnings);
	
		if (errorMetaData.errorMessages.size() > 0)
			throw new SQLException(errorMetaData.allErrorMessages());
        
        errorMetaData = null;
	}
}

FBJErrorMetaData
errorMetaData(FBJMetaData fbjMetaData)
	throws SQLException
{
	// Returns null when errorCount is zero. Error text comes with the reply when message is set;
	// otherwise command 9 asks the server for it.
	if (fbjMetaData.errorCount == 0)
		return null;
	
	if (fbjMetaData.message != null)
		return new FBJErrorMetaData(this, fbjMetaData.message);
	
	FBJMetaData fbjError;
	
	try
	{
		this.dbSocket.writeStringWithProtocol("9");
		fbjError = new FBJMetaData(this.dbSocket.receiveStringWithProtocol());
	}
	catch (Exception e) {
		throw new SQLException(e.getMessage());
	}
	
	return new FBJErrorMetaData(this, fbjError.message);
}

public
void setDatabasePassword(String password)
	throws Exception
{
	if (this.dbSocket == null)
		throw new Exception("Socket is not connected");
	// The exec digests the password under the name _SYSTEM, and the result is sent after T.
	checkMetaData(new FBJMetaData(sendCommand("T" + digestingExec().digestPassword("_SYSTEM", password))));
}

/**
 * The exec that digests passwords: the connection's own, or on a host:port connection, which has
 * none, the exec on the connection's host.
 */
private
FBJExecHandler digestingExec()
	throws Exception
{
	return (this.execHdlr != null) ? this.execHdlr : new FBJExecHandler(this.hostName);
}

public
void setPasswordForUser(String user, String oldPassword, String newPassword)
	throws Exception
{
	if (this.dbSocket == null)
		throw new Exception("Socket is not connected");
	
	// The user name is upper-cased before both digests, and the command reads 5$USER$, then the
	// old digest, $ and the new digest.
	user = user.toUpperCase();
	FBJExecHandler exec = digestingExec();
	checkMetaData(new FBJMetaData(sendCommand("5$" +
							user + "$" +
							exec.digestPassword(user, oldPassword) + "$" +
							exec.digestPassword(user, newPassword))));
}

@Override
public
void setHoldability(int holdability)
    throws SQLException
{
    // This method and the other unsupported JDBC methods below call PerfUtils.notImpl, then return
    // null, 0 or false as their type needs.
    PerfUtils.notImpl();
}

@Override
public
int getHoldability()
    throws SQLException
{
    PerfUtils.notImpl();
    return 0;
}

@Override
public
Savepoint setSavepoint()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
Savepoint setSavepoint(String name)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
void rollback(Savepoint savepoint)
    throws SQLException
{
    PerfUtils.notImpl();
}

@Override
public
void releaseSavepoint(Savepoint savepoint)
    throws SQLException
{
    PerfUtils.notImpl();
}

@Override
public
Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
PreparedStatement prepareStatement(String sql, int[] columnIndexes)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
PreparedStatement prepareStatement(String sql, String[] columnNames)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
Clob createClob()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
Blob createBlob()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
NClob createNClob()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
SQLXML createSQLXML()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
boolean isValid(int timeout)
    throws SQLException
{
    PerfUtils.notImpl();
    return false;
}

@Override
public
void setClientInfo(String name, String value)
    throws SQLClientInfoException
{
    // The client info setters throw SQLClientInfoException directly rather than calling
    // PerfUtils.notImpl.
    throw new SQLClientInfoException("Not implemented", null);
}

@Override
public
void setClientInfo(Properties properties)
    throws SQLClientInfoException
{
    throw new SQLClientInfoException("Not implemented", null);
}

@Override
public
String getClientInfo(String name)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
Properties getClientInfo()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
Array createArrayOf(String typeName, Object[] elements)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
Struct createStruct(String typeName, Object[] attributes)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
void setSchema(String schema)
    throws SQLException
{
    PerfUtils.notImpl();
}

@Override
public
String getSchema()
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
void abort(Executor executor)
    throws SQLException
{
    PerfUtils.notImpl();
}

@Override
public
void setNetworkTimeout(Executor executor, int milliseconds)
    throws SQLException
{
    PerfUtils.notImpl();
}

@Override
public
int getNetworkTimeout()
    throws SQLException
{
    PerfUtils.notImpl();
    return 0;
}

@Override
public
<T> T unwrap(Class<T> iface)
    throws SQLException
{
    PerfUtils.notImpl();
    return null;
}

@Override
public
boolean isWrapperFor(Class<?> iface)
    throws SQLException
{
    PerfUtils.notImpl();
    return false;
}

}
