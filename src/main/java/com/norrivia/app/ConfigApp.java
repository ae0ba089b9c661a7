/*
 * Reads server addresses from config.properties in assets once, when the shared instance is first
 * made. Lookups are answered with a JVM system property of the same name taking precedence over
 * the file. The getters are fixed keys over get.
 */
package com.norrivia.app;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import dt.peldenia.com.basemodule.base.BaseApplication;

/**
 * 服务器地址配置：assets/config.properties，同名系统属性优先
 */
public class ConfigApp {
    private static final String CONFIG_FILE = "config.properties";
    private static ConfigApp instance;
    private final Properties properties = new Properties();

    public static synchronized ConfigApp getInstance() {
        // Built from the application object; if that is null, the file is never read for this
        // instance's lifetime.
        if (instance == null) {
            instance = new ConfigApp(BaseApplication.getInstance());
        }
        return instance;
    }

    private ConfigApp(Context context) {
        if (context != null) {
            try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
                properties.load(in);
            } catch (Exception e) {
                // no settings file: only system properties apply
            }
        }
    }

    public String get(String key) {
        // Returns the system property if set, else the file value, else null.
        return System.getProperty(key, properties.getProperty(key));
    }

    public String getUrl_api() {
        return get("url_api");
    }

    public String getUrl_msite() {
        return get("url_msite");
    }

    public String getUrl_weixin() {
        return get("url_weixin");
    }

    public String getUrl_oss() {
        return get("url_oss");
    }
}
