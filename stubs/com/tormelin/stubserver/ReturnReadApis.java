// Stand-in for the app backend's return-read recommendation and targeted reading task (see StubServer). A book with
// "returnPush" answers each reading-time report with a ReturnPush (its reward list shown), and
// recommend/returnRecommend answers the catalogue's next three books with the user's points and the rewards of
// reading on. A book with "targetedSeconds" counts each user's seconds read in it toward that target: the report's
// SpecialTask says the seconds still needed (status 1), then status 2 once reached. Both links open /readingrewards,
// which shows the user's points and targeted reading.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReturnReadApis {
    /** Seconds read per "userId/bookId" in books with a reading target. */
    private final Map<String, Long> seconds = new HashMap<>();

    static void install(StubServer s) {
        ReturnReadApis r = new ReturnReadApis();
        Map<String, StubServer.Api> a = s.apis;
        StubServer.Api report = a.get("c3/v1/databack/reportReadingTimeNew");
        a.put("c3/v1/databack/reportReadingTimeNew", (c, u, b) -> {
            @SuppressWarnings("unchecked") Map<String, Object> answer = (Map<String, Object>) report.answer(c, u, b);
            String bookId = StubServer.str(b, "BookId");
            JsonObject book = ReaderEndpoints.book(bookId);
            if (book == null) return answer;
            if (answer == null) answer = StubServer.map();
            if (book.has("returnPush")) answer.put("ReturnPush", StubServer.map("IsShow", true, "ShowType", 2, "HasRewardList", true));
            if (book.has("targetedSeconds")) {
                long total = book.get("targetedSeconds").getAsLong(), need;
                String time = StubServer.str(b, "Time");
                synchronized (r) {
                    need = Math.max(0, total - r.seconds.merge(id(u) + "/" + bookId, time.isEmpty() ? 0 : Long.parseLong(time), Long::sum));
                }
                answer.put("SpecialTask", StubServer.map("NeedSeconds", need, "TotalSeconds", total, "SpecialTaskStatus", need > 0 ? 1 : 2,
                        "Title", need > 0 ? "Read " + need + " s more for a reward" : "Reading target reached", "Link", r.link(s, u)));
            }
            return answer;
        });
        a.put("c3/v1/recommend/returnRecommend", (c, u, b) -> {
            String bookId = StubServer.str(b, "BookId"), id = bookId;
            List<Object> books = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                JsonObject n = ReaderEndpoints.next(id);
                id = n.get("id").getAsString();
                if (id.equals(bookId)) break;
                List<Object> tags = new ArrayList<>();
                for (JsonElement t : n.getAsJsonArray("tags")) tags.add(StubServer.map("Icon", "", "IconBlack", "", "Name", t.getAsString()));
                books.add(StubServer.map("BookId", id, "BookName", n.get("name").getAsString(), "AuthorName", BookstoreApis.authorName(n),
                        "ImgUrl", BookstoreApis.cover(n), "Introduce", n.get("intro").getAsString(), "IsHot", BookstoreApis.CATALOGUE.getAsJsonArray("hot").contains(n.get("id")),
                        "ReadOnlineHref", "ndaction:readonline(bookid=" + id + "&chapterindex=0&bookname=" + URLEncoder.encode(n.get("name").getAsString(), StandardCharsets.UTF_8) + ")",
                        "BookDetailsHref", "ndaction:tobookdetail(bookid=" + id + ")", "TagList", tags));
            }
            int points;
            synchronized (s.ads) {
                points = s.ads.points.getOrDefault(id(u), 0);
            }
            return StubServer.map("IsShow", true, "ShowType", 2, "IntervalTime", 0, "Books", books, "JiFenInfo", StubServer.map(
                    "Title", "Come back and read", "SubTitle", "You have " + points + " points", "AddReward", "+" + RewardApis.READ_TIME_POINTS + " points a minute read",
                    "Link", r.link(s, u), "Reward", List.of(
                            StubServer.map("Name", "Reading time", "Remark", RewardApis.READ_TIME_POINTS + " points for each minute", "Img", ""),
                            StubServer.map("Name", "Reader videos", "Remark", "20 points for one, 30 for two", "Img", ""))));
        });
        s.server.createContext("/readingrewards", ex -> {
            String query = ex.getRequestURI().getQuery();
            long user = query != null && query.startsWith("code=") ? Long.parseLong(query.substring(5), 36) : -1;
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>Reading rewards</h1><p id=\"points\">Points: ");
            synchronized (s.ads) {
                html.append(s.ads.points.getOrDefault(user, 0)).append("</p><ul>");
            }
            synchronized (r) {
                r.seconds.forEach((k, v) -> {
                    if (k.startsWith(user + "/")) html.append("<li>").append(k.substring(k.indexOf('/') + 1)).append(": ").append(v).append(" s read</li>");
                });
            }
            byte[] page = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(page);
            }
        });
    }

    private static long id(StubServer.User u) {
        return u == null ? 0 : u.UserId;
    }

    private String link(StubServer s, StubServer.User u) {
        return s.baseUrl() + "readingrewards?code=" + Long.toString(id(u), 36);
    }
}
