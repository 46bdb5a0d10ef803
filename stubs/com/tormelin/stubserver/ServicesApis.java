// Stand-in for the app's backend, continued: the endpoints of push, local push, reports and language
// packs (see StubServer), and the realtime activity notification's config and data. The server keeps what the app
// reports and the packs it serves.
package com.tormelin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ServicesApis {
    /** Push tokens the app registered, exposures, common logs and ad-channel (install referrer) reports, as sent. */
    public final List<JsonObject> pushTokens = new ArrayList<>();
    public final List<JsonObject> exposures = new ArrayList<>();
    public final List<JsonObject> commonLogs = new ArrayList<>();
    public final List<JsonObject> adChannels = new ArrayList<>();
    /** Each user's unread push count (the badge a push carries), as the app last set it. */
    public final Map<Long, Integer> pushUnreadCounts = new HashMap<>();
    /** The daily sign-in reminder (local push): its time and what it shows. */
    public String localPushTime = "12:00";
    public final Map<String, Object> localPushInfo = new LinkedHashMap<>();
    /** What a reminder without its own link opens (the server config's localPushDefaultAction). */
    public String localPushDefaultAction = "ndaction:recharge()";
    /** Language packs by language id: string name to text. */
    public final Map<Integer, Map<String, String>> langPacks = new HashMap<>();

    ServicesApis(StubServer s, HttpServer server, Map<String, StubServer.Api> apis) {
        localPushInfo.put("Id", 1);
        localPushInfo.put("Title", "Check in today");
        localPushInfo.put("SubTitle", "Your daily reward is waiting");
        // No link of its own: the reminder opens the server config's localPushDefaultAction.
        localPushInfo.put("Link", "");
        StubServer.Api config = apis.get("c3/v1/config/getConfig");
        apis.put("c3/v1/config/getConfig", (c, u, b) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) config.answer(c, u, b);
            answer.put("localPushDefaultAction", localPushDefaultAction);
            return answer;
        });
        apis.put("c3/v1/push/registerToken", (c, u, b) -> add(pushTokens, b));
        apis.put("c3/v1/push/setPushUnreadCount", (c, u, b) -> {
            if (u != null && b.has("count")) pushUnreadCounts.put(u.UserId, b.get("count").getAsInt());
            return null;
        });
        apis.put("c3/v1/common/exposure", (c, u, b) -> add(exposures, b));
        apis.put("c3/v1/common/commonLog", (c, u, b) -> add(commonLogs, b));
        apis.put("c3/v1/databack/thirdAdChannel", (c, u, b) -> add(adChannels, b));
        // The realtime activity notification: the catalogue's realtimeActivityConfig (none: LimitCount 0, off) and
        // the backstop notification it shows (realtimeActivityBackstop; none: no data).
        apis.put("c3/v1/androidRealTimeAct/config", (c, u, b) -> StubServer.map("Configs",
                BookstoreApis.CATALOGUE.has("realtimeActivityConfig") ? BookstoreApis.CATALOGUE.get("realtimeActivityConfig") : StubServer.map("LimitCount", 0)));
        apis.put("c3/v1/androidRealTimeAct/backstopData", (c, u, b) -> BookstoreApis.CATALOGUE.get("realtimeActivityBackstop"));
        apis.put("c3/v1/localSignPush/getPushConfig", (c, u, b) -> StubServer.map("SignPushIsOpen", u == null || u.IsOpenSignPush,
                "PushTime", localPushTime, "SignPushInfo", localPushInfo));
        apis.put("c3/v1/localSignPush/setStatus", (c, u, b) -> {
            if (u != null && b.has("IsOpen")) u.IsOpenSignPush = b.get("IsOpen").getAsInt() == 1;
            return null;
        });
        apis.put("c3/v1/config/getLangList", (c, u, b) -> {
            List<Object> list = new ArrayList<>();
            for (Integer id : langPacks.keySet()) list.add(StubServer.map("LangId", id, "LangName", "lang" + id));
            return StubServer.map("LangInfoList", list);
        });
        apis.put("c3/v1/config/getLangResource", (c, u, b) -> {
            int langId = c.has("langid") ? c.get("langid").getAsInt() : 0;
            Map<String, String> pack = langPacks.get(langId);
            if (pack == null) return StubServer.map();
            return StubServer.map("ResourceUrl", s.baseUrl() + "langpack/" + langId + ".json", "FileMD5", md5(packBytes(pack)));
        });
        // The packs are plain files, fetched without the API's envelope or signature
        server.createContext("/langpack/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/langpack/".length()).replace(".json", "");
            Map<String, String> pack;
            synchronized (s) {
                pack = langPacks.get(Integer.parseInt(name));
            }
            byte[] out = pack == null ? new byte[0] : packBytes(pack);
            ex.sendResponseHeaders(pack == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private static Object add(List<JsonObject> list, JsonObject body) {
        list.add(body);
        return null;
    }

    private static byte[] packBytes(Map<String, String> pack) {
        return new Gson().toJson(pack).getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
