/*
 * Stand-in for the app's quiz API server, which can't be had here: a small working server on the
 * JDK's com.sun.net.httpserver, with its own logic over stubs/quizserver/seed.json. It answers every
 * path the app calls, on port 80 (http) and 443 (https, with the keystore that javax.net.ssl.keyStore
 * names); the app's host names reach it through -Djdk.net.hosts.file. State lives in memory.
 * The user is the token (phone.deviceId) the app sends; sms "texts" a code that lastSms(phone)
 * reads back, as the phone would. Questions flagged vip answer 202 to a user who has no paid plan;
 * a plan is paid only when a test calls markPaid with the order that fr/pay handed out.
 */
package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request on either port runs through handle under the instance lock, so requests are served
 * one at a time. Query and body parameters merge into one map, and the body wins on a shared key.
 * route answers a JSON map, raw bytes, or null, which becomes an HTML page echoing the path (200
 * for GET, 404 otherwise); a RuntimeException becomes JSON code 500 under HTTP 200. Paths under
 * /fr or /category/ and the account paths, past the public ones handled first, need a token naming
 * a known user, else code 209. Seed users go through the same signUp, answer and pay steps as live
 * ones.
 */
public class QuizApiServer {
    private static final int PAGE_SIZE = 10;
    private static QuizApiServer instance;

    private final JsonObject seed;
    private final Map<String, JsonObject> questions = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String[]> orders = new HashMap<>(); // 订单号 -> {token, type}
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, String> causeSubmits = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private int nextNumber = 10001;

    static class User {
        String token, username, avatar = "", number;
        final Map<String, String> answers = new LinkedHashMap<>(); // 题目id -> 回答
        final Map<String, Boolean> right = new HashMap<>();
        String[] plan; // {type, paid, pay_time}
    }

