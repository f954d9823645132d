/*
 * A stand-in for the payment provider's sign-in page (zarinpal_request_authorization_code), a
 * sign-in service that is not rebuilt here: it shows the signed-in user's payment account and hands
 * it to the app's page interface (Android.ZAuthOK, or Android.ZAuthCancel).
 */
package stubserver;

import org.json.JSONObject;

/** The page for the user UI: the account "ZP" + UI with the user's phone; no such user, only Cancel. */
public final class ZarinPalPage implements Endpoint {
    @Override
    public Answer answer(Request request) throws Exception {
        JSONObject user = null;
        for (JSONObject u : Data.rows("Users")) if (String.valueOf(u.optLong("ID")).equals(request.param("UI"))) user = u;
        String ok = user == null ? "" : "<button onclick=\"Android.ZAuthOK('ZP" + user.getLong("ID") + "','"
                + user.optString("Phone") + "','')\">ZAuthOK</button>";
        return Answer.text(200, "text/html; charset=utf-8", "<html><body>" + ok
                + "<button onclick=\"Android.ZAuthCancel()\">ZAuthCancel</button></body></html>");
    }
}
