/*
 * Static, stateless helpers for the driver. They split a string on a separator character and
 * format a millisecond timezone offset as a quoted "+hh:mm" or "-hh:mm" string. They also turn the
 * error and warning flags of metadata into either a thrown SQLException or a returned warning
 * chain that is also registered with the connection.
 */
package jdbc.FrontBase;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

final class FBJUtils {
    
    
    /**  Break a string up into arbitrarily spaced strings separated by a character */
    static Vector componentsSeparatedByChar(String string, char sepchar) {
    
        // Null input gives null, not an empty Vector.
        if (string == null) {
            return null;
        }
        
        Vector components = new Vector();
        int last = 0;
        int i = 0;
        int len = string.length();
        
        // Example: "a//b" split on '/' gives "a", "", "b"; a trailing separator adds no empty
        // element, and an empty string gives an empty Vector.
        while (i < len) {
            if (string.charAt(i) == sepchar) {
                components.addElement(string.substring(last, i));
                last = ++i;
            } else {
                ++i;
            }
        }
        if (last < i) {
            components.addElement(string.substring(last, i));
        }
        return components;
    }
    
    /** Check meta data for exceptions or warnings and deal with them appropriately */
    static SQLWarning checkMetaData(FBJMetaData metaData, SQLWarning warning, FBJConnection connection) throws SQLException {
        FBJErrorMetaData errorMetaData;
    
        // The connection is asked for error details only when errors or warnings are flagged;
        // otherwise the incoming chain is returned unchanged.
        if ((metaData.errorsFound()) || (metaData.warningsFound())) {
            errorMetaData = connection.errorMetaData(metaData);
            if (metaData.warningsFound()) {
                warning = errorMetaData.formatWarnings(warning);
            }
            // Errors take precedence: any error message causes a throw, and the warnings just
            // formatted are then not returned.
            if (errorMetaData.errorMessages.size() > 0) {
                throw new SQLException(errorMetaData.allErrorMessages());
            } else {
                // Register a copy of every chained warning with the connection
                for (SQLWarning i = warning; i != null; i = i.getNextWarning()) {
                    connection.addWarning(new SQLWarning(
                    i.getMessage(), i.getSQLState(), i.getErrorCode()));
                }
                return warning;
            }
        } else {
            return warning;
        }
    }
    
    /** Convert a Timezone in milliseconds into a quoted '+hh:mm' / '-hh:mm' offset string */
    static String getTimezone(int tz) {
        // Example: -19800000 gives sign "-" and 19800000, hour 19800000 / 3600000 = 5, minute
        // 1800000 / 60000 = 30, so the result is '-05:30'; seconds are dropped.
        String sign = "+";
        if (tz < 0) {
            sign = "-";
            tz = -tz;
        }
        
        int hour = tz / (60 * 60 * 1000);
        int minute = (tz % (60 * 60 * 1000)) / (60 * 1000);
        
        String hourname = String.valueOf(hour);
        String minutename = String.valueOf(minute);
        
        // Padding only brings one digit up to two; values of 10 or more are left as they are.
        if (hourname.length() < 2) {
            hourname = "0" + hourname;
        }
        
        if (minutename.length() < 2) {
            minutename = "0" + minutename;
        }
        
        return "'" + sign + hourname + ":" + minutename + "'";
    }
    
}
