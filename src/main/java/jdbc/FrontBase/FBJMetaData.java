package jdbc.FrontBase;

import java.util.Vector;

/**
	The FBJMetaData class contains all meta data returned from the database server.
**/
class FBJMetaData
{
 String catalogName;
 String errorClass;
 int uniqueKey;
 int rowCount;
 int columnCount;
 String message;
 String executionTime;
 String fetchHandle;
 private String statementHandle;
 int errorCount;
 int batchSize;
 int rowIndex;
 String emsg;
 String statementType;
 String blobHandle;
 private byte[] rawData;
 Vector metaDataArray;
 Vector primaryKey;
 FBJColumnMetaData columnMetaData[];

 /**
	Constructs an FBJMetaData object
	@param str the serial string containing the necessary information

**/	
 public FBJMetaData(String str)
  {
  	// Field 0 is always the error class; the rest are key=value fields in any order, and unknown
  	// keys are ignored.
  	Vector components = FBJUtils.componentsSeparatedByChar(str,'$');
	errorClass = (String)components.elementAt(0);
	// Defaults stand for absent fields: -1 row count and index mean unknown, MAX_VALUE means no
	// unique key.
	uniqueKey = Integer.MAX_VALUE;
	rowIndex = -1;
	rowCount = -1;
	columnCount = 0;
	message = null;
	statementType = "";
	executionTime = null;
	fetchHandle = null;
	statementHandle = null;
	errorCount = 0;
	batchSize = 0;
	emsg = null;
	blobHandle = null;
	catalogName = null;
	rawData = null;
	metaDataArray = null;
	primaryKey = null;

	for (int i = 1; i < components.size(); i++)
	 {
  		String aKey = (String)components.elementAt(i);
	  	if (aKey.startsWith("rows="))
		  rowCount = Integer.parseInt(aKey.substring(5));
	  	else if (aKey.startsWith("msg="))
		  message = aKey.substring(4);
	  	else if (aKey.startsWith("time="))
		  executionTime = aKey.substring(5);
	  	else if (aKey.startsWith("fhandle="))
		  fetchHandle = aKey.substring(8);
	  	else if (aKey.startsWith("shandle="))
		  statementHandle = aKey.substring(8);
	  	else if (aKey.startsWith("errors="))
		  errorCount = Integer.parseInt(aKey.substring(7));
	  	else if (aKey.startsWith("bsize="))
		  batchSize = Integer.parseInt(aKey.substring(6));
	  	else if (aKey.startsWith("meta="))
	 	  buildColumnMetaData(aKey.substring(5));
     		else if (aKey.startsWith("ukey="))
		  uniqueKey = Integer.parseInt(aKey.substring(5));
  		else if (aKey.startsWith("rindex="))
		  rowIndex = Integer.parseInt(aKey.substring(7));
                else if (aKey.startsWith("bhandle="))
                  blobHandle = new StringBuffer().append("@'").append(aKey.substring(8)).append("'").toString();
		else if (aKey.startsWith("emsg="))
                 {
                   // An emsg field counts as one error even when no errors= field is sent, and the
                   // whole "emsg=..." text is kept, prefix included.
                   errorCount = 1;
		   emsg = aKey;
                 }
		else if (aKey.startsWith("stmt="))
 	          statementType = aKey.substring(5);
		else if (aKey.startsWith("pk="))
 	          primaryKey = buildPrimaryKey(aKey.substring(3));
         }

   }
  

  String getStatementHandle()
   {
    return statementHandle;
   }
	
  void setRawData(byte[] data)
   {
    rawData = data;
   }
  
  byte[] getRawData()
   {
    return rawData;
   }
  
/**
	Deletes this metaData object
**/		
 void close()
  {
	catalogName = null;
	errorClass = null;
	message = null;
	executionTime  = null;
	fetchHandle = null;
	statementHandle = null;
	emsg = null;
	statementType = null;
	rawData = null;
	primaryKey = null;
	blobHandle = null;
	if (metaDataArray != null)
	 {
	  for (int i = 0; i < metaDataArray.size(); i++)
	   {
	   	FBJMetaData aMetaData = (FBJMetaData)metaDataArray.elementAt(i);
		// The array can hold this object itself; skipping it avoids recursing into the close
		// already in progress.
		if (aMetaData != this)
		 aMetaData.close();
	   }
	  metaDataArray.removeAllElements();
	  metaDataArray=null;
	 }
  	if (columnMetaData != null)
  	{
	 for (int i = 0; i < columnMetaData.length; i++)
	  {
		columnMetaData[i].close();
		columnMetaData[i] = null;
	  }
	 columnMetaData = null;
	}
  }
  
  /**
   * Expects a list of quoted names such as ("a","b"): start past the opening '("', take text to
   * the next quote, stop at ')', else skip '","'. A malformed string makes indexOf return -1 and
   * substring throw.
   */
  Vector buildPrimaryKey(String pkString)
   {
     int currentPos = 2;
     Vector columns = new Vector();
     
     while (true)
      {
       int quote = pkString.indexOf('"',currentPos);

       columns.addElement(pkString.substring(currentPos,quote));
       
       currentPos = quote+1;
       if (pkString.charAt(currentPos) == ')')
         break;
       currentPos += 2;
          
      }
     return columns;
  
   }
   
