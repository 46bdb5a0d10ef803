// Stand-in for the backend's bookstore, search, book list, book detail and book report APIs: they
// answer from the catalogue this server ships (catalogue.json beside this file); search really
// searches it, and reports are kept in memory. A book's detail reads the user's shelf and the book's comments
// from the shelf and comment stand-ins (through their own answers).
package com.tormelin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registers JSON answers for bookstore, list, search, detail and report endpoints on a StubServer,
 * all built from one catalogue parsed once at class load from a resource or, failing that, a file
 * path. Each handler reads request fields through str and num, which turn absent or unparsable
 * values into empty strings or defaults, and builds ordered LinkedHashMaps for the response. Batch
 * rotation wraps modulo list size. The book detail calls the registered comment-list and bookshelf
 * answers, so those must be registered before it is requested, and asks the server's paywall for
 * locked chapters. Reports accumulate in REPORTS and offer countdowns in MARKET_ENDS.
 */
public final class BookstoreApis {
    static final String V1 = "c3/v1/";
    /** Book types of book/list: a category, a rank, a book list or the books of a tag. */
    static final int LIST_CATEGORY = 1, LIST_RANK = 2, LIST_BOOKS = 3, LIST_TAG = 4;
    /** Sections of a channel a page. */
    static final int CHANNEL_PAGE = 3;
    /** Books a batch in the detail's recommendations. */
    static final int RECOMMEND_TAKE = 4;

    /** The catalogue: authors, categories, ranks, lists, channels and books with their chapters. */
    public static final JsonObject CATALOGUE = load();
    /** Book reports as received: book id, reason id, email, remark. */
    public static final List<Map<String, Object>> REPORTS = new ArrayList<>();

    private BookstoreApis() {
    }

