/*
 * Keeps lists of DoctorUpcomingEntiry in memory, keyed by string, behind a lazily created
 * singleton. The map is static, so every instance shares it, and each operation locks on the
 * instance it is called on.
 */
package com.peldenia.dt.cache;

import android.text.TextUtils;

import com.peldenia.dt.entities.DoctorUpcomingEntiry;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class DoctorUpComingCacheImp implements Cache {
    private static DoctorUpComingCacheImp instance;
    private static Map<String, List<DoctorUpcomingEntiry>> cache = new ConcurrentHashMap<String, List<DoctorUpcomingEntiry>>();

    private DoctorUpComingCacheImp() {

    }

    public static DoctorUpComingCacheImp getInstance() {
        if (instance == null) {
            instance = new DoctorUpComingCacheImp();
        }
        return instance;
    }

    @Override
    public boolean set(String key, Object value) {
        synchronized (this) {
            // An empty key, a null value or a non-List value makes set return false. List elements
            // are not checked, so the cast accepts any List.
            if (TextUtils.isEmpty(key) || value == null) {
                return false;
            }
            if (!(value instanceof List)) {
                return false;
            }
            // Removing and then putting has the same effect as an overwrite: the new list replaces
            // the old one.
            if (cache.containsKey(key)) {
                cache.remove(key);
            }
            cache.put(key, (List<DoctorUpcomingEntiry>) value);
            return true;
        }
    }

    @Override
    public List<DoctorUpcomingEntiry> get(String key) {
        synchronized (this) {
            // Null means either an empty key or no entry for it; a caller cannot tell these apart.
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            if (!cache.containsKey(key)) {
                return null;
            }
            return cache.get(key);
        }
    }

    /**
     * 移除某一类
     */
    public void remove(String key) {
        synchronized (this) {
            cache.remove(key);
        }
    }

    /**
     * 删除缓存
     */
    public void clearAll() {
        synchronized (this) {
            if (cache != null) {
                cache.clear();
            }
        }
    }
}
