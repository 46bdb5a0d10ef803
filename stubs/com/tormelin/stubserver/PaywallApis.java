// Stand-in for the app backend's paid chapters (see StubServer): each user's coin balance and the
// chapters unlocked for them. A chapter with a "coin" price in the catalogue is locked; buying it
// with enough coins unlocks it and lowers the balance, with too few the server answers 10011 and a
// preview. Bulk buy, the full book and a book's fixed price unlock their chapters likewise; a
// watched ad unlocks a chapter for a few days. A new user starts with the catalogue's newUserCoins.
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
import java.util.UUID;

public final class PaywallApis {
    public static final int NOT_ENOUGH = 10011;
    static final String RECHARGE = "ndaction:recharge()";
    static final long DAY = 24L * 3600 * 1000;

    /** An answer with a status of its own (StubServer sends it as the status and ResponseObject). */
    static final class Coded {
        final int code;
        final Object body;

        Coded(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    final Map<Long, Integer> coins = new HashMap<>();
    /** "book/chapter" unlocked for good, by user id. */
    final Map<Long, Set<String>> bought = new HashMap<>();
    /** "book/chapter" unlocked by a watched ad, until the time given, by user id. */
    final Map<Long, Map<String, Long>> byAd = new HashMap<>();
    final Map<Long, Set<String>> autoBuy = new HashMap<>();
    /** Download keys handed out for unlocked chapters: key to "book/chapter". */
    static final Map<String, String> keys = new HashMap<>();
    private final StubServer server;

    private PaywallApis(StubServer server) {
        this.server = server;
    }

    static PaywallApis install(StubServer s) {
        PaywallApis p = new PaywallApis(s);
        Map<String, StubServer.Api> a = s.apis;
        a.put("c3/v1/book/getChapterPreviewInfo", (c, u, b) -> p.preview(u, StubServer.str(b, "BookId"), StubServer.str(b, "ChapterId")));
        a.put("c3/v1/book/buyOneChapter", (c, u, b) -> p.buy(u, StubServer.str(b, "BookId"), StubServer.str(b, "ChapterId"), 1));
        a.put("c3/v1/book/bulkBuyAfterConfirmed", (c, u, b) -> p.buy(u, StubServer.str(b, "BookId"), StubServer.str(b, "ChapterId"),
                ReaderEndpoints.intOf(b, "typevalue", 1)));
        a.put("c3/v1/book/getBulkBuyConfirmInfo", (c, u, b) -> {
            List<String> ids = p.locked(u, StubServer.str(b, "BookId"), StubServer.str(b, "ChapterId"), ReaderEndpoints.intOf(b, "typevalue", 1));
            return StubServer.map("Money", p.balance(u), "GiftMoney", 0, "Need", p.cost(StubServer.str(b, "BookId"), ids));
        });
        a.put("c3/v1/book/getNewBulkBuyInfo", (c, u, b) -> {
            List<Object> list = p.packages(u, StubServer.str(b, "BookId"), StubServer.str(b, "ChapterId"), 1);
            return StubServer.map("UserCoins", p.balance(u), "GiftMoney", 0, "BatchBuyTypeList", list,
                    "Status", p.autoBuy.getOrDefault(id(u), new HashSet<>()).contains(StubServer.str(b, "BookId")) ? 1 : 0,
                    "FreeMessage", list.isEmpty() ? "All chapters are unlocked" : "");
        });
        a.put("c3/v1/book/fullBuy", (c, u, b) -> p.buyWhole(u, StubServer.str(b, "BookId"), "fullPrice"));
        a.put("c3/v1/book/getBookOutPricePopInfo", (c, u, b) -> {
            int need = p.whole(ReaderEndpoints.book(StubServer.str(b, "bookid")), "fixedPrice");
            return StubServer.map("Tips", "Unlock every chapter of this book", "Coins", String.valueOf(need), "Origin_Coin", "",
                    "Status", need > p.balance(u) ? 1 : 0, "Href", RECHARGE, "ToChargeLink", RECHARGE, "BtnStr", "Buy the book",
                    "UserCoins", p.balance(u), "GiftMoney", 0);
        });
        a.put("c3/v1/book/buyBookOutPrice", (c, u, b) -> p.buyWhole(u, StubServer.str(b, "bookid"), "fixedPrice"));
        // The reader's recharge dialog: the balance, what the chapter needs and the coin shop's items and payments.
        a.put("c3/v1/book/openHalfCharge", (c, u, b) -> {
            @SuppressWarnings("unchecked") Map<String, Object> shop = (Map<String, Object>) a.get("c3/v1/pay/getNewCoinList").answer(c, u, b);
            int need = ReaderEndpoints.coin(ReaderEndpoints.chapter(ReaderEndpoints.book(StubServer.str(b, "bookid")), StubServer.str(b, "chapterid")));
            return StubServer.map("NewShopScreen", StubServer.map("Items", shop.get("Items"), "PayInfoList", shop.get("PayInfoList"), "PaySource", "readPage"),
                    "IsMoneyEnough", p.balance(u) >= need, "BalanceNotEnough", "Not enough coins", "LockNeedCoins", "This chapter needs " + need + " coins",
                    "Money", p.balance(u), "GiftMoney", 0);
        });
        StubServer.Api chapters = a.get("c3/v1/book/chapterList");
        a.put("c3/v1/book/chapterList", (c, u, b) -> {
            @SuppressWarnings("unchecked") Map<String, Object> page = (Map<String, Object>) chapters.answer(c, u, b);
            int full = p.whole(ReaderEndpoints.book(StubServer.str(b, "BookId")), "fullPrice");
            if (full > 0) {
                page.put("isfull", p.locked(u, StubServer.str(b, "BookId"), null, 1).isEmpty() ? "2" : "3");
                page.put("FullPrice", full);
            }
            return page;
        });
        a.put("c3/v1/book/setAutoBulkBuyStatus", (c, u, b) -> {
            Set<String> set = p.autoBuy.computeIfAbsent(id(u), k -> new HashSet<>());
            if ("1".equals(StubServer.str(b, "StateType"))) set.add(StubServer.str(b, "BookId"));
            else set.remove(StubServer.str(b, "BookId"));
            return null;
        });
        a.put("c3/v1/book/getPurchasedChapter", (c, u, b) -> p.purchased(u, StubServer.str(b, "BookId")));
        a.put("c3/v1/halfScreen/browseComplete", (c, u, b) -> {
            String key = StubServer.str(b, "bookId") + "/" + StubServer.str(b, "chapterId");
            int days = BookstoreApis.CATALOGUE.has("adUnlockDays") ? BookstoreApis.CATALOGUE.get("adUnlockDays").getAsInt() : 1;
            p.byAd.computeIfAbsent(id(u), k -> new HashMap<>()).put(key, System.currentTimeMillis() + days * DAY);
            return StubServer.map("UnlockType", 1, "UnlockExpireDays", days, "RewardChapterIds", StubServer.str(b, "chapterId"));
        });
        return p;
    }

    /** Without a session, 0: no coins, nothing unlocked. */
    private static long id(StubServer.User u) {
        return u == null ? 0 : u.UserId;
    }

    int balance(StubServer.User u) {
        if (u == null) return 0;
        int c = coins.computeIfAbsent(id(u), k -> BookstoreApis.CATALOGUE.get("newUserCoins").getAsInt());
        u.Money = c;
        return c;
    }

    boolean unlocked(StubServer.User u, String bookId, String chapterId) {
        String key = bookId + "/" + chapterId;
        Long until = byAd.getOrDefault(id(u), new HashMap<>()).get(key);
        return bought.getOrDefault(id(u), new HashSet<>()).contains(key) || until != null && until > System.currentTimeMillis();
    }

    /** Up to n chapters from chapterId on (from the first when null or "0", the book's start) that have a price and are locked for u. */
    List<String> locked(StubServer.User u, String bookId, String chapterId, int n) {
        JsonObject book = ReaderEndpoints.book(bookId);
        List<String> ids = new ArrayList<>();
        boolean from = chapterId == null || chapterId.equals("0");
        if (book == null) return ids;
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            from |= id.equals(chapterId);
            if (from && ids.size() < n && ReaderEndpoints.coin(e.getAsJsonObject()) > 0 && !unlocked(u, bookId, id)) ids.add(id);
        }
        return ids;
    }

