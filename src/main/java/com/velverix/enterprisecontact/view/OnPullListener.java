package com.velverix.enterprisecontact.view;

/**
 * 下拉刷新/上拉加载的事件监控。
 */
public interface OnPullListener {

}