 /**
  * Format is (count,"catalog",(col...),(col...)...): count is read up to the first comma, the
  * catalog between quotes, then each column runs to its first ')'.
  */
 void buildColumnMetaData(String metaString)
  {
  	int currentPos, tempPos, startPos, i;
	for (currentPos = 1; currentPos < metaString.length(); currentPos++)
	  if (metaString.charAt(currentPos) == ',')
	   {
		columnCount = Integer.parseInt(metaString.substring(1,currentPos));
		break;
	   }
	currentPos += 2; /* Skip over ',"' */
	tempPos = currentPos;
	while (currentPos < metaString.length())
	 {
	 	if (metaString.charAt(currentPos) == '"')
		 {
			catalogName = metaString.substring(tempPos,currentPos);
			break;
		 }
	 	currentPos++;
	  }
	 	
	startPos = currentPos + 2; /* Skip over the closing '"' and the separator */ 
	columnMetaData = new FBJColumnMetaData[columnCount];
	for (i=0;i < columnCount; i++)
	 {
		// If a column's closing ')' is not found, that slot stays null, and close would then throw
		// on it.
		for (tempPos = startPos; tempPos < metaString.length(); tempPos++)
		 {
	  	  if (metaString.charAt(tempPos) == ')')
		   {
		  	columnMetaData[i] = new FBJColumnMetaData(metaString.substring(startPos,tempPos+1));
		  	startPos = tempPos + 2;
		  	break;
		   }
		 }
	 }
   }
   
	
/**
	Returns if there are any errors in the SQL command execution
**/	
 boolean errorsFound()
  {
   // errorClass character 4 equal to '3' means errors were counted but none are treated as real
   // errors.
   if (errorCount == 0)
     return false;
   else
     return (errorClass.charAt(4) != '3');
  }

/**
	Returns the number of errors in the SQL command execution
**/
 int getErrorCount()
  {
   return errorCount;
  }
  
/**
	Returns if there are any warnings in the SQL command execution
**/	
  
 boolean warningsFound()
  {

   if (errorCount == 0)
     return false;
   else
    {
     char errorCode = errorClass.charAt(4);
     return (errorCode == '3' || errorCode == '4');
    }
  }

/**
	Takes the row count and batch size from the supplied metaData
	@param metaData metaData object containing the new metadata values
**/	
 void takeValuesFrom(FBJMetaData metaData)
  {
    rowCount = metaData.rowCount;
    batchSize = metaData.batchSize;
  }

 /* Handling records */
  
/**
	Gets the total number of metaData objects
	@return returns the total number of metaData objects
**/	
 int metaDataArrayCount()
  {
   // Without an array this object stands as the single record, so the count is 1 and index 0
   // returns this.
   return (metaDataArray == null ? 1 : metaDataArray.size());
  }
  
/**
	Returns the record for the specified index
	@param index the position of the record to fetch
	@return returns the record at the specified index
**/

 FBJMetaData metaDataAtIndex(int index)
  {
   if (metaDataArray == null)
     return ((index > 0) ? null : this);
   else
     return ((index >= metaDataArray.size()) ? null : (FBJMetaData)metaDataArray.elementAt(index));
  }

/**
	Removes and returns the last record in the metaDataArray
	@return the last record
**/	
 FBJMetaData getAndRemoveLastMetaData()
  {
   if (metaDataArray == null)
    {
	// The first call creates an empty array and returns this; later calls pop from it, and an
	// empty array throws.
	metaDataArray = new Vector();
	return this;
    }
   else
     return (FBJMetaData)metaDataArray.remove(metaDataArray.size()-1);
  }

/**
	Set the metaDataArray element to a specified value
	@param array Vector object representing the new metaDataArray
**/	
 void setMetaDataArray(Vector array)
  {
   metaDataArray = array;
  }


  /*  Description */

/**
	Prints a detailed description of the metaData object
**/	
  public void describe()
   {
	if (catalogName != null)
	 System.out.println("Catalog=" + catalogName);
	if (errorClass != null)
	 System.out.println("Error class="+errorClass);
	System.out.println("Unique key="+uniqueKey);
	System.out.println("Row count="+rowCount);
	System.out.println("Column count="+columnCount);
	if (message != null)
	 System.out.println("Message="+message);
	if (executionTime != null)
	 System.out.println("Execution time="+executionTime);
	if (fetchHandle != null)
	 System.out.println("Fetch handle="+fetchHandle);
	if (statementHandle != null)
	 System.out.println("Statement handle=" + statementHandle);
	System.out.println("Error count="+errorCount);
	System.out.println("Batch size="+batchSize);
	if (emsg != null)
	 System.out.println("Emsg="+emsg);
	if (primaryKey != null)
	 System.out.println("PrimaryKey=" + primaryKey.toString());
   }
}
