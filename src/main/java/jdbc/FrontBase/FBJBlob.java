package jdbc.FrontBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * <p>FrontBase database implementation of interface java.sql.Blob.
 */
public class FBJBlob implements java.sql.Blob {
	
	static int FBBlobHandleByteSize = 24;
	static int FBBlobThresholdSize = 512;
	byte[] bytePtr;
	FBJConnection fbjdc;
	FBJInputStream inputStream;
	String handle;
	long size;

	FBJBlob(FBJConnection fbjConn, String lob_handle) throws SQLException {
		fbjdc = fbjConn;
		handle = lob_handle;
		setSize();
	}

	/*
	 * Constructor for small-size (memory-based) Blob for byte[].
	 */
	public FBJBlob(FBJConnection fbjConn, byte[] bytes) {
		fbjdc = fbjConn;
		handle = null;
		bytePtr = bytes;
		size = bytes.length;
	}
		
	private void setSize() {
		// The hex digits after the first 16 characters of the handle encode the size
		byte[] byte_size = (handle.substring(16)).getBytes();
		int byteSizeLength = byte_size.length;
		for (int count = 0; count < byteSizeLength; count++) {
			int nibble_width = byteSizeLength - 1 - count;
			int blob_size_digit = _2dec(byte_size[count]);
			int place_value = blob_size_digit << (nibble_width*4);
			size = size + place_value;
		}
	}

	/*
	 * Close the BLOB or CLOB, freeing its stream.
	 */ 
	void close() {
		bytePtr = null;
		handle = null;
		fbjdc = null;
		inputStream = null;
	}
	
	//
	// JDBC 2.0 - interface Blob
	//
	/**
	 * The number of bytes in the BLOB designated by this Blob 
	 * object.
	 *
	 * @return length of the BLOB in bytes 
	 * @exception SQLException if there is an error accessing the
	 * length 
	 */
	public long length() throws SQLException {
		return size;
	}

	/**
	 * Returns an input stream to read through the BLOB data a byte at a time. 
	 *
	 * @return a Java input stream that contains the BLOB data 
	 * @exception SQLException if there is an error accessing the BLOB 
	 */
	public InputStream getBinaryStream() throws SQLException {
		if (bytePtr != null) {
			// Each call returns a new stream over the cached bytes, so streams keep independent
			// positions.
			return new ByteArrayInputStream(bytePtr, 0, (int)size);
		} else {
			if (inputStream != null) {
				try{
					// Only one server stream per Blob stays open. Asking again closes the stream
					// handed out earlier.
					inputStream.close();
				} catch (Exception e) {
					throw new SQLException(e.getMessage());
				}
				inputStream = fbjdc.getInputStream(handle);
				return inputStream;
			} else {
				inputStream = fbjdc.getInputStream(handle);
				return inputStream;
			}
		}
	}

	/**
	 * @see ResultSet
	 */
	public byte[] getBytes(long pos, int length) throws SQLException {
		// pos is 1-based. Out-of-range requests return null instead of throwing.
		if (pos < 1 || length > size) {
			return null;
		}
		if (bytePtr == null) {
			// The first read fetches the whole BLOB and keeps it in bytePtr for later reads.
			bytePtr = fbjdc.readBlob(handle);
		}
		long indexFromZero = pos - 1;
		if (indexFromZero == 0 && length == size) {
			// Whole thing
			return bytePtr;
		}
		else if (indexFromZero + length <= size) {
			// Part of the thing
			byte[] sub = new byte[length];
			for (int i = 0; i < length; i++) {
				sub[i] = bytePtr[(int)indexFromZero+i];
			}
			return sub;
		} else {
			return null;
		}
	}

	/**
	 * Determines the byte position at which the specified byte
	 * pattern begins within the BLOB object.
	 *
	 * @param pattern  the byte pattern for which to search
	 * @param start    the position at which to begin searching; the
	 * first position is <code>0</code>.  For a byte[] there is no 
	 * semantic distinction between the first position being defined
	 * as <code>0</code> or <code>1</code>, but with BLOBs 
	 * <code>0</code> is the only acceptable value.
	 * @return         the first position at which the pattern begins,
	 * else <code>-1</code>
	 * @exception SQLException if there is an error accessing the
	 * BLOB or if start is less than <code>0</code>
	 */
	public long position(byte[] pattern, long start) throws SQLException {
		if (pattern == null || pattern.length == 0) {
			return -1;
		}
		if (bytePtr == null) {
			// A Blob held by handle is read in first, as getBytes does.
			bytePtr = fbjdc.readBlob(handle);
		}
		// start is not consulted. The scan always begins at index 0 of bytePtr, and the result is
		// 0-based.
		for (int i = 0; i <= size-pattern.length; i++) {
			// search for first char of the String
			if (bytePtr[i] == pattern[0]) {
				// verify substring
				int j;
				for (j = 1; j < pattern.length; j++) {
					if (bytePtr[i+j] != pattern[j]) {
						break;
					}
				}
				if (j == pattern.length) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Determines the byte position at which the specified
	 * <code>Blob</code> pattern begins within this BLOB
	 * object.
	 *
	 * @param pattern  a <code>Blob</code> object designating 
	 * the BLOB value for which to search
	 * @param start    the position at which to begin searching; the
	 * first position is <code>0</code>.  For a byte[] there is no 
	 * semantic distinction between the first position being defined as
	 * <code>0</code> or <code>1</code>, but with BLOBs <code>0</code>
	 * is the only acceptable value.
	 * @return         the first position at which the pattern begins, 
	 * else <code>-1</code>
	 * @exception SQLException if there is an error accessing the
	 * BLOB or if start is less than <code>0</code>
	 */
	public long position(Blob pattern, long start) throws SQLException {
		if (pattern == null) {
			return -1;
		} else {
			// The whole pattern Blob is read into memory before searching.
			return position(pattern.getBytes(1L, (int)pattern.length()), start);
		}
	}

	public String getHandle() throws SQLException {
		if (handle == null) {
			if (bytePtr != null) {
				// A memory-based Blob is written once and its handle kept, so later calls do not
				// write it again.
				handle = fbjdc.writeBLOB(bytePtr);
			}
		}
		// A handle that does not start with "@" is returned wrapped as @'handle'.
		if (!handle.startsWith("@")) {
			return "@'"+handle+"'";
		} else {
			return handle;
		}
	}
	
	/**
	 * Accepts hex digits in either case and returns -1 for any other character.
	 */
	private int _2dec(byte hexbyte) {
		switch((char)hexbyte) {
			case '0': return 0;
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			case '4': return 4;
			case '5': return 5;
			case '6': return 6;
			case '7': return 7;
			case '8': return 8;
			case '9': return 9;
			case 'A':
			case 'a': return 10;
			case 'B':
			case 'b': return 11;
			case 'C':
			case 'c': return 12;
			case 'D':
			case 'd': return 13;
			case 'E':
			case 'e': return 14;
			case 'F':
			case 'f': return 15;
			default: return -1;
		}
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		PerfUtils.notImpl();
		return 0;
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		PerfUtils.notImpl();
		return 0;
	}

	@Override
	public OutputStream setBinaryStream(long pos) throws SQLException {
		PerfUtils.notImpl();
		return null;
	}

	@Override
	public void truncate(long len) throws SQLException {
		PerfUtils.notImpl();
	}

	@Override
	public void free() throws SQLException {
		PerfUtils.notImpl();
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		PerfUtils.notImpl();
		return null;
	}

}
