// Stand-in for the app's backend, account endpoints: profile changes (nickname, introduction, gender,
// avatar), phone and email binding with the codes this server issues and checks, the bind-email gift,
// password change, logout and the app rating (its tags, a page of four at a time, and the ratings given).
package com.tormelin.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static com.tormelin.stubserver.StubServer.map;
import static com.tormelin.stubserver.StubServer.str;

public final class AccountApis {
    public static final int BAD_INPUT = 20001;
    /** The bind-email gift, in gift coins. */
    static final int EMAIL_GIFT = 50;

    /** The last code sent to a phone or an email address, by "userId/target"; what a user would read in the SMS or mail. */
    public final Map<String, String> sentCodes = new HashMap<>();
    private final Map<Long, String> pendingPhone = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Random random = new Random();
    /** The score, comment and tag ids each user gave the app. */
    public final Map<Long, Object[]> ratings = new HashMap<>();
    private static final String[] TAGS = {"Slow loading", "Too many ads", "Prices", "Few books", "Typos", "Crashes", "Hard to use", "Other"};

    AccountApis(Map<String, StubServer.Api> apis) {
        apis.put("c3/v1/user/modifyInfo", (c, u, b) -> {
            if (b.has("nkname")) {
                String name = str(b, "nkname").trim();
                if (name.isEmpty() || name.length() > 10) throw new PayApis.Refusal(BAD_INPUT, "Nickname must be 1-10 characters");
                u.NickName = name;
            }
            if (b.has("nickName")) u.NickName = str(b, "nickName");
            if (b.has("sexy")) u.Sex = b.get("sexy").getAsInt();
            if (b.has("Introduction")) u.Introduction = str(b, "Introduction");
            if (b.has("img")) u.UserHeadImg = "data:image/jpeg;base64," + str(b, "img");
            return u;
        });
        apis.put("c3/v1/user/getBindPhoneCode", (c, u, b) -> {
            pendingPhone.put(u.UserId, str(b, "Phone"));
            issue(u, str(b, "Phone"));
            return map();
        });
        apis.put("c3/v1/user/bindPhone", (c, u, b) -> {
            String phone = pendingPhone.get(u.UserId);
            check(u, phone, str(b, "smsCode"));
            u.Phone = phone;
            return map();
        });
        apis.put("c3/v1/user/sendVerifyCode", (c, u, b) -> {
            issue(u, str(b, "Email"));
            return map();
        });
        apis.put("c3/v1/user/verifyCode", (c, u, b) -> {
            check(u, str(b, "Email"), str(b, "VerifyCode"));
            bindEmail(u, str(b, "Email"));
            return map("CanGetRewards", u.EmailNeedBound);
        });
        apis.put("c3/v1/user/bindEmail", (c, u, b) -> {
            String email = str(b, "EMail");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new PayApis.Refusal(BAD_INPUT, "Invalid email");
            bindEmail(u, email);
            return map();
        });
        apis.put("c3/v1/user/getBindEmailGift", (c, u, b) -> {
            if (!u.EmailBoundStatus || !u.EmailNeedBound) throw new PayApis.Refusal(BAD_INPUT, "No gift to receive");
            u.EmailNeedBound = false;
            u.GiftMoney += EMAIL_GIFT;
            return map();
        });
        apis.put("c3/v1/user/resetPassword", (c, u, b) -> {
            String old = passwords.get(u.UserId);
            if (old != null && !old.equals(str(b, "oldpwd"))) throw new PayApis.Refusal(BAD_INPUT, "Wrong password");
            passwords.put(u.UserId, str(b, "Pwd"));
            return map();
        });
        apis.put("c3/v1/user/logout", (c, u, b) -> map());
        apis.put("c3/v1/user/getAppEvaluate", (c, u, b) -> map("IsShow", !ratings.containsKey(u.UserId),
                "HasAppEvaluate", ratings.containsKey(u.UserId), "TagList", tags(0), "Index", 0, "HasRefresh", true));
        apis.put("c3/v1/user/getAppEvaluateTagList", (c, u, b) -> {
            int index = (b.has("index") ? b.get("index").getAsInt() + 1 : 0) % (TAGS.length / 4);
            return map("TagList", tags(index), "Index", index);
        });
        apis.put("c3/v1/user/writeAppEvaluate", (c, u, b) -> {
            ratings.put(u.UserId, new Object[]{b.get("score").getAsDouble(), str(b, "content"), str(b, "tagIds")});
            return map();
        });
    }

    private static List<Object> tags(int index) {
        List<Object> list = new ArrayList<>();
        for (int i = index * 4; i < index * 4 + 4; i++) list.add(map("Id", i + 1, "Name", TAGS[i]));
        return list;
    }

    private synchronized void issue(StubServer.User u, String target) {
        if (target.isEmpty()) throw new PayApis.Refusal(BAD_INPUT, "Nothing to send the code to");
        String code = String.format("%06d", random.nextInt(1000000));
        sentCodes.put(u.UserId + "/" + target, code);
        // stands in for the SMS or mail that carries the code
        System.out.println("stand-in server: verification code for " + target + ": " + code);
    }

    private synchronized void check(StubServer.User u, String target, String code) {
        if (target == null || code.isEmpty() || !code.equals(sentCodes.get(u.UserId + "/" + target))) {
            throw new PayApis.Refusal(BAD_INPUT, "Wrong verification code");
        }
        sentCodes.remove(u.UserId + "/" + target);
    }

    private static void bindEmail(StubServer.User u, String email) {
        u.EMail = email;
        u.EmailBoundStatus = true;
    }
}
