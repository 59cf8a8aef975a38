/*
 * Stand-in for one client session of the database server, for running and testing the driver.
 * Answers the commands of PROTOCOL.md parts 2, 3, 5 and 6 over one socket, with one engine
 * connection (as SA) doing the SQL.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Session {
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final String NAME = "(\"(?:[^\"]|\"\")+\"|[A-Za-z_][A-Za-z0-9_]*)";
    private static final Pattern SET_TIME_ZONE = Pattern.compile("SET\\s+TIME\\s+ZONE\\s+'((?:[^']|'')*)'", FLAGS);
    private static final Pattern SET_COMMIT = Pattern.compile("SET\\s+COMMIT\\s+(TRUE|FALSE)", FLAGS);
    private static final Pattern SET_TRANSACTION = Pattern.compile("SET\\s+TRANSACTION\\s+(.*)", FLAGS);
    private static final Pattern SET_CATALOG = Pattern.compile("SET\\s+CATALOG\\s+'((?:[^']|'')*)'", FLAGS);
    private static final Pattern PREPARE = Pattern.compile("PREPARE\\s+(.*)", FLAGS);
    private static final Pattern EXECUTE = Pattern.compile("EXECUTE\\s+" + NAME + "(?:\\s+WITH\\s*\\((.*)\\))?", FLAGS);
    private static final Pattern DROP = Pattern.compile("DROP\\s+" + NAME, FLAGS);
    private static final Pattern DECLARE_CURSOR = Pattern.compile("DECLARE\\s+" + NAME
            + "\\s+(?:INSENSITIVE\\s+)?(?:SCROLL\\s+)?CURSOR\\s+FOR\\s+(.*?)(?:\\s+FOR\\s+UPDATE(?:\\s+OF\\s+.*)?)?", FLAGS);
    private static final Pattern DECLARE_VARIABLE = Pattern.compile("DECLARE\\s+" + NAME + "\\s+(.+)", FLAGS);
    private static final Pattern OPEN = Pattern.compile("OPEN\\s+" + NAME, FLAGS);
    private static final Pattern FETCH = Pattern.compile("FETCH\\s+ABSOLUTE\\s+([+-]?\\d+)\\s+FROM\\s+" + NAME, FLAGS);
    private static final Pattern UPDATE_CURRENT = Pattern.compile(
            "UPDATE\\s+(.+?)\\s+SET\\s+(.+)\\s+WHERE\\s+CURRENT\\s+OF\\s+" + NAME, FLAGS);
    private static final Pattern DELETE_CURRENT = Pattern.compile(
            "DELETE\\s+FROM\\s+(.+?)\\s+WHERE\\s+CURRENT\\s+OF\\s+" + NAME, FLAGS);
    /** A TIME or TIMESTAMP literal with a zone offset: the kind, the value and the offset. */
    private static final Pattern ZONED_LITERAL = Pattern.compile(
            "(TIME|TIMESTAMP)\\s*'(.+)([+-]\\d\\d:\\d\\d)'", FLAGS);
    /** A host variable set to no value: a '?' left by an OUT parameter, NULL, or CAST(NULL AS any type). */
    private static final Pattern SET_MARKER = Pattern.compile(
            "SET\\s+:" + NAME + "\\s*=\\s*(?:\\?|NULL|CAST\\s*\\(\\s*NULL\\s+AS\\s+.*\\))", FLAGS);

    /** A materialized result: its encoded rows, handed out by B. */
    private static final class Result {
        final List<byte[]> rows;
        int next;

        Result(List<byte[]> rows) {
            this.rows = rows;
        }
    }

    /** An open or declared cursor; rows are numbered through {@code alive} (engine row numbers). */
    private static final class Cursor {
        final String query;
        Statement statement;
        ResultSet rs;
        Columns.Col[] cols;
        List<Integer> alive;
        int position;
        org.hsqldb.types.Type[] types;
        /** Rows changed through the cursor: engine row -> encoded values (the engine's own copy of an updated row is not reliable). */
        final Map<Integer, byte[][]> changed = new HashMap<>();

        Cursor(String query) {
            this.query = query;
        }

        void close() {
            try {
                if (statement != null)
                    statement.close();
            } catch (SQLException e) {
                // ignore
            }
            statement = null;
            rs = null;
        }
    }

    private static final class HostVariable {
        String engineName;
        String type;

        HostVariable(String engineName, String type) {
            this.engineName = engineName;
            this.type = type;
        }
    }

    /** One statement's reply string and whether it failed. */
    private static final class Reply {
        final String text;
        final boolean failed;

        Reply(String text, boolean failed) {
            this.text = text;
            this.failed = failed;
        }
    }

    private final Database db;
    private final Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private boolean passwordOk;
    private boolean open;
    private Connection conn;
    private ZoneId zone = ZoneId.systemDefault();
    private String catalog = "PUBLIC";
    private String lastErrors;
    private int lastErrorCount;
    private int resultCounter, statementCounter, variableCounter;
    private final Map<String, Result> results = new HashMap<>();
    private final Map<String, String> prepared = new HashMap<>();
    private final Map<String, Cursor> cursors = new HashMap<>();
    private final Map<String, HostVariable> variables = new HashMap<>();

    Session(Database db, Socket socket) {
        this.db = db;
        this.socket = socket;
    }

    /** Ends the session from outside (database stop): its thread then cleans up. */
    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
    }

    void run() {
        try {
            socket.setTcpNoDelay(true);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeInt(0);
            out.flush();
            while (true)
                command(StandIn.readString(in));
        } catch (IOException e) {
            // client gone or database stopped
        } finally {
            cleanup();
        }
    }

    private void cleanup() {
        results.clear();
        for (Cursor c : cursors.values())
            c.close();
        cursors.clear();
        if (conn != null) {
            try {
                if (!conn.getAutoCommit())
                    conn.rollback();
                conn.close();
            } catch (SQLException e) {
                // ignore
            }
            conn = null;
        }
        close();
    }

    private void send(String s) throws IOException {
        StandIn.writeString(out, s);
    }

    private String failText(List<Errors.Entry> entries) {
        lastErrors = Errors.list(entries);
        lastErrorCount = entries.size();
        return "10000$errors=" + entries.size() + "$msg=" + lastErrors;
    }

    private String failText(int code, String kind, String info) {
        return failText(Collections.singletonList(new Errors.Entry(code, kind, info)));
    }

    // ---------------------------------------------------------------- commands

    private void command(String cmd) throws IOException {
        if (cmd.isEmpty()) {
            send(failText(Errors.UNEXPECTED_TOKEN, "SY", ""));
            return;
        }
        char c = cmd.charAt(0);
        switch (c) {
            case 'S': {
                String d = db.passwordDigest;
                passwordOk = d == null || d.equals(StandIn.digest("_SYSTEM", cmd.substring(1)));
                send(passwordOk ? "00000" : failText(Errors.AUTH, "SE", ""));
                return;
            }
            case 'Z':
                send(createSession(cmd));
                return;
            case 'H':
            case 'I':
            case 'G': {
                long n;
                try {
                    n = Long.parseLong(cmd.substring(1).trim());
                } catch (NumberFormatException e) {
                    send(failText(Errors.BAD_VALUE, "SE", cmd));
                    return;
                }
                byte[] data = new byte[(int) n];
                in.readFully(data);
                send(open ? "00000$bhandle=" + db.storeLob(c, data) : failText(Errors.NO_CONNECTION, "CO", ""));
                return;
            }
            default:
                break;
        }
        if (!open) {
            send(failText(Errors.NO_CONNECTION, "CO", ""));
            return;
        }
        switch (c) {
            case 'A':
                send(request(cmd.substring(1)));
                return;
            case 'B':
                fetch(cmd.substring(1));
                return;
            case 'C':
                results.remove(cmd.substring(1).trim());
                send("00000$rows=0");
                return;
            case 'J': {
                String h = cmd.substring(1).trim();
                if (h.startsWith("@'") && h.endsWith("'") && h.length() >= 3)
                    h = h.substring(2, h.length() - 1);
                Database.Lob lob = db.lobs.get(h);
                if (lob == null) {
                    send(failText(Errors.BAD_VALUE, "SE", h));
                    return;
                }
                send("00000$bsize=" + lob.data.length);
                out.write(lob.data);
                out.flush();
                return;
            }
            case '9':
                send(lastErrors == null ? "00000$errors=0"
                        : "10000$errors=" + lastErrorCount + "$msg=" + lastErrors);
                return;
            case '1':
                send("00000$rows=0");
                db.stop();
                return;
            case 'T':
                db.passwordDigest = cmd.substring(1);
                send("00000$rows=0");
                return;
            case '5': {
                String[] p = cmd.split("\\$", -1);
                if (p.length != 4) {
                    send(failText(Errors.UNEXPECTED_TOKEN, "SY", ""));
                    return;
                }
                String stored = db.users.get(p[1]);
                if (stored == null || !stored.equals(p[2])) {
                    send(failText(Errors.AUTH, "SE", p[1]));
                    return;
                }
                db.users.put(p[1], p[3]);
                send("00000$rows=0");
                return;
            }
            default:
                send(failText(Errors.UNEXPECTED_TOKEN, "SY", String.valueOf(c)));
        }
    }

    /** Z$session$USER$password$SYSUSER */
    private String createSession(String cmd) {
        String[] p = cmd.split("\\$", -1);
        if (!passwordOk || p.length < 5 || open)
            return failText(Errors.AUTH, "SE", "");
        String user = p[2];
        String password = String.join("$", java.util.Arrays.copyOfRange(p, 3, p.length - 1));
        String stored = db.users.get(user);
        if (stored == null || !stored.equals(StandIn.digest(user, password)))
            return failText(Errors.AUTH, "SE", user);
        try {
            conn = db.connectEngine();
            conn.setAutoCommit(true);
            catalog = conn.getCatalog();
            setEngineZone(zone);
        } catch (SQLException e) {
            return failText(Collections.singletonList(Errors.fromException(e)));
        }
        open = true;
        return "00000$rows=0";
    }

    private void fetch(String arg) throws IOException {
        int d = arg.indexOf('$');
        String h = (d < 0 ? arg : arg.substring(0, d)).trim();
        int n = Integer.MAX_VALUE;
        if (d >= 0) {
            try {
                n = Integer.parseInt(arg.substring(d + 1).trim());
            } catch (NumberFormatException e) {
                // all rows
            }
        }
        Result r = results.get(h);
        if (r == null || r.next >= r.rows.size()) {
            results.remove(h);
            send("00000$rows=0$bsize=0");
            return;
        }
        int k = Math.min(n <= 0 ? Integer.MAX_VALUE : n, r.rows.size() - r.next);
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(k >>> 24);
        block.write(k >>> 16);
        block.write(k >>> 8);
        block.write(k);
        for (int i = 0; i < k; i++) {
            byte[] row = r.rows.get(r.next + i);
            block.write(row, 0, row.length);
        }
        r.next += k;
        if (r.next >= r.rows.size())
            results.remove(h);
        byte[] b = block.toByteArray();
        send("00000$rows=" + k + "$bsize=" + b.length);
        StandIn.writeFramed(out, b);
    }

    /** A<sql>: one reply, or ~n~reply~reply... for several statements, stopping at the first failure. */
    private String request(String sql) {
        List<String> statements = Sql.split(sql);
        if (statements.isEmpty())
            return "00000$rows=0";
        if (statements.size() == 1)
            return statement(statements.get(0)).text;
        List<String> replies = new ArrayList<>();
        for (String s : statements) {
            Reply r = statement(s);
            replies.add(r.text);
            if (r.failed)
                break;
        }
        return "~" + replies.size() + "~" + String.join("~", replies);
    }

    private Reply statement(String s) {
        try {
            return dispatch(s);
        } catch (Errors.Failure f) {
            return new Reply(failText(Collections.singletonList(f.entry)), true);
        } catch (SQLException e) {
            return new Reply(failText(Collections.singletonList(Errors.fromException(e))), true);
        } catch (RuntimeException e) {
            return new Reply(failText(Errors.GENERAL, "SE", String.valueOf(e)), true);
        }
    }

    private Reply ok(String stmt, long rows, SQLWarning warnings, String... extra) {
        List<Errors.Entry> w = Errors.fromWarnings(warnings);
        StringBuilder sb = new StringBuilder(w.isEmpty() ? "00000" : "00003");
        sb.append("$stmt=").append(stmt).append("$rows=").append(rows);
        for (String x : extra)
            if (x != null)
                sb.append('$').append(x);
        if (!w.isEmpty())
            sb.append("$errors=").append(w.size()).append("$msg=").append(Errors.list(w));
        return new Reply(sb.toString(), false);
    }

    private Reply ok(String stmt) {
        return ok(stmt, 0, null);
    }

    /** Registers a result and answers stmt=SELECT with its handle and description. */
    private Reply result(Columns.Col[] cols, List<byte[]> rows, SQLWarning warnings) {
        String h = "_F" + (++resultCounter);
        results.put(h, new Result(rows));
        return ok("SELECT", rows.size(), warnings, "fhandle=" + h, "meta=" + Columns.meta(catalog, cols));
    }

    // ---------------------------------------------------------------- statements

    private Reply dispatch(String s) throws SQLException {
        String word = Sql.firstWord(s);
        Matcher m;
        switch (word) {
            case "SET":
                if ((m = SET_TIME_ZONE.matcher(s)).matches())
                    return setTimeZone(m.group(1).replace("''", "'"));
                if ((m = SET_COMMIT.matcher(s)).matches()) {
                    conn.setAutoCommit(m.group(1).equalsIgnoreCase("TRUE"));
                    return ok("SET");
                }
                if ((m = SET_TRANSACTION.matcher(s)).matches())
                    return setTransaction(m.group(1));
                if ((m = SET_CATALOG.matcher(s)).matches()) {
                    String name = m.group(1).replace("''", "'");
                    if (!name.equalsIgnoreCase(conn.getCatalog()))
                        throw new Errors.Failure(Errors.CATALOG, "SE", name);
                    catalog = conn.getCatalog();
                    return ok("SET");
                }
                if ((m = SET_MARKER.matcher(s)).matches())
                    return engine("SET :" + m.group(1) + " = NULL", "SET");
                break;
            case "VALUES":
                if (s.replaceAll("\\s+", "").equalsIgnoreCase("VALUES(SERVER_NAME(),SERVER_VERSION())"))
                    return serverName();
                break;
            case "PREPARE":
                if ((m = PREPARE.matcher(s)).matches())
                    return prepare(m.group(1).trim());
                break;
            case "EXECUTE":
                if ((m = EXECUTE.matcher(s)).matches())
                    return execute(Sql.name(m.group(1)), m.group(2));
                break;
            case "DROP":
                if ((m = DROP.matcher(s)).matches()) {
                    String key = Sql.name(m.group(1));
                    if (prepared.remove(key) != null)
                        return ok("DROP");
                    Cursor c = cursors.remove(key);
                    if (c != null) {
                        c.close();
                        return ok("DROP");
                    }
                }
                break;
            case "DECLARE":
                if ((m = DECLARE_CURSOR.matcher(s)).matches()) {
                    String query = m.group(2).trim();
                    // a cursor over a prepared statement runs its query with the values given
                    Matcher e = EXECUTE.matcher(query);
                    if (e.matches())
                        query = executeText(Sql.name(e.group(1)), e.group(2));
                    Cursor old = cursors.put(Sql.name(m.group(1)), new Cursor(query));
                    if (old != null)
                        old.close();
                    return ok("DECLARE");
                }
                if ((m = DECLARE_VARIABLE.matcher(s)).matches())
                    return declareVariable(Sql.name(m.group(1)), m.group(2).trim());
                break;
            case "OPEN":
                if ((m = OPEN.matcher(s)).matches())
                    return openCursor(Sql.name(m.group(1)));
                break;
            case "FETCH":
                if ((m = FETCH.matcher(s)).matches())
                    return fetchAbsolute(Integer.parseInt(m.group(1)), Sql.name(m.group(2)));
                break;
            case "UPDATE":
                if ((m = UPDATE_CURRENT.matcher(s)).matches())
                    return updateCurrent(m.group(2), Sql.name(m.group(3)));
                break;
            case "DELETE":
                if ((m = DELETE_CURRENT.matcher(s)).matches())
                    return deleteCurrent(Sql.name(m.group(2)));
                break;
            default:
                break;
        }
        return engine(s, word);
    }

    /** Statements the stand-in answers itself (not prepared on the engine). */
    private boolean own(String s) {
        String w = Sql.firstWord(s);
        switch (w) {
            case "SET":
                return SET_TIME_ZONE.matcher(s).matches() || SET_COMMIT.matcher(s).matches()
                        || SET_TRANSACTION.matcher(s).matches() || SET_CATALOG.matcher(s).matches()
                        || SET_MARKER.matcher(s).matches();
            case "VALUES":
                return s.replaceAll("\\s+", "").equalsIgnoreCase("VALUES(SERVER_NAME(),SERVER_VERSION())");
            case "PREPARE":
            case "EXECUTE":
            case "DECLARE":
            case "OPEN":
                return true;
            case "FETCH":
                return FETCH.matcher(s).matches();
            case "UPDATE":
                return UPDATE_CURRENT.matcher(s).matches();
            case "DELETE":
                return DELETE_CURRENT.matcher(s).matches();
            case "DROP": {
                Matcher m = DROP.matcher(s);
                return m.matches() && (prepared.containsKey(Sql.name(m.group(1)))
                        || cursors.containsKey(Sql.name(m.group(1))));
            }
            default:
                return false;
        }
    }

    /** Host variables become engine session variables, stored LOBs become bound parameters. */
    private Sql.Rewriter rewriter(List<Database.Lob> params) {
        return rewriter(params, false);
    }

    /**
     * inline: stored LOBs go into the text as typed literals instead of bound parameters, for SET,
     * where the engine takes no parameter.
     */
    private Sql.Rewriter rewriter(List<Database.Lob> params, boolean inline) {
        return new Sql.Rewriter() {
            @Override
            public String hostVariable(String name, boolean quoted) {
                HostVariable v = variables.get(name);
                if (v != null)
                    return Sql.quote(v.engineName);
                return quoted ? Sql.quote(name) : null;
            }

            @Override
            public String lobHandle(String handle) {
                Database.Lob lob = db.lobs.get(handle);
                if (lob == null)
                    throw new Errors.Failure(Errors.BAD_VALUE, "SE", handle);
                if (!inline) {
                    params.add(lob);
                    return "?";
                }
                if (lob.type == 'H') {
                    StringBuilder hex = new StringBuilder("CAST(X'");
                    for (byte b : lob.data)
                        hex.append(String.format("%02X", b & 0xFF));
                    return hex.append("' AS BLOB)").toString();
                }
                String text = "'" + new String(lob.data, StandardCharsets.UTF_8).replace("'", "''") + "'";
                return lob.type == 'I' ? "CAST(" + text + " AS CLOB)" : text;
            }
        };
    }

    private static void bind(PreparedStatement ps, List<Database.Lob> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Database.Lob lob = params.get(i);
            if (lob.type == 'H')
                ps.setBytes(i + 1, lob.data);
            else
                ps.setString(i + 1, new String(lob.data, StandardCharsets.UTF_8));
        }
    }

    /** Everything else: the statement as it is, on the engine. */
    private Reply engine(String sql, String word) throws SQLException {
        List<Database.Lob> params = new ArrayList<>();
        String text = Sql.transform(sql, rewriter(params, word.equals("SET")));
        Statement st = null;
        try {
            boolean isResult;
            if (params.isEmpty()) {
                st = conn.createStatement();
                isResult = st.execute(text);
            } else {
                PreparedStatement ps = conn.prepareStatement(text);
                st = ps;
                bind(ps, params);
                isResult = ps.execute();
            }
            ResultSet rs = isResult ? st.getResultSet() : null;
            int count = isResult ? 0 : st.getUpdateCount();
            if (rs == null && word.equals("CALL") && st.getMoreResults())
                rs = st.getResultSet();
            SQLWarning w = st.getWarnings();
            if (rs != null)
                return materialize(rs, w);
            return ok(word, Math.max(count, 0), w);
        } finally {
            if (st != null)
                st.close();
        }
    }

    private Reply materialize(ResultSet rs, SQLWarning w) throws SQLException {
        Columns.Col[] cols = Columns.describe(rs.getMetaData(), Columns.engineTypes(rs));
        List<byte[]> rows = new ArrayList<>();
        while (rs.next())
            rows.add(Columns.row(rs, cols, zone, db));
        if (w == null)
            w = rs.getWarnings();
        rs.close();
        return result(cols, rows, w);
    }

    private void engineUpdate(String sql) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute(sql);
        }
    }

    private Reply serverName() {
        Columns.Col[] cols = {Columns.varchar("SERVER_NAME", StandIn.SERVER_NAME.length()),
            Columns.varchar("SERVER_VERSION", StandIn.SERVER_VERSION.length())};
        ByteArrayOutputStream row = new ByteArrayOutputStream();
        Columns.string(row, StandIn.SERVER_NAME);
        Columns.string(row, StandIn.SERVER_VERSION);
        List<byte[]> rows = new ArrayList<>();
        rows.add(row.toByteArray());
        return result(cols, rows, null);
    }

    // ---------------------------------------------------------------- session settings

    private void setEngineZone(ZoneId z) throws SQLException {
        int secs = z.getRules().getOffset(Instant.now()).getTotalSeconds();
        int abs = Math.abs(secs) / 60;
        engineUpdate(String.format("SET TIME ZONE INTERVAL '%s%02d:%02d' HOUR TO MINUTE",
                secs < 0 ? "-" : "+", abs / 60, abs % 60));
    }

    private Reply setTimeZone(String id) throws SQLException {
        ZoneId z;
        try {
            z = ZoneId.of(id, ZoneId.SHORT_IDS);
        } catch (DateTimeException e) {
            throw new Errors.Failure(Errors.TIME_ZONE, "SE", id);
        }
        setEngineZone(z);
        zone = z;
        return ok("SET");
    }

    /** ISOLATION LEVEL <level>, LOCKING <discipline>, READ WRITE|READ ONLY (any subset, any order). */
    private Reply setTransaction(String spec) throws SQLException {
        Integer isolation = null;
        Boolean readOnly = null;
        for (String part : Sql.splitTopLevel(spec)) {
            String p = Sql.normal(part);
            if (p.startsWith("ISOLATION LEVEL ")) {
                String level = p.substring(16);
                switch (level) {
                    case "READ UNCOMMITTED":
                        isolation = Connection.TRANSACTION_READ_UNCOMMITTED;
                        break;
                    case "READ COMMITTED":
                        isolation = Connection.TRANSACTION_READ_COMMITTED;
                        break;
                    case "REPEATABLE READ":
                        isolation = Connection.TRANSACTION_REPEATABLE_READ;
                        break;
                    case "SERIALIZABLE":
                    case "VERSIONED":
                        isolation = Connection.TRANSACTION_SERIALIZABLE;
                        break;
                    default:
                        throw new Errors.Failure(Errors.UNEXPECTED_TOKEN, "SY", level);
                }
            } else if (p.startsWith("LOCKING ")) {
                String locking = p.substring(8);
                if (!locking.equals("PESSIMISTIC") && !locking.equals("DEFERRED") && !locking.equals("OPTIMISTIC"))
                    throw new Errors.Failure(Errors.UNEXPECTED_TOKEN, "SY", locking);
            } else if (p.equals("READ WRITE")) {
                readOnly = false;
            } else if (p.equals("READ ONLY")) {
                readOnly = true;
            } else {
                throw new Errors.Failure(Errors.UNEXPECTED_TOKEN, "SY", part);
            }
        }
        if (isolation != null)
            conn.setTransactionIsolation(isolation);
        if (readOnly != null)
            conn.setReadOnly(readOnly);
        return ok("SET");
    }

    private Reply declareVariable(String name, String type) throws SQLException {
        HostVariable v = variables.get(name);
        if (v == null) {
            engineUpdate("DECLARE " + Sql.quote(name) + " " + type + ";");
            variables.put(name, new HostVariable(name, type));
        } else if (Sql.normal(v.type).equals(Sql.normal(type))) {
            engineUpdate("SET " + Sql.quote(v.engineName) + " = NULL");
        } else {
            String engineName = name + "#" + (++variableCounter);
            engineUpdate("DECLARE " + Sql.quote(engineName) + " " + type + ";");
            v.engineName = engineName;
            v.type = type;
        }
        return ok("DECLARE");
    }

    // ---------------------------------------------------------------- prepared statements

    private Reply prepare(String body) throws SQLException {
        String meta = null;
        if (!own(body)) {
            List<Database.Lob> params = new ArrayList<>();
            String text = Sql.transform(body, rewriter(params));
            try (PreparedStatement ps = conn.prepareStatement(text)) {
                ResultSetMetaData md = ps.getMetaData();
                if (md != null && md.getColumnCount() > 0)
                    meta = Columns.meta(catalog, Columns.describe(md, null));
            } catch (SQLException e) {
                // a marker whose type only the literal will tell: known at EXECUTE
                if (Math.abs(e.getErrorCode()) != 5567)
                    throw e;
            }
        }
        String h = "_S" + (++statementCounter);
        prepared.put(h, body);
        return ok("PREPARE", 0, null, "shandle=" + h, meta == null ? null : "meta=" + meta);
    }

    private Reply execute(String handle, String with) throws SQLException {
        return dispatch(executeText(handle, with));
    }

    /** The prepared statement's text with the literals in place of its markers. */
    private String executeText(String handle, String with) throws SQLException {
        String sql = prepared.get(handle);
        if (sql == null)
            throw new Errors.Failure(Errors.STATEMENT_NAME, "SE", handle);
        if (with != null) {
            Iterator<String> literals = inSessionZone(sql, Sql.splitTopLevel(with)).iterator();
            sql = Sql.transform(sql, new Sql.Rewriter() {
                @Override
                public String marker() {
                    return literals.hasNext() ? literals.next() : null;
                }
            });
        }
        return sql;
    }

    /**
     * The literals, those with a zone offset for a marker of a type without time zone converted to
     * the session's zone, as the server stores them (the engine would keep their wall clock). A
     * TIME counts on 1970-01-01, as in the rows sent (PROTOCOL.md part 5).
     */
    private List<String> inSessionZone(String sql, List<String> literals) throws SQLException {
        if (literals.stream().noneMatch(l -> ZONED_LITERAL.matcher(l).matches()))
            return literals;
        List<Database.Lob> params = new ArrayList<>();
        List<String> out = new ArrayList<>(literals);
        try (PreparedStatement ps = conn.prepareStatement(Sql.transform(sql, rewriter(params)))) {
            ParameterMetaData md = ps.getParameterMetaData();
            // stored LOBs in the text become markers too: then the literals go as they are
            for (int i = 0; params.isEmpty() && i < out.size() && i < md.getParameterCount(); i++) {
                Matcher m = ZONED_LITERAL.matcher(out.get(i));
                int type = md.getParameterType(i + 1);
                if (!m.matches() || type != java.sql.Types.TIME && type != java.sql.Types.TIMESTAMP)
                    continue;
                boolean time = m.group(1).equalsIgnoreCase("TIME");
                String v = m.group(2).trim();
                LocalDateTime t = time ? LocalDate.EPOCH.atTime(LocalTime.parse(v))
                        : LocalDateTime.parse(v.replace(' ', 'T'));
                LocalDateTime local = t.atOffset(ZoneOffset.of(m.group(3))).atZoneSameInstant(zone)
                        .toLocalDateTime();
                out.set(i, m.group(1) + " '" + local.format(DateTimeFormatter.ofPattern(
                        (time ? "" : "yyyy-MM-dd ") + "HH:mm:ss.SSSSSSSSS")) + "'");
            }
        } catch (SQLException e) {
            // a marker whose type only the literal will tell: the literals go as they are
        }
        return out;
    }

    // ---------------------------------------------------------------- cursors

    private Cursor openCursorNamed(String name) {
        Cursor c = cursors.get(name);
        if (c == null)
            throw new Errors.Failure(Errors.CURSOR_NAME, "SE", name);
        if (c.rs == null)
            throw new Errors.Failure(3601, "SE", name);
        return c;
    }

    private Reply openCursor(String name) throws SQLException {
        Cursor c = cursors.get(name);
        if (c == null)
            throw new Errors.Failure(Errors.CURSOR_NAME, "SE", name);
        c.close();
        // The engine's updatable results take no ORDER BY: such a cursor runs the query without
        // it and numbers its rows in the order of the full query, matched by their values.
        String unordered = Sql.withoutOrderBy(c.query);
        ResultSet rs = null;
        if (unordered != null) {
            rs = query(c, unordered, true);
            if (rs.getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
                c.close();
                rs = null;
            }
        }
        if (rs == null) {
            rs = query(c, c.query, true);
            unordered = null;
        }
        // The engine writes an updated row into its copy of the result by the columns' places in
        // the table, and that copy is only four wider than the result: constants make up the rest.
        int width = rs.getMetaData().getColumnCount();
        int pad = rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE ? tableWidth(rs) - width - 3 : 0;
        if (pad > 0) {
            c.close();
            rs = query(c, Sql.beforeFrom(unordered != null ? unordered : c.query, ", 0".repeat(pad)), true);
        }
        c.rs = rs;
        c.types = Columns.engineTypes(rs);
        c.cols = Arrays.copyOf(Columns.describe(rs.getMetaData(), c.types), width);
        c.changed.clear();
        c.alive = new ArrayList<>();
        int n = rs.last() ? rs.getRow() : 0;
        if (unordered == null) {
            for (int i = 1; i <= n; i++)
                c.alive.add(i);
        } else {
            Map<String, java.util.ArrayDeque<Integer>> byValues = new HashMap<>();
            for (int i = 1; i <= n; i++) {
                rs.absolute(i);
                byValues.computeIfAbsent(rowKey(rs, width), k -> new java.util.ArrayDeque<>()).add(i);
            }
            Cursor ordered = new Cursor(c.query);
            try (ResultSet o = query(ordered, c.query, false)) {
                while (o.next()) {
                    java.util.ArrayDeque<Integer> d = byValues.get(rowKey(o, width));
                    if (d != null && !d.isEmpty())
                        c.alive.add(d.poll());
                }
            } finally {
                ordered.close();
            }
        }
        rs.beforeFirst();
        c.position = 0;
        return ok("OPEN");
    }

    /** Runs a cursor's query, scrollable (and updatable when asked), with its stored LOBs bound. */
    private ResultSet query(Cursor c, String sql, boolean updatable) throws SQLException {
        List<Database.Lob> params = new ArrayList<>();
        String text = Sql.transform(sql, rewriter(params));
        int type = ResultSet.TYPE_SCROLL_INSENSITIVE, hold = ResultSet.HOLD_CURSORS_OVER_COMMIT;
        int concurrency = updatable ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
        PreparedStatement ps = conn.prepareStatement(text, type, concurrency, hold);
        c.statement = ps;
        bind(ps, params);
        return ps.executeQuery();
    }

    /** The number of columns of the table of a result's first column, 0 when it has none. */
    private int tableWidth(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        try (PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
            ps.setString(1, md.getSchemaName(1));
            ps.setString(2, md.getTableName(1));
            try (ResultSet r = ps.executeQuery()) {
                return r.next() ? r.getInt(1) : 0;
            }
        }
    }

    /** The non-LOB values of the first n columns of the current row, for matching rows of two runs of a query. */
    private static String rowKey(ResultSet rs, int n) throws SQLException {
        StringBuilder sb = new StringBuilder();
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= n; i++) {
            int t = md.getColumnType(i);
            boolean lob = t == java.sql.Types.BLOB || t == java.sql.Types.CLOB;
            sb.append(lob ? "" : String.valueOf(rs.getString(i))).append('\u0000');
        }
        return sb.toString();
    }

    private Reply fetchAbsolute(int n, String name) throws SQLException {
        Cursor c = openCursorNamed(name);
        int k = n < 0 ? c.alive.size() + 1 + n : n;
        List<byte[]> rows = new ArrayList<>();
        if (k >= 1 && k <= c.alive.size() && c.rs.absolute(c.alive.get(k - 1))) {
            byte[][] changed = c.changed.get(c.alive.get(k - 1));
            if (changed == null) {
                rows.add(Columns.row(c.rs, c.cols, zone, db));
            } else {
                ByteArrayOutputStream row = new ByteArrayOutputStream();
                for (byte[] v : changed)
                    row.write(v, 0, v.length);
                rows.add(row.toByteArray());
            }
            c.position = k;
        } else {
            c.position = 0;
        }
        return result(c.cols, rows, null);
    }

    private Cursor positioned(String name) throws SQLException {
        Cursor c = openCursorNamed(name);
        if (c.position < 1 || !c.rs.absolute(c.alive.get(c.position - 1)))
            throw new Errors.Failure(Errors.NOT_POSITIONED, "SE", name);
        return c;
    }

    private Reply updateCurrent(String setList, String name) throws SQLException {
        Cursor c = openCursorNamed(name);
        List<Integer> cols = new ArrayList<>();
        List<Database.Lob> params = new ArrayList<>();
        // the new values, cast by the engine to the columns' types; evaluated before the cursor's
        // updateXxx calls, which no other engine statement may come between
        StringBuilder values = new StringBuilder("VALUES(");
        for (String item : Sql.splitTopLevel(setList)) {
            String[] a = Sql.assignment(item);
            int col = column(c, a[0]);
            org.hsqldb.types.Type t = c.types != null && col - 1 < c.types.length ? c.types[col - 1] : null;
            String type = t != null ? t.getTypeDefinition() : c.rs.getMetaData().getColumnTypeName(col);
            String n = Sql.normal(a[1]);
            boolean isNull = n.equals("NULL") || n.equals("?") || n.matches("CAST\\s*\\(\\s*NULL\\s+AS\\s+.*");
            values.append(cols.isEmpty() ? "" : ", ").append("CAST(")
                    .append(isNull ? "NULL" : Sql.transform(a[1], rewriter(params))).append(" AS ").append(type).append(')');
            cols.add(col);
        }
        values.append(')');
        Object[] objects = new Object[cols.size()];
        byte[][] encoded = new byte[cols.size()][];
        try (PreparedStatement ps = conn.prepareStatement(values.toString())) {
            bind(ps, params);
            try (ResultSet r = ps.executeQuery()) {
                r.next();
                for (int j = 0; j < cols.size(); j++) {
                    Columns.Col col = c.cols[cols.get(j) - 1];
                    encoded[j] = Columns.value(r, j + 1, col, zone, db);
                    objects[j] = col.kind == Columns.Kind.BLOB ? r.getBytes(j + 1)
                            : col.kind == Columns.Kind.CLOB ? r.getString(j + 1) : r.getObject(j + 1);
                }
            }
        }
        positioned(name);
        int row = c.alive.get(c.position - 1);
        byte[][] current = c.changed.get(row);
        if (current == null) {
            current = new byte[c.cols.length][];
            for (int i = 0; i < c.cols.length; i++)
                current[i] = Columns.value(c.rs, i + 1, c.cols[i], zone, db);
        }
        for (int j = 0; j < cols.size(); j++) {
            if (objects[j] == null)
                c.rs.updateNull(cols.get(j));
            else
                c.rs.updateObject(cols.get(j), objects[j]);
        }
        c.rs.updateRow();
        for (int j = 0; j < cols.size(); j++)
            current[cols.get(j) - 1] = encoded[j];
        c.changed.put(row, current);
        return ok("UPDATE", 1, null);
    }

    private Reply deleteCurrent(String name) throws SQLException {
        Cursor c = positioned(name);
        c.rs.deleteRow();
        c.changed.remove(c.alive.remove(c.position - 1));
        c.position = 0;
        return ok("DELETE", 1, null);
    }

    private static int column(Cursor c, String name) {
        for (int pass = 0; pass < 3; pass++)
            for (int i = 0; i < c.cols.length; i++) {
                String n = pass == 0 ? c.cols[i].name : c.cols[i].label;
                if (pass < 2 ? name.equals(n) : name.equalsIgnoreCase(n))
                    return i + 1;
            }
        throw new Errors.Failure(5501, "SE", name);
    }
}
