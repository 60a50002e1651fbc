/*
 * Loads the saved favourite contacts off the UI thread and shows them on the favourites screen.
 * doInBackground reads the favourites list from CommonStaffDAO. onPostExecute then copies that
 * list into the activity's staffList and asks the adapter to redraw.
 */
package com.velverix.enterprisecontact.activity;

import android.os.AsyncTask;

import com.velverix.enterprisecontact.db.CommonStaffDAO;
import com.velverix.enterprisecontact.db.DeptAndStaff;
import com.velverix.enterprisecontact.util.LogUtil;

import java.util.ArrayList;

/**
 ********************************************************************************************************************
 * 常用联系人界面查询常用联系人AsyncTask
 *
 */
final class FavoriteQueryTask extends AsyncTask {

    final MyFavoriteContactActivity activity;

    FavoriteQueryTask(MyFavoriteContactActivity activity) {
        this.activity = activity;
    }

    private ArrayList<DeptAndStaff> loadFavorites() {
        ArrayList<DeptAndStaff> result = null;
        try {
            // The DAO is built with the activity as context before the static query is made.
            new CommonStaffDAO(activity);
            // Type 2 is the favourites.
            result = CommonStaffDAO.loadCommonStaff(2);
        } catch (Exception e) {
            // Any failure is only logged, so the task returns null and the screen keeps what it
            // already shows.
            LogUtil.logWithContext(activity, "AsyncQueryFavorite e = " + e.toString());
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadFavorites();
    }

    @Override
    protected final void onPostExecute(Object result) {
        @SuppressWarnings("unchecked")
        ArrayList<DeptAndStaff> favoriteList = (ArrayList<DeptAndStaff>) result;
        // A null result means the load failed, and the current list is left untouched.
        if (null != favoriteList) {
            // The activity's list is cleared and refilled in place rather than replaced.
            // notifyDataSetChanged must come after the refill so the adapter redraws with the new
            // rows.
            activity.staffList.clear();
            activity.staffList.addAll(favoriteList);
            activity.adapter.notifyDataSetChanged();
        }
        super.onPostExecute(favoriteList);
    }
}
