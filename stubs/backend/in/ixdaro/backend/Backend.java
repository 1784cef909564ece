// Stands in for the PHP backend (http://<any host>/res/<name>.php, its pictures and menu PDFs) and for
// the phone network that carries its texts. An HTTP server on 127.0.0.1 that the app reaches as its HTTP
// proxy (http.proxyHost/http.proxyPort); data in memory, seeded from stubs/backend/seed.txt; every answer
// is computed from the request and that data. Texts it "sends" go to outbox().
package in.ixdaro.backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {
    static final String BASE = "http://booking-api.example/";
    static final Map<String, String> FIELDS = Map.ofEntries(
            Map.entry("branch", "id,name,detail,dcharge,dminutes"),
            Map.entry("category", "id,name,image"),
            Map.entry("item", "id,category,name,image,price,veg,course,description"),
            Map.entry("offer", "branch,item,newprice"),
            Map.entry("table", "branch,id,number,description,type"),
            Map.entry("room", "branch,id,number,description,type,half,full"),
            Map.entry("banquet", "branch,id,number,description,type,half,full"),
            Map.entry("menu", "branch,id,title,type,min,max,description,pdf"),
            Map.entry("slot", "index,text"),
            Map.entry("coupon", "code,percent,active"),
            Map.entry("hours", "open,close"),
            Map.entry("terms", "text"),
            Map.entry("user", "mobile,password,name,email,city,homeaddress,verified,code,token,photo,rating,review"));

    private final Map<String, List<Map<String, String>>> data = new HashMap<>(); // also "order", "line", "booking"
    private final List<String[]> outbox = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1001;
    private HttpServer server;

    public static Backend start() {
        try {
            Backend b = new Backend();
            for (String line : Files.readAllLines(Path.of("stubs/backend/seed.txt"), UTF_8)) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                if (!FIELDS.containsKey(f[0])) throw new IllegalArgumentException("seed.txt: unknown kind " + f[0]);
                String[] names = FIELDS.get(f[0]).split(",");
                Map<String, String> r = new LinkedHashMap<>();
                for (int i = 0; i < names.length; i++) r.put(names[i], i + 1 < f.length ? f[i + 1].trim() : "");
                b.rows(f[0]).add(r);
            }
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            b.server.createContext("/", b::serve);
            b.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(b.port()));
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() { return server.getAddress().getPort(); }

    public synchronized List<String[]> outbox() { return new ArrayList<>(outbox); }

    public synchronized List<String> requests() { return new ArrayList<>(requests); }

    public synchronized Map<String, String> user(String mobile) {
        Map<String, String> u = find("user", "mobile", mobile);
        return u == null ? null : new LinkedHashMap<>(u);
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), raw = ex.getRequestURI().getRawQuery();
        requests.add(path + "?" + (raw == null ? "" : raw));
        int code = 200;
        String type;
        byte[] body;
        try {
            Map<String, String> q = parse("POST".equals(ex.getRequestMethod())
                    ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : raw);
            if (path.endsWith(".php")) {
                type = "application/json; charset=utf-8";
                List<String[]> out = answer(path.substring(path.lastIndexOf('/') + 1, path.length() - 4), q);
                if (out == null) code = 404;
                body = out == null ? new byte[0] : json(out).getBytes(UTF_8);
            } else if (path.endsWith(".pdf")) {
                type = "application/pdf";
                body = "%PDF-1.4\n% placeholder menu\n%%EOF\n".getBytes(UTF_8);
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] photo = path.contains("/customerphoto/") ? photos.get(name) : null;
                type = photo != null && !name.endsWith(".png") ? "image/jpeg" : "image/png";
                body = photo != null ? photo : png(path.hashCode() & 0xffffff);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> q = new HashMap<>();
        if (query == null) return q;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String v = kv.length > 1 ? kv[1] : "";
            try {
                v = URLDecoder.decode(v, UTF_8);
            } catch (IllegalArgumentException e) { // a raw '%' the client did not encode: keep it as sent
            }
            q.put(kv[0], v);
        }
        return q;
    }

    static String json(List<String[]> entries) {
        StringBuilder sb = new StringBuilder("{\"item\":[");
        for (int i = 0; i < entries.size(); i++) {
            sb.append(i > 0 ? ",{" : "{");
            String[] e = entries.get(i);
            for (int k = 0; k < e.length; k++) {
                sb.append(k > 0 ? "," : "").append("\"p").append(k + 1).append("\":\"");
                for (char c : (e[k] == null ? "" : e[k]).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }

    // ---- endpoints: each answer is a list of entries, p1..pN in order; null = unknown endpoint ----

    private List<String[]> answer(String name, Map<String, String> q) {
        String p1 = p(q, "p1"), p2 = p(q, "p2"), p3 = p(q, "p3"), p4 = p(q, "p4");
        Map<String, String> u = login(p1, p2);
        List<String[]> out = new ArrayList<>();
        switch (name) {
            // accounts
            case "register": {
                String mobile = p3;
                if (mobile.isEmpty()) return one("0", "Please enter your mobile number");
                if (find("user", "mobile", mobile) != null) return one("0", "This mobile number is already registered");
                String code = String.valueOf(1000 + random.nextInt(9000));
                rows("user").add(rec("mobile", mobile, "password", p4, "name", p1, "email", p2, "city", "",
                        "homeaddress", "", "verified", "N", "code", code, "token", "", "photo", "", "rating", "", "review", ""));
                outbox.add(new String[]{mobile, "Your Sunrise Kitchen code is: " + code});
                return one("1", "Registered. A code was sent to " + mobile);
            }
            case "mobileotpverify": {
                Map<String, String> r = find("user", "mobile", p1);
                if (r == null || r.get("code").isEmpty() || !r.get("code").equals(p2)) return one("0", "Wrong verification code");
                r.put("verified", "Y");
                return one("1", "Mobile number verified");
            }
            case "login":
                if (u == null) return one("-1", "Wrong mobile number or password");
                return one("1", u.get("name"), "Active", u.get("verified"), "N", u.get("email"), "user", u.get("homeaddress"));
            case "fpassword": {
                Map<String, String> r = find("user", "mobile", p1);
                if (r == null) return one("0", "This mobile number is not registered");
                StringBuilder pw = new StringBuilder();
                for (int i = 0; i < 6; i++) pw.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
                r.put("password", pw.toString());
                outbox.add(new String[]{p1, "Your new password is: " + pw + " - Team Sunrise Kitchen"});
                return one("1", "A new password was sent to " + p1);
            }
            // food
            case "gbranch":
                return map(rows("branch"), r -> new String[]{"1", r.get("id"), r.get("name"), r.get("detail")});
            case "gcategory":
                return map(rows("category"), r -> new String[]{"1", r.get("id"), r.get("name"), r.get("image")});
            case "gitem":
                return map(where("item", "category", p1), r -> new String[]{"1", r.get("id"), r.get("name"), r.get("image"),
                        r.get("price"), r.get("veg"), r.get("course"), r.get("description")});
            case "goffer":
                return map(where("offer", "branch", p1), o -> {
                    Map<String, String> r = find("item", "id", o.get("item"));
                    return new String[]{"1", r.get("id"), r.get("name"), r.get("image"), r.get("price"), r.get("veg"),
                            r.get("course"), o.get("newprice")};
                });
            case "ucartmaster": {
                if (u == null) return one("0", "Please login to place an order");
                Map<String, String> h = rows("hours").get(0);
                int t = minutes(p(q, "p10"));
                if (t >= 0 && (t < minutes(h.get("open")) || t >= minutes(h.get("close"))))
                    return one("-5", "We deliver from " + h.get("open") + " to " + h.get("close"));
                int total = toInt(p4);
                float discount = discount(p(q, "p8"), total);
                Map<String, String> o = rec("id", String.valueOf(nextId++), "mobile", p1, "branch", p(q, "p7"),
                        "count", p3, "total", String.valueOf(total), "coupon", p(q, "p8"), "amount", num(total - discount),
                        "address", p(q, "p9"), "delivery", p(q, "p10"), "time", now(), "status", "Pending", "paymode", "", "reason", "");
                rows("order").add(o);
                return one("1", o.get("id"));
            }
            case "ucartdetail": {
                Map<String, String> o = order(u, p3);
                if (o == null) return one("0", "Unknown order");
                rows("line").removeIf(l -> l.get("order").equals(p3));
                String[] ids = p4.split(","), names = p(q, "p5").split(","), prices = p(q, "p6").split(","),
                        qtys = p(q, "p7").split(","), amounts = p(q, "p8").split(","), remarks = p(q, "p11").split(",");
                for (int i = 0; i < ids.length; i++) {
                    if (ids[i].isEmpty()) continue;
                    rows("line").add(rec("order", p3, "item", ids[i], "name", at(names, i), "price", at(prices, i),
                            "qty", at(qtys, i), "amount", at(amounts, i), "remark", at(remarks, i)));
                }
                return one("1", "Order lines saved");
            }
            case "usetpaymentmode": {
                Map<String, String> o = order(u, p3);
                if (o == null) return one("0", "Unknown order");
                o.put("status", "New Order");
                o.put("paymode", p4);
                return one("1", "Order placed");
            }
            case "gcarthistory":
                if (u == null) return one("0", "Wrong mobile number or password");
                for (Map<String, String> o : where("order", "mobile", p1)) {
                    if (o.get("paymode").isEmpty()) continue;
                    Map<String, String> b = find("branch", "id", o.get("branch"));
                    out.add(0, new String[]{"1", o.get("id"), o.get("time"), o.get("count"), o.get("amount"), o.get("paymode"),
                            now(), o.get("status"), b == null ? "0" : b.get("dcharge"), b == null ? "0" : b.get("dminutes"), "", ""});
                }
                return out;
            case "gcarthistory2":
                if (order(u, p3) == null) return one("0", "Unknown order");
                return map(where("line", "order", p3), l -> {
                    Map<String, String> r = find("item", "id", l.get("item"));
                    return new String[]{"1", l.get("item"), l.get("name"), l.get("price"), l.get("qty"), l.get("amount"),
                            r == null ? "" : r.get("image"), r == null ? "N" : r.get("veg")};
                });
            case "gcarthistory3": {
                Map<String, String> o = order(u, p3);
                if (o == null) return one("1", "No such order");
                if (!o.get("status").equals("New Order")) return one("1", "This order can no longer be cancelled");
                o.put("status", "Cancelled By User");
                o.put("reason", p4);
                return one("0", "Order cancelled");
            }
            case "giscouponactive":
                return one(find("coupon", "active", "Y") != null ? "1" : "0");
            case "vcouponcode": {
                Map<String, String> c = coupon(p3);
                if (c == null) return one("0", "", "This coupon code is not valid");
                return one("1", String.valueOf(discount(p3, toInt(p4))), "Coupon applied: " + c.get("percent") + "% off");
            }
            case "gterms":
                return one("1", rows("terms").get(0).get("text"));
            // bookings
            case "gtable":
                return map(free("table", p(q, "p5"), p1, p2), r -> new String[]{"1", r.get("id"), r.get("number"),
                        r.get("description"), r.get("type")});
            case "groom":
            case "gbanquet":
                return map(free(name.substring(1), p3, p1, p2), r -> new String[]{"1", r.get("id"), r.get("number"),
                        r.get("description"), r.get("type"), r.get("half"), r.get("full")});
            case "utable":
            case "uroom":
            case "ubanquet":
            case "umenu": {
                String kind = name.substring(1);
                if (u == null) return one("0", "Please login to book");
                Map<String, String> r = find(kind, "id", p3);
                if (r == null || !r.get("branch").equals(p(q, "p6"))) return one("0", "No such " + kind + " at this branch");
                if (!kind.equals("menu") && !free(kind, r.get("branch"), p4, p(q, "p5")).contains(r))
                    return one("0", "Already booked for that date and time");
                Map<String, String> b = rec("kind", kind, "id", String.valueOf(nextId++), "item", p3, "branch", p(q, "p6"),
                        "mobile", p1, "date", p4, "day", day(p4), "slot", p(q, "p5").trim(), "status", "New",
                        "occasion", p(q, "p7"), "persons", p(q, "p8"), "budget", p(q, "p9"), "reason", "");
                rows("booking").add(b);
                return one("1", "Booked, booking id " + b.get("id"));
            }
            case "gtablehistory":
            case "groomhistory":
            case "gmenuhistory": {
                String kind = name.substring(1, name.length() - 7);
                if (u == null) return one("0", "Wrong mobile number or password");
                for (Map<String, String> b : where("booking", "mobile", p1)) {
                    if (!b.get("kind").equals(kind)) continue;
                    Map<String, String> r = find(kind, "id", b.get("item"));
                    Map<String, String> s = find("slot", "index", b.get("slot"));
                    out.add(0, new String[]{"1", b.get("id"), r.get(kind.equals("menu") ? "title" : "number"), r.get("type"),
                            b.get("date"), s == null ? "Slot " + b.get("slot") : s.get("text"), b.get("status")});
                }
                return out;
            }
            case "gtablehistory2":
            case "groomhistory2":
            case "gmenuhistory2": {
                Map<String, String> b = find("booking", "id", p3);
                if (u == null || b == null || !b.get("mobile").equals(p1) || !name.equals("g" + b.get("kind") + "history2"))
                    return one("1", "No such booking");
                if (!b.get("status").equals("New")) return one("1", "Only a new booking can be cancelled");
                b.put("status", "Cancelled by User");
                b.put("reason", p4);
                return one("0", "Booking cancelled");
            }
            case "groom2": {
                Map<String, String> r = FIELDS.containsKey(p2) ? find(p2, "id", p1) : null;
                if (r == null || !r.containsKey("branch")) return one("0", "No pictures");
                String label = r.containsKey("title") ? r.get("title") : r.get("number");
                String pic = BASE + "res/pics/" + p2 + "-" + p1 + "-";
                return List.of(new String[]{"1", pic + "1.png", label + " - front"}, new String[]{"1", pic + "2.png", label + " - inside"});
            }
            case "gmenu":
                return map(where("menu", "branch", p1), r -> new String[]{"1", r.get("id"), r.get("title"), r.get("type"),
                        r.get("min"), r.get("max"), r.get("description"), BASE + "res/menupdf/" + r.get("pdf")});
            // profile
            case "gprofile":
                if (u == null) return one("0", "Wrong mobile number or password");
                return one("1", u.get("name"), u.get("email"), u.get("homeaddress"), u.get("mobile"), u.get("city"));
            case "cprofile": {
                Map<String, String> r = find("user", "mobile", p1);
                if (r == null) return one("0", "This mobile number is not registered");
                r.putAll(rec("name", p2, "email", p3, "city", p4, "homeaddress", p(q, "p5")));
                return one("1", "Profile updated");
            }
            case "gphoto":
                return u == null ? one("0", "") : one("1", u.get("photo"));
            case "uphoto": {
                Map<String, String> r = find("user", "mobile", p(q, "mobile"));
                if (r == null) return one("0", "This mobile number is not registered");
                photos.put(p(q, "filename"), Base64.getMimeDecoder().decode(p(q, "image")));
                r.put("photo", p(q, "filename"));
                return one("1", r.get("photo"));
            }
            case "urate": {
                Map<String, String> r = find("user", "mobile", p1);
                if (r == null) return one("0", "This mobile number is not registered");
                r.put("rating", p2);
                r.put("review", p3);
                return one("1", "Thank you for your review");
            }
            case "ugcm": {
                Map<String, String> r = find("user", "mobile", p1);
                if (r == null) return one("0", p2);
                r.put("token", p2);
                return one("1", p2);
            }
            default:
                return null;
        }
    }

    // ---- data helpers ----

    private List<Map<String, String>> rows(String kind) { return data.computeIfAbsent(kind, k -> new ArrayList<>()); }

    private List<Map<String, String>> where(String kind, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows(kind)) if (value.equals(r.get(key))) out.add(r);
        return out;
    }

    private Map<String, String> find(String kind, String key, String value) {
        List<Map<String, String>> l = where(kind, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private Map<String, String> login(String mobile, String password) {
        Map<String, String> u = find("user", "mobile", mobile);
        return u != null && !mobile.isEmpty() && u.get("password").equals(password) ? u : null;
    }

    private Map<String, String> order(Map<String, String> user, String id) {
        Map<String, String> o = find("order", "id", id);
        return user != null && o != null && o.get("mobile").equals(user.get("mobile")) ? o : null;
    }

    private Map<String, String> coupon(String code) {
        Map<String, String> c = find("coupon", "code", code);
        return c != null && c.get("active").equals("Y") ? c : null;
    }

    private float discount(String code, int total) {
        Map<String, String> c = coupon(code);
        return c == null ? 0f : total * toInt(c.get("percent")) / 100f;
    }

    /** The tables/rooms/halls of a branch not booked (and not cancelled) for that date and slot. */
    private List<Map<String, String>> free(String kind, String branch, String date, String slot) {
        List<Map<String, String>> out = where(kind, "branch", branch);
        for (Map<String, String> b : where("booking", "kind", kind))
            if (!b.get("status").startsWith("Cancelled") && b.get("day").equals(day(date)) && b.get("slot").equals(slot.trim()))
                out.removeIf(r -> r.get("id").equals(b.get("item")));
        return out;
    }

    // ---- small helpers ----

    private static String p(Map<String, String> q, String key) { return q.getOrDefault(key, ""); }

    private static List<String[]> one(String... values) { return List.<String[]>of(values); }

    private static List<String[]> map(List<Map<String, String>> rows, Function<Map<String, String>, String[]> f) {
        List<String[]> out = new ArrayList<>();
        for (Map<String, String> r : rows) out.add(f.apply(r));
        return out;
    }

    private static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String num(float f) { return f == (int) f ? String.valueOf((int) f) : String.valueOf(f); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    /** Same key for d-m-yyyy (gtable) and y-m-d (the others), padded or not: "y-m-d" without padding. */
    static String day(String date) {
        String[] p = date.trim().split("[-/]");
        if (p.length != 3) return date.trim();
        int a = toInt(p[0]), b = toInt(p[1]), c = toInt(p[2]);
        return a > 31 ? a + "-" + b + "-" + c : c + "-" + b + "-" + a;
    }

    /** Minutes after midnight of the first "H:MM" (with optional AM/PM) in the text, or -1 if none. */
    static int minutes(String text) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})\\s*([AaPp][Mm])?").matcher(text);
        if (!m.find()) return -1;
        int h = Integer.parseInt(m.group(1)) % 12;
        boolean pm = m.group(3) != null ? m.group(3).equalsIgnoreCase("pm") : Integer.parseInt(m.group(1)) >= 12;
        return (h + (pm ? 12 : 0)) * 60 + Integer.parseInt(m.group(2));
    }

    /** A small solid-colour PNG (placeholder for every picture the backend serves). */
    static byte[] png(int rgb) {
        int w = 64, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (1 + w * 3);
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] z = new byte[raw.length + 64];
        int n = d.deflate(z);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", Arrays.copyOf(z, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        out.writeBytes(type.getBytes(UTF_8));
        out.writeBytes(body);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
