/*
 * Part of the stand-in for the app's own web server (StubServer), which is not rebuilt here: its
 * SendToLogin, ShopRecoverPasswordUrl, DeleteShopUrl and ShopzSaveAutoUrl endpoints.
 */
package stubserver;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop owner's account (plain-text answers): SendToLogin (UserName and Password, URL-encoded:
 * "1&ID&UserName&City&Name" or "0"), ShopRecoverPasswordUrl (Email: "1" when a shop has that user
 * name, else "0"), DeleteShopUrl (Shop_ID: the shop goes, its ads stay without it; "1" or "0") and
 * ShopzSaveAutoUrl (Shop_ID and zpid: the shop sells online through that payment account).
 */
public final class ShopAccount implements Endpoint {
    private final String job;

    public ShopAccount(String job) {
        this.job = job;
    }

    @Override
    public Answer answer(Request request) throws Exception {
        switch (job) {
            case "login":
                for (JSONObject shop : Data.rows("Shops"))
                    if (shop.optString("UserName").equalsIgnoreCase(request.decoded("UserName"))
                            && shop.optString("Password").equals(request.decoded("Password")))
                        return Answer.text("1&" + shop.getLong("ID") + "&" + shop.getString("UserName") + "&"
                                + shop.optString("City") + "&" + shop.getString("Name"));
                return Answer.text("0");
            case "recover":
                for (JSONObject shop : Data.rows("Shops"))
                    if (shop.optString("UserName").equalsIgnoreCase(request.decoded("Email"))) return Answer.text("1");
                return Answer.text("0");
            case "delete":
                synchronized (Data.root()) {
                    JSONObject shop = ShopDetail.byId(request.param("Shop_ID", ""));
                    if (shop == null) return Answer.text("0");
                    JSONArray shops = Data.root().getJSONArray("Shops");
                    for (int i = 0; i < shops.length(); i++) if (shops.getJSONObject(i) == shop) shops.remove(i);
                    for (JSONObject ad : Data.rows("Ads"))
                        if (ad.optLong("Shop_ID") == shop.getLong("ID")) ad.put("Shop_ID", JSONObject.NULL);
                    return Answer.text("1");
                }
            default:
                synchronized (Data.root()) {
                    JSONObject shop = ShopDetail.byId(request.param("Shop_ID", ""));
                    if (shop == null || !request.has("zpid")) return Answer.text("0");
                    shop.put("zUser_ID", request.param("zpid")).put("ZPay", true);
                    return Answer.text("1");
                }
        }
    }
}
