/*
 * Keeps the running Application in a static field set in onCreate; getInstance returns null until
 * then, which the token and queue code check or rely on.
 */
package dt.peldenia.com.basemodule.base;

import android.app.Application;

/**
 * 应用基类，保存全局实例
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
