/*
 * Stand-in for the app's three servers, run on this machine (127.0.0.1 only) on one port (JDK HTTP server behind a small socket front):
 *  - the app's backend: the api/... form posts (users, VIP goods, switches, version, policy page, VIP card, feedback);
 *  - the art-sign maker (make.php?file=4&page=2309): draws the posted name into a PNG and answers its URL;
 *  - the Aliyun OSS object store: path-style PUT /<bucket>/<key> as the OSS SDK sends for an IP endpoint.
 * All data is in memory and starts empty except the server's own catalogue, switches and version record.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** A user record; the field names are the JSON names of loginAndVip.model.User. */
    public static final class User {
        public String username;
        public String password;
        public String nickName;
        public String loginType = "1";
        public String vipType = "";
        public String vipDay = "";
        public int isVip;
        public String orderNo = "";
        public boolean openVipFaild;
    }

    /** A VIP goods row (JSON names of loginAndVip.model.VipGoodsModel); code and days are the server's own. */
    static final class Goods {
        String productKey, productName, productPrice, productOriginalPrice, zPrice, accName, zPaperWork;
        int isSelect;
        transient String code;
        transient int days;

        Goods(String key, String name, String price, String original, String zPrice, String paperWork, int select, String code, int days) {
            productKey = key; productName = name; productPrice = price; productOriginalPrice = original;
            this.zPrice = zPrice; accName = name; zPaperWork = paperWork; isSelect = select; this.code = code; this.days = days;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Map<Integer, StandInServer> RUNNING = new HashMap<>();
    private static final Map<String, User> USERS = new LinkedHashMap<>();
    private static final List<Map<String, String>> FEEDBACK = new ArrayList<>();
    private static final Map<String, byte[]> OBJECTS = new LinkedHashMap<>();
    private static final List<byte[]> ART = new ArrayList<>();
    private static final Map<String, Object> SWITCHES = new LinkedHashMap<>();
    private static final List<Goods> GOODS = Arrays.asList(
            new Goods("vip_forever", "永久会员", "68", "198", "58", "一次开通，永久使用", 1, "0", 0),
            new Goods("vip_year", "年度会员", "38", "98", "32", "365天畅享全部功能", 0, "1", 365),
            new Goods("vip_month", "月度会员", "18", "38", "15", "30天畅享全部功能", 0, "2", 30));
    private static int latestVersionCode = 195;
    private static String latestVersionName = "1.9.5";
    private static String latestRenewContent = "";
    private static boolean latestForce = false;
    private static boolean goodsOffered = true;
    private static String policyPage = "policy.html";
    private static int requestCount = 0;

    static {
        SWITCHES.put("payReferer", "");
        SWITCHES.put("payMethod", 1);
        SWITCHES.put("wxPayMethod", 1);
        SWITCHES.put("if_need_vip", false);
    }

    private final ServerSocket front;
    private final HttpServer http;

    private StandInServer(ServerSocket front, HttpServer http) {
        this.front = front;
        this.http = http;
    }

    /**
     * Starts the server on 127.0.0.1:port, or returns the one already running there. The port's socket takes OSS PUTs
     * itself (the OSS SDK reads the response header names case-sensitively, and the JDK server rewrites them, e.g.
     * "Etag"), and passes every other connection through to the JDK HTTP server on a free port.
     */
    public static synchronized StandInServer start(int port) throws IOException {
        StandInServer running = RUNNING.get(port);
        if (running != null) return running;
        System.setProperty("java.awt.headless", "true");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-" + port);
            t.setDaemon(true);
            return t;
        });
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/", StandInServer::handle);
        http.start();
        running = new StandInServer(front, http);
        RUNNING.put(port, running);
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> serve(client, http.getAddress().getPort(), pool));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        start(port);
        System.out.println("StandInServer on http://127.0.0.1:" + port + "/");
        new CountDownLatch(1).await();
    }

    // ---- admin methods for tests and the start command ----

    /** Adds (or replaces) a user; passwordHash is what the app sends (support.PasswordEncoder, MD5 hex). */
    public static synchronized User addUser(String username, String passwordHash, boolean isVip) {
        User u = new User();
        u.username = username;
        u.nickName = username;
        u.password = passwordHash;
        if (isVip) grantVip(u, GOODS.get(0), "");
        USERS.put(username, u);
        return u;
    }

    /** Sets one switch of SwitchSetData: "if_need_vip", "payMethod", "wxPayMethod", "payReferer". */
    public static synchronized void setSwitch(String name, Object value) {
        SWITCHES.put(name, value);
    }

    /** Sets the latest version record that api/appIsRenew compares the posted versionCode with. */
    public static synchronized void setLatestVersion(int versionCode, String versionName, String renewContent, boolean force) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestRenewContent = renewContent;
        latestForce = force;
    }

    /** false: api/queryVipPriceByKey answers an empty catalogue (true again restores the goods). */
    public static synchronized void setGoodsOffered(boolean offered) {
        goodsOffered = offered;
    }

    /** The policy page api/getPolicyInfo names; null: the server has none (code 201). */
    public static synchronized void setPolicyPage(String pageUrl) {
        policyPage = pageUrl;
    }

    public static synchronized Map<String, User> users() {
        return new LinkedHashMap<>(USERS);
    }

    /** The posted feedback forms of api/saveContact, oldest first. */
    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(FEEDBACK);
    }

    /** The uploaded objects by "bucket/key". */
    public static synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<>(OBJECTS);
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
            } else {
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                Object reply = post(path, form, base);
                if (reply == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static synchronized Object post(String path, Map<String, String> f, String base) {
        User user = USERS.get(f.get("username"));
        switch (path) {
            case "api/userIsVip":
                user = USERS.get(f.get("userId"));
                return user == null ? reply(-1, "用户不存在", null) : reply(200, "", user);
            case "api/updatePswOnNew":
                if (user == null) return reply(-1, "用户不存在", null);
                if (!Objects.equals(user.password, f.get("oldPsw"))) return reply(201, "旧密码错误", null);
                user.password = f.get("newPsw");
                return reply(200, "修改成功", user);
            case "api/delAccount":
                if (user == null || !Objects.equals(user.password, f.get("password"))) return reply(-1, "账号或密码错误", null);
                USERS.remove(user.username);
                return reply(200, "注销成功", null);
            case "api/updateVip":
                Goods goods = null;
                for (Goods g : GOODS) if (g.code.equals(f.get("vipType"))) goods = g;
                if (user == null || !Objects.equals(user.password, f.get("psw"))) return reply(-1, "账号或密码错误", null);
                if (goods == null) return reply(201, "会员类型错误", null);
                grantVip(user, goods, f.get("orderNo"));
                return reply(200, "开通成功", user);
            case "api/queryVipPriceByKey":
                return reply(200, "", goodsOffered ? GOODS : new ArrayList<>());
            case "api/switch/getSwitchValueByParam":
                Map<String, Object> r = reply(200, "", null);
                r.put("data", new LinkedHashMap<>(SWITCHES));
                return r;
            case "api/appIsRenew":
                if (parseInt(f.get("versionCode")) >= latestVersionCode) return reply(201, "已是最新版本", null);
                Map<String, Object> v = new LinkedHashMap<>();
                v.put("appName", "电子签名");
                v.put("versionName", latestVersionName);
                v.put("renewContent", latestRenewContent);
                v.put("isRenew", latestForce ? 1 : 0);
                v.put("apkUrl", base + "apk/" + latestVersionCode + ".apk");
                return reply(200, "", v);
            case "api/getPolicyInfo":
                if (policyPage == null) return reply(201, "暂无隐私政策", null);
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("id", 1);
                p.put("pageUrl", policyPage);
                return reply(200, "", p);
            case "api/vip/queryVipCardConfig":
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("imageUrl", base + "vipcard.png");
                return reply(200, "", c);
            case "api/saveContact":
                FEEDBACK.add(new LinkedHashMap<>(f));
                return reply(200, "提交成功", new ArrayList<>());
            case "make.php":
                return makeArt(f, base);
            default:
                return null;
        }
    }

    private static void grantVip(User u, Goods goods, String orderNo) {
        u.isVip = 1;
        u.vipType = goods.code;
        u.vipDay = goods.days == 0 ? "" : String.valueOf(goods.days);
        u.orderNo = orderNo;
    }

    private static Map<String, Object> reply(int code, String msg, Object obj) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("msg", msg);
        if (obj != null) r.put("obj", obj);
        return r;
    }

    private static void get(HttpExchange ex, String path) throws IOException {
        byte[] png = null;
        synchronized (StandInServer.class) {
            if (path.startsWith("art/") && path.endsWith(".png")) {
                int n = parseInt(path.substring(4, path.length() - 4));
                if (n >= 0 && n < ART.size()) png = ART.get(n);
            }
        }
        if (png != null) {
            send(ex, 200, "image/png", png);
        } else if (path.equals("vipcard.png")) {
            send(ex, 200, "image/png", drawText("VIP", 600, 300, new Color(0x3A2A12), new Color(0xF2D49B), Font.SANS_SERIF, Font.BOLD, null));
        } else if (path.equals("policy.html")) {
            send(ex, 200, "text/html; charset=utf-8", page("隐私政策",
                    "<p>本应用仅在您使用相关功能时处理必要的信息：账号信息用于登录与会员服务，反馈内容用于改进产品。</p>"
                            + "<p>我们不会向第三方出售您的个人信息。</p>").getBytes(StandardCharsets.UTF_8));
        } else if (path.isEmpty()) {
            send(ex, 200, "text/html; charset=utf-8", page("艺术签名", "<p>输入姓名，选择样式，生成您的艺术签名。</p>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The art-sign maker: id = name, id2 = style key, id4 = text colour, id5 = shadow colour, id6 = background. */
    private static Object makeArt(Map<String, String> f, String base) {
        Map<String, Object> r = new LinkedHashMap<>();
        List<Object> zhenbi = new ArrayList<>();
        r.put("zhenbi", zhenbi);
        String name = f.get("id");
        if (name == null || name.trim().isEmpty()) return r;
        int style = Math.abs(String.valueOf(f.get("id2")).hashCode());
        String[] families = {Font.SERIF, Font.SANS_SERIF, Font.MONOSPACED, Font.DIALOG};
        byte[] png = drawText(name, 600, 200, color(f.get("id4"), Color.BLACK), color(f.get("id6"), Color.WHITE),
                families[style % 4], (style / 4) % 4, color(f.get("id5"), null));
        ART.add(png);
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("info", Arrays.asList(base + "art/" + (ART.size() - 1) + ".png"));
        zhenbi.add(model);
        return r;
    }

    private static Font cjkFont;

    /** The family where it has the text's glyphs, else the CJK font of Robolectric's native runtime on the classpath. */
    private static synchronized Font font(String family, int style, String text) {
        Font font = new Font(family, style, 1);
        if (font.canDisplayUpTo(text) == -1) return font;
        if (cjkFont == null) {
            try (InputStream in = StandInServer.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")) {
                cjkFont = Font.createFont(Font.TRUETYPE_FONT, in);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return cjkFont.deriveFont(style);
    }

    private static byte[] drawText(String text, int w, int h, Color fg, Color bg, String family, int style, Color shadow) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        int size = h / 2;
        Font font = font(family, style, text);
        g.setFont(font.deriveFont((float) size));
        while (size > 10 && g.getFontMetrics().stringWidth(text) > w - 40) g.setFont(font.deriveFont((float) --size));
        int x = (w - g.getFontMetrics().stringWidth(text)) / 2;
        int y = (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
        if (shadow != null && !shadow.equals(fg)) {
            g.setColor(shadow);
            g.drawString(text, x + 3, y + 3);
        }
        g.setColor(fg);
        g.drawString(text, x, y);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Color color(String hex, Color fallback) {
        try {
            return Color.decode(hex);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** One connection on the port: OSS PUTs are answered here, anything else is piped to the JDK HTTP server. */
    private static void serve(Socket client, int httpPort, ExecutorService pool) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            in.mark(4);
            byte[] method = new byte[4];
            int n = 0;
            for (int r; n < 4 && (r = in.read(method, n, 4 - n)) > 0; ) n += r;
            in.reset();
            // Only PUT is handled as OSS here. A GET for an uploaded bucket/key path falls to
            // get(), which serves only the art PNGs, the VIP card, the policy page and the home
            // page, so no object comes back, where OSS would return it.
            if (n == 4 && new String(method, StandardCharsets.ISO_8859_1).equals("PUT ")) {
                putObject(in, c.getOutputStream());
                return;
            }
            try (Socket back = new Socket("127.0.0.1", httpPort)) {
                pool.execute(() -> {
                    try {
                        copy(back.getInputStream(), c.getOutputStream());
                    } catch (IOException ignored) {
                    } finally {
                        try {
                            client.close();
                        } catch (IOException ignored) {
                        }
                    }
                });
                copy(in, back.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    /** OSS PutObject (path style /<bucket>/<key>): stores the body, answers ETag, request id and CRC-64 as OSS names them. */
    private static void putObject(InputStream in, OutputStream out) throws IOException {
        // Every PUT is stored and answered 200 without any check of the Authorization signature,
        // the bucket or a Content-MD5 header. A malformed request just closes the connection
        // without an answer, where OSS answers such cases with an XML error.
        String target = readLine(in).split(" ")[1];
        int length = 0;
        boolean chunked = false;
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            String name = line.substring(0, line.indexOf(':')).trim().toLowerCase();
            String value = line.substring(line.indexOf(':') + 1).trim();
            if (name.equals("content-length")) length = Integer.parseInt(value);
            if (name.equals("transfer-encoding")) chunked = value.equalsIgnoreCase("chunked");
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int size = chunked ? Integer.parseInt(readLine(in).split(";")[0].trim(), 16) : length; size > 0;
             size = chunked ? Integer.parseInt(readLine(in).split(";")[0].trim(), 16) : 0) {
            byte[] part = new byte[size];
            for (int n = 0, r; n < size; n += r) if ((r = in.read(part, n, size - n)) < 0) throw new IOException("short body");
            body.write(part);
            if (chunked) readLine(in);
        }
        byte[] data = body.toByteArray();
        int id;
        synchronized (StandInServer.class) {
            OBJECTS.put(URI.create(target).getPath().substring(1), data);
            id = ++requestCount;
        }
        String md5;
        try {
            md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        String head = "HTTP/1.1 200 OK\r\nETag: \"" + md5 + "\"\r\nx-oss-request-id: " + String.format("STANDIN%017d", id)
                + "\r\nx-oss-hash-crc64ecma: " + Long.toUnsignedString(crc64(data)) + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.append((char) b);
        }
        return line.toString();
    }

    /** CRC-64/ECMA-182 in the reflected form OSS uses (CRC-64/XZ: poly 0xC96C5795D7870F42, init and xor-out all ones). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return form;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