    static JsonObject load() {
        try (InputStream in = BookstoreApis.class.getResourceAsStream("catalogue.json")) {
            byte[] raw = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/com/tormelin/stubserver/catalogue.json"));
            return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer server) {
        Map<String, StubServer.Api> apis = server.apis;
        apis.put(V1 + "bookStore/getChannelList", (c, u, b) -> {
            List<Object> tabs = new ArrayList<>();
            for (JsonElement e : CATALOGUE.getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject();
                tabs.add(map("ChannelId", ch.get("id").getAsInt(), "ChannelType", ch.get("type").getAsInt(),
                        "Title", ch.get("title").getAsString(), "ExtData", ""));
            }
            return map("Channels", tabs, "NextUpdateTimeSpan", 3600, "SchemeId", 1);
        });
        apis.put(V1 + "bookStore/getChannelDetails", (c, u, b) -> {
            JsonObject ch = find(CATALOGUE.getAsJsonArray("channels"), "id", str(b, "channelId"));
            List<Object> items = new ArrayList<>();
            JsonArray sections = ch != null && ch.has("sections") ? ch.getAsJsonArray("sections") : new JsonArray();
            // A page of CHANNEL_PAGE sections from skip on; the next skip, or -1 after the last section
            int skip = Math.max(0, num(b, "skip", 0)), end = Math.min(sections.size(), skip + CHANNEL_PAGE);
            for (int i = skip; i < end; i++) items.add(section(sections.get(i).getAsJsonObject(), 0));
            return map("Skip", end < sections.size() ? end : -1, "SkipBooks", 0, "BookList", items, "NextUpdateTimeSpan", 600);
        });
        // "Change another batch": the next books of the section, from skipBooks on, round the list.
        apis.put(V1 + "bookStore/getBookLists", (c, u, b) -> {
            JsonObject s = null;
            for (JsonElement e : CATALOGUE.getAsJsonArray("channels")) {
                JsonObject ch = e.getAsJsonObject();
                if (s == null && ch.has("sections")) s = find(ch.getAsJsonArray("sections"), "id", str(b, "listId"));
            }
            if (s == null) return null;
            int take = s.get("take").getAsInt(), size = s.getAsJsonArray("books").size();
            int skip = (num(b, "skipBooks", 0) + take) % size;
            return map("SkipBooks", skip, "BookList", section(s, skip));
        });
        apis.put(V1 + "bookStore/collectAlert", (c, u, b) -> null);
        apis.put(V1 + "bookstore/category", (c, u, b) -> {
            List<Object> tabs = new ArrayList<>();
            for (JsonElement t : CATALOGUE.getAsJsonArray("categoryTabs")) {
                JsonObject tab = t.getAsJsonObject();
                List<Object> items = new ArrayList<>();
                for (JsonElement e : CATALOGUE.getAsJsonArray("categories")) {
                    JsonObject cat = e.getAsJsonObject();
                    if (cat.get("tab").getAsInt() != tab.get("id").getAsInt()) continue;
                    List<JsonObject> books = booksOf(LIST_CATEGORY, cat.get("id").getAsString());
                    items.add(map("count", books.size(), "cover", books.isEmpty() ? "" : cover(books.get(0)),
                            "cover2", books.size() < 2 ? "" : cover(books.get(1)), "moreId", cat.get("id").getAsString(),
                            "moreType", LIST_CATEGORY, "name", cat.get("name").getAsString(), "url", ""));
                }
                tabs.add(map("id", tab.get("id").getAsInt(), "name", tab.get("name").getAsString(), "total", items.size(), "itemList", items));
            }
            return map("module", tabs);
        });
        apis.put(V1 + "bookstore/rank", (c, u, b) -> {
            List<Object> tabs = new ArrayList<>();
            for (JsonElement e : CATALOGUE.getAsJsonArray("ranks")) {
                JsonObject r = e.getAsJsonObject();
                tabs.add(map("id", r.get("id").getAsInt(), "name", r.get("name").getAsString(), "moreId", r.get("id").getAsString(),
                        "moreType", LIST_RANK, "channel", 0, "count", r.getAsJsonArray("books").size()));
            }
            return map("module", tabs);
        });
        apis.put(V1 + "book/list", (c, u, b) -> {
            int take = num(b, "take", 20), page = Math.max(1, num(b, "pageIndex", 1));
            List<JsonObject> books = booksOf(num(b, "type", LIST_BOOKS), str(b, "id"));
            List<Object> items = new ArrayList<>();
            for (int i = (page - 1) * take; i < Math.min(books.size(), page * take); i++) {
                JsonObject k = books.get(i);
                items.add(map("author", authorName(k), "bookId", id(k), "category", categoryName(k), "cover", cover(k),
                        "introduce", k.get("intro").getAsString(), "name", k.get("name").getAsString(), "readNum", k.get("readNum").getAsString(),
                        "readNumText", k.get("readNum").getAsString(), "score", k.get("score").getAsString(), "url", detailLink(k),
                        "TagList", k.get("tags")));
            }
            return map("module", map("id", str(b, "id"), "itemList", items, "pageCount", (books.size() + take - 1) / take));
        });
        apis.put(V1 + "search/doSearch", (c, u, b) -> {
            String word = str(b, "keyword").trim().toLowerCase(Locale.ROOT);
            int size = num(b, "pageSize", 20), page = Math.max(1, num(b, "pageIndex", 1));
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement e : CATALOGUE.getAsJsonArray("books")) {
                JsonObject k = e.getAsJsonObject();
                String text = (k.get("name").getAsString() + "\n" + authorName(k) + "\n" + k.get("intro").getAsString() + "\n"
                        + categoryName(k) + "\n" + k.get("tags")).toLowerCase(Locale.ROOT);
                if (!word.isEmpty() && text.contains(word)) hits.add(k);
            }
            List<Object> found = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                JsonObject k = hits.get(i);
                List<Object> tags = new ArrayList<>();
                for (JsonElement t : k.getAsJsonArray("tags")) tags.add(map("Icon", "", "Name", t.getAsString()));
                found.add(map("author", authorName(k), "bookId", id(k), "cover", cover(k), "Genre", categoryName(k),
                        "introduce", k.get("intro").getAsString(), "isFull", k.get("complete").getAsBoolean() ? 1 : 0,
                        "name", k.get("name").getAsString(), "readNum", k.get("readNum").getAsString(),
                        "score", k.get("score").getAsString(), "OtherInfo", tags, "CornerMark", k.get("cornerMark")));
            }
            List<Object> top = new ArrayList<>();
            if (hits.isEmpty()) {
                for (JsonObject k : booksOf(LIST_RANK, "1")) {
                    top.add(map("bookId", id(k), "cover", cover(k), "isFull", k.get("complete").getAsBoolean() ? 1 : 0, "name", k.get("name").getAsString()));
                }
            }
            return map("module", map("searchName", str(b, "keyword"), "pageCount", (hits.size() + size - 1) / size,
                    "recordCount", hits.size(), "searchBookList", map("Icon", "", "Name", "Results", "BookList", found),
                    "topBookList", map("Icon", "", "Name", "You may like", "BookList", top)));
        });
        apis.put(V1 + "search/getHotList", (c, u, b) -> {
            List<Object> hot = new ArrayList<>();
            for (JsonElement e : CATALOGUE.getAsJsonArray("hot")) {
                JsonObject k = book(e.getAsString());
                hot.add(map("Index", hot.size() + 1, "BookId", id(k), "BookName", k.get("name").getAsString(), "CoverUrl", cover(k),
                        "ReaderNumString", k.get("readNum").getAsString(), "HotImgUrl", "", "Url", detailLink(k)));
            }
            return map("module", map("tagBookList", hot));
        });
        apis.put(V1 + "search/getRelatedKeywordList", (c, u, b) -> {
            String word = str(b, "keyword").trim().toLowerCase(Locale.ROOT);
            List<Object> hints = new ArrayList<>();
            Set<String> named = new HashSet<>();
            for (JsonElement e : CATALOGUE.getAsJsonArray("books")) {
                JsonObject k = e.getAsJsonObject();
                for (String name : new String[]{k.get("name").getAsString(), authorName(k)}) {
                    // each name once: an author of several books is one hint
                    if (!word.isEmpty() && name.toLowerCase(Locale.ROOT).contains(word) && named.add(name)) hints.add(map("Name", name, "Icon", ""));
                }
            }
            return map("SearchData", hints);
        });
        apis.put(V1 + "bookStore/bookDetail", (c, u, b) -> {
            JsonObject k = book(str(b, "bookid"));
            if (k == null) return null;
            JsonArray chapters = k.getAsJsonArray("chapters");
            JsonObject first = chapters.get(0).getAsJsonObject(), last = chapters.get(chapters.size() - 1).getAsJsonObject();
            List<Object> tags = new ArrayList<>();
            for (JsonElement t : k.getAsJsonArray("tags")) tags.add(map("TagName", t.getAsString(), "ActionUrl", listLink(t.getAsString(), LIST_TAG, t.getAsString())));
            List<Object> cells = new ArrayList<>();
            // S13: the first chapter's preview; S12: the author's other books; S9: the comments (as CommentApis lists them);
            // H9: other books, a batch at a time
            cells.add(map("Header", map("Id", 1, "Title", first.get("name").getAsString(), "Style", "S13"),
                    "FirstChapter", map("FirstChapterName", first.get("name").getAsString(), "FirstChapterUrl", ReaderEndpoints.zipUrl(server, k, first),
                            "StartReadingHref", "ndaction:readonline(bookid=" + id(k) + "&chapterindex=0)")));
            cells.add(map("Header", map("Id", 2, "Title", "Author's books", "Style", "S12", "Rows", 1, "Columns", 3),
                    "AuthorBooks", map("AuthorId", k.get("author").getAsString(), "Books", authorBooks(k, 0, 3), "BookCount", booksBy(k).size() - 1)));
            JsonObject ask = new JsonObject();
            ask.addProperty("bookId", id(k));
            ask.addProperty("pageIndex", 0);
            Map<?, ?> comments = (Map<?, ?>) apis.get(V1 + "comment/bookCommentList").answer(c, u, ask);
            cells.add(map("Header", map("Id", 3, "Title", "Comments", "Style", "S9"),
                    "Comments", map("Comments", comments.get("commentList"), "CommentCount", ((Map<?, ?>) comments.get("book")).get("commentCount"))));
            cells.add(map("Header", map("Id", 4, "Title", "You may also like", "Style", "H9", "Rows", 1, "Columns", RECOMMEND_TAKE),
                    "Books", recommendBooks(k, 0)));
            boolean onShelf = false;
            for (Object row : (List<?>) ((Map<?, ?>) apis.get(V1 + "bookshelf/index").answer(c, u, b)).get("BookSelves")) {
                onShelf |= id(k).equals(((Map<?, ?>) row).get("BookId"));
            }
            // a book with chapters still locked for the user offers its batch buy: chapters from the one named (IsMulti 1),
            // or the whole book at its fullPrice
            int fullPrice = k.has("fullPrice") ? k.get("fullPrice").getAsInt() : 0;
            Object batchBuy = server.paywall.locked(u, id(k), null, Integer.MAX_VALUE).isEmpty() ? null : map("Prompt", fullPrice > 0 ? "Buy the whole book" : "Buy chapters",
                    "IsMulti", fullPrice > 0 ? 0 : 1, "FullPrice", fullPrice);
            return map("SchemeId", 1, "ChannelId", 0, "Navigation", map("BookShareLink", "", "HasCollect", onShelf, "BatchBuy", batchBuy),
                    "BookDetail", map("BookId", id(k), "ChapterId", first.get("id").getAsInt(), "Title", k.get("name").getAsString(),
                            "Author", authorName(k), "Category", categoryName(k), "BookRemark", k.get("words").getAsString() + " words",
                            "AgeTag", k.has("ageTag") ? k.get("ageTag").getAsString() : "", "CornerMark", map("Text", k.get("complete").getAsBoolean() ? "Completed" : "Ongoing"),
                            "MarketInfo", market(k), "CategoryUrl", listLink(k.get("category").getAsString(), LIST_CATEGORY, categoryName(k)),
                            "Img", cover(k), "Introduce", k.get("intro").getAsString(), "Tags", tags, "Score", k.get("score").getAsString(),
                            "Star", k.get("score").getAsString(), "ReadNum", k.get("readNum").getAsString(), "WordCount", k.get("words").getAsString(),
                            "Catalog", map("ChapterId", last.get("id").getAsInt(), "ChapterIndex", chapters.size() - 1, "ChapterName", last.get("name").getAsString(),
                                    "ActionUrl", "", "UpdateRemark", k.get("complete").getAsBoolean() ? "Completed" : chapters.size() + " chapters")),
                    "Lists", cells);
        });
        apis.put(V1 + "bookStore/authorBookList", (c, u, b) -> {
            JsonObject k = book(str(b, "bookid"));
            if (k == null) return null;
            int size = num(b, "ps", 5), page = Math.max(1, num(b, "pi", 1));
            int total = booksBy(k).size() - 1;
            return map("Author", map("AuthorName", authorName(k), "AuthorTag", "", "AuthorImg", ""),
                    "BookList", authorBooks(k, (page - 1) * size, size),
                    "pagination", map("PageIndex", page, "PageNum", (total + size - 1) / size, "PageSize", size, "RecordNum", total));
        });
        // The detail's "change another batch" (H9): the next batch of the other books, round the catalogue.
        apis.put(V1 + "bookStore/changeBooks", (c, u, b) -> {
            JsonObject k = book(str(b, "bookId"));
            if (k == null) return null;
            int total = CATALOGUE.getAsJsonArray("books").size() - 1;
            int skip = total == 0 ? 0 : (num(b, "skipBooks", 0) + RECOMMEND_TAKE) % total;
            return map("SkipBooks", skip, "BookList", map("Header", map("Id", 4, "Style", "H9"), "Books", recommendBooks(k, skip)));
        });
        apis.put(V1 + "book/getBasicInfo", (c, u, b) -> {
            JsonObject k = book(str(b, "resId"));
            if (k == null) return null;
            JsonArray chapters = k.getAsJsonArray("chapters");
            JsonObject last = chapters.get(chapters.size() - 1).getAsJsonObject();
            return map("BookId", id(k), "BookName", k.get("name").getAsString(), "AuthorName", authorName(k), "ImgUrl", cover(k),
                    "Introduce", k.get("intro").getAsString(), "Star", k.get("score").getAsString(), "ReaderNum", k.get("readNum").getAsString(),
                    "ChapterNum", chapters.size(), "LastChapterId", last.get("id").getAsInt(), "UpdateChapter", last.get("name").getAsString());
        });
        apis.put(V1 + "bookReport/reasonList", (c, u, b) -> {
            List<Object> reasons = new ArrayList<>();
            for (JsonElement e : CATALOGUE.getAsJsonArray("reportReasons")) reasons.add(map("Id", reasons.size() + 1, "Reason", e.getAsString()));
            return map("ReportReasonList", reasons);
        });
        apis.put(V1 + "bookReport/report", (c, u, b) -> {
            REPORTS.add(map("bookId", str(b, "bookid"), "reasonId", num(b, "reasonId", 0), "email", str(b, "email"), "remark", str(b, "reasonRemark")));
            return null;
        });
    }

    /** One section of a channel as the app reads it (header and books), its books from skip on. */
    private static Map<String, Object> section(JsonObject s, int skip) {
        JsonArray ids = s.getAsJsonArray("books");
        int take = s.get("take").getAsInt();
        List<Object> books = new ArrayList<>();
        for (int i = 0; i < Math.min(take, ids.size()); i++) {
            JsonObject k = book(ids.get((skip + i) % ids.size()).getAsString());
            List<Object> tags = new ArrayList<>();
            for (JsonElement t : k.getAsJsonArray("tags")) tags.add(map("TagName", t.getAsString()));
            books.add(map("BookId", id(k), "Title", k.get("name").getAsString(), "Tags", tags, "Introduce", k.get("intro").getAsString(),
                    "Img", cover(k), "ReadNum", k.get("readNum").getAsString(), "Author", authorName(k), "WordCount", k.get("words").getAsString(),
                    "Sort", i, "StartReadingHref", "ndaction:readonline(bookid=" + id(k) + "&chapterindex=0)", "Href", detailLink(k),
                    "FirstChapterName", k.getAsJsonArray("chapters").get(0).getAsJsonObject().get("name").getAsString()));
        }
        String more = s.has("list") ? listLink(s.get("list").getAsString(), LIST_BOOKS, s.get("title").getAsString()) : "";
        return map("Header", map("Id", s.get("id").getAsInt(), "Title", s.get("title").getAsString(), "ListType", 0,
                "Style", s.get("style").getAsString(), "ButtonHref", more, "ButtonText", more.isEmpty() ? "" : "More", "Rows", 1, "Columns", take), "Books", books);
    }

    /** RECOMMEND_TAKE of the catalogue's other books from skip on, round the list. */
    private static List<Object> recommendBooks(JsonObject of, int skip) {
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement e : CATALOGUE.getAsJsonArray("books")) if (!e.equals(of)) others.add(e.getAsJsonObject());
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < Math.min(RECOMMEND_TAKE, others.size()); i++) {
            JsonObject k = others.get((skip + i) % others.size());
            out.add(map("BookId", id(k), "Title", k.get("name").getAsString(), "Img", cover(k), "Author", authorName(k),
                    "Introduce", k.get("intro").getAsString(), "Href", detailLink(k),
                    "StartReadingHref", "ndaction:readonline(bookid=" + id(k) + "&chapterindex=0)"));
        }
        return out;
    }

    private static List<Object> authorBooks(JsonObject of, int skip, int take) {
        List<JsonObject> others = booksBy(of);
        others.remove(of);
        List<Object> out = new ArrayList<>();
        for (int i = skip; i < Math.min(others.size(), skip + take); i++) {
            JsonObject k = others.get(i);
            out.add(map("BookId", id(k), "Title", k.get("name").getAsString(), "Introduce", k.get("intro").getAsString(), "Img", cover(k),
                    "ReadNum", k.get("readNum").getAsString(), "Author", authorName(k), "WordCount", k.get("words").getAsString(),
                    "StartReadingHref", "ndaction:readonline(bookid=" + id(k) + "&chapterindex=0)", "Star", Double.parseDouble(k.get("score").getAsString()) / 2));
        }
        return out;
    }

    private static List<JsonObject> booksBy(JsonObject of) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : CATALOGUE.getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("author").equals(of.get("author"))) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** When each book's offer countdown ends (ms), from the first detail that showed it. */
    public static final Map<String, Long> MARKET_ENDS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * A book's offer (its catalogue "market": Type, Text, HrefText, Href, Seconds...) as the detail's MarketInfo, the
     * seconds left of its countdown; none once the countdown has ended.
     */
    static Object market(JsonObject k) {
        if (!k.has("market")) return null;
        JsonObject m = k.getAsJsonObject("market").deepCopy();
        if (m.has("Seconds")) {
            long end = MARKET_ENDS.computeIfAbsent(id(k), x -> System.currentTimeMillis() + m.get("Seconds").getAsLong() * 1000);
            long left = (end - System.currentTimeMillis()) / 1000;
            if (left <= 0) return null;
            m.addProperty("Seconds", left);
        }
        return m;
    }

    /** The books of a category, a rank or a book list, in its order. */
    static List<JsonObject> booksOf(int type, String id) {
        List<JsonObject> out = new ArrayList<>();
        if (type == LIST_CATEGORY) {
            for (JsonElement e : CATALOGUE.getAsJsonArray("books")) {
                if (e.getAsJsonObject().get("category").getAsString().equals(id)) out.add(e.getAsJsonObject());
            }
            return out;
        }
        if (type == LIST_TAG) {
            for (JsonElement e : CATALOGUE.getAsJsonArray("books")) {
                if (e.getAsJsonObject().getAsJsonArray("tags").contains(new com.google.gson.JsonPrimitive(id))) out.add(e.getAsJsonObject());
            }
            return out;
        }
        JsonObject list = find(CATALOGUE.getAsJsonArray(type == LIST_RANK ? "ranks" : "lists"), "id", id);
        if (list != null) for (JsonElement e : list.getAsJsonArray("books")) out.add(book(e.getAsString()));
        return out;
    }

    public static JsonObject book(String id) {
        return find(CATALOGUE.getAsJsonArray("books"), "id", id);
    }

    private static JsonObject find(JsonArray in, String key, String value) {
        for (JsonElement e : in) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String id(JsonObject k) {
        return k.get("id").getAsString();
    }

    static String authorName(JsonObject k) {
        return find(CATALOGUE.getAsJsonArray("authors"), "id", k.get("author").getAsString()).get("name").getAsString();
    }

    private static String categoryName(JsonObject k) {
        return find(CATALOGUE.getAsJsonArray("categories"), "id", k.get("category").getAsString()).get("name").getAsString();
    }

    /** No cover art ships with the catalogue: the app shows its placeholder. */
    static String cover(JsonObject k) {
        return "";
    }

    /** A link that opens a book list (action id 9004) of the given type. */
    private static String listLink(String id, int type, String title) {
        return "ndaction:tobooklist(actionid=9004&id=" + id + "&type=" + type + "&channel=0&title="
                + java.net.URLEncoder.encode(title, StandardCharsets.UTF_8) + ")";
    }

    private static String detailLink(JsonObject k) {
        return "ndaction:tobookdetail(bookid=" + id(k) + ")";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String key, int dflt) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
