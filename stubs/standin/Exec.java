/*
 * Stand-in for the exec of the database server, for running and testing the driver.
 * Speaks part 7 of shared/PROTOCOL.md on port 20020 of the loopback address.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** The exec: keeps the databases, their options, status and autostart records. */
final class Exec {
    static final int PORT = 20020;

    private final String adminDigest;
    private final Map<String, Database> databases = new TreeMap<>();
    private final Map<String, String> autostart = new LinkedHashMap<>();
    private ServerSocket server;

    Exec(String adminPassword) {
        this.adminDigest = StandIn.digest("FBExec", adminPassword == null ? "" : adminPassword);
    }

    void listen() throws IOException {
        server = StandIn.listenOn(PORT);
        // start the listed databases that exist (the records live in memory, so at start there are
        // only those that a caller put there before listening)
        synchronized (this) {
            for (Map.Entry<String, String> e : autostart.entrySet())
                if (databases.containsKey(e.getKey()))
                    start(e.getKey(), e.getValue(), null, false);
        }
        StandIn.daemon("exec-accept", () -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    StandIn.daemon("exec-client", () -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
            while (true) {
                String request = StandIn.readString(in);
                if (request.equals("12")) {
                    // the error catalogue goes as one framed text, without "0$"
                    StandIn.writeFramed(out, Errors.catalogue().getBytes(StandardCharsets.UTF_8));
                    continue;
                }
                String reply;
                try {
                    reply = command(request);
                } catch (RuntimeException e) {
                    reply = "1$" + clean(String.valueOf(e.getMessage()));
                }
                StandIn.writeString(out, reply);
            }
        } catch (IOException e) {
            // client went away
        }
    }

    private static String clean(String s) {
        return s.replace('$', '_');
    }

    private static String ok(String value) {
        return value == null ? "0" : "0$" + value;
    }

    private static String fail(String text) {
        return "1$" + clean(text);
    }

    /** Answers one request; see PROTOCOL.md part 7. */
    synchronized String command(String request) {
        String[] p = request.split("\\$", -1);
        String arg1 = p.length > 1 ? p[1] : "";
        String arg2 = p.length > 2 ? p[2] : null;
        String arg3 = p.length > 3 ? p[3] : null;
        String err;
        switch (p[0]) {
            case "1": // register
                return ok(null);
            case "5": { // list
                StringBuilder sb = new StringBuilder().append(databases.size());
                for (Database d : databases.values())
                    sb.append('$').append(d.name).append('$').append(d.port());
                return ok(sb.toString());
            }
            case "6": { // status
                Database d = databases.get(arg1);
                return ok(String.valueOf(d == null ? -1 : d.status()));
            }
            case "7": { // port
                Database d = databases.get(arg1);
                return ok(String.valueOf(d == null ? -1 : d.port()));
            }
            case "3": // create
                err = create(arg1, arg2 == null ? "" : arg2, null);
                break;
            case "23": // create with password
                err = create(arg1, arg3 == null ? "" : arg3, arg2 == null ? "" : arg2);
                break;
            case "2": // start
                err = start(arg1, arg2, null, false);
                break;
            case "24": // start with password
                err = start(arg1, arg3, arg2 == null ? "" : arg2, true);
                break;
            case "4": { // stop
                Database d = databases.get(arg1);
                if (d == null)
                    return fail("no such database: " + arg1);
                d.stop();
                return ok(null);
            }
            case "11":
                err = delete(arg1, null, false);
                break;
            case "22":
                err = delete(arg1, arg2 == null ? "" : arg2, true);
                break;
            case "16":
                err = rename(arg1, arg2 == null ? "" : arg2, null, false);
                break;
            case "25":
                err = rename(arg1, arg2 == null ? "" : arg2, arg3 == null ? "" : arg3, true);
                break;
            case "18": { // options
                Database d = databases.get(arg1);
                if (d == null)
                    return fail("no such database: " + arg1);
                return ok(d.options);
            }
            case "17": // keywords
                return ok(clean(keywords()));
            case "19": // digest
                return ok(StandIn.digest(arg1, p.length > 2 ? String.join("$", java.util.Arrays.copyOfRange(p, 2, p.length)) : ""));
            case "20": { // autostart records
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : autostart.entrySet()) {
                    if (sb.length() > 0)
                        sb.append('\n');
                    sb.append(e.getKey()).append('!').append(e.getValue());
                }
                return ok(sb.toString());
            }
            case "21": { // set autostart records
                if (!adminDigest.equals(arg1))
                    return fail("wrong admin password");
                String records = p.length > 2 ? String.join("$", java.util.Arrays.copyOfRange(p, 2, p.length)) : "";
                Map<String, String> fresh = new LinkedHashMap<>();
                for (String line : records.split("\n")) {
                    if (line.isEmpty())
                        continue;
                    int bang = line.indexOf('!');
                    if (bang < 0)
                        return fail("bad autostart record: " + line);
                    fresh.put(line.substring(0, bang), line.substring(bang + 1));
                }
                autostart.clear();
                autostart.putAll(fresh);
                return ok(null);
            }
            case "13":
            case "14":
                return fail("licences are not supported by the stand-in");
            default:
                return fail("unknown command " + p[0]);
        }
        return err == null ? ok(null) : fail(err);
    }

