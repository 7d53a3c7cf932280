package ee.valmero.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; day comparisons use the device time zone.
 */
public class DateUtil {

    /**
     * Formats a duration in seconds as hours, minutes and seconds, e.g. 3725 gives "01:02:05".
     */
    public static String formatToHMS(int durationInSeconds) {
        int seconds = Math.max(durationInSeconds, 0);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    public static boolean isToday(Date date) {
        return isSameDayWithOffset(date, 0);
    }

    public static boolean isTomorrow(Date date) {
        return isSameDayWithOffset(date, 1);
    }

    /**
     * True when the date falls on the calendar day that is dayOffset days from today; null gives
     * false.
     */
    private static boolean isSameDayWithOffset(Date date, int dayOffset) {
        if (date == null) {
            return false;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
