package com.velverix.enterprisecontact.util;

import android.app.Activity;
import android.os.Bundle;

/**
 * 多数界面的基类：创建时登记到 AppManager，销毁时移除。
 */
public class BasicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the activity on destroy keeps finishAllActivities from holding an activity that
        // is already gone.
        AppManager.removeActivity(this);
        super.onDestroy();
    }
}
