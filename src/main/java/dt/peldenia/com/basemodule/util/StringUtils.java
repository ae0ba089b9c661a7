/*
 * Checks for an 11-digit number that starts with 1 and then 3 to 9: 13811110001 matches,
 * 12811110001 does not, and null gives false.
 */
package dt.peldenia.com.basemodule.util;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtils {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 11 位大陆手机号 */
    public static boolean isPhone(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
