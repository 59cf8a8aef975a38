/*
 * Splits one column description string into schema, table, column and label names, a nullable
 * flag, and the remaining text, which FBJDatatypeMetaData parses for the type.
 */
package jdbc.FrontBase;

public class FBJColumnMetaData {
    FBJDatatypeMetaData dmd;
    String schemaName;
    String tableName;
    String columnName;
    String labelName;
    boolean isNullable = true;

    /**
     * After skipping the first character, reads three names, then a quoted label, a number whose
     * nonzero value means nullable, and the text after the next comma. Example:
     * ("S","T","C","L",1,rest yields S, T, C, L, nullable true, and rest for the type.
     */
    public FBJColumnMetaData(String s) {
        // each name either starts with '_' and runs up to the next comma,
        // or is enclosed in double quotes
        int i = 1;
        String terminator;
        // An _ name keeps its underscore; a quoted name starts one past the quote.
        if (s.charAt(i) == '_')
            terminator = ",";
        else {
            i++;
            terminator = "\"";
        }
        int j = s.indexOf(terminator, i);
        schemaName = s.substring(i, j);
        if (s.charAt(j + 1) == ',')
            j++;
        i = j + 1;
        if (s.charAt(i) == '_')
            terminator = ",";
        else {
            i++;
            terminator = "\"";
        }
        j = s.indexOf(terminator, i);
        tableName = s.substring(i, j);
        if (s.charAt(j + 1) == ',')
            j++;
        i = j + 1;
        if (s.charAt(i) == '_')
            terminator = ",";
        else {
            i++;
            terminator = "\"";
        }
        j = s.indexOf(terminator, i);
        columnName = s.substring(i, j);
        if (s.charAt(j + 1) == ',')
            j++;
        i = j + 2;
        j = s.indexOf("\"", i);
        labelName = s.substring(i, j);
        i = j + 2;
        j = s.indexOf(",", i);
        isNullable = Integer.parseInt(s.substring(i, j)) != 0;
        dmd = new FBJDatatypeMetaData(s.substring(j + 1));
    }

    void close() {
        schemaName = null;
        tableName = null;
        columnName = null;
        labelName = null;
        if (dmd != null) {
            dmd.close();
            dmd = null;
        }
    }

}
