// Stand-in for the app backend's reader rewards (see StubServer). H5 ads: a locked chapter of a book with
// "h5AdWatches" offers an ad page; the firefly task says rewarded once that page was browsed, and
// halfScreen/browseComplete counts each browsed page once, answering the next page until the book's count is
// reached, when the chapter unlocks as a watched ad does. Reading time: each user's seconds read in books with
// "readTimeTask"; every full minute earns a reading-time task of 10 points, collected once (the first offers an
// extra video). The reading push, in books with "readingPushAt" (a chapter index): from that chapter on, the app
// rating to a user who has not rated (once); from the next one, the next book of the catalogue, once a book.
package com.tormelin.stubserver;

import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class RewardApis {
    static final int READ_TIME_TASK = 301, READ_TIME_POINTS = 10;
    /** H5 ad pages handed out: token to "userId/book/chapter"; the tokens browsed and those counted. */
    private final Map<String, String> pages = new HashMap<>();
    private final Set<String> browsed = new HashSet<>(), counted = new HashSet<>();
    /** H5 ads counted per "userId/book/chapter". */
    private final Map<String, Integer> watches = new HashMap<>();
    /** Seconds read and reading-time rewards collected, per user; users offered the extra video; pushes sent. */
    private final Map<Long, Long> seconds = new HashMap<>();
    private final Map<Long, Integer> collected = new HashMap<>();
    private final Set<Long> extraOffered = new HashSet<>();
    private final Set<String> pushed = new HashSet<>();
    private final StubServer s;

    private RewardApis(StubServer s) {
        this.s = s;
    }

    static void install(StubServer s) {
        RewardApis r = new RewardApis(s);
        Map<String, StubServer.Api> a = s.apis;
        StubServer.Api preview = a.get("c3/v1/book/getChapterPreviewInfo"), unlock = a.get("c3/v1/halfScreen/browseComplete");
        a.put("c3/v1/book/getChapterPreviewInfo", (c, u, b) -> {
            @SuppressWarnings("unchecked") Map<String, Object> page = (Map<String, Object>) preview.answer(c, u, b);
            String bookId = StubServer.str(b, "BookId");
            if (watchesNeeded(bookId) > 0 && "".equals(page.get("DownloadUrl"))) page.put("AdmobAdNew", r.h5Ad(u, bookId, StubServer.str(b, "ChapterId")));
            return page;
        });
        a.put("c3/v1/firefly/queryTaskStatus", (c, u, b) -> StubServer.map("HasReward", r.browsed(u, StubServer.str(b, "FireFlyTaskInfo")) != null));
        a.put("c3/v1/halfScreen/browseComplete", (c, u, b) -> {
            String token = StubServer.str(b, "extraParam"), key = r.browsed(u, token);
            String bookId = StubServer.str(b, "bookId"), chapterId = StubServer.str(b, "chapterId");
            if (key == null || !key.equals(id(u) + "/" + bookId + "/" + chapterId) || !r.counted.add(token)) {
                throw new PayApis.Refusal(10021, "The ad page was not browsed");
            }
            int n = r.watches.merge(key, 1, Integer::sum);
            if (n < watchesNeeded(bookId)) return StubServer.map("RewardChapterIds", "", "UnlockPop", r.h5Ad(u, bookId, chapterId));
            return unlock.answer(c, u, b);
        });
        s.server.createContext("/h5ad", ex -> {
            String query = ex.getRequestURI().getQuery();
            if (query != null && query.startsWith("task=")) synchronized (r) {
                r.browsed.add(query.substring(5));
            }
            byte[] html = "<!DOCTYPE html><html><body><h1>Sponsored page</h1><p>Thanks for visiting.</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, html.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(html);
            }
        });
        StubServer.Api readingTime = a.get("c3/v1/databack/reportReadingTimeNew"), reward = a.get("c3/v1/jiFenModule/receiveJiFenReward");
        a.put("c3/v1/databack/reportReadingTimeNew", (c, u, b) -> {
            readingTime.answer(c, u, b);
            JsonObject book = ReaderEndpoints.book(StubServer.str(b, "BookId"));
            if (book == null || !book.has("readTimeTask")) return StubServer.map();
            synchronized (r) {
                String time = StubServer.str(b, "Time");
                r.seconds.merge(id(u), time.isEmpty() ? 0 : Long.parseLong(time), Long::sum);
                if (!r.rewardDue(u)) return StubServer.map();
            }
            return StubServer.map("ReadTimeTask", StubServer.map("ReadMin", r.collected.getOrDefault(id(u), 0) + 1,
                    "GetPoint", READ_TIME_POINTS, "TaskId", READ_TIME_TASK));
        });
        a.put("c3/v1/jiFenModule/receiveJiFenReward", (c, u, b) -> {
            if (b.get("taskId").getAsInt() != READ_TIME_TASK) return reward.answer(c, u, b);
            boolean extra;
            synchronized (r) {
                if (!r.rewardDue(u)) throw new PayApis.Refusal(10021, "Not available");
                r.collected.merge(id(u), 1, Integer::sum);
                s.ads.points.merge(id(u), READ_TIME_POINTS, Integer::sum);
                extra = r.extraOffered.add(id(u));
            }
            String remark = extra ? "You got " + READ_TIME_POINTS + " points. Watch a video for " + READ_TIME_POINTS + " more"
                    : "You got " + READ_TIME_POINTS + " points for reading";
            return StubServer.map("JiFen", READ_TIME_POINTS, "GainType", 1, "ExtraAd", StubServer.map("HasExtraAd", extra,
                    "ExtraAdLink", extra ? "ndaction:watchrewardad(afterviewobtaintype=4&taskid=" + READ_TIME_TASK
                            + "&target=readPage&adunitids=task_reward_admob,task_reward_max)" : "",
                    "ExtraAdRemark", remark, "ExtraAdBlackRemark", remark, "TaskNeedValue", 1, "JiFen", READ_TIME_POINTS));
        });
        a.put("c3/v1/novice/readingPush", (c, u, b) -> {
            String bookId = StubServer.str(b, "BookId");
            JsonObject book = ReaderEndpoints.book(bookId);
            int index = ReaderEndpoints.intOf(b, "ChapterIndex", 0) - (book != null && book.has("readingPushAt") ? book.get("readingPushAt").getAsInt() : 1 << 20);
            synchronized (r) {
                if (index >= 0 && !s.account.ratings.containsKey(id(u)) && r.pushed.add(id(u) + "/rating")) {
                    return StubServer.map("IsShow", false, "AppEvaluateInfo", a.get("c3/v1/user/getAppEvaluate").answer(c, u, b));
                }
                if (index < 1 || !r.pushed.add(id(u) + "/" + bookId)) return StubServer.map("IsShow", false);
            }
            JsonObject next = ReaderEndpoints.next(bookId);
            return StubServer.map("IsShow", true, "Title", "Readers of this book also read " + next.get("name").getAsString(),
                    "BtnName", "Read now", "NdAction", "ndaction:tobookdetail(bookid=" + next.get("id").getAsString() + ")");
        });
    }

    /** The H5 ads a book's locked chapter needs browsed before it unlocks (0: the book has none). */
    private static int watchesNeeded(String bookId) {
        JsonObject book = ReaderEndpoints.book(bookId);
        return book != null && book.has("h5AdWatches") ? book.get("h5AdWatches").getAsInt() : 0;
    }

    private static long id(StubServer.User u) {
        return u == null ? 0 : u.UserId;
    }

    /** A new ad page for u's chapter, with the watches counted so far. */
    private synchronized Map<String, Object> h5Ad(StubServer.User u, String bookId, String chapterId) {
        String token = UUID.randomUUID().toString(), key = id(u) + "/" + bookId + "/" + chapterId;
        pages.put(token, key);
        return StubServer.map("Id", 2, "ShowType", 5, "TitleFirstLine", "Browse a page to read this chapter",
                "NdactionLink", s.baseUrl() + "h5ad?task=" + token, "MaxWatchNum", watchesNeeded(bookId),
                "CurrentWatchNum", watches.getOrDefault(key, 0), "BrowsingSeconds", 10, "BrowsingText", "Browse the page",
                "FireFlyTaskInfo", token, "ExtraParam", token, "SensorsData", "");
    }

    /** The chapter key of u's ad page whose page was browsed; null if none. */
    private synchronized String browsed(StubServer.User u, String token) {
        String key = pages.get(token);
        return key != null && key.startsWith(id(u) + "/") && browsed.contains(token) ? key : null;
    }

    /** Whether u has read a full minute more than the rewards collected. */
    private synchronized boolean rewardDue(StubServer.User u) {
        return seconds.getOrDefault(id(u), 0L) >= 60L * (collected.getOrDefault(id(u), 0) + 1);
    }
}
