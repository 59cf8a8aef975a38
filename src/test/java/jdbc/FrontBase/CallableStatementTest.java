/*
 * Checks FBJCallableStatement against routines created on a fresh connection: the IN, INOUT and
 * OUT parameters of procedures, a function's result, batches, and the SQL text each call shape
 * turns into. Each test starts from withRoutines, which creates table T, procedures P, Q and R,
 * and function F. Values are checked through the JDBC getters after execute, through table T, or
 * by comparing buildSQLString with the expected text.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/** Callable statements, their SQL and their place holders. */
public class CallableStatementTest {

    /**
     * P adds A to INOUT B and sets C to 'x' followed by A. Q inserts A into T. R sets its three
     * OUT parameters, with V as NULL. F has no ELSE branch, so it returns NULL for an X of 0 or
     * less.
     */
    static Connection withRoutines() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE T (A INTEGER)");
        s.executeUpdate("CREATE PROCEDURE P(IN A INTEGER, INOUT B INTEGER, OUT C VARCHAR(20)) MODIFIES SQL DATA"
                + " BEGIN ATOMIC SET B = B + A; SET C = 'x' || A; END");
        s.executeUpdate("CREATE PROCEDURE Q(IN A INTEGER) MODIFIES SQL DATA BEGIN ATOMIC INSERT INTO T VALUES (A); END");
        s.executeUpdate("CREATE PROCEDURE R(IN A INTEGER, OUT D DATE, OUT N DECIMAL(10,2), OUT V VARCHAR(10))"
                + " READS SQL DATA BEGIN ATOMIC SET D = DATE '2020-02-29'; SET N = A * 0.25; SET V = NULL; END");
        s.executeUpdate("CREATE FUNCTION F(X INTEGER) RETURNS VARCHAR(10) RETURN CASE WHEN X > 0 THEN 'p' || X END");
        return c;
    }

    @Test
    public void proceduresAndFunctions() throws Exception {
        Connection c = withRoutines();
        CallableStatement q = c.prepareCall("{call Q(?)}");
        q.setInt(1, 5);
        q.execute();
        // Q has no OUT parameters, so its effect shows only in table T.
        ResultSet rs = c.createStatement().executeQuery("SELECT A FROM T");
        assertTrue(rs.next());
        assertEquals(5, rs.getInt(1));

        CallableStatement p = c.prepareCall("{call P(?, ?, ?)}");
        p.setInt(1, 3);
        p.setInt(2, 4);
        p.registerOutParameter(2, Types.INTEGER);
        p.registerOutParameter(3, Types.VARCHAR);
        p.execute();
        // B goes in as 4 and comes back as 4 + 3 = 7.
        assertEquals(7, p.getInt(2));
        assertEquals("x3", p.getString(3));
        // Only A changes. The INOUT input stays at the 4 that was set, not the 7 returned, so B
        // comes back as 4 + 10 = 14.
        p.setInt(1, 10);
        p.executeUpdate();
        assertEquals(14, p.getObject(2));
        assertEquals("x10", p.getString(3));

        CallableStatement r = c.prepareCall("{call R(?, ?, ?, ?)}");
        r.setInt(1, 5);
        r.registerOutParameter(2, Types.DATE);
        // N is A * 0.25 = 5 * 0.25 = 1.25, read with scale 2.
        r.registerOutParameter(3, Types.DECIMAL, 2);
        r.registerOutParameter(4, Types.VARCHAR);
        r.execute();
        assertEquals(Date.valueOf("2020-02-29"), r.getDate(2));
        assertEquals(new BigDecimal("1.25"), r.getBigDecimal(3));
        // wasNull reports on the last getter only: false after the decimal, true after the NULL
        // varchar.
        assertFalse(r.wasNull());
        assertNull(r.getString(4));
        assertTrue(r.wasNull());

        CallableStatement f = c.prepareCall("{? = call F(?)}");
        f.registerOutParameter(1, Types.VARCHAR);
        f.setInt(2, 21);
        f.execute();
        assertEquals("p21", f.getString(1));
        // With X = -1, F's CASE yields NULL, so the result reads as null and wasNull turns true.
        f.setInt(2, -1);
        f.execute();
        assertNull(f.getObject(1));
        assertTrue(f.wasNull());

        // a failing call is reported, OUT parameters or not
        CallableStatement none = c.prepareCall("{call NOSUCHPROC(?, ?)}");
        none.setInt(1, 1);
        none.registerOutParameter(2, Types.INTEGER);
        assertRefused("NOSUCHPROC", none::execute);

        // Batches refuse statements with OUT or INOUT parameters and function calls. A plain IN
        // call like Q runs and returns one count per added set.
        p.addBatch();
        assertRefused("CallableStatement.executeBatch does not allow OUT or INOUT parameters", p::executeBatch);
        f.addBatch();
        assertRefused("CallableStatement.executeBatch does not allow stored functions", f::executeBatch);
        q.setInt(1, 6);
        q.addBatch();
        q.setInt(1, 7);
        q.addBatch();
        assertEquals(2, q.executeBatch().length);
        rs = c.createStatement().executeQuery("SELECT SUM(A) FROM T");
        assertTrue(rs.next());
        // T now holds 5 from the first call plus 6 and 7 from the batch, which sum to 18.
        assertEquals(18, rs.getInt(1));
    }

    /** The SQL built for each shape, run twice on the same values. */
    @Test
    public void sqlOfEachShape() throws Exception {
        Connection c = withRoutines();
        FBJCallableStatement q = (FBJCallableStatement) c.prepareCall("{call Q(?)}");
        q.setInt(1, 5);
        // A call without OUT parameters is sent as a single CALL, with the value written as a
        // literal and the routine name quoted.
        assertEquals("CALL \"Q\"(5);", q.buildSQLString());

        FBJCallableStatement p = (FBJCallableStatement) c.prepareCall("{ call P(3, ?, ?) }");
        p.setInt(1, 4);
        p.registerOutParameter(1, Types.INTEGER);
        p.registerOutParameter(2, Types.VARCHAR);
        // Each OUT or INOUT placeholder becomes a declared variable, _V1 then _V2. INOUT inputs
        // are assigned with SET, the VARCHAR output is declared with length 1000000, and a closing
        // VALUES returns the results.
        String sql = "DECLARE \"_V1\" INTEGER; SET :\"_V1\" = 4; DECLARE \"_V2\" VARCHAR(1000000); "
                + "CALL \"P\"(3, :\"_V1\", :\"_V2\"); VALUES(:\"_V1\", :\"_V2\");";
        assertEquals(sql, p.buildSQLString());
        // A second build gives the same text, so building does not add the declarations twice.
        assertEquals(sql, p.buildSQLString());
        p.setNull(1, Types.INTEGER);
        // A null input is written as a CAST of NULL to the registered type.
        assertTrue(p.buildSQLString().contains("SET :\"_V1\" = CAST(NULL AS INTEGER);"));

        // withRoutines never creates E, yet prepareCall accepts the call and builds its text.
        FBJCallableStatement e = (FBJCallableStatement) c.prepareCall("{call E()}");
        assertEquals("CALL \"E\"();", e.buildSQLString());

        FBJCallableStatement f = (FBJCallableStatement) c.prepareCall("{? = call F(?)}");
        f.setInt(2, 21);
        // A function call becomes VALUES over the function, and the result placeholder is left out
        // of the text.
        assertEquals("VALUES(\"F\"(21));", f.buildSQLString());
        // The shape is still recognized without spaces around '=' and with a literal argument, and
        // the result stays at index 1.
        FBJCallableStatement g = (FBJCallableStatement) c.prepareCall("{?=call F(4)}");
        assertEquals("VALUES(\"F\"(4));", g.buildSQLString());
        g.execute();
        assertEquals("p4", g.getString(1));
    }

    /** Parameter indexes count the place holders only; a function's result is index 1. */
    @Test
    public void placeHoldersAmongLiterals() throws Exception {
        Connection c = withRoutines();
        // The literal 3 is not a placeholder, so index 1 is B, index 2 is C, and a third index has
        // nothing to bind.
        CallableStatement p = c.prepareCall("{call P(3, ?, ?)}");
        p.setInt(1, 4);
        p.registerOutParameter(1, Types.INTEGER);
        p.registerOutParameter(2, Types.VARCHAR);
        assertRefused("No place holder for actual value", () -> p.setInt(3, 1));
        p.execute();
        assertEquals(7, p.getInt(1));
        assertEquals("x3", p.getString(2));

        CallableStatement f = c.prepareCall("{? = call F(?)}");
        // Index 1 of a function call is its result: it cannot be set, and reading it before any
        // execute is refused.
        assertRefused("Cannot access place holder for function result", () -> f.setInt(1, 1));
        assertRefused("No ResultSet", () -> f.getString(1));
        // Errors in the escape syntax are reported by prepareCall itself, naming what was expected
        // and what was found.
        assertRefused("prepareCall: Expected ), got <EOS>", () -> c.prepareCall("{call P(?, ?"));
        assertRefused("prepareCall: Expected call, got exec", () -> c.prepareCall("{exec P}"));
    }
}
