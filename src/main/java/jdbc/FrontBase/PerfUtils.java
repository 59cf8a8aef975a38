package jdbc.FrontBase;

import java.sql.SQLFeatureNotSupportedException;

/**
 * Answers the JDBC members that the driver does not implement.
 */
final class PerfUtils {
    /**
     * Always throws, so any member the driver lacks can end with this one call.
     */
    static void notImpl() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not implemented");
    }
}
