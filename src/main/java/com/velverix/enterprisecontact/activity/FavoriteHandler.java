/*
 * Handler tied to the favourites screen that keeps that activity and passes every message to the
 * base Handler, with no cases of its own.
 */
package com.velverix.enterprisecontact.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 ********************************************************************************************************************
 * 常用联系人Handler
 *
 */
@SuppressLint("HandlerLeak")
final class FavoriteHandler extends Handler {

    /**
     * The favourites screen this handler was created for.
     */
    final MyFavoriteContactActivity activity;

    FavoriteHandler(MyFavoriteContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        int msgWhat = msg.what;
        super.handleMessage(msg);
    }
}
