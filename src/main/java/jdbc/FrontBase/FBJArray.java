/*
 * Has the shape of a java.sql.Array but holds no data: it declares no fields, and every getArray,
 * getResultSet and base-type accessor throws SQLException with one fixed message. Only free
 * differs, handing off to PerfUtils.notImpl instead of throwing itself.
 */
package jdbc.FrontBase;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Class FBJArray implements java.sql.Array
 * 
 */

class FBJArray implements java.sql.Array {
	
	/**
	 * Takes no arguments and sets no state, so every instance behaves the same.
	 */
	public FBJArray() {
	}
	
	public Object getArray() throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public Object getArray(long index, int count) throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public Object getArray(Map map) throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public Object getArray(long index, int count, Map map) throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public String getBaseTypeName() throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public int getBaseType() throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public ResultSet getResultSet() throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public ResultSet getResultSet(long index, int count) throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public ResultSet getResultSet(Map map) throws SQLException {
		throw new SQLException("Not implemented yet");
	}
	
	public ResultSet getResultSet(long index, int count, Map map) throws SQLException {
		throw new SQLException("Not implemented yet");
	}

	/**
	 * Unlike the other methods, this one throws nothing directly; its outcome rests entirely on
	 * PerfUtils.notImpl.
	 */
	@Override
	public void free() throws SQLException {
		PerfUtils.notImpl();
	}
	
}
