package jdbc.FrontBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Starts the stand-in server once per JVM and gives each test a database of its own. */
class StandInSupport {
    /**
     * This counter is shared by every test in the JVM, and newDatabase is synchronized so that no
     * two tests get the same number.
     */
    private static int counter;

    static {
        try {
            Class.forName("jdbc.FrontBase.FBJDriver");
        } catch (ClassNotFoundException e) {
            // A missing driver class fails the first use of this class, not each connect
            // separately.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** A handler on this machine's exec, the stand-in started first. */
    static FBJExecHandler exec() throws Exception {
        standin.StandIn.ensureStarted();
        return new FBJExecHandler("localhost");
    }

    /** Creates and starts a database with a new name and returns the name. */
    static synchronized String newDatabase() throws Exception {
        // The pid keeps names apart across JVMs that share the server, and the counter keeps them
        // apart within one, e.g. DB4242_0, DB4242_1.
        String name = "DB" + ProcessHandle.current().pid() + "_" + (counter++);
        FBJExecHandler exec = exec();
        exec.createDatabaseNamed(name);
        exec.startDatabaseNamed(name);
        return name;
    }

    static Connection connect(String database) throws Exception {
        return DriverManager.getConnection("jdbc:FrontBase://localhost/" + database + "/user=_SYSTEM");
    }

    /** A connection to a new database. */
    static Connection connect() throws Exception {
        return connect(newDatabase());
    }

    /** Asserts that the call fails with an SQLException whose message holds the text. */
    static void assertRefused(String text, Call call) throws Exception {
        try {
            call.run();
        } catch (SQLException e) {
            // A null message counts as a mismatch, so even an empty text needs a message.
            if (e.getMessage() == null || !e.getMessage().contains(text))
                throw new AssertionError("expected \"" + text + "\", got \"" + e.getMessage() + "\"", e);
            return;
        }
        throw new AssertionError("expected a refusal with \"" + text + "\"");
    }

    interface Call {
        void run() throws Exception;
    }
}
