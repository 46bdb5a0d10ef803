// Stand-in for the app's backend, ad endpoints: the rewarded-ad preload config, and the reports of watched
// rewarded ads; an ad unlocks its chapter once per user. The watch-ad tasks of the bookshelf and of the
// reader's task centre count each user's reported ads, and each of their bonuses is paid once.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdApis {
    /** AdSdkType of an AdMob unit; any other type is AppLovin MAX. */
    public static final int ADMOB = 7;
    public static final int MAX = 1;

    /** Preload config: each item a map of PreloadAdItem's wire fields (see place()). */
    public final List<Map<String, Object>> positionAds = new ArrayList<>();
    /** The chapters unlocked by an ad, as "userId/bookId/chapterId". */
    private final Set<String> granted = new HashSet<>();

    /** The reading page's footer banners (ReadFooterAd's wire fields): one unit on each platform. */
    public final List<Map<String, Object>> footerAds = new ArrayList<>(List.of(
            map("Id", 1, "UnitID", "read_footer_admob", "AdType", ADMOB), map("Id", 2, "UnitID", "read_footer_max", "AdType", MAX)));

    /** Task ids: the bookshelf's watch-ad task, the reader's task centre and its two bonus steps (ads needed). */
    public static final int SHELF_TASK = 101, READ_TASK = 201, READ_STEP1 = 2011, READ_STEP2 = 2012;
    /** Per user: ads reported per task id, the bonuses collected ("userId/taskId") and the points earned. */
    private final Map<String, Integer> watched = new HashMap<>();
    private final Set<String> collected = new HashSet<>();
    public final Map<Long, Integer> points = new HashMap<>();

    AdApis(StubServer s, Map<String, StubServer.Api> apis) {
        // The app-open ad (place 1): the first unit of the user's platform.
        place(1, 0, "open_admob", ADMOB, "open_max", MAX);
        // The bookshelf's watch-ad task (place 2): one rewarded unit on each platform, released 30 s after leaving it.
        place(2, 30, "bookshelf_reward_admob", ADMOB, "bookshelf_reward_max", MAX);
        // The reader's task centre (place 3).
        place(3, 30, "task_reward_admob", ADMOB, "task_reward_max", MAX);
        apis.put("c3/v1/advertise/getPreloadAd", (c, u, b) -> map("PositionAds", positionAds));
        apis.put("c3/v1/book/reportAdvertise", (c, u, b) -> {
            String key = id(u) + "/" + str(b, "BookId") + "/" + str(b, "ChapterId");
            boolean first = granted.add(key);
            // The chapter the ad was watched for opens for the catalogue's adUnlockDays, as a half-screen ad does.
            int days = BookstoreApis.CATALOGUE.has("adUnlockDays") ? BookstoreApis.CATALOGUE.get("adUnlockDays").getAsInt() : 1;
            if (first) s.paywall.byAd.computeIfAbsent(id(u), k -> new HashMap<>())
                    .put(str(b, "BookId") + "/" + str(b, "ChapterId"), System.currentTimeMillis() + days * PaywallApis.DAY);
            return map("RewardType", "chapter", "RewardChapterIds", first ? str(b, "ChapterId") : "");
        });
        apis.put("c3/v1/welfareCenter/advertiseReport", (c, u, b) -> {
            watched.merge(id(u) + "/" + str(b, "taskid"), 1, Integer::sum);
            return map();
        });
        apis.put("c3/v1/bookshelf/getActivityInfo", (c, u, b) -> {
            int seen = Math.min(1, count(u, SHELF_TASK));
            boolean done = collected.contains(id(u) + "/" + SHELF_TASK);
            String action = watchAction(u, SHELF_TASK, "bookshelf", 2);
            return map("ShowVideo", true, "CoolingRule", map("IsOpenCooling", false, "CfgList", new ArrayList<>()),
                    "VideoTaskInfo", map("TaskId", SHELF_TASK, "Link", s.baseUrl() + "watchad?action="
                                    + java.net.URLEncoder.encode(action, java.nio.charset.StandardCharsets.UTF_8),
                            "HasGetReward", seen == 1 && !done, "CanReceivePoints", "+50", "NotReceivePoints", "50",
                            "Progress", done ? 1 : 0, "ProgressAll", 1, "TaskTitle", "Watch a video", "TaskSubTitle", "Earn 50 points"));
        });
        apis.put("c3/v1/readTask/getReadTask", (c, u, b) -> {
            int seen = count(u, READ_TASK);
            List<Object> steps = new ArrayList<>();
            for (int[] step : new int[][]{{READ_STEP1, 1, 20}, {READ_STEP2, 2, 30}}) {
                steps.add(map("Id", step[0], "HasFinished", seen >= step[1], "HasGetReward",
                        collected.contains(id(u) + "/" + step[0]), "NeedValue", step[1], "GetJiFen", step[2]));
            }
            return map("BalanceJiFen", points.getOrDefault(id(u), 0), "Video3TaskInfo", map("TaskId", READ_TASK,
                    "Title", "Watch videos", "Progress", Math.min(seen, 2), "ProgressAll", 2,
                    "Link", watchAction(u, READ_TASK, "readPagePopupTask", 3), "TaskItemList", steps));
        });
        // The reader's ads: a chapter list carries the footer banners and the task centre's entry; a locked
        // chapter's preview offers a rewarded ad that unlocks it (reported as type 3).
        StubServer.Api chapterList = apis.get("c3/v1/book/chapterList"), preview = apis.get("c3/v1/book/getChapterPreviewInfo");
        apis.put("c3/v1/book/chapterList", (c, u, b) -> {
            Map<String, Object> page = (Map<String, Object>) chapterList.answer(c, u, b);
            page.put("FooterAdList", footerAds);
            page.put("ReadPageActivityInfo", map("Info", "Tasks", "Link", watchAction(u, READ_TASK, "readPagePopupTask", 3)));
            return page;
        });
        apis.put("c3/v1/book/getChapterPreviewInfo", (c, u, b) -> {
            Map<String, Object> page = (Map<String, Object>) preview.answer(c, u, b);
            if ("".equals(page.get("DownloadUrl"))) page.put("AdmobAdNew", map("Id", 1, "ShowType", 0, "TitleFirstLine", "Watch a video to read this chapter",
                    "NdactionLink", "ndaction:watchrewardad(afterviewobtaintype=3&bookid=" + str(b, "BookId") + "&chapterid=" + str(b, "ChapterId")
                            + "&adunitids=screen_half_reward" + (u != null && u.AdInitType == 1 ? "_admob" : "_max") + ")"));
            return page;
        });
        apis.put("c3/v1/jiFenModule/receiveJiFenReward", (c, u, b) -> {
            int task = b.get("taskId").getAsInt();
            int need = task == SHELF_TASK ? 1 : task == READ_STEP1 ? 1 : task == READ_STEP2 ? 2 : Integer.MAX_VALUE;
            int seen = count(u, task == SHELF_TASK ? SHELF_TASK : READ_TASK);
            if (seen < need || !collected.add(id(u) + "/" + task)) throw new PayApis.Refusal(10021, "Not available");
            int got = task == SHELF_TASK ? 50 : task == READ_STEP1 ? 20 : 30;
            points.merge(id(u), got, Integer::sum);
            return map("JiFen", got, "GainType", 1);
        });
    }

    private int count(StubServer.User u, int task) {
        return watched.getOrDefault(id(u) + "/" + task, 0);
    }

    /** The action that shows a rewarded ad for a task: the place's units of the user's platform, reported as type 4. */
    private synchronized String watchAction(StubServer.User u, int task, String target, int showPlace) {
        StringBuilder units = new StringBuilder();
        int type = u != null && u.AdInitType == 1 ? ADMOB : MAX;
        for (Map<String, Object> p : positionAds) {
            if (!p.get("ShowPlace").equals(showPlace)) continue;
            for (Object ad : (List<?>) p.get("Ads")) {
                Map<?, ?> a = (Map<?, ?>) ad;
                if (a.get("AdSdkType").equals(type)) units.append(units.length() == 0 ? "" : ",").append(a.get("Id"));
            }
        }
        return "ndaction:watchrewardad(afterviewobtaintype=4&taskid=" + task + "&target=" + target + "&adunitids=" + units + ")";
    }

    /** Sets the units of a show place: pairs of (ad unit id, AdSdkType), all rewarded (AdType 3). */
    public synchronized void place(int showPlace, long releaseSeconds, Object... units) {
        List<Object> ads = new ArrayList<>();
        for (int i = 0; i < units.length; i += 2) {
            ads.add(map("Id", units[i], "AdSdkType", units[i + 1], "AdType", 3, "NeedAdPreloadReport", false));
        }
        positionAds.removeIf(p -> p.get("ShowPlace").equals(showPlace));
        positionAds.add(map("ShowPlace", showPlace, "ReleaseSeconds", releaseSeconds, "Ads", ads, "ContentUrl", ""));
    }

    private static long id(StubServer.User u) {
        return u == null ? 0 : u.UserId;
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
