package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the shop's server, which can't be had here, and for the WeChat, QQ and Baixing sign-in
 * servers that the app and the SDK stand-ins call. Plain HTTP on 127.0.0.1. It keeps its users, goods,
 * orders, sign-in accounts and the latest app version in memory, loaded from a data file (see
 * shop-data.txt beside it), and keeps every change until it stops. SMS codes are logged, not sent,
 * and never answered: the app hands them back with the request that needs them (login, reg,
 * reset, binding a phone), and only the server compares them.
 * Requests take form or query parameters; answers are JSON. Files under files/ beside the data file
 * are served as they are (images).
 *
 * Run: java -cp target/classes shop.ShopServer PORT [DATA_FILE]
 */
public class ShopServer {
    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final HttpServer server;
    private final Path files;
    private final Map<String, List<Map<String, String>>> data = new HashMap<>();
    /** phone to the last SMS code sent to it */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** one-time sign-in codes and access tokens ("kind:value") to the account they were issued for */
    private final Map<String, String> grants = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public ShopServer(int port, Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\t");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                record.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
            }
            records(fields[0]).add(record);
        }
        files = dataFile.toAbsolutePath().getParent().resolve("files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer(Integer.parseInt(args[0]),
                Paths.get(args.length > 1 ? args[1] : "stubs/shop/shop-data.txt"));
        System.out.println("Shop stub server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS code sent to this phone, as its owner reads it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/baixing/login")) {
            baixingLogin(exchange, p);
            return;
        }
        Object answer;
        try {
            answer = answer(path, p);
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer != null) {
            send(exchange, 200, "application/json; charset=UTF-8", toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = files.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(files) && Files.isRegularFile(file);
            send(exchange, found ? 200 : 404, "image/png", found ? Files.readAllBytes(file) : new byte[0]);
        }
    }

    /** The JSON answer of an API call, or null for 404. */
    private Object answer(String path, Map<String, String> p) {
        Map<String, String> user = find("user", u -> u.get("uid").equals(p.get("uid")));
        switch (path) {
            case "/api/version": {
                Map<String, String> version = records("version").get(0);
                return Map.of("version", Integer.parseInt(version.get("code")), "url", version.get("url"));
            }
            case "/api/login":
                return login(find("user", u -> (p.get("name").equals(u.get("name")) || p.get("name").equals(u.get("tel")))
                        && p.get("pwd").equals(u.get("pwd"))), "FAIL");
            case "/api/verification_code": {
                long users = count("user", u -> p.get("phone").equals(u.get("tel")));
                String status = "reg".equals(p.get("type")) ? (users > 0 ? "PHONENUMEXIST" : null)
                        : users == 0 ? "NONE" : users > 1 ? "MORE" : null;
                if (status == null) {
                    String code = String.format("%06d", random.nextInt(1000000));
                    smsCodes.put(p.get("phone"), code);
                    System.out.println("[stub SMS] to " + p.get("phone") + ": 验证码 " + code);
                    status = "OK";
                }
                return Map.of("status", status);
            }
            case "/api/login_sms": {
                if (!smsCodeMatches(p.get("phone"), p.get("code"))) {
                    return Map.of("status", "CODEERROR");
                }
                long users = count("user", u -> p.get("phone").equals(u.get("tel")));
                if (users == 0 && p.get("invite_code") != null) {
                    return register(p.get("phone"), null, null, p.get("invite_code"));
                }
                return users > 1 ? Map.of("status", "MORE") : login(find("user", u -> p.get("phone").equals(u.get("tel"))), "NONE");
            }
            case "/api/reg":
                if (count("user", u -> p.get("phone").equals(u.get("tel"))) > 0) {
                    return Map.of("status", "PHONENUMEXIST");
                }
                if (!smsCodeMatches(p.get("phone"), p.get("code"))) {
                    return Map.of("status", "CODEERROR");
                }
                return register(p.get("phone"), p.get("name"), p.get("pwd"), p.get("invite_code"));
            case "/api/reset_password": {
                Map<String, String> target = user;
                if (p.get("uid") == null && !smsCodeMatches(p.get("phone"), p.get("code"))) {
                    return Map.of("status", "CODEERROR");
                }
                if (p.get("uid") == null && count("user", u -> p.get("phone").equals(u.get("tel"))) == 1) {
                    target = find("user", u -> p.get("phone").equals(u.get("tel")));
                }
                if (target == null || p.get("pwd") == null) {
                    return Map.of("status", "FAIL");
                }
                target.put("pwd", p.get("pwd"));
                return Map.of("status", "OK");
            }
            case "/api/person_info":
                return user == null ? null : personInfo(user);
            case "/api/update_person": {
                String key = p.get("key"), value = p.get("value");
                if (user == null || !List.of("full_name", "extension", "tel").contains(key)) {
                    return Map.of("status", "FAIL");
                }
                if ("tel".equals(key) && !value.isEmpty() && !smsCodeMatches(value, p.get("code"))) {
                    return Map.of("status", "CODEERROR");
                }
                if (!"full_name".equals(key) && !value.isEmpty() && count("user", u -> u != user && value.equals(u.get(key))) > 0) {
                    return Map.of("status", "EXIST");
                }
                set(user, key, value);
                return Map.of("status", "OK");
            }
            case "/api/bind": {
                String type = p.get("type");
                if (user == null || !List.of("wx", "qq").contains(type)) {
                    return Map.of("status", "FAIL");
                }
                String idKey = "wx".equals(type) ? "wx_unionid" : "qq_openid";
                if (count("user", u -> u != user && p.get("id").equals(u.get(idKey))) > 0) {
                    return Map.of("status", "EXIST");
                }
                set(user, idKey, p.get("id"));
                set(user, type + "_nickname", p.get("nickname"));
                set(user, "wx".equals(type) ? "wx_openid" : "qq_figureurl", "wx".equals(type) ? p.get("openid") : p.get("img"));
                return Map.of("status", "OK");
            }
            case "/api/unbind":
                if (user == null) {
                    return Map.of("status", "FAIL");
                }
                user.keySet().removeIf(key -> key.startsWith(p.get("type") + "_"));
                return Map.of("status", "OK");
            case "/api/login_account": {
                String type = p.get("type"), id = p.get("id");
                String baixing = "baixing".equals(type) ? grants.remove("baixing:" + id) : null;
                return login(find("user", u -> "wx".equals(type) ? id.equals(u.get("wx_unionid"))
                        : "qq".equals(type) ? id.equals(u.get("qq_openid"))
                        : baixing != null && baixing.equals(u.get("baixing"))), "NONE");
            }
            case "/api/search": {
                String keyword = p.getOrDefault("keyword", "");
                int star = Integer.parseInt(p.getOrDefault("star", "-1"));
                return page(records("goods").stream().filter(g -> (g.get("sp_name").contains(keyword)
                        || g.get("sp_description").contains(keyword))
                        && (star < 0 || star == Integer.parseInt(g.get("sp_level")))), p);
            }
            case "/api/orders":
                return user == null ? null : page(records("order").stream().filter(o -> o.get("uid").equals(user.get("uid")))
                        .map(o -> without(o, "uid")), p);
            // WeChat serves this path as a web page that redirects to redirect_uri with the code.
            // Here the account parameter names the signed-in WeChat account, appid is not checked,
            // and the code comes back as JSON.
            case "/connect/oauth2/authorize": {
                Map<String, String> account = find("wxaccount", a -> a.get("openid").equals(p.get("account")));
                return account == null ? null : Map.of("code", grant("wxcode", account.get("openid")));
            }
            // Only the code is checked here, whereas WeChat's endpoint also requires appid, secret
            // and grant_type and also answers with expires_in and refresh_token.
            case "/sns/oauth2/access_token": {
                String openid = grants.remove("wxcode:" + p.get("code"));
                Map<String, String> account = find("wxaccount", a -> a.get("openid").equals(openid));
                return account == null ? Map.of("errcode", 40029, "errmsg", "invalid code")
                        : Map.of("access_token", grant("wxtoken", account.get("openid")), "openid", account.get("openid"),
                        "unionid", account.get("unionid"));
            }
            case "/sns/userinfo": {
                String openid = grants.get("wxtoken:" + p.get("access_token"));
                return openid == null || !openid.equals(p.get("openid")) ? Map.of("errcode", 40014, "errmsg", "invalid token")
                        : find("wxaccount", a -> a.get("openid").equals(openid));
            }
            case "/qq/login": {
                Map<String, String> account = find("qqaccount", a -> a.get("account").equals(p.get("account")));
                return account == null ? null
                        : Map.of("openid", account.get("openid"), "access_token", grant("qqtoken", account.get("openid")));
            }
            case "/qq/user_info": {
                String openid = grants.get("qqtoken:" + p.get("access_token"));
                Map<String, String> account = find("qqaccount", a -> a.get("openid").equals(openid));
                return account == null ? null : without(without(account, "account"), "openid");
            }
            default:
                return null;
        }
    }

    /** Baixing's sign-in page: a form; a good account redirects to redirect_uri with a one-time code. */
    private void baixingLogin(HttpExchange exchange, Map<String, String> p) throws IOException {
        String redirect = p.getOrDefault("redirect_uri", "");
        Map<String, String> account = find("baixing", a -> a.get("account").equals(p.get("account"))
                && a.get("pwd").equals(p.get("pwd")));
        if (account != null) {
            exchange.getResponseHeaders().set("Location", redirect + "?code=" + grant("baixing", account.get("account")));
            send(exchange, 302, "text/plain", new byte[0]);
            return;
        }
        String page = "<html><body><h3>百姓网帐号登录</h3>" + (p.containsKey("account") ? "<p>帐号或密码错误</p>" : "")
                + "<form method=\"post\" action=\"/baixing/login\"><input type=\"hidden\" name=\"redirect_uri\" value=\""
                + redirect.replace("\"", "&quot;") + "\"><input name=\"account\"><input name=\"pwd\" type=\"password\">"
                + "<button type=\"submit\">登录</button></form></body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, ?> register(String phone, String name, String pwd, String inviteCode) {
        Map<String, String> inviter = find("user", u -> u.get("extension").equals(inviteCode));
        if (inviter == null) {
            return Map.of("status", "RECOMCODENONE");
        }
        long uid = records("user").stream().mapToLong(u -> Long.parseLong(u.get("uid"))).max().orElse(0) + 1;
        Map<String, String> user = new LinkedHashMap<>();
        user.put("uid", String.valueOf(uid));
        user.put("id62", base62(uid));
        user.put("name", name != null ? name : phone);
        user.put("tel", phone);
        set(user, "pwd", pwd);
        user.put("extension", "N" + (1000 + uid));
        user.put("recomm", inviter.get("uid"));
        records("user").add(user);
        return login(user, "FAIL");
    }

    private boolean smsCodeMatches(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }

    private Map<String, ?> login(Map<String, String> user, String failure) {
        if (user == null) {
            return Map.of("status", failure);
        }
        return Map.of("status", "OK", "uid", user.get("uid"), "id62", user.get("id62"), "extension", user.get("extension"));
    }

    private Map<String, String> personInfo(Map<String, String> user) {
        Map<String, String> info = new LinkedHashMap<>();
        for (String key : List.of("tel", "full_name", "extension", "wx_nickname", "qq_openid", "qq_nickname")) {
            set(info, key, user.get(key));
        }
        Map<String, String> inviter = find("user", u -> u.get("uid").equals(user.get("recomm")));
        if (inviter != null) {
            info.put("recomm_name", inviter.getOrDefault("full_name", inviter.get("name")));
        }
        return info;
    }

    private Map<String, ?> page(Stream<Map<String, String>> items, Map<String, String> p) {
        int page = Integer.parseInt(p.getOrDefault("page", "1")), size = Integer.parseInt(p.getOrDefault("size", "10"));
        return Map.of("list", items.skip((long) (page - 1) * size).limit(size).collect(Collectors.toList()));
    }

    /**
     * Codes and tokens issued here never expire, whereas WeChat's authorization codes lapse after
     * five minutes and its access tokens after two hours.
     */
    private String grant(String kind, String account) {
        String value = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        grants.put(kind + ":" + value, account);
        return value;
    }

    private List<Map<String, String>> records(String kind) {
        return data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private Map<String, String> find(String kind, Predicate<Map<String, String>> test) {
        return records(kind).stream().filter(test).findFirst().orElse(null);
    }

    private long count(String kind, Predicate<Map<String, String>> test) {
        return records(kind).stream().filter(test).count();
    }

    private static void set(Map<String, String> record, String key, String value) {
        if (value == null || value.isEmpty()) {
            record.remove(key);
        } else {
            record.put(key, value);
        }
    }

    private static Map<String, String> without(Map<String, String> record, String key) {
        Map<String, String> copy = new LinkedHashMap<>(record);
        copy.remove(key);
        return copy;
    }

    private static String base62(long n) {
        StringBuilder s = new StringBuilder();
        do {
            s.insert(0, DIGITS.charAt((int) (n % 62)));
            n /= 62;
        } while (n > 0);
        return s.toString();
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String toJson(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> toJson(e.getKey()) + ":" + toJson(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        } else if (value instanceof List) {
            return ((List<?>) value).stream().map(ShopServer::toJson).collect(Collectors.joining(",", "[", "]"));
        } else if (value instanceof Number) {
            return value.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : String.valueOf(value).toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
