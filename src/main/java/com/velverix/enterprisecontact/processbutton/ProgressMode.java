package com.velverix.enterprisecontact.processbutton;

/**
 * 按钮忙碌时进度条的画法。ENDLESS：一段色块在按钮底部来回不停移动（不表示具体进度）。
 * 没有设置模式时，底部进度条的长度按进度值画出。
 */
public enum ProgressMode {
    /**
     * The only value. A null mode is the case where the bar follows the progress value.
     */
    ENDLESS
}
