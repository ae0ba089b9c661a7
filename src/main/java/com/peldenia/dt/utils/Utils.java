/*
 * Formatting helpers: zero-padding an int to two digits and turning a yyyy-MM-dd birthday into an
 * age label in whole years.
 */
package com.peldenia.dt.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /** 1 → "01" */
    public static String formatToDoubleDigit(int value) {
        return String.format(Locale.CHINA, "%02d", value);
    }

    /**
     * 由出生日期（yyyy-MM-dd）算出年龄，如 "35岁"；日期无法识别时为空串
     */
    public static String getAge(Context context, String birthday) {
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
        } catch (ParseException | NullPointerException e) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        // One year less until this year's birthday has come: born on the 15th of June and checked
        // on the 14th of June gives the year difference minus one.
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future is clamped to 0 years.
        return Math.max(age, 0) + "岁";
    }
}
