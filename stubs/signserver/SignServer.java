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
        SignServer server = new SignServer();
        server.seed();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "signserver");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.dispatch(exchange);
            }
        });
        server.installCore();
        CertEndpoints.install(server);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    // ---- helpers for endpoints ----

    public static JsonObject ok() {
        JsonObject res = new JsonObject();
        res.addProperty("errCode", "0");
        res.addProperty("errMsg", "成功");
        return res;
    }

    public static JsonObject error(String code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("errCode", code);
        res.addProperty("errMsg", message);
        return res;
    }

    public static String stringOf(JsonObject json, String name) {
        JsonElement member = json == null ? null : json.get(name);
        return member == null || member.isJsonNull() ? null : member.getAsString();
    }

    public static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte x : data) {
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
        User user = new User();
        user.msspId = msspId;
        user.name = name;
        user.idCard = idCard;
        user.mobile = mobile;
        user.pinVerifier = pin == null ? null : SymKeyUtil.encPin(pin);
        users.put(msspId, user);
        return user;
    }

    /** a new access token bound to the user and the device (deviceInfo.imei) */
    public String bindDevice(User user, JsonObject deviceInfo) {
        String imei = stringOf(deviceInfo, "imei");
        if (imei != null && !user.devices.contains(imei)) {
            user.devices.add(imei);
        }
        String token = randomHex(16);
        tokens.put(token, user.msspId);
        return token;
    }

    // ---- seed data ----

    private void seed() {
        User zhangSan = addUser("ce21e36cab3256f0d746befb76842d04b5f82035e84454018dda99f89a74bcfc", "张三", "110101199001010000", "13800000001", "123456");
        User woE = addUser("3cb747b77dc47bd7fe842d48ca350735b5399d81f2587961a7bece0772b97332", "我饿", "110101198001010000", "13800000002", "111111");
        woE.userType = "ENTERPRISE";
        woE.taxNumber = "20938";
        User liSi = addUser(randomHex(32), "李四", "110101198501010009", "13800000003", "246810");
        activationCodes.put("5c1f07a2", zhangSan.msspId);
        activationCodes.put("2ea006e9", woE.msspId);
        activationCodes.put("7d3b9e14", liSi.msspId);
    }

    // ---- core endpoints ----

    /** activation code carried by authCode: Base64 of {"version","operType","data"}, or the code itself */
    private static String codeOf(String authCode) {
        if (authCode == null || authCode.isEmpty()) {
            return null;
        }
        try {
            JsonObject json = JsonParser.parseString(new String(Base64.getDecoder().decode(authCode), UTF8)).getAsJsonObject();
            return stringOf(json, "data");
        } catch (RuntimeException e) {
            return authCode;
        }
    }

    private User userOf(JsonObject userInfo) {
        String name = stringOf(userInfo, "name");
        String idCard = stringOf(userInfo, "idCard");
        synchronized (users) {
            for (User user : users.values()) {
                if (user.name.equals(name) && user.idCard.equalsIgnoreCase(String.valueOf(idCard))) {
                    return user;
                }
            }
        }
        return null;
    }

    private void installCore() {
        route("m2/precheck", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                String code = codeOf(stringOf(req, "authCode"));
                JsonObject res = ok();
                if (code != null) {
                    if (!activationCodes.containsKey(code)) {
                        return error("0x80001003", "激活码无效: " + code);
                    }
                    res.addProperty("result", "AUTHCODE_RIGHT");
                } else if (req.has("userInfo")) {
                    User user = userOf(req.getAsJsonObject("userInfo"));
                    String imei = stringOf(req.getAsJsonObject("deviceInfo"), "imei");
                    res.addProperty("result", user == null ? "NO_USER" : user.devices.contains(imei) ? "OLD_DEVICE" : "ADD_DEVICE");
                } else {
                    return error("0x80001003", "缺少激活码或用户信息");
                }
                return res;
            }
        });
        route("m2/regwithauthcode", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                String code = codeOf(stringOf(req, "authCode"));
                String msspId = code == null ? null : activationCodes.remove(code);
                if (msspId == null) {
                    return error("0x80001003", "激活码无效: " + code);
                }
                User user = users.get(msspId);
                JsonObject res = ok();
                res.addProperty("msspID", user.msspId);
                res.addProperty("mobile", user.mobile);
                res.addProperty("name", user.name);
                res.addProperty("accessToken", bindDevice(user, req.getAsJsonObject("deviceInfo")));
                res.addProperty("appPolicy", appPolicy);
                return res;
            }
        });
        route("m2/checkpin", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                User user = userByToken(stringOf(req, "accessToken"));
                if (user == null) {
                    return error("0x80001009", "访问令牌无效");
                }
                String pin = stringOf(req, "pin");
                if (user.pinVerifier == null || !user.pinVerifier.equals(pin)) {
                    return error("0x80001012", "口令错误");
                }
                return ok();
            }
        });
        route("m2/reqchallengesign", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                User user = userByToken(stringOf(req, "accessToken"));
                if (user == null) {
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
                job.addProperty("msspID", user.msspId);
                signJobs.put(jobId, job);
                return res;
            }
        });
        route("m/reactive", new Endpoint() {
            public JsonObject handle(JsonObject req) {
                reactivations.add(req);
                return users.containsKey(stringOf(req, "msspID")) ? ok() : error("0x80001003", "用户不存在");
            }
        });
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Endpoint endpoint = routes.get(path);
        int status = 200;
        String body;
        try {
            if (endpoint == null) {
                status = 404;
                body = error("404", "no endpoint " + path).toString();
            } else {
                String requestBody = new String(exchange.getRequestBody().readAllBytes(), UTF8);
                JsonObject req = requestBody.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(requestBody).getAsJsonObject();
                synchronized (this) {
                    body = endpoint.handle(req).toString();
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
