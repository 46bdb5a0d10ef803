// Stand-in for the ad part of the app's backend: the rewarded-ad preload config, and the reports of
// watched rewarded ads; an ad watched for a chapter unlocks it once per user.
package com.tormelin.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AdEndpoints {
    /** AdSdkType of an AdMob unit; any other type is AppLovin MAX. */
    static final int ADMOB = 7;
    static final int MAX = 1;

    /** A show place with its rewarded units (id, AdSdkType pairs) and how long they stay after leaving it. */
    static Object place(int showPlace, long releaseSeconds, Object... units) {
        List<Object> ads = new ArrayList<>();
        for (int i = 0; i < units.length; i += 2) {
            ads.add(StubServer.map("Id", units[i], "AdSdkType", units[i + 1], "AdType", 3, "NeedAdPreloadReport", false));
        }
        return StubServer.map("ShowPlace", showPlace, "ReleaseSeconds", releaseSeconds, "Ads", ads, "ContentUrl", "");
    }

    static void register(StubServer s) {
        // The bookshelf's watch-ad task (place 2): one rewarded unit on each platform, released 30 s after leaving it.
        List<Object> positionAds = Arrays.asList(place(2, 30, "bookshelf_reward_admob", ADMOB, "bookshelf_reward_max", MAX));
        Set<String> unlocked = new HashSet<>();
        s.apis.put("c3/v1/advertise/getPreloadAd", (c, u, b) -> StubServer.map("PositionAds", positionAds));
        s.apis.put("c3/v1/book/reportAdvertise", (c, u, b) -> {
            String chapterId = StubServer.str(b, "ChapterId");
            boolean first = unlocked.add((u == null ? 0 : u.UserId) + "/" + StubServer.str(b, "BookId") + "/" + chapterId);
            return StubServer.map("RewardType", "chapter", "RewardChapterIds", first ? chapterId : "");
        });
        s.apis.put("c3/v1/welfareCenter/advertiseReport", (c, u, b) -> StubServer.map());
        s.apis.put("c3/v1/halfScreen/browseComplete", (c, u, b) -> StubServer.map());
        s.apis.put("c3/v1/common/commonLog", (c, u, b) -> StubServer.map());
    }
}
