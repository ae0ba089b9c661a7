package com.peldenia.dt;

import dt.peldenia.com.basemodule.base.BaseApplication;

/**
 * 应用
 */
public class DTApplication extends BaseApplication {
}
