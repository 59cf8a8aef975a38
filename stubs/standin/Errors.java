/*
 * Stand-in for the error side of the database server and exec, for running and testing the
 * driver: the error catalogue (exec command 12) built from the engine's own message table, and
 * the error lists of reply strings (PROTOCOL.md part 3).
 */
package standin;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class Errors {
    /** Codes of the engine's message table used for the stand-in's own errors. */
    static final int AUTH = 4000, CURSOR_NAME = 4680, STATEMENT_NAME = 3800, CATALOG = 4840,
            UNEXPECTED_TOKEN = 5581, NOT_POSITIONED = 3603, BAD_VALUE = 3456, TIME_ZONE = 3409,
            GENERAL = 458, NO_CONNECTION = 1303;

    /** One entry of an error list. */
    static final class Entry {
        final int code;
        final String kind;
        final String info;

        Entry(int code, String kind, String info) {
            this.code = code;
            this.kind = kind;
            this.info = info == null ? "" : info;
        }
    }

    /** An error the stand-in raises itself. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Entry entry;

        Failure(int code, String kind, String info) {
            super(info);
            this.entry = new Entry(code, kind, info);
        }
    }

    private Errors() {
    }

    /** code -> template, the part of the engine's message after the SQLSTATE. */
    private static Map<Integer, String> templates;
    private static Map<Integer, String> states;
    private static String catalogue;

    private static synchronized void load() {
        if (templates != null)
            return;
        Map<Integer, String> t = new TreeMap<>();
        Map<Integer, String> st = new TreeMap<>();
        Properties p = new Properties();
        try (InputStream in = Errors.class.getClassLoader()
                .getResourceAsStream("org/hsqldb/resources/sql-state-messages.properties")) {
            if (in == null)
                throw new IllegalStateException("engine message table not on the class path");
            p.load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (String key : p.stringPropertyNames()) {
            String v = p.getProperty(key).trim();
            int code;
            try {
                code = Integer.parseInt(key.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            // entries without an SQLSTATE in front are message parts, not errors
            if (v.length() < 6 || v.charAt(5) != ' ' || !v.substring(0, 5).matches("[0-9A-Z]{5}"))
                continue;
            st.put(code, v.substring(0, 5));
            t.put(code, v.substring(6).trim().replaceAll("\\s+", " "));
        }
        templates = t;
        states = st;
    }

    /** The catalogue text of exec command 12. */
    static synchronized String catalogue() {
        if (catalogue == null) {
            load();
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<Integer, String> e : templates.entrySet()) {
                String state = states.get(e.getKey());
                String msg = messageTemplate(e.getValue(), state).replace(';', ',').replace('"', '\'');
                sb.append("class = \"").append(state, 0, 2).append("\"; internalCode = ").append(e.getKey())
                        .append("; message = \"").append(msg).append("\"; subclass = \"")
                        .append(state.substring(2)).append("\";\n");
            }
            catalogue = sb.toString();
        }
        return catalogue;
    }

    /**
     * The catalogue form of a template: %@ where the detail goes; the client drops it, with its
     * separator, when the info is empty. The engine's warnings (class 01) carry no detail, so
     * theirs get none.
     */
    private static String messageTemplate(String t, String state) {
        int k = t.indexOf("$$");
        if (k >= 0)
            return t.substring(0, k) + "%@";
        return state.startsWith("01") ? t : t + ": %@";
    }

    /** The detail part of an engine message: the text after its catalogue template. */
    static String detail(int code, String message) {
        load();
        if (message == null)
            return "";
        String t = templates.get(code);
        if (t == null)
            return message;
        String m = message.replaceAll("\\s+", " ").trim();
        int k = t.indexOf("$$");
        String prefix = k >= 0 ? t.substring(0, k) : t;
        if (m.startsWith(prefix)) {
            String rest = m.substring(prefix.length());
            if (k < 0)
                rest = rest.replaceFirst("^\\s*[:;]?\\s*", "");
            return rest;
        }
        return m;
    }

    static boolean isSyntax(int code) {
        return code >= 5581 && code <= 5590 || code == 5602;
    }

    static Entry fromException(SQLException e) {
        int code = Math.abs(e.getErrorCode());
        load();
        if (!templates.containsKey(code)) {
            // not an engine code: keep the text, under the general error
            return new Entry(GENERAL, "SE", e.getMessage());
        }
        return new Entry(code, isSyntax(code) ? "SY" : "SE", detail(code, e.getMessage()));
    }

    static List<Entry> fromWarnings(SQLWarning w) {
        List<Entry> list = new ArrayList<>();
        for (; w != null; w = w.getNextWarning()) {
            int code = Math.abs(w.getErrorCode());
            list.add(new Entry(code, "CC", detail(code, w.getMessage())));
        }
        return list;
    }

    /** ((code, KIND, "info"),(...)) with " written \" and no $ or ~. */
    static String list(List<Entry> entries) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i > 0)
                sb.append(',');
            sb.append('(').append(e.code).append(", ").append(e.kind).append(", \"")
                    .append(cleanInfo(e.info)).append("\")");
        }
        return sb.append(')').toString();
    }

    private static String cleanInfo(String s) {
        return s.replace('\\', '/').replace("\"", "\\\"").replace('$', '_').replace('~', '-')
                .replace('\n', ' ').replace('\r', ' ');
    }
}
