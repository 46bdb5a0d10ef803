// Stand-in for the reader's part of the app's backend, over the catalogue the server ships
// (BookstoreApis.CATALOGUE): the chapter list, previews, read reports and the chapter files. A free
// chapter downloads as a ZIP holding its plain text; a chapter with a "coin" price is locked and
// answers only its preview. The typefaces it lists are fonts/ beside this file (DejaVu, from the machine's fonts), served at /fonts/.
package com.tormelin.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ReaderEndpoints {
    static JsonArray books() {
        return BookstoreApis.CATALOGUE.getAsJsonArray("books");
    }

    static JsonObject book(String id) {
        for (JsonElement e : books()) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject chapter(JsonObject book, String chapterId) {
        if (book == null) return null;
        for (JsonElement e : book.getAsJsonArray("chapters")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(chapterId)) return e.getAsJsonObject();
        }
        return null;
    }

    static int coin(JsonObject chapter) {
        return chapter.has("coin") ? chapter.get("coin").getAsInt() : 0;
    }

    /** The book after this one in the catalogue, round to the first. */
    static JsonObject next(String bookId) {
        JsonArray all = books();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getAsJsonObject().get("id").getAsString().equals(bookId)) return all.get((i + 1) % all.size()).getAsJsonObject();
        }
        return all.get(0).getAsJsonObject();
    }

    static String zipUrl(StubServer s, JsonObject book, JsonObject chapter) {
        return s.baseUrl() + "chapter/" + book.get("id").getAsString() + "/" + chapter.get("id").getAsString() + ".zip";
    }

    static void register(StubServer s) {
        s.apis.put("c3/v1/book/chapterList", (c, u, body) -> {
            JsonObject b = book(StubServer.str(body, "BookId"));
            int pi = Math.max(1, intOf(body, "pi", 1)), ps = Math.max(1, intOf(body, "ps", 50));
            JsonArray chapters = b == null ? new JsonArray() : b.getAsJsonArray("chapters");
            List<Object> list = new ArrayList<>();
            for (int i = (pi - 1) * ps; i < Math.min(chapters.size(), pi * ps); i++) {
                JsonObject ch = chapters.get(i).getAsJsonObject();
                int coin = coin(ch);
                list.add(StubServer.map("id", ch.get("id").getAsString(), "name", ch.get("name").getAsString(),
                        "license", coin > 0 ? "1" : "0", "url", b.get("id").getAsString() + "/" + ch.get("id").getAsString() + ".zip",
                        "coin", String.valueOf(coin), "islock", coin > 0, "LockType", 0));
            }
            // a book with a remove-ad entry offers it in the menu and at the chapter ends
            JsonObject ad = b == null ? null : b.getAsJsonObject("removeAd");
            Object removeAd = ad == null ? StubServer.map() : StubServer.map("IsShowDelAd", true, "DelAdUrl", s.baseUrl() + ad.get("url").getAsString(),
                    "DelAdRemark", ad.get("remark").getAsString(), "DelAdDetail", ad.get("detail").getAsString());
            return StubServer.map("normalBaseUrl", s.baseUrl() + "chapter/", "vipBaseUrl", s.baseUrl() + "chapter/",
                    "pandanotes", list, "isfull", "0", "MenuDelAd", removeAd, "ChapterEndDelAd", removeAd,
                    "pageinfo", StubServer.map("PageIndex", pi, "PageNum", (chapters.size() + ps - 1) / ps, "PageSize", ps, "RecordNum", chapters.size()));
        });
        s.apis.put("c3/v1/book/getPurchasedChapter", (c, u, body) -> StubServer.map("Items", new ArrayList<>(), "AdItems", new ArrayList<>()));
        s.apis.put("c3/v1/book/getChapterPreviewInfo", (c, u, body) -> {
            JsonObject ch = chapter(book(StubServer.str(body, "BookId")), StubServer.str(body, "ChapterId"));
            String preview = ch == null ? "" : ch.get("content").getAsString().split("\n")[0] + "\n";
            int coin = ch == null ? 0 : coin(ch);
            return StubServer.map("Money", 0, "GiftMoney", 0, "Need", coin, "IsMoneyEnough", false, "DownloadUrl", "",
                    "ForAmountNotEnough", StubServer.map("FewLines", preview, "ChargeMoney", coin));
        });
        for (String path : Arrays.asList("databack/reportReadingBook", "databack/reportReadingRecord",
                "databack/reportReadingChapterList", "databack/reportReadingTimeNew", "databack/backReadingBook",
                "readBackground/operate", "readBackground/getBuyList")) {
            s.apis.put("c3/v1/" + path, (c, u, body) -> StubServer.map());
        }
        s.apis.put("c3/v1/config/getFontList", (c, u, body) -> {
            List<Object> fonts = new ArrayList<>();
            for (int i = 0; i < FONTS.length; i++) {
                fonts.add(StubServer.map("FontId", i + 1, "FontName", FONTS[i][0], "Price", 0, "HasBuy", true,
                        "DownloadUrl", s.baseUrl() + "fonts/" + FONTS[i][1]));
            }
            return StubServer.map("Fonts", fonts);
        });
        s.apis.put("c3/v1/bookStore/endChapterChannel", (c, u, body) -> {
            JsonObject n = next(StubServer.str(body, "BookID"));
            JsonObject first = n.getAsJsonArray("chapters").get(0).getAsJsonObject();
            JsonObject ch = BookstoreApis.CATALOGUE.getAsJsonArray("channels").get(0).getAsJsonObject();
            return StubServer.map("Channel", StubServer.map("ChannelId", ch.get("id").getAsInt(), "ChannelType", ch.get("type").getAsInt(),
                            "Title", ch.get("title").getAsString(), "ExtData", ""), "SchemeId", 0, "BookState", 1, "BookRemark", "", "ChangeBook",
                    StubServer.map("BookId", n.get("id").getAsString(), "Title", n.get("name").getAsString(), "Introduce", n.get("intro").getAsString(),
                            "FirstChapterName", first.get("name").getAsString(), "FirstChapterUrl", zipUrl(s, n, first)));
        });
        // The end-of-book list pages through a bookstore channel as the bookstore does.
        s.apis.put("c3/v1/bookStore/endChapterList", (c, u, body) -> s.apis.get("c3/v1/bookStore/getChannelDetails").answer(c, u, body));
        // The sheet after reading (type 1) offers the book after the one read; the start sheet (type 2) the catalogue's hot books to pick from.
        s.apis.put("c3/v1/bookStore/pushBookPopup", (c, u, body) -> {
            boolean pick = StubServer.str(body, "type").equals("2");
            List<Object> books = new ArrayList<>();
            if (pick) for (JsonElement e : BookstoreApis.CATALOGUE.getAsJsonArray("hot")) books.add(pushBook(s, book(e.getAsString())));
            else books.add(pushBook(s, next(StubServer.str(body, "bookId"))));
            return StubServer.map("PopTitle", pick ? "Pick a book" : "Keep reading", "Style", pick ? "H12" : "H11", "BookInfo", StubServer.map("Books", books,
                    "ChangeInfo", StubServer.map()));
        });
        // The user's config offers the sheet on the first return from the reader, then every third return, at most three times.
        // Its start sheet (a book to pick) waits the catalogue's unreadSeconds for a book to be opened (0: no such sheet).
        StubServer.Api config = s.apis.get("c3/v1/user/getConfig");
        s.apis.put("c3/v1/user/getConfig", (c, u, body) -> {
            @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) config.answer(c, u, body);
            m.put("PushBookPopupCfg", StubServer.map("FirstPopTimes", 1, "IntervalTimes", 2, "MaxPopTimes", 3,
                    "UnreadSeconds", BookstoreApis.CATALOGUE.get("unreadSeconds").getAsInt()));
            return m;
        });
        s.server.createContext("/chapter/", ReaderEndpoints::download);
        s.server.createContext("/fonts/", ReaderEndpoints::font);
    }

    /** A book of the push sheet: its first chapter's file and the action that opens it in the reader. */
    static Object pushBook(StubServer s, JsonObject n) {
        JsonObject first = n.getAsJsonArray("chapters").get(0).getAsJsonObject();
        return StubServer.map("BookId", n.get("id").getAsString(), "Title", n.get("name").getAsString(), "FirstChapterUrl", zipUrl(s, n, first),
                "StartReadingHref", "ndaction:readonline(bookid=" + n.get("id").getAsString() + "&chapterindex=0&bookname="
                        + URLEncoder.encode(n.get("name").getAsString(), StandardCharsets.UTF_8) + ")");
    }

    /** The typefaces listed: name, file under fonts/. */
    static final String[][] FONTS = {{"DejaVu Sans Mono", "DejaVuSansMono.ttf"}, {"DejaVu Serif Condensed Bold", "DejaVuSerifCondensed-Bold.ttf"}};

    /** GET /fonts/FILE: a listed font's file; 404 for any other. */
    static void font(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/fonts/".length());
        byte[] out = null;
        for (String[] f : FONTS) {
            if (!f[1].equals(name)) continue;
            try (InputStream in = ReaderEndpoints.class.getResourceAsStream("fonts/" + name)) {
                out = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/com/tormelin/stubserver/fonts/" + name));
            }
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    static int intOf(JsonObject o, String key, int def) {
        String v = StubServer.str(o, key);
        return v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** GET /chapter/BOOK/CHAPTER.zip: the chapter's text zipped; 404 for a locked or unknown chapter. */
    static void download(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        JsonObject ch = parts.length == 4 && parts[3].endsWith(".zip")
                ? chapter(book(parts[2]), parts[3].substring(0, parts[3].length() - 4)) : null;
        byte[] out = null;
        String query = ex.getRequestURI().getQuery();
        String key = query != null && query.startsWith("key=") ? PaywallApis.keys.get(query.substring(4)) : null;
        if (ch != null && (coin(ch) == 0 || (parts[2] + "/" + ch.get("id").getAsString()).equals(key))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(ch.get("id").getAsString() + ".txt"));
                zip.write(ch.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            out = bytes.toByteArray();
        }
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }
}
