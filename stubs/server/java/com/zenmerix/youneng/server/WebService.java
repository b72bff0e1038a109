// Stand-in for the colour-formula web service (a server, not rebuilt here): answers the app's
// form POSTs to .../index.php/Service/V100/<action> over HTTPS on 127.0.0.1:8087 (the app's hosts map
// there through stubs/server/data/hosts; its certificate, service.p12, is the tests' trust store)
// from its own state, seeded from seed.json; also serves pictures, web pages and the update file.
package com.zenmerix.youneng.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One handler serves every path. All state sits behind this object's lock, so tests can read and
 * change it between requests.
 */
public class WebService implements HttpHandler {
    public static final String HOST = "https://color.example:8087/";
    // 不带令牌（游客）也能调的接口
    private static final Set<String> OPEN = Set.of("login", "companys", "brands", "products", "standards",
            "colorBoards", "getFormula", "checkUpdate");
    // 历史/我的配方里按 id 补上的名称：列表, 键, 记录里的 id 字段, 输出字段, 取值字段
    private static final String[][] NAMES = {{"companies", "id", "company_id", "company_name", "name"},
            {"brands", "id", "brand_id", "brand_name", "name"}, {"brands", "id", "brand_id", "xl", "xl"},
            {"products", "id", "product_id", "product_name", "name"},
            {"standards", "id", "standard_id", "standard_name", "name"},
            {"boards", "skid", "skid", "occ", "occ"}, {"boards", "skid", "skid", "sk_rgb", "rgb16"}};
    private static WebService running;
    private final HttpServer server;
    private JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();

