// Stand-in for the customer-service part of the backend (c3/v1/customservice/*): it keeps the messages
// each user sends, and each evaluation or vote once, and answers the chat's calls from them. It
// writes no reply of its own.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class CustomServiceApis {
    /** The default agent the app talks to. */
    static final String AGENT = "37535164";

    /** Each user's messages in the order received; msgid counts up over all users. */
    final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    /** Evaluations by "user/timestamp" and votes by "user/replyId", each kept once. */
    final Map<String, String> evaluations = new LinkedHashMap<>();
    final Map<String, Boolean> votes = new LinkedHashMap<>();
    private long lastMsgId;

    static void install(Map<String, StubServer.Api> apis) {
        CustomServiceApis cs = new CustomServiceApis();
        apis.put("c3/v1/customservice/sendMessage", cs::send);
        apis.put("c3/v1/customservice/pullMessage", cs::pull);
        apis.put("c3/v1/customservice/quickHelp", (c, u, b) -> map("ProblemList", new ArrayList<>()));
        apis.put("c3/v1/customservice/evaluate", (c, u, b) -> {
            cs.evaluations.putIfAbsent(user(c, u) + "/" + str(b, "timestamp"), str(b, "rating") + " " + str(b, "tags"));
            return map();
        });
        apis.put("c3/v1/customservice/vote", (c, u, b) -> {
            cs.votes.putIfAbsent(user(c, u) + "/" + str(b, "replyId"), b.has("useful") && b.get("useful").getAsBoolean());
            return map();
        });
        apis.put("c3/v1/customservice/serviceStatus", (c, u, b) -> map("InService", false));
        apis.put("c3/v1/customservice/closeService", (c, u, b) -> map());
    }

    /** Keeps the message (text, or a picture as a data URL) and gives it back with its id and time. */
    private Object send(JsonObject client, StubServer.User user, JsonObject body) {
        String uid = user(client, user);
        String image = str(body, "image");
        long now = System.currentTimeMillis();
        Map<String, Object> msg = map("msgid", ++lastMsgId, "uid", uid, "touid", AGENT,
                "msg", map("content", image.isEmpty() ? str(body, "content") : "",
                        "picture", image.isEmpty() ? "" : "data:image/jpeg;base64," + image, "messageType", 99999),
                "ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)), "tsInMillis", now);
        messages.computeIfAbsent(uid, k -> new ArrayList<>()).add(msg);
        return msg;
    }

    /** The user's messages after lastMsgId, oldest first. */
    private Object pull(JsonObject client, StubServer.User user, JsonObject body) {
        long after = body.has("lastMsgId") ? body.get("lastMsgId").getAsLong() : 0;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> m : messages.getOrDefault(user(client, user), new ArrayList<>())) {
            if ((Long) m.get("msgid") > after) list.add(m);
        }
        return map("MsgList", list);
    }

    private static String user(JsonObject client, StubServer.User user) {
        return user != null ? String.valueOf(user.UserId) : str(client, "userid");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
