/*
 * Holds the whole text of a character large object in memory and serves it as a string, a reader
 * or an ASCII stream. The text comes either from the connection's readCLOB for a handle, read at
 * construction, or from UTF-8 bytes. getHandle writes handle-less text through the connection once
 * and keeps the handle. Positions start at 1, as in JDBC.
 */
package jdbc.FrontBase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

class FBJClob implements Clob {
  static int FBClobHandleByteSize = 24;
  static int FBClobThresholdSize = 512;

  String text;
  String handle;
  FBJConnection fbjdc;

  /**
   * Reads the whole text at once, so a failure in readCLOB fails construction.
   */
  FBJClob(FBJConnection fbjdc, String inHandle) throws SQLException {
    this.handle = inHandle;
    this.fbjdc = fbjdc;
    this.text = fbjdc.readCLOB(inHandle);
  }

  /**
   * No handle yet; getHandle creates one on first use. A decoding failure is rethrown as
   * SQLException with its message.
   */
  FBJClob(FBJConnection fbjdc, byte[] inData) throws SQLException {
    this.handle = null;
    this.fbjdc = fbjdc;
    try {
      this.text = new String(inData, "UTF8");
    } catch (Exception e) {
      throw new SQLException(e.getMessage());
    }
  }

  /**
   * Drops every reference, so a later call that uses text or fbjdc throws NullPointerException.
   */
  void close() {
    this.text = null;
    this.handle = null;
    this.fbjdc = null;
  }

  public long length() throws SQLException {
    // Counts the UTF-16 chars of the cached text, not bytes.
    return text.length();
  }

  public InputStream getAsciiStream() throws SQLException {
    // One ASCII byte a character, so the stream holds length() bytes.
    byte[] data = text.getBytes(StandardCharsets.US_ASCII);
    return new ByteArrayInputStream(data, 0, data.length);
  }

  public Reader getCharacterStream() throws SQLException {
    return new StringReader(text);
  }

  /**
   * Returns the string image of this Clob
   * 
   * @return String
   */

  protected String getString() throws SQLException {
    // The full-range request makes getSubString return text itself.
    return getSubString(1, (int) length());
  }

  public String getSubString(long index, int count) throws SQLException {
    // An out-of-range request returns null instead of throwing.
    if (index < 1 || index - 1 + count > length()) {
      return null;
    }
    long startPos = index - 1;
    if (startPos == 0 && count == length()) {
      return text;
    }
    return text.substring((int) startPos, (int) startPos + count);
  }

  /**
   * Example: on abcabc, position("c", 4) searches from index 3 and returns 6.
   */
  public long position(String substr, long start) throws SQLException {
    if (substr == null || substr.length() == 0) {
      return -1;
    }
    // As in getSubString, start and the result are 1-based, and -1 means not found.
    int found = text.indexOf(substr, (int) start - 1);
    return found < 0 ? -1 : found + 1;
  }

  public long position(Clob substr, long start) throws SQLException {
    if (substr == null) {
      return -1;
    }
    // Matches against the whole text of the other Clob.
    return position(substr.getSubString(1, (int) substr.length()), start);
  }

  String getHandle() throws SQLException {
    // Written through the connection only the first time; later calls reuse the stored handle.
    if (handle == null) {
      handle = fbjdc.writeCLOB(text);
    }
    // A handle read from a row comes without the @'...' that SQL needs, as in FBJBlob.
    return handle.startsWith("@") ? handle : "@'" + handle + "'";
  }

  /**
   * setString, the stream setters, truncate and free only call PerfUtils.notImpl, and none of them
   * changes text.
   */
  @Override
  public int setString(long pos, String str) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public int setString(long pos, String str, int offset, int len) throws SQLException {
    PerfUtils.notImpl();
    return 0;
  }

  @Override
  public OutputStream setAsciiStream(long pos) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

  @Override
  public Writer setCharacterStream(long pos) throws SQLException {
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
  public Reader getCharacterStream(long pos, long length) throws SQLException {
    PerfUtils.notImpl();
    return null;
  }

}
