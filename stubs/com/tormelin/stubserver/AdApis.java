// Stand-in for the app's backend, ad endpoints: the rewarded-ad preload config, and the reports of watched
// rewarded ads; an ad unlocks its chapter once per user.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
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

    AdApis(Map<String, StubServer.Api> apis) {
        // The bookshelf's watch-ad task (place 2): one rewarded unit on each platform, released 30 s after leaving it.
        place(2, 30, "bookshelf_reward_admob", ADMOB, "bookshelf_reward_max", MAX);
        apis.put("c3/v1/advertise/getPreloadAd", (c, u, b) -> map("PositionAds", positionAds));
        apis.put("c3/v1/book/reportAdvertise", (c, u, b) -> {
            String key = id(u) + "/" + str(b, "BookId") + "/" + str(b, "ChapterId");
            boolean first = granted.add(key);
            return map("RewardType", "chapter", "RewardChapterIds", first ? str(b, "ChapterId") : "");
        });
        apis.put("c3/v1/welfareCenter/advertiseReport", (c, u, b) -> map());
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
