// Stand-in for the app's backend (the c3/v1 HTTP API), which cannot be had: a small server on
// 127.0.0.1 that keeps its own users, sessions and settings. Each issue adds the endpoints its
// jobs call.
package com.tormelin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {
    public static final int OK = 10000;
    public static final int BAD_SIGN = 10001;
    public static final int NOT_LOGGED_IN = 10002;
    public static final int NO_SUCH_API = 10404;

    /** A handler gets the caller's clientinfo, the signed-in user (or null) and the JSON body. */
    interface Api {
        Object answer(JsonObject client, User user, JsonObject body);
    }

    /** One account as the server keeps it; field names are the wire names. */
    static final class User {
        long UserId;
        String Account;
        String NickName;
        int Sex;
        boolean IsAutoAccount = true;
        boolean IsOpenSignPush = true;
        int Money;
        int GiftMoney;
        String UserHeadImg = "";
        String Introduction = "";
        String Phone = "";
        String EMail = "";
        boolean EmailBoundStatus;
        boolean EmailNeedBound = true;
        /** The ad SDK the app uses for this user: 1 AdMob, 3 AppLovin MAX. */
        int AdInitType = 3;
        /** The me tab offers the language change (config/getLangList lists the packs kept). */
        int LangListIsShow = 1;
        /** The user's shop: 1 coin shop A, 2 coin shop B, else the recharge center; and the me tab's row (PayApis.vip). */
        int UserShopType = 1;
        Map<String, Object> Vip;
        /** The campaign float's image and link, and the tab the main screen opens on (2: the shelf); see AccountApis.campaign. */
        String ActivityImg, ActivityUrl;
        Integer DefaultPage;
        transient String session;
        transient String device;
    }

    private final Gson gson = new Gson();
    private final Supplier<String> appKey;
    final HttpServer server;
    final Map<String, Api> apis = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> bySession = new HashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    /** The bottom tabs (type, title): the app's bookstore, bookshelf and me. */
    public final List<Object[]> bottomTabs = new ArrayList<>();
    /** Main popups, each a map of PopupAd's wire fields. */
    public final List<Map<String, Object>> mainPopups = new ArrayList<>();
    /** What push, local push, reports and language packs keep (ServicesApis). */
    public final ServicesApis services;
    /** The ad endpoints and their data. */
    public final AdApis ads;
    /** Shop items, coupons, orders and VIP tasks (PayApis). */
    public final PayApis pay;
    /** Profile, bindings and their codes (AccountApis). */
    public final AccountApis account;
    /** Coins and unlocked chapters (PaywallApis). */
    final PaywallApis paywall;

    public StubServer(Supplier<String> appKey) throws IOException {
        this.appKey = appKey;
        bottomTabs.add(new Object[]{1, "Bookstore"});
        bottomTabs.add(new Object[]{2, "Bookshelf"});
        bottomTabs.add(new Object[]{3, "Me"});
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        apis.put("c3/v1/user/loginOrRegister", this::loginOrRegister);
        apis.put("c3/v1/user/myInfo", (c, u, b) -> map(
                "InviteFriendsLink", baseUrl() + "invite?code=" + Long.toString(u.UserId, 36),
                "InviteFriendsCodeLink", baseUrl() + "invite/code?code=" + Long.toString(u.UserId, 36)));
        apis.put("c3/v1/user/getConfig", (c, u, b) -> map("DetailStyleType", 2, "Style", "S7", "NextUpdateTimeSpan", 3600));
        apis.put("c3/v1/config/getConfig", (c, u, b) -> map("watchAdFreezeTime", 60, "bookstorewintime", 30,
                "userPrivacyProtocol", baseUrl() + "privacy", "userServiceProtocol", baseUrl() + "terms"));
        apis.put("c3/v1/bookMall/getBottomNavList", (c, u, b) -> {
            List<Object> list = new ArrayList<>();
            for (Object[] tab : bottomTabs) {
                list.add(map("NavType", tab[0], "Title", tab[1], "TitleDefaultColor", "#FF8A8A8A",
                        "TitleSelectedColor", "#FFE5533D", "DefaultIconIsDynamic", false, "SelectedIconIsDynamic", false));
            }
            return map("BottomNavInfoList", list);
        });
        apis.put("c3/v1/activities/getMainPopup", (c, u, b) -> map("PopInfoList", mainPopups, "ChargeNdaction", ""));
        apis.put("c3/v1/advertise/getSplashAd", (c, u, b) -> map("PandaAdvInfoList", new ArrayList<>()));
        apis.put("c3/v1/appUpdate/getUpdateMethod", (c, u, b) -> map("UpdateMethod", 0));
        apis.put("c3/v1/config/getDefaultDeepLink", (c, u, b) -> map("Type", 0, "OpenSeconds", 0, "DefaultNdaction", ""));
        ReaderEndpoints.register(this);
        CustomServiceApis.install(apis);
        WebPages.install(this, server, apis);
        pay = PayApis.install(this, apis);
        services = new ServicesApis(this, server, apis);
        BookstoreApis.register(this);
        CommentApis.install(this, paywall = PaywallApis.install(this));
        BookshelfApis.install(this);
        ads = new AdApis(this, apis);
        account = new AccountApis(this);
        RewardApis.install(this);
        ReturnReadApis.install(this);
        ReaderOfferApis.install(this);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Long> userIds() {
        return new ArrayList<>(users.keySet());
    }

    /** The first account that [test] accepts, or null. */
    synchronized User userWhere(java.util.function.Predicate<User> test) {
        for (User u : users.values()) if (test.test(u)) return u;
        return null;
    }

    /** Signs [u] in with a new session (a login by phone or password); null stays null. */
    synchronized User signIn(User u) {
        if (u == null) return null;
        u.session = UUID.randomUUID().toString();
        bySession.put(u.session, u);
        return u;
    }

    /** Logout: the session ends, and the device no longer signs the account in as its guest. */
    synchronized void signOut(User u) {
        bySession.remove(u.session);
        byDevice.values().remove(u);
    }

    /** Guest login: the session signs in its user; else the device gets its account, made on first sight. */
    private Object loginOrRegister(JsonObject client, User user, JsonObject body) {
        if (user != null) return user;
        String device = str(client, "androidid") + "/" + str(client, "guid");
        User u = byDevice.get(device);
        if (u == null) {
            u = new User();
            u.UserId = 100000 + users.size() + 1;
            u.Account = "guest" + u.UserId;
            u.NickName = "Guest" + (u.UserId - 100000);
            u.device = device;
            users.put(u.UserId, u);
            byDevice.put(device, u);
        }
        u.session = UUID.randomUUID().toString();
        bySession.put(u.session, u);
        return u;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, Object> resp;
        String info = ex.getRequestHeaders().getFirst("clientinfo");
        JsonObject client = info == null || info.isEmpty() ? new JsonObject() : JsonParser.parseString(info).getAsJsonObject();
        Api api = apis.get(path);
        if (api == null) {
            resp = map("StatusCode", NO_SUCH_API, "Description", "no such api: " + path);
        } else if (!signatureOk(client, raw)) {
            resp = map("StatusCode", BAD_SIGN, "Description", "bad signature");
        } else {
            User user = bySession.get(str(client, "sid"));
            if (user == null && !path.equals("c3/v1/user/loginOrRegister") && path.startsWith("c3/v1/user/")) {
                resp = map("StatusCode", NOT_LOGGED_IN, "Description", "not logged in");
            } else {
                JsonElement body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                try {
                    Object answer = api.answer(client, user, body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
                    int code = answer instanceof PaywallApis.Coded ? ((PaywallApis.Coded) answer).code : OK;
                    if (answer instanceof PaywallApis.Coded) answer = ((PaywallApis.Coded) answer).body;
                    // A user answers with the coin balance the paid chapters keep (a new user's newUserCoins).
                    if (answer instanceof User) AccountApis.campaign(paywall, (User) answer);
                    resp = map("StatusCode", code, "Description", "", "ResponseObject", answer,
                            "St", answer instanceof User ? ((User) answer).session : "");
                } catch (PayApis.Refusal r) {
                    resp = map("StatusCode", r.code, "Description", r.getMessage());
                }
            }
        }
        byte[] out = gson.toJson(resp).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The client signs its clientinfo fields plus the body's MD5 ("body"), sorted by key ignoring case, with the app key. */
    private boolean signatureOk(JsonObject client, byte[] body) {
        if (!client.has("sign")) return false;
        TreeMap<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, JsonElement> e : client.entrySet()) {
            if (!e.getKey().equals("sign")) fields.put(e.getKey(), e.getValue().getAsString());
        }
        fields.put("body", hex(digest("MD5", body)));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appKey.get().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = hex(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(client.get("sign").getAsString());
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
