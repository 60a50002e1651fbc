/*
 * Stand-in for the enterprise address book's API server, which can't be had here: login by
 * password or SMS code, token exchange, the user's enterprises, department and staff sync with a
 * version per enterprise, password changes, feedback and replies, the version record and the
 * package file, plus the SMS code issuing that the cn.smssdk stand-in asks for. It works on its own
 * small data (the classpath resource /apiserver-data.json, copied per instance) and runs on a plain
 * JVM (JDK HttpServer + fastjson, no Android classes):
 *   standalone:  java ... stubserver.ApiServer [port]      (port 8080 by default)
 *   in-process:  ApiServer server = ApiServer.start(0); ... server.url() ... server.stop();
 * "AES" bodies are AesCipherUtil's scheme with QzydWebApiAuthJni.appSecret: AES/CBC, the key
 * zero-padded to 32 bytes, its first 16 bytes as IV, PKCS#7 padding (PKCS5Padding here, the same
 * bytes for AES), Base64 text as android.util.Base64.DEFAULT writes it.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import qzyd.speed.webapiauthjni.QzydWebApiAuthJni;

public final class ApiServer {

    private static final String DATA_RESOURCE = "/apiserver-data.json";
    private static final int OK = 10000;
    private static final int LOGIN_FAILED = -10000;
    private static final int BAD_TOKEN = -10001;
    private static final int WRONG_TEL = -10002;
    private static final int NOT_ALLOWED = -10003;
    private static final int BAD_REQUEST = -10004;
    private static final int WRONG_CODE = 90105;

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    // This instance's copy of the data; every access holds the lock of this ApiServer.
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, Enterprise> enterprises = new LinkedHashMap<String, Enterprise>();
    private final List<JSONObject> feedback = new ArrayList<JSONObject>();
    private final List<JSONObject> replies = new ArrayList<JSONObject>();
    private final List<JSONObject> apps = new ArrayList<JSONObject>();

    private final Map<String, Session> authTokens = new HashMap<String, Session>();
    private final Map<String, Session> accessTokens = new HashMap<String, Session>();
    private final Map<String, String> pendingCodes = new HashMap<String, String>(); // phone -> code not used yet
    private final Map<String, String> issuedCodes = new HashMap<String, String>();  // phone -> last code sent
    private final Map<String, Long> lastFetch = new HashMap<String, Long>();        // tel -> last time replies were handed out

    /** Who a token belongs to, and whether the login was by SMS code. */
    private static final class Session {
        final String phone;
        final boolean bySms;

        Session(String phone, boolean bySms) {
            this.phone = phone;
            this.bySms = bySms;
        }
    }

    /**
     * One enterprise with its departments and staff. Each row remembers the version it last
     * changed at (0 = seed data) and each removal the version it happened at, so a client that
     * holds an older version gets only what changed since, and one at version 0 gets everything.
     */
    private static final class Enterprise {
        JSONObject info;
        int deptVcode;
        int staffVcode;
        final Map<Integer, JSONObject> depts = new LinkedHashMap<Integer, JSONObject>();
        final Map<Integer, JSONObject> staff = new LinkedHashMap<Integer, JSONObject>();
        final Map<Integer, Integer> deptVer = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> staffVer = new HashMap<Integer, Integer>();
        final Map<Integer, Integer> deptRemoved = new LinkedHashMap<Integer, Integer>();
        final Map<Integer, Integer> staffRemoved = new LinkedHashMap<Integer, Integer>();

        String key() {
            return info.getString("ent_key");
        }

        boolean hasMember(String phone) {
            for (JSONObject s : staff.values()) {
                if (phone.equals(s.getString("phone"))) {
                    return true;
                }
            }
            return false;
        }
    }

    private ApiServer(int port) throws IOException {
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private int count;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "apiserver-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Starts a server on 127.0.0.1 with a fresh copy of the data; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
        ApiServer apiServer = start(port);
        System.out.println("[ApiServer] listening on " + apiServer.url()
                + " (point the app at it with -Dapiserver.url=" + apiServer.url() + " or APISERVER_URL)");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- in-process API for tests

    /** The SMS code last sent to the phone (also after it was used), or null. */
    public synchronized String lastSmsCode(String phone) {
        return issuedCodes.get(phone);
    }

    /** The department version of an enterprise, by ent_key. */
    public synchronized int deptVcode(String entKey) {
        return enterprise(entKey).deptVcode;
    }

    /** The staff version of an enterprise, by ent_key. */
    public synchronized int staffVcode(String entKey) {
        return enterprise(entKey).staffVcode;
    }

    /**
     * Adds a staff member, or replaces the one with the same id, as JSON in the reply's field
     * names (id, name, phone, v_number, name_py_full, name_py_initial, is_hidden, email,
     * dept_list [{dept_id, is_manager, title, sort_factor}], extra_phone [{type, phone, is_hidden}]).
     * Bumps the enterprise's staff version (and the department version of the departments whose
     * member_count changes).
     */
    public synchronized void putStaff(String entKey, String staffJson) {
        Enterprise ent = enterprise(entKey);
        JSONObject s = JSON.parseObject(staffJson, Feature.OrderedField);
        int id = s.getIntValue("id");
        if (id <= 0) {
            throw new IllegalArgumentException("staff needs an id: " + staffJson);
        }
        if (s.getJSONArray("dept_list") == null) {
            s.put("dept_list", new JSONArray());
        }
        Map<Integer, Integer> counts = memberCounts(ent);
        ent.staffVcode++;
        ent.staff.put(id, s);
        ent.staffVer.put(id, ent.staffVcode);
        ent.staffRemoved.remove(id);
        resendChangedCounts(ent, counts);
    }

    /**
     * Removes a staff member; bumps the staff version (and the department version of the
     * departments whose member_count changes). False if there was none with that id.
     */
    public synchronized boolean removeStaff(String entKey, int staffId) {
        Enterprise ent = enterprise(entKey);
        Map<Integer, Integer> counts = memberCounts(ent);
        if (ent.staff.remove(staffId) == null) {
            return false;
        }
        ent.staffVcode++;
        ent.staffVer.remove(staffId);
        ent.staffRemoved.put(staffId, ent.staffVcode);
        resendChangedCounts(ent, counts);
        return true;
    }

    /**
     * Adds a department, or replaces the one with the same id, as JSON (id, parent_id, name,
     * sort_factor, name_py_full, name_py_initial). Bumps the department version.
     */
    public synchronized void putDepartment(String entKey, String deptJson) {
        Enterprise ent = enterprise(entKey);
        JSONObject d = JSON.parseObject(deptJson, Feature.OrderedField);
        int id = d.getIntValue("id");
        if (id <= 0) {
            throw new IllegalArgumentException("department needs an id: " + deptJson);
        }
        Map<Integer, Integer> counts = memberCounts(ent);
        ent.deptVcode++;
        ent.depts.put(id, d);
        ent.deptVer.put(id, ent.deptVcode);
        ent.deptRemoved.remove(id);
        resendChangedCounts(ent, counts);
    }

    /**
     * Removes a department with the ones below it (department version bumped), and takes them out
     * of the staff's dept_list (staff version bumped if anyone was in them). False if there was
     * no department with that id.
     */
    public synchronized boolean removeDepartment(String entKey, int deptId) {
        Enterprise ent = enterprise(entKey);
        if (!ent.depts.containsKey(deptId)) {
            return false;
        }
        Set<Integer> gone = subtree(ent, deptId);
        Map<Integer, Integer> counts = memberCounts(ent);
        ent.deptVcode++;
        for (Integer id : gone) {
            ent.depts.remove(id);
            ent.deptVer.remove(id);
            ent.deptRemoved.put(id, ent.deptVcode);
        }
        boolean staffChanged = false;
        for (Map.Entry<Integer, JSONObject> e : ent.staff.entrySet()) {
            JSONArray deptList = e.getValue().getJSONArray("dept_list");
            boolean changed = false;
            for (Iterator<Object> it = deptList.iterator(); it.hasNext(); ) {
                if (gone.contains(((JSONObject) it.next()).getIntValue("dept_id"))) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) {
                if (!staffChanged) {
                    ent.staffVcode++;
                    staffChanged = true;
                }
                ent.staffVer.put(e.getKey(), ent.staffVcode);
            }
        }
        resendChangedCounts(ent, counts);
        return true;
    }

    /** Adds a reply to a user's feedback, timed now. */
    public synchronized void addReply(String tel, String content) {
        JSONObject reply = new JSONObject(true);
        reply.put("tel", tel);
        reply.put("content", content);
        reply.put("reply_time", System.currentTimeMillis());
        replies.add(reply);
    }

    /** Sets the version record the appstore reports for the app (every app of the data). */
    public synchronized void setVersion(int verCode, String verName, int forceUpdate, int forceUpdateVerCode) {
        for (JSONObject app : apps) {
            app.put("VerCode", verCode);
            app.put("VerName", verName);
            app.put("ForceUpdate", forceUpdate);
            app.put("ForceUpdateVerCode", forceUpdateVerCode);
        }
    }

    // ---------------------------------------------------------------- data

    private void loadData() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IOException("resource " + DATA_RESOURCE + " not on the classpath");
        }
        JSONObject data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            users.put(user.getString("phone"), user);
        }
        for (Object o : data.getJSONArray("enterprises")) {
            JSONObject e = (JSONObject) o;
            Enterprise ent = new Enterprise();
            ent.deptVcode = e.getIntValue("dept_vcode");
            ent.staffVcode = e.getIntValue("staff_vcode");
            for (Object d : e.getJSONArray("departments")) {
                JSONObject dept = (JSONObject) d;
                ent.depts.put(dept.getIntValue("id"), dept);
            }
            for (Object s : e.getJSONArray("staff")) {
                JSONObject staff = (JSONObject) s;
                if (staff.getJSONArray("dept_list") == null) {
                    staff.put("dept_list", new JSONArray());
                }
                ent.staff.put(staff.getIntValue("id"), staff);
            }
            e.remove("departments");
            e.remove("staff");
            ent.info = e;
            enterprises.put(ent.key(), ent);
        }
        addAll(feedback, data.getJSONArray("feedback"));
        addAll(replies, data.getJSONArray("replies"));
        addAll(apps, data.getJSONArray("apps"));
    }

    private static void addAll(List<JSONObject> list, JSONArray array) {
        if (array != null) {
            for (Object o : array) {
                list.add((JSONObject) o);
            }
        }
    }

    private Enterprise enterprise(String entKey) {
        Enterprise ent = enterprises.get(entKey);
        if (ent == null) {
            throw new IllegalArgumentException("no enterprise " + entKey);
        }
        return ent;
    }

    private static Set<Integer> subtree(Enterprise ent, int rootId) {
        Set<Integer> ids = new HashSet<Integer>();
        ids.add(rootId);
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JSONObject d : ent.depts.values()) {
                if (ids.contains(d.getIntValue("parent_id")) && ids.add(d.getIntValue("id"))) {
                    grown = true;
                }
            }
        }
        return ids;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String note;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String contentType, byte[] body, String note) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.note = note;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Reply reply;
        try {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            reply = route(method, path, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8), e.toString());
        }
        System.out.println("[ApiServer] " + method + " " + path + " -> " + reply.status + " " + reply.note);
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> query, byte[] body) throws Exception {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (path.equals("/ecauth/v1/getauthtoken") && get) {
            return json(loginByPassword(query.get("adname"), query.get("password")));
        } else if (path.equals("/ecsmsauth/v1/getauthtoken") && get) {
            return json(loginByCode(query.get("tel"), query.get("code")));
        } else if (path.equals("/ecauth/v1/authtoken2accesstoken") && get) {
            return json(accessToken(query.get("authtoken")));
        } else if (path.equals("/sms/v1/sendcode") && get) {
            return json(sendCode(query.get("zone"), query.get("phone")));
        } else if (path.startsWith("/enterprise/v1/com/") && post) {
            return aes(path.substring("/enterprise/v1/com/".length()), query, body);
        } else if (path.equals("/feedback/v1/com/feedback") && post) {
            return json(feedback(parseBody(body)));
        } else if (path.equals("/feedback/v1/com/fetch_reply") && post) {
            return json(fetchReply(parseBody(body)));
        } else if (path.startsWith("/appstore/v1/apps/") && get) {
            return appInfo(path.substring("/appstore/v1/apps/".length()));
        } else if (path.startsWith("/appstore/v1/files/") && get) {
            return appFile(path.substring("/appstore/v1/files/".length()));
        }
        return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), "");
    }

    /** Plain JSON reply, written in ASCII so that a client reading it in any charset gets it right. */
    private static Reply json(JSONObject reply) {
        return new Reply(200, "application/json; charset=UTF-8",
                ascii(reply.toJSONString()).getBytes(StandardCharsets.UTF_8), String.valueOf(reply.get("code")));
    }

    /** An AES call: check encrypt_type and accesstoken, decrypt the body, answer AES-encrypted. */
    private Reply aes(String name, Map<String, String> query, byte[] body) throws Exception {
        JSONObject reply;
        Session session;
        synchronized (this) {
            session = accessTokens.get(query.get("accesstoken"));
        }
        String plain = decrypt(new String(body, StandardCharsets.UTF_8));
        JSONObject request = plain == null ? null : parseBody(plain.getBytes(StandardCharsets.UTF_8));
        if (session == null) {
            reply = fail(BAD_TOKEN, "登录已失效，请重新登录");
        } else if (!"aes".equals(query.get("encrypt_type")) || request == null) {
            reply = fail(BAD_REQUEST, "请求数据无法解析");
        } else if (request.getString("tel") != null && !request.getString("tel").equals(session.phone)) {
            reply = fail(WRONG_TEL, "手机号码与登录账号不符");
        } else if (name.equals("getUserInfoByTel")) {
            reply = userInfo(session);
        } else if (name.equals("getDeptList")) {
            reply = deptList(session, request.getJSONArray("dept_ver_list"));
        } else if (name.equals("getStaffList")) {
            reply = staffList(session, request.getJSONArray("staff_ver_list"));
        } else if (name.equals("updatePwd")) {
            reply = updatePwd(session, request);
        } else if (name.equals("updatePwdByOld")) {
            reply = updatePwdByOld(session, request);
        } else if (name.equals("updatePwdByCode")) {
            reply = updatePwdByCode(session, request);
        } else {
            return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), "");
        }
        return new Reply(200, "text/plain; charset=UTF-8",
                encrypt(ascii(reply.toJSONString())).getBytes(StandardCharsets.UTF_8),
                "aes " + reply.get("code") + (session != null ? " " + session.phone : ""));
    }

    // ---------------------------------------------------------------- login and tokens

    private synchronized JSONObject loginByPassword(String phone, String passwordSha1) {
        JSONObject user = phone == null ? null : users.get(phone);
        if (user != null && user.getString("password") == null) {
            return fail(LOGIN_FAILED, "该账号尚未设置密码，请使用短信验证码登录");
        }
        if (user == null || passwordSha1 == null || !passwordSha1.equalsIgnoreCase(user.getString("password"))) {
            return fail(LOGIN_FAILED, "用户名或密码错误");
        }
        return ok(newToken(authTokens, new Session(phone, false)));
    }

    private synchronized JSONObject loginByCode(String phone, String code) {
        if (phone == null || !users.containsKey(phone)) {
            return fail(LOGIN_FAILED, "该手机号码未开通企业通讯录");
        }
        if (!useCode(phone, code)) {
            return fail(WRONG_CODE, "验证码错误或已失效");
        }
        return ok(newToken(authTokens, new Session(phone, true)));
    }

    private synchronized JSONObject accessToken(String authToken) {
        Session session = authToken == null ? null : authTokens.get(authToken);
        if (session == null) {
            return fail(BAD_TOKEN, "登录已失效，请重新登录");
        }
        return ok(newToken(accessTokens, session));
    }

    private synchronized JSONObject sendCode(String zone, String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail(BAD_REQUEST, "手机号码格式不正确");
        }
        String code = String.format("%04d", random.nextInt(10000));
        pendingCodes.put(phone, code);
        issuedCodes.put(phone, code);
        // The code is only printed to standard output, unlike an SMS service, which texts it to
        // the phone.
        System.out.println("[ApiServer] SMS to +" + (zone == null ? "86" : zone) + " " + phone
                + ": 【企业通讯录】您的验证码是" + code + "，请勿告诉他人。");
        JSONObject reply = ok(null);
        reply.put("message", "验证码已发送");
        return reply;
    }

    /** True if the code is the one waiting for this phone; it is then used up. */
    private boolean useCode(String phone, String code) {
        String expected = pendingCodes.get(phone);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        pendingCodes.remove(phone);
        return true;
    }

    private String newToken(Map<String, Session> tokens, Session session) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        tokens.put(token.toString(), session);
        return token.toString();
    }

    // ---------------------------------------------------------------- enterprise data

    private synchronized JSONObject userInfo(Session session) {
        JSONArray list = new JSONArray();
        for (Enterprise ent : enterprises.values()) {
            for (JSONObject s : ent.staff.values()) {
                if (session.phone.equals(s.getString("phone"))) {
                    JSONObject item = new JSONObject(true);
                    item.put("name", s.getString("name"));
                    item.put("ent_key", ent.key());
                    item.put("ent_name", ent.info.getString("ent_name"));
                    item.put("v_number", s.getString("v_number"));
                    item.put("is_hidden", s.getIntValue("is_hidden"));
                    item.put("ent_id", ent.info.getIntValue("ent_id"));
                    list.add(item);
                    break;
                }
            }
        }
        JSONObject value = new JSONObject(true);
        value.put("phone", session.phone);
        value.put("list", list);
        return ok(value);
    }

    /**
     * One entry per enterprise of the request that the user belongs to and whose version the
     * client does not hold: everything for version 0 (or one this server never gave), otherwise
     * the removals and rows changed since the client's version.
     */
    private synchronized JSONObject deptList(Session session, JSONArray versions) {
        JSONArray value = new JSONArray();
        Map<Enterprise, Integer> changed = changedEnterprises(session, versions, true);
        for (Enterprise ent : changed.keySet()) {
            int clientVcode = changed.get(ent);
            boolean full = clientVcode <= 0 || clientVcode > ent.deptVcode;
            JSONArray delList = new JSONArray();
            JSONArray rows = new JSONArray();
            if (!full) {
                for (Map.Entry<Integer, Integer> e : ent.deptRemoved.entrySet()) {
                    if (e.getValue() > clientVcode) {
                        delList.add(e.getKey());
                    }
                }
            }
            for (JSONObject d : ent.depts.values()) {
                int id = d.getIntValue("id");
                if (full || version(ent.deptVer, id) > clientVcode) {
                    JSONObject row = new JSONObject(true);
                    row.put("id", id);
                    row.put("parent_id", d.getIntValue("parent_id"));
                    row.put("name", d.getString("name"));
                    row.put("ent_id", ent.info.getIntValue("ent_id"));
                    row.put("sort_factor", d.getIntValue("sort_factor"));
                    row.put("name_py_full", d.getString("name_py_full"));
                    row.put("name_py_initial", d.getString("name_py_initial"));
                    row.put("member_count", memberCount(ent, id));
                    rows.add(row);
                }
            }
            JSONObject org = entHeader(ent, ent.deptVcode);
            org.put("del_list", delList);
            org.put("dept_list", rows);
            value.add(org);
        }
        return ok(value);
    }

    /** Like deptList, for the staff and the staff version. */
    private synchronized JSONObject staffList(Session session, JSONArray versions) {
        JSONArray value = new JSONArray();
        Map<Enterprise, Integer> changed = changedEnterprises(session, versions, false);
        for (Enterprise ent : changed.keySet()) {
            int clientVcode = changed.get(ent);
            boolean full = clientVcode <= 0 || clientVcode > ent.staffVcode;
            JSONArray delList = new JSONArray();
            JSONArray rows = new JSONArray();
            if (!full) {
                for (Map.Entry<Integer, Integer> e : ent.staffRemoved.entrySet()) {
                    if (e.getValue() > clientVcode) {
                        delList.add(e.getKey());
                    }
                }
            }
            for (JSONObject s : ent.staff.values()) {
                int id = s.getIntValue("id");
                if (full || version(ent.staffVer, id) > clientVcode) {
                    JSONObject row = JSON.parseObject(s.toJSONString(), Feature.OrderedField);
                    row.put("ent_id", ent.info.getIntValue("ent_id"));
                    rows.add(row);
                }
            }
            JSONObject contact = entHeader(ent, ent.staffVcode);
            contact.put("del_list", delList);
            contact.put("staff_list", rows);
            value.add(contact);
        }
        return ok(value);
    }

    /** Enterprises of the request the user belongs to and whose client version is not current, with that version. */
    private Map<Enterprise, Integer> changedEnterprises(Session session, JSONArray versions, boolean depts) {
        Map<Enterprise, Integer> changed = new LinkedHashMap<Enterprise, Integer>();
        if (versions == null) {
            return changed;
        }
        Set<String> seen = new HashSet<String>();
        for (Object o : versions) {
            JSONObject v = (JSONObject) o;
            Enterprise ent = enterprises.get(v.getString("ent_key"));
            if (ent == null || !seen.add(ent.key()) || !ent.hasMember(session.phone)) {
                continue;
            }
            int clientVcode = v.getIntValue("vcode");
            if (clientVcode != (depts ? ent.deptVcode : ent.staffVcode)) {
                changed.put(ent, clientVcode);
            }
        }
        return changed;
    }

    private static int version(Map<Integer, Integer> versions, int id) {
        Integer v = versions.get(id);
        return v == null ? 0 : v;
    }

    private static JSONObject entHeader(Enterprise ent, int vcode) {
        JSONObject header = new JSONObject(true);
        header.put("ent_key", ent.key());
        header.put("vcode", vcode);
        header.put("ent_name", ent.info.getString("ent_name"));
        header.put("ent_code", ent.info.getString("ent_code"));
        return header;
    }

    /** Staff in the department or any department below it, each counted once. */
    private static int memberCount(Enterprise ent, int deptId) {
        Set<Integer> depts = subtree(ent, deptId);
        int count = 0;
        for (JSONObject s : ent.staff.values()) {
            for (Object o : s.getJSONArray("dept_list")) {
                if (depts.contains(((JSONObject) o).getIntValue("dept_id"))) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /** Each department's member_count, by id. */
    private static Map<Integer, Integer> memberCounts(Enterprise ent) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (Integer id : ent.depts.keySet()) {
            counts.put(id, memberCount(ent, id));
        }
        return counts;
    }

    /**
     * The departments whose member_count differs from the one before a change get a new
     * department version, so the client's next department sync carries their new count.
     */
    private static void resendChangedCounts(Enterprise ent, Map<Integer, Integer> before) {
        boolean bumped = false;
        for (Integer id : ent.depts.keySet()) {
            Integer old = before.get(id);
            if (old != null && old != memberCount(ent, id)) {
                if (!bumped) {
                    ent.deptVcode++;
                    bumped = true;
                }
                ent.deptVer.put(id, ent.deptVcode);
            }
        }
    }

    // ---------------------------------------------------------------- passwords

    /** Sets a new password without the old one: only after a login by SMS code. */
    private synchronized JSONObject updatePwd(Session session, JSONObject request) {
        if (!session.bySms) {
            return fail(NOT_ALLOWED, "请先使用短信验证码登录");
        }
        return setPassword(session.phone, request.getString("newPassWord"), "密码设置成功");
    }

    private synchronized JSONObject updatePwdByOld(Session session, JSONObject request) {
        String old = request.getString("passWord");
        String current = users.get(session.phone).getString("password");
        if (old == null || current == null || !old.equalsIgnoreCase(current)) {
            return fail(LOGIN_FAILED, "原密码错误");
        }
        return setPassword(session.phone, request.getString("newPassWord"), "密码修改成功");
    }

    private synchronized JSONObject updatePwdByCode(Session session, JSONObject request) {
        if (!isSha1(request.getString("newPassWord"))) {
            return fail(BAD_REQUEST, "新密码格式不正确");
        }
        if (!useCode(session.phone, request.getString("code"))) {
            return fail(WRONG_CODE, "验证码错误或已失效");
        }
        return setPassword(session.phone, request.getString("newPassWord"), "密码修改成功");
    }

    private JSONObject setPassword(String phone, String newSha1, String message) {
        if (!isSha1(newSha1)) {
            return fail(BAD_REQUEST, "新密码格式不正确");
        }
        users.get(phone).put("password", newSha1.toLowerCase());
        JSONObject reply = ok(null);
        reply.put("message", message);
        return reply;
    }

    private static boolean isSha1(String s) {
        return s != null && s.matches("[0-9a-fA-F]{40}");
    }

    // ---------------------------------------------------------------- feedback

    /** Keeps the message; answers with the time and the replies not handed to this user yet. */
    private synchronized JSONObject feedback(JSONObject request) {
        String tel = request == null ? null : request.getString("tel");
        String content = request == null ? null : request.getString("content");
        if (tel == null || tel.length() == 0 || content == null || content.trim().length() == 0) {
            return fail(BAD_REQUEST, "反馈内容不能为空");
        }
        long now = System.currentTimeMillis();
        JSONObject message = new JSONObject(true);
        message.put("tel", tel);
        message.put("content", content);
        message.put("time", now);
        feedback.add(message);
        Long since = lastFetch.get(tel);
        JSONObject value = new JSONObject(true);
        value.put("result", 1);
        value.put("last_fetch_timestamp", String.valueOf(now));
        value.put("reply_list", repliesFor(tel, since == null ? 0 : since, now));
        lastFetch.put(tel, now);
        return ok(value);
    }

    /** The user's replies newer than the client's pre_last_fetch_timestamp (milliseconds). */
    private synchronized JSONObject fetchReply(JSONObject request) {
        String tel = request == null ? null : request.getString("tel");
        if (tel == null || tel.length() == 0) {
            return fail(BAD_REQUEST, "缺少手机号码");
        }
        long since = 0;
        String timestamp = request.getString("pre_last_fetch_timestamp");
        if (timestamp != null && timestamp.trim().matches("\\d+")) {
            since = Long.parseLong(timestamp.trim());
        }
        long now = System.currentTimeMillis();
        JSONObject value = new JSONObject(true);
        value.put("reply_list", repliesFor(tel, since, now));
        lastFetch.put(tel, now);
        return ok(value);
    }

    private JSONArray repliesFor(String tel, long after, long upTo) {
        JSONArray list = new JSONArray();
        for (JSONObject r : replies) {
            long time = r.getLongValue("reply_time");
            if (tel.equals(r.getString("tel")) && time > after && time <= upTo) {
                JSONObject item = new JSONObject(true);
                item.put("content", r.getString("content"));
                item.put("reply_time", String.valueOf(time));
                list.add(item);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- app store

    private synchronized Reply appInfo(String platformAndId) {
        for (JSONObject app : apps) {
            if (platformAndId.equals(app.getString("platform") + "/" + app.getString("app_id"))) {
                JSONObject info = new JSONObject(true);
                for (String key : new String[] { "AppName", "News", "VerCode", "VerName", "ForceUpdate", "ForceUpdateVerCode" }) {
                    info.put(key, app.get(key));
                }
                Reply reply = json(info);
                return new Reply(200, reply.contentType, reply.body, "VerCode " + app.get("VerCode"));
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), "");
    }

    private synchronized Reply appFile(String fileId) {
        for (JSONObject app : apps) {
            if (fileId.equals(app.getString("file_id"))) {
                // The body is the data's file_text as UTF-8, not a package archive, though the
                // content type names one.
                byte[] bytes = app.getString("file_text").getBytes(StandardCharsets.UTF_8);
                Reply reply = new Reply(200, "application/vnd.android.package-archive", bytes, bytes.length + " bytes");
                reply.headers.put("Content-Disposition", "attachment; filename=\"" + app.getString("file_name") + "\"");
                return reply;
            }
        }
        return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8), "");
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject ok(Object value) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", OK);
        reply.put("message", "成功");
        if (value != null) {
            reply.put("value", value);
        }
        return reply;
    }

    private static JSONObject fail(int code, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    private static JSONObject parseBody(byte[] body) {
        try {
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Non-ASCII characters (only ever inside JSON strings) as \\uXXXX escapes. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] secret = QzydWebApiAuthJni.appSecret.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(secret, 32), "AES"),
                new IvParameterSpec(Arrays.copyOf(secret, 16)));
        return cipher;
    }

    /** Base64 as android.util.Base64.DEFAULT writes it: lines of 76, each ended by '\n'. */
    static String encrypt(String content) throws Exception {
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
        String text = Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(encrypted);
        return text.length() == 0 ? text : text + "\n";
    }

    /** Null if the text is not AES of this key. */
    static String decrypt(String base64) {
        try {
            byte[] encrypted = Base64.getMimeDecoder().decode(base64);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
