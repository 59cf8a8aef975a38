/*
 * A java.sql.Time that carries a time zone offset in milliseconds. The offset can be read back as
 * milliseconds, as whole seconds, or as a GMT label.
 */
package jdbc.FrontBase;

import java.sql.Time;

public class FBJTime extends Time {
	/**
	 * The offset in milliseconds east of GMT, and 0 when none was given.
	 */
	int tz;
	
    public FBJTime(long millis) {
        super(millis);
    }
	
    public FBJTime(long millis, int tz) {
        super(millis);
        setTimeZone(tz);
    }

    void setTimeZone(int tz) {
    	this.tz = tz;
    }
    
    public int getTimezoneMilli() {
    	return tz;
    }
    
    /**
     * Integer division truncates toward zero, so -1500 becomes -1.
     */
    public int getTimezoneSecond() {
    	return tz/1000;
    }
    
    public String getTimezoneDisplayName() {
    	// Hours and minutes are each padded to two digits. 19800000 gives 5 and 30, so
    	// "GMT+05:30", and -3600000 gives "GMT-01:00". Seconds are dropped from the label.
    	if (tz == 0) {
    		return "GMT+00:00";
    	} else if (tz > 0) {
    		int hour = tz/3600000;
    		int min = (tz % 3600000)/60000;
    		String h = "" + hour;
    		String m = "" + min;
    		if (h.length() < 2) h = "0" + h;
    		if (m.length() < 2) m = "0" + m;
    		return "GMT+" + h + ":" + m;
    	} else {
    		int hour = -tz/3600000;
    		int min = (-tz % 3600000)/60000;
    		String h = "" + hour;
    		String m = "" + min;
    		if (h.length() < 2) h = "0" + h;
    		if (m.length() < 2) m = "0" + m;
    		return "GMT-" + h + ":" + m;
    	}
    }
}
