package jdbc.FrontBase;

import java.sql.Timestamp;

/**
* This subclass of java.sql.Timestamp adds timezone information.
*/
public class FBJTimestamp extends Timestamp {
    
    /** Internal storage representation of the timezone. */
    int tz;
    
    /** Create from a long (milliseconds since 1970). */
    public FBJTimestamp(long millisecond) {
        // Without a timezone argument tz keeps its default of 0, which displays as GMT+00:00.
        super(millisecond);
    }
    
    /** Create from a long (milliseconds since 1970) and a timezone (milliseconds). */
    public FBJTimestamp(long millisecond, int tz) {
        super(millisecond);
        setTimeZone(tz);
    }
    
    /** Store a timezone in millisecond form. */
    void setTimeZone (int _tz) {
        tz = _tz;
    }
    
    /** Get the timezone in millisecond form. */
    public int getTimezoneMilli() {
        return tz;
    }
    
    /** Get the timezone in second form. */
    public int getTimezoneSecond() {
        // Integer division truncates toward zero, so -1500 gives -1.
        return tz / 1000;
    }
    
    /**
    * Get the timezone display name in the form GMT+hh:mm or GMT-hh:mm.
    */
    public String getTimezoneDisplayName() {
        int hour;
        int minute;
        
        // Zero is always shown with a plus sign.
        if (tz == 0) {
            return "GMT+00:00";
        } else if (tz > 0) {
            // Whole hours from the millisecond offset, and minutes from what is left; seconds are
            // dropped. For example, 19800000 ms gives hour 5 and minute 30, shown as GMT+05:30.
            hour = tz / (60 * 60 * 1000);
            minute = (tz % (60 * 60 * 1000)) / (60 * 1000);
            
            String hourname = "" + hour;
            String minutename = "" + minute;
            
            // Pads to two digits only; an hour of 100 or more is printed in full.
            if (hourname.length() < 2) {
                hourname = "0" + hourname;
            }
            
            if (minutename.length() < 2) {
                minutename = "0" + minutename;
            }
            
            return "GMT+" + hourname + ":" + minutename;
            
        } else { // tz is negative
            
            // Negating first keeps the same arithmetic as the positive branch, so -19800000 ms
            // gives hour 5 and minute 30, shown as GMT-05:30. Integer.MIN_VALUE stays negative
            // when negated.
            hour = -tz / (60 * 60 * 1000);
            minute = (-tz % (60 * 60 * 1000)) / (60 * 1000);
            
            String hourname = "" + hour;
            String minutename = "" + minute;
            
            if (hourname.length() < 2) {
                hourname = "0" + hourname;
            }
            
            if (minutename.length() < 2) {
                minutename = "0" + minutename;
            }
            
            return "GMT-" + hourname + ":" + minutename;
        }
    }
}
