/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * RegisterUrl and chRegisterUrl endpoints.
 */
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RegisterUrl and chRegisterUrl: the sign-up by SMS code (AuthPhone). RegisterUrl (Mobile, Email)
 * issues a 6-digit code for the mobile, prints it to the console in place of the SMS and answers
 * "1&uid" (uid is the mobile, which chRegisterUrl gets back as Mobile), "-2&uid" while a code it
 * issued is still valid, "-3&uid" after too many requests. chRegisterUrl (Code, Mobile, Email)
 * answers -1 for a wrong code, -2 for an expired or unknown one; for the right code it adds the
 * user to Users (or finds it by Phone) and answers "1&ID&Phone&Email&1", or
 * "2&ID&Phone&Email&Shop_ID" when a shop's Mobile or UserName is the user's.
 */
public final class SignUp implements Endpoint {
    /** Seconds a code stays valid, as the app's countdown (4:59); a test may shorten it with expireAfter. */
    private static final String LIFETIME = "stubserver.codeSeconds";
    private static final int MAX_REQUESTS = 5;
    private static final Map<String, long[]> CODES = new HashMap<>(); // mobile: code, issued at, requests

    private final boolean check;

    public SignUp(boolean check) {
        this.check = check;
    }

    /** For tests only: codes older than this many seconds are expired (300 again with -1). */
    public static void expireAfter(int seconds) {
        if (seconds < 0) System.clearProperty(LIFETIME);
        else System.setProperty(LIFETIME, String.valueOf(seconds));
    }

    private static boolean valid(long[] c) {
        return System.currentTimeMillis() - c[1] < Integer.getInteger(LIFETIME, 300) * 1000L;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        String mobile = digits(request.param("Mobile", ""));
        synchronized (CODES) {
            long[] c = CODES.get(mobile);
            if (!check) {
                if (c != null && valid(c)) {
                    c[2]++;
                    return Answer.text((c[2] > MAX_REQUESTS ? "-3&" : "-2&") + mobile);
                }
                long code = 100000 + new java.util.Random().nextInt(900000);
                CODES.put(mobile, new long[] {code, System.currentTimeMillis(), 1});
                System.out.println("SMS to " + mobile + ": code " + code);
                return Answer.text("1&" + mobile);
            }
            if (c == null || !valid(c)) return Answer.text("-2");
            if (!String.valueOf(c[0]).equals(digits(request.param("Code", "")))) return Answer.text("-1");
            CODES.remove(mobile);
        }
        String email = request.param("Email", "");
        JSONObject user = null;
        synchronized (Data.root()) {
            long id = 0;
            for (JSONObject u : Data.rows("Users")) {
                id = Math.max(id, u.optLong("ID"));
                if (mobile.equals(u.optString("Phone"))) user = u;
            }
            if (user == null) {
                JSONArray users = Data.root().optJSONArray("Users");
                if (users == null) Data.root().put("Users", users = new JSONArray());
                user = new JSONObject().put("ID", id + 1).put("Phone", mobile);
                users.put(user);
            }
            user.put("Email", email);
        }
        String head = user.getLong("ID") + "&" + mobile + "&" + email + "&";
        for (JSONObject shop : Data.rows("Shops"))
            if (mobile.equals(shop.optString("Mobile")) || email.equalsIgnoreCase(shop.optString("UserName")))
                return Answer.text("2&" + head + shop.getLong("ID"));
        return Answer.text("1&" + head + "1");
    }

    /** ASCII digits of a number typed in any of the app's digit sets. */
    static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.trim().toCharArray()) {
            if (ch >= '۰' && ch <= '۹') ch = (char) ('0' + ch - '۰');
            else if (ch >= '٠' && ch <= '٩') ch = (char) ('0' + ch - '٠');
            b.append(ch);
        }
        return b.toString();
    }
}
