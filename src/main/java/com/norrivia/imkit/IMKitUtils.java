/*
 * String helpers for chat sessions: building a group session id, and taking the text after the
 * first "|" of a notice summary.
 */
package com.norrivia.imkit;

/**
 * 会话界面的工具
 */
public class IMKitUtils {

    /**
     * 群会话编号：群编号 + "&"（群消息不带服务编号）
     */
    public static String getSessionId(String groupId) {
        return groupId + "&";
    }

    /**
     * 会诊通知（503 类）的概要为 "标题|内容"，取内容；没有分隔时原样返回
     */
    public static String getSplitMessage2(String overview) {
        // Only the first separator counts, so "a|b|c" gives "b|c".
        int split = overview.indexOf('|');
        return split < 0 ? overview : overview.substring(split + 1);
    }
}