    /**
     * Another sandbox's server must be stopped before binding, or the bind fails because port 8087
     * is in use.
     */
    private WebService() throws IOException, GeneralSecurityException {
        // 另一个 Robolectric 沙箱（另一个类加载器）里的服务先停掉，端口只有一个
        Object other = System.getProperties().get("youneng.server");
        if (other instanceof HttpServer) ((HttpServer) other).stop(0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(WebService.class.getResourceAsStream("/service.p12"), "youneng".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "youneng".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Backlog 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8087), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        this.server = server;
        server.createContext("/", this);
        // Seed data is loaded before start, so the first request already sees it.
        reset();
        server.start();
        System.getProperties().put("youneng.server", server);
    }

    /** 启动服务（每个 JVM 一个；已在运行就返回它） */
    public static synchronized WebService start() {
        try {
            // Only the first call builds the server. Later calls return it without resetting
            // state, so tests call reset() themselves.
            if (running == null) running = new WebService();
            return running;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 重新载入种子数据，清空令牌和收到的请求 */
    public synchronized void reset() {
        // reset() swaps in a new db object. Objects taken earlier from state() stop affecting
        // answers.
        try (Reader r = new InputStreamReader(WebService.class.getResourceAsStream("/seed.json"), UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        tokens.clear();
        received.clear();
    }

    /** 当前状态（结构同 seed.json），测试可读可改 */
    public synchronized JsonObject state() {
        // Returns the live state, not a copy. Edits change the next answers.
        return db;
    }

    /** 某个接口收到的各次表单，按到达顺序 */
    public synchronized List<Map<String, String>> received(String action) {
        return new ArrayList<>(received.getOrDefault(action, List.of()));
    }

    /** 色桶现有色浆量（ml） */
    public synchronized double stock(String code) {
        // An unknown code throws NullPointerException, because find gives null.
        return d(find("buckets", "code", code), "capacity");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] out;
        if (path.contains("/Service/")) {
            Map<String, String> p = new HashMap<>();
            // The body is read as a form whatever the method. A pair without '=' or with an empty
            // key is dropped, and a repeated key keeps its last value.
            for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            String action = path.substring(path.lastIndexOf('/') + 1);
            // Recorded before answering, so requests that get 401 or 400 are still listed.
            received.computeIfAbsent(action, k -> new ArrayList<>()).add(p);
            out = answer(action, p).toString().getBytes(UTF_8);
        } else if (path.endsWith(".png")) { // 图片：按名字着色的方块
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // OR with 0x404040 keeps every channel at 0x40 or more, so no tile is near black. The
            // same path always gives the same colour.
            g.setColor(new Color(path.hashCode() & 0xFFFFFF | 0x404040));
            g.fillRect(0, 0, 96, 96);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            out = bo.toByteArray();
            type = "image/png";
        } else if (path.endsWith(".html")) {
            out = ("<html><body><h3>" + path.substring(path.lastIndexOf('/') + 1) + "</h3></body></html>").getBytes(UTF_8);
            type = "text/html; charset=utf-8";
        } else { // 更新包等文件
            out = ("stand-in file " + path).getBytes(UTF_8);
            type = "application/octet-stream";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private JsonObject answer(String a, Map<String, String> p) {
        // Seconds, the unit of limit_time.
        long now = System.currentTimeMillis() / 1000;
        if (a.equals("login")) {
            JsonObject u = find("accounts", "account", p.get("account"));
            // Checked in order: unknown account, wrong password, expiry. An expired account with
            // the right password gets 402.
            if (u == null) return reply(400, "账号不存在", null);
            if (!s(u, "pass").equals(p.get("pass"))) return reply(400, "密码错误", null);
            if (u.get("limit_time").getAsLong() < now) return reply(402, "账号已过期，请联系管理员", null);
            // Each login adds a token. Earlier tokens for the account stay valid until logout.
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, s(u, "account"));
            JsonObject user = new JsonObject();
            user.addProperty("access_token", token);
            // pass is never sent back.
            for (String k : new String[]{"account", "is_first_login", "limit_time"}) user.add(k, u.get(k));
            return reply(200, "登录成功", user);
        }
        String token = p.getOrDefault("accessToken", "");
        JsonObject u = find("accounts", "account", tokens.get(token));
        // Open actions pass only with no token at all. An unknown or logged-out token gets 401
        // even on them, and a non-open action never reaches the switch without an account.
        if (u == null && !(token.isEmpty() && OPEN.contains(a))) return reply(401, "登录已过期，请重新登录", null);
        // Expiry is checked on every request, so a token stops working once limit_time passes.
        if (u != null && u.get("limit_time").getAsLong() < now) return reply(402, "账号已过期，请联系管理员", null);
        switch (a) {
            case "logout":
                tokens.remove(token);
                return reply(200, "退出成功", null);
            case "resetPass":
                // Needs no old password. It also clears is_first_login.
                u.addProperty("pass", p.get("pass"));
                u.addProperty("is_first_login", 0);
                return reply(200, "密码设置成功", null);
            case "editPass":
                if (!s(u, "pass").equals(p.get("oldPass"))) return reply(400, "原密码错误", null);
                u.addProperty("pass", p.get("newPass"));
                return reply(200, "密码修改成功", null);
            case "feedback": // 留下联系方式、内容和账号
                record(p, "feedback").addProperty("account", s(u, "account"));
                return reply(200, "感谢您的反馈", null);
            case "companys":
                return reply(200, "ok", list("companies", null, p));
            case "brands":
                return reply(200, "ok", list("brands", "company_id", p));
            case "products":
                return reply(200, "ok", list("products", "brand_id", p));
            case "standards":
                return reply(200, "ok", list("standards", null, p));
            case "colorBoards":
                return reply(200, "ok", page(list("boards", "standard_id", p), p, 12));
            case "getFormula":
            case "getFormulaById": { // 按色卡和产品（cpid）找，或按 id
                // A missing skid, cpid or id never matches, so the reply is an empty array.
                JsonObject f = a.equals("getFormula") ? find("formulas", "skid", p.get("skid"), "cpid", p.get("cpid")) : find("formulas", "id", p.get("id"));
                // Not found still gives 200, with an empty array as data.
                return reply(200, "ok", f == null ? new JsonArray() : formula(f, p.getOrDefault("xl", "")));
            }
            case "checkSj": // 色浆余量过低（<=200ml）时 202
                // dhs is a JSON array of bucket codes or paste names. Unknown names are skipped,
                // and the first bucket at 200 ml or less is reported.
                for (JsonElement e : JsonParser.parseString(p.get("dhs")).getAsJsonArray()) {
                    JsonObject b = bucket(e.getAsString());
                    if (b != null && d(b, "capacity") <= 200) return reply(202, s(b, "dh") + "色浆余量不足，请先添加色浆", null);
                }
                return reply(200, "色浆充足", null);
            case "machineStep": { // 步数 = 用量 x 2000
                JsonArray steps = new JsonArray();
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(p.get("capacities")).getAsJsonObject().entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("code", e.getKey());
                    // Example: 1.25 gives "2500", sent as a string.
                    o.addProperty("step", String.valueOf(Math.round(e.getValue().getAsDouble() * 2000)));
                    steps.add(o);
                }
                return reply(200, "ok", steps);
            }
            case "log":
                if ("配色".equals(p.get("operation"))) {
                    for (JsonElement e : JsonParser.parseString(p.get("sjs")).getAsJsonArray()) {
                        JsonObject sj = e.getAsJsonObject(), b = bucket(s(sj, "dh"));
                        // Usage is subtracted and floored at 0. Unknown pastes are skipped, but
                        // the history record is still written.
                        if (b != null) b.addProperty("capacity", num(Math.max(0, d(b, "capacity") - d(sj, "yl"))));
                    }
                    record(p, "history").addProperty("time", now);
                } else if ("小清洗".equals(p.get("operation"))) {
                    JsonObject w = record(p, "washes");
                    w.add("codes", JsonParser.parseString(p.get("codes")));
                    w.addProperty("time", now);
                } else if ("添加色浆".equals(p.get("operation"))) {
                    // Every key in capacitys must be a bucket code. Fill sets each bucket to
                    // maxCapacity and ignores the amounts.
                    boolean fill = "1".equals(p.get("isFill"));
                    Set<Map.Entry<String, JsonElement>> add = JsonParser.parseString(p.get("capacitys")).getAsJsonObject().entrySet();
                    // All buckets are checked before any is changed, so a rejected add leaves
                    // every bucket as it was.
                    for (Map.Entry<String, JsonElement> e : add) {
                        JsonObject b = find("buckets", "code", e.getKey());
                        if (!fill && d(b, "capacity") + e.getValue().getAsDouble() > d(b, "maxCapacity"))
                            return reply(400, "添加失败，超出了最大容量范围", null);
                    }
                    for (Map.Entry<String, JsonElement> e : add) {
                        JsonObject b = find("buckets", "code", e.getKey());
                        b.addProperty("capacity", num(fill ? d(b, "maxCapacity") : d(b, "capacity") + e.getValue().getAsDouble()));
                    }
                }
                // Any other operation is answered 200 and stores nothing.
                return reply(200, "记录成功", null);
            case "history":
                return reply(200, "ok", page(newest("history", "time"), p, 20));
            case "addFormula": { // 配方的（formula_id 等）或自定义的（barrel_standard/barrel_num，company_id 记为 "0"）
                JsonObject m = record(p, "myFormulas");
                m.add("sjs", JsonParser.parseString(p.get("sjs")));
                if (!m.has("company_id")) m.addProperty("company_id", "0");
                m.addProperty("last_time", now);
                return reply(200, "已添加到我的配方", null);
            }
            case "getMyFormulaList":
                return reply(200, "ok", page(newest("myFormulas", "last_time"), p, 20));
            case "updateMyFormulaLastTime": {
                JsonObject m = find("myFormulas", "id", p.get("id"));
                if (m == null) return reply(400, "配方不存在", null);
                m.addProperty("last_time", now);
                return reply(200, "ok", null);
            }
            case "getDeviceInfo":
                return reply(200, "ok", db.get("buckets"));
            case "checkUpdate": { // 种子里的版本比 current_version 新则 update_type "1"
                // Copied so appUrl is not written back into the seed state.
                JsonObject v = db.getAsJsonObject("version").deepCopy(), o = new JsonObject();
                v.addProperty("appUrl", HOST + "download/youneng" + s(v, "version") + ".apk");
                // A missing current_version counts as 0, so any seeded version gives "1".
                o.addProperty("update_type", newer(s(v, "version"), p.getOrDefault("current_version", "")) ? "1" : "0");
                o.add("new_version", v);
                return reply(200, "ok", o);
            }
            default:
                return reply(400, "未知接口：" + a, null);
        }
    }

    private JsonObject reply(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", new Gson().toJsonTree(data));
        return o;
    }

    /** 配方：色浆按色桶代码补全（device_num = 色桶代码，capacity = 色桶现有量） */
    private JsonObject formula(JsonObject f, String xl) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "skid", "cpid", "xlNum"}) o.add(k, f.get(k));
        // Without sj only the four keys above are sent.
        if (!f.has("sj")) return o; // 没有色浆表的配方
        JsonArray sj = new JsonArray();
        for (JsonElement e : f.getAsJsonArray("sj")) {
            // Every sj code must be a bucket. capacity is the bucket's current stock, and yl is
            // the formula's amount.
            JsonObject b = find("buckets", "code", s(e.getAsJsonObject(), "code")), x = new JsonObject();
            for (String k : new String[]{"capacity", "dh", "rgb", "dj"}) x.add(k, b.get(k));
            x.add("device_num", b.get("code"));
            x.add("id", b.get("code"));
            x.add("sj_name", b.get("dh"));
            x.addProperty("is_enable", "1");
            x.addProperty("xl", xl);
            x.add("yl", e.getAsJsonObject().get("yl"));
            sj.add(x);
        }
        o.add("sj", sj);
        return o;
    }

    /** 列表：按上级 id 和关键字筛选，带图片地址 */
    private List<JsonObject> list(String kind, String parent, Map<String, String> p) {
        // An empty keyword matches everything, since contains("") is true. The parent filter
        // applies only when the form gives that field.
        String kw = p.getOrDefault("keyword", ""), pv = parent == null ? "" : p.getOrDefault(parent, "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!pv.isEmpty() && !s(o, parent).equals(pv)) continue;
            if (!s(o, "name").contains(kw) && !s(o, "occ").contains(kw) && !s(o, "skid").contains(kw)) continue;
            // Example: brand 3 gets HOST + "pic/brands3.png".
            o.addProperty("picture_path", HOST + "pic/" + kind + s(o, "id") + ".png");
            out.add(o);
        }
        return out;
    }

    /** 历史/我的配方：新的在前，补上名称 */
    private List<JsonObject> newest(String kind, String time) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            // Each NAMES row copies one field from the matching record. If no match, the field
            // stays absent.
            for (String[] n : NAMES) {
                JsonObject from = find(n[0], n[1], s(o, n[2]));
                if (from != null) o.add(n[3], from.get(n[4]));
            }
            out.add(o);
        }
        // Times and ids must be numbers or numeric strings. With equal times the higher id comes
        // first, since reversed() flips both keys.
        out.sort(Comparator.comparingLong((JsonObject o) -> o.get(time).getAsLong())
                .thenComparingLong(o -> o.get("id").getAsLong()).reversed());
        return out;
    }

    private List<JsonObject> page(List<JsonObject> all, Map<String, String> p, int size) {
        // curPage starts at 1. A page past the end is empty, and curPage 0 or less makes subList
        // throw. Example: 45 items, page 2 of 20 gives items 20 to 39.
        int cur = Integer.parseInt(p.getOrDefault("curPage", "1"));
        size = Integer.parseInt(p.getOrDefault("pageSize", "" + size));
        return all.subList(Math.min(all.size(), (cur - 1) * size), Math.min(all.size(), cur * size));
    }

    /** 表单字段（除令牌和操作名）存成一条新记录 */
    private JsonObject record(Map<String, String> p, String kind) {
        JsonObject o = new JsonObject();
        p.forEach((k, v) -> {
            if (!k.equals("accessToken") && !k.equals("operation")) o.addProperty(k, v);
        });
        // Ids are count + 1, so they stay unique only while no record is removed.
        o.addProperty("id", String.valueOf(db.getAsJsonArray(kind).size() + 1));
        db.getAsJsonArray(kind).add(o);
        return o;
    }

    /** 第一条各键值都相符的记录 */
    private JsonObject find(String kind, String... keyValues) {
        for (JsonElement e : db.getAsJsonArray(kind)) {
            boolean match = true;
            // Arguments are key, value pairs. A missing field reads as "", so value "" matches
            // records without that key, and a null value never matches.
            for (int i = 0; i < keyValues.length; i += 2) match &= s(e.getAsJsonObject(), keyValues[i]).equals(keyValues[i + 1]);
            if (match) return e.getAsJsonObject();
        }
        return null;
    }

    /** 色桶：按代码（CX201）或色浆名（dh） */
    private JsonObject bucket(String codeOrDh) {
        JsonObject b = find("buckets", "code", codeOrDh);
        // Codes are tried before paste names.
        return b != null ? b : find("buckets", "dh", codeOrDh);
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing or empty parts count as 0, so "1.2" is not newer than "1.2.0". A non-numeric
            // part throws NumberFormatException.
            int m = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0, n = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (m != n) return m > n;
        }
        return false;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private static double d(JsonObject o, String k) {
        // A missing field throws, unlike s(), which gives "".
        return o.get(k).getAsDouble();
    }

    private static String num(double v) {
        // Example: 123.456 gives "123.46", and 150.0 gives "150".
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