    // ---------------------------------------------------------------- database management

    synchronized String create(String name, String options, String digest) {
        if (name.isEmpty() || name.indexOf('$') >= 0 || name.indexOf('~') >= 0)
            return "invalid database name: " + name;
        if (databases.containsKey(name))
            return "database exists: " + name;
        try {
            databases.put(name, new Database(name, options, digest));
        } catch (Exception e) {
            return "cannot create " + name + ": " + e.getMessage();
        }
        return null;
    }

    private String checkDigest(Database d, String digest, boolean pwForm) {
        if (d.execDigest != null && !pwForm)
            return "database " + d.name + " needs a password";
        if (pwForm && d.execDigest != null && !d.execDigest.equals(digest))
            return "wrong password for " + d.name;
        return null;
    }

    synchronized String start(String name, String options, String digest, boolean pwForm) {
        Database d = databases.get(name);
        if (d == null)
            return "no such database: " + name;
        String err = checkDigest(d, digest, pwForm);
        if (err != null)
            return err;
        if (options != null && !options.isEmpty())
            d.options = options;
        try {
            d.start();
        } catch (IOException e) {
            return "cannot start " + name + ": " + e.getMessage();
        }
        return null;
    }

    synchronized String delete(String name, String digest, boolean pwForm) {
        Database d = databases.get(name);
        if (d == null)
            return "no such database: " + name;
        String err = checkDigest(d, digest, pwForm);
        if (err != null)
            return err;
        d.stop();
        d.destroy();
        databases.remove(name);
        autostart.remove(name);
        return null;
    }

    synchronized String rename(String oldName, String newName, String digest, boolean pwForm) {
        Database d = databases.get(oldName);
        if (d == null)
            return "no such database: " + oldName;
        String err = checkDigest(d, digest, pwForm);
        if (err != null)
            return err;
        if (newName.isEmpty() || newName.indexOf('$') >= 0 || newName.indexOf('~') >= 0)
            return "invalid database name: " + newName;
        if (databases.containsKey(newName))
            return "database exists: " + newName;
        databases.remove(oldName);
        d.name = newName;
        databases.put(newName, d);
        if (autostart.containsKey(oldName))
            autostart.put(newName, autostart.remove(oldName));
        return null;
    }

    synchronized int port(String name) {
        Database d = databases.get(name);
        return d == null ? -1 : d.port();
    }

    // ---------------------------------------------------------------- keywords

    private static String keywords;

    /**
     * The engine's keyword list. Its DatabaseMetaData.getSQLKeywords() answers an empty string
     * (it reports only SQL:2003 words, which the standard list covers), so the list is the engine's
     * own reserved words, read from its token table.
     */
    static synchronized String keywords() {
        if (keywords == null) {
            java.util.TreeSet<String> words = new java.util.TreeSet<>();
            try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:standin_keywords", "SA", "")) {
                for (String w : c.getMetaData().getSQLKeywords().split(","))
                    if (!w.trim().isEmpty())
                        words.add(w.trim());
            } catch (Exception e) {
                // fall back on the token table alone
            }
            for (int id = 0; id < 5000; id++) {
                String w;
                try {
                    w = org.hsqldb.Tokens.getKeyword(id);
                } catch (RuntimeException e) {
                    continue;
                }
                if (w != null && org.hsqldb.Tokens.isKeyword(w))
                    words.add(w);
            }
            keywords = String.join(",", words);
        }
        return keywords;
    }
}
