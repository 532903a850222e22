// Stands in for the app's PHP backend server (index.php?c=..&m=..) in tests and local runs; not part of the app.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        int id, sex, type, free;
        String nickname = "", birthday = "", changeimgurl = "", headimgurl = "", random, explain = "", address = "",
                name = "", mobile = "", card = "";
        BigDecimal money = ZERO;
        transient String password, openid;
    }

    static class Box {
        int id, status, box_is_user;
        double lat, lng;
        String title;
        transient int openedBy;
    }

    static class Opening {
        int userid, isfree;
        String nickname, pay, price, runtime, amp;
        transient LocalDate day;
    }

    static class Feedback {
        String id, content, reply = "", createtime;
        int likes;
        transient int userid;
    }

    static class Withdrawal {
        String name, price, createtime;
        transient int userid;
    }

    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String WX_APPID = "wxbackendstub", WX_PARTNER = "1000000001", WX_KEY = "backendstubkey";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random rnd = new Random();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Box> boxes = new HashMap<>();
    private final Map<Integer, List<Box>> userBoxes = new HashMap<>();
    private final List<Opening> openings = new ArrayList<>();
    private final Map<Integer, JsonObject> certs = new HashMap<>();
    private final List<Withdrawal> withdrawals = new ArrayList<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    private final Map<String, String> alipayOrders = new HashMap<>();
    private final Map<String, String> wxOrders = new HashMap<>();

    private BackendServer(int port) throws IOException {
        data = loadData();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/backend/data.json"));
        }
        try (Reader reader = new InputStreamReader(in, UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject out = new JsonObject();
        try {
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            Map<String, String> p = new HashMap<>(query);
            p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            if (!"/index.php".equals(ex.getRequestURI().getPath())) {
                throw new Fail(404, "not found");
            }
            String path = query.getOrDefault("c", "").toLowerCase(Locale.ROOT) + "/" + query.getOrDefault("m", "");
            if ("api/help".equals(path)) {
                respond(ex, "text/html; charset=utf-8", helpPage(query.get("type")));
                return;
            }
            JsonElement result;
            synchronized (this) {
                result = gson.toJsonTree(route(path, p));
            }
            out.addProperty("code", 200);
            out.addProperty("msg", "ok");
            out.add("data", result);
        } catch (RuntimeException e) {
            out.addProperty("code", e instanceof Fail ? ((Fail) e).code : e instanceof NumberFormatException ? 400 : 500);
            out.addProperty("msg", e instanceof NumberFormatException ? "bad number" : String.valueOf(e.getMessage()));
        }
        respond(ex, "application/json; charset=utf-8", gson.toJson(out));
    }

    private static void respond(HttpExchange ex, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The help page of type 0 (customer help), 1 (game rules) or 2 (game introduction, also for any other type). */
    private String helpPage(String type) {
        JsonObject pages = data.getAsJsonObject("help");
        JsonElement text = pages.get(type == null || !pages.has(type) ? "2" : type);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + text.getAsString() + "</p></body></html>";
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
                }
            }
        }
        return map;
    }

    private Object route(String path, Map<String, String> p) {
        switch (path) {
            case "sms/sendRandomCode": {
                String phone = need(p, "phone");
                String code = String.format("%06d", rnd.nextInt(1_000_000));
                smsCodes.put(phone, code);
                // Prints the code rather than sending a text message; tests read it back through
                // lastSmsCode.
                System.out.println("SMS code for " + phone + ": " + code);
                return phone;
            }
            case "api/user_add_info": {
                String mobile = need(p, "mobile");
                checkCode(mobile, p.get("verify"));
                if (find(u -> mobile.equals(u.mobile)) != null) {
                    throw new Fail(409, "mobile already registered");
                }
                User u = newUser();
                u.password = need(p, "password");
                u.mobile = mobile;
                return u;
            }
            case "api/user_login": {
                String mobile = need(p, "username");
                User u = find(x -> mobile.equals(x.mobile));
                if (u == null || !need(p, "password").equals(u.password)) {
                    throw new Fail(401, "wrong mobile or password");
                }
                return u;
            }
            case "api/forgotPassword": {
                String phone = need(p, "phone");
                checkCode(phone, p.get("verify"));
                User u = find(x -> phone.equals(x.mobile));
                if (u == null) {
                    throw new Fail(404, "no user with this mobile");
                }
                u.password = need(p, "password");
                return phone;
            }
            case "api/QqLogin": {
                String openid = "qq:" + need(p, "openid");
                User u = find(x -> openid.equals(x.openid));
                if (u == null) {
                    u = newUser();
                    u.openid = openid;
                    u.nickname = p.getOrDefault("nickname", "");
                    u.sex = "\u7537".equals(p.get("gender")) ? 1 : "\u5973".equals(p.get("gender")) ? 2 : 0;
                    u.address = p.getOrDefault("province", "") + p.getOrDefault("city", "");
                    u.headimgurl = p.getOrDefault("figureurl_qq_2", "");
                }
                return u;
            }
            case "wechatlogin/wechatLogin": {
                // Uses the WeChat OAuth code itself as the openid rather than exchanging it with
                // WeChat for one, so every new code creates a new user.
                String openid = "wx:" + need(p, "code");
                User u = find(x -> openid.equals(x.openid));
                if (u == null) {
                    u = newUser();
                    u.openid = openid;
                }
                return u;
            }
            case "api/user_edit_info": {
                User u = user(p, "userid");
                String v;
                if ((v = p.get("mobile")) != null) {
                    String mobile = v;
                    if (find(x -> x != u && mobile.equals(x.mobile)) != null) {
                        throw new Fail(409, "mobile already registered");
                    }
                    u.mobile = v;
                }
                if ((v = p.get("sex")) != null) u.sex = Integer.parseInt(v);
                if ((v = p.get("nickname")) != null) u.nickname = v;
                if ((v = p.get("birthday")) != null) u.birthday = v;
                if ((v = p.get("explain")) != null) u.explain = v;
                if ((v = p.get("address")) != null) u.address = v;
                List<String> sent = new ArrayList<>(List.of("nickname", "sex", "mobile", "birthday", "explain", "address"));
                sent.retainAll(p.keySet());
                return String.join(",", sent);
            }
            case "api/changeHeadImg": {
                User u = user(p, "id");
                u.changeimgurl = need(p, "changeImgUrl");
                return u.changeimgurl;
            }
            case "api/account_balance": {
                JsonObject o = new JsonObject();
                o.addProperty("money", user(p, "id").money.toPlainString());
                return o;
            }
            case "api/cert": {
                User u = user(p, "userid");
                u.type = Integer.parseInt(need(p, "type"));
                u.name = need(p, "name");
                u.card = need(p, "card");
                certs.put(u.id, cert(u.type, u.name, need(p, "mobile"), u.card));
                return certs.get(u.id);
            }
            case "api/cert_info":
                return certs.getOrDefault(user(p, "userid").id, cert(0, "", "", ""));
            case "api/box_make": {
                User u = user(p, "userid");
                List<Box> list = userBoxes.computeIfAbsent(u.id, k -> place(number(p, "lat"), number(p, "lng")));
                list.forEach(b -> b.box_is_user = b.status == 1 && b.openedBy == u.id ? 1 : 0);
                return list;
            }
            case "api/turn_on_box":
                return place(number(p, "lat"), number(p, "lng"));
            case "api/open_box_one":
                return openBox(p);
            case "api/treasure_hunt":
                return records(user(p, "userid"));
            case "api/recharge": {
                User u = user(p, "id");
                u.money = u.money.add(amount(p, "money"));
                return u.money.toPlainString();
            }
            case "api/withdrawals": {
                User u = user(p, "userid");
                BigDecimal price = amount(p, "price");
                if (!p.getOrDefault("isfree", "").matches("[23]")) {
                    throw new Fail(400, "unknown withdraw type");
                }
                if (u.money.compareTo(price) < 0) {
                    throw new Fail(402, "balance too low");
                }
                Withdrawal w = new Withdrawal();
                w.userid = u.id;
                w.name = need(p, "name");
                w.price = price.toPlainString();
                w.createtime = LocalDateTime.now().format(TIME);
                withdrawals.add(w);
                u.money = u.money.subtract(price);
                return u.money.toPlainString();
            }
            case "api/presentrecord": {
                int id = user(p, "userid").id;
                return Map.of("result", withdrawals.stream().filter(w -> w.userid == id).collect(Collectors.toList()));
            }
            case "alipay/pay": {
                String fee = amount(p, "total_fee").toPlainString();
                String no = UUID.randomUUID().toString().replace("-", "");
                alipayOrders.put(no, fee);
                return "out_trade_no=" + no + "&total_amount=" + fee + "&subject=recharge";
            }
            case "alipay/return_url": {
                String sent = need(p, "data");
                String no = alipayOrders.keySet().stream().filter(sent::contains).findFirst()
                        .orElseThrow(() -> new Fail(404, "unknown order"));
                return alipayOrders.remove(no);
            }
            case "wxpay/pay": {
                // Makes up the prepay id here; a real prepay id comes from WeChat Pay's unified
                // order call, which this server never contacts.
                String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
                wxOrders.put(prepay, amount(p, "total_fee").toPlainString());
                Map<String, String> w = new TreeMap<>();
                w.put("appid", WX_APPID);
                w.put("partnerid", WX_PARTNER);
                w.put("prepayid", prepay);
                w.put("package", "Sign=WXPay");
                w.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder s = new StringBuilder();
                w.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
                w.put("sign", md5(s + "key=" + WX_KEY));
                return w;
            }
            case "wxpay/wx_return_url": {
                String fee = wxOrders.remove(need(p, "prepay_id"));
                if (fee == null) {
                    throw new Fail(404, "unknown prepay id");
                }
                return fee;
            }
            case "api/feedback_add": {
                Feedback f = new Feedback();
                f.userid = user(p, "userid").id;
                f.content = need(p, "content");
                f.id = String.valueOf(feedbacks.size() + 1);
                f.createtime = LocalDateTime.now().format(TIME);
                feedbacks.add(f);
                return f.id;
            }
            case "api/feedback": {
                int id = user(p, "userid").id;
                return feedbackData(f -> f.userid == id);
            }
            case "api/feedback_details": {
                String id = need(p, "id");
                return Map.of("info", feedbacks.stream().filter(f -> f.id.equals(id)).findFirst()
                        .orElseThrow(() -> new Fail(404, "no such feedback")));
            }
            case "api/feedback_like": {
                String title = need(p, "title");
                Map<String, List<Feedback>> liked = feedbackData(f -> f.id.equals(title) || f.content.equals(title));
                if (liked.get("info").isEmpty()) {
                    throw new Fail(404, "no such feedback");
                }
                liked.get("info").forEach(f -> f.likes++);
                return liked;
            }
            case "api/focus_font":
                return data.get("ads");
            case "api/share_info":
                return data.get("share_info");
            default:
                throw new Fail(404, "unknown endpoint " + path);
        }
    }

    private Object openBox(Map<String, String> p) {
        User u = user(p, "userid");
        Box b = boxes.get(Integer.parseInt(need(p, "box_id")));
        if (b == null || b.status == 1) {
            throw new Fail(101, b == null ? "no such box" : "box already opened");
        }
        BigDecimal pay = new BigDecimal(p.getOrDefault("pay", "0")).setScale(2, RoundingMode.HALF_UP);
        if (pay.signum() < 0) {
            throw new Fail(400, "bad pay");
        }
        if (u.money.compareTo(pay) < 0) {
            throw new Fail(402, "balance too low");
        }
        Opening o = new Opening();
        o.userid = u.id;
        o.nickname = u.nickname;
        o.isfree = pay.signum() > 0 ? 1 : 0;
        o.pay = pay.toPlainString();
        o.price = BigDecimal.valueOf(10 + rnd.nextInt(491), 2).toPlainString();
        o.runtime = String.valueOf(Float.parseFloat(p.getOrDefault("runtime", "0")));
        o.amp = String.valueOf(Float.parseFloat(p.getOrDefault("amp", "0")));
        o.day = LocalDate.now();
        u.money = u.money.subtract(pay).add(new BigDecimal(o.price));
        b.status = 1;
        b.openedBy = u.id;
        openings.add(o);
        JsonObject result = new JsonObject();
        result.addProperty("price", o.price);
        result.addProperty("num", openings.stream().filter(x -> x.userid == u.id && x.day.equals(o.day)).count());
        return result;
    }

    private JsonArray records(User u) {
        Map<LocalDate, List<Opening>> days = new TreeMap<>(Comparator.reverseOrder());
        openings.forEach(o -> days.computeIfAbsent(o.day, k -> new ArrayList<>()).add(o));
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, List<Opening>> day : days.entrySet()) {
            BigDecimal total = ZERO;
            int paid = 0;
            boolean mine = false;
            for (Opening o : day.getValue()) {
                if (o.userid == u.id) {
                    mine = true;
                    total = total.add(new BigDecimal(o.price));
                    paid += o.isfree;
                }
            }
            if (mine) {
                JsonObject record = new JsonObject();
                record.addProperty("time", day.getKey().toString());
                record.addProperty("price", total.toPlainString());
                record.addProperty("number", paid);
                record.add("value", gson.toJsonTree(day.getValue()));
                out.add(record);
            }
        }
        return out;
    }

    private List<Box> place(double lat, double lng) {
        List<Box> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            double r = 50 + 450 * Math.sqrt(rnd.nextDouble()), a = 2 * Math.PI * rnd.nextDouble();
            Box b = new Box();
            b.id = boxes.size() + 1;
            b.lat = lat + r * Math.cos(a) / 111320;
            b.lng = lng + r * Math.sin(a) / (111320 * Math.cos(Math.toRadians(lat)));
            b.title = "Box " + b.id;
            boxes.put(b.id, b);
            list.add(b);
        }
        return list;
    }

    private Map<String, List<Feedback>> feedbackData(Predicate<Feedback> filter) {
        return Map.of("info", feedbacks.stream().filter(filter).collect(Collectors.toList()));
    }

    private static JsonObject cert(int type, String name, String mobile, String card) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("name", name);
        o.addProperty("mobile", mobile);
        o.addProperty("card", card);
        return o;
    }

    private User newUser() {
        User u = new User();
        u.id = users.size() + 1;
        do {
            u.random = String.valueOf(10_000_000 + rnd.nextInt(90_000_000));
        } while (find(x -> x.random.equals(u.random)) != null);
        users.put(u.id, u);
        return u;
    }

    private User find(Predicate<User> filter) {
        return users.values().stream().filter(filter).findFirst().orElse(null);
    }

    private User user(Map<String, String> p, String key) {
        User u = users.get(Integer.parseInt(need(p, key)));
        if (u == null) {
            throw new Fail(404, "no such user");
        }
        return u;
    }

    private void checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new Fail(401, "wrong verification code");
        }
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(400, "missing " + key);
        }
        return v;
    }

    private static double number(Map<String, String> p, String key) {
        return Double.parseDouble(need(p, key));
    }

    private static BigDecimal amount(Map<String, String> p, String key) {
        BigDecimal v = new BigDecimal(need(p, key)).setScale(2, RoundingMode.HALF_UP);
        if (v.signum() <= 0) {
            throw new Fail(400, "bad " + key);
        }
        return v;
    }

    private static String md5(String s) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
