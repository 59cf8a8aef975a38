package jdbc.FrontBase;

/**
 * Type description parsed from the server's text form, a type code followed by its parameters and
 * a closing parenthesis.
 */
public class FBJDatatypeMetaData{
	int     datatypeCode;
	int     precision;
	int     radix;
	int     scale;
	int     maxLength;
	String  from;
	String  to;
	String  interval;

	public static final int FB_PrimaryKey     = 0;
	public static final int FB_Boolean        = 1;
	public static final int FB_Integer        = 2;
	public static final int FB_SmallInteger   = 3;
	public static final int FB_Float          = 4;
	public static final int FB_Real           = 5;
	public static final int FB_Double         = 6;
	public static final int FB_Numeric        = 7;
	public static final int FB_Decimal        = 8;
	public static final int FB_Character      = 9;
	public static final int FB_VCharacter     = 10;
	public static final int FB_Bit            = 11;
	public static final int FB_VBit           = 12;
	public static final int FB_Date           = 13;
	public static final int FB_Time           = 14;
	public static final int FB_TimeTZ         = 15;
	public static final int FB_Timestamp      = 16;
	public static final int FB_TimestampTZ    = 17;
	public static final int FB_YearMonth      = 18;
	public static final int FB_DayTime        = 19;
	public static final int FB_CLOB           = 20;
	public static final int FB_BLOB           = 21;
	public static final int FB_TinyInteger    = 22;
	public static final int FB_LongInteger    = 23;
	
	public static final int FBCharacterMaxLength     = 2147483646;
	public static final int FBReal_precision         = 19;
	public static final int FBFloat_precision        = 19;
	public static final int FBNumeric_precision      = 19;
	public static final int FBDouble_precision       = 38;
	public static final int FBDecimal_precision      = 38;

	/**
	 * The type code runs up to the first comma, or to ")" when the type has no parameters; a
	 * string with neither makes substring throw.
	 */
	public FBJDatatypeMetaData(String fromServer){
		int j,k;
		j = 0;
		k = fromServer.indexOf(",");
		if (k == -1) k = fromServer.indexOf(")");
		datatypeCode = Integer.parseInt(fromServer.substring(j,k));
		j = k + 1;
		// Codes here match the FB_ constants; types with no case, such as boolean or date, carry
		// no parameters and leave every field at zero or null.
		switch (datatypeCode){
			case 2:	// integer
			case 3:	// smallint
			case 22:// tinyint
			case 23:// longint
				// Example: "2,10,2)" gives precision 10 and radix 2.
				k = fromServer.indexOf(",",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(")",j);
				radix     = Integer.parseInt(fromServer.substring(j,k));
				break;
			case 4:	// float
			case 5: // real
			case 6:	// double
			case 14:// time
			case 15:// time with time zone
			case 16:// timestamp
			case 17:// timestamp with time zone
				k = fromServer.indexOf(")",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				break;
			case 7: // numeric
			case 8: // decimal
				// Example: "7,12,10,2)" gives precision 12, radix 10 and scale 2.
				k = fromServer.indexOf(",",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(",",j);
				radix = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(")",j);
				scale = Integer.parseInt(fromServer.substring(j,k));
				break;
			case 9: // character
			case 10:	// char varying
			case 11:	// bit
			case 12:	// bit varying
				k = fromServer.indexOf(")",j);
				maxLength = Integer.parseInt(fromServer.substring(j,k));
				break;
			case 18:// year month
			case 19:// day time
				k = fromServer.indexOf(",",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(",",j);
				from = _intervalCodeToString(Integer.parseInt(fromServer.substring(j,k)));
				j = k + 1;
				// Only day-time intervals carry a trailing scale after the end field.
				if (datatypeCode == FB_DayTime){
					k = fromServer.indexOf(",",j);
					to = _intervalCodeToString(Integer.parseInt(fromServer.substring(j,k)));
					j = k + 1;
					k = fromServer.indexOf(")",j);
					scale = Integer.parseInt(fromServer.substring(j,k));
					j = k + 1;
				}
				else{
					k = fromServer.indexOf(")",j);
					to = _intervalCodeToString(Integer.parseInt(fromServer.substring(j,k)));
					j = k + 1;
				}
				// Example: year-month with from 0 and to 1 gives "INTERVAL YEAR TO MONTH"; equal
				// ends give just "INTERVAL YEAR".
				if (from.equalsIgnoreCase(to)){
					interval = new StringBuffer("INTERVAL ").append(from).toString();
				}
				else{
					interval = new StringBuffer("INTERVAL ").append(from).append(" TO ").append(to).toString();
				}
				break;
			default:
				break;
		}			
	}
	
	/**
	 * Clears only the string fields; the numeric fields keep their values.
	 */
	void close(){
		from = null;
		to   = null;
		interval = null;
	}

	/**
	 * Maps an interval field code 0 to 5 onto its SQL keyword; any other code gives "???".
	 */
	String _intervalCodeToString(int code){
		switch (code){
			case 0:
				return "YEAR";
			case 1:
				return "MONTH";
			case 2:
				return "DAY";
			case 3:
				return "HOUR";
			case 4:
				return "MINUTE";
			case 5:
				return "SECOND";
		}
		return "???";
	}
	
	/**
	 * Interval types return the text built by the constructor, so they depend on it having parsed
	 * the parameters.
	 */
	String datatypeAsString(){
		switch (datatypeCode){
			case 0:
				return "PRIMARY_KEY";
			case 1:
				return "BOOLEAN";
			case 2:
				return "INTEGER";
			case 3:
				return "SMALLINT";
			case 4:
				return "FLOAT";
			case 5:
				return "REAL";
			case 6:
				return "DOUBLE PRECISION";
			case 7:
				return "NUMERIC";
			case 8:
				return "DECIMAL";	
			case 9:
				return "CHARACTER";	
			case 10:
				return "CHARACTER VARYING";
			case 11:
				return "BIT";
			case 12:
				return "BIT VARYING";
			case 13:
				return "DATE";
			case 14:
				return "TIME";
			case 15:
				return "TIME WITH TIME ZONE";
			case 16:
				return "TIMESTAMP";
			case 17:
				return "TIMESTAMP WITH TIME ZONE";
			case 18:
				return interval;
			case 19:
				return interval;
			case 20:
				return "CLOB";
			case 21:
				return "BLOB";
			case 22:
				return "TINYINT";
			case 23:
				return "LONGINT";
		}
		return "Huhm?";
	}
}
