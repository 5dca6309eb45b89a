/*
 * Static helpers that compare calendar days, plus shared date and time formats.
 */
package app.chat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * In this class,months start from 0
 */
public class  DateUtils {

    final static   DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public final static  DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");




    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Uses the Date getters, which read fields in the default time zone; getYear counts from 1900,
     * which cancels out in the comparison.
     */
    public static boolean isSameDate(Date date1, Date date2) {
        return (date1.getDate() == date2.getDate() &&
                date1.getMonth() == date2.getMonth() &&
                date1.getYear() == date2.getYear());
    }

    /**
     * True only when both dates share month and year and date2's day of month is one higher, e.g.
     * the 5th then the 6th; the order of arguments matters.
     */
    public static boolean isNextDay(Date date1, Date date2) {
        return (date2.getDate() - date1.getDate()) == 1 &&
                date1.getMonth() == date2.getMonth() &&
                date1.getYear() == date2.getYear();
    }


}
