// Stand-in for the app's H5 pages (help centre, privacy policy, terms of service), which cannot be had:
// small HTML pages served by the stand-in server. The help page runs a JS-bridge call (open a book), as
// the real pages do through window.cdJsBridge; the watch-ad page runs the rewarded-ad action it is given. The server config's "FAQ" points at the help page,
// its "readBackgroundShopUrl" at the reading-background shop page.
package com.tormelin.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class WebPages {

    static void install(StubServer s, HttpServer server, Map<String, StubServer.Api> apis) {
        page(server, "/help", "Help", "<p>Questions about reading, coins and your account.</p>"
                + "<p><a id=\"readBook\" href=\"#\" onclick=\"window.cdJsBridge.postMessage(JSON.stringify("
                + "{action:'readBook',params:{bookId:'b1'}}));return false;\">Read a book</a></p>");
        // The bookshelf's watch-ad task page: its button runs the action the server put in the link (show a rewarded ad).
        page(server, "/watchad", "Watch a video", "<p><a id=\"watch\" href=\"#\" onclick=\"window.cdJsBridge.postMessage("
                + "JSON.stringify({action:'ndAction',params:{ndaction:new URLSearchParams(location.search).get('action')}}));"
                + "return false;\">Watch</a></p>");
        page(server, "/privacy", "Privacy policy", "<p>What the app keeps about you, and why.</p>");
        page(server, "/terms", "Terms of service", "<p>The rules for using the app.</p>");
        // The reader's "more backgrounds" (the server config's readBackgroundShopUrl) and its remove-ad entries.
        page(server, "/backgrounds", "Reading backgrounds", "<p>Photo backgrounds and page frames for the reader.</p>");
        page(server, "/removeads", "Read without ads", "<p>VIP members read without ads.</p>");
        StubServer.Api config = apis.get("c3/v1/config/getConfig");
        apis.put("c3/v1/config/getConfig", (c, u, b) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) config.answer(c, u, b);
            answer.put("FAQ", s.baseUrl() + "help");
            answer.put("readBackgroundShopUrl", s.baseUrl() + "backgrounds");
            return answer;
        });
    }

    private static void page(HttpServer server, String path, String title, String body) {
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "<script>function nativeOnResponse(r) {}</script></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext(path, ex -> {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, html.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(html);
            }
        });
    }
}
