/*
 * Creates SimpleDateFormat instances tied to the app's time zone, and mostly to its locale, parses
 * date strings, and counts whole days between dates. Every getter builds a new formatter, so no
 * formatter is shared between callers or threads. getDaysFromNow parses a string if needed, then
 * measures from the start of today in the app zone through getDaysBetween.
 */
package nat.geo.play2.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * A new instance on every call, because SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getSimpleFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getSimpleFormatterInternational() {
        // Locale.ROOT keeps the output and parsing independent of the user's locale, unlike
        // getSimpleFormatter.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getDefaultFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getScheduleDayFormatter() {
        // Abbreviated weekday and two-digit day in the app locale, such as "Mon 05".
        SimpleDateFormat sdf = new SimpleDateFormat("EEE dd", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getHourFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getAvailableOnFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static SimpleDateFormat getFacebookFormatter() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", AppManager.getLocale());
        sdf.setTimeZone(AppManager.getTimezone());
        return sdf;
    }

    public static Date getDateFromString(String dateTxt) {
        Date date = null;
        try {
            // Parse errors and null input are swallowed, and the result is null, which callers
            // must handle.
            date = getSimpleFormatter().parse(dateTxt);
        } catch (Exception e) {
        }
        return date;
    }

    public static Date getDateTimeFromString(String dateTxt) {
        Date date = null;
        try {
            date = getDefaultFormatter().parse(dateTxt);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Get the current time in the app's time zone.
     */
    public static Calendar getCurrentTime() {
        // The Calendar holds the current instant; the zone only affects how its fields read.
        Calendar currentDay = Calendar.getInstance(AppManager.getTimezone());
        return currentDay;
    }

    /**
     * Get a Calendar in the app's time zone set to the beginning of the current day.
     */
    public static Calendar getCurrentDay() {
        Calendar currentDay = Calendar.getInstance(AppManager.getTimezone());
        // Only the time fields are zeroed, so the date part is today's date in the app zone.
        currentDay.set(Calendar.HOUR_OF_DAY, 0);
        currentDay.set(Calendar.MINUTE, 0);
        currentDay.set(Calendar.SECOND, 0);
        currentDay.set(Calendar.MILLISECOND, 0);
        return currentDay;
    }

    /**
     * An unparseable string gives null, and getDaysBetween then returns 0, which looks the same as
     * today.
     */
    public static int getDaysFromNow(String dateString) {
        // Expects format "yyyy-MM-dd"
        Date date = getDateFromString(dateString);
        return getDaysFromNow(date);
    }

    public static int getDaysFromNow(Date date) {
        Calendar now = getCurrentDay();
        return getDaysBetween(now.getTime(), date);
    }

    /**
     * Get the number of days between two dates.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return The number of whole days from date1 to date2, or 0 if either date is null.
     */
    public static int getDaysBetween(Date date1, Date date2) {
        int daysLeft = 0;
        if (date1 == null || date2 == null) {
            daysLeft = 0;
        } else {
            try {
                // Adding each date's own zone offset keeps daylight-saving shifts from cutting a
                // day short. Example: midnight at +1 to midnight two days later at +2 is 47h raw
                // but 48h adjusted, giving 2.
                long diff = (date2.getTime() + AppManager.getTimezone().getOffset(date2.getTime()))
                        - (date1.getTime() + AppManager.getTimezone().getOffset(date1.getTime()));
                // The conversion truncates toward zero, so 36h gives 1 and -36h gives -1; past
                // dates give negative counts.
                daysLeft = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return daysLeft;
    }
}
