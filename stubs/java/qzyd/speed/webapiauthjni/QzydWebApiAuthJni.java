/*
 * Stand-in for qzyd.speed.webapiauthjni.QzydWebApiAuthJni, a native (JNI) auth library that the
 * app cannot ship here. The real one signs each API path and holds the API's AES key; this one
 * only puts the API server's base URL in front of the path, and holds a fixed key that the API
 * server stand-in (stubserver.ApiServer) uses as well.
 */
package qzyd.speed.webapiauthjni;

public final class QzydWebApiAuthJni {

    /**
     * The AES key of the API (32 characters): AesCipherUtil uses it whole as the key and its
     * first 16 bytes as the IV.
     */
    public static String appSecret = "Qz7dWebApiAuthJni2Aes256KeyV1x9R";

    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

    private static QzydWebApiAuthJni instance;

    private QzydWebApiAuthJni() {
    }

    public static synchronized QzydWebApiAuthJni getInstance() {
        if (instance == null) {
            instance = new QzydWebApiAuthJni();
        }
        return instance;
    }

    /**
     * Returns the API server's base URL followed by the given path and query. The base is read on
     * every call: system property apiserver.url, else environment variable APISERVER_URL, else
     * this machine on port 8080.
     */
    public String getAuthUrl(String pathAndQuery) {
        String base = System.getProperty("apiserver.url");
        if (base == null || base.trim().length() == 0) {
            base = System.getenv("APISERVER_URL");
        }
        if (base == null || base.trim().length() == 0) {
            base = DEFAULT_BASE_URL;
        }
        base = base.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + pathAndQuery;
    }
}
