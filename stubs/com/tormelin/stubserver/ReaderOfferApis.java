// Stand-in for the app backend's chapter-end offers and reading-background trial (see StubServer).
// comment/endChapterPush: a catalogue book with "chapterEndPush" gets, at each chapter's end, {"book": ID} the card of
// that catalogue book (its link opens it; "" a text link to the next book of the catalogue) and {"charge": "ChargeItem",
// "CardInfo" or "SvipItem"} a recharge card of the shop's own (cheapest coin item, bundle, SVIP), with its payments; any
// other book gets nothing. readBackground/getBuyList: while the catalogue has "backgroundTrial" ({"id", "name",
// "seconds"}), each user's trial of that background starts at the first answer and the answers give the seconds left;
// its picture (/readbg/ID.png) is readbg.png, one solid colour.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ReaderOfferApis {
    static void install(StubServer s) {
        // when each user's background trial began (ms)
        Map<Long, Long> trialStarts = new HashMap<>();
        s.apis.put("c3/v1/comment/endChapterPush", (c, u, b) -> {
            JsonObject book = ReaderEndpoints.book(StubServer.str(b, "bookId"));
            JsonObject push = book == null ? null : book.getAsJsonObject("chapterEndPush");
            Map<String, Object> answer = StubServer.map();
            if (push == null) return answer;
            if (push.has("book")) answer.put("EndChapterPush", recommend(push.get("book").getAsString(), book));
            if (push.has("charge")) {
                String kind = push.get("charge").getAsString();
                @SuppressWarnings("unchecked") Map<String, Object> shop = (Map<String, Object>) s.apis.get("c3/v1/pay/getNewCoinList").answer(c, u, b);
                @SuppressWarnings("unchecked") Map<String, Object> bonus = (Map<String, Object>) ((Map<String, Object>) s.apis
                        .get("c3/v1/pay/getChargeBonus").answer(c, u, b)).get("NewResponse3708");
                List<?> items = (List<?>) (kind.equals("ChargeItem") ? shop.get("Items") : kind.equals("SvipItem") ? shop.get("SvipItems") : bonus.get("Cards"));
                // the cheapest coin item, the bundle, the SVIP membership (the subscriptions' last)
                Object item = items.get(kind.equals("SvipItem") ? items.size() - 1 : 0);
                answer.put("TagChargeInfo", StubServer.map("Title", "Top up and read on", "PayInfoList", shop.get("PayInfoList"),
                        "PaySource", "chapterEnd", kind, item));
            }
            return answer;
        });
        s.apis.put("c3/v1/readBackground/getBuyList", (c, u, b) -> {
            JsonObject trial = BookstoreApis.CATALOGUE.getAsJsonObject("backgroundTrial");
            if (trial == null || u == null) return StubServer.map();
            long left;
            synchronized (trialStarts) {
                long start = trialStarts.computeIfAbsent(u.UserId, id -> System.currentTimeMillis());
                left = trial.get("seconds").getAsLong() - (System.currentTimeMillis() - start) / 1000;
            }
            if (left <= 0) return StubServer.map("HasBuyReadBackList", new ArrayList<>());
            int id = trial.get("id").getAsInt();
            return StubServer.map("HasBuyReadBackList", new ArrayList<>(), "ReadBackgroundTryUseRemainderTime", left,
                    "ReadBackgroundTryUseInfo", StubServer.map("Id", id, "Title", trial.get("name").getAsString(),
                            "ReadBackImg", s.baseUrl() + "readbg/" + id + ".png", "TitleFontColor", "#4e3b22", "MainTextFontColor", "#4e3b22", "Mode", 2));
        });
        s.server.createContext("/readbg/", ex -> {
            byte[] png;
            try (InputStream in = ReaderOfferApis.class.getResourceAsStream("readbg.png")) {
                png = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/com/tormelin/stubserver/readbg.png"));
            }
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(png);
            }
        });
    }

    /** The chapter end's card of catalogue book [id], or ("") a text link to the book after [reading]. */
    private static Map<String, Object> recommend(String id, JsonObject reading) {
        if (id.isEmpty()) {
            JsonObject next = ReaderEndpoints.next(reading.get("id").getAsString());
            return StubServer.map("BookId", "", "Title", "Readers of this book also read " + next.get("name").getAsString(),
                    "Href", "ndaction:tobookdetail(bookid=" + next.get("id").getAsString() + ")", "ButtonText", "Have a look");
        }
        JsonObject book = ReaderEndpoints.book(id);
        List<Object> tags = new ArrayList<>();
        for (JsonElement tag : book.getAsJsonArray("tags")) tags.add(StubServer.map("TagName", tag.getAsString()));
        String name = book.get("name").getAsString();
        return StubServer.map("BookId", id, "Title", "You may also like", "BookName", name, "Introduce", book.get("intro").getAsString(),
                "Tags", tags, "ButtonText", "Read now", "Href", "ndaction:readonline(bookid=" + id + "&chapterindex=0&bookname="
                        + URLEncoder.encode(name, StandardCharsets.UTF_8) + ")");
    }
}
