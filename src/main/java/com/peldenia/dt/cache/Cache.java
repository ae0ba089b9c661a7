package com.peldenia.dt.cache;

/**
 * 缓存策略接口
 */
public interface Cache {
    /**
     * 设置缓存对象 已存在则覆盖
     */
    public boolean set(String key, Object value);

    /**
     * 获取一个缓存对象
     */
    public Object get(String key);
}
