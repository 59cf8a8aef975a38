package jdbc.FrontBase;

import java.util.Vector;

/**
 *  FBJPList - Class for parsing a property list.<p>
 *  The property list is represented internally as a tree where the dictionary <p>
 *  and array nodes contain lists of either string, array, or dictionary nodes.
 */


final class FBJPList{
	
	static int FBJPL_String = 0;
	static int FBJPL_Array = 1;
	static int FBJPL_Dictionary = 2;

	String stringValue = null;
	Vector keys = null;
	Vector values = null;

	int nodeType;
	int offset;
	byte[] plist;

	/**
	 * Parses the node that starts at offset. On return, offset points just past this node, and the
	 * parent reads it back to carry on. String nodes also skip trailing spaces.
	 */
	FBJPList( byte[] plist, int offset ) {
		this.offset = offset;
		this.plist = plist;
		if( plist[offset] == '{' ) {		// key-value dictionary
			parseDictionary();
		} else if( plist[offset] == '(' ) {	// array
			parseArray();
		} else {	// string
			parseString();
		}
	}

	/**
	*	Create a property list object from a string in the property list format.
	*/
	public FBJPList( String s ) {
		offset = 0;		// Offset in plist where we start parsing
		// getBytes uses the platform default charset, so all offsets are byte indexes. s must be
		// non-empty because byte 0 is read.
		plist = s.getBytes();
		if( plist[0] == '{' ) {		// key-value dictionary
			parseDictionary();
		} else if( plist[0] == '(' ) {	// array
			parseArray();
		} else {	// string
			parseString();
		}
	}


	/**
	 *	Close the Property list.
	 */
	void close() {
		// Closes child nodes recursively. A string node has no values, so only its text is
		// cleared.
		stringValue = null;
		keys = null;
		if( values != null ) {
			for( int i=0; i<values.size(); i++ ) {
				FBJPList n = (FBJPList)values.elementAt(i);
				n.close();
			}
			values = null;
		}
	}


	/**
	*	Parse an array in the property list.
	*/
	void parseArray() {
		nodeType = FBJPL_Array;
		offset++;
		skipSpaces();
		values = new Vector();
		while( plist[offset] != ')' ) {
			FBJPList n = new FBJPList( plist, offset );
			offset = n.offset;
			values.addElement(n);
			// Elements are separated by ',' plus optional spaces. A missing comma is not required
			// here.
			if( plist[offset] == ',' ) offset++;
			skipSpaces();
		}
		offset++;
	}


	/**
	* Parse a key in a dictionary of the property list and return it as a string.
	*/
	String parseKey() {
		char terminator = ' ';
		if( plist[offset] == '\"' ) {
			offset++;
			terminator = '\"';
		}
		// A quoted key ends at the next '"'. An unquoted key ends at the next space, so it cannot
		// contain one.
		int i = offset;
		while( plist[offset] != terminator  ) offset++;
		String ret = new String( plist, i, offset-i );
		if( plist[offset] == '\"' ) offset++;
		// Assumes exactly one space on each side of '='. For a quoted key the closing quote has
		// already been skipped.
		offset += 3; // Skip over " = " when parsing key-value dictionary
		return ret;
	}


	/**
	* Parse a dictionary in the property list.
	*/
	void parseDictionary() {
		nodeType = FBJPL_Dictionary;
		offset++;
		skipSpaces();
		keys   = new Vector();
		values = new Vector();
		while( plist[offset] != '}' ) {
			String key = parseKey();
			FBJPList n = new FBJPList( plist, offset );
			offset = n.offset;
			keys.addElement( key );
			values.addElement( n );
			// Each key-value pair is ended by ';' plus optional spaces.
			if( plist[offset] == ';' ) offset++;
			skipSpaces();
		}
		offset++;
	}


	/**
	* Parse a string in the property list.
	*/
	void parseString() {
		int      i;
		int len = plist.length;
		nodeType = FBJPL_String;
		if( plist[offset] == '\"' ) {
			offset++;
			i = offset;
			while( plist[offset] != '\"' ) {
				// A backslash skips the next byte so that an escaped quote does not end the
				// string. The backslash itself stays in stringValue.
				if( plist[offset] == '\\' )	offset++;	// quoted character \ "
				offset++;
			}
		} else {							// unquoted string
			i = offset;
			// An unquoted value ends at a space, ';', ',', ')' or the end of input.
			while( offset<len && plist[offset]!=' ' && plist[offset]!=';' &&
						 plist[offset]!=',' && plist[offset]!=')' ) offset++;
		}
		stringValue = new String( plist, i, offset-i );
		if( offset<len && plist[offset] == '\"' ) offset++;
		skipSpaces();
	}


	/**
	* Skip spaces in the property list.
	*/
	void skipSpaces() {
		int len = plist.length;
		while( offset<len && plist[offset] == ' ' ) offset++;
	}


	/**
	 *	Check if node is an array.
	 */
	public boolean isArray() {
		return nodeType == FBJPL_Array;
	}


	/**
	 *	Check if node is a dictionary.
	 */
	public boolean isDictionary() {
		return nodeType == FBJPL_Dictionary;
	}


	/**
	 *	Check if node is a string.
	 */
	public boolean isString() {
		return nodeType == FBJPL_String;
	}


	/**
	 *	Return the value of a key in the property list.
	 */
	public FBJPList valueForKey( String key ) {
		if( nodeType != FBJPL_Dictionary || values == null ) return null;
		// If a key repeats, the first entry wins.
		for( int i=0; i<keys.size(); i++ ) {
			String   k = (String)keys.elementAt(i);
			if( key.equals(k) ) {
				return (FBJPList)values.elementAt(i);
			}
		}
		return null;
	}


	/**
	 *	Return the number of entries in the property list.
	 */
	public int count() {
		// String nodes report 0. Otherwise this is the number of array elements or key-value
		// pairs.
		return (nodeType == FBJPL_String) ? 0 : values.size();
	}


	/**
	 *	Return the key at position index in the property list.
	 */
	public String keyAtIndex( int index ) {
		if( nodeType == FBJPL_String || keys == null ) return null;
		if( index >= keys.size() ) return null;
		return (String)keys.elementAt(index);
	}


	/**
	 * Return the key value at position index in the property list.
	 */
	public FBJPList valueAtIndex( int index ) {
		if( nodeType == FBJPL_String || values == null ) return null;
		if( index >= values.size() ) return null;
		return (FBJPList)values.elementAt(index);
	}


	/**
	 * Return the string value of a leaf node in the property list.
	 */
	public String string() {
		return( nodeType == FBJPL_String ) ? stringValue : null;
	}


	/**
	 * Print out the property list to standard output.
	 */
	public void dump() {
		if( nodeType == FBJPL_String ) {
			System.out.print( "\""+stringValue+"\"" );
		} else if( nodeType == FBJPL_Array ) {
			boolean first = true;
			System.out.print( "( " );
			for( int i=0; i<values.size(); i++ ) {
				if( !first ) System.out.print( ", " );
				first = false;
				((FBJPList)values.elementAt(i)).dump();
			}
			System.out.print( ")" );
		} else {
			System.out.print( "{ " );
			for( int i=0; i<values.size(); i++ ) {
				System.out.print( "\""+((String)keys.elementAt(i))+"\" = " );
				((FBJPList)values.elementAt(i)).dump();
				System.out.print( "; " );
			}
			System.out.print( "}" );
		}
	}

}