    int price(String bookId, List<String> ids) {
        int sum = 0;
        for (String id : ids) sum += ReaderEndpoints.coin(ReaderEndpoints.chapter(ReaderEndpoints.book(bookId), id));
        return sum;
    }

    /** Two chapters or more bought together cost a fifth less. */
    int cost(String bookId, List<String> ids) {
        return price(bookId, ids) * (ids.size() > 1 ? 80 : 100) / 100;
    }

    /** The packages of 1 (from) to all locked chapters from chapterId on, the largest chosen first. */
    List<Object> packages(StubServer.User u, String bookId, String chapterId, int from) {
        int n = locked(u, bookId, chapterId, Integer.MAX_VALUE).size();
        List<Object> list = new ArrayList<>();
        for (int k = from; k <= n; k++) {
            List<String> ids = locked(u, bookId, chapterId, k);
            int coin = cost(bookId, ids), enough = coin > balance(u) ? 3 : 2;
            list.add(StubServer.map("AutoID", String.valueOf(k), "Name", k + " chapters", "Value", String.valueOf(k),
                    "Discount", k > 1 ? "20% off" : "", "Coin", coin, "Origin_Coin", price(bookId, ids), "BatchBuyStatus", enough,
                    "BtnTextFirstLine", "Buy for " + coin, "ChargeUrl", enough == 3 ? RECHARGE : "", "IsDefault", k == n));
        }
        return list;
    }

