/*
 * Parses a FrontBase JDBC URL into a table of connection settings, and merges more settings from
 * Properties, a Hashtable or another parsed URL. Each constructor sets up the table, optionally
 * seeds defaults, and then calls parseURL. parseURL records the URL, its host form under "type",
 * any key=value components, and a "valid" flag, kept both as a field and as a "true"/"false"
 * entry. The add methods fill only missing keys, while the take methods overwrite them;
 * getProperty, getNames and setProperty read and edit the same table.
 */
package jdbc.FrontBase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Utility class to parse a jdbc:FrontBase: url */
final class FBJURL {
    
    /**
     * Holds every parsed or merged setting; getProperty casts each value to String, so entries are
     * expected to be strings.
     */
    private Hashtable values;
    private String url;
    /**
     * Only parsing or merging an invalid URL ever clears this flag; the no-argument constructor
     * starts it false.
     */
    private boolean valid;
    
    private static final int sbsize = 128;
    private static final int sbmax = sbsize - 1;
    
    public FBJURL(String u) {
        url = u;
        valid = true;
        values = new Hashtable();
        
        parseURL(u);
    }
    
    /**
     * Defaults go in before parsing so that user= and session= components replace them; system=
     * writes "systemUser", so the "systemName" default stays either way.
     */
    FBJURL(String u, boolean setDefaults) {
        url = u;
        valid = true;
        values = new Hashtable();
        
        if (setDefaults == true) {
            values.put("sessionID", "SessionID");
            values.put("user", "_SYSTEM");
            values.put("systemName", "AnyUser");
        }
        
        parseURL(u);
    }
    
    /**
     * Starts empty and invalid with no URL; takeKeyValuePairsFrom(FBJURL) adopts a valid source's
     * URL when this one is null.
     */
    FBJURL() {
        url = null;
        valid = false;
        values = new Hashtable();
    }
    
    String getURL() {
        return url;
    }
    
    /**
     * Returns the validity flag; a null URL leaves the table untouched and writes no "valid"
     * entry.
     */
    private boolean parseURL(String u) {
        String remainder = null;
        if (u == null) {
            return valid;
        }
        
        // Only one trailing slash is removed, and the stored "URL" entry is the trimmed form.
        if (u.endsWith("/")) {
            u = u.substring(0, u.length()-1);
        }
        
        values.put("URL", u);
        
        int completeLength = u.length();
        // "jdbc:FrontBase:" is exactly 15 characters, so shorter input cannot carry the prefix;
        // the "prefix" entry is stored even when it does not match.
        if (completeLength < 15) {
            valid = false;
        } else {
            String prefix = u.substring(0,15);
            values.put("prefix", prefix);
            if (!prefix.equals("jdbc:FrontBase:")) {
                valid = false;
            } else {
                remainder = u.substring(15);
            }
        }
        
        if (remainder != null) {
            // what remains here is //<host part>[/<component>...]
            if (!remainder.startsWith("//", 0)) {
                valid = false;
            } else {
                // Doubled slashes leave empty components, and nothing after "//" yields no
                // components, which marks the URL invalid.
                Vector components = FBJUtils.componentsSeparatedByChar(remainder.substring(2), '/');
                if (components.size() < 1) {
                    valid = false;
                } else {
                    String db = (String)components.elementAt(0);
                    
                    // the first component is either <hostname>, or <hostname>:<portnumber>, or <database>@<hostname>
                    
                    if (db.indexOf(":") != -1 || db.indexOf("@") != -1) {
                        int separator;
                        if ((separator = db.indexOf(":")) != -1) {
                            values.put("type", String.valueOf(2));
                            values.put("host", db.substring(0, separator));
                            values.put("port", db.substring(separator + 1));
                        } else if ((separator = db.indexOf("@")) != -1) {
                            values.put("type", String.valueOf(3));
                            int index = 0;
                            
                            // Example: "//db@h1/db2@h2/user=bob" gives database0=db, host0=h1,
                            // database1=db2 and host1=h2; the third component has no '@', which
                            // ends the loop with cluster=2. Each component splits at its first
                            // '@'.
                            while ((separator = db.indexOf("@")) != -1) {
                                values.put("database" + index, db.substring(0, separator));
                                values.put("host" + index, db.substring(separator + 1));
                                index++;
                                if (index >= components.size()) {
                                    break;
                                }
                                db = (String)components.elementAt(index);
                            }
                            values.put("cluster", String.valueOf(index));
                        }
                    } else {
                        values.put("type", String.valueOf(1));
                        values.put("host", db);
                        // A host alone names no database, so the URL is not one of the three forms.
                        if (components.size() < 2) {
                            valid = false;
                        } else {
                            values.put("database", (String)components.elementAt(1));
                        }
                    }
                    
                    // Scans every component, the host component included, for key=value options; a
                    // repeated key keeps its last value, and unrecognised components are ignored.
                    int i;
                    
                    for (i = 0; i < components.size(); ++i) {
                        String nextComponent = (String)components.elementAt(i);
                        if (nextComponent.startsWith("user=", 0)) {
                            values.put("user", nextComponent.substring(5));
                        } else if (nextComponent.startsWith("session=", 0)) {
                            values.put("sessionID", nextComponent.substring(8));
                        } else if (nextComponent.startsWith("system=", 0)) {
                            values.put("systemUser", nextComponent.substring(7));
                        } else if (nextComponent.startsWith("dbpasswd=", 0)) {
                            values.put("databasePassword", nextComponent.substring(9));
                        } else if (nextComponent.startsWith("upasswd=", 0)) {
                            values.put("password", nextComponent.substring(8));
                        }
                    }
                }
            }
        }
        // Keeping validity as an entry lets it travel with the other entries when this table is
        // merged into another FBJURL.
        values.put("valid", valid ? "true" : "false");
        return valid;
    }
    