    public QuizApiServer(String seedPath) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(seedPath), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, JsonObject.class);
        }
        for (JsonElement q : seed.getAsJsonArray("questions")) {
            questions.put(str(q.getAsJsonObject(), "id"), q.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = signUp(str(u, "phone"), str(u, "deviceId"));
            user.username = str(u, "username");
            for (Map.Entry<String, JsonElement> a : u.getAsJsonObject("answers").entrySet()) {
                answer(user, questions.get(a.getKey()), a.getValue().getAsString());
            }
            if (u.has("vip")) {
                pay(user, str(u, "vip"));
            }
        }
    }

    /** Starts the server once for this process, on ports 80 and 443. */
    public static synchronized QuizApiServer start() throws Exception {
        if (instance == null) {
            instance = new QuizApiServer("stubs/quizserver/seed.json");
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", instance::handle);
            http.start();
            String keyStore = System.getProperty("javax.net.ssl.keyStore");
            if (keyStore != null) {
                char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "changeit").toCharArray();
                KeyStore ks = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(keyStore)) {
                    ks.load(in, password);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(ks, password);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", instance::handle);
                https.start();
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("quiz API stand-in listening on 127.0.0.1:80 and :443");
    }

    /** What the phone received by SMS: the last code sent to it. */
    public synchronized String lastSms(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks an order that fr/pay handed out as paid; only a test calls this. */
    public synchronized void markPaid(String orderNo) {
        String[] order = orders.get(orderNo);
        pay(users.get(order[0]), order[1]);
    }

    public synchronized List<String> feedback() {
        return feedback;
    }

    public synchronized String causesOf(String userNumber) {
        return causeSubmits.get(userNumber);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Object answer;
        try {
            answer = route(path, params);
        } catch (RuntimeException e) {
            answer = result(500, e.toString());
        }
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (answer instanceof byte[]) {
            out = (byte[]) answer;
            type = path.endsWith(".wav") ? "audio/wav" : "application/octet-stream";
        } else if (answer == null) {
            out = ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
            status = exchange.getRequestMethod().equals("GET") ? 200 : 404;
        } else {
            out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String path, Map<String, Object> p) {
        switch (path) {
            case "/site/update":
                return newer(str(seed, "latestVersion"), (String) p.get("version"))
                        ? result(300, "有新版本", map("url", str(seed, "downloadUrl")))
                        : result(200, "已是最新版本");
            case "/sms":
                return sms((String) p.get("telephone"));
            case "/signup":
                return signUp(p);
            case "/category/fr":
                return result(200, "", categories());
            case "/cause":
                Map<String, String> causes = new LinkedHashMap<>();
                JsonArray list = seed.getAsJsonArray("causes");
                for (int i = 0; i < list.size(); i++) {
                    causes.put(String.valueOf(i + 1), list.get(i).getAsString());
                }
                return result(200, "", causes);
            case "/recommand":
                return result(200, "", seed.getAsJsonArray("apps"));
            case "/fr/vip":
                return result(200, "", map("cate", seed.getAsJsonArray("plans"), "note", seed.getAsJsonArray("planNotes")));
            default:
                break;
        }
        if (path.startsWith("/audio/")) {
            return wav();
        }
        if (path.startsWith("/download/")) {
            return ("APK " + path).getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/avatar/")) {
            return avatars.get(path.substring(8));
        }
        if (!path.startsWith("/fr") && !path.startsWith("/category/") && !Arrays.asList("/my", "/username",
                "/avatar", "/feedback", "/cause_submit").contains(path)) {
            return null; // 网页
        }
        User user = users.get((String) p.get("token"));
        if (user == null) {
            return result(209, "请重新登录");
        }
        int page = p.containsKey("page") ? Integer.parseInt((String) p.get("page")) : 1;
        switch (path) {
            case "/my":
                return result(200, "", map("id", user.token, "username", user.username,
                        "avatar", user.avatar, "number", user.number));
            case "/username":
                String name = (String) p.get("username");
                if (name == null || name.trim().isEmpty()) {
                    return map("code", 201, "msg", "昵称不能为空");
                }
                user.username = name.trim();
                return map("code", 200, "msg", "修改成功", "data", user.username);
            case "/avatar":
                byte[] image = (byte[]) p.get("file");
                if (image == null || image.length == 0) {
                    return map("code", 201, "msg", "没有收到图片");
                }
                String file = user.number + "_" + avatars.size() + ".jpg"; // 每次上传一个新地址
                avatars.put(file, image);
                user.avatar = "http://api.quizapp.example/avatar/" + file;
                return map("code", 200, "msg", "上传成功", "data", user.avatar);
            case "/feedback":
                String content = (String) p.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return result(201, "反馈内容不能为空");
                }
                feedback.add(user.number + ": " + content.trim());
                return result(200, "感谢您的反馈");
            case "/cause_submit":
                String ids = (String) p.get("cause_id");
                for (String id : ids == null ? new String[]{""} : ids.split(",")) {
                    if (!id.matches("\\d+") || Integer.parseInt(id) < 1
                            || Integer.parseInt(id) > seed.getAsJsonArray("causes").size()) {
                        return result(201, "原因不存在");
                    }
                }
                causeSubmits.put((String) p.get("user_no"), ids);
                return result(200, "提交成功");
            case "/category/noanswer":
                return result(200, "", page(list(user, "noAnswer", (String) p.get("remark")), page));
            case "/fr/noanswer":
                return result(200, "", page(list(user, "noAnswer", null), page));
            case "/fr/answered":
                return result(200, "", page(list(user, "answered", null), page));
            case "/fr/wrong":
                return result(200, "", list(user, "wrong", null)); // 错题集一次返回全部
            case "/fr/rand":
                List<String> open = ids(user, "noAnswer", null);
                if (open.isEmpty()) {
                    open = new ArrayList<>(questions.keySet());
                }
                return result(200, "", open.get(random.nextInt(open.size())));
            case "/fr/answer":
                return answer(user, (String) p.get("question_id"), (String) p.get("answer"));
            case "/fr/count":
                int right = rightCount(user);
                return result(200, "", map("total", String.valueOf(user.answers.size()), "rtotal", String.valueOf(right),
                        "wtotal", user.answers.size() - right, "score", right * 10));
            case "/fr/rank":
                return result(200, "", rank());
            case "/fr/budget":
                if (user.plan == null) {
                    return result(201, "您还不是会员");
                }
                return result(200, "", map("type", user.plan[0], "paid", user.plan[1], "pay_time", user.plan[2], "note", ""));
            case "/fr/pay":
                JsonObject plan = plan((String) p.get("type"));
                if (plan == null) {
                    return result(201, "套餐不存在");
                }
                String orderNo = "FR" + System.nanoTime();
                orders.put(orderNo, new String[]{user.token, str(plan, "type")});
                return result(200, "", "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + orderNo
                        + "&subject=" + str(plan, "title") + "&total_amount=" + str(plan, "price").replace("元", ""));
            case "/fr/refund":
                if (user.plan == null || !user.plan[0].equals("B")) {
                    return result(201, "当前会员不支持退款");
                }
                user.plan = null;
                return result(200, "退款申请已提交");
            default:
                return detail(user, path.substring(4), (String) p.get("type"));
        }
    }

    private Object sms(String phone) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return result(201, "手机号格式不正确");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return result(200, "验证码已发送");
    }

    private Object signUp(Map<String, Object> p) {
        String phone = (String) p.get("telephone");
        String code = (String) p.get("code");
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return result(201, "验证码错误");
        }
        smsCodes.remove(phone);
        signUp(phone, (String) p.get("device_no"));
        return result(200, "登录成功");
    }

    private User signUp(String phone, String deviceId) {
        String token = phone + "." + deviceId;
        User user = users.get(token);
        if (user == null) {
            user = new User();
            user.token = token;
            user.username = "用户" + phone.substring(phone.length() - 4);
            user.number = String.valueOf(nextNumber++);
            users.put(token, user);
        }
        return user;
    }

    private void pay(User user, String type) {
        user.plan = new String[]{type, str(plan(type), "price"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())};
    }

    private JsonObject plan(String type) {
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            if (str(e.getAsJsonObject(), "type").equals(type)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private boolean locked(User user, JsonObject q) {
        return q.has("vip") && q.get("vip").getAsBoolean() && user.plan == null;
    }

    private Object answer(User user, String id, String given) {
        JsonObject q = questions.get(id);
        if (q == null) {
            return result(404, "题目不存在");
        }
        if (locked(user, q)) {
            return result(202, "该题仅限会员");
        }
        if (given == null || given.trim().isEmpty()) {
            return result(201, "请选择答案");
        }
        if (!user.answers.containsKey(id)) {
            answer(user, q, given.trim());
        }
        return detail(user, id, "answered");
    }

    private void answer(User user, JsonObject q, String given) {
        user.answers.put(str(q, "id"), given);
        user.right.put(str(q, "id"), given.equalsIgnoreCase(str(q, "answer")));
    }

    private Object detail(User user, String id, String type) {
        JsonObject q = questions.get(id);
        if (q == null) {
            return result(404, "题目不存在");
        }
        if (locked(user, q)) {
            return result(202, "该题仅限会员");
        }
        Map<String, Object> data = item(user, q);
        data.put("type", str(q, "type"));
        data.put("audio", str(q, "audio"));
        for (String c : new String[]{"a", "b", "c", "d"}) {
            data.put("choice_" + c, str(q, c));
        }
        data.put("answer", str(q, "answer"));
        data.put("answered", user.answers.getOrDefault(id, ""));
        data.put("note", str(q, "note"));
        int[] stats = stats(id);
        data.put("rtotal", String.valueOf(stats[1]));
        data.put("wtotal", stats[0] - stats[1]);
        List<String> list = ids(user, "answered".equals(type) || "wrong".equals(type) ? type : "all", null);
        int index = list.indexOf(id);
        data.put("pid", index > 0 ? list.get(index - 1) : "");
        data.put("nid", index >= 0 && index < list.size() - 1 ? list.get(index + 1) : "");
        return result(200, "", data);
    }

    /** Question ids of one list: all, noAnswer, answered or wrong, optionally of one category. */
    private List<String> ids(User user, String type, String remark) {
        List<String> ids = new ArrayList<>();
        Iterable<String> source = type.equals("answered") || type.equals("wrong") ? user.answers.keySet() : questions.keySet();
        for (String id : source) {
            boolean keep = type.equals("all") || (type.equals("noAnswer") && !user.answers.containsKey(id))
                    || type.equals("answered") || (type.equals("wrong") && !user.right.get(id));
            if (keep && (remark == null || remark.equals(str(questions.get(id), "remark")))) {
                ids.add(id);
            }
        }
        return ids;
    }

    private List<Map<String, Object>> list(User user, String type, String remark) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : ids(user, type, remark)) {
            items.add(item(user, questions.get(id)));
        }
        return items;
    }

    private Map<String, Object> item(User user, JsonObject q) {
        String id = str(q, "id");
        int[] stats = stats(id);
        return map("id", id, "title", str(q, "title"), "remark", q.has("remark") ? str(q, "remark") : null, "total", String.valueOf(stats[0]),
                "ratio", stats[0] == 0 ? "0%" : (stats[1] * 100 / stats[0]) + "%",
                "result", user.answers.containsKey(id) ? (user.right.get(id) ? 1 : 0) : -1);
    }

    /** {how many answered, how many right} over all users. */
    private int[] stats(String id) {
        int[] stats = new int[2];
        for (User u : users.values()) {
            if (u.answers.containsKey(id)) {
                stats[0]++;
                stats[1] += u.right.get(id) ? 1 : 0;
            }
        }
        return stats;
    }

    private static <T> List<T> page(List<T> items, int page) {
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
    }

    private List<Map<String, Object>> categories() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            int total = 0;
            for (JsonObject q : questions.values()) {
                total += str(q, "remark").equals(e.getAsString()) ? 1 : 0;
            }
            list.add(map("remark", e.getAsString(), "total", total));
        }
        return list;
    }

    private int rightCount(User user) {
        int right = 0;
        for (boolean r : user.right.values()) {
            right += r ? 1 : 0;
        }
        return right;
    }

    private List<Map<String, Object>> rank() {
        List<User> sorted = new ArrayList<>(users.values());
        sorted.sort(Comparator.comparingInt(this::rightCount).thenComparingInt(u -> u.answers.size()).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : sorted) {
            list.add(map("username", u.username, "avatar", u.avatar, "isVip", u.plan == null ? 0 : 1,
                    "total", String.valueOf(u.answers.size()), "score", String.valueOf(rightCount(u) * 10)));
        }
        return list;
    }

    /** True when version a is newer than b, compared number by number ("1.10" is newer than "1.9"). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }

    /** One second of a 440 Hz tone as 8 kHz 8-bit mono WAV. */
    private static byte[] wav() {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, n};
        for (int h : header) {
            out.write(h);
            out.write(h >> 8);
            out.write(h >> 16);
            out.write(h >> 24);
        }
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return out.toByteArray();
    }

    private static Map<String, Object> result(int code, String message, Object... data) {
        Map<String, Object> result = map("code", code, "message", message);
        if (data.length > 0) {
            result.put("data", data[0]);
        }
        return result;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, Object> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Text parts become strings, file parts (those with a filename) stay bytes. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, Object> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4, part.length() - 2);
            boolean file = part.substring(0, split).contains("filename=");
            params.put(name, file ? value.getBytes(StandardCharsets.ISO_8859_1)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
