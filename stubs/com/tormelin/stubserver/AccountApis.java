// Stand-in for the app's backend, account endpoints: profile changes (nickname, introduction, gender,
// avatar), phone and email binding with the codes this server issues and checks, the bind-email gift,
// password change, login by phone code or password, logout, the app rating (its tags, a page of four at
// a time, and the ratings given), and each user's purchase records: the chapter orders and gifts it
// sees go through PaywallApis and CommentApis, and the books set to auto-buy. A user answer carries the campaign
// float and the default tab when the catalogue asks for them.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.tormelin.stubserver.StubServer.map;
import static com.tormelin.stubserver.StubServer.str;

public final class AccountApis {
    public static final int BAD_INPUT = 20001;
    /** The bind-email gift, in gift coins. */
    static final int EMAIL_GIFT = 50;

    /** The last code sent to a phone or an email address, by "userId/target"; what a user would read in the SMS or mail. */
    public final Map<String, String> sentCodes = new HashMap<>();
    private final Map<Long, String> pendingPhone = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Random random = new Random();
    /** The score, comment and tag ids each user gave the app. */
    public final Map<Long, Object[]> ratings = new HashMap<>();
    private static final String[] TAGS = {"Slow loading", "Too many ads", "Prices", "Few books", "Typos", "Crashes", "Hard to use", "Other"};

    /** Each user's chapter orders and gifts sent, newest first (rows in the app's wire names). */
    final Map<Long, List<Map<String, Object>>> orders = new HashMap<>(), gifts = new HashMap<>();

