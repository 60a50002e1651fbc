package com.velverix.enterprisecontact.activity;

import com.velverix.enterprisecontact.R;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
    @Test
    public void launches() {
        MainActivity main = loginAndSync();
        org.junit.Assert.assertEquals(4, main.enterpriseInfos.size());
        System.out.println("INFOS " + com.alibaba.fastjson.JSON.toJSONString(main.enterpriseInfos) + " last=" + main.lastSyncText.getText());
    }
}
