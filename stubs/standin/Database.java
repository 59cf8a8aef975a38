/*
 * Stand-in for one database of the database server, for running and testing the driver.
 * Holds an in-memory HSQLDB database, the stand-in's own users table, the database password and
 * the stored LOB values; while running it listens on a port of its own (PROTOCOL.md part 2).
 */
package standin;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class Database {
    static final int UNKNOWN = -1, STOPPED = 0, RUNNING = 2;

    /** A stored LOB: type letter H (BLOB), I (CLOB) or G (CHARACTER), and its bytes. */
    static final class Lob {
        final char type;
        final byte[] data;

        Lob(char type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    volatile String name;
    volatile String options;
    /** Digest under key FBExec given at create (command 23), or null. */
    final String execDigest;
    final String engineUrl;
    /** The database password as digest("_SYSTEM", pw), or null when none is set. */
    volatile String passwordDigest;
    /** USER -> digest(USER, password). */
    final Map<String, String> users = new ConcurrentHashMap<>();
    final Map<String, Lob> lobs = new ConcurrentHashMap<>();
    private final AtomicLong lobCounter = new AtomicLong();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    Database(String name, String options, String execDigest) throws SQLException {
        this.name = name;
        this.options = options == null ? "" : options;
        this.execDigest = execDigest;
        this.engineUrl = "jdbc:hsqldb:mem:standin_" + UUID.randomUUID().toString().replace("-", "");
        users.put("_SYSTEM", StandIn.digest("_SYSTEM", ""));
        try (Connection c = DriverManager.getConnection(engineUrl, "SA", "");
             Statement s = c.createStatement()) {
            s.execute("SET DATABASE TRANSACTION CONTROL MVCC");
            // NULL sorts low, as the driver's metadata says: first in ascending, last in descending order
            s.execute("SET DATABASE SQL NULLS ORDER FALSE");
        }
    }

    synchronized int status() {
        return server != null ? RUNNING : STOPPED;
    }

    synchronized int port() {
        return server != null ? server.getLocalPort() : -1;
    }

    synchronized void start() throws IOException {
        if (server != null)
            return;
        ServerSocket ss = StandIn.listenOn(0);
        server = ss;
        StandIn.daemon("db-accept-" + name, () -> {
            while (true) {
                Socket s;
                try {
                    s = ss.accept();
                } catch (IOException e) {
                    return;
                }
                Session session = new Session(this, s);
                sessions.add(session);
                StandIn.daemon("db-session-" + name, () -> {
                    try {
                        session.run();
                    } finally {
                        sessions.remove(session);
                    }
                });
            }
        });
    }

    /** Closes the listening socket and every session; the data stays for a later start. */
    void stop() {
        ServerSocket ss;
        synchronized (this) {
            ss = server;
            server = null;
        }
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException e) {
                // ignore
            }
        }
        for (Session s : sessions)
            s.close();
    }

    /** Drops the engine database (delete). */
    void destroy() {
        try (Connection c = DriverManager.getConnection(engineUrl, "SA", "");
             Statement s = c.createStatement()) {
            s.execute("SHUTDOWN");
        } catch (SQLException e) {
            // already gone
        }
        lobs.clear();
    }

    Connection connectEngine() throws SQLException {
        return DriverManager.getConnection(engineUrl, "SA", "");
    }

    /** Stores a LOB and returns its 24-character handle, the last 8 characters the size in hex. */
    String storeLob(char type, byte[] data) {
        String handle = String.format("LOB%013d%08X", lobCounter.incrementAndGet() % 10000000000000L, data.length);
        lobs.put(handle, new Lob(type, data));
        return handle;
    }
}
