package cz.seltevex.sluzby.core.utils;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {

    public static Date getDateFromString(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date result = null;
        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            Log.e("TAG", "Parse exception: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    public static String dateFormat(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
    }

    public static String dateFormatShort(Date date) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    public static String dateFormat(Date date, int formatType) {
        return DateFormat.getDateInstance(formatType).format(date);
    }

    public static String dateFormat(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (date == null) {
            return "--";
        }
        return sdf.format(date);
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return cal.getTime();
    }

    public static Date getLastDayOfMonth(Date date) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);

        return cal.getTime();
    }

    /**
     * Get first day of year for specific year
     *
     * @param date - date with specific year
     * @return start of the first day of the year
     */
    public static Date getFirstDayOfYear(Date date) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);

        return cal.getTime();
    }

    /**
     * Get Last day of year for specific year
     *
     * @param date date with specific year
     * @return last millisecond of the year
     */
    public static Date getLastDayOfYear(Date date) {
        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.add(Calendar.YEAR, 1);
        cal.add(Calendar.MILLISECOND, -1);

        return cal.getTime();
    }

    /**
     * Format date into pattern specified in format
     *
     * @param date     date to format
     * @param format   patter of output date
     * @param timeZone timezone to format date in
     * @return formatted string
     */
    public static String dateFormat(Date date, String format, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    /**
     * Format int month to String
     *
     * @param month int
     * @return String month
     */
    public static String formatToMonthString(int month) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        // Day 1 first, so a month shorter than today's day of month does not roll over.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, month - 1);
        return sdf.format(cal.getTime());
    }

    /**
     * Remove time from passed date
     *
     * @param date date
     * @return date without time
     */
    public static Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Remove date from passed date
     *
     * @param date date
     * @return date without date
     */
    public static Date removeDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.YEAR, 1970);
        return cal.getTime();
    }

    /**
     * Return timestamp for requests
     *
     * @param date date
     * @return timestamp in seconds shifted by the zone offset
     */
    public static Long getTimeStampWithGTM0InUTC(Date date) {
        Calendar calendar = Calendar.getInstance();
        int timeZoneOffset = calendar.get(Calendar.ZONE_OFFSET);
        return (date.getTime() + timeZoneOffset) / 1000;
    }

    /**
     * Return timestamp for requests
     *
     * @param date date
     * @return timestamp in seconds as string
     */
    public static String getStringTimeStamp(Date date) {
        return String.valueOf(date.getTime() / 1000);
    }

    /**
     * Pass UTC time stamp and return local time as date
     *
     * @param timestamp - UTC millisecond timestamp
     * @return local date
     */
    public static Date UTCOtoLocalTime(Long timestamp) {
        int offset = TimeZone.getDefault().getOffset(timestamp);
        return new Date(timestamp - offset);
    }

    /**
     * Pass local Date and extract milisecond local time , format it to UTC and return UTC timestamp
     *
     * @param date local time date
     * @return UTC timestamp in seconds
     */
    public static Long LocalTimeToUTC(Date date) {
        TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // The local zone's offset from UTC at that instant, in milliseconds, so a date that falls
        // on another day in UTC and zones off the whole hour come out right too.
        int offset = timeZone.getOffset(date.getTime());

        return (date.getTime() + offset) / 1000;
    }


    /**
     * Return year of given date
     *
     * @param date selected date
     * @return year of given date
     */
    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(cal.get(Calendar.YEAR), 0, 0, 0, 0, 0);
        return cal.get(Calendar.YEAR) + 1;
    }


}
