/*
 * Shared date formats for display. SimpleDateFormat is not thread-safe, so each ThreadLocal gives
 * every thread its own instance, built with Locale.CHINA. formatTime chooses a pattern by
 * comparing the calendar year and day-of-year of the time with now. getStreamTime parses a
 * yyyy-MM-dd HH:mm string and describes how long ago it was.
 */
package com.peldenia.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式（每个线程一份 SimpleDateFormat）
 */
public class DateUtils {

    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_2 = format("yyyy-MM-dd HH:mm");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_3 = format("yyyy-MM-dd");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_5 = format("yyyy-MM-dd");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_6 = format("yyyy年MM月dd日");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_7 = format("HH:mm");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_9 = format("MM月dd日 HH:mm");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_10 = format("yyyy-MM-dd HH:mm:ss");
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT_12 = format("yyyyMMddHHmmss");

    /**
     * Returns a ThreadLocal that lazily builds one formatter per thread for the pattern.
     */
    private static ThreadLocal<SimpleDateFormat> format(final String pattern) {
        return new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, Locale.CHINA);
            }
        };
    }

    /**
     * 列表时间：今天只显示时分，今年显示月日，更早显示年月日
     */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = new Date(time);
        // A different calendar year gives yyyy-MM-dd; for example, 28 Dec viewed on 5 Jan shows
        // the full date.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return DATE_FORMAT_3.get().format(date);
        }
        // Same year but a different day, future days included, gives MM-dd; same day gives HH:mm.
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format("MM-dd").get().format(date);
        }
        return DATE_FORMAT_7.get().format(date);
    }

    public static String formatTime(String time) {
        // Non-numeric text is returned unchanged and null becomes an empty string. isDigitsOnly
        // rejects negative numbers.
        if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
            return time == null ? "" : time;
        }
        // A digit string too long for a long throws NumberFormatException.
        return formatTime(Long.parseLong(time));
    }

    /**
     * 发布时间（yyyy-MM-dd HH:mm）离现在多久：刚刚、N分钟前、N小时前（当天），更早为月日时分
     */
    public static String getStreamTime(String time) {
        Date date;
        try {
            // A parse failure, including null input, returns the input as it is.
            date = DATE_FORMAT_2.get().parse(time);
        } catch (Exception e) {
            return time == null ? "" : time;
        }
        // Whole minutes, truncated: 59.9 minutes gives 59. Future times give negative values and
        // show as 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        // Same-day check by comparing formatted dates. Posted at 09:10 and viewed at 14:00 gives
        // 290 minutes, which shows 4小时前.
        if (DATE_FORMAT_3.get().format(date).equals(DATE_FORMAT_3.get().format(new Date()))) {
            return minutes / 60 + "小时前";
        }
        return DATE_FORMAT_9.get().format(date);
    }
}
