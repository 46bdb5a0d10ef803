// Stand-in for the app backend's bookshelf (see StubServer): each user's shelf over catalogue.json,
// newest first, with the chapter they were at; "you may like" offers the catalogue's books not on the
// shelf. No banner, no ad and no watch-ad task on the shelf.
package com.tormelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BookshelfApis {
    /** Book id to chapter id, newest first, by user id. */
    private final Map<Long, LinkedHashMap<String, String>> shelves = new HashMap<>();

    static void install(StubServer s) {
        BookshelfApis p = new BookshelfApis();
        Map<String, StubServer.Api> a = s.apis;
        a.put("c3/v1/bookshelf/index", (c, u, b) -> StubServer.map("BookSelves", p.books(u), "LangListIsShow", 0));
        a.put("c3/v1/bookshelf/addBook", (c, u, b) -> {
            String bookId = StubServer.str(b, "BookId");
            JsonObject book = ReaderEndpoints.book(bookId);
            if (book == null) return new PaywallApis.Coded(StubServer.NO_SUCH_API, null);
            LinkedHashMap<String, String> shelf = p.shelf(u);
            String chapterId = StubServer.str(b, "ChapterId");
            shelf.remove(bookId);
            LinkedHashMap<String, String> newest = new LinkedHashMap<>();
            newest.put(bookId, chapterId == null || chapterId.isEmpty()
                    ? book.getAsJsonArray("chapters").get(0).getAsJsonObject().get("id").getAsString() : chapterId);
            newest.putAll(shelf);
            shelf.clear();
            shelf.putAll(newest);
            return null;
        });
        a.put("c3/v1/bookshelf/deleteBook", (c, u, b) -> {
            p.shelf(u).remove(StubServer.str(b, "BookId"));
            return null;
        });
        a.put("c3/v1/bookshelf/setCornerMark", (c, u, b) -> null);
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
        a.put("c3/v1/bookshelf/getBookShelfTopImg", (c, u, b) -> StubServer.map("BookList", new ArrayList<>(), "ShowWelfarePackage", false));
        a.put("c3/v1/bookshelf/getActivityInfo", (c, u, b) -> StubServer.map("ShowVideo", false));
    }

    private synchronized LinkedHashMap<String, String> shelf(StubServer.User u) {
        return shelves.computeIfAbsent(u == null ? 0 : u.UserId, k -> new LinkedHashMap<>());
    }

    private List<Object> books(StubServer.User u) {
        List<Object> list = new ArrayList<>();
        int index = 0;
        for (Map.Entry<String, String> e : shelf(u).entrySet()) {
            JsonObject k = ReaderEndpoints.book(e.getKey());
            int total = k.getAsJsonArray("chapters").size();
            list.add(StubServer.map("BookId", e.getKey(), "ChapterId", e.getValue(), "Cover", "", "Name", k.get("name").getAsString(),
                    "Type", 0, "Index", index++, "TotalChapterNum", total, "ReadNumText", k.get("readNum").getAsString(),
                    "AuthorName", BookstoreApis.authorName(k)));
        }
        return list;
    }
}
