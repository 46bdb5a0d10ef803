// Stand-in for the app backend's bookshelf (see StubServer): each user's shelf over catalogue.json,
// newest first, with the chapter they were at; "you may like" and the top recommendation offer the
// catalogue's books not on the shelf. Each user's reading history (reported reading records, newest
// first, one row a book) is kept too, and the chapter last reported of each book, which a book's detail
// names. Ad cells when the catalogue asks (shelfAds); no banner art and no watch-ad task on the shelf.
package com.tormelin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BookshelfApis {
    /** Book id to chapter id, newest first, by user id. */
    private final Map<Long, LinkedHashMap<String, String>> shelves = new HashMap<>();
    /** Book id to {chapter id, time read}, newest first, by user id. */
    private final Map<Long, LinkedHashMap<String, String[]>> histories = new HashMap<>();
    /** Book id to the chapter id last reported read, by user id. */
    private final Map<Long, Map<String, String>> reads = new HashMap<>();

    static void install(StubServer s) {
        BookshelfApis p = new BookshelfApis();
        Map<String, StubServer.Api> a = s.apis;
        a.put("c3/v1/bookshelf/index", (c, u, b) -> StubServer.map("BookSelves", p.books(u), "LangListIsShow", 0, "ShelfAdInfo", shelfAds(s)));
        a.put("c3/v1/bookshelf/addBook", (c, u, b) -> {
            String bookId = StubServer.str(b, "BookId");
            JsonObject book = ReaderEndpoints.book(bookId);
            if (book == null) return new PaywallApis.Coded(StubServer.NO_SUCH_API, null);
            LinkedHashMap<String, String> shelf = p.shelf(u);
            String chapterId = StubServer.str(b, "ChapterId");
            putNewest(shelf, bookId, ReaderEndpoints.chapter(book, chapterId) == null
                    ? book.getAsJsonArray("chapters").get(0).getAsJsonObject().get("id").getAsString() : chapterId);
            return null;
        });
        a.put("c3/v1/bookshelf/deleteBook", (c, u, b) -> {
            p.shelf(u).remove(StubServer.str(b, "BookId"));
            return null;
        });
        a.put("c3/v1/bookshelf/setCornerMark", (c, u, b) -> null);
        // The reader reports the chapter read (from 1): a book on the shelf keeps it as its chapter.
        a.put("c3/v1/shelfbook/chapterRecord", (c, u, b) -> {
            JsonObject book = ReaderEndpoints.book(StubServer.str(b, "bookid"));
            int index = StubServer.str(b, "ChapterIndex").isEmpty() ? 0 : Integer.parseInt(StubServer.str(b, "ChapterIndex")) - 1;
            if (book != null && index >= 0 && index < book.getAsJsonArray("chapters").size()) {
                p.shelf(u).computeIfPresent(StubServer.str(b, "bookid"),
                        (k, v) -> book.getAsJsonArray("chapters").get(index).getAsJsonObject().get("id").getAsString());
            }
            return StubServer.map();
        });
        a.put("c3/v1/bookshelf/getYouMayLikeBookList", (c, u, b) -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : ReaderEndpoints.books()) {
                JsonObject k = e.getAsJsonObject();
                String id = k.get("id").getAsString();
                if (p.shelf(u).containsKey(id)) continue;
                list.add(StubServer.map("BookId", id, "BookName", k.get("name").getAsString(), "CoverImg", "",
                        "Intro", k.get("intro").getAsString(), "Link", "ndaction:tobookdetail(bookid=" + id + ")",
                        "TagList", k.get("tags"), "ReadNumStr", k.get("readNum").getAsString()));
            }
            return StubServer.map("BookList", list);
        });
        a.put("c3/v1/bookshelf/getBookShelfTopImg", (c, u, b) -> {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : ReaderEndpoints.books()) {
                JsonObject k = e.getAsJsonObject();
                if (p.shelf(u).containsKey(k.get("id").getAsString()) || list.size() == 3) continue;
                JsonObject first = k.getAsJsonArray("chapters").get(0).getAsJsonObject();
                list.add(StubServer.map("BookId", k.get("id").getAsString(), "BookName", k.get("name").getAsString(), "CoverImg", "",
                        "Author", BookstoreApis.authorName(k), "Score", k.get("score").getAsString(), "ReadNumStr", k.get("readNum").getAsString(),
                        "Intro", k.get("intro").getAsString(), "FirstChapterId", first.get("id").getAsString(),
                        "FirstChapterName", first.get("name").getAsString(), "FirstChapterUrl", ReaderEndpoints.zipUrl(s, k, first)));
            }
            return StubServer.map("BookShelfTopImg", StubServer.map("ImgUrl", "", "Mode", 1), "BookList", list, "ShowWelfarePackage", false);
        });
        a.put("c3/v1/databack/reportReadingRecord", (c, u, b) -> {
            String bookId = StubServer.str(b, "BookId");
            if (u != null && ReaderEndpoints.chapter(ReaderEndpoints.book(bookId), StubServer.str(b, "ChapterId")) != null) {
                putNewest(p.history(u), bookId, new String[]{StubServer.str(b, "ChapterId"),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())});
                synchronized (p) {
                    p.reads.computeIfAbsent(u.UserId, k -> new HashMap<>()).put(bookId, StubServer.str(b, "ChapterId"));
                }
            }
            return StubServer.map();
        });
        a.put("c3/v1/user/readHistory", (c, u, b) -> {
            int pi = Math.max(1, b.has("pi") ? b.get("pi").getAsInt() : 1), ps = Math.max(1, b.has("ps") ? b.get("ps").getAsInt() : 20);
            List<Map.Entry<String, String[]>> all = new ArrayList<>(p.history(u).entrySet());
            all.removeIf(e -> ReaderEndpoints.book(e.getKey()) == null); // a book the catalogue no longer holds
            List<Object> rows = new ArrayList<>();
            for (Map.Entry<String, String[]> e : all.subList(Math.min(all.size(), (pi - 1) * ps), Math.min(all.size(), pi * ps))) {
                JsonObject k = ReaderEndpoints.book(e.getKey());
                JsonObject ch = ReaderEndpoints.chapter(k, e.getValue()[0]);
                rows.add(StubServer.map("BookId", e.getKey(), "BookName", k.get("name").getAsString(), "BookCover", "",
                        "ChapterId", e.getValue()[0], "ChapterName", ch.get("name").getAsString(), "UpdateTime", e.getValue()[1],
                        "Href", "ndaction:readonline(bookid=" + e.getKey() + "&chapterindex=" + index(k, e.getValue()[0])
                                + "&bookname=" + java.net.URLEncoder.encode(k.get("name").getAsString(), java.nio.charset.StandardCharsets.UTF_8) + ")"));
            }
            return StubServer.map("ReadingHistorys", rows, "Pageinfo", StubServer.map("PageIndex", pi, "PageSize", ps,
                    "PageNum", (all.size() + ps - 1) / ps, "RecordNum", all.size()));
        });
        a.put("c3/v1/user/removeReadHistory", (c, u, b) -> {
            p.history(u).remove(StubServer.str(b, "bookId"));
            return null;
        });
        a.put("c3/v1/bookshelf/getActivityInfo", (c, u, b) -> StubServer.map("ShowVideo", false));
        // A book's detail names the chapter the user last reported reading (its "add to shelf" sends it).
        StubServer.Api detail = a.get("c3/v1/bookStore/bookDetail");
        a.put("c3/v1/bookStore/bookDetail", (c, u, b) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) detail.answer(c, u, b);
            String read;
            synchronized (p) {
                read = u == null ? null : p.reads.getOrDefault(u.UserId, Map.of()).get(StubServer.str(b, "bookid"));
            }
            if (answer != null && read != null) ((Map<String, Object>) answer.get("BookDetail")).put("ChapterId", Integer.parseInt(read));
            return answer;
        });
    }

    /**
     * The catalogue's shelfAds (PositionIndex, EveryNum, MaxNum, IsShowDelAd, DelAdUrl: a page of this server) with
     * MaxNum native units of the ad stand-ins on each platform; null (no ad cells) when it has none.
     */
    private static JsonObject shelfAds(StubServer s) {
        if (!BookstoreApis.CATALOGUE.has("shelfAds")) return null;
        JsonObject info = BookstoreApis.CATALOGUE.getAsJsonObject("shelfAds").deepCopy();
        JsonArray units = new JsonArray();
        for (int i = 1; i <= info.get("MaxNum").getAsInt(); i++) {
            units.add(new Gson().toJsonTree(StubServer.map("Id", i, "UnitID", "shelf_native_admob_" + i, "AdType", AdApis.ADMOB)));
            units.add(new Gson().toJsonTree(StubServer.map("Id", 100 + i, "UnitID", "shelf_native_max_" + i, "AdType", AdApis.MAX)));
        }
        info.add("AdmobAdList", units);
        if (info.has("DelAdUrl")) info.addProperty("DelAdUrl", s.baseUrl() + info.get("DelAdUrl").getAsString());
        return info;
    }

    /** The chapter's place in its book, from 0 (-1: none such). */
    private static int index(JsonObject book, String chapterId) {
        JsonArray chapters = book.getAsJsonArray("chapters");
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getAsJsonObject().get("id").getAsString().equals(chapterId)) return i;
        }
        return -1;
    }

    private static <V> void putNewest(LinkedHashMap<String, V> map, String key, V value) {
        LinkedHashMap<String, V> newest = new LinkedHashMap<>();
        newest.put(key, value);
        map.remove(key);
        newest.putAll(map);
        map.clear();
        map.putAll(newest);
    }

    private synchronized LinkedHashMap<String, String[]> history(StubServer.User u) {
        return histories.computeIfAbsent(u.UserId, k -> new LinkedHashMap<>());
    }

    private synchronized LinkedHashMap<String, String> shelf(StubServer.User u) {
        return shelves.computeIfAbsent(u == null ? 0 : u.UserId, k -> new LinkedHashMap<>());
    }

    private List<Object> books(StubServer.User u) {
        List<Object> list = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, String> e : shelf(u).entrySet()) {
            JsonObject k = ReaderEndpoints.book(e.getKey());
            if (k == null) continue; // a book the catalogue no longer holds
            int total = k.getAsJsonArray("chapters").size();
            list.add(StubServer.map("BookId", e.getKey(), "ChapterId", e.getValue(), "Cover", "", "Name", k.get("name").getAsString(),
                    "Type", 0, "Index", index++, "TotalChapterNum", total, "ReadNumText", k.get("readNum").getAsString(),
                    "AuthorName", BookstoreApis.authorName(k),
                    "ReadLargestChapter", index(k, e.getValue()) + 1));
        }
        return list;
    }
}
