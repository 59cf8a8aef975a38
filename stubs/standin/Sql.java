/*
 * Stand-in for the SQL text handling of the database server, for running and testing the driver:
 * splitting a request into statements and rewriting the stand-in's own notations (host variables,
 * stored LOB handles, parameter markers) before the text goes to the engine.
 */
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Sql {
    private Sql() {
    }

    /** Callbacks of {@link #transform}; each returns the replacement text, or null to keep the original. */
    interface Rewriter {
        default String marker() {
            return null;
        }

        default String hostVariable(String name, boolean quoted) {
            return null;
        }

        default String lobHandle(String handle) {
            return null;
        }
    }

    /** Index just past the quoted section that starts at i (quote char q, doubled q inside). */
    private static int skipQuoted(String s, int i, char q) {
        int n = s.length();
        i++;
        while (i < n) {
            if (s.charAt(i) == q) {
                if (i + 1 < n && s.charAt(i + 1) == q) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return n;
    }

    /** Index just past a comment starting at i, or i when there is none. */
    private static int skipComment(String s, int i) {
        int n = s.length();
        if (s.startsWith("--", i)) {
            int e = s.indexOf('\n', i);
            return e < 0 ? n : e + 1;
        }
        if (s.startsWith("/*", i)) {
            int e = s.indexOf("*/", i + 2);
            return e < 0 ? n : e + 2;
        }
        return i;
    }

    private static boolean wordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_';
    }

    /**
     * Splits a request into statements at ';' outside quotes, comments and BEGIN ... END blocks
     * (END IF, END WHILE, END LOOP, END FOR, END REPEAT do not close a block; CASE ... END and END
     * CASE pair up). Statements come back trimmed, without their ';', empty ones left out.
     */
    static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        Deque<Character> blocks = new ArrayDeque<>();
        int n = text.length(), start = 0, i = 0;
        while (i < n) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"') {
                i = skipQuoted(text, i, c);
            } else if (skipComment(text, i) != i) {
                i = skipComment(text, i);
            } else if (wordChar(c) && (i == 0 || !wordChar(text.charAt(i - 1)))) {
                int e = i;
                while (e < n && wordChar(text.charAt(e)))
                    e++;
                String w = text.substring(i, e).toUpperCase(Locale.ROOT);
                i = e;
                if (w.equals("BEGIN")) {
                    blocks.push('B');
                } else if (w.equals("CASE")) {
                    blocks.push('C');
                } else if (w.equals("END")) {
                    int j = i;
                    while (j < n && Character.isWhitespace(text.charAt(j)))
                        j++;
                    int k = j;
                    while (k < n && wordChar(text.charAt(k)))
                        k++;
                    String next = text.substring(j, k).toUpperCase(Locale.ROOT);
                    if (next.equals("IF") || next.equals("WHILE") || next.equals("LOOP")
                            || next.equals("FOR") || next.equals("REPEAT")) {
                        i = k;
                    } else {
                        if (next.equals("CASE"))
                            i = k;
                        if (!blocks.isEmpty())
                            blocks.pop();
                    }
                }
            } else if (c == ';' && blocks.isEmpty()) {
                String st = text.substring(start, i).trim();
                if (!st.isEmpty())
                    out.add(st);
                start = ++i;
            } else {
                i++;
            }
        }
        String st = text.substring(start).trim();
        if (!st.isEmpty())
            out.add(st);
        return out;
    }

    /**
     * Rewrites the parts of a statement outside quotes and comments: '?' markers, host variables
     * :"name" or :name, and stored LOBs @'handle'. A brace there is a syntax error.
     */
    static String transform(String s, Rewriter r) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        int n = s.length(), i = 0;
        while (i < n) {
            char c = s.charAt(i);
            if (c == '@' && i + 1 < n && s.charAt(i + 1) == '\'') {
                int e = skipQuoted(s, i + 1, '\'');
                String handle = s.substring(i + 2, Math.max(i + 2, e - 1));
                String rep = r.lobHandle(handle);
                sb.append(rep != null ? rep : s.substring(i, e));
                i = e;
            } else if (c == '\'' || c == '"') {
                int e = skipQuoted(s, i, c);
                sb.append(s, i, e);
                i = e;
            } else if (skipComment(s, i) != i) {
                int e = skipComment(s, i);
                sb.append(s, i, e);
                i = e;
            } else if (c == '{') {
                // JDBC escapes are the client's to translate: the server's SQL has no braces, and
                // the engine's own JDBC layer must not translate them in its place
                throw new Errors.Failure(Errors.UNEXPECTED_TOKEN, "SY", "{");
            } else if (c == '?') {
                String rep = r.marker();
                sb.append(rep != null ? rep : "?");
                i++;
            } else if (c == ':' && i + 1 < n && s.charAt(i + 1) == '"') {
                int e = skipQuoted(s, i + 1, '"');
                String name = s.substring(i + 2, Math.max(i + 2, e - 1)).replace("\"\"", "\"");
                String rep = r.hostVariable(name, true);
                sb.append(rep != null ? rep : s.substring(i, e));
                i = e;
            } else if (c == ':' && i + 1 < n && Character.isLetter(s.charAt(i + 1))
                    && (i == 0 || s.charAt(i - 1) != ':')) {
                int e = i + 1;
                while (e < n && wordChar(s.charAt(e)))
                    e++;
                String rep = r.hostVariable(s.substring(i + 1, e).toUpperCase(Locale.ROOT), false);
                sb.append(rep != null ? rep : s.substring(i, e));
                i = e;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /** Splits at commas outside quotes and parentheses; the parts come back trimmed. */
    static List<String> splitTopLevel(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0, i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"') {
                i = skipQuoted(s, i, c);
                continue;
            }
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0) {
                out.add(s.substring(start, i).trim());
                start = i + 1;
            }
            i++;
        }
        String last = s.substring(start).trim();
        if (!last.isEmpty() || !out.isEmpty())
            out.add(last);
        return out;
    }

    /** The start of each word outside quotes, comments and parentheses, upper-cased, in order. */
    private static LinkedHashMap<Integer, String> topLevelWords(String q) {
        LinkedHashMap<Integer, String> words = new LinkedHashMap<>();
        int depth = 0, i = 0, n = q.length();
        while (i < n) {
            char c = q.charAt(i);
            if (c == '\'' || c == '"') {
                i = skipQuoted(q, i, c);
            } else if (skipComment(q, i) != i) {
                i = skipComment(q, i);
            } else if (c == '(' || c == ')') {
                depth += c == '(' ? 1 : -1;
                i++;
            } else if (wordChar(c)) {
                int e = i;
                while (e < n && wordChar(q.charAt(e)))
                    e++;
                if (depth == 0)
                    words.put(i, q.substring(i, e).toUpperCase(Locale.ROOT));
                i = e;
            } else {
                i++;
            }
        }
        return words;
    }

    /**
     * The query without its final ORDER BY clause (outside quotes and parentheses), or null when it
     * has none or when LIMIT, OFFSET or FETCH follows it.
     */
    static String withoutOrderBy(String q) {
        int orderAt = -1;
        boolean limited = false;
        for (Map.Entry<Integer, String> w : topLevelWords(q).entrySet()) {
            if (w.getValue().equals("ORDER") && q.substring(w.getKey() + w.getValue().length()).trim().toUpperCase(Locale.ROOT).startsWith("BY")) {
                orderAt = w.getKey();
                limited = false;
            } else if (orderAt >= 0 && (w.getValue().equals("LIMIT") || w.getValue().equals("OFFSET") || w.getValue().equals("FETCH"))) {
                limited = true;
            }
        }
        return orderAt < 0 || limited ? null : q.substring(0, orderAt).trim();
    }

    /** The query with the given text put before its first FROM outside quotes and parentheses. */
    static String beforeFrom(String q, String text) {
        for (Map.Entry<Integer, String> w : topLevelWords(q).entrySet())
            if (w.getValue().equals("FROM"))
                return q.substring(0, w.getKey()) + text + " " + q.substring(w.getKey());
        return q;
    }

    /** A name as written in SQL: "quoted" keeps its case, a bare name is upper-cased. */
    static String name(String written) {
        String w = written.trim();
        if (w.length() >= 2 && w.charAt(0) == '"' && w.charAt(w.length() - 1) == '"')
            return w.substring(1, w.length() - 1).replace("\"\"", "\"");
        return w.toUpperCase(Locale.ROOT);
    }

    /** "name" written as a quoted identifier. */
    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The first word, upper case (the stmt= value). */
    static String firstWord(String s) {
        int i = 0, n = s.length();
        while (i < n && !Character.isLetter(s.charAt(i)))
            i = skipComment(s, i) != i ? skipComment(s, i) : i + 1;
        int e = i;
        while (e < n && wordChar(s.charAt(e)))
            e++;
        return s.substring(i, e).toUpperCase(Locale.ROOT);
    }

    /** Collapses white space and upper-cases, for recognising fixed statement forms. */
    static String normal(String s) {
        return s.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
    }

    /** For the SET list of a positioned UPDATE: [name, literal] of one "col" = literal item. */
    static String[] assignment(String item) throws Errors.Failure {
        int eq;
        String col;
        if (item.startsWith("\"")) {
            int e = skipQuoted(item, 0, '"');
            col = name(item.substring(0, e));
            eq = item.indexOf('=', e);
        } else {
            eq = item.indexOf('=');
            col = eq < 0 ? item : name(item.substring(0, eq));
        }
        if (eq < 0)
            throw new Errors.Failure(Errors.UNEXPECTED_TOKEN, "SY", item);
        return new String[] {col, item.substring(eq + 1).trim()};
    }
}
