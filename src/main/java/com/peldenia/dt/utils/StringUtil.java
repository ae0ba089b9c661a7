/*
 * Validates strings: blank checks, an 11-digit mobile number starting with 1, and mainland
 * identity numbers checked for shape, birth date and, for 18 digits, the check character.
 */
package com.peldenia.dt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtil {
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Weight i multiplies digit i of the first 17; the sum % 11 indexes ID_CHECK_CODES, so a
     * remainder of 2 requires 'X'.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** 11 位、以 1 开头的手机号 */
    public static boolean isPhoneRegular(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 校验 15 或 18 位身份证号：有效时返回 ""，否则返回原因
     */
    public static String IDCardValidate(String id) {
        if (id == null || !(id.matches("\\d{15}") || id.matches("\\d{17}[\\dXx]"))) {
            return "身份证号码应为15位或18位";
        }
        // An 18-digit number holds yyyyMMdd at positions 6 to 13; a 15-digit one holds yyMMdd at 6
        // to 11, read as the 1900s.
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a day such as the 30th of February instead of rolling it
        // into March.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return "身份证生日不在有效范围";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            // A lowercase x is accepted, because the character is upper-cased before the
            // comparison.
            if (Character.toUpperCase(id.charAt(17)) != ID_CHECK_CODES.charAt(sum % 11)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }
}
