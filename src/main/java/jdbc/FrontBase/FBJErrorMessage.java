package jdbc.FrontBase;

/**
 * One parsed error entry from a server reply.
 */
class FBJErrorMessage{
	FBJErrorMessage(int code, String kind, String info){
		this.code = code;
		this.kind = kind;
		this.info = info;
	}
	
	int code;			// e.g., error code 448 as shown in FrontBase error
	/**
	 * Two-letter kind code, turned into words by FBJErrorMetaData.errorKindAtIndex.
	 */
	String kind;		// e.g., CO, LE, SE
	String info;		// e.g., customized: <info> is missing or empty.
}
