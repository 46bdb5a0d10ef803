// Stand-in for the app's H5 pages (help centre, privacy policy, terms, auto-renewal agreement, the me tab's cards
// and invite pages, the VIP page, the reader's background shop and remove-ad pages), which cannot be had:
// small HTML pages served by the stand-in server. The help page runs a JS-bridge call (open a book), as
// the real pages do through window.cdJsBridge; the watch-ad page runs the rewarded-ad action it is given. The server config's "FAQ" points at the help page,
// its "readBackgroundShopUrl" at the reading-background shop page.
package com.tormelin.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Function;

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
        // The me tab's VIP row for users of neither coin shop: its links open the VIP screens through the JS bridge.
        page(server, "/vip", "VIP", "<p>Free VIP books and no ads.</p><p><a id=\"membership\" href=\"#\" onclick=\"window.cdJsBridge.postMessage("
                + "JSON.stringify({action:'showVipMembership',params:{}}));return false;\">My membership</a></p><p><a id=\"join\" href=\"#\" "
                + "onclick=\"window.cdJsBridge.postMessage(JSON.stringify({action:'showVipPayView',params:{selectIndex:0}}));return false;\">Join VIP</a></p>");
        page(server, "/autorenewal", "Auto-renewal agreement", "<p>How a membership renews and how to cancel it.</p>");
        // The me tab's cards page and invite pages: what the server holds for the user the link's code names.
        page(server, "/backpack", "My cards", code -> {
            StubServer.User u = user(s, code);
            StringBuilder html = new StringBuilder("<p id=\"giftCoins\">Gift coins: " + (u == null ? 0 : u.GiftMoney) + "</p><ul id=\"coupons\">");
            if (u != null) for (Map<String, Object> c : s.pay.couponsOf(u)) html.append("<li>").append(c.get("Name")).append(" - ").append(c.get("Desc")).append("</li>");
            return html.append("</ul>").toString();
        });
        page(server, "/invite", "Invite friends", code -> "<p>Share your invite code with a friend: <b id=\"code\">"
                + (user(s, code) == null ? "" : code) + "</b></p>");
        page(server, "/invite/code", "Invitation code", code -> "<p>Your invitation code: <b id=\"code\">"
                + (user(s, code) == null ? "" : code) + "</b></p>");
        StubServer.Api config = apis.get("c3/v1/config/getConfig");
        apis.put("c3/v1/config/getConfig", (c, u, b) -> {
            @SuppressWarnings("unchecked")
            Map<String, Object> answer = (Map<String, Object>) config.answer(c, u, b);
            answer.put("FAQ", s.baseUrl() + "help");
            answer.put("readBackgroundShopUrl", s.baseUrl() + "backgrounds");
            answer.put("autoRenewalProtocol", s.baseUrl() + "autorenewal");
            answer.put("myBackpackUrl", s.baseUrl() + "backpack" + (u == null ? "" : "?code=" + Long.toString(u.UserId, 36)));
            return answer;
        });
    }

    private static void page(HttpServer server, String path, String title, String body) {
        page(server, path, title, code -> body);
    }

    /** The user whose code (the user id in base 36, as the server's links carry it) a page was opened with, or null. */
    private static StubServer.User user(StubServer s, String code) {
        try {
            long id = Long.parseLong(code, 36);
            return s.userWhere(x -> x.UserId == id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A page whose body is made, at each request, from the link's "code" parameter. */
    private static void page(HttpServer server, String path, String title, Function<String, String> body) {
        server.createContext(path, ex -> {
            String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
            String code = query.startsWith("code=") ? query.substring(5).split("&")[0] : "";
            byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + body.apply(code) + "<script>function nativeOnResponse(r) {}</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            ex.sendResponseHeaders(200, html.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(html);
            }
        });
    }
}
