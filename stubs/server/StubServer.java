/*
 * Stand-in for the app's server, which can't be had here: a small working HTTP server on
 * 127.0.0.1. The JVM that runs the app uses it as its HTTP proxy, so every host that the app
 * names reaches it. Ads and videos come from ads.jsonl and videos.jsonl (one JSON object a line),
 * pictures from pics/; users and feedback live in memory while it runs. Every reply is
 * {"status": N, "data": ...}, status 200 on success.
 * Run: java StubServer.java PORT DATA_DIR (PORT 0: a free one); its first line is "port N".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    // users by phone number
    private static final Map<String, Map<String, String>> USERS = new ConcurrentHashMap<>();
    private static Path dataDir;

    public static void main(String[] args) throws IOException {
        dataDir = Path.of(args.length > 1 ? args[1] : ".");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("port " + server.getAddress().getPort());
        System.out.flush();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/pics/") && Files.isRegularFile(dataDir.resolve(path.substring(1)))) {
                send(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve(path.substring(1))));
                return;
            }
            String reply = reply(path, params);
            if (reply == null) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    static String reply(String path, Map<String, String> params) throws IOException {
        String phone = params.getOrDefault("phone", "");
        String passwd = params.get("passwd");
        Map<String, String> user = USERS.get(phone);
        switch (path) {
            case "/api/v10/advertmnt/appinit/get":
                return ok(array(lines("ads.jsonl", 0, Integer.MAX_VALUE)));
            case "/api/v10/videomnt/android/homevideos/search":
                int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
                return ok(array(lines("videos.jsonl", (page - 1) * 10, page * 10)));
            case "/api/v10/register/exist":
                return ok("{\"exist\": " + (user != null) + "}");
            case "/api/v10/sms/send":
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                System.out.println("SMS to " + phone + ": " + code);
                return ok(object(Map.of("smsCode", code)));
            case "/api/v10/register":
                if (user != null || phone.isEmpty() || passwd == null) {
                    return status(40001);
                }
                user = new LinkedHashMap<>();
                user.put("user_uuid", UUID.randomUUID().toString());
                user.put("token", UUID.randomUUID().toString());
                user.put("phoneNum", phone);
                user.put("password", passwd);
                user.put("avatar", "");
                user.put("nickName", "VR" + phone.substring(Math.max(0, phone.length() - 4)));
                for (String field : List.of("sex", "birthday", "constellation", "region", "qq", "wechat", "sina")) {
                    user.put(field, "");
                }
                USERS.put(phone, user);
                return ok(object(user));
            case "/api/v10/login":
                if (user == null) {
                    return status(40004);
                } else if (!user.get("password").equals(passwd)) {
                    return status(40008);
                }
                user.put("token", UUID.randomUUID().toString());
                return ok(object(user));
            case "/api/v10/passwd/modify":
                for (Map<String, String> each : USERS.values()) {
                    if (each.get("user_uuid").equals(params.get("user_uuid"))) {
                        user = each;
                    }
                }
                // falls through: set that user's password
            case "/api/v10/passwd/change":
                if (user == null || passwd == null) {
                    return status(40004);
                }
                user.put("password", passwd);
                return ok("{}");
            case "/api/v10/feedback/submit":
                System.out.println("feedback from " + params.get("user_uuid") + ": " + params.get("content")
                        + " (contact: " + params.get("contact") + ")");
                return ok("{}");
            default:
                return null;
        }
    }

    private static String ok(String data) {
        return "{\"status\": 200, \"data\": " + data + "}";
    }

    private static String status(int status) {
        return "{\"status\": " + status + ", \"data\": {}}";
    }

    private static List<String> lines(String file, int from, int to) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8);
        lines.removeIf(String::isBlank);
        return lines.subList(Math.min(from, lines.size()), Math.min(to, lines.size()));
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String object(Map<String, String> fields) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            json.append(json.length() > 1 ? ", " : "").append(quote(field.getKey())).append(": ").append(quote(field.getValue()));
        }
        return json.append("}").toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
