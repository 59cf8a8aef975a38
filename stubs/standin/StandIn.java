/*
 * Stand-in for the database server and its exec, for running and testing the driver.
 * It speaks the wire protocol of shared/PROTOCOL.md and hands the SQL to an embedded
 * in-memory HSQLDB engine. Not a product: a test fixture.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Entry points: {@code java standin.StandIn [-admin <pw>] [DB ...]} starts the exec on port 20020,
 * creates and starts each named database and prints {@code <name> <port>} for each; tests call
 * {@link #ensureStarted()} once per JVM and then manage databases through the exec.
 */
public final class StandIn {
    /** The name and protocol level the database server reports for SERVER_NAME() / SERVER_VERSION(). */
    static final String SERVER_NAME = "StandIn";
    static final String SERVER_VERSION = "3.5";

    private static Exec exec;

    private StandIn() {
    }

    public static void main(String[] args) throws Exception {
        String admin = "";
        int i = 0;
        if (args.length >= 2 && args[0].equals("-admin")) {
            admin = args[1];
            i = 2;
        }
        Exec e;
        try {
            e = start(admin);
        } catch (BindException be) {
            System.err.println("StandIn: port " + Exec.PORT + " is in use: " + be.getMessage());
            System.exit(1);
            return;
        }
        for (; i < args.length; i++) {
            String name = args[i];
            String err = e.create(name, "", null);
            if (err == null)
                err = e.start(name, null, null, false);
            if (err != null) {
                System.err.println("StandIn: " + name + ": " + err);
                System.exit(1);
            }
            System.out.println(name + " " + e.port(name));
        }
        System.out.flush();
        Object forever = new Object();
        synchronized (forever) {
            while (true)
                forever.wait();
        }
    }

    /**
     * Starts the exec once per JVM (idempotent). When port 20020 is already taken, for example by
     * a stand-in running in another process, that one is left to answer and a note is printed.
     */
    public static synchronized void ensureStarted() {
        if (exec != null)
            return;
        try {
            start("");
        } catch (BindException be) {
            System.err.println("StandIn: exec port " + Exec.PORT + " already in use; using that exec");
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    private static synchronized Exec start(String adminPassword) throws IOException {
        if (exec == null) {
            Exec e = new Exec(adminPassword);
            e.listen();
            exec = e;
        }
        return exec;
    }

    // ---------------------------------------------------------------- shared helpers

    /** The one-way digest of the exec (command 19) and the database server: hex SHA-256 of key:password. */
    static String digest(String key, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest(((key == null ? "" : key) + ":" + (password == null ? "" : password))
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h)
                sb.append(String.format("%02x", b & 0xFF));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A server socket on the loopback address with SO_REUSEADDR; port 0 picks a free one. */
    static ServerSocket listenOn(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        try {
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (IOException e) {
            ss.close();
            throw e;
        }
        return ss;
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Reads one framed string (4-byte big-endian length, then UTF-8). */
    static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            throw new IOException("bad frame length " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    static void writeString(DataOutputStream out, String s) throws IOException {
        writeFramed(out, s.getBytes(StandardCharsets.UTF_8));
    }

    static void writeFramed(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
        out.flush();
    }
}
