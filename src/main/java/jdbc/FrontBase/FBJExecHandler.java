package jdbc.FrontBase;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
	The FBJExecHandler class is used to establish a communication with the FrontBase exec and
	to send the different commands to it
**/
public class FBJExecHandler
{
 static final int ECMD_UNREGISTER=0;
 static final int ECMD_REGISTER=1;
 static final int ECMD_REREGISTER=9;
 static final int ECMD_STARTDB=2;
 static final int ECMD_CREATEDB=3;
 static final int ECMD_KILLDB=4;
 static final int ECMD_LISTOFDBS=5;
 static final int ECMD_GET_DBSTATUS=6;
 static final int ECMD_GET_PORTNUMBER=7;
 static final int ECMD_ENABLE_BROADCASTS=8;
 static final int ECMD_STOPEXEC=10;
 static final int ECMD_DELETEDB=11;
 static final int ECMD_GET_SQLERRORS_TXT=12;
 static final int ECMD_SET_LICENSE=13;
 static final int ECMD_GET_LICENSE=14;
 static final int ECMD_GET_CLIENT_ID=15;
 static final int ECMD_RENAMEDB=16;
 static final int ECMD_GET_KEYWORDS_TXT=17;
 static final int ECMD_GET_OPTIONS=18;
 static final int ECMD_DIGEST_PASSWORD=19;
 static final int ECMD_GET_AUTOSTART_INFO=20;
 static final int ECMD_SET_AUTOSTART_INFO=21;
 static final int ECMD_DELETEDB_PW=22;
 static final int ECMD_CREATEDB_PW=23;
 static final int ECMD_STARTDB_PW=24;
 static final int ECMD_RENAMEDB_PW=25;
 static final int FBEXEC_PORT=20020;
 
 private FBJSocket socket;
 protected String errorMsg;
 
 /**
	Constructs an FBJExecHandler object and registers with the exec on the given host
	@param host the host name
**/
 public FBJExecHandler(String host) throws UnknownHostException, Exception
  {
	errorMsg = null;
	// The register entry is ECMD_REGISTER with '$'-separated fields; the exec must accept it
	// before any other command, so a refusal makes the constructor throw.
	String registerEntry = ECMD_REGISTER + "$JDBC app$" + host + "$0$" + FBEXEC_PORT; 
	socket = new FBJSocket(host, FBEXEC_PORT); 	
	// A refused registration closes the socket it was sent on.
	try { sendCommandToExecGetReply(registerEntry); } catch (Exception e) { socket.close(); throw e; }
  }
 public FBJExecHandler() throws UnknownHostException, Exception
  {
	// Same registration as the host constructor, aimed at this machine's own host name.
	String host = InetAddress.getLocalHost().getHostName(); 
	errorMsg = null;
	String registerEntry = ECMD_REGISTER + "$JDBC app$" + host + "$0$" + FBEXEC_PORT; 
	socket = new FBJSocket(host, FBEXEC_PORT); 	
	try { sendCommandToExecGetReply(registerEntry); } catch (Exception e) { socket.close(); throw e; }
  }

  /**
   * Sends one command and waits for its reply. A reply starting with '0' is success; the two
   * leading characters are dropped, so "0$3" returns "3", "0$" returns "" and a bare "0" returns
   * "OK". Any other first character throws with the text after the first two characters.
   */
  String sendCommandToExecGetReply(String command) throws Exception
  {
	if (socket == null)
	 throw new Exception("Not connected");
	socket.writeStringWithProtocol(command);
	String response = socket.receiveStringWithProtocol();
	// An empty reply makes charAt(0) throw StringIndexOutOfBoundsException, not the protocol
	// exception.
	if (response.charAt(0) == '0')
	 {
		if (response.length() > 1)
		 return response.substring(2);
		else
		 return "OK";
	 }
	else
	 throw new Exception(response.substring(2));
  }
  