    AccountApis(StubServer s) {
        Map<String, StubServer.Api> apis = s.apis;
        apis.put("c3/v1/user/modifyInfo", (c, u, b) -> {
            if (b.has("nkname")) {
                String name = str(b, "nkname").trim();
                if (name.isEmpty() || name.length() > 10) throw new PayApis.Refusal(BAD_INPUT, "Nickname must be 1-10 characters");
                u.NickName = name;
            }
            if (b.has("nickName")) u.NickName = str(b, "nickName");
            if (b.has("sexy")) u.Sex = b.get("sexy").getAsInt();
            if (b.has("Introduction")) u.Introduction = str(b, "Introduction");
            if (b.has("img")) u.UserHeadImg = "data:image/jpeg;base64," + str(b, "img");
            return u;
        });
        apis.put("c3/v1/user/getBindPhoneCode", (c, u, b) -> {
            pendingPhone.put(u.UserId, str(b, "Phone"));
            issue(u, str(b, "Phone"));
            return map();
        });
        apis.put("c3/v1/user/bindPhone", (c, u, b) -> {
            String phone = pendingPhone.get(u.UserId);
            check(u, phone, str(b, "smsCode"));
            u.Phone = phone;
            return map();
        });
        apis.put("c3/v1/user/sendVerifyCode", (c, u, b) -> {
            issue(u, str(b, "Email"));
            return map();
        });
        apis.put("c3/v1/user/verifyCode", (c, u, b) -> {
            check(u, str(b, "Email"), str(b, "VerifyCode"));
            bindEmail(u, str(b, "Email"));
            return map("CanGetRewards", u.EmailNeedBound);
        });
        apis.put("c3/v1/user/bindEmail", (c, u, b) -> {
            String email = str(b, "EMail");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new PayApis.Refusal(BAD_INPUT, "Invalid email");
            bindEmail(u, email);
            return map();
        });
        apis.put("c3/v1/user/getBindEmailGift", (c, u, b) -> {
            if (!u.EmailBoundStatus || !u.EmailNeedBound) throw new PayApis.Refusal(BAD_INPUT, "No gift to receive");
            u.EmailNeedBound = false;
            u.GiftMoney += EMAIL_GIFT;
            return map();
        });
        apis.put("c3/v1/user/resetPassword", (c, u, b) -> {
            String old = passwords.get(u.UserId);
            if (old != null && !old.equals(str(b, "oldpwd"))) throw new PayApis.Refusal(BAD_INPUT, "Wrong password");
            passwords.put(u.UserId, str(b, "Pwd"));
            u.IsAutoAccount = false;
            return map();
        });
        apis.put("c3/v1/user/getLoginPhoneCode", (c, u, b) -> {
            StubServer.User owner = s.userWhere(x -> x.Phone.equals(str(b, "Phone")) && !x.Phone.isEmpty());
            if (owner == null) throw new PayApis.Refusal(BAD_INPUT, "No account has this phone");
            issue(owner, owner.Phone);
            return map();
        });
        apis.put("c3/v1/user/loginWithPhoneCode", (c, u, b) -> {
            StubServer.User owner = s.userWhere(x -> x.Phone.equals(str(b, "Phone")) && !x.Phone.isEmpty());
            if (owner == null) throw new PayApis.Refusal(BAD_INPUT, "No account has this phone");
            check(owner, owner.Phone, str(b, "SMSCode"));
            return s.signIn(owner);
        });
        apis.put("c3/v1/user/loginWithPassword", (c, u, b) -> {
            String account = str(b, "Account");
            StubServer.User owner = s.userWhere(x -> x.Account.equals(account) || x.Phone.equals(account) || x.EMail.equals(account));
            if (owner == null || !str(b, "pwd").equals(passwords.get(owner.UserId))) throw new PayApis.Refusal(BAD_INPUT, "Wrong account or password");
            return s.signIn(owner);
        });
        apis.put("c3/v1/user/logout", (c, u, b) -> {
            s.signOut(u);
            return map();
        });
        for (String path : new String[]{"c3/v1/book/buyOneChapter", "c3/v1/book/bulkBuyAfterConfirmed", "c3/v1/book/fullBuy", "c3/v1/book/buyBookOutPrice"}) {
            StubServer.Api buy = apis.get(path);
            apis.put(path, (c, u, b) -> {
                if (u == null) return buy.answer(c, u, b);
                Set<String> had = new HashSet<>(s.paywall.bought.getOrDefault(u.UserId, new HashSet<>()));
                int coins = s.paywall.balance(u);
                Object answer = buy.answer(c, u, b);
                List<String> bought = new ArrayList<>(s.paywall.bought.getOrDefault(u.UserId, new HashSet<>()));
                bought.removeAll(had);
                if (!bought.isEmpty()) order(u, bought, coins - s.paywall.balance(u));
                return answer;
            });
        }
        apis.put("c3/v1/user/getChapterPurchaseHistory", (c, u, b) ->
                page(orders.getOrDefault(u.UserId, new ArrayList<>()), b, "Items", "Pageinfo"));
        apis.put("c3/v1/user/getAutoBulkBuyBookList", (c, u, b) -> {
            List<Object> items = new ArrayList<>();
            for (String id : s.paywall.autoBuy.getOrDefault(u.UserId, new HashSet<>())) {
                JsonObject k = ReaderEndpoints.book(id);
                if (k != null) items.add(map("BookId", id, "BookName", str(k, "name"), "Introduce", str(k, "intro"), "Score", str(k, "score"),
                        "AuthorName", BookstoreApis.authorName(k), "BookImg", "", "ActionUrl", ""));
            }
            return map("Items", items);
        });
        StubServer.Api giftReward = apis.get("c3/v1/reward/giftReward");
        apis.put("c3/v1/reward/giftReward", (c, u, b) -> {
            Object answer = giftReward.answer(c, u, b);
            JsonObject k = ReaderEndpoints.book(str(b, "bookid"));
            int num = ReaderEndpoints.intOf(b, "num", 1);
            for (Object[] g : CommentApis.GIFTS) {
                if (g[0].equals(str(b, "giftid"))) gifts.computeIfAbsent(u.UserId, x -> new ArrayList<>()).add(0, map(
                        "ResName", k == null ? "" : str(k, "name"), "AuthorName", k == null ? "" : BookstoreApis.authorName(k),
                        "GiftName", g[1], "GiftNum", num, "RewardNum", String.valueOf((Integer) g[2] * num),
                        "RewardNumStr", (Integer) g[2] * num + " coins", "AddTime", now(), "GiftIcon", "", "ResImg", ""));
            }
            return answer;
        });
        apis.put("c3/v1/reward/giftRewardRecord", (c, u, b) ->
                page(u == null ? new ArrayList<>() : gifts.getOrDefault(u.UserId, new ArrayList<>()), b, "content", "pageinfo"));
        apis.put("c3/v1/user/getAppEvaluate", (c, u, b) -> map("IsShow", !ratings.containsKey(u.UserId),
                "HasAppEvaluate", ratings.containsKey(u.UserId), "TagList", tags(0), "Index", 0, "HasRefresh", true));
        apis.put("c3/v1/user/getAppEvaluateTagList", (c, u, b) -> {
            int index = (b.has("index") ? b.get("index").getAsInt() + 1 : 0) % (TAGS.length / 4);
            return map("TagList", tags(index), "Index", index);
        });
        apis.put("c3/v1/user/writeAppEvaluate", (c, u, b) -> {
            ratings.put(u.UserId, new Object[]{b.get("score").getAsDouble(), str(b, "content"), str(b, "tagIds")});
            return map();
        });
    }

