package com.peldenia.dt.new_virus.utils;

/** Text helpers of the virus-test screens. */
public class StrUtils {
    /** The index-th piece of str split at separator, or "" when there are fewer pieces. */
    public static String getsplit(String str, String separator, int index) {
        String[] parts = str.split(java.util.regex.Pattern.quote(separator));
        return index < parts.length ? parts[index] : "";
    }
}