  /**
   * Fire-and-forget: no reply is read, so a caller must not follow this with
   * sendCommandToExecGetReply expecting this command's answer.
   */
  void sendCommandToExec(String command) throws Exception
  {
	if (socket == null)
	 throw new Exception("Not connected");
	socket.writeStringWithProtocol(command);
  }

/**
	Returns the names of the available databases known to the exec
	@return Vector containing the names of the available databases
**/	 
 public Vector availableDatabases() throws Exception
  {
	String response = sendCommandToExecGetReply(Integer.toString(ECMD_LISTOFDBS));
	// The reply is a count followed by name/port pairs, e.g. "2$a$5001$b$5002" gives
	// [2,a,5001,b,5002].
	Vector components = FBJUtils.componentsSeparatedByChar(response, '$');
	int nDbs, i;
	nDbs = Integer.parseInt((String)components.elementAt(0));
	// Removing from the highest index down keeps lower indices valid; for two databases indices 4,
	// 2 and 0 go, leaving [a,b].
	for (i=2*nDbs;i>=0;i-=2) /* Remove the port numbers and length */
	 components.removeElementAt(i);

	return components;
  }

/**
	Returns the status of the database with the specified name
	@param databaseName Name of the database
	@return The status of the database with the specified name
**/	
 public int statusForDatabaseNamed(String databaseName) throws Exception
  {
	String response = sendCommandToExecGetReply(Integer.toString(ECMD_GET_DBSTATUS) + "$" + databaseName);
	return Integer.parseInt(response);
  }

/**
	Returns the port number for the database with the specified name
	@param databaseName Name of the database
	@return The port for the database specified
**/
 public int portNumberForDatabaseNamed(String databaseName) throws Exception
  {
	String response = sendCommandToExecGetReply(Integer.toString(ECMD_GET_PORTNUMBER) + "$" + databaseName);
	return Integer.parseInt(response);
  }
  
/**
	Start up the FrontBase database with the specified name
	@param databaseName Name of the database	
**/
 public void startDatabaseNamed(String databaseName) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_STARTDB) + "$" + databaseName);
  }

/**
	Start up the FrontBase database with the specified name
	@param databaseName Name of the database	
	@param password password
**/
 public void startDatabaseNamed(String databaseName, String password) throws Exception
  {
	StringBuffer sb = new StringBuffer();
	// The password is first digested by the exec in its own round trip, so each password command
	// costs two exchanges on the socket.
	sb.append(ECMD_STARTDB_PW);
	sb.append("$");
	sb.append(databaseName);
	sb.append("$");
	sb.append(digestPassword("FBExec",password));
	sendCommandToExecGetReply(sb.toString());
  }

/**
	Start up the FrontBase database with the specified name
	@param databaseName Name of the database
	@param options option string
**/
 public void startDatabaseNamedWithOptions(String databaseName, String options) throws Exception
  {
	// Options follow the name as a third field; a '$' inside options or a name would split it into
	// extra fields.
	sendCommandToExecGetReply(Integer.toString(ECMD_STARTDB) + "$" + databaseName + "$" + options);
  }

/**
	Start up the FrontBase database with the specified name
	@param databaseName Name of the database
	@param options option string
	@param password password
**/
 public void startDatabaseNamedWithOptions(String databaseName, String options, String password) throws Exception
  {
  	StringBuffer sb = new StringBuffer();
  	
	// In the password form the digest comes before the options, unlike the plain form where
	// options follow the name directly.
	sb.append(ECMD_STARTDB_PW);
	sb.append("$");
	sb.append(databaseName);
	sb.append("$");
	sb.append(digestPassword("FBExec",password));
	sb.append("$");
	sb.append(options);
	sendCommandToExecGetReply(sb.toString());
  }

/**
	Delete the FrontBase database with the specified name from the FrontBase computer
	@param databaseName Name of the database
**/
 public void deleteDatabaseNamed(String databaseName) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_DELETEDB) + "$" + databaseName);
  }

/**
	Delete the FrontBase database with the specified name from the FrontBase computer
	@param databaseName Name of the database
	@param password password
**/
 public void deleteDatabaseNamed(String databaseName, String password) throws Exception
  {
  	StringBuffer sb = new StringBuffer();
  	
	sb.append(ECMD_DELETEDB_PW);
	sb.append("$");
	sb.append(databaseName);
	sb.append("$");
	sb.append(digestPassword("FBExec",password));
	sendCommandToExecGetReply(sb.toString());
  }

/**
	Stops the already running FrontBase database 
	@param databaseName Name of the database
**/
 public void killDatabaseNamed(String databaseName) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_KILLDB) + "$" + databaseName);
  }

/**
	Creates a database with the specified name on the FrontBase computer
	@param databaseName Name of the database
**/
 public void createDatabaseNamed(String databaseName) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_CREATEDB) + "$" + databaseName);
  }

/**
	Creates a database with the specified name on the FrontBase computer
	@param databaseName Name of the database
	@param password password
**/
 public void createDatabaseNamed(String databaseName, String password) throws Exception
  {
  	StringBuffer sb = new StringBuffer();
  	
	sb.append(ECMD_CREATEDB_PW);
	sb.append("$");
	sb.append(databaseName);
	sb.append("$");
	sb.append(digestPassword("FBExec",password));
	sendCommandToExecGetReply(sb.toString());
  }

/**
	Creates a database with the specified name and options on the FrontBase computer
	@param databaseName Name of the database
	@param options option string
**/
 public void createDatabaseNamedWithOptions(String databaseName, String options) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_CREATEDB) + "$" + databaseName + "$" + options);
  }

