/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * SendConfirmToLoginUrl and CheckConfirmToLoginUrl endpoints.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * SendConfirmToLoginUrl and CheckConfirmToLoginUrl: log-in by a code. The user is the Users row of the
 * Phone (chstv=1) or of the Email (chstv=0), and must have an ad or a shop. Sending issues a 6-digit
 * code, valid for 5 minutes, and prints it to the console in place of the SMS or e-mail: "1", or "-2"
 * when a code sent by SMS is still valid, "-1" for no such user. Checking finds the code by the Phone's
 * user (chstv=1) or by the code alone (chstv=0): "UM&UE&UI", with "&ShopUserName&Shop_ID" when the user
 * has a shop, or "0" for a wrong or expired code.
 */
public final class LoginCode implements Endpoint {
    static final long VALID_MILLIS = 5 * 60 * 1000L;
    /** The codes issued: user ID to {code, issued at}. */
    private static final Map<Long, Object[]> CODES = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final boolean check;

    public LoginCode(boolean check) {
        this.check = check;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        boolean byPhone = "1".equals(request.param("chstv"));
        String phone = request.decoded("Phone");
        synchronized (CODES) {
            long now = System.currentTimeMillis();
            CODES.values().removeIf(c -> now - (Long) c[1] > VALID_MILLIS);
            if (check) return Answer.text(checkCode(byPhone, phone, request.param("UniqueCode", "")));
            JSONObject user = byPhone ? MyAdsList.user(phone, null)
                    : MyAdsList.user(null, request.decoded("Email"));
            if (user == null || MyAdsList.shop(user) == null && !hasAd(user)) return Answer.text("-1");
            Object[] issued = CODES.get(user.getLong("ID"));
            if (issued != null && byPhone) return Answer.text("-2");
            if (issued == null) {
                issued = new Object[] {String.format("%06d", RANDOM.nextInt(1000000)), now};
                CODES.put(user.getLong("ID"), issued);
            }
            System.out.println("login code " + issued[0] + " for " + (byPhone ? user.optString("Phone") : user.optString("Email")));
            return Answer.text("1");
        }
    }

    private static String checkCode(boolean byPhone, String phone, String code) throws Exception {
        JSONObject user = byPhone ? MyAdsList.user(phone, null) : null;
        for (Iterator<Map.Entry<Long, Object[]>> i = CODES.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Long, Object[]> e = i.next();
            if (!e.getValue()[0].equals(code) || byPhone && (user == null || user.getLong("ID") != e.getKey())) continue;
            i.remove();
            user = Data.row("Users", e.getKey());
            String answer = user.optString("Phone") + "&" + user.optString("Email") + "&" + e.getKey();
            JSONObject shop = MyAdsList.shop(user);
            return shop == null ? answer : answer + "&" + shop.optString("UserName") + "&" + shop.getLong("ID");
        }
        return "0";
    }

    private static boolean hasAd(JSONObject user) {
        for (JSONObject ad : Data.rows("Ads"))
            if (MyAdsList.mine(ad, user.optString("Phone"), user.optString("Email"))) return true;
        return false;
    }
}
