// Stand-in for the reader's part of the app's backend: a small catalogue the server ships, the
// chapter list, book info, read reports and the chapter files. A free chapter downloads as a ZIP
// holding its plain text; a locked one answers only its preview.
package com.tormelin.stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ReaderEndpoints {
    /** A book of the catalogue; its chapters from firstLocked on cost coins. */
    static final class Book {
        final String id, name, author, intro;
        final int chapters, firstLocked;

        Book(String id, String name, String author, String intro, int chapters, int firstLocked) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.intro = intro;
            this.chapters = chapters;
            this.firstLocked = firstLocked;
        }

        String chapterId(int index) {
            return id + "c" + (index + 1);
        }
    }

    static final List<Book> BOOKS = Arrays.asList(
            new Book("b1001", "The Lighthouse Keeper", "Ada Marlow", "A keeper, a storm and a ship that never came.", 12, 8),
            new Book("b1002", "Salt and Stars", "Joe Okoro", "Two sailors map the southern sky.", 5, 5));
    static final int CHAPTER_COIN = 10;

    static Book book(String id) {
        for (Book b : BOOKS) if (b.id.equals(id)) return b;
        return null;
    }

    static String chapterName(int index) {
        return "Chapter " + (index + 1);
    }

    static String chapterText(Book b, int index) {
        StringBuilder sb = new StringBuilder();
        for (int p = 1; p <= 30; p++) {
            sb.append("Paragraph ").append(p).append(" of ").append(chapterName(index)).append(" of ").append(b.name)
                    .append(": the wind rose over the water and the lamp turned all night long.\n");
        }
        return sb.toString();
    }

    static void register(StubServer s) {
        s.apis.put("c3/v1/book/chapterList", (c, u, body) -> {
            Book b = book(StubServer.str(body, "BookId"));
            int pi = Math.max(1, intOf(body, "pi", 1)), ps = Math.max(1, intOf(body, "ps", 50));
            List<Object> list = new ArrayList<>();
            if (b != null) {
                for (int i = (pi - 1) * ps; i < Math.min(b.chapters, pi * ps); i++) {
                    boolean free = i < b.firstLocked;
                    list.add(StubServer.map("id", b.chapterId(i), "name", chapterName(i), "license", free ? "0" : "1",
                            "url", b.id + "/" + b.chapterId(i) + ".zip", "coin", free ? "0" : String.valueOf(CHAPTER_COIN),
                            "islock", !free, "LockType", 0));
                }
            }
            int count = b == null ? 0 : b.chapters;
            return StubServer.map("normalBaseUrl", s.baseUrl() + "chapter/", "vipBaseUrl", s.baseUrl() + "chapter/",
                    "pandanotes", list, "isfull", "0",
                    "pageinfo", StubServer.map("PageIndex", pi, "PageNum", (count + ps - 1) / ps, "PageSize", ps, "RecordNum", count));
        });
        s.apis.put("c3/v1/book/getBasicInfo", (c, u, body) -> {
            Book b = book(StubServer.str(body, "resId"));
            return b == null ? StubServer.map() : StubServer.map("BookId", b.id, "BookName", b.name, "AuthorName", b.author,
                    "Introduce", b.intro, "ChapterNum", b.chapters, "ChapterName", chapterName(0));
        });
        s.apis.put("c3/v1/book/getPurchasedChapter", (c, u, body) -> StubServer.map("Items", new ArrayList<>(), "AdItems", new ArrayList<>()));
        s.apis.put("c3/v1/book/getChapterPreviewInfo", (c, u, body) -> {
            Book b = book(StubServer.str(body, "BookId"));
            String chapterId = StubServer.str(body, "ChapterId");
            String preview = "";
            if (b != null) {
                for (int i = 0; i < b.chapters; i++) {
                    if (b.chapterId(i).equals(chapterId)) {
                        String[] lines = chapterText(b, i).split("\n");
                        preview = lines[0] + "\n" + lines[1] + "\n";
                    }
                }
            }
            return StubServer.map("Money", 0, "GiftMoney", 0, "Need", CHAPTER_COIN, "IsMoneyEnough", false, "DownloadUrl", "",
                    "ForAmountNotEnough", StubServer.map("FewLines", preview, "ChargeMoney", CHAPTER_COIN));
        });
        for (String path : Arrays.asList("databack/reportReadingBook", "databack/reportReadingRecord",
                "databack/reportReadingChapterList", "databack/reportReadingTimeNew", "databack/backReadingBook",
                "shelfbook/chapterRecord", "readBackground/operate", "readBackground/getBuyList")) {
            s.apis.put("c3/v1/" + path, (c, u, body) -> StubServer.map());
        }
        s.apis.put("c3/v1/config/getFontList", (c, u, body) -> StubServer.map("Fonts", new ArrayList<>()));
        s.apis.put("c3/v1/bookStore/endChapterChannel", (c, u, body) -> {
            Book next = other(StubServer.str(body, "BookID"));
            return StubServer.map("SchemeId", 0, "BookState", 1, "BookRemark", "", "ChangeBook",
                    StubServer.map("BookId", next.id, "Title", next.name, "Author", next.author, "Introduce", next.intro,
                            "FirstChapterName", chapterName(0), "FirstChapterUrl", s.baseUrl() + "chapter/" + next.id + "/" + next.chapterId(0) + ".zip"));
        });
        s.apis.put("c3/v1/bookStore/pushBookPopup", (c, u, body) -> {
            Book next = other(StubServer.str(body, "bookId"));
            return StubServer.map("PopTitle", "Keep reading", "Style", "1", "BookInfo", StubServer.map("Books", List.of(
                    StubServer.map("BookId", next.id, "Title", next.name, "Author", next.author,
                            "FirstChapterUrl", s.baseUrl() + "chapter/" + next.id + "/" + next.chapterId(0) + ".zip")),
                    "ChangeInfo", StubServer.map()));
        });
        s.server.createContext("/chapter/", ReaderEndpoints::download);
    }

    static Book other(String bookId) {
        return BOOKS.get(BOOKS.get(0).id.equals(bookId) ? 1 : 0);
    }

    static int intOf(JsonObject o, String key, int def) {
        String v = StubServer.str(o, key);
        return v.isEmpty() ? def : Integer.parseInt(v);
    }

    /** GET /chapter/BOOK/CHAPTER.zip: the chapter's text zipped; 404 for a locked or unknown chapter. */
    static void download(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        Book b = parts.length == 4 ? book(parts[2]) : null;
        byte[] out = null;
        if (b != null) {
            for (int i = 0; i < b.firstLocked && i < b.chapters; i++) {
                if ((b.chapterId(i) + ".zip").equals(parts[3])) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                        zip.putNextEntry(new ZipEntry(b.chapterId(i) + ".txt"));
                        zip.write(chapterText(b, i).getBytes(StandardCharsets.UTF_8));
                        zip.closeEntry();
                    }
                    out = bytes.toByteArray();
                }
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
}
