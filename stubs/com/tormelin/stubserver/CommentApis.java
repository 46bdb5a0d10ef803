// Stand-in for the app backend's book comments and reward gifts (see StubServer): a comment written is
// listed first, replies count on their comment, a like counts once per user and is taken back by an
// unlike, a reported comment or reply is no longer listed for its reporter. A gift costs coins from the
// balance PaywallApis keeps; with too few the send is refused (10011) and the charge info says so. Each
// user's gifts sent are kept, newest first, for the gift dialog's records and the gift history.
package com.tormelin.stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class CommentApis {
    static final int PAGE = 20;
    /** What the charge info's button runs when the coins are too few. */
    static final String RECHARGE_ACTION = "ndaction:recharge()";
    /** Gift id, name, price, type (1 coins, 2 points). */
    static final Object[][] GIFTS = {{"g1", "Flower", 10, 1}, {"g2", "Cake", 50, 1}, {"g3", "Heart", 20, 2}};

    static final class Post {
        final String id, bookId, parentId, content, sender, toName, time;
        final Set<Long> likes = new HashSet<>();
        final Set<Long> reporters = new HashSet<>();
        final List<Post> replies = new ArrayList<>();
        int score;

        Post(String id, String bookId, String parentId, String content, String sender, String toName) {
            this.id = id;
            this.bookId = bookId;
            this.parentId = parentId;
            this.content = content;
            this.sender = sender;
            this.toName = toName;
            time = now();
        }
    }

    final Map<String, Post> posts = new LinkedHashMap<>();
    final List<Post> comments = new ArrayList<>();
    /** Per user, newest first: book id, gift, count, coins paid, time. */
    final Map<Long, List<Object[]>> sent = new HashMap<>();
    private final PaywallApis paywall;

    private CommentApis(PaywallApis paywall) {
        this.paywall = paywall;
    }

    static void install(StubServer s, PaywallApis paywall) {
        CommentApis c = new CommentApis(paywall);
        Map<String, StubServer.Api> a = s.apis;
        a.put("c3/v1/comment/bookCommentList", (x, u, b) -> c.list(u, str(b, "bookId"), ReaderEndpoints.intOf(b, "pageIndex", 0)));
        a.put("c3/v1/comment/commitBookComment", (x, u, b) -> {
            Post p = c.add(u, str(b, "bookId"), null, str(b, "content"), "");
            p.score = (int) Float.parseFloat(b.has("score") ? str(b, "score") : "0");
            c.comments.add(0, p);
            return null;
        });
        a.put("c3/v1/comment/getCommentReplyList", (x, u, b) -> c.replies(u, str(b, "commentId"), ReaderEndpoints.intOf(b, "pageIndex", 0)));
        a.put("c3/v1/comment/commitCommentReply", (x, u, b) -> {
            Post parent = c.find(str(b, "commentId"));
            Post to = c.posts.get(str(b, "replyToId"));
            Post p = c.add(u, parent.bookId, parent.id, str(b, "content"), to == null ? "" : to.sender);
            parent.replies.add(0, p);
            return StubServer.map("FormList", List.of(StubServer.map("DataItemList", List.of(StubServer.map(
                    "CommentID", p.id, "Content", p.content, "UserName", p.sender)))));
        });
        a.put("c3/v1/comment/support", (x, u, b) -> c.like(u, str(b, "commentId"), str(b, "isSupport")));
        a.put("c3/v1/comment/replySupport", (x, u, b) -> c.like(u, str(b, "replyId"), str(b, "isSupport")));
        a.put("c3/v1/comment/commitReport", (x, u, b) -> {
            c.find(str(b, "commentId")).reporters.add(id(u));
            return StubServer.map("Message", "reported");
        });
        a.put("c3/v1/reward/giftRewardList", (x, u, b) -> c.giftPage(u, str(b, "bookid")));
        a.put("c3/v1/reward/giftRewardChargeInfo", (x, u, b) -> {
            boolean enough = paywall.balance(u) >= cost(str(b, "giftid"), ReaderEndpoints.intOf(b, "num", 1));
            return StubServer.map("IsEnough", enough, "BtnNdaction", enough ? "" : RECHARGE_ACTION);
        });
        a.put("c3/v1/reward/giftReward", (x, u, b) -> c.send(u, str(b, "bookid"), str(b, "giftid"), ReaderEndpoints.intOf(b, "num", 1)));
        a.put("c3/v1/reward/giftRewardRecord", (x, u, b) -> c.history(u, ReaderEndpoints.intOf(b, "pi", 1), ReaderEndpoints.intOf(b, "ps", PAGE)));
    }

    /** The time now as the app reads the server's times: yyyy-MM-dd HH:mm:ss in UTC. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static String str(JsonObject b, String key) {
        String v = StubServer.str(b, key);
        return v == null ? "" : v;
    }

    private static long id(StubServer.User u) {
        return u == null ? 0 : u.UserId;
    }

    private Post find(String id) {
        Post p = posts.get(id);
        if (p == null) throw new PayApis.Refusal(10404, "no such comment");
        return p;
    }

    private Post add(StubServer.User u, String bookId, String parentId, String content, String toName) {
        if (content.trim().isEmpty()) throw new PayApis.Refusal(10003, "empty comment");
        String name = u == null ? "guest" : u.NickName != null ? u.NickName : "User" + u.UserId;
        Post p = new Post("c" + (posts.size() + 1), bookId, parentId, content, name, toName);
        posts.put(p.id, p);
        return p;
    }

    /** Likes once per user: a like adds the user, an unlike takes them away; the answer is empty. */
    private Object like(StubServer.User u, String postId, String isSupport) {
        Post p = find(postId);
        if (Boolean.parseBoolean(isSupport)) p.likes.add(id(u));
        else p.likes.remove(id(u));
        return null;
    }

    private List<Post> visible(StubServer.User u, List<Post> all, int page) {
        List<Post> out = new ArrayList<>();
        for (Post p : all) if (!p.reporters.contains(id(u))) out.add(p);
        return out.subList(Math.min(out.size(), page * PAGE), Math.min(out.size(), (page + 1) * PAGE));
    }

    private Map<String, Object> wire(StubServer.User u, Post p) {
        Map<String, Object> m = StubServer.map("Content", p.content, "SenderName", p.sender, "HasSupport", p.likes.contains(id(u)),
                "SupportNum", p.likes.size());
        if (p.parentId == null) {
            m.putAll(StubServer.map("CommentId", p.id, "Score", p.score, "SendTime", p.time, "CommentNum", visible(u, p.replies, 0).size()));
        } else {
            m.putAll(StubServer.map("ReplyId", p.id, "ReplyTime", p.time, "ToName", p.toName));
        }
        return m;
    }

    private Object list(StubServer.User u, String bookId, int page) {
        List<Post> mine = new ArrayList<>();
        for (Post p : comments) if (p.bookId.equals(bookId)) mine.add(p);
        List<Object> rows = new ArrayList<>();
        for (Post p : visible(u, mine, page)) rows.add(wire(u, p));
        JsonObject k = ReaderEndpoints.book(bookId);
        return StubServer.map("book", StubServer.map("bookId", bookId, "commentCount", visible(u, mine, 0).size(),
                        "name", k == null ? "" : k.get("name").getAsString(), "cover", k == null ? "" : BookstoreApis.cover(k),
                        "author", k == null ? "" : BookstoreApis.authorName(k), "readNum", k == null ? 0 : readNum(k.get("readNum").getAsString())),
                "commentList", rows, "pageCount", (mine.size() + PAGE - 1) / PAGE);
    }

    /** The catalogue's read count ("120K", "1.2M") as the number the app takes. */
    private static int readNum(String text) {
        String t = text.trim().toUpperCase(Locale.US);
        int scale = t.endsWith("K") ? 1_000 : t.endsWith("M") ? 1_000_000 : 1;
        return (int) Math.round(Double.parseDouble(scale == 1 ? t : t.substring(0, t.length() - 1)) * scale);
    }

    private Object replies(StubServer.User u, String commentId, int page) {
        Post c = find(commentId);
        List<Object> rows = new ArrayList<>();
        for (Post p : visible(u, c.replies, page)) rows.add(wire(u, p));
        return StubServer.map("comment", wire(u, c), "replyList", rows, "pageCount", (c.replies.size() + PAGE - 1) / PAGE);
    }

    private static Object[] gift(String giftId) {
        for (Object[] g : GIFTS) if (g[0].equals(giftId)) return g;
        throw new PayApis.Refusal(10404, "no such gift");
    }

    private static int cost(String giftId, int num) {
        return (Integer) gift(giftId)[2] * Math.max(1, num);
    }

    private Object giftPage(StubServer.User u, String bookId) {
        List<Object> gifts = new ArrayList<>();
        for (Object[] g : GIFTS) {
            gifts.add(StubServer.map("GiftId", g[0], "GiftName", g[1], "Title", g[1], "NeedPayNum", g[2], "GiftType", g[3],
                    "IsDefault", g == GIFTS[0] ? 1 : 0));
        }
        List<Object> records = new ArrayList<>();
        for (Object[] r : sent.getOrDefault(id(u), List.of())) {
            records.add(StubServer.map("GiftTitle", ((Object[]) r[1])[1], "Nick", u.NickName, "SentCount", r[2]));
        }
        JsonObject book = ReaderEndpoints.book(bookId);
        return StubServer.map("CoinsBalance", paywall.balance(u), "PointsBalance", 0, "GiftList", gifts, "RecordList", records,
                "AuthorInfo", StubServer.map("Nick", book == null ? "" : BookstoreApis.authorName(book)),
                "NumList", List.of(StubServer.map("Name", "1", "Num", 1), StubServer.map("Name", "10", "Num", 10)));
    }

    /** Sends num of a coin gift: the balance pays for it or the send is refused; point gifts need points, none are kept. */
    private Object send(StubServer.User u, String bookId, String giftId, int num) {
        Object[] g = gift(giftId);
        int need = cost(giftId, num);
        if ((Integer) g[3] != 1 || u == null || paywall.balance(u) < need) {
            throw new PayApis.Refusal(PaywallApis.NOT_ENOUGH, "not enough coins");
        }
        paywall.coins.put(u.UserId, paywall.balance(u) - need);
        paywall.balance(u);
        String time = now();
        sent.computeIfAbsent(u.UserId, k -> new ArrayList<>()).add(0, new Object[]{bookId, g, num, need, time});
        return StubServer.map("GiftIcon", "", "GiftEffect", "", "AuthorNick", "");
    }

    /** The gift history, page pi (from 1) of ps: the book, the gift and count, the coins paid, when. */
    private Object history(StubServer.User u, int pi, int ps) {
        List<Object[]> all = sent.getOrDefault(id(u), List.of());
        List<Object> rows = new ArrayList<>();
        for (Object[] r : all.subList(Math.min(all.size(), (pi - 1) * ps), Math.min(all.size(), pi * ps))) {
            JsonObject book = ReaderEndpoints.book((String) r[0]);
            rows.add(StubServer.map("ResName", book == null ? r[0] : book.get("name").getAsString(),
                    "AuthorName", book == null ? "" : BookstoreApis.authorName(book), "GiftName", ((Object[]) r[1])[1],
                    "GiftNum", r[2], "RewardNumStr", r[3] + " coins", "AddTime", r[4], "ActionUrl", "ndaction:tobookdetail(bookid=" + r[0] + ")"));
        }
        return StubServer.map("content", rows, "pageinfo", StubServer.map("PageIndex", pi, "PageSize", ps, "RecordNum", all.size(),
                "PageNum", (all.size() + ps - 1) / ps));
    }
}
