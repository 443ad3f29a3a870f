package product.clicklabs.jugnoo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts the server's UTC date-times ("yyyy-MM-dd HH:mm:ss" or ISO "yyyy-MM-ddTHH:mm:ss.SSSZ")
 * to local time and formats them for display.
 */
public class DateOperations {

    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }

    /** "2024-01-05T10:30:00.000Z" in UTC gives the same instant as "yyyy-MM-dd HH:mm:ss" local time. */
    public static String utcToLocal(String utcDateTime) {
        try {
            String plain = utcDateTime.replace("T", " ").replace("Z", "");
            if (plain.length() > 19) plain = plain.substring(0, 19);
            SimpleDateFormat utc = format(LOCAL_FORMAT);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format(LOCAL_FORMAT).format(utc.parse(plain));
        } catch (Exception e) {
            e.printStackTrace();
            return utcDateTime;
        }
    }

    /** Local "yyyy-MM-dd HH:mm:ss" to epoch milliseconds, 0 when it can't be read. */
    public static long getMilliseconds(String localDateTime) {
        try {
            return format(LOCAL_FORMAT).parse(localDateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Local "yyyy-MM-dd HH:mm:ss" as "05 Jan 2024, 10:30 AM". */
    public static String formatDate(String localDateTime) {
        try {
            Date date = format(LOCAL_FORMAT).parse(localDateTime);
            return format("dd MMM yyyy, hh:mm a").format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return localDateTime;
        }
    }

    /** A 24-hour "HH:mm[:ss]" (spaces around it ignored) as "9:30 PM", or "9:30:15 PM" with seconds. */
    public static String formatTime(String time24, boolean withSeconds) {
        try {
            String time = time24.trim();
            Date date = format(time.length() > 5 ? "HH:mm:ss" : "HH:mm").parse(time);
            return format(withSeconds ? "h:mm:ss a" : "h:mm a").format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return time24;
        }
    }
}