    /** The book's price for all its chapters under key (fixedPrice, fullPrice); 0 without one. */
    int whole(JsonObject book, String key) {
        return book != null && book.has(key) ? book.get(key).getAsInt() : 0;
    }

    String downloadUrl(StubServer.User u, String bookId, String chapterId) {
        JsonObject book = ReaderEndpoints.book(bookId);
        JsonObject ch = ReaderEndpoints.chapter(book, chapterId);
        if (ch == null || ReaderEndpoints.coin(ch) > 0 && !unlocked(u, bookId, chapterId)) return "";
        String key = UUID.randomUUID().toString();
        keys.put(key, bookId + "/" + chapterId);
        return ReaderEndpoints.zipUrl(server, book, ch) + "?key=" + key;
    }

    Map<String, Object> preview(StubServer.User u, String bookId, String chapterId) {
        JsonObject ch = ReaderEndpoints.chapter(ReaderEndpoints.book(bookId), chapterId);
        int need = ch == null ? 0 : ReaderEndpoints.coin(ch);
        String lines = ch == null ? "" : ch.get("content").getAsString().split("\n")[0] + "\n";
        int fixed = whole(ReaderEndpoints.book(bookId), "fixedPrice");
        return StubServer.map("Money", balance(u), "GiftMoney", 0, "Need", need, "IsMoneyEnough", balance(u) >= need,
                "DownloadUrl", downloadUrl(u, bookId, chapterId), "Status", autoBuy.getOrDefault(id(u), new HashSet<>()).contains(bookId) ? 1 : 0,
                "IsWholeBookBuy", fixed > 0,
                "PandaMulityWMLInfoList", packages(u, bookId, chapterId, 2),
                "UiType", fixed > 0 ? 1 : 0, "HalfScreenItem", fixed > 0 ? halfScreen(u, bookId, chapterId, fixed) : null,
                "ForAmountNotEnough", StubServer.map("FewLines", lines, "ChargeMoney", Math.max(0, need - balance(u))));
    }

