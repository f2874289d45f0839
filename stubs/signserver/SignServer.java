// Stand-in for the signing server that the SDK talks to (the ApiPaths endpoints, JSON over HTTP POST).
// A small JDK HTTP server on 127.0.0.1 with in-memory users, devices, activation codes, tokens and sign jobs and
// seed data of its own; every answer is computed from the request. Other endpoint groups add themselves with
// their own install(SignServer) classes (see the end of start()). Split-key math: cn.org.bjca.mssp.clientalg.util.SemScheme.
package signserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class SignServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom random = new SecureRandom();

    public interface Endpoint {
        JsonObject handle(JsonObject req) throws Exception;
    }

    /** one user: identity, PIN verifier (SymKeyUtil.encPin of the PIN), key shares and certificates by policy id */
    public static final class User {
        public String msspId;
        public String name;
        public String idCard;
        public String mobile;
        public String userType = "PERSONAL";
        public String taxNumber;
        public String pinVerifier;
        public final List<String> devices = new ArrayList<String>();
        public final Map<String, Object> keys = new HashMap<String, Object>();
        public final Map<String, String> certs = new HashMap<String, String>();
    }

    public final Map<String, User> users = Collections.synchronizedMap(new HashMap<String, User>());
    /** activation code -> MSSP ID; a code is used once */
    public final Map<String, String> activationCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** access token -> MSSP ID */
    public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** sign job id -> job (as sent, plus what the server keeps) */
    public final Map<String, JsonObject> signJobs = Collections.synchronizedMap(new HashMap<String, JsonObject>());
    /** every m/reactive request received */
    public final List<JsonObject> reactivations = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** the app policy handed out at registration (AppPolicy JSON) */
    public volatile String appPolicy = "{\"certPolicys\":[{\"id\":\"1\",\"algoPolicy\":\"RSA\",\"signType\":\"SIGN\",\"usePINPolicy\":\"USE_PIN\"},"
            + "{\"id\":\"2\",\"algoPolicy\":\"SM2\",\"signType\":\"AUTH\",\"usePINPolicy\":\"USE_PIN\"}]}";

    private final Map<String, Endpoint> routes = Collections.synchronizedMap(new HashMap<String, Endpoint>());
    private HttpServer http;
    private ExecutorService executor;

    private SignServer() {
    }

    public static SignServer start() throws IOException {
        SignServer s = new SignServer();
        s.seed();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "signserver");
                t.setDaemon(true);
                return t;
            }
        });
        s.http.setExecutor(s.executor);
        final SignServer server = s;
        s.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.dispatch(exchange);
            }
        });
        s.installCore();
        CertEndpoints.install(s);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void route(String path, Endpoint e) {
        routes.put(path, e);
    }

    // ---- helpers for endpoints ----

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", "0");
        o.addProperty("errMsg", "成功");
        return o;
    }

    public static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errCode", code);
        o.addProperty("errMsg", message);
        return o;
    }

    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** the user an access token belongs to, or null */
    public User userByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    public User addUser(String msspId, String name, String idCard, String mobile, String pin) {
        User u = new User();
        u.msspId = msspId;
        u.name = name;
        u.idCard = idCard;
        u.mobile = mobile;
        u.pinVerifier = pin == null ? null : SymKeyUtil.encPin(pin);
        users.put(msspId, u);
        return u;
    }

    /** a new access token bound to the user and the device (deviceInfo.imei) */
    public String bindDevice(User u, JsonObject deviceInfo) {
        String imei = str(deviceInfo, "imei");
        if (imei != null && !u.devices.contains(imei)) {
            u.devices.add(imei);
        }
        String token = randomHex(16);
        tokens.put(token, u.msspId);
        return token;
    }

    // ---- seed data ----

    private void seed() {
        User a = addUser("ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc", "张三", "110101199001010000", "13800000001", "123456");
        User b = addUser("3cb747b77dc47bd7fe842d48ca350735b5399d81f2587961a7bece0772b97332", "我饿", "110101198001010000", "13800000002", "111111");
        b.userType = "ENTERPRISE";
        b.taxNumber = "20938";
        User c = addUser(randomHex(32), "李四", "110101198501010009", "13800000003", "246810");
        activationCodes.put("5c1f07a2", a.msspId);
        activationCodes.put("2ea006e9", b.msspId);
        activationCodes.put("7d3b9e14", c.msspId);
    }

    // ---- core endpoints ----

    /** activation code carried by authCode: Base64 of {"version","operType","data"}, or the code itself */
    private static String codeOf(String authCode) {
        if (authCode == null || authCode.isEmpty()) {
            return null;
        }
        try {
            JsonObject o = JsonParser.parseString(new String(Base64.getDecoder().decode(authCode), UTF8)).getAsJsonObject();
            return str(o, "data");
        } catch (RuntimeException e) {
            return authCode;
        }
    }

    private User userOf(JsonObject userInfo) {
        String name = str(userInfo, "name");
        String idCard = str(userInfo, "idCard");
        synchronized (users) {
            for (User u : users.values()) {
                if (u.name.equals(name) && u.idCard.equalsIgnoreCase(String.valueOf(idCard))) {
                    return u;
                }
            }
        }
        return null;
    }

    private void installCore() {
        route("m2/precheck", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                String code = codeOf(str(req, "authCode"));
                JsonObject res = ok();
                if (code != null) {
                    if (!activationCodes.containsKey(code)) {
                        return error("0x80001003", "激活码无效: " + code);
                    }
                    res.addProperty("result", "AUTHCODE_RIGHT");
                } else if (req.has("userInfo")) {
                    User u = userOf(req.getAsJsonObject("userInfo"));
                    String imei = str(req.getAsJsonObject("deviceInfo"), "imei");
                    res.addProperty("result", u == null ? "NO_USER" : u.devices.contains(imei) ? "OLD_DEVICE" : "ADD_DEVICE");
                } else {
                    return error("0x80001003", "缺少激活码或用户信息");
                }
                return res;
            }
        });
        route("m2/regwithauthcode", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                String code = codeOf(str(req, "authCode"));
                String msspId = code == null ? null : activationCodes.remove(code);
                if (msspId == null) {
                    return error("0x80001003", "激活码无效: " + code);
                }
                User u = users.get(msspId);
                JsonObject res = ok();
                res.addProperty("msspID", u.msspId);
                res.addProperty("mobile", u.mobile);
                res.addProperty("name", u.name);
                res.addProperty("accessToken", bindDevice(u, req.getAsJsonObject("deviceInfo")));
                res.addProperty("appPolicy", appPolicy);
                return res;
            }
        });
        route("m2/checkpin", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                User u = userByToken(str(req, "accessToken"));
                if (u == null) {
                    return error("0x80001009", "访问令牌无效");
                }
                String pin = str(req, "pin");
                if (u.pinVerifier == null || !u.pinVerifier.equals(pin)) {
                    return error("0x80001012", "口令错误");
                }
                return ok();
            }
        });
        route("m2/reqchallengesign", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                User u = userByToken(str(req, "accessToken"));
                if (u == null) {
                    return error("0x80001009", "访问令牌无效");
                }
                JsonObject info = new JsonObject();
                byte[] challenge = new byte[32];
                random.nextBytes(challenge);
                info.addProperty("data", Base64.getEncoder().encodeToString(challenge));
                JsonArray infos = new JsonArray();
                infos.add(info);
                JsonObject res = ok();
                String jobId = randomHex(16);
                res.addProperty("signDataJobID", jobId);
                res.add("signDataInfos", infos);
                JsonObject job = res.deepCopy();
                job.addProperty("msspID", u.msspId);
                signJobs.put(jobId, job);
                return res;
            }
        });
        route("m/reactive", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                reactivations.add(req);
                return users.containsKey(str(req, "msspID")) ? ok() : error("0x80001003", "用户不存在");
            }
        });
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Endpoint e = routes.get(path);
        int status = 200;
        String body;
        try {
            if (e == null) {
                status = 404;
                body = error("404", "no endpoint " + path).toString();
            } else {
                String in = new String(exchange.getRequestBody().readAllBytes(), UTF8);
                JsonObject req = in.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(in).getAsJsonObject();
                synchronized (this) {
                    body = e.handle(req).toString();
                }
            }
        } catch (Exception ex) {
            status = 500;
            body = error("500", String.valueOf(ex)).toString();
        }
        byte[] out = body.getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
