/*
 * Blank test that treats whitespace-only text as empty, unlike TextUtils.isEmpty.
 */
package com.peldenia.utils;

/**
 * 文本判断
 */
public class Text {
    /** null、空串或只有空白 */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
