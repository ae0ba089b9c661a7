package com.zxy.jsbridge;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The registry of the methods pages may call: LeleyBridge.getInstance().clazz(X.class).inject()
 * registers the methods of X marked with {@link LeleyJsBridge}, by their names.
 */
public class LeleyBridge {
    private static final LeleyBridge INSTANCE = new LeleyBridge();
    private final Map<String, Method> methods = new HashMap<>();
    private Class<?> clazz;

    public static LeleyBridge getInstance() {
        return INSTANCE;
    }

    public LeleyBridge clazz(Class<?> clazz) {
        this.clazz = clazz;
        return this;
    }

    public void inject() {
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(LeleyJsBridge.class)) {
                methods.put(method.getName(), method);
            }
        }
    }

    /** The registered method of that name, or null. */
    public Method method(String name) {
        return methods.get(name);
    }
}
