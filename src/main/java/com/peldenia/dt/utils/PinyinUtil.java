/*
 * Converts Chinese text to pinyin with pinyin4j, giving either the full toneless lowercase
 * spelling or one first letter per character; characters without a reading pass through unchanged.
 */
package com.peldenia.dt.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按字母排序和索引
 */
public class PinyinUtil {
    private static PinyinUtil instance;
    /**
     * Shared output format, set up once in the private constructor and reused by every getPingYin
     * call.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static synchronized PinyinUtil getInstance() {
        if (instance == null) {
            instance = new PinyinUtil();
        }
        return instance;
    }

    private PinyinUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /** 全拼，非汉字原样保留 */
    public String getPingYin(String src) {
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for characters that are not Chinese, and several readings
                // for polyphonic ones, of which only the first is used.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // keep the character
            }
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    /** 每个字的拼音首字母 */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Uses pinyin4j's default format; the tone number it appends does not affect the first
            // letter, so "张三" gives "zs" and "A张" gives "Az".
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
