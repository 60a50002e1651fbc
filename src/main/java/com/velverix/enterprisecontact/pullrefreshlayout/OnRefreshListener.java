package com.velverix.enterprisecontact.pullrefreshlayout;

/**
 * Told when the user has pulled a PullRefreshLayout far enough down and let go.
 */
public interface OnRefreshListener {

	/**
	 * Called from touch handling on the UI thread. The layout stays in the refreshing state until
	 * finishRefreshing() is called.
	 */
	void onRefresh();
}
