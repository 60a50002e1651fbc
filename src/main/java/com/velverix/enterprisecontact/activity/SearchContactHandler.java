/*
 * Shows or hides the search screen's count text after the list tasks finish: 1019 comes from
 * FuzzyQueryStaffTask and 1022 from LoadSearchedContactTask. The text is visible only when
 * staffList is non-null and non-empty.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

@SuppressLint("HandlerLeak")
final class SearchContactHandler extends Handler {

    final SearchContactActivity activity;

    SearchContactHandler(SearchContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1019:
            case 1022:
                if (null != this.activity.staffList && 0 != this.activity.staffList.size()) {
                    this.activity.countText.setVisibility(View.VISIBLE);
                } else {
                    this.activity.countText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
