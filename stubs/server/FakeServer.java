/*
 * A stand-in for the FamilyDoctor app's backend (the hosts named in unnamed.ApiConfig and the news hosts in
 * the code), which cannot be had. It serves only the endpoints the app calls (routes in Api.java), on the JDK's
 * com.sun.net.httpserver, with in-memory data seeded from stubs/server/seed.json. The app reaches it through a
 * setting, not a code change: -Djdk.net.hosts.file=stubs/server/hosts maps every host name to 127.0.0.1, and
 * -Djavax.net.ssl.trustStore=target/server-trust.jks trusts the self-signed key made by start().
 *
 * Tests: call FakeServer.start() before any HTTPS call (start() writes the trust store the JVM reads on its first
 * HTTPS use) and FakeServer.stop() at the end; FakeServer.reset() reloads the seed between tests.
 * Alone: java -cp <classes>:<fastjson jar> server.FakeServer (ports 80/443 need root; -Dserver.httpPort=8080
 * -Dserver.httpsPort=8443 for a non-root run; -Dserver.seed / -Dserver.hosts name other seed and hosts files).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class FakeServer {
    static final String PASSWORD = "changeit";
    static final Map<String, Api.Route> ROUTES = new HashMap<>();
    /** Paths answered without a login token. */
    static final List<String> OPEN = new ArrayList<>();
    static HttpServer http, https;
    static ExecutorService pool;
    static JSONObject db;
    /** token -> {uid, teamId, jwt} */
    static final Map<String, JSONObject> sessions = new HashMap<>();
    /** phone -> {code, expires} */
    static final Map<String, JSONObject> codes = new HashMap<>();
    static long nextId;

    static {
        Api.routes();
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        reset();
        String host = System.getProperty("server.host", "127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "fake-server"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("server.httpPort", 80)), 50);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(host, Integer.getInteger("server.httpsPort", 443)), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https = s;
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", FakeServer::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        http = https = null;
    }

    /** Reloads the seed file and ends every login and issued code. */
    public static synchronized void reset() throws Exception {
        String seed = System.getProperty("server.seed", "stubs/server/seed.json");
        db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        sessions.clear();
        codes.clear();
        nextId = 20000;
    }

    /** The SMS code last issued to this phone (the app is sent it too), or null. */
    public static synchronized String issuedCode(String phone) {
        JSONObject c = codes.get(phone);
        return c == null ? null : c.getString("code");
    }

    /** The live data, for tests to look at what was stored. */
    public static synchronized JSONObject data() {
        return db;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("FakeServer on http :" + http.getAddress().getPort() + " and https :" + https.getAddress().getPort()
                + ", trust store " + trustStore());
        Thread.currentThread().join();
    }

    static String trustStore() {
        return System.getProperty("javax.net.ssl.trustStore", "target/server-trust.jks");
    }

    /** Makes the key store and the trust store with the JDK's keytool when either is missing. */
    static SSLContext sslContext() throws Exception {
        File trust = new File(trustStore()), keys = new File(trust.getAbsoluteFile().getParentFile(), "server-keys.jks");
        if (!keys.exists() || !trust.exists()) {
            keys.getParentFile().mkdirs();
            keys.delete();
            trust.delete();
            File cer = new File(keys.getParentFile(), "server.cer");
            String tool = System.getProperty("java.home") + "/bin/keytool", ks = keys.getPath();
            String san = "SAN=" + hostNames().stream().map(h -> "dns:" + h).collect(Collectors.joining(",")) + ",ip:127.0.0.1";
            keytool(tool, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=clinic.example", "-ext", san, "-keystore", ks, "-storetype", "JKS", "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool(tool, "-exportcert", "-alias", "server", "-keystore", ks, "-storepass", PASSWORD, "-file", cer.getPath());
            keytool(tool, "-importcert", "-noprompt", "-alias", "server", "-file", cer.getPath(), "-keystore", trust.getPath(),
                    "-storetype", "JKS", "-storepass", PASSWORD);
            cer.delete();
        }
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void keytool(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + String.join(" ", cmd));
    }

    /** The host names of the hosts file (the certificate's names). */
    static List<String> hostNames() throws Exception {
        return Files.readAllLines(Paths.get(System.getProperty("server.hosts", "stubs/server/hosts"))).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .map(l -> l.split("\\s+")[1]).collect(Collectors.toList());
    }

    /** One request as the routes see it: merged query, form and multipart fields, uploaded files, the caller. */
    static final class Req {
        String method, path, base, token;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<JSONObject> files = new ArrayList<>();
        JSONObject session, doctor;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        String need(String k, String message) {
            if (s(k).isEmpty()) throw new Bad(message);
            return s(k);
        }

        int i(String k, int def) {
            try {
                return s(k).isEmpty() ? def : Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                throw new Bad("参数格式错误：" + k);
            }
        }

        String uid() {
            return doctor.getString("uid");
        }

        /** The caller's working team: doctorTeamID when it is one of the doctor's teams, else the team picked at login. */
        JSONObject team() {
            String id = doctor.getJSONArray("teams").contains(s("doctorTeamID")) ? s("doctorTeamID") : session.getString("teamId");
            JSONObject t = id == null ? null : first("teams", x -> id.equals(x.getString("doctorTeamID")));
            if (t == null) throw new Bad("您还未加入团队，无法使用此功能");
            return t;
        }

        String teamId() {
            return team().getString("doctorTeamID");
        }

        String unitId() {
            return team().getString("unitID");
        }

        String url(String path) {
            return path == null || path.isEmpty() || path.startsWith("http") ? path : base + path;
        }
    }

    /** A refused request: answered with status 1 and this message. */
    static final class Bad extends RuntimeException {
        Bad(String message) {
            super(message);
        }
    }

    /** A reply that is not JSON (files, pages) or not 200. */
    static final class Raw {
        final int code;
        final String type;
        final byte[] body;

        Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static void handle(HttpExchange ex) {
        Object out;
        try {
            Req r = parse(ex);
            Api.Route route = ROUTES.get(r.path);
            String key = r.path;
            if (route == null) {
                for (Map.Entry<String, Api.Route> e : ROUTES.entrySet())
                    if (e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) { route = e.getValue(); key = e.getKey(); }
            }
            synchronized (FakeServer.class) {
                if (route == null) out = new Raw(404, "application/json", fail(1, "接口不存在：" + r.path).toJSONString().getBytes(StandardCharsets.UTF_8));
                else if (!OPEN.contains(key) && !login(r)) out = fail(2, "登录信息已失效，请重新登录");
                else {
                    try {
                        out = route.call(r);
                    } catch (Bad b) {
                        out = fail(1, b.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            Raw raw = out instanceof Raw ? (Raw) out : new Raw(200, "application/json;charset=utf-8",
                    (out instanceof String ? (String) out : JSON.toJSONString(out)).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(raw.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Finds the session of the Bearer token; a token replaced by a newer login of the same doctor is gone. */
    static boolean login(Req r) {
        r.session = r.token == null ? null : sessions.get(r.token);
        if (r.session == null) return false;
        r.doctor = first("doctors", d -> d.getString("uid").equals(r.session.getString("uid")));
        return r.doctor != null;
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        r.base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + ex.getRequestHeaders().getFirst("Host");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            body = bo.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (type.startsWith("multipart/")) multipart(r, body, ex.getRequestHeaders().getFirst("Content-Type"));
        else if (type.contains("json") && body.length > 0)
            JSON.parseObject(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> r.p.put(k, v instanceof String ? (String) v : JSON.toJSONString(v)));
        else form(r, new String(body, StandardCharsets.UTF_8));
        return r;
    }

    static void form(Req r, String q) throws Exception {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) r.p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\""),
            TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    /** Splits a multipart body: plain fields go to the parameters, file parts (in order) to files. */
    static void multipart(Req r, byte[] body, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = NAME.matcher(head), f = FILE.matcher(head), t = TYPE.matcher(head);
            String name = n.find() ? n.group(1) : "";
            if (f.find()) r.files.add(new JSONObject().fluentPut("field", name).fluentPut("fileName", f.group(1))
                    .fluentPut("contentType", t.find() ? t.group(1) : "application/octet-stream").fluentPut("bytes", content));
            else r.p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- replies and data helpers used by the routes ----

    static JSONObject ok(Object data) {
        JSONObject o = fail(0, "");
        if (data != null) o.put("data", data);
        int n = data instanceof List ? ((List<?>) data).size() : 1;
        o.fluentPut("total", n).fluentPut("recordsTotal", n).fluentPut("recordsFiltered", n);
        return o;
    }

    static JSONObject fail(int status, String message) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("message", message).fluentPut("ts", System.currentTimeMillis());
    }

    /** One page (start/length) of a list, with the list's full size as the totals. */
    static JSONObject page(Req r, List<JSONObject> all) {
        int start = Math.max(0, r.i("start", 0)), length = Math.max(1, r.i("length", 15));
        JSONObject o = ok(new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + length))));
        return o.fluentPut("total", all.size()).fluentPut("recordsTotal", all.size()).fluentPut("recordsFiltered", all.size());
    }

    static List<JSONObject> all(String collection) {
        JSONArray a = db.getJSONArray(collection);
        if (a == null) db.put(collection, a = new JSONArray());
        return rows(a);
    }

    static List<JSONObject> rows(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : a) out.add((JSONObject) o);
        return out;
    }

    static List<JSONObject> where(String collection, Predicate<JSONObject> test) {
        return all(collection).stream().filter(test).collect(Collectors.toList());
    }

    static JSONObject first(String collection, Predicate<JSONObject> test) {
        return all(collection).stream().filter(test).findFirst().orElse(null);
    }

    /** The row whose key equals the value (compared as text), or a refusal with the message. */
    static JSONObject get(String collection, String key, Object value, String message) {
        JSONObject o = first(collection, x -> String.valueOf(value).equals(x.getString(key)));
        if (o == null) throw new Bad(message);
        return o;
    }

    static void add(String collection, JSONObject row) {
        all(collection);
        db.getJSONArray(collection).add(row);
    }

    static void remove(String collection, JSONObject row) {
        db.getJSONArray(collection).remove(row);
    }

    static List<JSONObject> param(String name) {
        return rows(db.getJSONObject("params").getJSONArray(name));
    }

    static long newId() {
        return ++nextId;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Whether a time lies in [from, to], comparing only as many characters as each bound has. */
    static boolean within(String v, String from, String to) {
        if (v == null) return from.isEmpty() && to.isEmpty();
        return (from.isEmpty() || v.compareTo(from) >= 0) && (to.isEmpty() || v.substring(0, Math.min(v.length(), to.length())).compareTo(to) <= 0);
    }
}
