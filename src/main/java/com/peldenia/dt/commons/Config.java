/*
 * Gives the app its server and web-page addresses. The API, Weixin and msite bases are read from
 * the ConfigApp singleton on every call, the OSS image prefix comes from OssUtil, and a
 * user-chosen URL is kept in preferences. Help and dialogue page addresses are the msite base plus
 * a fixed path, joined by getMsiteUrl; a few pages use fixed absolute addresses instead.
 */
package com.peldenia.dt.commons;

import android.content.Context;
import android.text.TextUtils;

import com.norrivia.app.ConfigApp;

import dt.peldenia.com.basemodule.util.OssUtil;
import dt.peldenia.com.basemodule.util.PrefUtils;

public class Config {

	/**
	 * Serves only as the preferences key for the saved URL, not as an address; renaming it leaves
	 * values saved under the old key unread.
	 */
	private static final String HOST = "API.NORRIVIA.COM" + ".release";

	public static final boolean IS_PRINT_LOG = true;

	public static String getSaveUrl(Context context) {
		return PrefUtils.getString(context, HOST);
	}

	/**
	 * Writes under the same key that getSaveUrl reads, and returns the result PrefUtils gives.
	 */
	public static boolean setSaveUrl(Context context, String ipUrl) {
		return PrefUtils.putString(context, HOST, ipUrl);
	}

	public static String getServerBaseUrl() {
		return ConfigApp.getInstance().getUrl_api();
	}

    public static  String getWeixinBaseUrl() {
        return ConfigApp.getInstance().getUrl_weixin();
    }

	public static String getOSSImageBaseUrl() {
		return OssUtil.getOssPublicImagePrefix();
	}

    public static String getIntroduceUrl() {
		return "http://m.sample.example/static/view/embedded/dt_func.html";
    }

    public static String getQuestionUrl() {
		return "http://m.sample.example/static/view/embedded/dt_faq.html";
    }


    /**
     * 获取后台服务器地址
     * 
     * @return
     */
    final static public  String getServerUrlPrefix() {
        String serverUrl = getServerBaseUrl();
        if (!TextUtils.isEmpty(serverUrl)) {
            if (!serverUrl.endsWith("/")) {
                serverUrl += "/";
            }
        } else {
            serverUrl = "";
        }
        return serverUrl;
    }


	/** 基础信息详情：微站信息 */
	public static String getServerMsiteUrl() {
		return ConfigApp.getInstance().getUrl_msite();
	}

	/** 对话列表 **/
	public static String getDialogueList() {
		return getMsiteUrl("/static/view/questionnaire/dialogue_list.html");
	}

	/** 电话安排 **/
	public static String getPhoneService() {
		return getMsiteUrl("/static/view/questionnaire/dialogue_list.html");
	}

	/** 帮助--快速问 **/
	public static String getFastAskHelp() {
		return getMsiteUrl("/static/view/questionnaire/fast_ask.html");
	}

	/** 帮助--多方会诊 **/
	public static String getMulticonsultHelp() {
		return getMsiteUrl("/static/view/questionnaire/multiconsult.html");
	}

	/** 帮助 **/
	public static String getHelp() {
		return getMsiteUrl("/static/view/questionnaire/help.html");
	}

	/** 结算说明 **/
	public static String getSettlementHelp() {
		return getMsiteUrl("/static/view/paysment/help.html");
	}

	/** 结算规则 **/
	public static String getPhoneRule() {
		return "http://html.sample.example/html/app/accountingRules.html";
	}

	/** 拼接微站地址 **/
	private static String getMsiteUrl(String param) {
		// Plain concatenation with no slash handling, unlike getServerUrlPrefix; every path passed
		// in here already starts with "/".
		return getServerMsiteUrl() + param;
	}
}
