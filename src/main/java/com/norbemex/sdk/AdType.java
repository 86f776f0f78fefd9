package com.norbemex.sdk;

/**
 * 广告的显示类型
 */
public enum AdType {
    /** 关键词广告 */
    KEYWORD,
    /** 文字广告 */
    TEXT,
    /** 图标加文字广告 */
    ICON_TEXT
}