    /** One order: the chapters a buy unlocked ("book/chapter", one book) and the coins it cost. */
    /**
     * What each user answer carries besides the user: the coin balance, and while the catalogue asks for them
     * (userActivityAd, defaultPage), the campaign float's image and link and the tab the main screen opens on.
     */
    static void campaign(PaywallApis paywall, StubServer.User u) {
        paywall.balance(u);
        JsonObject c = BookstoreApis.CATALOGUE;
        boolean ad = c.get("userActivityAd").getAsBoolean();
        u.ActivityImg = ad ? c.getAsJsonObject("activityAd").get("img").getAsString() : null;
        u.ActivityUrl = ad ? c.getAsJsonObject("activityAd").get("url").getAsString() : null;
        u.DefaultPage = c.get("defaultPage").getAsInt() > 0 ? c.get("defaultPage").getAsInt() : null;
    }

    private void order(StubServer.User u, List<String> bought, int cost) {
        String bookId = bought.get(0).substring(0, bought.get(0).indexOf('/'));
        JsonObject k = ReaderEndpoints.book(bookId);
        int first = Integer.MAX_VALUE, index = 0;
        String sub = "";
        for (JsonElement e : k.getAsJsonArray("chapters")) {
            if (bought.contains(bookId + "/" + str(e.getAsJsonObject(), "id")) && index < first) {
                first = index;
                sub = str(e.getAsJsonObject(), "name");
            }
            index++;
        }
        if (bought.size() > 1) sub += " (+" + (bought.size() - 1) + ")";
        orders.computeIfAbsent(u.UserId, x -> new ArrayList<>()).add(0, map("BookID", bookId, "BookName", str(k, "name"),
                "SubName", sub, "ChapterIndex", first, "OrderPrice", String.valueOf(cost), "PriceString", cost + " coins",
                "PayTime", now(), "ResType", 1, "ActionUrl", ""));
    }

    /** Page "pi" (from 1) of "ps" rows. */
    private static Object page(List<Map<String, Object>> rows, JsonObject b, String itemsKey, String pageKey) {
        int size = ReaderEndpoints.intOf(b, "ps", 20), index = ReaderEndpoints.intOf(b, "pi", 1);
        List<Map<String, Object>> items = rows.subList(Math.min(rows.size(), (index - 1) * size), Math.min(rows.size(), index * size));
        return map(itemsKey, new ArrayList<>(items), pageKey, map("PageIndex", index, "PageSize", size,
                "PageNum", (rows.size() + size - 1) / size, "RecordNum", rows.size()));
    }

    private static String now() {
        return CommentApis.now();
    }

    private static List<Object> tags(int index) {
        List<Object> list = new ArrayList<>();
        for (int i = index * 4; i < index * 4 + 4; i++) list.add(map("Id", i + 1, "Name", TAGS[i]));
        return list;
    }

    private synchronized void issue(StubServer.User u, String target) {
        if (target.isEmpty()) throw new PayApis.Refusal(BAD_INPUT, "Nothing to send the code to");
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(u.UserId + "/" + target, code);
        // stands in for the SMS or mail that carries the code
        System.out.println("stand-in server: verification code for " + target + ": " + code);
    }

    private synchronized void check(StubServer.User u, String target, String code) {
        if (target == null || code.isEmpty() || !code.equals(sentCodes.get(u.UserId + "/" + target))) {
            throw new PayApis.Refusal(BAD_INPUT, "Wrong verification code");
        }
        sentCodes.remove(u.UserId + "/" + target);
    }

    private static void bindEmail(StubServer.User u, String email) {
        u.EMail = email;
        u.EmailBoundStatus = true;
    }
}
