// Plain stand-in for the NeoSDK's backend (a game's server, not rebuilt): it speaks the SDK's protocol
// (DATA = AES-128-CBC of the request JSON, SIGN = RSA of iv+key by the public key in assets/neoConfig) on
// 127.0.0.1, and computes its answers from the requests and its own small state. Its data: stubs/backend.json.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a loopback HTTP server whose accept thread starts one thread per connection. Each request
 * is read in serve and decoded in handle: the SIGN header is RSA-decrypted into a 16-character IV
 * and a 16-character key that AES-decrypt DATA, and an unsigned request uses its URL-decoded form
 * instead. The request is then logged and dispatched through route while holding the server's
 * monitor, so the in-memory account, login, order, server-list, gift and reward state changes one
 * request at a time. Answers to signed requests are encrypted with that request's own key, unknown
 * paths get 404, and exceptions thrown while handling get 500.
 */
public class BackendServer {
    private final ServerSocket http;
    private final JSONObject conf;
    private final PrivateKey key;
    private final File cdn;
    private final Random random = new Random();
    /** Every request as "path DATA-json" (or the form), in order. */
    public final List<String> requests = new Log<>();
    /** Every request's decoded query or form body as "path form-json", in order. */
    public final List<String> forms = new Log<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();   // account id -> user
    private final Map<String, String> logins = new HashMap<>();         // "type:username" -> account id
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, JSONArray> myServers = new HashMap<>();
    private final Set<String> giftsUsed = new HashSet<>();
    private final Set<String> rewardsClaimed = new HashSet<>();
    /** The mails the server sent: e-mail -> last code. */
    public final Map<String, String> mailbox = new HashMap<>();
    public final List<JSONObject> logs = new Log<>();
    private int failedLogins;
    private String captcha;
    private int orderSeq = 1000;

    /** A log read while the connection threads add to it: its iterators, streams and sub-lists are snapshots. */
    private static class Log<T> extends CopyOnWriteArrayList<T> {
        @Override
        public List<T> subList(int from, int to) {
            return new ArrayList<>(this).subList(from, to);
        }
    }

