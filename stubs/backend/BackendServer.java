/*
 * A small working replacement for the app's web backend (the /Api/... endpoints), its token server
 * (/access_token) and its push endpoint (/fcm/send), for tests and the start command.
 * It serves HTTPS on 127.0.0.1:443 and routes by path only; the host is ignored.
 * Settings (system properties):
 *   talkwee.backend                   JSON file with the starting data, read at the first start()
 *   javax.net.ssl.trustStore          PKCS12 file, used here as the key store of the TLS server
 *   javax.net.ssl.trustStorePassword  its password
 *   jdk.net.hosts.file=stubs/hosts    points the app's host names at 127.0.0.1
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.Instant;
import java.util.*;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final String[] USER = {"id", "uid", "firstname", "lastname", "image", "thumb", "email",
            "gender", "age", "coin", "uniqid", "type", "country", "onlinestatus", "level", "limit"};
    private static final String[] STREAM = {"id", "uid", "title", "starttime", "endtime", "status",
            "earning", "streamid", "thumb", "loc", "viewers"};
    private static final Set<String> NEEDS_UID = Set.of("User/getsingleuser", "User/gethosts",
            "User/getsearchusers", "Friend/getfriends", "Singlelive/getsingleuserstreams",
            "Gifting/getsinglegifting", "Vip/getmyvip", "Vip/createvip", "Vip/addcoins", "User/gooffline");
    private static final byte[] SECRET = new byte[32];
    private static HttpsServer server;
    private static JSONObject data;

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    /** Ends a request with an HTTP status other than 200. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        data();
        try {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", BackendServer::handle);
            s.setExecutor(null);
            s.start();
            server = s;
        } catch (BindException e) {
            // already listening (started by another class loader in this JVM): reuse it
        } catch (Exception e) {
            throw new IllegalStateException("backend server did not start: " + e, e);
        }
    }

    public static void stop() {
        HttpsServer s;
        synchronized (BackendServer.class) {
            s = server;
            server = null;
        }
        if (s != null) {
            s.stop(0); // outside the lock: it waits for requests in flight, which need data()
        }
    }

    public static synchronized JSONObject data() {
        if (data == null) {
            String file = System.getProperty("talkwee.backend");
            try {
                data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("cannot read talkwee.backend=" + file + ": " + e, e);
            }
        }
        return data;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                q.putAll(params(new String(body, UTF_8)));
            }
            JSONObject d = data();
            synchronized (d) {
                reply = route(ex, path, q, body, d);
            }
            if (path.endsWith("/gethosts.php") && !reply.has("lives")) {
                reply.put("lives", new JSONObject());
            }
        } catch (Fail e) {
            status = e.status;
            reply = error(e.getMessage());
        } catch (NumberFormatException e) {
            status = 400;
            reply = error("not a number: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(e.toString());
        }
        byte[] out = reply.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject route(HttpExchange ex, String path, Map<String, String> q, byte[] body, JSONObject d)
            throws Exception {
        String uid = q.get("uid");
        JSONObject me = user(d, uid);
        JSONArray users = d.getJSONArray("users");
        String api = path.startsWith("/Api/") && path.endsWith(".php") ? path.substring(5, path.length() - 4) : path;
        if (NEEDS_UID.contains(api) && me == null) {
            return error("No user with uid " + uid);
        }
        long now = Instant.now().getEpochSecond();
        switch (api) {
            case "User/getsingleuser":
                return obj("error", false, "records", pick(me, USER));
            case "User/gethosts": {
                JSONObject r = list(filter(users, u -> u.optString("type").endsWith("host")
                        && !uid.equals(u.optString("uid"))), USER);
                JSONArray lives = filter(d.getJSONArray("streams"), s -> "live".equals(s.optString("status")));
                return r.getBoolean("error") ? r : r.put("lives", obj("lives", cut(lives, STREAM)));
            }
            case "User/getbanners":
                return list(d.getJSONArray("banners"), new String[] {"url"});
            case "User/getsearchusers": {
                String key = q.getOrDefault("key", "").toLowerCase();
                JSONArray found = cut(filter(users, u -> !uid.equals(u.optString("uid"))
                        && (u.optString("firstname") + "\n" + u.optString("lastname")).toLowerCase().contains(key)), USER);
                for (int i = 0; i < found.length(); i++) {
                    JSONObject u = found.getJSONObject(i);
                    u.put("picscount", user(d, u.getString("uid")).optString("picscount", "0"))
                            .put("isfriend", friends(d, uid, u.getString("uid")));
                }
                return list(found, null);
            }
            case "Notification/createnotification": {
                String from = q.get("senderuid");
                String to = q.get("receiveruid");
                if (user(d, from) == null || user(d, to) == null) {
                    return error("No user with uid " + (user(d, from) == null ? from : to));
                }
                JSONArray requests = d.getJSONArray("requests");
                if (filter(requests, r -> from.equals(r.optString("senderuid"))
                        && to.equals(r.optString("receiveruid"))).length() > 0) {
                    return error("Request Pending");
                }
                requests.put(obj("senderuid", from, "receiveruid", to,
                        "name", q.getOrDefault("name", ""), "thumb", q.getOrDefault("thumb", "")));
                return obj("error", false, "message", "Request Sent");
            }
            case "Friend/getfriends":
                return list(filter(users, u -> friends(d, uid, u.optString("uid"))), USER);
            case "Singlelive/getsingleuserstreams":
                return list(filter(d.getJSONArray("streams"), s -> uid.equals(s.optString("uid"))), STREAM);
            case "Gifting/getsinglegifting": {
                long start = Long.parseLong(q.getOrDefault("start", "" + Long.MIN_VALUE));
                long end = Long.parseLong(q.getOrDefault("end", "" + Long.MAX_VALUE));
                return list(filter(d.getJSONArray("gifts"), g -> uid.equals(g.optString("uid"))
                        && g.optLong("time") >= start && g.optLong("time") <= end), new String[] {"gift", "time"});
            }
            case "Vip/gettopuplist": {
                JSONArray agents = filter(users, u -> u.optBoolean("topup"));
                return agents.length() == 0 ? error("No top-up agents") : list(agents, USER);
            }
            case "Vip/getmyvip": {
                JSONObject latest = null;
                JSONArray mine = filter(d.getJSONArray("vips"), v -> uid.equals(v.optString("uid")));
                for (int i = 0; i < mine.length(); i++) {
                    if (latest == null || mine.getJSONObject(i).optLong("start") >= latest.optLong("start")) {
                        latest = mine.getJSONObject(i);
                    }
                }
                return latest == null ? error("No VIP for this user")
                        : obj("error", false, "start", latest.getLong("start"), "end", latest.getLong("end"));
            }
            case "Vip/createvip": {
                String name = q.getOrDefault("name", "");
                String plan = name.endsWith("host") ? name.substring(0, name.length() - 4) : name;
                String tier = plan.startsWith("basic") ? "basic" : plan.startsWith("pro") ? "pro" : null;
                long days = tier == null ? 0 : d.getJSONObject("vipplans").optLong(plan.substring(tier.length()));
                if (days <= 0) {
                    return error("Unknown plan " + name);
                }
                long end = now + days * 86400;
                JSONObject vip = obj("uid", uid, "name", name, "start", now, "end", end);
                for (String k : new String[] {"agencyid", "orderid"}) {
                    if (!q.getOrDefault(k, "").isEmpty()) {
                        vip.put(k, q.get(k));
                    }
                }
                d.getJSONArray("vips").put(vip);
                me.put("type", name);
                return obj("error", false, "start", now, "end", end);
            }
            case "Vip/addcoins": {
                String pack = q.getOrDefault("coin", "");
                String order = q.getOrDefault("orderid", "");
                JSONArray orders = d.getJSONArray("orders");
                if (!d.getJSONObject("coinpacks").has(pack)) {
                    return error("Unknown pack " + pack);
                } else if (order.isEmpty() || order.equals("null")) {
                    return error("Missing order id");
                }
                for (int i = 0; i < orders.length(); i++) {
                    if (order.equals(orders.optString(i))) {
                        return error("Order already credited");
                    }
                }
                orders.put(order);
                me.put("coin", me.optLong("coin") + d.getJSONObject("coinpacks").getLong(pack));
                return obj("error", false, "coins", me.getLong("coin"));
            }
            case "User/gooffline":
                me.put("onlinestatus", "offline");
                return obj("error", false, "message", "offline");
            case "/access_token": {
                String channel = q.getOrDefault("channel", "");
                if (channel.isEmpty()) {
                    throw new Fail(400, "channel is required");
                }
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
                byte[] sig = mac.doFinal(channel.getBytes(UTF_8));
                return obj("token", channel + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(sig));
            }
            case "/fcm/send": {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                // Any Authorization value that is not blank is accepted and the key in it is never
                // checked, unlike Firebase Cloud Messaging's legacy send endpoint, which answers
                // 401 when the server key cannot be authenticated.
                if (auth == null || auth.isBlank()) {
                    throw new Fail(401, "Authorization is required");
                }
                JSONObject msg;
                try {
                    msg = new JSONObject(new String(body, UTF_8));
                } catch (JSONException e) {
                    throw new Fail(400, "body is not JSON");
                }
                String to = msg.optString("to");
                if (to.isEmpty() || msg.optJSONObject("data") == null) {
                    throw new Fail(400, "to and data are required");
                }
                JSONObject messages = d.has("messages") ? d.getJSONObject("messages") : obj();
                d.put("messages", messages.put(to, messages.has(to) ? messages.getJSONArray(to) : new JSONArray()));
                messages.getJSONArray(to).put(msg.getJSONObject("data"));
                int n = 0;
                for (Iterator<String> it = messages.keys(); it.hasNext(); ) {
                    n += messages.getJSONArray(it.next()).length();
                }
                return obj("message_id", n);
            }
            default:
                throw new Fail(404, "Unknown path " + path);
        }
    }

    /** Builds an object from key, value pairs. */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static JSONObject error(String message) {
        return obj("error", true, "message", message, "records", new JSONObject());
    }

    /** records.records with the items cut to keys (if given). */
    private static JSONObject list(JSONArray items, String[] keys) {
        return obj("error", false, "records", obj("records", keys == null ? items : cut(items, keys)));
    }

    private static JSONArray filter(JSONArray items, Predicate<JSONObject> keep) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            if (o != null && keep.test(o)) {
                out.put(o);
            }
        }
        return out;
    }

    private static JSONArray cut(JSONArray items, String[] keys) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            out.put(pick(items.optJSONObject(i), keys));
        }
        return out;
    }

    private static JSONObject pick(JSONObject from, String[] keys) {
        Object[] kv = new Object[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            kv[2 * i] = keys[i];
            kv[2 * i + 1] = from.has(keys[i]) ? from.opt(keys[i]) : "";
        }
        return obj(kv);
    }

    private static JSONObject user(JSONObject d, String uid) {
        JSONArray found = uid == null ? new JSONArray() : filter(d.optJSONArray("users"), u -> uid.equals(u.optString("uid")));
        return found.optJSONObject(0);
    }

    private static boolean friends(JSONObject d, String a, String b) {
        JSONArray pairs = d.optJSONArray("friends");
        for (int i = 0; i < pairs.length(); i++) {
            String x = pairs.optJSONArray(i).optString(0);
            String y = pairs.optJSONArray(i).optString(1);
            if (x.equals(a) && y.equals(b) || x.equals(b) && y.equals(a)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            out.put(URLDecoder.decode(k, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return out;
    }
}
