/*
 * Converts between the API's epoch seconds and Date. It computes boundaries: the start and end of
 * a day, tomorrow morning, and this week's Friday evening and Sunday night. It picks the nearest
 * of several date ranges and formats dates and ranges. Boundaries are computed with
 * Calendar.getInstance(), so they use the device's default zone. Formatting takes an explicit zone
 * instead.
 */
package com.oblevio.android.util;

import com.oblevio.android.api.model.json.common.KGDateRange;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates of the API, which counts in epoch seconds, and their display in the city's time zone.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static Date toDate(Long seconds) {
        // Seconds to milliseconds; for example, 1,700,000,000 becomes 1,700,000,000,000.
        return new Date(seconds * 1000L);
    }

    public static Date toDateOrNull(Long seconds) {
        return seconds == null ? null : toDate(seconds);
    }

    public static long dateToSeconds(Date date) {
        // Integer division drops the milliseconds, so 1,999 ms gives 1 second.
        return date.getTime() / 1000L;
    }

    public static long nowSeconds() {
        return dateToSeconds(new Date());
    }

    public static long startOfDaySeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The same day at 00:00:00.000 in the device's default zone.
        setTime(calendar, 0, 0, 0);
        return dateToSeconds(calendar.getTime());
    }

    public static long endOfDaySeconds(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 23:59:59 with milliseconds cleared, which is the last whole second of the day.
        setTime(calendar, 23, 59, 59);
        return dateToSeconds(calendar.getTime());
    }

    /**
     * Six in the morning of tomorrow: "today" lasts through the night.
     */
    public static long getTomorrowEarlyMorning() {
        Calendar calendar = Calendar.getInstance();
        // The day is added before the time is set. At 01:00 the result is 06:00 of the next
        // calendar day, 29 hours later, not 5.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        setTime(calendar, 6, 0, 0);
        return dateToSeconds(calendar.getTime());
    }

    /**
     * Six in the evening of this week's Friday; the week starts on Monday.
     */
    public static long getFridayEveningSeconds() {
        Calendar calendar = thisWeeks(Calendar.FRIDAY);
        setTime(calendar, 18, 0, 0);
        return dateToSeconds(calendar.getTime());
    }

    public static long getSundayLateSeconds() {
        Calendar calendar = thisWeeks(Calendar.SUNDAY);
        setTime(calendar, 23, 59, 59);
        return dateToSeconds(calendar.getTime());
    }

    /**
     * The range that lasts now, else the first one still to come, else the one that ended last.
     */
    public static KGDateRange findNearestRange(List<KGDateRange> ranges) {
        long now = nowSeconds();
        KGDateRange coming = null;
        KGDateRange past = null;
        for (KGDateRange range : ranges) {
            Date start = range.getStartDate();
            Date end = range.getEndDate();
            // A range with no start counts as started, and a range with no end never ends.
            boolean started = start == null || dateToSeconds(start) <= now;
            boolean ended = end != null && dateToSeconds(end) < now;
            if (started && !ended) {
                return range;
            } else if (!started && (coming == null || start.before(coming.getStartDate()))) {
                coming = range;
            } else if (ended && (past == null || end.after(past.getEndDate()))) {
                past = range;
            }
        }
        // An empty list returns null.
        return coming != null ? coming : past;
    }

    /**
     * "12 March, 19:00" for a range within one moment, "12 March, 19:00–22:00" within one day,
     * "12 March – 14 April" otherwise.
     */
    public static String formatDateRange(Date start, Date end, TimeZone tz) {
        if (end == null || end.equals(start)) {
            return formatDayMonthTime(start, tz);
        }
        // Days are compared in the given zone, so two instants can share a day in one zone and not
        // in another.
        if (format("yyyyMMdd", start, tz).equals(format("yyyyMMdd", end, tz))) {
            return formatDayMonthTime(start, tz) + "\u2013" + format("HH:mm", end, tz);
        }
        return formatDayMonth(start, tz) + " \u2013 " + formatDayMonth(end, tz);
    }

    public static String formatDayMonthTime(Date date, TimeZone tz) {
        return format("d MMMM, HH:mm", date, tz);
    }

    public static String formatDayMonth(Date date, TimeZone tz) {
        return format("d MMMM", date, tz);
    }

    private static String format(String pattern, Date date, TimeZone tz) {
        // A new formatter is made on each call, because SimpleDateFormat keeps state while
        // formatting.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(tz);
        return format.format(date);
    }

    private static Calendar thisWeeks(int day) {
        Calendar calendar = Calendar.getInstance();
        // With Monday as the first day, Sunday is the week's last day. On a Wednesday, Friday is
        // two days ahead and Sunday four. On a Sunday, Friday is two days back.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, day);
        return calendar;
    }

    private static void setTime(Calendar calendar, int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