    /** A fixed-price book's page style (the new half screen): its price, all locked chapters at once, auto-buy. */
    Map<String, Object> halfScreen(StubServer.User u, String bookId, String chapterId, int fixed) {
        List<String> ids = locked(u, bookId, chapterId, Integer.MAX_VALUE);
        return StubServer.map("HalfScreenItemList", List.of(
                StubServer.map("Style", 1, "Data", StubServer.map("HalfScreenBtn", StubServer.map("Title", "The whole book", "Price", String.valueOf(fixed)))),
                StubServer.map("Style", 6, "Data", StubServer.map("HalfScreenBtn", StubServer.map("Title", "All locked chapters",
                        "Price", String.valueOf(cost(bookId, ids)), "UnlockValue", String.valueOf(ids.size()))))),
                "AutoSubscribeNext", StubServer.map("Remark", "Buy the next chapter on the way", "Status",
                        autoBuy.getOrDefault(id(u), new HashSet<>()).contains(bookId) ? 1 : 0));
    }

    /** Buys n locked chapters from chapterId on (one: only chapterId, at no cost once unlocked): all or none, as the balance allows. */
    Object buy(StubServer.User u, String bookId, String chapterId, int n) {
        List<String> ids = n > 1 ? locked(u, bookId, chapterId, n) : new ArrayList<>();
        JsonObject ch = ReaderEndpoints.chapter(ReaderEndpoints.book(bookId), chapterId);
        if (n == 1 && ch != null && ReaderEndpoints.coin(ch) > 0 && !unlocked(u, bookId, chapterId)) ids.add(chapterId);
        int need = cost(bookId, ids);
        if (need > balance(u)) {
            if (n == 1) return new Coded(NOT_ENOUGH, preview(u, bookId, chapterId));
            throw new PayApis.Refusal(NOT_ENOUGH, "not enough coins");
        }
        coins.put(id(u), balance(u) - need);
        bought.computeIfAbsent(id(u), k -> new HashSet<>()).addAll(prefixed(bookId, ids));
        if (n == 1) return preview(u, bookId, chapterId);
        return StubServer.map("DownloadCount", ids.size(), "Money", balance(u), "GiftMoney", 0, "Need", need, "BookShelfHasUpdate", false,
                "downloadUrl", "", "money", balance(u), "giftMoney", 0, "need", need);
    }

    Object buyWhole(StubServer.User u, String bookId, String key) {
        int need = whole(ReaderEndpoints.book(bookId), key);
        if (need == 0 || need > balance(u)) throw new PayApis.Refusal(NOT_ENOUGH, "not enough coins");
        coins.put(id(u), balance(u) - need);
        bought.computeIfAbsent(id(u), k -> new HashSet<>()).addAll(prefixed(bookId, locked(u, bookId, null, Integer.MAX_VALUE)));
        return StubServer.map("BookShelfHasUpdate", false);
    }

    Map<String, Object> purchased(StubServer.User u, String bookId) {
        List<String> items = new ArrayList<>();
        List<Object> ads = new ArrayList<>();
        for (String key : bought.getOrDefault(id(u), new HashSet<>())) if (key.startsWith(bookId + "/")) items.add(key.substring(bookId.length() + 1));
        for (Map.Entry<String, Long> e : byAd.getOrDefault(id(u), new LinkedHashMap<>()).entrySet()) {
            if (e.getKey().startsWith(bookId + "/")) ads.add(StubServer.map("ChapterId", e.getKey().substring(bookId.length() + 1),
                    "BInvalid", e.getValue() > System.currentTimeMillis() ? 0 : 1));
        }
        return StubServer.map("Items", items, "AdItems", ads);
    }

    private static List<String> prefixed(String bookId, List<String> ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids) out.add(bookId + "/" + id);
        return out;
    }
}
