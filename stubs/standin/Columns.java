/*
 * Stand-in for the result encoding of the database server, for running and testing the driver:
 * column descriptions (PROTOCOL.md part 4) and row batches (part 5) computed from the engine's
 * result sets.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class Columns {
    /** How a column's values are read from the engine and written to a batch. */
    enum Kind { BOOL, INT, LONG, DOUBLE, DECIMAL, STRING, BITS, BINARY, DATE, TIME, TIMETZ, TIMESTAMP,
        TIMESTAMPTZ, YEARMONTH, DAYTIME, CLOB, BLOB }

    /** Seconds from 1970-01-01T00:00Z to 2001-01-01T00:00Z. */
    static final long EPOCH_2001 = 978307200L;
    static final int LOB_INLINE_MAX = 512;
    private static final List<String> FIELDS = Arrays.asList("YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND");

    static final class Col {
        Kind kind;
        String desc;
        int from, to; // interval fields, 0 YEAR .. 5 SECOND
        String name; // the engine's column name (for positioned UPDATE)
        String label;
    }

    private Columns() {
    }

    // ---------------------------------------------------------------- descriptions

    private static String nameOrNA(String s) {
        return s == null || s.isEmpty() ? "_NA" : "\"" + clean(s) + "\"";
    }

    /** Names may not hold the characters that end a field or a column of the description. */
    private static String clean(String s) {
        return s.replace('"', '\'').replace(')', ']').replace('$', '_').replace('~', '-');
    }

    /** The engine's own types, when the result set exposes them (exact interval precision and scale). */
    static org.hsqldb.types.Type[] engineTypes(ResultSet rs) {
        try {
            org.hsqldb.jdbc.JDBCResultSet j = rs.unwrap(org.hsqldb.jdbc.JDBCResultSet.class);
            return j.result.metaData.columnTypes;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    static Col[] describe(ResultSetMetaData md, org.hsqldb.types.Type[] types) throws SQLException {
        int n = md.getColumnCount();
        Col[] cols = new Col[n];
        for (int i = 1; i <= n; i++) {
            Col c = new Col();
            String table = md.getTableName(i);
            c.name = md.getColumnName(i);
            c.label = md.getColumnLabel(i);
            String head;
            if (table == null || table.isEmpty())
                head = "_NA,_NA,_NA";
            else
                head = nameOrNA(md.getSchemaName(i)) + "," + nameOrNA(table) + "," + nameOrNA(c.name);
            int nullable = md.isNullable(i) == ResultSetMetaData.columnNoNulls ? 0 : 1;
            org.hsqldb.types.Type t = types != null && i - 1 < types.length ? types[i - 1] : null;
            String type = type(md, i, c, t);
            c.desc = "(" + head + ",\"" + clean(c.label == null ? "" : c.label) + "\"," + nullable + "," + type + ")";
            cols[i - 1] = c;
        }
        return cols;
    }

    /** A VARCHAR column of a result the stand-in makes itself. */
    static Col varchar(String label, int length) {
        Col c = new Col();
        c.kind = Kind.STRING;
        c.name = label;
        c.label = label;
        c.desc = "(_NA,_NA,_NA,\"" + clean(label) + "\",0,10," + length + ")";
        return c;
    }

    private static String type(ResultSetMetaData md, int i, Col c, org.hsqldb.types.Type t) throws SQLException {
        String tn = md.getColumnTypeName(i).toUpperCase(Locale.ROOT);
        int prec = md.getPrecision(i);
        int scale = md.getScale(i);
        if (tn.startsWith("INTERVAL"))
            return interval(tn, prec, c, t);
        switch (tn) {
            case "BOOLEAN":
                c.kind = Kind.BOOL;
                return "1";
            case "INTEGER":
                c.kind = Kind.INT;
                return "2,10,2";
            case "SMALLINT":
                c.kind = Kind.INT;
                return "3,5,2";
            case "TINYINT":
                c.kind = Kind.INT;
                return "22,3,2";
            case "BIGINT":
                c.kind = Kind.LONG;
                return "23,19,2";
            case "REAL":
                c.kind = Kind.DOUBLE;
                return "5," + prec;
            case "FLOAT":
                c.kind = Kind.DOUBLE;
                return "4," + prec;
            case "DOUBLE":
                c.kind = Kind.DOUBLE;
                return "6," + prec;
            case "NUMERIC":
                c.kind = Kind.DECIMAL;
                return "7," + prec + ",10," + scale;
            case "DECIMAL":
                c.kind = Kind.DECIMAL;
                return "8," + prec + ",10," + scale;
            case "CHARACTER":
            case "CHAR":
                c.kind = Kind.STRING;
                return "9," + prec;
            case "BIT":
                c.kind = Kind.BITS;
                return "11," + prec;
            case "BIT VARYING":
                c.kind = Kind.BITS;
                return "12," + prec;
            case "BINARY":
            case "VARBINARY":
            case "LONGVARBINARY":
                c.kind = Kind.BINARY;
                return "12," + (long) prec * 8;
            case "DATE":
                c.kind = Kind.DATE;
                return "13";
            case "TIME":
                c.kind = Kind.TIME;
                return "14," + scale;
            case "TIME WITH TIME ZONE":
                c.kind = Kind.TIMETZ;
                return "15," + scale;
            case "TIMESTAMP":
                c.kind = Kind.TIMESTAMP;
                return "16," + scale;
            case "TIMESTAMP WITH TIME ZONE":
                c.kind = Kind.TIMESTAMPTZ;
                return "17," + scale;
            case "CLOB":
                c.kind = Kind.CLOB;
                return "20";
            case "BLOB":
                c.kind = Kind.BLOB;
                return "21";
            default:
                break;
        }
        // VARCHAR and the other character types; anything else (UUID, OTHER, ARRAY ...) as its text
        int jt = md.getColumnType(i);
        c.kind = Kind.STRING;
        if (jt == Types.VARCHAR || jt == Types.LONGVARCHAR || jt == Types.NVARCHAR || jt == Types.NCHAR)
            return "10," + Math.max(prec, 1);
        return "10," + Math.max(md.getColumnDisplaySize(i), 1);
    }

    private static String interval(String tn, int display, Col c, org.hsqldb.types.Type t) {
        String[] w = tn.substring("INTERVAL".length()).trim().split("\\s+");
        c.from = FIELDS.indexOf(w[0].replaceAll("\\(.*", ""));
        c.to = w.length >= 3 ? FIELDS.indexOf(w[2].replaceAll("\\(.*", "")) : c.from;
        int lead, frac = 0;
        if (t != null) {
            lead = (int) t.precision;
            frac = t.scale;
        } else {
            // the engine reports its display size; take the default fraction when it fits
            int base = 1 + 3 * (c.to - c.from);
            lead = display - base;
            if (c.to == 5 && lead - 7 >= 1) {
                frac = 6;
                lead -= 7;
            }
        }
        if (c.from <= 1) {
            c.kind = Kind.YEARMONTH;
            return "18," + lead + "," + c.from + "," + c.to;
        }
        c.kind = Kind.DAYTIME;
        return "19," + lead + "," + c.from + "," + c.to + "," + frac;
    }

    /** The meta= value: (n,"catalog",(column),(column)...). */
    static String meta(String catalog, Col[] cols) {
        StringBuilder sb = new StringBuilder("(").append(cols.length).append(",\"").append(clean(catalog)).append('"');
        for (Col c : cols)
            sb.append(',').append(c.desc);
        return sb.append(')').toString();
    }

    // ---------------------------------------------------------------- rows

    /** Encodes the current row of rs. LOBs over 512 bytes are stored in db and sent by handle. */
    static byte[] row(ResultSet rs, Col[] cols, ZoneId zone, Database db) throws SQLException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = 0; i < cols.length; i++)
            value(o, rs, i + 1, cols[i], zone, db);
        return o.toByteArray();
    }

    /** One encoded value: column i of rs, encoded as column c. */
    static byte[] value(ResultSet rs, int i, Col c, ZoneId zone, Database db) throws SQLException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        value(o, rs, i, c, zone, db);
        return o.toByteArray();
    }

    static void string(ByteArrayOutputStream o, String s) {
        if (s == null) {
            o.write(0);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        length(o, b.length + 1);
        o.write(b, 0, b.length);
        o.write(0);
    }

    private static void value(ByteArrayOutputStream o, ResultSet rs, int i, Col c, ZoneId zone, Database db)
            throws SQLException {
        switch (c.kind) {
            case BOOL: {
                boolean b = rs.getBoolean(i);
                if (rs.wasNull()) {
                    o.write(0);
                } else {
                    o.write(1);
                    o.write(b ? 1 : 0);
                }
                return;
            }
            case INT: {
                int v = rs.getInt(i);
                if (rs.wasNull())
                    o.write(0);
                else
                    integer(o, v);
                return;
            }
            case LONG: {
                long v = rs.getLong(i);
                if (rs.wasNull())
                    o.write(0);
                else
                    longValue(o, v);
                return;
            }
            case DOUBLE: {
                double d = rs.getDouble(i);
                if (rs.wasNull() || Double.isNaN(d) || Double.isInfinite(d)) {
                    o.write(0);
                    return;
                }
                BigDecimal bd = BigDecimal.valueOf(d).stripTrailingZeros();
                decimal(o, bd, true, null);
                return;
            }
            case DECIMAL: {
                BigDecimal bd = rs.getBigDecimal(i);
                if (bd == null)
                    o.write(0);
                else
                    decimal(o, bd, bd.scale() == 0, null);
                return;
            }
            case STRING:
                string(o, rs.getString(i));
                return;
            case BITS:
                bits(o, rs.getString(i));
                return;
            case BINARY: {
                byte[] b = rs.getBytes(i);
                if (b == null) {
                    o.write(0);
                } else {
                    length(o, b.length);
                    o.write(b, 0, b.length);
                }
                return;
            }
            case DATE: {
                LocalDate d = rs.getObject(i, LocalDate.class);
                if (d == null)
                    o.write(0);
                else
                    decimal(o, BigDecimal.valueOf(d.atStartOfDay(zone).toEpochSecond() - EPOCH_2001), true, null);
                return;
            }
            case TIME: {
                LocalTime t = rs.getObject(i, LocalTime.class);
                if (t == null) {
                    o.write(0);
                    return;
                }
                ZonedDateTime z = LocalDate.of(1970, 1, 1).atTime(t).atZone(zone);
                timeValue(o, z.toEpochSecond(), t.getNano(), z.getOffset());
                return;
            }
            case TIMETZ: {
                OffsetTime t = rs.getObject(i, OffsetTime.class);
                if (t == null) {
                    o.write(0);
                    return;
                }
                long secs = LocalDate.of(1970, 1, 1).atTime(t.toLocalTime()).toEpochSecond(t.getOffset());
                timeValue(o, secs, t.getNano(), t.getOffset());
                return;
            }
            case TIMESTAMP: {
                LocalDateTime t = rs.getObject(i, LocalDateTime.class);
                if (t == null) {
                    o.write(0);
                    return;
                }
                ZonedDateTime z = t.atZone(zone);
                timeValue(o, z.toEpochSecond() - EPOCH_2001, t.getNano(), z.getOffset());
                return;
            }
            case TIMESTAMPTZ: {
                OffsetDateTime t = rs.getObject(i, OffsetDateTime.class);
                if (t == null) {
                    o.write(0);
                    return;
                }
                timeValue(o, t.toEpochSecond() - EPOCH_2001, t.getNano(), t.getOffset());
                return;
            }
            case YEARMONTH: {
                String s = rs.getString(i);
                if (s == null)
                    o.write(0);
                else
                    integer(o, months(s.trim(), c));
                return;
            }
            case DAYTIME: {
                String s = rs.getString(i);
                if (s == null)
                    o.write(0);
                else
                    decimal(o, seconds(s.trim(), c).stripTrailingZeros(), true, null);
                return;
            }
            case CLOB: {
                String s = rs.getString(i);
                lob(o, s == null ? null : s.getBytes(StandardCharsets.UTF_8), 'I', db);
                return;
            }
            case BLOB:
                lob(o, rs.getBytes(i), 'H', db);
                return;
            default:
                throw new IllegalStateException(String.valueOf(c.kind));
        }
    }

    /** The length byte, or 254 + 2 bytes, or 255 + 4 bytes. */
    static void length(ByteArrayOutputStream o, int len) {
        if (len < 254) {
            o.write(len);
        } else if (len <= 0xFFFF) {
            o.write(254);
            o.write(len >>> 8);
            o.write(len);
        } else {
            o.write(255);
            o.write(len >>> 24);
            o.write(len >>> 16);
            o.write(len >>> 8);
            o.write(len);
        }
    }

    /** 1 to 4 bytes big-endian; a negative value takes 4 bytes. */
    static void integer(ByteArrayOutputStream o, int v) {
        int n = v < 0 ? 4 : v < 0x100 ? 1 : v < 0x10000 ? 2 : v < 0x1000000 ? 3 : 4;
        o.write(n);
        for (int k = n - 1; k >= 0; k--)
            o.write(v >>> (8 * k));
    }

    /** One unsigned byte, or exponent 0, sign, magnitude (Long.MIN_VALUE as 2^63, which decodes back). */
    static void longValue(ByteArrayOutputStream o, long v) {
        if (v >= 0 && v <= 255) {
            o.write(1);
            o.write((int) v);
            return;
        }
        long m = v < 0 ? -v : v;
        int n = 8;
        while (n > 1 && (m >>> (8 * (n - 1))) == 0)
            n--;
        o.write(2 + n);
        o.write(0);
        o.write(v < 0 ? 1 : 0);
        for (int k = n - 1; k >= 0; k--)
            o.write((int) (m >>> (8 * k)));
    }

    /**
     * A decimal: one unsigned byte (when allowed and the value is an integer 0..255), or exponent
     * byte, sign byte and a mantissa of at most 8 bytes below 2^63, then the tail (times) if any.
     */
    static void decimal(ByteArrayOutputStream o, BigDecimal v, boolean oneByte, byte[] tail) {
        if (oneByte && tail == null && v.signum() >= 0 && v.compareTo(BigDecimal.valueOf(255)) <= 0
                && (v.scale() <= 0 || v.stripTrailingZeros().scale() <= 0)) {
            o.write(1);
            o.write(v.intValue());
            return;
        }
        BigDecimal a = v.abs();
        if (a.unscaledValue().bitLength() > 63)
            a = a.stripTrailingZeros();
        if (a.unscaledValue().bitLength() > 63)
            a = a.round(new MathContext(18, RoundingMode.HALF_EVEN)).stripTrailingZeros();
        if (a.scale() > 128)
            a = a.setScale(128, RoundingMode.HALF_EVEN);
        BigInteger m = a.unscaledValue();
        int exp = -a.scale();
        while (exp > 127 && m.multiply(BigInteger.TEN).bitLength() <= 63) {
            m = m.multiply(BigInteger.TEN);
            exp--;
        }
        exp = Math.min(exp, 127);
        byte[] mb = m.toByteArray();
        if (mb.length > 1 && mb[0] == 0)
            mb = Arrays.copyOfRange(mb, 1, mb.length);
        int tl = tail == null ? 0 : tail.length;
        length(o, 2 + mb.length + tl);
        o.write(exp);
        o.write(v.signum() < 0 ? 1 : 0);
        o.write(mb, 0, mb.length);
        if (tail != null)
            o.write(tail, 0, tl);
    }

    /** Seconds (with fraction) then the tail 0, zone sign, zone offset seconds (2 bytes). */
    private static void timeValue(ByteArrayOutputStream o, long seconds, int nanos, ZoneOffset off) {
        BigDecimal v = BigDecimal.valueOf(seconds).add(BigDecimal.valueOf(nanos, 9)).stripTrailingZeros();
        int os = off.getTotalSeconds();
        int abs = Math.abs(os);
        byte[] tail = {0, (byte) (os < 0 ? 1 : 0), (byte) (abs >>> 8), (byte) abs};
        decimal(o, v, false, tail);
    }

    private static void bits(ByteArrayOutputStream o, String s) {
        if (s == null) {
            o.write(0);
            return;
        }
        byte[] b = new byte[(s.length() + 7) / 8];
        for (int k = 0; k < s.length(); k++)
            if (s.charAt(k) == '1')
                b[k / 8] |= (byte) (0x80 >>> (k % 8));
        length(o, b.length);
        o.write(b, 0, b.length);
    }

    /** Inline (width of the size field, size, data) up to 512 bytes, else a stored handle. */
    private static void lob(ByteArrayOutputStream o, byte[] data, char type, Database db) {
        if (data == null) {
            o.write(0);
        } else if (data.length <= LOB_INLINE_MAX) {
            int w = data.length < 0x100 ? 1 : 2;
            o.write(w);
            for (int k = w - 1; k >= 0; k--)
                o.write(data.length >>> (8 * k));
            o.write(data, 0, data.length);
        } else {
            byte[] h = db.storeLob(type, data).getBytes(StandardCharsets.US_ASCII);
            o.write(h.length);
            o.write(h, 0, h.length);
        }
    }

    private static int months(String s, Col c) {
        boolean neg = s.startsWith("-");
        String[] p = s.replaceFirst("^[-+]", "").split("-");
        int m;
        if (c.from == 0)
            m = Integer.parseInt(p[0]) * 12 + (c.to == 1 && p.length > 1 ? Integer.parseInt(p[1]) : 0);
        else
            m = Integer.parseInt(p[0]);
        return neg ? -m : m;
    }

    private static BigDecimal seconds(String s, Col c) {
        boolean neg = s.startsWith("-");
        String[] p = s.replaceFirst("^[-+]", "").trim().split("[ :]");
        long[] factor = {86400, 3600, 60, 1};
        BigDecimal total = BigDecimal.ZERO;
        for (int k = 0; k < p.length && c.from - 2 + k < 4; k++)
            total = total.add(new BigDecimal(p[k]).multiply(BigDecimal.valueOf(factor[c.from - 2 + k])));
        return neg ? total.negate() : total;
    }
}
