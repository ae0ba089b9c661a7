/*
 * Records the push alias: setAlias logs it, then saves it in the shared config preferences under
 * KEY_ALIAS, overwriting any earlier alias.
 */
package com.torbevio.im.huawei;

import android.content.Context;

import com.torbevio.im.utils.LogUtil;
import com.torbevio.im.utils.PrefUtils;

/**
 * 华为推送：别名为用户token。推送SDK不在本库中，这里记下要登记的别名
 */
public class HuaWeiPushTools {

	private static final String TAG = "HuaWeiPushTools";
	public static final String KEY_ALIAS = "im_huawei_push_alias";

	public static void setAlias(Context context, String alias) {
		LogUtil.i(TAG, "setAlias:" + alias);
		PrefUtils.putString(context, KEY_ALIAS, alias);
	}
}
