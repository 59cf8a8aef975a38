/*
 * Tests what the driver's DatabaseMetaData and ResultSetMetaData report. Schemas are built through
 * plain DDL: tables with keys, an index, a view and a procedure. The helper rows flattens a
 * catalog ResultSet into one string, so each assertion compares a whole listing, order included,
 * at once; describe does the same for the columns of a ResultSetMetaData. The tests cover the
 * catalog listings, name patterns and the types filter, the typing of results built in memory, the
 * capability flags checked against behaviour actually seen, and the column descriptions of
 * executed and prepared queries.
 */
package jdbc.FrontBase;

import static jdbc.FrontBase.StandInSupport.*;
import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.junit.Test;

/** DatabaseMetaData and ResultSetMetaData: what the driver tells of the database and of results. */
public class MetaDataTest {

    /** The rows of rs, each the values at labels joined by spaces, each row ended by ",". */
    static String rows(ResultSet rs, String... labels) throws Exception {
        // Rows are read until next returns false, so a result with no rows gives the empty string.
        // A SQL NULL is appended as the text null, which the ORDER BY checks rely on.
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            for (int i = 0; i < labels.length; i++)
                sb.append(i == 0 ? "" : " ").append(rs.getString(labels[i]));
            sb.append(",");
        }
        return sb.toString();
    }

    @Test
    public void describesTheDatabaseTablesKeysIndexesViewsAndProcedures() throws Exception {
        String db = newDatabase();
        Connection c = connect(db);
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE P (ID INTEGER PRIMARY KEY, NAME VARCHAR(20) NOT NULL)");
        s.executeUpdate("CREATE TABLE C (ID INTEGER PRIMARY KEY, PID INTEGER REFERENCES P(ID), PRICE DECIMAL(8,2))");
        s.executeUpdate("CREATE INDEX C_PRICE ON C(PRICE)");
        s.executeUpdate("CREATE VIEW V AS SELECT ID, NAME FROM P");
        s.executeUpdate("CREATE PROCEDURE PR(IN X INTEGER, OUT Y INTEGER) BEGIN ATOMIC SET Y = X + 1; END");
        DatabaseMetaData md = c.getMetaData();
        assertEquals("StandIn", md.getDatabaseProductName());
        assertEquals("3.5", md.getDatabaseProductVersion());
        assertEquals("jdbc.FrontBase.FBJDriver", md.getDriverName());
        assertEquals("1.23", md.getDriverVersion());
        assertEquals(1, md.getDriverMajorVersion());
        assertEquals(23, md.getDriverMinorVersion());
        // getURL gives the database and the user in the driver's slash-separated URL form.
        assertEquals("jdbc:FrontBase://localhost/" + db + "/user=_SYSTEM", md.getURL());
        assertEquals("_SYSTEM", md.getUserName());

        // Rows come sorted by type and then by name, so C precedes P and the view comes last.
        assertEquals("PUBLIC PUBLIC C TABLE,PUBLIC PUBLIC P TABLE,PUBLIC PUBLIC V VIEW,",
                rows(md.getTables(null, "PUBLIC", "%", new String[] {"TABLE", "VIEW"}),
                        "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
        // Columns keep their declared order. The primary key ID is NOT NULL, so it shows NULLABLE
        // 0 and IS_NULLABLE NO. DECIMAL(8,2) gives a size of 8 and 2 decimal digits.
        assertEquals("ID 4 INTEGER 32 0 0 NO,PID 4 INTEGER 32 0 1 YES,PRICE 3 DECIMAL 8 2 1 YES,",
                rows(md.getColumns(null, "PUBLIC", "C", "%"), "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME",
                        "COLUMN_SIZE", "DECIMAL_DIGITS", "NULLABLE", "IS_NULLABLE"));
        assertEquals("P ID 1,", rows(md.getPrimaryKeys(null, null, "P"), "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"));
        // One foreign key is seen from both ends: imported by C and exported by P. KEY_SEQ is 1
        // for its single column, and DELETE_RULE 3 is importedKeyNoAction in DatabaseMetaData.
        String fk = "P ID C PID 1 3,";
        String[] fkLabels = {"PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "DELETE_RULE"};
        assertEquals(fk, rows(md.getImportedKeys(null, null, "C"), fkLabels));
        assertEquals(fk, rows(md.getExportedKeys(null, null, "P"), fkLabels));
        // P references nothing, so it imports no keys.
        assertEquals("", rows(md.getImportedKeys(null, null, "P"), fkLabels));
        // NON_UNIQUE false marks the primary key's index on ID. Both C_PRICE and an index on the
        // foreign-key column PID are listed as non-unique.
        assertEquals("C false ID,C true PRICE,C true PID,",
                rows(md.getIndexInfo(null, null, "C", false, false), "TABLE_NAME", "NON_UNIQUE", "COLUMN_NAME"));
        // PROCEDURE_TYPE 1 is procedureNoResult in DatabaseMetaData.
        assertEquals("PUBLIC PR 1,", rows(md.getProcedures(null, null, "PR"),
                "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
        assertEquals("INFORMATION_SCHEMA PUBLIC,PUBLIC PUBLIC,SYSTEM_LOBS PUBLIC,",
                rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG"));
        assertEquals("PUBLIC,", rows(md.getCatalogs(), "TABLE_CAT"));
        assertEquals("GLOBAL TEMPORARY,LOCAL TEMPORARY,SYSTEM TABLE,TABLE,VIEW,", rows(md.getTableTypes(), "TABLE_TYPE"));
        // Only the start of the type list and one stretch in its middle are pinned. DATA_TYPE
        // holds java.sql.Types codes: -7 is BIT, for BOOLEAN, and -5 is BIGINT, for LONGINT.
        String types = rows(md.getTypeInfo(), "TYPE_NAME", "DATA_TYPE", "PRECISION");
        assertTrue(types, types.startsWith("BOOLEAN -7 1,TINYINT -6 3,LONGINT -5 19,"));
        assertTrue(types, types.contains(",INTEGER 4 10,SMALLINT 5 5,"));
    }

    @Test
    public void namesPatternsAndTheTypesFilter() throws Exception {
        Statement s = connect().createStatement();
        s.executeUpdate("CREATE TABLE AB (ID INTEGER)");
        s.executeUpdate("CREATE TABLE A_B (ID INTEGER PRIMARY KEY, NX INTEGER, N INTEGER)");
        s.executeUpdate("CREATE TABLE AXB (ID INTEGER PRIMARY KEY, N INTEGER)");
        s.executeUpdate("CREATE INDEX AXB_N ON AXB(N)");
        s.executeUpdate("CREATE SCHEMA S2");
        s.executeUpdate("CREATE TABLE S2.AB (ID INTEGER)");
        DatabaseMetaData md = s.getConnection().getMetaData();
        String[] t = {"TABLE"};
        // With every argument null, all tables are listed. The replaceAll strips the SYSTEM_LOBS
        // tables so only user tables are compared. AXB sorts before A_B because X comes before
        // underscore in character order.
        assertEquals("PUBLIC AB,PUBLIC AXB,PUBLIC A_B,S2 AB,",
                rows(md.getTables(null, null, null, t), "TABLE_SCHEM", "TABLE_NAME").replaceAll("SYSTEM_LOBS [A-Z_]*,", ""));
        // The catalog PUBLIC matches the single catalog, so tables of both schemas come back; an
        // unknown catalog gives none.
        assertEquals("PUBLIC AB,S2 AB,", rows(md.getTables("PUBLIC", null, "AB", null), "TABLE_SCHEM", "TABLE_NAME"));
        assertEquals("", rows(md.getTables("OTHER", null, "AB", null), "TABLE_NAME"));
        // In a pattern, an underscore matches any one character, so A_B also finds AXB; a
        // backslash before it makes it literal.
        assertEquals("AXB,A_B,", rows(md.getTables(null, "PUBLIC", "A_B", null), "TABLE_NAME"));
        assertEquals("A_B,", rows(md.getTables(null, "PUBLIC", "A\\_B", null), "TABLE_NAME"));
        assertEquals("AB,AXB,A_B,", rows(md.getTables(null, "PUBLIC", "A%", null), "TABLE_NAME"));
        // S_ matches the two-character S2 but not PUBLIC or SYSTEM_LOBS.
        assertEquals("S2 AB,", rows(md.getTables(null, "S_", "%", null), "TABLE_SCHEM", "TABLE_NAME"));
        // An empty types array selects nothing, whereas null selects every type.
        assertEquals("", rows(md.getTables(null, null, null, new String[0]), "TABLE_NAME"));
        assertEquals("", rows(md.getTables(null, "PUBLIC", null, new String[] {"VIEW"}), "TABLE_NAME"));
        // SCHEMATA shows up once the SYSTEM TABLE type is asked for.
        assertEquals("SCHEMATA SYSTEM TABLE,", rows(md.getTables(null, null, "SCHEMATA",
                new String[] {"SYSTEM TABLE", "TABLE"}), "TABLE_NAME", "TABLE_TYPE"));
        assertEquals("S2,SYSTEM_LOBS,", rows(md.getSchemas(null, "S%"), "TABLE_SCHEM"));
        // Both the table and the column arguments are patterns here: A_B also covers AXB, and N%
        // matches both N and NX. Rows keep table order and then column order.
        assertEquals("AXB N,A_B NX,A_B N,", rows(md.getColumns(null, null, "A_B", "N%"), "TABLE_NAME", "COLUMN_NAME"));
        assertEquals("A_B NX,", rows(md.getColumns(null, null, "A\\_B", "N_"), "TABLE_NAME", "COLUMN_NAME"));
        // The key and index members take names, not patterns: "_" is only itself there.
        assertEquals("A_B ID,", rows(md.getPrimaryKeys(null, "PUBLIC", "A_B"), "TABLE_NAME", "COLUMN_NAME"));
        // A% is taken as a literal table name, and no table has that name.
        assertEquals("", rows(md.getPrimaryKeys(null, "PUBLIC", "A%"), "TABLE_NAME"));
        // With unique false, every index of AXB is listed; with unique true, only the primary
        // key's unique index remains.
        assertEquals("false ID,true N,", rows(md.getIndexInfo(null, null, "AXB", false, true), "NON_UNIQUE", "COLUMN_NAME"));
        assertEquals("false ID,", rows(md.getIndexInfo(null, null, "AXB", true, true), "NON_UNIQUE", "COLUMN_NAME"));
    }

    @Test
    public void inMemoryResultsAreTypedByTheirColumns() throws Exception {
        // Catalog results are built in memory, yet getObject returns values typed by their column:
        // Integer, Boolean, or null together with wasNull for an empty cell.
        DatabaseMetaData md = connect().getMetaData();
        ResultSet rs = md.getTypeInfo();
        assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(2));
        assertTrue(rs.next());
        assertEquals("BOOLEAN", rs.getObject("TYPE_NAME"));
        // The column label is matched regardless of case.
        assertEquals(Integer.valueOf(Types.BIT), rs.getObject("data_type"));
        assertEquals(Boolean.FALSE, rs.getObject("CASE_SENSITIVE"));
        assertNull(rs.getObject("NUM_PREC_RADIX"));
        assertTrue(rs.wasNull());
        assertEquals(Integer.valueOf(DatabaseMetaData.typeNullable), rs.getObject("NULLABLE"));
        assertFalse(rs.wasNull());
        // Skips ahead to the CHARACTER type row, whose CASE_SENSITIVE flag is true, unlike
        // BOOLEAN's.
        while (rs.next() && !rs.getString(1).equals("CHARACTER"))
            ;
        assertEquals(Boolean.TRUE, rs.getObject("CASE_SENSITIVE"));
        rs = md.getTableTypes();
        assertTrue(rs.next());
        assertEquals("GLOBAL TEMPORARY", rs.getObject(1));
        Vector<String[]> tenth = new Vector<String[]>();
        tenth.add(new String[] {"0.1"});
        // arrayResult builds a result from column names, type codes and rows of strings. The cell
        // given as the text 0.1 must come back from getBigDecimal as exactly 0.1.
        rs = ((FBJDatabaseMetaData)md).arrayResult(new String[] {"N"}, new int[] {10}, tenth);
        assertTrue(rs.next());
        assertEquals(new BigDecimal("0.1"), rs.getBigDecimal(1));
    }

    @Test
    public void capabilitiesMatchWhatTheDriverDoes() throws Exception {
        Connection c = connect();
        DatabaseMetaData md = c.getMetaData();
        Statement s = c.createStatement();
        // Each capability claimed by the metadata is checked against what the connection actually
        // does.
        assertEquals(md.getDefaultTransactionIsolation(), c.getTransactionIsolation());
        assertTrue(md.supportsBatchUpdates());
        s.addBatch("CREATE TABLE T (ID INTEGER PRIMARY KEY, V INTEGER)");
        s.addBatch("INSERT INTO T VALUES (1, 10), (2, 20), (3, 30)");
        // The batch counts are 0 for the CREATE and 3 for the three-row insert.
        assertArrayEquals(new int[] {0, 3}, s.executeBatch());

        assertTrue(md.supportsTransactions());
        // The first rollback undoes the DELETE. In the second round, CREATE TABLE U commits the
        // pending DELETE, so the next rollback has nothing of it to undo and T keeps 2 of its 3
        // rows.
        assertTrue(md.dataDefinitionCausesTransactionCommit());
        c.setAutoCommit(false);
        s.executeUpdate("DELETE FROM T WHERE ID = 3");
        c.rollback();
        s.executeUpdate("DELETE FROM T WHERE ID = 3");
        s.executeUpdate("CREATE TABLE U (ID INTEGER)");
        c.rollback();
        ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM T");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        c.setAutoCommit(true);

        // For each supported type, an updatable result is compared with ownUpdatesAreVisible and
        // ownDeletesAreVisible. The new value 11 + type differs per type, and row 1 is inserted
        // again after each round so the next type starts from the same table.
        for (int type : new int[] {ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE}) {
            assertTrue(md.supportsResultSetType(type));
            assertTrue(md.supportsResultSetConcurrency(type, ResultSet.CONCUR_UPDATABLE));
            rs = c.createStatement(type, ResultSet.CONCUR_UPDATABLE).executeQuery("SELECT ID, V FROM T ORDER BY ID");
            assertEquals(type, rs.getType());
            assertTrue(rs.next());
            rs.updateInt(2, 11 + type);
            rs.updateRow();
            assertEquals(md.ownUpdatesAreVisible(type), rs.getInt(2) == 11 + type);
            rs.deleteRow();
            assertTrue(rs.next());
            assertEquals(md.ownDeletesAreVisible(type), rs.getInt(1) == 2);
            rs.close();
            s.executeUpdate("INSERT INTO T VALUES (1, 10)");
        }
        assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));

        // Nulls sorted low means NULL comes first ascending and last descending.
        assertTrue(md.nullsAreSortedLow());
        s.executeUpdate("INSERT INTO T VALUES (4, NULL)");
        assertEquals("null,10,20,", rows(s.executeQuery("SELECT V FROM T ORDER BY V ASC"), "V"));
        assertEquals("20,10,null,", rows(s.executeQuery("SELECT V FROM T ORDER BY V DESC"), "V"));

        // Each supported level may be raised by the connection: the level read back only has to be
        // at least the one asked for.
        for (int level : new int[] {Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
                Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE,
                FBJConnection.TRANSACTION_VERSIONED}) {
            assertTrue(md.supportsTransactionIsolationLevel(level));
            c.setTransactionIsolation(level);
            assertTrue(c.getTransactionIsolation() >= level);
        }
        // TRANSACTION_NONE is neither reported as supported nor accepted.
        assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
        assertRefused("Unknown isolation level", () -> c.setTransactionIsolation(Connection.TRANSACTION_NONE));
    }

    /** Describes each column of a result, as the ResultSetMetaData members give it. */
    static String describe(ResultSetMetaData m) throws Exception {
        // The column count leads, then for each column its label, name, schema.table, type code,
        // type name, precision, scale, nullability and display size. For example, the ID column
        // gives ID ID PUBLIC.P 4 INTEGER 10 0 0 11.
        StringBuffer sb = new StringBuffer("" + m.getColumnCount());
        for (int i = 1; i <= m.getColumnCount(); i++)
            sb.append(",").append(m.getColumnLabel(i)).append(" ").append(m.getColumnName(i)).append(" ")
                    .append(m.getSchemaName(i)).append(".").append(m.getTableName(i)).append(" ")
                    .append(m.getColumnType(i)).append(" ").append(m.getColumnTypeName(i)).append(" ")
                    .append(m.getPrecision(i)).append(" ").append(m.getScale(i)).append(" ")
                    .append(m.isNullable(i)).append(" ").append(m.getColumnDisplaySize(i));
        return sb.toString();
    }

    @Test
    public void resultSetMetaDataOfAQueryAndOfAPreparedQuery() throws Exception {
        Connection c = connect();
        Statement s = c.createStatement();
        s.executeUpdate("CREATE TABLE P (ID INTEGER PRIMARY KEY, NAME VARCHAR(20) NOT NULL, PRICE DECIMAL(8,2),"
                + " NOTE CHAR(5), CL CLOB, BL BLOB)");
        // The same SQL is both executed, with ? replaced by 0, and prepared, so both kinds of
        // metadata must describe the columns alike. The computed CAST column has no schema or
        // table, which shows up as a bare dot.
        String sql = "SELECT ID, NAME AS N, PRICE, NOTE, CAST(ID AS SMALLINT) AS S, CL, BL FROM P WHERE ID > ?";
        String expected = "7,ID ID PUBLIC.P 4 INTEGER 10 0 0 11,N NAME PUBLIC.P 12 CHARACTER VARYING 20 0 0 20,"
                + "PRICE PRICE PUBLIC.P 3 DECIMAL 8 2 1 8,NOTE NOTE PUBLIC.P 1 CHARACTER 5 0 1 5,"
                + "S S . 5 SMALLINT 5 0 1 6,";
        ResultSetMetaData[] both = {s.executeQuery(sql.replace("?", "0")).getMetaData(),
                c.prepareStatement(sql).getMetaData()};
        // Only the first five columns are pinned by the expected string; the LOB columns six and
        // seven are checked by their class names.
        for (ResultSetMetaData m : both) {
            assertTrue(describe(m), describe(m).startsWith(expected));
            assertEquals("PUBLIC", m.getCatalogName(1));
            assertEquals("java.sql.Clob", m.getColumnClassName(6));
            assertEquals("java.sql.Blob", m.getColumnClassName(7));
            // Index 8 is past the seven columns, so it is refused.
            assertRefused("Illegal columnIndex value: 8", () -> m.getColumnType(8));
        }

        // the class names of getObject's values
        ResultSet rs = s.executeQuery("VALUES(CAST(X'01' AS VARBINARY(2)), DATE '2020-01-01', TIME '10:00:00',"
                + " TIMESTAMP '2020-01-01 10:00:00')");
        assertTrue(rs.next());
        ResultSetMetaData m = rs.getMetaData();
        // Each getObject value must be an instance of the class that getColumnClassName names for
        // its column.
        for (int i = 1; i <= 4; i++)
            assertTrue(m.getColumnClassName(i), Class.forName(m.getColumnClassName(i)).isInstance(rs.getObject(i)));
        // the engine keeps no REAL of its own, so that column is told here
        assertEquals("java.lang.Float", new FBJResultSetMetaData(new FBJMetaData("00000$meta=(1,\"C\",(_NA,_NA,_NA,\"R\",1,5,24))"))
                .getColumnClassName(1));
    }
}
