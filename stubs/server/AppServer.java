// Stand-in for the app's PHP server (which can't be had): serves only the endpoints the app calls.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final List<String> PHP = List.of("web_ParamSetting.php", "web_CashPointUserLoginRegister.php", "web_ShortUrl.php");
    private static final Pattern FIELD = Pattern.compile(
            "\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+(?:\\.\\d+)?))");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");
    private static final Pattern SHORT = Pattern.compile("/s/([A-Za-z0-9]+)");
    private static final Pattern IMG = Pattern.compile("/img/([\\w-]+)\\.png");
    private static final Pattern WEB = Pattern.compile("/web/([\\w-]+)\\.html");
    private static final String[] USER_FIELDS = {"id", "imei", "oaid", "nickName", "img", "shareCode"};
    private static final String UPPER_DIGITS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String ALNUM = "abcdefghijklmnopqrstuvwxyz" + UPPER_DIGITS;

    private final HttpServer server;
    private final Path settingsFile;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Set<String> shareCodes = new HashSet<>();
    private final Map<String, String> codeByUrl = new HashMap<>();
    private final Map<String, String> urlByCode = new HashMap<>();

    private AppServer(int port, Path settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private static AppServer start(int port, Path settingsFile) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new AppServer(port, settingsFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServer appServer = start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/settings.json"));
        System.out.println("AppServer listening on " + appServer.baseUrl());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Matcher m;
            if (path.startsWith("/phpWebZhuan/") && PHP.contains(path.substring("/phpWebZhuan/".length()))) {
                if (!method.equals("POST")) {
                    send(ex, 405, null, new byte[0]);
                    return;
                }
                Map<String, String> body = readFlatJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String answer = switch (path.substring("/phpWebZhuan/".length())) {
                    case "web_ParamSetting.php" -> settings();
                    case "web_CashPointUserLoginRegister.php" -> loginRegister(body);
                    default -> shortUrl(body.getOrDefault("url", ""));
                };
                send(ex, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
            } else if (!(m = SHORT.matcher(path)).matches() && !(m = IMG.matcher(path)).matches()
                    && !(m = WEB.matcher(path)).matches()) {
                send(ex, 404, null, new byte[0]);
            } else if (!method.equals("GET")) {
                send(ex, 405, null, new byte[0]);
            } else if (m.pattern() == SHORT) {
                String longUrl;
                synchronized (this) {
                    longUrl = urlByCode.get(m.group(1));
                }
                if (longUrl != null) {
                    ex.getResponseHeaders().set("Location", asciiUrl(longUrl));
                }
                send(ex, longUrl != null ? 302 : 404, null, new byte[0]);
            } else if (m.pattern() == IMG) {
                send(ex, 200, "image/png", png(m.group(1)));
            } else {
                Path page = settingsFile.toAbsolutePath().getParent().resolve("web").resolve(m.group(1) + ".html");
                boolean found = Files.isRegularFile(page);
                send(ex, found ? 200 : 404, "text/html; charset=utf-8", found ? Files.readAllBytes(page) : new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + status);
        if (status == 200) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private String settings() {
        try {
            return ok(Files.readString(settingsFile, StandardCharsets.UTF_8).replace("{host}", baseUrl()));
        } catch (IOException e) {
            return fail(500, "读取设置失败: " + e);
        }
    }

    private synchronized String loginRegister(Map<String, String> req) {
        String id = req.getOrDefault("id", "");
        String imei = req.getOrDefault("imei", "");
        String oaid = req.getOrDefault("oaid", "");
        Map<String, String> user = users.get(id);
        for (Map<String, String> u : users.values()) {
            if (user == null && ((!imei.isEmpty() && imei.equals(u.get("imei"))) || (!oaid.isEmpty() && oaid.equals(u.get("oaid"))))) {
                user = u;
            }
        }
        if (user == null) {
            if (imei.isEmpty() && oaid.isEmpty()) {
                return fail(400, "缺少用户或设备标识");
            }
            String newId = String.valueOf(10001 + users.size());
            String shareCode = uniqueCode(UPPER_DIGITS, shareCodes);
            shareCodes.add(shareCode);
            user = new LinkedHashMap<>(Map.of("id", newId, "imei", imei, "oaid", oaid, "nickName", "用户" + newId,
                    "img", baseUrl() + "/img/avatar.png", "shareCode", shareCode));
            users.put(newId, user);
        } else {
            user.replace("imei", "", imei);
            user.replace("oaid", "", oaid);
        }
        StringBuilder data = new StringBuilder("{");
        for (String field : USER_FIELDS) {
            data.append(data.length() > 1 ? "," : "").append(quote(field)).append(':').append(quote(user.get(field)));
        }
        return ok(data.append('}').toString());
    }

    private synchronized String shortUrl(String longUrl) {
        if (longUrl.isEmpty()) {
            return fail(400, "缺少链接");
        }
        String code = codeByUrl.get(longUrl);
        if (code == null) {
            code = uniqueCode(ALNUM, urlByCode.keySet());
            codeByUrl.put(longUrl, code);
            urlByCode.put(code, longUrl);
        }
        return ok("{\"shortUrl\":" + quote(baseUrl() + "/s/" + code) + "}");
    }

    // Header values go out byte by byte, so anything outside printable ASCII is percent-encoded.
    private static String asciiUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            sb.append(b > 0x20 && b < 0x7F ? String.valueOf((char) b) : String.format("%%%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private String uniqueCode(String alphabet, Set<String> taken) {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            if (!taken.contains(sb.toString())) {
                return sb.toString();
            }
        }
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> readFlatJson(String text) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = FIELD.matcher(text);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? unescape(m.group(2)) : m.group(3));
        }
        return fields;
    }

    private static String unescape(String s) {
        return ESCAPE.matcher(s).replaceAll(r -> {
            String e = r.group(1);
            int simple = "bfnrt".indexOf(e.charAt(0));
            String c = e.length() == 5 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
                    : simple >= 0 ? "\b\f\n\r\t".substring(simple, simple + 1) : e;
            return Matcher.quoteReplacement(c);
        });
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static String ok(String data) {
        return "{\"code\":200,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + quote(msg) + "}";
    }
}