/**
	Creates a database with the specified name and options on the FrontBase computer
	@param databaseName Name of the database
	@param options option string
	@param password password
**/
 public void createDatabaseNamedWithOptions(String databaseName, String options, String password) throws Exception
  {
  	StringBuffer sb = new StringBuffer();
  	
	sb.append(ECMD_CREATEDB_PW);
	sb.append("$");
	sb.append(databaseName);
	sb.append("$");
	sb.append(digestPassword("FBExec",password));
	sb.append("$");
	sb.append(options);
	sendCommandToExecGetReply(sb.toString());
  }

/**
	Rename a database on the FrontBase computer
	@param oldName Old name of the database
	@param newName New name of the database
**/
 public void renameDatabaseNamed(String oldName, String newName) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_RENAMEDB) + "$" + oldName + "$" + newName);
  }
  
/**
	Rename a database on the FrontBase computer
	@param oldName Old name of the database
	@param newName New name of the database
	@param password password
**/
 public void renameDatabaseNamed(String oldName, String newName, String password) throws Exception
  {
  	StringBuffer sb = new StringBuffer();
  	
	// Both names precede the digest; the exec reads fields by position.
	sb.append(ECMD_RENAMEDB_PW);
	sb.append("$");
	sb.append(oldName);
	sb.append("$");
	sb.append(newName);
	sb.append("$");
	sb.append(digestPassword("FBExec",password));
	sendCommandToExecGetReply(sb.toString());
  }
  
/**
	Get databases autostart information from the exec
	@return autostart info record
**/
 public FBJAutoStartInfo getAutoStartInfo() throws Exception
  {
  	String recordString = sendCommandToExecGetReply(Integer.toString(ECMD_GET_AUTOSTART_INFO));
  	
  	return new FBJAutoStartInfo(recordString);
  }

/**
	Set databases autostart information on the exec
	@param autoStartInfo autostart info record
	@param adminPassword admin password
**/
 public void setAutoStartInfo(FBJAutoStartInfo autoStartInfo, String adminPassword) throws Exception
  {
  	StringBuffer sb = new StringBuffer();
  	
  	// The admin digest comes before the record, and the record's own toString supplies the
  	// remaining fields.
  	sb.append(ECMD_SET_AUTOSTART_INFO);
  	sb.append("$");
  	sb.append(digestPassword("FBExec", adminPassword));
  	sb.append("$");
  	sb.append(autoStartInfo.toString());
  	sendCommandToExecGetReply(sb.toString());
  }

/**
	Returns options for database with specified name
	@param databaseName Name of the database
**/
 public String getOptionsForDatabaseNamed(String databaseName) throws Exception
  {
	return sendCommandToExecGetReply(Integer.toString(ECMD_GET_OPTIONS) + "$" + databaseName);
  }

/**
	Returns the keywords text
**/
 public String getKeywordsText() throws Exception
  {
	return sendCommandToExecGetReply(Integer.toString(ECMD_GET_KEYWORDS_TXT));
  }
  

/**
	Registers a FrontBase DB license on the FrontBase computer
	@param license the license string
**/
 public void setLicenseString(String license) throws Exception
  {
	sendCommandToExecGetReply(Integer.toString(ECMD_SET_LICENSE) + "$" + license);
  }

/**
	Gets the FrontBase DB license on the connected FrontBase computer
	@return String object representing the FrontBase DB license
**/
public String licenseString() throws Exception
  {
	return sendCommandToExecGetReply(Integer.toString(ECMD_GET_LICENSE));
  }

/**
	Returns the FrontBase server SQL errors as an array of bytes

	@return array of bytes representing the SQL errors in the connected FrontBase computer
**/
public byte[] sqlErrorsText() throws Exception
  {
	if (socket == null)
	 throw new Exception("Not connected");
	socket.writeStringWithProtocol(Integer.toString(ECMD_GET_SQLERRORS_TXT));
	// This reply is read as raw bytes rather than through the string protocol, so the '0' status
	// check of sendCommandToExecGetReply does not apply here.
	byte[] returnArray = socket.receiveBytes(0);
	// A reply starting with the two bytes '1','1' is turned into null; callers must handle a null
	// array.
	if ((returnArray.length > 1) && (returnArray[0] == '1') && (returnArray[1] == '1'))
	  returnArray = null;
	
	return returnArray;
  }
  
/**
	Has the exec digest the password with the given key
	@return the digested password
**/
 public String digestPassword(String alphaKey, String password) throws Exception
  {	
  	StringBuffer sb = new StringBuffer();
  	
  	sb.append(ECMD_DIGEST_PASSWORD);
  	sb.append("$");
  	// Null key or password is sent as an empty field so the field count stays fixed.
  	sb.append(alphaKey == null ? "" : alphaKey);
  	sb.append("$");
  	sb.append(password == null ? "" : password);
  	
  	return sendCommandToExecGetReply(sb.toString());
  }
}
