/*
 * A Ref whose every method throws SQLException with the same message, so it yields no base type
 * name or referenced value; only its empty constructor completes normally.
 */
package jdbc.FrontBase;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

class FBJRef implements Ref {
	
	public FBJRef() {
	
	}

	
	public String getBaseTypeName() throws SQLException {
		throw new SQLException("Not implemented yet");
	}

	public Object getObject(Map<String, Class<?>> map) throws SQLException {
		throw new SQLException("Not implemented yet");
	}

	public Object getObject() throws SQLException {
		throw new SQLException("Not implemented yet");
	}

	public void setObject(Object value) throws SQLException {
		throw new SQLException("Not implemented yet");
	}

}
