/*
 * Parses a server datatype description into a type code and the parameters that type carries, then
 * names the type in SQL words. The constructor reads the leading code up to the first comma or
 * closing parenthesis. A switch on that code picks how many comma-separated integers follow and
 * which fields they fill. Interval types also turn their start and end field codes into words and
 * build the interval name once, which datatypeAsString later returns for them. close only drops
 * the string fields.
 */
package jdbc.FrontBase;

public class FBJDatatypeMetaData{
	/**
	 * Parsed parameters; each stays zero or null unless the type's case in the constructor sets
	 * it.
	 */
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
	
	/**
	 * Largest character length and precisions per numeric type; none of these is read in this
	 * class.
	 */
	public static final int FBCharacterMaxLength     = 2147483646;
	public static final int FBReal_precision         = 19;
	public static final int FBFloat_precision        = 19;
	public static final int FBNumeric_precision      = 19;
	public static final int FBDouble_precision       = 38;
	public static final int FBDecimal_precision      = 38;

	public FBJDatatypeMetaData(String fromServer){
		int j,k;
		j = 0;
		// Example: "13)" has no comma, so the code ends at the parenthesis and gives 13, a date
		// with no parameters.
		k = fromServer.indexOf(",");
		if (k == -1) k = fromServer.indexOf(")");
		datatypeCode = Integer.parseInt(fromServer.substring(j,k));
		j = k + 1;
		// Types with no case, such as boolean or date, carry no parameters and leave every field at
		// zero or null.
		switch (datatypeCode){
			// Integer types carry precision then radix: "2,10,2)" gives precision 10 and radix 2.
			case FB_Integer:
			case FB_SmallInteger:
			case FB_TinyInteger:
			case FB_LongInteger:
				k = fromServer.indexOf(",",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(")",j);
				radix     = Integer.parseInt(fromServer.substring(j,k));
				break;
			// Approximate numerics and time types carry one number, kept as precision.
			case FB_Float:
			case FB_Real:
			case FB_Double:
			case FB_Time:
			case FB_TimeTZ:
			case FB_Timestamp:
			case FB_TimestampTZ:
				k = fromServer.indexOf(")",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				break;
			// Exact numerics carry precision, radix and scale in that order.
			case FB_Numeric:
			case FB_Decimal:
				k = fromServer.indexOf(",",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(",",j);
				radix = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(")",j);
				scale = Integer.parseInt(fromServer.substring(j,k));
				break;
			// Character and bit strings carry only their maximum length.
			case FB_Character:
			case FB_VCharacter:
			case FB_Bit:
			case FB_VBit:
				k = fromServer.indexOf(")",j);
				maxLength = Integer.parseInt(fromServer.substring(j,k));
				break;
			// Intervals carry precision, start field code and end field code, and day-time ones
			// add a scale; "19,2,2,5,6)" gives precision 2, DAY to SECOND and scale 6.
			case FB_YearMonth:
			case FB_DayTime:
				k = fromServer.indexOf(",",j);
				precision = Integer.parseInt(fromServer.substring(j,k));
				j = k + 1;
				k = fromServer.indexOf(",",j);
				from = _intervalCodeToString(Integer.parseInt(fromServer.substring(j,k)));
				j = k + 1;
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
				// Equal start and end give a single-field name such as INTERVAL DAY; otherwise, as
				// with codes 0 and 1, the name is INTERVAL YEAR TO MONTH.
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
	
	void close(){
		from = null;
		to   = null;
		interval = null;
	}

	/**
	 * Maps interval field codes 0 to 5, year through second, to their SQL words; any other code
	 * gives "???".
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
	 * SQL name for the parsed type; interval types return the name built by the constructor, which
	 * close sets to null, and unknown codes give "Huhm?".
	 */
	String datatypeAsString(){
		switch (datatypeCode){
			case FB_PrimaryKey:
				return "PRIMARY_KEY";
			case FB_Boolean:
				return "BOOLEAN";
			case FB_Integer:
				return "INTEGER";
			case FB_SmallInteger:
				return "SMALLINT";
			case FB_Float:
				return "FLOAT";
			case FB_Real:
				return "REAL";
			case FB_Double:
				return "DOUBLE PRECISION";
			case FB_Numeric:
				return "NUMERIC";
			case FB_Decimal:
				return "DECIMAL";	
			case FB_Character:
				return "CHARACTER";	
			case FB_VCharacter:
				return "CHARACTER VARYING";
			case FB_Bit:
				return "BIT";
			case FB_VBit:
				return "BIT VARYING";
			case FB_Date:
				return "DATE";
			case FB_Time:
				return "TIME";
			case FB_TimeTZ:
				return "TIME WITH TIME ZONE";
			case FB_Timestamp:
				return "TIMESTAMP";
			case FB_TimestampTZ:
				return "TIMESTAMP WITH TIME ZONE";
			case FB_YearMonth:
				return interval;
			case FB_DayTime:
				return interval;
			case FB_CLOB:
				return "CLOB";
			case FB_BLOB:
				return "BLOB";
			case FB_TinyInteger:
				return "TINYINT";
			case FB_LongInteger:
				return "LONGINT";
		}
		return "Huhm?";
	}
}
