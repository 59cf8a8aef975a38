import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to a database by name, creates a table, inserts rows through a PreparedStatement,
 * queries them and prints them. Argument: the URL, e.g.
 * jdbc:FrontBase://localhost/TESTDB/user=_SYSTEM
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Loading the driver class by name makes it available to DriverManager, which then matches
        // the jdbc:FrontBase URL to it.
        Class.forName("jdbc.FrontBase.FBJDriver");
        // args[0] must be given: with no argument this throws ArrayIndexOutOfBoundsException. The
        // try-with-resources closes the connection even when a later step fails.
        try (Connection c = DriverManager.getConnection(args[0])) {
            Statement s = c.createStatement();
            // CREATE TABLE fails if FRUIT already exists, so a second run against the same
            // database stops here.
            s.executeUpdate("CREATE TABLE FRUIT (ID INTEGER PRIMARY KEY, NAME VARCHAR(40))");
            PreparedStatement insert = c.prepareStatement("INSERT INTO FRUIT VALUES (?, ?)");
            String[] names = {"apple", "pear", "plum"};
            for (int i = 0; i < names.length; i++) {
                // IDs count from 1, so apple is 1, pear 2 and plum 3, the order the query below
                // prints.
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.executeUpdate();
            }
            insert.close();
            ResultSet rs = s.executeQuery("SELECT ID, NAME FROM FRUIT ORDER BY ID");
            while (rs.next())
                System.out.println(rs.getInt("ID") + " " + rs.getString("NAME"));
            s.close();
        }
    }
}
