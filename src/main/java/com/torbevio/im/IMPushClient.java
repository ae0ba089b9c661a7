/*
 * Sets the push alias on both push helpers to the user's token, and cancleAlias passes an empty
 * string to both in place of a token.
 */
package com.torbevio.im;

import android.content.Context;

import com.torbevio.im.huawei.HuaWeiPushTools;
import com.torbevio.im.xiaomi.XiaoMiPushTools;

/**
 * 推送别名：登录后设为用户token，注销时清除
 */
public class IMPushClient {

	public static void resetAlias(Context context, String token) {
		XiaoMiPushTools.setAlias(context, token);
		HuaWeiPushTools.setAlias(context, token);
	}

	public static void cancleAlias(Context context) {
		XiaoMiPushTools.setAlias(context, "");
		HuaWeiPushTools.setAlias(context, "");
	}
}