    /**
     * Fills only keys not yet present, so parsed URL values win over the supplied properties;
     * propertyNames also walks the default list of the Properties.
     */
    void addKeyValuePairsFrom(Properties p) {
        if (p == null) {
            return;
        }
        Enumeration keys = p.propertyNames();
        String nextKey;
        
        while (keys.hasMoreElements()) {
            nextKey = (String)keys.nextElement();
            if (values.get(nextKey) == null) {
                // If a value is already there, dont override
                values.put(nextKey, p.getProperty(nextKey));
            }
        }
    }
    
    /**
     * Same no-override merge for a Hashtable, casting each value to String.
     */
    void addKeyValuePairsFrom(Hashtable p) {
        if (p == null) {
            return;
        }
        Enumeration keys = p.keys();
        String nextKey;
        
        while (keys.hasMoreElements()) {
            nextKey = (String)keys.nextElement();
            if (values.get(nextKey) == null) {
                // If a value is already there, dont override
                values.put(nextKey, (String)p.get(nextKey));
            }
        }
    }
    
    void addKeyValuePairsFrom(FBJURL p) {
        addKeyValuePairsFrom(p.values);
    }
    
    /**
     * Overwrites any existing entry with the supplied property value.
     */
    void takeKeyValuePairsFrom(Properties p) {
        if (p == null) {
            return;
        }
        Enumeration keys = p.propertyNames();
        String nextKey;
        
        while (keys.hasMoreElements()) {
            nextKey = (String)keys.nextElement();
            values.put(nextKey, p.getProperty(nextKey));
        }
    }
    
    /**
     * Overwrites entries and copies each value as it is, without a cast.
     */
    void takeKeyValuePairsFrom(Hashtable p) {
        if (p == null) {
            return;
        }
        Enumeration keys = p.keys();
        String nextKey;
        
        while (keys.hasMoreElements()) {
            nextKey = (String)keys.nextElement();
            values.put(nextKey, p.get(nextKey));
        }
    }
    
    /**
     * Copies the other table over this one, its "valid" entry included; an invalid source also
     * clears this flag, while a valid one supplies its URL only when this one has none.
     */
    void takeKeyValuePairsFrom(FBJURL p) {
        takeKeyValuePairsFrom(p.values);
        if (!p.isValid()) {
            valid = false;
        } else {
            if (url == null) {
                url = p.getURL();
            }
        }
    }
    
    public String getProperty(String key) {
        return (String)values.get(key);
    }
    
    int getSize() {
        return values.size();
    }
    
    
    boolean isValid() {
        return valid;
    }
    
    /**
     * Hashtable rejects null values, so a null value is handled as removal of the key.
     */
    void setProperty(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
    
    /**
     * Names come out in Hashtable enumeration order, which is unspecified.
     */
    String[] getNames() {
        int i = 0;
        String[] s = new String[values.size()];
        
        Enumeration e = values.keys();
        
        while (e.hasMoreElements()) {
            s[i++] = (String)e.nextElement();
        }
        return s;
    }
    
    public void printValues() {
        System.out.println(values);
    }
    
}
