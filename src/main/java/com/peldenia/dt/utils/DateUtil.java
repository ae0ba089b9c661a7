/*
 * Formats Date values with fixed Locale.CHINA patterns, reads several text forms back into dates,
 * and derives minute, hour and day differences. The difference methods all go through
 * parseDateToLong, so they share its rule that unreadable text counts as 0.
 */
package com.peldenia.dt.utils;

import com.torbevio.im.utils.IMDateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的格式化、解析和相差的时间
 */
public class DateUtil {

    /**
     * Millisecond units used by the difference methods below.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static String format(String pattern, Date date) {
        // A null date gives "" rather than an exception, for every formatter built on this.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or milliseconds; null if none fits. */
    public static Date parseDate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        text = text.trim();
        // Text of ten or more digits and nothing else is read as epoch milliseconds before any
        // pattern is tried.
        if (text.matches("\\d{10,}")) {
            return new Date(Long.parseLong(text));
        }
        // Longest pattern first: parse accepts a matching prefix, so trying "yyyy-MM-dd" first
        // would accept text that has a time and silently drop the time.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Milliseconds of the date, 0 if it cannot be read. */
    public static long parseDateToLong(String text) {
        Date date = parseDate(text);
        return date == null ? 0 : date.getTime();
    }

    public static long getDateTime(String text) {
        return parseDateToLong(text);
    }

    public static String date2String(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getYYYYMMDD(Date date) {
        return format("yyyy-MM-dd", date);
    }

    public static String getYYYYMMDD(long time) {
        return getYYYYMMDD(new Date(time));
    }

    /** time: milliseconds since 1970, as text. */
    public static String getYYYYMMDD(String time) {
        // Long.parseLong throws NumberFormatException on text that is not a plain number.
        return getYYYYMMDD(Long.parseLong(time));
    }

    public static String getDateCN(Date date) {
        return format("yyyy年MM月dd日", date);
    }

    public static String MMDD(Date date) {
        return format("MM月dd日", date);
    }

    public static String getMM(Date date) {
        return format("MM", date);
    }

    public static String getDD(Date date) {
        return format("dd", date);
    }

    public static String getHHMM(Date date) {
        return format("HH:mm", date);
    }

    private static long midnight(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    private static int daysFromToday(Date date) {
        // Both sides are local midnights; rounding absorbs days of 23 or 25 hours at
        // daylight-saving changes, so yesterday still gives -1 and tomorrow 1.
        return (int) Math.round((midnight(date) - midnight(new Date())) / (double) DAY);
    }

    public static boolean isToday(Date date) {
        return date != null && daysFromToday(date) == 0;
    }

    public static boolean isYesterday(Date date) {
        return date != null && daysFromToday(date) == -1;
    }

    /** Whole minutes from the first time to the second, both "yyyy-MM-dd HH:mm:ss". */
    public static int countDwonMin(String from, String to) {
        // Division truncates toward zero: times 90 seconds apart give 1, and an unreadable time
        // counts as 0 milliseconds.
        return (int) ((parseDateToLong(to) - parseDateToLong(from)) / MINUTE);
    }

    /** Whole hours from the first time to the second. */
    public static int countDwonHou(String from, String to) {
        return (int) ((parseDateToLong(to) - parseDateToLong(from)) / HOUR);
    }

    /** Days from the second date to the first: not negative when the first is the same day or later. */
    public static int countTimes(String first, String second) {
        // Truncates like the others: dates 47 hours apart give 1 day.
        return (int) ((parseDateToLong(first) - parseDateToLong(second)) / DAY);
    }

    public static long countLongTimes(long first, long second) {
        // A plain difference of two millisecond values, first minus second.
        return first - second;
    }

    public static String getAnswerTimeDisplay(String time) {
        return IMDateUtil.getAnswerTimeDisplay(parseDate(time));
    }
}
