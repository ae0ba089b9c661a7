package com.peldenia.dt.new_virus.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-or-empty checks for the virus-test screens: null, empty text, empty collection or map.
 */
public class EmptyUtils {
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        return o instanceof Map && ((Map<?, ?>) o).isEmpty();
    }
}
