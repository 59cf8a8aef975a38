/*
 * Implements java.sql.Struct as a placeholder. Every accessor throws SQLException, so no
 * attributes or type name can ever be read from it.
 */
package jdbc.FrontBase;

import java.sql.SQLException;
import java.sql.Struct;
import java.util.Map;

class FBJStruct implements Struct {
    public FBJStruct() {
        super();
    }

    /* (non-Javadoc)
     * @see java.sql.Struct#getAttributes()
     */
    public Object[] getAttributes() throws SQLException {
        throw new SQLException("Not implemented yet");
    }

    /* (non-Javadoc)
     * @see java.sql.Struct#getAttributes(java.util.Map)
     */
    public Object[] getAttributes(Map map) throws SQLException {
        throw new SQLException("Not implemented yet");
    }

    /* (non-Javadoc)
     * @see java.sql.Struct#getSQLTypeName()
     */
    public String getSQLTypeName() throws SQLException {
        throw new SQLException("Not implemented yet");
    }
}
