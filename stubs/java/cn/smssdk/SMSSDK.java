/*
 * Stand-in for cn.smssdk.SMSSDK, an outside SMS verification service that sends a verification
 * code to a phone. Here the API server stand-in (stubserver.ApiServer, reached through
 * QzydWebApiAuthJni.getAuthUrl) issues the 4-digit code: it prints the SMS it would send and keeps
 * the code for its SMS login and password checks. The result goes to the registered handlers as
 * afterEvent(2, -1, null), or afterEvent(2, 0, throwable) on a failure.
 */
package cn.smssdk;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

public class SMSSDK {

    private static final int EVENT_GET_VERIFICATION_CODE = 2;
    private static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static String appKey;

    public static void initSDK(Context context, String key, String secret) {
        appKey = key;
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    /**
     * Asks the server for a code for the phone, then reports the result to the handlers. Both are
     * done on the calling thread, in that order: the callers pass afterEvent on through a Handler,
     * so they get the same messages as from the real SDK's own thread, in a fixed order.
     */
    public static void getVerificationCode(String zone, String phone) {
        int result;
        Object data = null;
        try {
            if (appKey == null) {
                throw new IllegalStateException("SMSSDK未初始化");
            }
            String url = QzydWebApiAuthJni.getInstance().getAuthUrl("/sms/v1/sendcode?zone="
                    + URLEncoder.encode(zone, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8"));
            JSONObject reply = JSON.parseObject(httpGet(url));
            if (reply != null && reply.getIntValue("code") == 10000) {
                result = RESULT_COMPLETE;
            } else {
                result = RESULT_ERROR;
                data = new Throwable(reply == null ? "短信服务无响应" : reply.getString("message"));
            }
        } catch (Exception e) {
            result = RESULT_ERROR;
            data = e;
        }
        ArrayList<EventHandler> targets;
        synchronized (handlers) {
            targets = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : targets) {
            handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }
    }

    private static String httpGet(String httpUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(25000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
