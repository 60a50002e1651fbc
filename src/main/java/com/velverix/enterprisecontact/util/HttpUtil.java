/*
 * Performs blocking HTTP GET and POST requests with a JSON content type and returns the response
 * body as a string. Both use a 6-second connect timeout and a 25-second read timeout. They return
 * the body only on status 200 and an empty string for any other status, while connection failures
 * and timeouts surface as IOException.
 */
package com.velverix.enterprisecontact.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpUtil {
    /**
     * getResponseCode blocks until the server answers, and on Android a call from the main thread
     * throws NetworkOnMainThreadException.
     */
    public static String httpGet(String httpUrl) throws IOException {
        URL url = new URL(httpUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setRequestMethod("GET");
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(25000);
        connection.setRequestProperty("Content-Type", "application/json");

        String response = null;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {  // 200
            InputStream inputStream = connection.getInputStream();
            byte[] bytes = IoUtil.readAllBytes(inputStream);
            // The body is decoded with the platform default charset.
            response = new String(bytes);
        } else {
            LogUtil.logWithTag("HttpUtil", "HttpGet ErrorCode : " + connection.getResponseCode());
            response = "";
        }
        return response;
    }

    public static String httpPost(String httpUrl, String data) throws IOException {
        URL url = new URL(httpUrl);
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");

        connection.setDoInput(true); // Allow Inputs
        connection.setDoOutput(true);  // Allow Outputs

        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(25000);

        // The request body is data encoded with the platform default charset, and
        // setDoOutput(true) above is required before getOutputStream for a body to be sent.
        connection.getOutputStream().write(data.getBytes());
        connection.getOutputStream().flush();
        connection.getOutputStream().close();

        String response;
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream inputStream = connection.getInputStream();
            byte[] bytes = IoUtil.readAllBytes(inputStream);
            response = new String(bytes);
        } else {
            LogUtil.logWithTag("HttpUtil", "HttpPost ErrorCode : " + connection.getResponseCode());
            response = "";
        }

        return response;
    }
}
