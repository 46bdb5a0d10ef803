// Stand-in for the app backend's pay part (see StubServer): shop items and prices, the user's
// coupons, orders (created unpaid: no store purchase is ever verified here, so none becomes
// paid), the retention offer after a user's first unpaid coin order (a ticket the next order
// carries), the me tab's daily coins bundle or VIP row, VIP membership and VIP tasks (the
// catalogue's vipTaskBooks) whose reward is credited once.
package com.tormelin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PayApis {
    /** A refusal the server answers with its own status code. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    static final int GOOGLE_PLAY = 12;
    static final int WEB_PAY = 5;

    /** One-time coin items: id, itemId, shopItemId, price (USD), coins. */
    final List<Object[]> coinItems = new ArrayList<>();
    /** Subscriptions (VIP, SVIP): id, itemId, shopItemId, price (USD), days. */
    final List<Object[]> vipItems = new ArrayList<>();
    /** The recharge center's sign cards (card type 0) and plus sign cards (1): id, itemId, shopItemId, price (USD), coins, card type. */
    final List<Object[]> signCards = new ArrayList<>();
    /** Orders by id: item, price, customData, couponId and whether paid. */
    public final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Coupons by user id. */
    final Map<Long, List<Map<String, Object>>> coupons = new HashMap<>();
    /** "userId/bookId" of the VIP task rewards already collected. */
    public final Set<String> collected = new HashSet<>();
    /** The retention ticket offered to each user, once (by user id). */
    public final Map<Long, Long> offered = new HashMap<>();
    private final StubServer server;

    private PayApis(StubServer server) {
        this.server = server;
        coinItems.add(new Object[]{1, "coins_100", 101, 0.99f, 100});
        coinItems.add(new Object[]{2, "coins_550", 102, 4.99f, 550});
        coinItems.add(new Object[]{3, "coins_1200", 103, 9.99f, 1200});
        vipItems.add(new Object[]{11, "vip_month", 201, 4.99f, 30});
        vipItems.add(new Object[]{12, "svip_month", 202, 9.99f, 30});
        signCards.add(new Object[]{31, "sign_card_month", 401, 2.99f, 600, 0});
        signCards.add(new Object[]{32, "plus_sign_card_month", 402, 5.99f, 1500, 1});
    }

    static PayApis install(StubServer server, Map<String, StubServer.Api> apis) {
        PayApis pay = new PayApis(server);
        apis.put("c3/v1/pay/getAllItem", (c, u, b) -> m("ChargeItems", pay.skus(pay.coinItems), "SubscriptionItems", pay.skus(pay.vipItems)));
        apis.put("c3/v1/pay/getPayConfig", (c, u, b) -> m("id", 1, "name", "coins", "rate", 100, "categoryList", new ArrayList<>()));
        apis.put("c3/v1/pay/getNewCoinList", (c, u, b) -> m("PayInfoList", pay.payments(), "PaySource", "coinShop",
                "Items", pay.coinShopItems(), "SvipItems", pay.svipCards(), "RechargeGroups", pay.rechargeGroups(), "HasCoupon", !pay.couponsOf(u).isEmpty(),
                "CouponNumRemark", pay.couponsOf(u).size() + " coupons"));
        apis.put("c3/v1/pay/getCoinItemList", (c, u, b) -> m("Items", pay.rechargeCoinItems(), "PaySource", "recharge"));
        apis.put("c3/v1/pay/getSignCardList", (c, u, b) -> m("ChargeItems", pay.signCardItems(), "Rules", new ArrayList<>(), "PaySource", "recharge",
                "SignCard", m("HasMonthCard", false, "NoMonthCardRemark", "No sign card yet")));
        apis.put("c3/v1/pay/getVipsCardList", (c, u, b) -> m("Items", pay.vipCards(1), "VipItems", pay.vipCards(0), "PaySource", "recharge",
                "VipTitle", "VIP", "SvipTitle", "SVIP", "UserVipInfo", m("Nick", u == null ? "" : u.NickName, "IsVipOrSvip", false, "NoVipRemark", "Not a member yet")));
        apis.put("c3/v1/pay/getChargeBonus", (c, u, b) -> m("ChargeBonusList", pay.bundleItems(), "PayInfoList", pay.payments(),
                "PaySource", "dailyCoinsBundle", "NewResponse3708", m("Title", "Daily coins bundle", "SubTitle", "Coins every day",
                        "Cards", pay.bundleBCards())));
        apis.put("c3/v1/pay/productExposure", (c, u, b) -> null);
        apis.put("c3/v1/pay/refreshChargeInfo", (c, u, b) -> new HashMap<>());
        apis.put("c3/v1/pay/getChargeReturn", (c, u, b) -> pay.chargeReturn(u, b));
        apis.put("c3/v1/recommend/chargeReturnRecommend", (c, u, b) -> pay.returnRecommend(str(b, "bookId")));
        apis.put("c3/v1/order/create", (c, u, b) -> pay.createOrder(u, b));
        StubServer.Api login = apis.get("c3/v1/user/loginOrRegister");
        apis.put("c3/v1/user/loginOrRegister", (c, u, b) -> pay.vip((StubServer.User) login.answer(c, u, b)));
        apis.put("c3/v1/order/unreportedthirdpay", (c, u, b) -> new HashMap<>());
        apis.put("c3/v1/order/thirdpayreported", (c, u, b) -> null);
        apis.put("c3/v1/chargeBuyNow/getOrderStatus", (c, u, b) -> m("IsSuc", pay.isPaid(b), "UnlockTitle", ""));
        apis.put("c3/v1/coupon/couponInfo", (c, u, b) -> m("Items", pay.couponsOf(u), "MaxId", pay.couponsOf(u).size()));
        apis.put("c3/v1/activities/getVipsMembership", (c, u, b) -> m("ShowVipView", 1,
                "UInfo", m("Nick", u == null ? "" : u.NickName, "SubTitle", "Not a member yet", "BtnTitle", "Join SVIP"),
                "IconTextItems", List.of(m("Text", "Free VIP books"), m("Text", "No ads")),
                "RewardTask", m("Title", "VIP reading tasks", "SubTitle", "Read a VIP book, collect coins"),
                "IconVipTextItems", new ArrayList<>(), "Card", new ArrayList<>()));
        apis.put("c3/v1/activities/getVipTask", (c, u, b) -> pay.vipTask(u));
        apis.put("c3/v1/activities/collectVipTaskReward", (c, u, b) -> pay.collect(u, b));
        return pay;
    }

    private List<Object> skus(List<Object[]> items) {
        List<Object> list = new ArrayList<>();
        for (Object[] i : items) list.add(m("ItemId", i[1], "Price", Math.round((Float) i[3] * 100), "Title", "US$" + i[3]));
        return list;
    }

    private List<Object> payments() {
        List<Object> list = new ArrayList<>();
        list.add(m("Code", GOOGLE_PLAY, "Name", "Google Play", "IsDefault", true));
        list.add(m("Code", WEB_PAY, "Name", "Card", "IsH5", true, "PayUrl", server.baseUrl() + "webpay"));
        return list;
    }

    private List<Object> coinShopItems() {
        List<Object> list = new ArrayList<>();
        for (Object[] i : coinItems) {
            list.add(m("Id", i[0], "ItemId", i[1], "ShopItemId", i[2], "Price", i[3], "Title", "US$" + i[3],
                    "Detail", i[4] + " coins", "Code", GOOGLE_PLAY, "CanUseCoupon", true, "CostKey", "coin_" + i[0],
                    "CustomData", "coin-" + i[0]));
        }
        return list;
    }

    /** Shop A's groups: the coin items (style 1), then the subscriptions (SVIP style 3, VIP style 4). */
    private List<Object> rechargeGroups() {
        List<Object> coins = new ArrayList<>(), subs = new ArrayList<>();
        for (Object item : coinShopItems()) coins.add(m("Style", 1, "ChargeItem", item));
        List<Object> cards = svipCards();
        for (int i = 0; i < cards.size(); i++) subs.add(m("Style", i == 1 ? 3 : 4, i == 1 ? "Svip" : "Vip", cards.get(i)));
        List<Object> list = new ArrayList<>();
        list.add(m("Type", 0, "Title", "Coins", "MixingArea", coins));
        list.add(m("Type", 1, "Title", "Membership", "MixingArea", subs));
        return list;
    }

    private List<Object> rechargeCoinItems() {
        List<Object> list = new ArrayList<>();
        for (Object[] i : coinItems) {
            list.add(m("Id", i[0], "ItemId", i[1], "ShopItemId", i[2], "Price", String.valueOf(i[3]), "Title", i[4] + " coins",
                    "CustomData", "coin-" + i[0]));
        }
        return list;
    }

    private List<Object> svipCards() {
        List<Object> list = new ArrayList<>();
        for (Object[] i : vipItems) {
            list.add(m("Id", i[0], "ItemId", i[1], "ShopItem", i[2], "Price", i[3], "PriceTitleFloat", i[3], "Title", "US$" + i[3],
                    "BtnText", "US$" + i[3], "BtnTextIsPrice", true, "Code", GOOGLE_PLAY, "Days", i[4], "CustomData", "vip-" + i[0]));
        }
        return list;
    }

    private List<Object> signCardItems() {
        List<Object> list = new ArrayList<>();
        for (Object[] i : signCards) {
            list.add(m("Id", i[0], "ItemId", i[1], "ShopItem", String.valueOf(i[2]), "NeedMoney", Math.round((Float) i[3]), "Title", i[4] + " coins",
                    "SubTitle", "US$" + i[3], "Tip", i[4] + " coins over 30 days", "CardType", i[5], "BookMoney", i[4], "CustomData", "sign-" + i[0]));
        }
        return list;
    }

    private List<Object> vipCards(int svip) {
        List<Object> list = new ArrayList<>();
        Object[] i = vipItems.get(svip);
        list.add(m("Id", i[0], "ItemId", i[1], "ShopItem", String.valueOf(i[2]), "NeedMoney", Math.round((Float) i[3]),
                "Title", svip == 1 ? "SVIP" : "VIP", "SubTitle", i[4] + " days", "IsBuyBtn", true, "CustomData", "vip-" + i[0]));
        return list;
    }

    private List<Object> bundleItems() {
        List<Object> list = new ArrayList<>();
        list.add(m("Id", 21, "ItemId", "coins_bundle_week", "ShopItem", "301", "Price", 1.99f, "Title", "Daily coins",
                "DailyGetCoins", "50", "AtOnceGetCoins", "200", "OpenDays", 7, "DailyLoginFreeCoins", 10, "DailyLoginDays", 7, "BtnName", "US$1.99", "BtnTitleC3", "Buy now", "Code", GOOGLE_PLAY,
                "CustomData", "bundle-21"));
        return list;
    }

    /** Bundle B's cards: the same weekly bundle, its coins at once and in total. */
    private List<Object> bundleBCards() {
        List<Object> list = new ArrayList<>();
        list.add(m("CardId", 21, "ItemId", "coins_bundle_week", "ShopItemId", 301, "Price", 1.99f, "PriceTitleFloat", 1.99f,
                "Title", "Weekly coins", "AtOnceGetMoney", 200, "Total", 550, "TotalStr", "550", "Code", GOOGLE_PLAY, "CustomData", "bundle-21"));
        return list;
    }

    /** On leaving a book that sells chapters, its reader is offered the smallest coin item; a free book gets none. */
    private Object returnRecommend(String bookId) {
        JsonObject book = BookstoreApis.book(bookId);
        boolean paid = book != null && book.getAsJsonArray("chapters").toString().contains("\"coin\"");
        return m("IsShow", paid, "TagChargeInfo", paid ? m("Title", "Top up before you go", "ChargeItem", coinShopItems().get(0),
                "PayInfoList", payments(), "PaySource", "returnRecommend") : null);
    }

    /** The me tab's row: the daily coins bundle's link for coin-shop users (shop types 1 and 2), the VIP page for the others. */
    private StubServer.User vip(StubServer.User u) {
        Object daily = ((Map<?, ?>) bundleItems().get(0)).get("DailyGetCoins");
        u.Vip = u.UserShopType == 1 || u.UserShopType == 2
                ? m("LeftTitle", "Daily coins bundle", "RightTitle", daily + " coins a day", "DateTimeStr", "",
                        "Url", "ndaction:dailycoinsbundle(sendid=metab)")
                : m("LeftTitle", "VIP", "RightTitle", "Free VIP books, no ads", "DateTimeStr", "", "Url", server.baseUrl() + "vip");
        return u;
    }

    /**
     * The retention offer for the user's first unpaid order of a coin item (the body's shopItemId): a ticket that adds a
     * fifth of the item's coins to an order made with it within 15 minutes. Once per user; else nothing ({}).
     */
    private synchronized Object chargeReturn(StubServer.User u, JsonObject body) {
        Object[] item = null;
        for (Object[] i : coinItems) if (String.valueOf(i[2]).equals(str(body, "shopItemId"))) item = i;
        boolean unpaid = false;
        for (Map<String, Object> o : orders.values()) {
            unpaid |= item != null && u != null && o.get("userId").equals(u.UserId) && o.get("itemId").equals(item[1]) && !(Boolean) o.get("paid");
        }
        if (!unpaid || offered.containsKey(u.UserId)) return new HashMap<>();
        long ticket = 7000 + orders.size();
        offered.put(u.UserId, ticket);
        int coins = (Integer) item[4];
        String price = "US$" + item[3];
        return m("Type", 2, "Seconds", 900, "Title", "Wait! Extra coins for you", "SubTitle", "Pay within 15 minutes",
                "TicketId", ticket, "PaySource", "chargeReturn", "Remark", "Once, on " + coins + " coins",
                "LeftTicketReturn", m("Title", price, "BaseNum", coins + " coins", "ExtTitle", "Bonus", "ExtNum", "0"),
                "RightTicketReturn", m("Title", price, "BaseNum", coins + " coins", "ExtTitle", "Bonus with the ticket", "ExtNum", "+" + coins / 5));
    }

    private synchronized Object createOrder(StubServer.User u, JsonObject body) {
        String id = "ord" + (orders.size() + 1);
        Map<String, Object> order = new HashMap<>();
        order.put("userId", u == null ? 0L : u.UserId);
        order.put("ticketId", str(body, "ticketId"));
        order.put("itemId", str(body, "itemId"));
        order.put("price", str(body, "price"));
        order.put("customData", str(body, "payCustomData"));
        order.put("couponId", str(body, "couponId"));
        order.put("paid", false);
        orders.put(id, order);
        boolean web = body.has("payType") && body.get("payType").getAsInt() != GOOGLE_PLAY;
        return m("Parameter", id, "JumpUrl", server.baseUrl() + "c3/v1/order/googlePlayCallback",
                "PayUrl", web ? server.baseUrl() + "webpay?order=" + id : "");
    }

    private synchronized boolean isPaid(JsonObject body) {
        String id = str(body, "orderId");
        String customData = str(body, "customData");
        for (Map.Entry<String, Map<String, Object>> e : orders.entrySet()) {
            if (e.getKey().equals(id) || (!customData.isEmpty() && customData.equals(e.getValue().get("customData")))) {
                if ((Boolean) e.getValue().get("paid")) return true;
            }
        }
        return false;
    }

    synchronized List<Map<String, Object>> couponsOf(StubServer.User u) {
        long id = u == null ? 0 : u.UserId;
        List<Map<String, Object>> list = coupons.get(id);
        if (list == null) {
            list = new ArrayList<>();
            list.add(m("ID", "c1", "Money", "0.50", "Name", "US$0.50 off", "Desc", "On coin packs from US$4.99", "NeedCharge", 4,
                    "ExtText", "Coin packs", "EndTime", "2099-12-31 00:00:00"));
            list.add(m("ID", "c2", "Money", "1.00", "Name", "US$1.00 off", "Desc", "On coin packs from US$9.99", "NeedCharge", 9,
                    "ExtText", "Coin packs", "EndTime", "2099-12-31 00:00:00"));
            coupons.put(id, list);
        }
        return list;
    }

    /** The catalogue's VIP task books (vipTaskBooks), each by its number in the catalogue (the task's BookId is a number). */
    private synchronized Object vipTask(StubServer.User u) {
        List<Object> books = new ArrayList<>();
        JsonArray all = BookstoreApis.CATALOGUE.getAsJsonArray("books");
        for (JsonElement id : BookstoreApis.CATALOGUE.getAsJsonArray("vipTaskBooks")) {
            JsonObject k = BookstoreApis.book(id.getAsString());
            int bookId = 1;
            while (!all.get(bookId - 1).equals(k)) bookId++;
            boolean had = collected.contains(key(u, String.valueOf(bookId)));
            books.add(m("BookId", bookId, "BookName", k.get("name").getAsString(), "Author", BookstoreApis.authorName(k),
                    "Introduce", k.get("intro").getAsString(), "CanReceive", had ? 0 : 1, "HadReceive", had ? 1 : 0));
        }
        return m("CfgId", 1, "books", books, "Rule", "Read a book to collect its reward of " + vipTaskReward() + " coins, once.");
    }

    private static int vipTaskReward() {
        return BookstoreApis.CATALOGUE.get("vipTaskReward").getAsInt();
    }

    /** A task's reward, once per book: the coins the task names go to the user's balance. */
    private synchronized Object collect(StubServer.User u, JsonObject body) {
        if (!collected.add(key(u, str(body, "bookId")))) throw new Refusal(10010, "reward already collected");
        if (u != null) server.paywall.coins.put(u.UserId, server.paywall.balance(u) + vipTaskReward());
        return null;
    }

    private static String key(StubServer.User u, String bookId) {
        return (u == null ? 0 : u.UserId) + "/" + bookId;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