    public BackendServer(int port, File dataFile) throws Exception {
        conf = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(conf.getString("privateKey"))));
        cdn = new File(dataFile.getParentFile(), "cdn");
        http = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    Socket c = http.accept();
                    new Thread(() -> serve(c)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, new File(args.length > 1 ? args[1] : "stubs/backend.json"));
        System.out.println("backend stand-in listening on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    public void stop() throws IOException {
        http.close();
    }

    /** The init settings it answers with (open_hotupdate, paymentwall, ...): settable. */
    public JSONObject settings() {
        return conf.optJSONObject("init");
    }

    /** The whole data file as loaded (update, checkStatusCode, gameStatus, products, servers, ...): settable. */
    public JSONObject data() {
        return conf;
    }

    public synchronized String captcha() {
        return captcha;
    }

    public synchronized JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    // ---- transport: plain HTTP/1.1, one request a connection; query strings and form bodies are URL-decoded ----

    private void serve(Socket c) {
        try (Socket socket = c) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toUpperCase(), h.substring(i + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("CONTENT-LENGTH", "0"))];
            in.readFully(body);
            int q = line[1].indexOf('?');
            String path = q < 0 ? line[1] : line[1].substring(0, q);
            String raw = "GET".equals(line[0]) ? (q < 0 ? null : line[1].substring(q + 1)) : new String(body, StandardCharsets.UTF_8);
            Object[] out = handle(path, raw, headers, socket.getInetAddress().getHostAddress());
            byte[] bytes = (byte[]) out[1];
            OutputStream os = socket.getOutputStream();
            os.write(("HTTP/1.1 " + out[0] + " X\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            os.write(bytes);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch = in.read(); ch >= 0 && ch != '\n'; ch = in.read()) if (ch != '\r') b.write(ch);
        return b.toString("UTF-8");
    }

    /** {status, body} for one request. */
    private Object[] handle(String path, String raw, Map<String, String> headers, String ip) {
        try {
            if (path.startsWith("/cdn/")) {
                requests.add(path);
                File f = new File(cdn, path.substring(5));
                return new Object[]{f.isFile() ? 200 : 404, f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]};
            }
            Map<String, String> form = form(raw);
            String sign = headers.get("SIGN");
            Req r = new Req();
            r.form = form;
            forms.add(path + " " + new JSONObject(form));
            if (sign != null && !sign.isEmpty()) {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, key);
                String ivKey = new String(rsa.doFinal(Base64.getMimeDecoder().decode(sign)), StandardCharsets.UTF_8);
                r.iv = ivKey.substring(0, 16);
                r.secret = ivKey.substring(16, 32);
                r.d = new JSONObject(aes(Cipher.DECRYPT_MODE, r, Base64.getMimeDecoder().decode(headers.get("DATA"))));
            } else {
                r.d = new JSONObject(form);
            }
            r.ip = ip;
            requests.add(path + " " + r.d);
            Object out;
            synchronized (this) {
                out = route(path, r);
            }
            return out == null ? new Object[]{404, new byte[0]} : new Object[]{200, out.toString().getBytes(StandardCharsets.UTF_8)};
        } catch (Exception e) {
            e.printStackTrace();
            return new Object[]{500, String.valueOf(e).getBytes(StandardCharsets.UTF_8)};
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return m;
    }

    private static String aes(int mode, Req r, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(r.secret.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(r.iv.getBytes(StandardCharsets.UTF_8)));
        byte[] out = c.doFinal(in);
        return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(out) : new String(out, StandardCharsets.UTF_8);
    }

    private static class Req {
        Map<String, String> form;
        JSONObject d;
        String iv, secret, ip;

        String s(String k) {
            Object v = d.opt(k);
            return v == null ? "" : v.toString();
        }
    }

    /** {"code","msg","type","data"}; data is encrypted with the request's key whenever the request was signed. */
    private static JSONObject reply(Req r, int code, String msg, Object data) throws Exception {
        JSONObject o = new JSONObject().put("code", code).put("msg", msg).put("type", 1);
        String text = data == null ? "{}" : data.toString();
        return o.put("data", r.secret != null ? aes(Cipher.ENCRYPT_MODE, r, text.getBytes(StandardCharsets.UTF_8)) : text);
    }

    private JSONObject user(Req r) throws Exception {
        JSONObject u = accounts.get(r.s("account"));
        return u != null && u.getString("accessToken").equals(r.s("token")) ? u : null;
    }

    private static JSONObject invalidToken() throws Exception {
        return new JSONObject().put("code", 118).put("msg", "token invalid").put("type", 1).put("data", "");
    }

    private String png() {
        captcha = String.valueOf(1000 + random.nextInt(9000));
        // a blank 1x1 PNG: the stand-in draws no text
        return "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNgYGBgAAAABQABpfZFQAAAAABJRU5ErkJggg==";
    }

    private JSONObject signedIn(Req r, JSONObject u) throws Exception {
        u.put("accessToken", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
        JSONObject pub = new JSONObject(u.toString());
        pub.remove("password");
        return reply(r, 0, "login success", pub);
    }

    private JSONObject newUser(int type, String username, String password, String email) throws Exception {
        String account = String.valueOf(100000 + accounts.size() + 1);
        JSONObject u = new JSONObject().put("account", account).put("username", username).put("nickName", type == 5 ? "Guest" + account : email)
                .put("type", String.valueOf(type)).put("isUpgrade", type == 0 ? "1" : "0").put("isBind", "0").put("password", password)
                .put("email", type == 0 ? email : "");
        accounts.put(account, u);
        logins.put((type == 0 ? 0 : type) + ":" + username, account);
        return u;
    }

    // ---- endpoints ----

    private Object route(String path, Req r) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject init = settings();
        switch (path) {
            case "/v3/sdk/get-timestamp":
                return now;
            case "/v3/sdk/get-client-ip":
                return new JSONObject().put("code", 0).put("data", new JSONObject().put("client_ip", r.ip));
            case "/client/check-update":
                return new JSONObject().put("code", 0).put("msg", "").put("data", conf.getJSONObject("update"));
            case "/client/check-status": {
                int code = conf.getInt("checkStatusCode");
                return new JSONObject().put("code", code).put("msg", code == 113 ? "This version is blocked" : "ok");
            }
            case "/v3/sdk/init":
                if (r.s("opId").isEmpty() || r.s("gameId").isEmpty()) return reply(r, 1, "unknown game", null);
                if (conf.optInt("initCode") != 0) return reply(r, conf.getInt("initCode"), "init refused", null);
                return reply(r, 0, "ok", init);
            case "/v3/sdk/sign-up": {
                String email = r.s("username");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(r, 2, "e-mail format is wrong", "");
                if (r.s("password").length() < 6) return reply(r, 2, "password too short", "");
                if (logins.containsKey("0:" + email)) return new JSONObject().put("code", 3).put("msg", "account exists").put("type", 1).put("data", "");
                return signedIn(r, newUser(0, email, r.s("password"), email));
            }
            case "/v3/sdk/sign-in": {
                int type = Integer.parseInt(r.s("userType"));
                String username = r.s("username");
                if (type == 0) {
                    if (captcha != null && !captcha.equals(r.s("code"))) {
                        return new JSONObject().put("code", 5).put("msg", "captcha is wrong").put("type", 1)
                                .put("data", new JSONObject().put("codeUrl", png()).toString());
                    }
                    String acc = logins.get("0:" + username);
                    if (acc == null || !accounts.get(acc).getString("password").equals(r.s("password"))) {
                        failedLogins++;
                        JSONObject o = new JSONObject().put("code", 4).put("msg", "wrong account or password").put("type", 1).put("data", "");
                        return failedLogins >= 3 ? o.put("data", new JSONObject().put("codeUrl", png()).toString()) : o;
                    }
                    failedLogins = 0;
                    captcha = null;
                    return signedIn(r, accounts.get(acc));
                }
                String acc = logins.get(type + ":" + username);
                return signedIn(r, acc != null ? accounts.get(acc) : newUser(type, username, "", r.s("email")));
            }
            case "/v3/sdk/fast-login": {
                JSONObject u = user(r);
                return u == null ? new JSONObject().put("code", 1).put("msg", "login expired").put("type", 1) : reply(r, 0, "login success", null);
            }
            case "/v3/sdk/get-refreshcode":
                return new JSONObject().put("code", 0).put("msg", "").put("data", new JSONObject().put("codeUrl", png()));
            case "/v3/sdk/forgot-password": {
                String acc = logins.get("0:" + r.s("username"));
                if (acc == null) return reply(r, 1, "account not found", "");
                String mail = accounts.get(acc).getString("email");
                return reply(r, 0, "mail sent", mail.charAt(0) + "***" + mail.substring(mail.indexOf('@')));
            }
            case "/v3/sdk/upgrade": {
                JSONObject u = user(r);
                if (u == null) return invalidToken();
                if (!"0".equals(u.getString("isUpgrade"))) return reply(r, 2, "already upgraded", null);
                if (logins.containsKey("0:" + r.s("username"))) return reply(r, 3, "account exists", null);
                logins.put("0:" + r.s("username"), u.getString("account"));
                u.put("username", r.s("username")).put("email", r.s("username")).put("password", r.s("password")).put("type", "6").put("isUpgrade", "1");
                return reply(r, 0, "success", null);
            }
            case "/v3/sdk/send-code": {
                if (user(r) == null) return invalidToken();
                String mail = r.s("secureEmail");
                if (!mail.contains("@")) return reply(r, 2, "e-mail format is wrong", null);
                mailbox.put(mail, String.valueOf(100000 + random.nextInt(900000)));
                return reply(r, 0, "code sent", null);
            }
            case "/v3/sdk/bind-email": {
                JSONObject u = user(r);
                if (u == null) return invalidToken();
                if (!r.s("code").equals(mailbox.get(r.s("secureEmail")))) return reply(r, 2, "code is wrong", null);
                mailbox.remove(r.s("secureEmail"));
                u.put("isBind", "1").put("bindEmail", r.s("secureEmail"));
                return reply(r, 0, "bind success", null);
            }
            case "/v3/sdk/get-bind-info": {
                JSONObject u = user(r);
                if (u == null) return invalidToken();
                return reply(r, 0, "ok", new JSONObject().put("bindEmail", u.optString("bindEmail"))
                        .put("isBind", Integer.parseInt(u.getString("isBind"))).put("isFetch", rewardsClaimed.contains(u.getString("account") + ":" + r.s("pathId")) ? 1 : 0));
            }
            case "/v3/sdk/bind-exchange": {
                JSONObject u = user(r);
                if (u == null) return invalidToken();
                if (!"1".equals(u.getString("isBind"))) return reply(r, 2, "bind an e-mail first", null);
                if (!rewardsClaimed.add(u.getString("account") + ":" + r.s("pathId"))) return reply(r, 139, "reward already claimed", null);
                return reply(r, 0, "reward sent", null);
            }
            case "/v3/gift": {
                JSONObject gifts = conf.getJSONObject("giftCodes");
                String code = r.s("code");
                if (!gifts.has(code)) return reply(r, 2, "gift code is wrong", null);
                if (!giftsUsed.add(r.s("account") + ":" + r.s("serverId") + ":" + code)) return reply(r, 3, "gift code already used", null);
                return reply(r, 0, "gift sent", null);
            }
            case "/v3/product/get-products":
                if (conf.optInt("productsCode") != 0) return reply(r, conf.getInt("productsCode"), "products unavailable", null);
                return reply(r, 0, "ok", conf.getJSONArray("products"));
            case "/v3/product/product-list":
                return reply(r, 0, "ok", conf.getJSONArray("productList"));
            case "/v3/order/create-order": {
                JSONObject u = user(r);
                if (u == null) return invalidToken();
                if (!conf.getJSONArray("products").toString().contains("\"" + r.s("productId") + "\"")) return reply(r, 2, "unknown product", null);
                String id = "NEO" + (++orderSeq);
                orders.put(id, new JSONObject().put("account", u.getString("account")).put("productId", r.s("productId"))
                        .put("serverId", r.s("serverId")).put("roleId", r.s("roleId")).put("customData", r.s("customData")).put("status", "created"));
                return reply(r, 0, "ok", new JSONObject().put("orderId", id));
            }
            case "/v3/order/cancel-order": {
                if (user(r) == null) return invalidToken();
                JSONObject o = orders.get(r.s("orderId"));
                if (o == null || !"created".equals(o.getString("status"))) return reply(r, 2, "order cannot be cancelled", null);
                o.put("status", "cancelled");
                return reply(r, 0, "ok", null);
            }
            case "/v3/order/google-notify": {
                if (user(r) == null) return invalidToken();
                JSONObject o = orders.get(r.s("orderId"));
                JSONObject purchase = new JSONObject(r.s("purchaseData"));
                // a purchase made in the store carries its order id; a redeemed or pre-registration one has none
                if (o == null || (purchase.has("obfuscatedProfileId") && !r.s("orderId").equals(purchase.getString("obfuscatedProfileId")))) return reply(r, 2, "order not found", null);
                if ("paid".equals(o.getString("status"))) return reply(r, 128, "order already processed", null);
                o.put("status", "paid").put("purchaseToken", purchase.getString("purchaseToken"));
                return reply(r, 0, "ok", null);
            }
            case "/v3/servers/list":
                return serverList(r);
            case "/v3/servers/my-servers": {
                JSONArray mine = myServers.get(r.s("account"));
                return reply(r, 0, "ok", mine == null ? new JSONArray() : mine);
            }
            case "/v3/servers/add-my-servers": {
                JSONArray mine = myServers.computeIfAbsent(r.s("account"), k -> new JSONArray());
                for (int i = 0; i < mine.length(); i++) {
                    if (mine.getJSONObject(i).getString("serverId").equals(r.s("serverId")) && mine.getJSONObject(i).getString("roleId").equals(r.s("roleId"))) mine.remove(i--);
                }
                mine.put(new JSONObject().put("serverId", r.s("serverId")).put("roleId", r.s("roleId")).put("roleName", r.s("roleName")).put("ext", r.s("ext")));
                return reply(r, 0, "ok", null);
            }
            case "/v3/servers/del-my-server": {
                JSONArray mine = myServers.get(r.s("account"));
                for (int i = 0; mine != null && i < mine.length(); i++) {
                    if (mine.getJSONObject(i).getString("serverId").equals(r.s("serverId")) && mine.getJSONObject(i).getString("roleId").equals(r.s("roleId"))) {
                        mine.remove(i);
                        return reply(r, 0, "ok", null);
                    }
                }
                return reply(r, 2, "no such role", null);
            }
            case "/translator/v3": {
                if (!"1".equals(init.getString("is_translator_open"))) return reply(r, 2, "translation closed", "");
                String text = new String(Base64.getMimeDecoder().decode(r.form.getOrDefault("text", "")
                        .replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
                return reply(r, 0, "ok", "[" + r.form.get("to") + "] " + text);
            }
            case "/v3/sdk/get-game-info":
                return reply(r, 0, "ok", new JSONObject().put("status", conf.getInt("gameStatus")).put("maintain_time", init.getLong("maintain_time")));
            case "/v3/sdk/user-level": {
                int paid = 0;
                for (JSONObject o : orders.values()) if (o.getString("account").equals(r.s("account")) && "paid".equals(o.getString("status"))) paid++;
                JSONObject vip = conf.getJSONObject("vip");
                return reply(r, 0, "ok", new JSONObject().put("level", paid).put("isVip", paid >= vip.getInt("minRecharge") ? 1 : 0).put("isContactWay", 0));
            }
            case "/v3/sdk/get-contact":
                return reply(r, 0, "ok", new JSONObject().put("message", conf.getJSONObject("vip").getString("contact")));
            case "/v3/sdk/index":
                logs.add(r.d);
                return reply(r, 0, "ok", null);
            default:
                return null;
        }
    }

    private JSONObject serverList(Req r) throws Exception {
        if (conf.optInt("serversCode") != 0) return new JSONObject().put("code", conf.getInt("serversCode")).put("msg", "server list unavailable");
        JSONArray all = conf.getJSONArray("servers");
        JSONArray page = new JSONArray();
        String serverId = r.s("serverId");
        int limit = r.s("limit").isEmpty() ? all.length() : Integer.parseInt(r.s("limit"));
        int pageNum = r.s("pageNum").isEmpty() ? 1 : Math.max(1, Integer.parseInt(r.s("pageNum")));
        List<JSONObject> picked = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (serverId.isEmpty() || serverId.equals(s.getString("server_id"))) picked.add(s);
        }
        for (int i = (pageNum - 1) * limit; i < Math.min(picked.size(), pageNum * limit); i++) page.put(picked.get(i));
        return new JSONObject().put("code", 0).put("msg", "ok").put("game_status", conf.getInt("gameStatus")).put("data", page)
                .put("is_update", serverId.isEmpty() ? 0 : conf.optInt("isUpdate")).put("url", conf.getJSONObject("update").getString("url"));
    }
}
